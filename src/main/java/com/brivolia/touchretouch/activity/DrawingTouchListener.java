/*
 * Turns single-finger touches on DrawingActivity into a stroke on doodleView and keeps a live
 * magnifier beside it. Each down or move first checks the raw touch point against the corner area.
 * It then converts the same PointF in place to image coordinates and passes it to doodleView: down
 * starts the stroke, move extends it and up ends it. After every down and move, the drawing layer
 * is captured again into the activity's maskBitmap, the previous snapshot is recycled first, and
 * the magnifier receives the new capture.
 */
package com.brivolia.touchretouch.activity;

import android.graphics.PointF;
import android.util.Log;
import android.view.View;

import app.image.ImageUtils;

import com.brivolia.touchretouch.view.TouchPointView;

/**
 * DrawingActivity 单指触摸监听器
 * 处理涂抹绘制的触摸交互（按下、移动、抬起）
 */
class DrawingTouchListener implements TouchPointView.OneTouchListener {

    final DrawingActivity activity;

    DrawingTouchListener(DrawingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDown(PointF point) {
        // 触摸按下：开始绘制
        Log.d(
                "DrawingActivity",
                "onTouchDown: 大小 1 "
                        + activity.ivImage.getWidth()
                        + "  "
                        + activity.ivImage.getHeight());
        Log.d(
                "DrawingActivity",
                "onTouchDown: 大小 2 "
                        + activity.ivBack.getWidth()
                        + "  "
                        + activity.ivBack.getHeight());
        Log.d(
                "DrawingActivity",
                "onTouchDown: 大小 3 "
                        + activity.doodleView.getWidth()
                        + "  "
                        + activity.doodleView.getHeight());

        // 判断是否需要切换放大镜位置
        if (DrawingActivity.isNearCorner(activity, point)) {
            DrawingActivity.toggleMagnifierSide(activity);
        }

        // The corner test above uses screen coordinates, so it has to run before this call, which
        // rewrites point in place. The converted values are read back from the same object.
        DrawingActivity.toImageCoords(activity, point);
        Log.d("DrawingActivity", "onTouchDown: " + point);

        // 开始绘制
        activity.doodleView.startStroke(point.x, point.y);

        // 显示放大镜
        activity.magnifierView.setVisibility(View.VISIBLE);
        // The old snapshot is recycled before the new capture, so this listener holds only one
        // mask bitmap at a time even though it captures on every down and move.
        DrawingActivity.recycleBitmap(activity, activity.maskBitmap);
        activity.maskBitmap = ImageUtils.captureView(activity.doodleView);
        // The magnifier gets the image-space point, the fresh snapshot and doodleView's vertical
        // scale.
        activity.magnifierView.update(point, activity.maskBitmap, activity.doodleView.getScaleY());
    }

    @Override
    public void onMove(PointF point) {
        // 触摸移动：更新绘制路径

        // 判断是否需要切换放大镜位置
        if (DrawingActivity.isNearCorner(activity, point)) {
            DrawingActivity.toggleMagnifierSide(activity);
        }

        DrawingActivity.toImageCoords(activity, point);
        Log.d("DrawingActivity", "onTouchMove: " + point);

        // 更新绘制路径
        activity.doodleView.continueStroke(point.x, point.y);
        // This is the same recycle-then-capture step as in onDown, so the magnifier shows the
        // stroke just extended.
        DrawingActivity.recycleBitmap(activity, activity.maskBitmap);
        activity.maskBitmap = ImageUtils.captureView(activity.doodleView);
        activity.magnifierView.update(point, activity.maskBitmap, activity.doodleView.getScaleY());
    }

    @Override
    public void onUp(PointF point) {
        // 触摸抬起：结束绘制
        DrawingActivity.toImageCoords(activity, point);

        // endStroke takes no coordinates, so the stroke ends at the last point given to
        // continueStroke.
        activity.doodleView.endStroke();

        // 隐藏放大镜
        activity.magnifierView.setVisibility(View.INVISIBLE);
    }
}
