/*
 * Swaps between a static image and the live GL surface in StampActivity while a finger is on the
 * view.
 */
package com.brivolia.touchretouch.activity;

import android.view.MotionEvent;
import android.view.View;

class StampTouchListener implements View.OnTouchListener {
    final StampActivity activity;

    StampTouchListener(StampActivity stampActivity) {
        super();
        this.activity = stampActivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Down or move shows only the image view; any other action
        // restores the surface and back image.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            this.activity.imageView.setVisibility(View.VISIBLE);
            this.activity.surfaceView.setVisibility(View.INVISIBLE);
            this.activity.backImageView.setVisibility(View.INVISIBLE);
        } else {
            this.activity.imageView.setVisibility(View.INVISIBLE);
            this.activity.surfaceView.setVisibility(View.VISIBLE);
            this.activity.backImageView.setVisibility(View.VISIBLE);
        }
        motionEvent.getAction();
        // Returning true consumes the touch, so the move and up events of the same gesture keep
        // arriving here. Without it, only ACTION_DOWN would be delivered.
        return true;
    }
}
