package com.brivolia.touchretouch.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hold to compare: on every event except UP and CANCEL the original image replaces the rendered
 * surface, and UP or CANCEL brings the surface back.
 */
class FilterTouchListener implements View.OnTouchListener {

    final FilterActivity activity;

    FilterTouchListener(FilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            activity.surfaceView.setVisibility(View.VISIBLE);
            activity.ivImage.setVisibility(View.INVISIBLE);
        } else {
            activity.surfaceView.setVisibility(View.INVISIBLE);
            activity.ivImage.setVisibility(View.VISIBLE);
        }
        // Consumes the touch so the rest of the gesture keeps arriving here.
        return true;
    }
}
