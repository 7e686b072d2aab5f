package com.brivolia.touchretouch.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * A {@link View.OnTouchListener} that swaps the crop preview.
 * While the user touches the view the back image is shown and the source image and crop frame
 * are hidden; releasing the view shows the source image and crop frame again.
 */
class CropViewToggleListener implements View.OnTouchListener {

    /**
     * Crop screen instance whose preview is toggled.
     */
    final CropActivity cropActivity;

    /**
     * Binds the toggle listener to the given activity.
     */
    CropViewToggleListener(CropActivity cropActivity) {
        this.cropActivity = cropActivity;
    }

    /**
     * Switches the preview depending on the current touch state.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // ACTION_UP and ACTION_CANCEL restore the source image and crop frame. DOWN and MOVE take
        // the else branch and keep the back image showing.
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            cropActivity.ivBackImage.setVisibility(View.INVISIBLE);
            cropActivity.ivSource.setVisibility(View.VISIBLE);
            cropActivity.cropImageView.setVisibility(View.VISIBLE);
        } else {
            cropActivity.ivBackImage.setVisibility(View.VISIBLE);
            cropActivity.ivSource.setVisibility(View.INVISIBLE);
            cropActivity.cropImageView.setVisibility(View.INVISIBLE);
        }

        // Returning true consumes the event, so the MOVE and UP events of the same gesture keep
        // arriving here.
        return true;
    }
}
