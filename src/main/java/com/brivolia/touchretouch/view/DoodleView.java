/*
 * Keeps an off-screen ARGB layer the size of the view, draws finger strokes into it with one
 * shared white stroke paint, and shows only that layer in onDraw. Touch moves feed continueStroke
 * and a lift calls endStroke, which copies the path and paint into the undo list. Undo rebuilds
 * the layer from the current image plus the remaining actions, while redo replays one action on
 * top. Swapping the image through setImage folds earlier strokes into a single ImageAction, so
 * undo can bring them back with the old image path. The layer and its Canvas come from initImage
 * or lazily from the first move, and setImage, undo and redo expect them to exist.
 */
package com.brivolia.touchretouch.view;

import app.image.ImageUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.brivolia.touchretouch.MyApplication;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.support.DisplayUtil;
import com.brivolia.touchretouch.support.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 涂抹区域
 */
public class DoodleView extends View {

    /**
     * DRAW strokes at brushWidth; every other mode takes the else branch in continueStroke and
     * strokes at eraserWidth, and only ERASER is skipped before anything has been drawn.
     */
    public enum DoodleMode {
        DRAW, ERASER, RESTORE
    }

    /**
     * onStarted fires just before a finished stroke is pushed on the undo list; onChanged fires
     * after the layer or either history list changes, so a host can refresh its buttons from
     * hasUndo and hasRedo.
     */
    public interface StateListener {
        void onChanged();

        void onStarted();
    }

    private Paint paint;
    /**
     * Set by initImage; undo clears hasDrawn on the last stroke only while this is still null.
     */
    private Bitmap baseBitmap;
    private Matrix imageMatrix;
    private Bitmap canvasBitmap; // 用来叠加新的图片（圈出来的涂抹部）
    private Canvas drawCanvas; // 叠加图层的Canvas
    /**
     * Gates erasing: continueStroke ignores ERASER moves, and endStroke records nothing outside
     * DRAW mode, until this is true.
     */
    private boolean hasDrawn; // 判断是否动过

    private int brushPercent = 20; //画笔大小百分比
    /**
     * Width in screen pixels; setBrushPercent recomputes it, and continueStroke divides it by the
     * view's X scale before stroking.
     */
    private int brushWidth = 25; //画笔大小
    private int eraserWidth = 100; //橡皮擦大小
    private float touchX, touchY; //手指当前出的位置
    private DoodleMode mode = DoodleMode.DRAW; //这里先初始化一下样式
    /**
     * Both lists act as stacks with the newest action at the end; a new stroke or a new image
     * empties the redo list.
     */
    private List<Action> redoStack = new ArrayList<>(); //恢复
    private List<Action> undoStack = new ArrayList<>(); //撤销
    /**
     * SRC makes each stroke replace the layer's pixels, alpha included, rather than blend over
     * them.
     */
    private Xfermode xfermode; //模式
    /**
     * Recycled whenever it is replaced and in release, and redrawn at 0,0 as the bottom of the
     * layer after undo.
     */
    private Bitmap imageBitmap; //修复的图片，当前图片
    private Path path;
    private float imageWidth;
    private float imageHeight;
    private StateListener listener;
    /**
     * Path of the current image file; ImageAction records it so undo and redo can decode the image
     * again at view size.
     */
    private String imagePath;

    /**
     * For strokes, paint is a copy taken when the action is recorded, so later width or color
     * changes on the shared paint do not alter replays.
     */
    private static abstract class Action {
        public Paint paint;
        abstract void draw(Canvas canvas);
    }

    public static class StrokeAction extends Action {
        public Path path;

        @Override
        void draw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Marks an image swap in the history; its draw does nothing because undo and redo load the
     * image themselves, and oldStrokes holds the undo list as it was before the swap.
     */
    public static class ImageAction extends Action {

        public String oldPath;
        public String newPath;
        public List<Action> oldStrokes;

        @Override
        void draw(Canvas canvas) { }
    }

    /**
     * Sets up the single paint used for all live strokes: round joins and caps, bitmap filtering,
     * white color and the SRC transfer mode.
     */
    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFilterBitmap(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND); // 线段末端形状
        paint.setStrokeWidth(brushWidth);
        paint.setColor(Color.WHITE);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        Xfermode xfermodeClear = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        paint.setXfermode(xfermode);


    }

    /**
     * Toast text is the verb string, a colon and a space, then the noun string, both read through
     * the application context.
     */
    private String formatMessage(int verbRes, int nounRes) {
        return MyApplication.appContext.getString(verbRes) + ": " + MyApplication.appContext.getString(nounRes);
    }

