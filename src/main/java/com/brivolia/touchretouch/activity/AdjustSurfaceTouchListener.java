package com.brivolia.touchretouch.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Press-and-hold comparison. Any action other than ACTION_UP or ACTION_CANCEL shows ivImage in place of the
 * surface. Returning true keeps the rest of the gesture coming here.
 */
class AdjustSurfaceTouchListener implements View.OnTouchListener {
    final AdjustActivity activity;

    AdjustSurfaceTouchListener(AdjustActivity activity) {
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
        return true;
    }
}
