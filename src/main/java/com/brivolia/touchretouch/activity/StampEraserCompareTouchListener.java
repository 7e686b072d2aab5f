/*
 * Press-and-hold compare for the stamp eraser screen. During ACTION_DOWN and ACTION_MOVE only
 * imageView shows. Any other action brings back surfaceView and backImageView and hides imageView.
 * Returning true keeps the gesture's later events coming here.
 */
package com.brivolia.touchretouch.activity;

import android.view.MotionEvent;
import android.view.View;

import com.prilaren.analytics.Analytics;

class StampEraserCompareTouchListener implements View.OnTouchListener {
    final StampEraserActivity activity;

    StampEraserCompareTouchListener(StampEraserActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.imageView.setVisibility(View.VISIBLE);

            activity.surfaceView.setVisibility(View.INVISIBLE);
            activity.backImageView.setVisibility(View.INVISIBLE);
        } else {
            activity.surfaceView.setVisibility(View.VISIBLE);
            activity.backImageView.setVisibility(View.VISIBLE);
            activity.imageView.setVisibility(View.INVISIBLE);
        }

        // The compare event is logged once per press, on ACTION_DOWN, and not again on each move.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Analytics.logEvent("主编辑页面_对比");
        }
        return true;
    }
}
