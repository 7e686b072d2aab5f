/*
 * Handles two-finger gestures on StampActivity. A pinch zooms and then clamps the translation. The
 * start of a pinch hides the magnifier, may undo a stamp stroke that barely moved, and ends the
 * brush stroke on the GL thread.
 */
package com.brivolia.touchretouch.activity;

import android.view.View;

import com.brivolia.touchretouch.history.StampHelper;
import com.brivolia.touchretouch.support.DisplayUtil;
import com.brivolia.touchretouch.view.TouchStampView;

class StampGestureListener implements TouchStampView.TwoTouchListener {
    final StampActivity activity;

    StampGestureListener(StampActivity activity) { this.activity = activity; }

    @Override
    public void onPinch(float scaleFactor, float focalX, float translateX, float translateY) {
        activity.zoomBy(scaleFactor);
        activity.clampTranslation(translateX, translateY);
    }

    @Override
    public void onPinchStart() {
        activity.showMagnifier = false;
        activity.magnifierView.setVisibility(View.INVISIBLE);
        if (activity.selectedTab == 1) {
            // 单指刚按下即变为双指时，恢复到按下前的纹理
            double moveDelta = Math.pow((Math.pow((activity.lastTouchPoint.x - activity.currentTouchPoint.x), 2) + Math.pow((activity.lastTouchPoint.y - activity.currentTouchPoint.y), 2)), 0.5);
            // This applies only on tab 1 and when no reset is pending. A move under 10 dp, such as
            // 5 px against 30 px at a density of 3, restores the clone and preview textures from
            // the aux and brush textures.
            if (moveDelta < DisplayUtil.dpToPx(10.0F) && !activity.resetPending) {
                StampHelper.instance.cloneTexture = StampHelper.instance.auxTexture;
                StampHelper.instance.previewTexture = StampHelper.instance.brushTexture;
            }
        }
        // resetPending is cleared on every pinch start, whether or not the rollback ran.
        activity.resetPending = false;
        activity.surfaceView.runOnGLThread(() -> {
            activity.brushRenderer.endStroke(null);
            activity.surfaceView.requestRender(activity.surfaceTexture);
        });
    }
}
