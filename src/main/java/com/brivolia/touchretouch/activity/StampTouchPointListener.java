/*
 * Handles two-finger gestures on the stamp screen. Panning goes to clampTranslation and scaling to
 * zoomBy, and rotation is accepted without any change. Pinch start hides the magnifier UI and
 * closes any one-finger stroke in progress; pinch end restores the reset and redo controls.
 */
package com.brivolia.touchretouch.activity;

import android.view.View;

import com.brivolia.touchretouch.AppState;
import com.brivolia.touchretouch.history.StampEraserHelper;
import com.brivolia.touchretouch.support.DisplayUtil;
import com.brivolia.touchretouch.view.TouchPointView;

/**
 *实现点实现交互接口
 */
class StampTouchPointListener implements TouchPointView.TwoTouchListener {

    final StampActivity activity;
    StampTouchPointListener(StampActivity activity){
        this.activity = activity;
    }
    @Override
    public int onPan(float x, float y) {
        return activity.clampTranslation(x, y);
    }

    @Override
    public void onPinchEnd() {
        //改变按钮的显示
        if (AppState.scaleX != 0) {
            // This follows the same rule as a single-finger lift: zoomed shows reset, unzoomed
            // resets the zoom.
            activity.ivReset.setVisibility(View.VISIBLE);
        } else {
            activity.resetZoom();
        }
        activity.redoContainer.setVisibility(View.VISIBLE);
        activity.offsetSmallView.setVisibility(View.INVISIBLE);
        activity.offsetBigView.setVisibility(View.INVISIBLE);
    }
    @Override
    public boolean onRotate(float scale) {
        // Returns true to report the rotation as handled, but applies none.
        return true;
    }

    @Override
    public void onPinchStart() {
        activity.showMagnifier = false;
        activity.magnifierView.setVisibility(View.INVISIBLE);
        activity.offsetSmallView.setVisibility(View.INVISIBLE);
        activity.offsetBigView.setVisibility(View.INVISIBLE);
        activity.resetPending = false;
        activity.surfaceView.runOnRenderThread( ()->{
            // This is the distance between the press and the latest touch of the one-finger
            // stroke. Under 10 dp it counts as a tap, and the result texture falls back to the
            // preview texture; for example, a 6 px by 8 px shift is 10 px.
            double v1 = Math.pow(activity.lastTouchPoint.x - activity.currentTouchPoint.x,2);
            double v2 = Math.pow(activity.lastTouchPoint.y - activity.currentTouchPoint.y,2);
            if (Math.pow(v1+v2,0.5) < DisplayUtil.dpToPx(10.0F)){
                StampEraserHelper helper = StampEraserHelper.instance;
                helper.resultTexture = helper.previewTexture;
            }
            // The stroke is finished whether or not it was a tap, before the surface is
            // re-rendered.
            activity.stampRenderer.finishStroke();
            activity.surfaceView.render( activity.surfaceTexture);
        });
    }

    @Override
    public void onScale( float focusX) {
        activity.zoomBy(focusX);
    }
}
