/*
 * Links two-finger gestures on the eraser screen to the shared state and views of
 * BlurEraserActivity. Pinch start ends the one-finger stroke: it hides the offset markers and
 * clears pendingSwap. It then queues renderer work on surfaceView that may set EraserHelper's
 * prevTextureId to its pendingTextureId, clears the current point and redraws. Scale goes to the
 * activity. Rotation and pan move surfaceView and backImageView by the same amount, so the two
 * stay aligned. Both snap to a round angle or to the centre, and report the snap to the caller.
 */
package com.brivolia.touchretouch.activity;

import android.util.Log;
import android.view.View;

import com.brivolia.touchretouch.history.EraserHelper;
import com.brivolia.touchretouch.support.DisplayUtil;
import com.brivolia.touchretouch.view.TouchEventView;

class EraserGestureListener implements TouchEventView.TwoTouchListener {

    /**
     * Owner of every view, point and flag this listener reads or writes.
     */
    final BlurEraserActivity activity;

    EraserGestureListener(BlurEraserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPinchStart() {
        activity.offsetBigView.setVisibility(View.INVISIBLE);
        activity.offsetSmallView.setVisibility(View.INVISIBLE);
        activity.pendingSwap = false;
        // The distance uses the start and end points of the one-finger stroke that came before the
        // second finger.
        activity.surfaceView.queueEvent(() -> {
            double distance = Math.pow(
                    Math.pow(activity.startPoint.x - activity.endPoint.x, 2.0) + Math.pow(activity.startPoint.y - activity.endPoint.y, 2.0),
                    0.5);
            Log.e("EraserActivity", "onDoubleDown: " + activity.startPoint.toString() + activity.endPoint.toString() + distance);
            // A stroke under 10 dp counts as an accidental touch, so the pending texture id
            // replaces the previous one.
            if (distance < DisplayUtil.dpToPx(10.0F)) {
                // 移动距离很短时，用 pendingTextureId 覆盖 prevTextureId
                EraserHelper.instance.prevTextureId = EraserHelper.instance.pendingTextureId;
            }
            activity.eraserRenderer.resetCurrPoint();
            activity.surfaceView.updateTexture(activity.surfaceTexture);
        });
    }

    @Override
    public void onScale(float scale) {
        BlurEraserActivity.applyScale(activity, scale);
    }

    @Override
    public void onPinchEnd() {
    }

    /**
     * Adds the gesture delta to the current rotation and snaps to a multiple of 90° when within
     * 0.08 of it (about 7.2°). For example, 85 + 2 = 87 gives 0.967, which rounds to 1 with diff
     * -0.033, so the rotation becomes 90 and the method returns true.
     */
    @Override
    public boolean onRotate(float rotation) {
        float nextRotation = activity.surfaceView.getRotation() + rotation;
        float percent = nextRotation / 90;
        int roundPlot = Math.round(percent);
        boolean snap = false;
        float diff = percent - roundPlot;
        if (Math.abs(diff) < 0.08f) {
            nextRotation = roundPlot * 90;
            snap = true;
        }
        activity.surfaceView.setRotation(nextRotation);
        activity.backImageView.setRotation(nextRotation);
        return snap;
    }

    /**
     * Returns 0 with no snap, 1 when X snapped to the tabContent centre and 2 when Y snapped; Y
     * wins if both snap.
     */
    @Override
    public int onPan(float x, float y) {
        float nextX = activity.surfaceView.getTranslationX() + x;
        float nextY = activity.surfaceView.getTranslationY() + y;

        int centerX = activity.tabContent.getWidth() / 2;
        int centerY = activity.tabContent.getHeight() / 2;
        float padding = DisplayUtil.dpToPx(10.0F);
        int resultCode = 0;

        // View centre in its parent's coordinates after the move; getWidth()/2 is integer
        // division.
        float finalX = activity.surfaceView.getWidth() / 2 + activity.surfaceView.getLeft() + nextX;
        float finalY = activity.surfaceView.getHeight() / 2 + activity.surfaceView.getTop() + nextY;

        // 靠近中心时吸附到X轴中心
        if (Math.abs(finalX - centerX) < padding) {
            nextX = centerX - activity.surfaceView.getWidth() / 2 - activity.surfaceView.getLeft();
            resultCode = 1;
        }

        // 靠近中心时吸附到Y轴中心
        if (Math.abs(finalY - centerY) < padding) {
            nextY = centerY - activity.surfaceView.getHeight() / 2 - activity.surfaceView.getTop();
            resultCode = 2;
        }

        activity.surfaceView.setTranslationX(nextX);
        activity.surfaceView.setTranslationY(nextY);
        activity.backImageView.setTranslationX(nextX);
        activity.backImageView.setTranslationY(nextY);
        return resultCode;
    }
}
