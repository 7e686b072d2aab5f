/*
 * Turns one-finger stamp-eraser strokes into renderer points and magnifier UI. A press hides reset
 * and redo controls, marks the project unsaved and starts a stroke; each move adds a point;
 * lifting finishes the stroke and restores the controls. Each touch is mapped to image coordinates
 * once, and that result feeds both the cursor rectangle and the stamp renderer. Rendering and
 * surface refresh are queued on the render thread.
 */
package com.brivolia.touchretouch.activity;

import android.graphics.PointF;
import android.view.View;

import com.prilaren.analytics.Analytics;

import com.brivolia.touchretouch.AppState;
import com.brivolia.touchretouch.history.CursorRect;
import com.brivolia.touchretouch.view.TouchPointView;

class StampPointListener implements TouchPointView.OneTouchListener {


    private final StampActivity activity;

    StampPointListener(StampActivity activity){
        this.activity = activity;
    }


    @Override
    public void onDown(PointF p) {
        Analytics.logEvent("主编辑页面_放大镜");
        activity.showMagnifier = true;
        activity.ivReset.setVisibility(View.INVISIBLE);
        activity.redoContainer.setVisibility(View.INVISIBLE);
        activity.project.saved = false;
        //设置显示偏移
        activity.offsetSmallView.setVisibility(View.VISIBLE);
        activity.offsetBigView.setVisibility(View.VISIBLE);
        // Both points start at the press; the pinch-start handler measures the distance between
        // them to tell a tap from a stroke.
        activity.lastTouchPoint = p;
        activity.currentTouchPoint = p;
        activity.resetPending = true;

        activity.updateOffsetViews(p.x, p.y);

        // The mapped point is kept final so the render-thread lambda can capture it.
        final PointF mirror = activity.mapToImageCoord(p);
        // The mapped point is scaled by the image bounds, and y is flipped by subtracting it from
        // the surface height, so the cursor rectangle's y counts from the bottom.
        CursorRect.instance.setPosition(mirror.x * activity.imageBounds.width, activity.surfaceView.getHeight() - mirror.y * activity.imageBounds.height);
        // Entering the toggle area moves the magnifier to the other side, so it does not sit under
        // the finger.
        if (activity.isInsideToggleArea(p)) {
            activity.toggleMagnifierSide();
        }
        activity.surfaceView.runOnRenderThread( () -> {
            activity.stampRenderer.addPoint(mirror);
            activity.surfaceView.render(activity.surfaceTexture);
        });
        activity.surfaceView.runOnRenderThread( () -> activity.surfaceView.refresh());
    }

    /**
     * 记录手指位置，用于绘制放大镜
     */
    @Override
    public void onMove(PointF p) {
        // Only the current point moves; lastTouchPoint keeps the press position for the
        // tap-distance check.
        activity.currentTouchPoint = p;
        activity.updateOffsetViews(p.x, p.y);
        final PointF mirror = activity.mapToImageCoord(p);
        //渲染放大镜，将放大镜的可见性修改
        activity.magnifierView.setVisibility(View.VISIBLE);
        //将取样效果的矩形绘制起来，框住那一块区域
        CursorRect.instance.setPosition(mirror.x * activity.imageBounds.width, activity.surfaceView.getHeight() - mirror.y * activity.imageBounds.height);
        if (activity.isInsideToggleArea(p)) {
            activity.toggleMagnifierSide();
        }
        activity.surfaceView.runOnRenderThread( () -> {
            activity.stampRenderer.addPoint(mirror);
            //在surface上绘制
            activity.surfaceView.render(activity.surfaceTexture);
        });
        activity.surfaceView.runOnRenderThread( () -> activity.surfaceView.refresh());
    }

    @Override
    public void onUp(PointF p) {
        activity.showMagnifier = false;
        // A nonzero AppState.scaleX means the view is zoomed, so the reset button is offered;
        // otherwise the zoom is reset straight away.
        if (AppState.scaleX != 0) {
            activity.ivReset.setVisibility(View.VISIBLE);
        } else {
            activity.resetZoom();
        }
        activity.redoContainer.setVisibility(View.VISIBLE);
        //设置偏移不可见
        activity.offsetSmallView.setVisibility(View.INVISIBLE);
        activity.offsetBigView.setVisibility(View.INVISIBLE);
        activity.resetPending = false;
        // The stroke has ended, so the pending reset is dropped and an apply is flagged instead.
        activity.applyPending = true;
        activity.surfaceView.runOnRenderThread( () -> {
            // finishStroke closes the stroke before the last render shows its result.
            activity.stampRenderer.finishStroke();
            activity.surfaceView.render(activity.surfaceTexture);
        });

        activity.magnifierView.setVisibility(View.INVISIBLE);
    }
}
