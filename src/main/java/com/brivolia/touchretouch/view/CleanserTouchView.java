/*
 * Turns single-finger touches into circular erasures on the bitmap of a TargetMeshView and
 * two-finger pinches into zoom and pan of that mesh. A press hides the hint view, shows a brush
 * ring with a pulse animation and draws a magnifier in a top corner. A release without any pinch
 * calls applyCleanse, which maps the point to bitmap pixels, erases a circle, records it and
 * pushes a history step labelled with tempPath. setBitmap saves the source image to tempPath on a
 * background thread. restoreState later decodes that file again and replays the recorded circles,
 * so setup (mesh and circle list) must come before any gesture.
 */
package com.brivolia.touchretouch.view;

import app.image.ImageUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.brivolia.touchretouch.AppState;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.bean.Circle;
import com.brivolia.touchretouch.bean.Project;
import com.brivolia.touchretouch.history.HistoryStep;
import com.brivolia.touchretouch.history.RepairHistory;
import com.brivolia.touchretouch.history.ThreadHelper;
import com.brivolia.touchretouch.support.DisplayUtil;
import com.brivolia.touchretouch.support.ImageEffects;
import com.brivolia.touchretouch.view.mesh.BaseMeshView;
import com.brivolia.touchretouch.view.mesh.TargetMeshView;

import java.util.ArrayList;
import java.util.List;

/**
 * 捕捉点击事件
 */
public class CleanserTouchView extends MeshGestureView {
    /**
     * Radius in view pixels; applyCleanse divides it by the screen-to-bitmap ratio and the mesh
     * scale to get a bitmap radius.
     */
    private float brushRadius = 15.0f; // 初始值
    /**
     * Last touch point in view coordinates, moved only by steps larger than 2 px; the ring and the
     * magnifier are drawn around it.
     */
    private int lastX2 = 0;
    private int lastY2 = 0;
    /**
     * True from drag start to drag end; while set, the magnifier is drawn and the ring stays
     * visible after the pulse.
     */
    private boolean touching = false;
    // 双指手势进行中
    private boolean gestureActive = false;
    private EditListener listener;
    /**
     * Last pinch scale, clamped to 0.1..8, or the value passed to setZoom.
     */
    private float scale = 1.0f;
    private float offsetX = 0.0f;
    private float offsetY = 0.0f;
    private Project project;
    private Bitmap sourceBitmap;
    /**
     * Magnifier centre, set in onDraw and read by onDrag on the next move, so it lags one frame.
     */
    private int centerX;
    private int centerY;
    /**
     * Written by the background decode started in the constructor, hence volatile; it stays null
     * until that finishes.
     */
    private volatile Bitmap maskBitmap;
    /**
     * Path of the saved source image; it is used as the history label that restoreState compares
     * against.
     */
    private String tempPath;
    /**
     * Every circle erased since the last setBitmap, setup or restore, in bitmap pixels.
     */
    private List<Circle> circles;
    private View hintView;
    private Path circlePath = new Path();
    private int[] tmpPosition = new int[2];
    /**
     * Gap from the view edges to the magnifier's bounding square.
     */
    private int loupeMargin = DisplayUtil.dp(17);

    private Matrix matrix = new Matrix();
    private boolean leftSide = true;
    private Paint paint;

    // 用于绘制放大和淡出效果
    private AnimatorSet pulseAnimator;
    /**
     * Both values are reset to 1 and 255 when the pulse ends or is cancelled, so a still ring
     * shows while touching.
     */
    private float pulseScale = 1f; // 控制圆周大小的放大/缩小比例
    private int pulseAlpha = 255;   // 控制透明度，255为不透明

