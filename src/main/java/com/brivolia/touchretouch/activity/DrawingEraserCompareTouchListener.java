/*
 * While a finger is pressed or moving on the view, shows the plain image view and hides the
 * surface and back image views; any other action reverses this, so the user can compare against
 * the unedited image.
 */
package com.brivolia.touchretouch.activity;

import android.view.MotionEvent;
import android.view.View;

import com.prilaren.analytics.Analytics;

/**
 * 按下图片时的交互
 */
class DrawingEraserCompareTouchListener implements View.OnTouchListener {
    final DrawingEraserActivity activity;
    DrawingEraserCompareTouchListener(DrawingEraserActivity activity){
        this.activity = activity;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            activity.imageView.setVisibility(View.VISIBLE);
            activity.surfaceView.setVisibility(View.INVISIBLE);
            activity.backImageView.setVisibility(View.INVISIBLE);
        } else {
            activity.imageView.setVisibility(View.INVISIBLE);
            activity.surfaceView.setVisibility(View.VISIBLE);
            activity.backImageView.setVisibility(View.VISIBLE);
        }

        // Only the initial press is logged, not each move event of the same hold.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Analytics.logEvent("主编辑页面_对比");
        }

        // Returning true consumes the down event, which Android needs in order to keep delivering
        // the move and up events of the gesture.
        return true;
    }
}