    public boolean hasRedo() {
        return redoStack != null && redoStack.size() > 0;
    }

    public boolean hasUndo() {
        return undoStack != null && undoStack.size() > 0;
    }

    // 清空
    public void clear() {
        // Does nothing until the layer exists; wipes both histories and the layer to transparent,
        // leaving imageBitmap and imagePath as they are.
        if (canvasBitmap != null) {
            if (undoStack != null) {
                undoStack.clear();
            }
            if (redoStack != null) {
                redoStack.clear();
            }
            hasDrawn = false;
            canvasBitmap.eraseColor(0); // 清空资源位图涂抹的颜色
            invalidate();
            if (listener != null) {
                listener.onChanged();
            }
        }
    }

    /**
     * Records the swap as one ImageAction holding the old path and a copy of the undo list, so the
     * history shrinks to that action; e.g. with three strokes queued, undoStack goes from 3
     * entries to 1 and oldStrokes keeps the 3.
     */
    public void setImage(String imageJpgPath, Bitmap img) {
        //描点和图片加到一起
        ImageAction action = new ImageAction();
        action.newPath = imageJpgPath;
        action.oldPath = imagePath; // 老图片
        imagePath = imageJpgPath; // 记录新图片路径
        // Copied before the clear below, because the list itself is about to be emptied.
        action.oldStrokes = new ArrayList<Action>(undoStack);
        if (undoStack != null) {
            undoStack.clear(); // 改了图片就没法撤回了
            undoStack.add(action); // 添加一个撤回步骤
        }
        if (redoStack != null) {
            redoStack.clear(); // 改了图片后，重做按钮变灰
        }
        // img is kept by reference and drawn again by undo when a stroke is undone; the previous
        // image is recycled first.
        if (imageBitmap != null && !imageBitmap.isRecycled()) {
            imageBitmap.recycle(); // 清空原图片
        }
        imageBitmap = img;
        if (listener != null) {
            listener.onChanged();
        }
        // Clearing before drawing the new image at 0,0 means strokes made before the swap no
        // longer show.
        canvasBitmap.eraseColor(0); // 清空叠加图层
        drawCanvas.drawBitmap(img, 0, 0, null); // 新图片放到第一图层
        invalidate();
    }

    /**
     * touchX and touchY seed the control point of the first curve segment in continueStroke.
     */
    public void startStroke(float x, float y) {
        touchX = x;
        touchY = y;
        if (path == null) {
            path = new Path();
        }
        // A stroke that became a pinch never ended, so its points are dropped here.
        path.reset();
        path.moveTo(x, y);
    }

    /**
     * Smooths the stroke with a quadratic curve whose control point is the previous touch and
     * whose end is the midpoint to the new one; e.g. from (0,0) to (10,20) the segment ends at
     * (5,10). Needs path from a prior touch down or startStroke.
     */
    public void continueStroke(float x, float y) {
        path.quadTo(touchX, touchY, (x + touchX) / 2, (y + touchY) / 2);

        // Creates the layer at the current view size when initImage has not run yet.
        if (canvasBitmap == null) {
            canvasBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            drawCanvas = new Canvas(canvasBitmap);
        }
        // 执行橡皮 但没画线
        if (mode == DoodleMode.ERASER && !hasDrawn) {
            return;
        }
        // Dividing by getScaleX keeps the on-screen width constant when the view is scaled; e.g.
        // brushWidth 25 at scale 2 strokes 12.5 layer pixels.
        if (mode == DoodleMode.DRAW) {
            // 执行画
            paint.setStrokeWidth(brushWidth / getScaleX()); // View的缩放除掉，保持裸宽
        } else {
            // 执行橡皮
            paint.setStrokeWidth(eraserWidth / getScaleX());
        }
        // Draws the whole accumulated path on every move, not just the newest segment.
        drawCanvas.drawPath(path, paint); // 第二图层画上path路径
        invalidate();

        // Updated only after drawing, since the next quadTo uses this point as its control point.
        touchX = x;
        touchY = y;
    }

