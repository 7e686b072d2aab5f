/*
 * Handles two-finger gestures on DrawingEraserActivity. Panning goes to snapToCenter and zooming
 * to applyZoom. Starting a pinch hides the magnifier and brush preview views and, on the GL
 * thread, rolls back a stroke that had barely moved before the second finger landed. Ending a
 * pinch either shows the reset button or resets the transform, then shows the undo/redo container
 * again.
 */
package com.brivolia.touchretouch.activity;

import android.util.Log;
import android.view.View;

import com.brivolia.touchretouch.AppState;
import com.brivolia.touchretouch.history.StampEraserHelper;
import com.brivolia.touchretouch.support.DisplayUtil;
import com.brivolia.touchretouch.view.TouchPointView;

class EraserGestureListener2 implements TouchPointView.TwoTouchListener {
    final DrawingEraserActivity activity;

    EraserGestureListener2(DrawingEraserActivity activity) { this.activity = activity; }

    @Override
    public int onPan(float moveX, float moveY) {
        return activity.snapToCenter(moveX, moveY);
    }

    @Override
    public boolean onRotate(float distance) { return true; }

    @Override
    public void onPinchStart() {
        activity.magnifierEnabled = false;
        activity.magnifierView.setVisibility(View.INVISIBLE);
        activity.offsetSmallView.setVisibility(View.INVISIBLE);
        activity.offsetBigView.setVisibility(View.INVISIBLE);
        // Clearing frameSwapPending here matches what lifting the finger does in the one-finger
        // listener, because a pinch ends the single-finger stroke.
        activity.frameSwapPending = false;
        // The rollback changes StampEraserHelper textures and the renderer, so it is queued on the
        // GL thread instead of running on the touch thread.
        activity.surfaceView.queueEvent(() -> {
            // 单指刚按下即变为双指时，撤销这次极短的涂抹
            double move = Math.pow((Math.pow((activity.startPoint.x - activity.currentPoint.x), 2) + Math.pow((activity.startPoint.y - activity.currentPoint.y), 2)), 0.5);
            Log.e("DrawingEraserActivity", "onDoubleDown: " + activity.startPoint.toString() + activity.currentPoint.toString() + move);
            // The distance is compared with 10 dp in pixels. Start (100,100) and current (103,104)
            // give a distance of 5, which is below 30 px at a density of 3, so resultTexture is
            // restored from previewTexture.
            if (move < DisplayUtil.dpToPx(10.0F)) {
                StampEraserHelper helper = StampEraserHelper.instance;
                helper.resultTexture = helper.previewTexture;
            }
            activity.eraserRenderer.resetCurrPoint();
            activity.surfaceView.updateTexture(activity.surfaceTexture);
        });
    }

    @Override
    public void onPinchEnd() {
        // A nonzero AppState.scaleX keeps the zoomed view and offers the reset button; a value of
        // exactly 0 resets the transform at once.
        if (AppState.scaleX != 0f) {
            activity.ivReset.setVisibility(View.VISIBLE);
        } else {
            activity.resetTransform();
        }
        activity.redoContainer.setVisibility(View.VISIBLE);
        activity.offsetSmallView.setVisibility(View.INVISIBLE);
        activity.offsetBigView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onScale(float scaleFactor) {
        activity.applyZoom(scaleFactor);
    }
}
