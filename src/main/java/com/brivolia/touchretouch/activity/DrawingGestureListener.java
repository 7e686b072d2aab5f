/*
 * Handles two-finger gestures on DrawingActivity by reading and writing the activity's views
 * directly. onPan moves the main image and the drawing layer by the same translation, snaps either
 * axis to the container center when it comes within 10 dp, and reports which axis snapped.
 * onPinchStart hides the magnifier, and onScale forwards the factor to DrawingActivity.applyZoom.
 */
package com.brivolia.touchretouch.activity;

import android.util.Log;
import android.view.View;

import com.brivolia.touchretouch.support.DisplayUtil;
import com.brivolia.touchretouch.view.TouchPointView;

/**
 * DrawingActivity 双指触摸监听器
 * 处理图像缩放、平移等双指操作
 */

class DrawingGestureListener implements TouchPointView.TwoTouchListener {

    final DrawingActivity activity;

    DrawingGestureListener(DrawingActivity activity) {
        this.activity = activity;
    }

    @Override
    public int onPan(float moveX, float moveY) {
        // 双指滑动：平移图片位置，返回吸附方向（0 未吸附，1 水平，2 垂直）
        int snapped = 0;
        // The pan delta is added to the drawing layer's current translation, so doodleView is the
        // reference for the offset; ivImage is then overwritten with the same values below.
        float newTransX = activity.doodleView.getTranslationX() + moveX;
        float newTransY = activity.doodleView.getTranslationY() + moveY;

        // 获取容器中心坐标
        int containerCenterX = activity.container.getWidth() / 2;
        int containerCenterY = activity.container.getHeight() / 2;
        // The snap distance is 10 dp in pixels, for example 30 px at a density of 3, and the
        // center tests below use a strict less-than.
        float snapThreshold = DisplayUtil.dpToPx(10.0F);

        // 计算 doodleView 的中心位置（考虑位移后的坐标）
        int doodleCenterOriX = activity.doodleView.getLeft() + activity.doodleView.getWidth() / 2;
        // The center after the move is the layout center plus the proposed translation: left 100
        // and width 800 give 500, and newTransX 35 gives 535.
        float doodleCenterX = doodleCenterOriX + newTransX;

        int doodleCenterOriY = activity.doodleView.getTop() + activity.doodleView.getHeight() / 2;
        float doodleCenterY = doodleCenterOriY + newTransY;

        // 水平方向吸附逻辑
        if (Math.abs(doodleCenterX - containerCenterX) < snapThreshold) {
            // 计算位移量，使 doodleView 中心与容器中心对齐
            float adjustX = containerCenterX - doodleCenterOriX + (doodleCenterOriX - activity.doodleView.getWidth() / 2 - activity.doodleView.getLeft());
            // The bracketed term is zero because doodleCenterOriX already equals left + width/2,
            // so the snapped translation is containerCenterX - doodleCenterOriX. A container
            // center of 540 and a layout center of 500 give 40, which puts the center exactly on
            // 540.
            newTransX = adjustX;
            snapped = 1;
        }

        // 垂直方向吸附逻辑
        if (Math.abs(doodleCenterY - containerCenterY) < snapThreshold) {
            // 计算位移量，使 doodleView 中心与容器中心对齐
            float adjustY = containerCenterY - doodleCenterOriY + (doodleCenterOriY - activity.doodleView.getHeight() / 2 - activity.doodleView.getTop());
            newTransY = adjustY;
            // When both axes snap, this assignment overwrites the horizontal result, so the method
            // returns 2 and never reports that both axes snapped.
            snapped = 2;
        }

        // 同步更新主图像与绘制层的位移（保持位置一致性）
        activity.ivImage.setTranslationX(newTransX);  // 主图像
        activity.ivImage.setTranslationY(newTransY);
        activity.doodleView.setTranslationX(newTransX);  // 绘制层
        activity.doodleView.setTranslationY(newTransY);
        return snapped;
    }


    @Override
    public void onPinchStart() {
        // 双指按下：隐藏放大镜
        activity.magnifierView.setVisibility(View.INVISIBLE);
        Log.e("DrawingActivity", "onDoubleDown: ");
    }

    @Override
    public void onScale(float scaleFactor) {
        // 双指缩放：调整图片大小
        // 打印日志，记录缩放比例
        Log.e("DrawingActivity", "onDoubleScale: " + scaleFactor);

        // 调用zoom方法进行缩放操作
        DrawingActivity.applyZoom(activity, scaleFactor);
    }

    /**
     * Returns false for every rotation gesture, and no rotation is applied to either view.
     */
    @Override
    public boolean onRotate(float distance) {
        return false;
    }

    @Override
    public void onPinchEnd() {
    }
}