    public CleanserTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        // Stroke used for the magnifier border and as the alpha carrier for the ring.
        paint.setStrokeWidth(DisplayUtil.dp(3) * 2);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // Decoding off the UI thread means onDraw must tolerate a null mask.
        ThreadHelper.runBackground(() -> maskBitmap = ImageUtils.decodeResourceScaled(getResources(), R.drawable.edit_mask_btn, 50, 50));
    }

    /**
     * Inverts the mesh placement: it removes the offset, centring and translation, then undoes
     * zoom about the centre. With zero offset and translation, width 1000 and scale 2, x=600 gives
     * (600-500)/2+500 = 550. The compound assignments truncate to int.
     */
    private void toMeshCoords(int x, int y, int[] position) {
        position[0] = x;
        position[1] = y;
        TargetMeshView meshView = mesh;
        // 减去网格偏移量
        position[0] -= meshView.offsetX;
        position[1] -= meshView.offsetY;
        // 网格中心坐标应该是原点
        position[0] -= (getWidth() - meshView.offsetX * 2) / 2;
        position[1] -= (getHeight() - meshView.offsetY * 2) / 2;
        // 再次减去网格平移量
        position[0] -= meshView.translateX;
        position[1] -= meshView.translateY;
        position[0] += (getWidth() - meshView.offsetX * 2) * meshView.scale / 2.0;
        position[1] += (getHeight() - meshView.offsetY * 2) * meshView.scale / 2.0;
        // 坐标再次缩小
        position[0] /= meshView.scale;
        position[1] /= meshView.scale;
    }

    /**
     * 播放放大缩小和透明度的动画
     */
    private void playPulse() {
        // Cancelling fires onAnimationCancel, which restores scale and alpha before the new run
        // starts.
        if (pulseAnimator != null && pulseAnimator.isRunning()) {
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
        // The ring grows from half size to full over 250 ms, then fades out over 500 ms in
        // sequence.
        ValueAnimator scaleUp = ValueAnimator.ofFloat(0.5f, 1f);
        scaleUp.setDuration(250);
        scaleUp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pulseScale = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        // 透明度渐变
        ValueAnimator alphaFade = ValueAnimator.ofInt(255, 0);
        alphaFade.setDuration(500);
        alphaFade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pulseAlpha = (int) animation.getAnimatedValue();
                invalidate();
            }
        });

        pulseAnimator = new AnimatorSet();
        pulseAnimator.playSequentially(scaleUp, alphaFade);
        pulseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                pulseScale = 1f;
                pulseAlpha = 255;
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                pulseScale = 1f;
                pulseAlpha = 255;
                invalidate();
            }
        });
        pulseAnimator.start();
    }

    @Override
    protected boolean onDragStart(float x, float y) {
        dragEnabled = false;
        // 消除时隐藏
        hintView.setVisibility(INVISIBLE);
        // 开始处理点击
        cancelPulse();
        // Without a mesh the gesture is refused and touching stays false.
        if (mesh == null) {
            return false;
        }
        touching = true;
        gestureActive = false;
        lastX2 = (int) x;
        lastY2 = (int) y;

        // 开始绘制放大缩小动画
        playPulse();
        invalidate();
        return true;
    }

    @Override
    protected void onDrag(float x, float y) {
        // Moves of 2 px or less are ignored, which also leaves the pulse running.
        if ((float) Math.sqrt((x - lastX2) * (x - lastX2) + (y - lastY2) * (y - lastY2)) > 2) {
            cancelPulse();
            lastX2 = (int) x;
            lastY2 = (int) y;

            float distance = (float) Math.sqrt((lastX2 - centerX) * (lastX2 - centerX) + (lastY2 - centerY) * (lastY2 - centerY));
            // A touch inside the 50 dp magnifier flips it to the other top corner so it does not
            // cover the finger.
            boolean overlap = distance <= DisplayUtil.dp(50);
            if (overlap) {
                leftSide = !leftSide; // 切换左右
            }
            invalidate();
        }
    }

    @Override
    public void startPinch(float x1, float y1, float x2, float y2) {
        super.startPinch(x1, y1, x2, y2);
        gestureActive = true;
        cancelPulse();
    }

    @Override
    public float onPinch(float currentX1, float currentY1, float currentSpan) {
        // 双指捏合缩放
        float newScale = currentSpan / span * mesh.baseScale;
        if (newScale >= 8.0f) {
            newScale = 8.0f;
        } else if (newScale <= 0.1) {
            newScale = 0.1f;
        }
        scale = newScale;
        if (listener != null) {
            // An exact scale of 1.0 is not reported to the listener.
            if (newScale != 1.0f) {
                listener.onScaleChanged(newScale);
            }
        }
        float dx = currentX1 - focusX;
        float dy = currentY1 - focusY;
        BaseMeshView baseMesh = mesh;
        // Pan is the mesh's accumulated translation plus the first finger's movement from the
        // focus; the result is also kept in offsetX and offsetY.
        baseMesh.translate(offsetX = baseMesh.accumulatedX + dx, offsetY = baseMesh.accumulatedY + dy);
        Log.d("CleanserTouchView", "touchPointerMovedUpdate: 缩放大小 " + newScale);
        // 根据缩放比例
        if (!autoScale) {
            mesh.zoomAt(newScale, focusX, focusY);
        }
        return currentSpan;
    }

    @Override
    protected void onDragEnd(float x, float y) {
        // A gesture that included a pinch erases nothing. Errors from applyCleanse are swallowed,
        // so onCleanseEnd still follows.
        if (!gestureActive) {
            try {
                if (listener != null) {
                    listener.onCleanseBegin();
                }
                applyCleanse(x, y);
            } catch (Exception e) {
                // ignore
            }
        }
        touching = false;
        // Replays the pulse so the ring fades at the release point after touching is cleared.
        playPulse();
        invalidate();
        if (listener != null) {
            listener.onCleanseEnd();
        }
    }

    public void cancelPulse() {
        if (pulseAnimator != null && pulseAnimator.isRunning()) {
            pulseAnimator.cancel();
        }
    }

    /**
     * 应用消除效果
     *
     * @param x x轴坐标
     * @param y y轴坐标
     */
    public void applyCleanse(float x, float y) {
        // 目标网格
        TargetMeshView targetMeshView = mesh;
        // 图片宽度缩放比例
        float widthRatio = (targetMeshView.meshRight - targetMeshView.meshLeft) / targetMeshView.bitmap.getWidth();
        // 网格缩放比例
        float scale = targetMeshView.scale;
        // 网格点的索引（x坐标，取偶数）
        int lastPointIndex = targetMeshView.pointCount / 2 * 2;
        // 计算触摸点相对网格点的位置
        float meshTouchX = x - mesh.meshPoints[lastPointIndex]; // 点击在网格X坐标
        // The reference mesh point sits at the middle of the point array, rounded down to an even
        // x index.
        float meshTouchY = y - mesh.meshPoints[lastPointIndex + 1]; // 点击在网格Y坐标
        // 将触摸点转换为网格坐标系（减去网格平移量）
        float circleX = meshTouchX / scale + mesh.meshPoints[lastPointIndex] - mesh.translateX;
        // The touch offset from that point is divided by the mesh scale, undoing zoom about it,
        // and then the mesh translation is taken off.
        float circleY = meshTouchY / scale + mesh.meshPoints[lastPointIndex + 1] - mesh.translateY;
        // 应用网格坐标偏移
        float spriteOffsetX = -targetMeshView.meshLeft;
        float spriteOffsetY = -targetMeshView.meshTop;
        float adjustedCircleX = circleX + spriteOffsetX;
        float adjustedCircleY = circleY + spriteOffsetY;
        // 转换为真实位图坐标
        float bitmapCircleX = adjustedCircleX / widthRatio;
        // widthRatio is the on-screen mesh width per bitmap pixel and is used for both axes. For
        // example, a mesh 500 px wide over a 1000 px bitmap gives 0.5, so brush 15 at scale 1.5
        // becomes 15/0.5/1.5 = 20 px.
        float bitmapCircleY = adjustedCircleY / widthRatio;
        // 计算真实半径（考虑所有变换和缩放）
        float realRadius = brushRadius / widthRatio / scale;
        // 将消除效果应用到位图上
        targetMeshView.bitmap = ImageEffects.cleanseCircle(targetMeshView.bitmap, (int) bitmapCircleX, (int) bitmapCircleY, (int) realRadius);
        // 刷新View
        mesh.invalidate();

        // 记录修饰时的坐标和半径
        Circle circle = new Circle(bitmapCircleX, bitmapCircleY, realRadius);
        // Circles are stored in bitmap pixels so restoreState can replay them on a freshly decoded
        // source.
        circles.add(circle);

        // 记录历史步骤
        RepairHistory history = RepairHistory.instance;
        String path = tempPath;
        // Copied so that later erasures do not change this step's list.
        ArrayList<Circle> snapshot = new ArrayList<>(circles);
        // The listener is notified here only when the undo stack was empty before this push.
        if (history.undoSteps.size() == 0) {
            RepairHistory.OnRepairStateListener emptyCallback = history.stateListener;
            if (emptyCallback != null) {
                emptyCallback.onUndoEnabledChanged(false);
            }
        }
        // The label is tempPath, which lets restoreState find the unerased source for this step.
        history.undoSteps.add(new HistoryStep(2, path, snapshot));
        // A new step drops every redo step.
        history.clearRedoSteps();
        RepairHistory.OnRepairStateListener undoCallback = history.stateListener;
        if (undoCallback != null) {
            undoCallback.onRedoEnabledChanged(true);
        }
    }

    public float getScale() {
        return scale;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        // A fresh name per call from the temp retouch directory, a timestamp, "-cleanser" and
        // AppState.lastFilePath; the circle list restarts empty with it.
        tempPath = ImageUtils.getRetouchDir(".temp") + ImageUtils.formatTimestamp() + "-cleanser" + AppState.lastFilePath;
        circles = new ArrayList<>();
        // 保存临时图
        String path = tempPath;
        // The path is captured in a local so the write goes to the name computed here.
        ThreadHelper.runBackground(() -> ImageUtils.saveBitmapPng(bitmap, path));
    }

    public void setup(Project project, TargetMeshView targetMeshView) {
        mesh = targetMeshView;
        circles = new ArrayList<>();
        this.project = project;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // 双指缩放时不绘制
            if (gestureActive) {
                return;
            }
            // 绘制圆周效果（基于pulseScale和pulseAlpha）
            // The brush mark is decoded in the background, so it may not be there yet.
            if (maskBitmap != null && (touching || (pulseAnimator != null && pulseAnimator.isRunning()))) {
                paint.setAlpha(pulseAlpha);
                Bitmap bitmap = maskBitmap;
                Rect src = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
                // A square of side 2×brushRadius×pulseScale around the last touch; for example,
                // radius 15 at pulse 0.5 gives a 15 px square.
                RectF dst = new RectF(lastX2 - (brushRadius * pulseScale), lastY2 - (brushRadius * pulseScale), lastX2 + (brushRadius * pulseScale), lastY2 + (brushRadius * pulseScale));
                canvas.drawBitmap(bitmap, src, dst, paint);
                paint.setAlpha(255);
            }
            // 绘制放大镜
            if (touching) {
                int magnifierRadius = DisplayUtil.dp(50); // 放大镜半径
                centerY = loupeMargin + DisplayUtil.dp(50); // 放大镜中心y坐标
                // 根据 leftSide 决定显示放大镜的位置（左侧或右侧）
                if (leftSide) {
                    centerX = loupeMargin + DisplayUtil.dp(50); // 在左侧
                } else {
                    final int canvwidth = getWidth();
                    centerX = canvwidth - (loupeMargin + DisplayUtil.dp(50)); // 在右侧
                }
                // Bitmap pixels per unscaled mesh pixel on each axis, used to turn toMeshCoords
                // output into bitmap pixels.
                float bitmapRatioX = (float) mesh.bitmap.getWidth() / (getWidth() - mesh.offsetX * 2);
                float bitmapRatioY = (float) mesh.bitmap.getHeight() / (getHeight() - mesh.offsetY * 2);
                toMeshCoords(lastX2, lastY2, tmpPosition);
                int touchX = (int) (tmpPosition[0] * bitmapRatioX);
                int touchY = (int) (tmpPosition[1] * bitmapRatioY);
                // On-screen pixels per bitmap pixel, with the mesh scale raised by 0.5. With a
                // ratio of 2 and scale 1 the loupe shows 0.75 versus the mesh's 0.5, which is 1.5
                // times larger.
                float zoom = (1f / bitmapRatioX) * (mesh.scale + 0.5f);
                // 直接以中心点为起点开始显示
                final int totalOffsetX = centerX - touchX;
                final int totalOffsetY = centerY - touchY;
                canvas.save();
                circlePath.reset();
                // 绘制一个圈
                circlePath.addCircle(centerX, centerY, magnifierRadius, Path.Direction.CW);
                // 裁剪圆形区域
                canvas.clipPath(circlePath);
                // 矩阵
                matrix.reset();
                matrix.postTranslate(totalOffsetX, totalOffsetY);
                // 缩放
                matrix.postScale(zoom, zoom, centerX, centerY);
                // Inside the clip, areas outside the bitmap show black.
                canvas.drawColor(Color.BLACK);
                // 绘制位图
                canvas.drawBitmap(mesh.bitmap, matrix, null);
                // 绘制一个圆框
                canvas.drawPath(circlePath, paint);
                // 绘制遮罩位图
                Bitmap bitmap = maskBitmap;
                if (bitmap != null) {
                    Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    // The brush mark is drawn at unscaled brushRadius, ignoring the pulse.
                    RectF dst = new RectF(centerX - brushRadius, centerY - brushRadius, centerX + brushRadius, centerY + brushRadius);
                    canvas.drawBitmap(bitmap, src, dst, null);
                }
                // Removes the circular clip so later drawing is unaffected.
                canvas.restore();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public void restoreState(HistoryStep step, boolean withTocuh) {
        // Steps without a label are ignored.
        if (step.label == null) {
            return;
        }
        circles.clear();
        circles = new ArrayList<>(step.circles);
        // Only a different label decodes a new source, at the project's temp size, after recycling
        // the old one.
        if (!step.label.equals(tempPath)) {
            tempPath = step.label;
            // 释放原来的图片
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
            }
            sourceBitmap = ImageUtils.decodeScaledBitmap(tempPath, project.tempWidth, project.tempHeight, false);
        }
        // 图片被意外释放了
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            sourceBitmap = ImageUtils.decodeScaledBitmap(tempPath, project.tempWidth, project.tempHeight, false);
        }
        Bitmap newBitmap;
        try {
            // Erasing works on a mutable copy so the source stays intact for later restores; if
            // copying fails, the mesh is left unchanged.
            newBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } catch (Throwable e) {
            return;
        }
        // Without touches the plain source is shown; otherwise each recorded circle is erased
        // again in order.
        if (!withTocuh) {
            mesh.bitmap = newBitmap;
            mesh.invalidate();
        } else {
            Bitmap result = newBitmap;
            if (step.circles != null) {
                for (Circle circle : step.circles) {
                    result = ImageEffects.cleanseCircle(result, (int) circle.x, (int) circle.y, (int) circle.radius);
                }
            }
            // 处理失败
            if (result == null) {
                return;
            }
            // cleanseCircle may return a new bitmap, in which case the first copy is recycled.
            if (result != newBitmap) {
                newBitmap.recycle();
            }
            mesh.bitmap = result;
            mesh.invalidate();
        }
    }

    public void releaseMask() {
        Bitmap bitmap = maskBitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }


    /**
     * Resets only the stored values; the mesh keeps its transform.
     */
    public void resetTransform() {
        scale = 1.0f;
        offsetX = offsetY = 0;
    }

    public void setZoom(float zoom) {
        scale = zoom;
        if (mesh.meshPoints == null) {
            return;
        }
        // The scale is stored even when the mesh has no points yet.
        mesh.scaleMesh(scale);
        mesh.invalidate();
    }

    public void setListener(EditListener listener) {
        this.listener = listener;
    }

    public void setBrushRadius(float radius) {
        brushRadius = radius;
    }

    /** The brush size is being changed elsewhere: the ring of the last touch is taken away. */
    public void onSizeAdjusting() {
        cancelPulse();
        touching = false;
        invalidate();
    }

    public void setHintView(View hintView) {
        this.hintView = hintView;
    }

    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // The stored offsets are overwritten and the mesh is moved to exactly these values.
        mesh.translate(offsetX, offsetY);
    }

    /**
     * onCleanseBegin precedes each erase; onCleanseEnd follows every release; onScaleChanged
     * reports pinch scales other than 1.0.
     */
    public interface EditListener {
        void onCleanseBegin();

        void onCleanseEnd();

        void onScaleChanged(float value);
    }
}
