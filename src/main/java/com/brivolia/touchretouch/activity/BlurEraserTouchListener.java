/*
 * Swaps which layers of the blur eraser screen are visible while a finger is on the view: while
 * pressed the plain image view shows, and on release the back image and surface view return.
 */
package com.brivolia.touchretouch.activity;

import android.view.MotionEvent;
import android.view.View;

class BlurEraserTouchListener implements View.OnTouchListener {
    final BlurEraserActivity activity;

    BlurEraserTouchListener(BlurEraserActivity blurEraserActivity) {
        this.activity = blurEraserActivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // getAction() is compared unmasked, so every other action value, such as up or cancel,
        // restores the edited layers.
        if (motionEvent.getAction() != MotionEvent.ACTION_DOWN &&
                motionEvent.getAction() != MotionEvent.ACTION_MOVE) {
            activity.imageView.setVisibility(View.INVISIBLE);
            activity.backImageView.setVisibility(View.VISIBLE);
            activity.surfaceView.setVisibility(View.VISIBLE);
        } else {
            activity.imageView.setVisibility(View.VISIBLE);
            activity.backImageView.setVisibility(View.INVISIBLE);
            activity.surfaceView.setVisibility(View.INVISIBLE);
        }

        // Returning true consumes the down event, so this view keeps receiving the rest of the
        // gesture.
        return true;
    }
}
