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
        // This view covers the container while the crop view sits on the image inside it, so the
        // touch is moved into the crop view's own coordinates, as a parent's dispatch would.
        MotionEvent cropEvent = MotionEvent.obtain(event);
        cropEvent.offsetLocation(getLeft() - this.activity.cropImageView.getLeft(), getTop() - this.activity.cropImageView.getTop());
        boolean handled = this.activity.cropImageView.onTouchEvent(cropEvent);
        cropEvent.recycle();
        return handled;
    }
}
