/*
 * Connects two-finger gestures on TouchPointView to StampEraserActivity. A pinch start hides the
 * magnifier and offset previews, then resets the brush and re-renders on the GL thread. A pinch
 * end either shows the reset icon or resets the transform. Scale and pan go to zoomBy and moveBy,
 * and rotation is accepted without any change.
 */
package com.brivolia.touchretouch.activity;

import android.util.Log;
import android.view.View;

import com.brivolia.touchretouch.AppState;
import com.brivolia.touchretouch.history.StampEraserHelper;
import com.brivolia.touchretouch.support.DisplayUtil;
import com.brivolia.touchretouch.view.TouchPointView;

class StampEraserTouchListener implements TouchPointView.TwoTouchListener {
    final StampEraserActivity activity;

    StampEraserTouchListener(StampEraserActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onPinchStart() {
        this.activity.magnifierEnabled = false;
        this.activity.magnifierView.setVisibility(View.INVISIBLE);
        this.activity.offsetSmallView.setVisibility(View.INVISIBLE);
        this.activity.offsetBigView.setVisibility(View.INVISIBLE);
        this.activity.renderTargetReset = false;
        this.activity.surfaceView.runOnGLThread(() -> {
            // Euclidean distance between the touch-down point and the current point, with pow(...,
            // 0.5) as the square root. For example, (0,0) to (6,8) gives 10.
            double pow2 = Math.pow(Math.pow(this.activity.touchDownPoint.x - this.activity.touchCurrentPoint.x, 2.0d) + Math.pow(this.activity.touchDownPoint.y - this.activity.touchCurrentPoint.y, 2.0d), 0.5d);
            Log.e("StampEraserActivity", "onDoubleDown: " + this.activity.touchDownPoint.toString() + this.activity.touchCurrentPoint.toString() + pow2);
            // If the first finger moved less than 10 dp before the pinch began, resultTexture is
            // set back to previewTexture before the brush reset.
            if (pow2 < DisplayUtil.dpToPx(10.0f)) {
                StampEraserHelper.instance.resultTexture = StampEraserHelper.instance.previewTexture;
            }
            this.activity.brushRenderer.reset();
            this.activity.surfaceView.render(this.activity.surfaceTexture);
        });
    }

    @Override
    public void onScale(float f) {
        this.activity.zoomBy(f);
    }

    @Override
    public void onPinchEnd() {
        // A non-zero AppState.scaleX keeps the zoom and offers the reset icon. Zero snaps the
        // transform back at once.
        if (AppState.scaleX != 0f) {
            this.activity.ivReset.setVisibility(View.VISIBLE);
        } else {
            this.activity.resetTransform();
        }
        this.activity.redoContainer.setVisibility(View.VISIBLE);
        this.activity.offsetSmallView.setVisibility(View.INVISIBLE);
        this.activity.offsetBigView.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onRotate(float f) {
        // Returns true, so rotation counts as handled even though nothing is changed.
        return true;
    }

    @Override
    public int onPan(float f, float f2) {
        // The int from moveBy is passed back unchanged to the gesture view.
        return this.activity.moveBy(f, f2);
    }
}
