/*
 * Turns single-finger touches on DrawingEraserActivity into eraser input for its GL renderer. Down
 * and move map the screen point to texture space, move the cursor rect and the offset preview
 * views, and switch the magnifier side when needed. They then queue two GL tasks: the first hands
 * the point to the renderer and refreshes the texture, and the second requests a render. Down also
 * hides the reset and undo/redo controls and marks the project unsaved. Up reverses those UI
 * changes, clears the renderer's point and sets historyPending.
 */
package com.brivolia.touchretouch.activity;

import android.graphics.PointF;
import android.view.View;

import com.prilaren.analytics.Analytics;

import com.brivolia.touchretouch.AppState;
import com.brivolia.touchretouch.history.CursorRect;
import com.brivolia.touchretouch.view.TouchPointView;

class EraserTouchListener2 implements TouchPointView.OneTouchListener {
    final DrawingEraserActivity activity;

    EraserTouchListener2(DrawingEraserActivity activity) { this.activity = activity; }

    @Override
    public void onDown(final PointF touchPoint) {
        Analytics.sendEvent("主编辑页面_放大镜");
        activity.magnifierEnabled = true;
        activity.ivReset.setVisibility(View.INVISIBLE);
        activity.redoContainer.setVisibility(View.INVISIBLE);
        activity.project.saved = false;
        activity.offsetSmallView.setVisibility(View.VISIBLE);
        activity.offsetBigView.setVisibility(View.VISIBLE);
        // startPoint and currentPoint both start at the down point, and onMove updates only
        // currentPoint. Their distance is therefore how far this stroke has travelled, which the
        // two-finger listener reads to roll back very short strokes.
        activity.startPoint = touchPoint;
        activity.currentPoint = touchPoint;
        // Only touch down sets frameSwapPending; the frame that reads it, up and a second finger
        // clear it.
        activity.frameSwapPending = true;
        DrawingEraserActivity.moveOffsetViews(activity, touchPoint.x, touchPoint.y);
        final PointF imagePoint = DrawingEraserActivity.toTexturePoint(activity, touchPoint);
        // The cursor rect's y is flipped against the surface height. Texture point (0.5, 0.25) on
        // a 1000x800 image rect and a 1200-pixel surface gives (500, 1200 - 200 = 1000).
        CursorRect.instance.setPosition(imagePoint.x * activity.imageRect.width, activity.surfaceView.getHeight() - imagePoint.y * activity.imageRect.height);
        // The magnifier-area test uses the screen point, not the texture point.
        if (DrawingEraserActivity.isInMagnifierArea(activity, touchPoint)) {
            DrawingEraserActivity.toggleMagnifierSide(activity);
        }
        activity.surfaceView.queueEvent(() -> {
            activity.eraserRenderer.setCurrPoint(imagePoint);
            activity.surfaceView.updateTexture(activity.surfaceTexture);
        });
        // requestRender is queued as a separate GL task, after the task that adds the point.
        activity.surfaceView.queueEvent(() -> {
            activity.surfaceView.requestRender();
        });
    }

    @Override
    public void onMove(final PointF point) {
        // This is updated on every move, so a pinch that follows can measure the stroke's length
        // from startPoint.
        activity.currentPoint = point;
        DrawingEraserActivity.moveOffsetViews(activity, point.x, point.y);
        PointF imagePoint = DrawingEraserActivity.toTexturePoint(activity, point);
        // This listener makes the magnifier visible only on move, so a tap with no movement does
        // not show it from here.
        activity.magnifierView.setVisibility(View.VISIBLE);
        CursorRect.instance.setPosition(imagePoint.x * activity.imageRect.width, activity.surfaceView.getHeight() - imagePoint.y * activity.imageRect.height);
        if (DrawingEraserActivity.isInMagnifierArea(activity, point)) {
            DrawingEraserActivity.toggleMagnifierSide(activity);
        }
        activity.surfaceView.queueEvent(() -> {
            activity.eraserRenderer.setCurrPoint(imagePoint);
            activity.surfaceView.updateTexture(activity.surfaceTexture);
        });
        activity.surfaceView.queueEvent(() -> {
            activity.surfaceView.requestRender();
        });
    }

    @Override
    public void onUp(final PointF touchPoint) {
        activity.magnifierEnabled = false;
        // As at the end of a pinch, a nonzero AppState.scaleX shows the reset button, and 0 resets
        // the transform.
        if (AppState.scaleX != 0f) {
            activity.ivReset.setVisibility(View.VISIBLE);
        } else {
            activity.resetTransform();
        }
        activity.redoContainer.setVisibility(View.VISIBLE);
        activity.offsetSmallView.setVisibility(View.INVISIBLE);
        activity.offsetBigView.setVisibility(View.INVISIBLE);
        activity.frameSwapPending = false;
        // Within this listener, historyPending is raised only here, after the stroke has finished.
        activity.historyPending = true;
        // Clearing the renderer's current point on the GL thread ends its stroke input, as the
        // pinch-start path also does.
        activity.surfaceView.queueEvent(() -> {
            activity.eraserRenderer.resetCurrPoint();
            activity.surfaceView.updateTexture(activity.surfaceTexture);
        });
        activity.magnifierView.setVisibility(View.INVISIBLE);
    }
}
