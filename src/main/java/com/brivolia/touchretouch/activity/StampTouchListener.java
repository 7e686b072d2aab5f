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
        // Down (0) or move (2) shows only the image view (4 is INVISIBLE); any other action
        // restores the surface and back image.
        if (motionEvent.getAction() == 0 || motionEvent.getAction() == 2) {
            this.activity.imageView.setVisibility(0);
            this.activity.surfaceView.setVisibility(4);
            this.activity.backImageView.setVisibility(4);
        } else {
            this.activity.imageView.setVisibility(4);
            this.activity.surfaceView.setVisibility(0);
            this.activity.backImageView.setVisibility(0);
        }
        motionEvent.getAction();
        // Every event is consumed, so the moves of the gesture keep arriving.
        return true;
    }
}
