/*
 * Turns two-finger gestures from TouchPointView into EditActivity state: scaling zooms, panning
 * moves the content through clampTabContent, and rotation is refused. At the start of a pinch the
 * magnifier and offset indicators are hidden, and in mode 3 a very short restore stroke is rolled
 * back on the GL thread. When the pinch ends, the one-touch listener's onUp is called with a null
 * point, so the single-touch cleanup runs without a touch-up position.
 */
package com.brivolia.touchretouch.activity;

import android.view.View;

import com.brivolia.touchretouch.history.EditHistory;
import com.brivolia.touchretouch.support.DisplayUtil;
import com.brivolia.touchretouch.view.TouchPointView;

// 手势操作逻辑(双指缩放、平移)
class EditTouchGestureListener implements TouchPointView.TwoTouchListener {

    final EditActivity activity;

    EditTouchGestureListener(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScale(float distance) {
        activity.isScaling = true;
        activity.zoomBy(distance);
    }

    @Override
    public boolean onRotate(float distance) {
        // Returning false reports that the rotation was not handled; this listener never rotates
        // the image.
        return false;
    }

    @Override
    public int onPan(float dx, float dy) {
        activity.isScaling = true;
        return activity.clampTabContent(dx, dy);
    }

    @Override
    public void onPinchEnd() {
        TouchPointView.OneTouchListener oneTouchListener = activity.touchPointView.oneTouchListener;
        if (oneTouchListener != null) {
            // With a null point, onUp skips its position-based removal-panel handling but still
            // hides the overlays and clears twoTouchActive.
            oneTouchListener.onUp(null);
        }
    }

    @Override
    public void onPinchStart() {
        // twoTouchActive tells the later onUp that a pinch took place, so onUp holds back the
        // selectFunction toast and, in mode 1, restores the removal-panel buttons.
        activity.twoTouchActive = true;
        activity.isZoomed = false;
        activity.magnifierView.setVisibility(View.INVISIBLE);
        activity.offsetSmallView.setVisibility(View.INVISIBLE);
        activity.offsetBigView.setVisibility(View.INVISIBLE);
        // In modes 6 and 7 the overlays are hidden, but no stroke or texture state is touched.
        if (activity.mode == 6 || activity.mode == 7) {
            return;
        }
        if (activity.mode == 3) {
            // The texture work runs on the GL thread, and renderEnabled stays false while the
            // point is reset and the texture is refreshed.
            activity.surfaceView.queueEvent(() -> {
                activity.renderEnabled = false;
                // dis is the squared start-to-end distance, and its square root is tested next.
                // For example, points 6px and 8px apart give dis 100, which is a 10px distance.
                double dis = Math.pow(activity.startPoint.x - activity.endPoint.x, 2.0d) + Math.pow(activity.startPoint.y - activity.endPoint.y, 2.0d);
                // 起止点相距不足 10dp 时回退纹理
                if (Math.pow(dis, 0.5d) < DisplayUtil.dpToPx(10.0f) && !activity.rebindFlag) {
                    EditHistory.instance.backTexture = EditHistory.instance.maskTexture;
                    activity.restorePath = null;
                }
                // The rollback above happens only when onMove has run (which clears rebindFlag)
                // and the stroke still covers less than 10dp. The flag is then cleared for the
                // next stroke.
                activity.rebindFlag = false;
                activity.filterRenderer.resetCurrPoint();
                activity.surfaceView.updateTexture(activity.surfaceTexture);
                activity.renderEnabled = true;
            });
        } else if (activity.mode == 1) {
            activity.removalPanel.restoreButtonVisibility();
        }
    }
}