    // 当手指抬起时，（只要画了线）执行把这次的笔迹添加到撤回命令
    public void endStroke() {
        // Records the stroke in DRAW mode, or in other modes once something has been drawn; eraser
        // moves before any drawing leave no history.
        if ((mode == DoodleMode.DRAW || hasDrawn) && canvasBitmap != null) {
            if (listener != null){
                listener.onStarted();
            }
            if (undoStack == null) {
                undoStack = new ArrayList<>();
            }
            // Path and paint are copied because path is reset below and the shared paint changes
            // width and color, so the copies let undo replay the stroke as drawn.
            Path copyPath = new Path(path);
            Paint copyPaint = new Paint(paint);
            StrokeAction action = new StrokeAction();
            action.path = copyPath;
            action.paint = copyPaint;

            undoStack.add(action); // 添加撤销线条
            if (redoStack != null) {
                redoStack.clear(); // 恢复不可用
            }
            hasDrawn = true; // 标记已经绘图

            if (listener != null) {
                listener.onChanged(); // 通知视图有变
            }
        }

        // Runs even when nothing was recorded, so the next stroke starts from an empty path.
        path.reset();
    }

    // 恢复
    public void redo() {
        // Pops the newest redo entry. An ImageAction reloads the image at newPath scaled to the
        // view, clears the layer, draws the image and empties undo so only this action remains; a
        // stroke is drawn over the current layer without clearing.
        int size = redoStack == null ? 0 : redoStack.size();
        if (size > 0) { // undo 有历史记录
            Action action = redoStack.remove(size - 1); // 移除恢复最后一步
            if (action instanceof ImageAction) { // 移除恢复的是图片动作时
                ToastUtil.showText(formatMessage(R.string.Redo, R.string.Erase),
                        Toast.LENGTH_SHORT);
                imagePath = ((ImageAction) action).newPath;
                canvasBitmap.eraseColor(0); // 清空涂抹
                if (imageBitmap != null && !imageBitmap.isRecycled()) {
                    imageBitmap.recycle(); // 清空原图片
                }
                if (imagePath != null) {
                    // If decoding returns null the layer stays empty.
                    imageBitmap = ImageUtils.decodeScaledBitmap(
                            imagePath, getWidth(), getHeight(), false);
                    if (imageBitmap != null) {
                        drawCanvas.drawBitmap(imageBitmap, 0, 0, null);
                    }
                } else {
                    imageBitmap = null;
                }
                undoStack.clear(); // 恢复图片后，不能再撤回
            } else {
                ToastUtil.showText(formatMessage(R.string.Redo, R.string.Drawing),
                        Toast.LENGTH_SHORT);
                hasDrawn = true; // 恢复笔迹
            }
            undoStack.add(action); // 把恢复的加回去，以便重新开启撤销功能
            // For an ImageAction this draw does nothing; the image was already drawn above.
            action.draw(drawCanvas); // 绘制运用

            invalidate(); // 通知更新
            if (listener != null) {
                listener.onChanged();
            }
        } else {
            ToastUtil.showRes(R.string.No_more_redos, Toast.LENGTH_SHORT);
        }
    }

