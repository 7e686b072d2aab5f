package com.brivolia.touchretouch.activity;

import android.content.Context;
import android.view.MotionEvent;

import com.brivolia.touchretouch.view.TouchPointView;

/**
 * Overlay that hands every touch straight to the crop image view.
 */
class CropTouchPointView extends TouchPointView {
    final CropActivity activity;

    CropTouchPointView(CropActivity cropActivity, Context context) {
        super(context);
        this.activity = cropActivity;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The result is the crop view's own, so this view consumes exactly what the crop view
        // consumes.
        return this.activity.cropImageView.onTouchEvent(event);
    }
}
