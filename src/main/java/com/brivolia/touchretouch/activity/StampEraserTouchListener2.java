/*
 * Handles a single-finger stroke on the stamp eraser surface. Down and move record the point,
 * reposition the offset views, map the point into image space, place CursorRect there, switch the
 * magnifier's side when the point is inside the offset circle, and on the GL thread add the point
 * to brushRenderer and refresh. Down also marks the project unsaved and hides the reset and redo
 * controls until up. Up hides the touch views again, marks the brush dirty and ends the stroke on
 * the GL thread.
 */
package com.brivolia.touchretouch.activity;

import android.graphics.PointF;
import android.view.View;

import com.prilaren.analytics.Analytics;

import com.brivolia.touchretouch.AppState;
import com.brivolia.touchretouch.history.CursorRect;
import com.brivolia.touchretouch.view.TouchPointView;

class StampEraserTouchListener2 implements TouchPointView.OneTouchListener {
    final StampEraserActivity activity;

    StampEraserTouchListener2(StampEraserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDown(PointF p) {
        Analytics.logEvent("主编辑页面_放大镜");
        activity.magnifierEnabled = true;

        activity.ivReset.setVisibility(View.INVISIBLE);

        activity.redoContainer.setVisibility(View.INVISIBLE);

        activity.project.saved = false;

        activity.offsetSmallView.setVisibility(View.VISIBLE);
        activity.offsetBigView.setVisibility(View.VISIBLE);

        // Down sets both points to the same PointF; move updates only the current one.
        activity.touchDownPoint = p;
        activity.touchCurrentPoint = p;
        // Only down sets renderTargetReset to true; the frame that reads it and up clear it.
        activity.renderTargetReset = true;
        activity.updateOffsetViews(p.x, p.y);

        PointF mv = activity.mapToImage(p);
        // CursorRect takes pixel coordinates with y flipped. With mv.y 0.25, an image height of
        // 400 and a surface height of 1000, y is 1000 − 100 = 900.
        CursorRect.instance.setPosition(mv.x * activity.imageRect.width, activity.surfaceView.getHeight() - mv.y * activity.imageRect.height);


        if (activity.isInOffsetCircle(p)) {
            activity.toggleMagnifierSide();
        }

        // Adding the point and refreshing are queued as two separate GL-thread jobs.
        activity.surfaceView.runOnGLThread(() -> {
            activity.brushRenderer.addPoint(mv);
            activity.surfaceView.requestRender(activity.surfaceTexture);
        });

        activity.surfaceView.runOnGLThread(() -> {
            activity.surfaceView.refresh();
        });
    }

    @Override
    public void onMove(PointF p) {
        activity.touchCurrentPoint = p;

        activity.updateOffsetViews(p.x, p.y);
        PointF mv = activity.mapToImage(p);

        // The magnifier view appears only on move, not on down, and up hides it again.
        activity.magnifierView.setVisibility(View.VISIBLE);

        CursorRect.instance.setPosition(mv.x * activity.imageRect.width, activity.surfaceView.getHeight() - mv.y * activity.imageRect.height);

        if (activity.isInOffsetCircle(p)) {
            activity.toggleMagnifierSide();
        }

        activity.surfaceView.runOnGLThread(() -> {
            activity.brushRenderer.addPoint(mv);
            activity.surfaceView.requestRender(activity.surfaceTexture);
        });

        activity.surfaceView.runOnGLThread(() -> {
            activity.surfaceView.refresh();
        });

    }

    @Override
    public void onUp(PointF p) {
        activity.magnifierEnabled = false;
        // On up, reset is offered only while AppState.scaleX is nonzero; at zero the transform is
        // reset at once instead.
        if (AppState.scaleX != 0) {
            activity.ivReset.setVisibility(View.VISIBLE);
        } else {
            activity.resetTransform();
        }

        activity.redoContainer.setVisibility(View.VISIBLE);

        activity.offsetSmallView.setVisibility(View.INVISIBLE);
        activity.offsetBigView.setVisibility(View.INVISIBLE);


        // The GL-side reset flag is cleared here in case no frame consumed it during the stroke.
        activity.renderTargetReset = false;

        // brushDirty is set before endStroke is queued, so it is already true when that GL job
        // runs.
        activity.brushDirty = true;


        activity.surfaceView.runOnGLThread(() -> {
            activity.brushRenderer.endStroke();
            activity.surfaceView.requestRender(activity.surfaceTexture);
        });

        activity.magnifierView.setVisibility(View.INVISIBLE);
    }
}