    // 消毁时候
    public void release() {
        // Recycles both bitmaps and empties the histories; canvasBitmap and drawCanvas still refer
        // to the recycled layer, so drawing or showing the layer must not follow this.
        if (canvasBitmap != null && !canvasBitmap.isRecycled()) {
            canvasBitmap.recycle();
        }
        if (imageBitmap != null && !imageBitmap.isRecycled()) {
            imageBitmap.recycle();
        }
        imagePath = null;
        imageBitmap = null;
        redoStack.clear();
        undoStack.clear();
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    //初始化图片后
    public void initImage(Bitmap bm, float originX, float originY, float width,
                             float height, float rotateNum, int viewWidth, int viewHeight) {
        // Builds the image-to-view matrix: rotate about the bitmap centre, scale to the shown
        // width and height, then move to the shown origin; e.g. a 1000x500 bitmap shown at 500x250
        // from (20,40) scales by 0.5 and shifts by (20,40). Setting hasDrawn lets erasing work at
        // once.
        if (bm != null && viewWidth > 0 && viewHeight > 0) {
            imageMatrix = new Matrix();
            imageWidth = bm.getWidth();
            imageHeight = bm.getHeight();
            imageMatrix.postRotate(rotateNum, imageWidth / 2f, imageHeight / 2f);
            imageMatrix.postScale(width / imageWidth, height / imageHeight);
            imageMatrix.postTranslate(originX, originY);
            setImageMatrix(bm, imageMatrix, viewWidth, viewHeight);
            hasDrawn = true;
        }
    }

    // 设置Matrix
    private void setImageMatrix(Bitmap bm, Matrix imageMatrix, int viewWidth, int viewHeight) {
        // Creates a new transparent layer and Canvas at the given size, so nothing drawn earlier
        // stays visible; baseBitmap is later read by undo.
        if (viewWidth > 0 && viewHeight > 0) {
            baseBitmap = bm;
            this.imageMatrix = imageMatrix;
            canvasBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            drawCanvas = new Canvas(canvasBitmap);
        }
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setBrushPercent(int percent) {
        brushPercent = percent;
        // Maps the percent onto 5 px plus a share of 50 dp; e.g. 20 percent where 50 dp is 150 px
        // gives 150*20/100+5 = 35, with integer division truncating before the +5.
        brushWidth = DisplayUtil.dp2px(50) * brushPercent / 100 + 5;
        // In other modes the width is left alone here; continueStroke sets it again on every move
        // anyway.
        if (mode == DoodleMode.DRAW) {
            paint.setStrokeWidth(brushWidth); // 画笔的宽度
        }
    }

    // 撤销
    public void undo() {
        // Pops the newest action and rebuilds the layer from scratch: clear it, draw the current
        // image at 0,0, then replay every remaining action. For an ImageAction the image at
        // oldPath is decoded again at view size, and the strokes saved before the swap become the
        // undo list.
        int size = undoStack == null ? 0 : undoStack.size();
        if (size > 0) { // 数量大于0
            Action action = undoStack.remove(size - 1); // 移除最后一个
            if (redoStack == null) {
                redoStack = new ArrayList<>(); //恢复列表
            }
            if (action instanceof ImageAction) {
                // 移除的是橡皮擦
                ImageAction eraseAction = (ImageAction) action;

                ToastUtil.showText(formatMessage(R.string.Undo, R.string.Erase),
                        Toast.LENGTH_SHORT);
                imagePath = eraseAction.oldPath; // 保存原来的图片地址，再绘制的时候，会调取原图
                undoStack.clear();
                if (imagePath != null) {
                    if (imageBitmap != null && !imageBitmap.isRecycled()) {
                        imageBitmap.recycle();
                    }
                    imageBitmap = ImageUtils.decodeScaledBitmap(
                            imagePath, getWidth(), getHeight(), false);
                } else {
                    imageBitmap = null;
                }
                undoStack.addAll(eraseAction.oldStrokes); // 重撤历史
            } else {
                // 移除的是涂抹
                ToastUtil.showText(formatMessage(R.string.Undo, R.string.Drawing),
                        Toast.LENGTH_SHORT);
                // Clears hasDrawn only when the last stroke is undone and no initImage bitmap was
                // set, returning to the state where erasing is ignored.
                if (size == 1 && baseBitmap == null) {
                    hasDrawn = false; // 标记未修改和装新图片是一个逻辑
                }
            }
            canvasBitmap.eraseColor(0); // 清空画布

            if (imageBitmap != null) {
                // 画图
                drawCanvas.drawBitmap(imageBitmap, 0, 0, null);
            }
            // 第一图层
            redoStack.add(action); // 重做可以恢复，历史

            // 第二图层绘制
            // 把还留着的画笔重进绘制
            for (Action drawAction : undoStack) {
                // Replay goes oldest first, because each stroke's SRC paint overwrites what lies
                // under it.
                drawAction.draw(drawCanvas);
            }

            invalidate();
            if (listener != null) {
                listener.onChanged();
            }
        } else {
            ToastUtil.showRes(R.string.No_more_undos, Toast.LENGTH_SHORT);
        }
    }

    // 绘制画笔
    @Override
    protected void onDraw(Canvas canvas) {
        // Only the layer is shown; the image reaches the screen because setImage, undo and redo
        // draw it into that same layer.
        super.onDraw(canvas);

        if (canvasBitmap != null) {
            // 画出重叠部分：从0，0画，
            canvas.drawBitmap(canvasBitmap, 0, 0, null);
        }
    }

    // 触摸事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false when disabled so the touch passes on; otherwise every event is consumed
        // and only the first pointer's coordinates are used.
        if (!isEnabled()) {
            return false;
        }

        // Masking strips the pointer index, so secondary pointer downs and ups fall to default and
        // are ignored.
        int action = event.getAction() & MotionEvent.ACTION_MASK; // 取低8位数据
        float x = event.getX();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                touchX = x;
                touchY = y;
                if (path == null) {
                    path = new Path();
                }
                path.moveTo(x, y);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                continueStroke(x, y);
                break;
            }
            case MotionEvent.ACTION_UP:
                endStroke();
                break;
            // A cancelled gesture drops its path without recording history, though pixels it
            // already drew on the layer remain.
            case MotionEvent.ACTION_CANCEL:
                if (path != null) {
                    path.reset();
                }
                break;
            default:
                break;
        }
        return true;
    }
}
