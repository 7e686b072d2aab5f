/*
 * Feeds one-finger eraser strokes from TouchEventView into BlurEraserActivity. Down and move
 * update the activity's start and end points and the offset marker views. Each also queues a
 * renderer update on surfaceView that sets the current point in converted coordinates and redraws.
 * Up hides the markers, clears the point, drops pendingSwap and raises pendingApply for the
 * activity to act on.
 */
package com.brivolia.touchretouch.activity;

import android.graphics.PointF;
import android.util.Log;
import android.view.View;

import com.brivolia.touchretouch.view.TouchEventView;

class EraserTouchListener implements TouchEventView.OneTouchListener {

    final BlurEraserActivity activity;

    EraserTouchListener(BlurEraserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDown(PointF point) {
        activity.offsetBigView.setVisibility(View.VISIBLE);
        activity.offsetSmallView.setVisibility(View.VISIBLE);
        // Both fields point at the same PointF here. onMove only replaces endPoint, so startPoint
        // keeps the down position for the pinch distance check.
        activity.startPoint = point;
        activity.endPoint = point;
        // pendingSwap is set only here. The frame that reads it, an up or a second finger clears it.
        activity.pendingSwap = true;
        activity.updateOffsetViews(point.x, point.y);
        activity.surfaceView.queueEvent(() -> {
            activity.eraserRenderer.setCurrPoint(BlurEraserActivity.convertCoordinate(activity, point));
            activity.surfaceView.updateTexture(activity.surfaceTexture);
        });
    }

    @Override
    public void onMove(PointF point) {
        activity.endPoint = point;
        activity.updateOffsetViews(point.x, point.y);
        // Conversion runs on the calling thread before queueing, so the lambda captures a finished
        // point.
        PointF newPoint = BlurEraserActivity.convertCoordinate(activity, point);
        Log.d("EraserActivity", "onTouchMove: " + newPoint);
        activity.surfaceView.queueEvent(() -> {
            activity.eraserRenderer.setCurrPoint(newPoint);
            activity.surfaceView.updateTexture(activity.surfaceTexture);
        });
    }

    @Override
    public void onUp(PointF point) {
        activity.offsetBigView.setVisibility(View.INVISIBLE);
        activity.offsetSmallView.setVisibility(View.INVISIBLE);
        activity.pendingSwap = false;
        // Marks the finished stroke for applying; the flag is read outside this class.
        activity.pendingApply = true;
        activity.surfaceView.queueEvent(() -> {
            activity.eraserRenderer.resetCurrPoint();
            activity.surfaceView.updateTexture(activity.surfaceTexture);
        });
    }
}
