/*
 * Drives the clone stamp's single-finger input, branching on selectedTab. On tab 0 a press or drag
 * moves the clone source marker. On tab 1 a press fixes the offset between the touch and the
 * marker and starts painting, drags feed both points to the brush renderer, and lifting clears
 * them. The offset, transformMatrix, is stored as a fraction of the scaled surface size and is
 * computed on the render thread only while it is null. A lift on tab 0 sets it back to null. The
 * cursor rectangle and magnifier follow the touch on tab 1.
 */
package com.brivolia.touchretouch.activity;

import android.graphics.PointF;
import android.util.Log;
import android.view.View;

import com.prilaren.analytics.Analytics;

import com.brivolia.touchretouch.AppState;
import com.brivolia.touchretouch.history.CursorRect;
import com.brivolia.touchretouch.history.StampHelper;
import com.brivolia.touchretouch.view.TouchStampView;

class StampZoomListener implements TouchStampView.OneTouchListener {


    final StampActivity activity;
    StampZoomListener(StampActivity activity){
        this.activity = activity;
    }
    @Override
    public void onDown(PointF p) {
        activity.redoContainer.setVisibility(View.INVISIBLE);
        activity.ivReset.setVisibility(View.INVISIBLE);
        activity.project.saved = false;
        activity.showMagnifier = true;

        Analytics.logEvent("主编辑页面_放大镜");
        if (activity.selectedTab == 0) {
            // On tab 0 the press only moves the clone marker to the finger.
            activity.centerCloneAt(p.x, p.y);
        }

        if (activity.selectedTab == 1) {
            activity.drawAgain = true;
            activity.lastTouchPoint = p;
            activity.currentTouchPoint = p;
            activity.resetPending = true;
            // offsetPoint is the touch in surface coordinates; the render-thread task and the
            // cursor rectangle read it later.
            activity.offsetPoint = activity.mapTouchToSurface(p);

            // This is the centre of the clone marker view in view coordinates, mapped to surface
            // coordinates on the next line.
            PointF offset = new PointF(activity.ivClone.getX() + activity.ivClone.getWidth() / 2, activity.ivClone.getY() + activity.ivClone.getHeight() / 2);
            PointF midOffset = activity.mapTouchToSurface(offset);
            final float newX = midOffset.x;
            final float newY = midOffset.y;
            // Surface size after the view's own scale; the clone offset is kept as a fraction of
            // these values.
            float width = activity.surfaceView.getWidth() * activity.surfaceView.getScaleX();
            float height = activity.surfaceView.getHeight() * activity.surfaceView.getScaleY();

            // With an offset already set, the marker is placed so it keeps that fraction from the
            // new touch; for example, 0.1 with scaled width 1000 centres it 100 px left of the
            // finger.
            if (activity.transformMatrix != null) {
                activity.centerCloneAt(p.x - activity.transformMatrix[0] * width, p.y - activity.transformMatrix[1] * height);
            }
            activity.surfaceView.runOnRenderThread(() -> {
                // Only the first press computes the offset: (touch − marker) / scaled size; for
                // example, touch x 600 and marker x 400 with width 1000 give 0.2.
                if (activity.transformMatrix == null) {
                    float[] matrix = new float[2];
                    PointF point = activity.offsetPoint;
                    matrix[0] = (point.x - newX) / width;
                    matrix[1] = (point.y - newY) / height;
                    activity.transformMatrix = matrix;
                    activity.brushRenderer.setCloneOffset( matrix);
                    StampHelper helper = StampHelper.instance;
                    // A brush texture of -1 is treated as none; otherwise the mask is pointed at
                    // the preview texture.
                    if (helper.brushTexture != -1) {
                        helper.maskTexture = helper.previewTexture;
                    }
                }
                // The four values hold two normalized points; at a press both are the touch
                // itself.
                float[] offset1 = new float[4];
                PointF point = activity.offsetPoint;
                offset1[0] = point.x / width;
                offset1[1] = point.y / height;
                offset1[2] = offset1[0];
                offset1[3] = offset1[1];
                activity.brushRenderer.setTouchPoints( offset1);
                activity.surfaceView.render( activity.surfaceTexture);
                Log.e("StampActivity", "onTouchDown: " + activity.transformMatrix[0] + ", " + activity.transformMatrix[1]);
            });
            // Dividing by the view scale brings offsetPoint back to unscaled surface pixels, and y
            // is flipped to count from the bottom.
            CursorRect.instance.setPosition(activity.offsetPoint.x / (activity.surfaceView.getScaleX()), activity.surfaceView.getHeight() - activity.offsetPoint.y / (activity.surfaceView.getScaleY()));
            if (activity.isInsideToggleArea(p)) {
                activity.toggleMagnifierSide();
            }

            activity.surfaceView.runOnRenderThread( ()->{
                activity.surfaceView.refresh();

            });
        }
    }

    @Override
    public void onMove(PointF p) {
        activity.currentTouchPoint = p;
        // Any movement clears resetPending.
        activity.resetPending = false;
        if (activity.isInsideToggleArea(p)) {
            activity.toggleMagnifierSide();
        }
    }

    @Override
    public void onUp(PointF p) {
        activity.showMagnifier = false;

        if (AppState.scaleX != 0) {
            activity.ivReset.setVisibility(View.VISIBLE);
        } else {
            activity.resetZoom();
        }
        activity.redoContainer.setVisibility(View.VISIBLE);
        if (activity.selectedTab == 0) {
            // Ending a tab-0 drag reselects the stamp tab and drops the offset, so the next tab-1
            // press recomputes it from the marker's new place.
            activity.reselectTab(activity.ivStamp);
            activity.transformMatrix = null;
        } else {
            activity.resetPending = false;
            activity.applyPending = true;
            activity.surfaceView.runOnRenderThread( () ->{
                // Null touch points stop the brush renderer from drawing the clone segment.
                activity.brushRenderer.setTouchPoints( null);
                activity.surfaceView.render( activity.surfaceTexture);
            });
        }

        activity.magnifierView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDrag(PointF p1, PointF p2, float cx, float cy) {
        // Both points are mapped to surface coordinates before the branch, but only tab 1 uses
        // them.
        PointF p3 = activity.mapTouchToSurface(p1);
        final float oldX = p3.x;
        final float oldY = p3.y;
        final PointF midOffset =  activity.mapTouchToSurface(p2);
        if (activity.selectedTab == 0) {
            // Tab 0 moves the marker with the last argument false; tab 1 passes true.
            activity.moveClone((int) cx,(int) cy,false);
        } else {
            activity.moveClone((int) cx,(int) cy,true);
            activity.surfaceView.runOnRenderThread(() -> {
                float[] offset = new float[4];
                // Dividing by scale and then by the unscaled size equals dividing by the scaled
                // size, as in onDown; for example, x 300 at scale 1.5 on width 1000 gives 0.2.
                offset[0] = oldX / activity.surfaceView.getScaleX() / activity.surfaceView.getWidth();
                offset[1] = oldY / activity.surfaceView.getScaleY() / activity.surfaceView.getHeight();
                offset[2] = midOffset.x / activity.surfaceView.getScaleX() / activity.surfaceView.getWidth();
                offset[3] = midOffset.y / activity.surfaceView.getScaleY() / activity.surfaceView.getHeight();
                activity.brushRenderer.setTouchPoints( offset);
                activity.surfaceView.render( activity.surfaceTexture);
            });
            // The cursor rectangle tracks the first point, unscaled and flipped to count from the
            // bottom, as in onDown.
            CursorRect.instance.setPosition(oldX / (activity.surfaceView.getScaleX()), (activity.surfaceView.getHeight() - oldY / (activity.surfaceView.getScaleY())));
            activity.magnifierView.setVisibility(View.VISIBLE);
            activity.surfaceView.runOnRenderThread( () -> activity.surfaceView.refresh() );
        }
    }
}
