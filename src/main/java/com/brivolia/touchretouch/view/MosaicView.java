/*
 * Lets the user paint a pixelated copy of an image onto the view: strokes go in white into an
 * off-screen mask bitmap, and onDraw shows the pixelated bitmap only where the mask is opaque.
 * setMosaicSource must run first to build the pixelated bitmap and the mask; touch events then
 * drive startStroke, extendStroke and endStroke in that order. Each finished stroke is kept as a
 * copied path and paint, and undo and redo move strokes between two lists and rebuild the mask
 * from what remains. The listener hears when a stroke starts and whenever the history changes.
 */
package com.brivolia.touchretouch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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

public class MosaicView extends View {
    private float lastX, lastY;
    /**
     * Slider positions run from 0 to 100 and the pixel widths are derived from them; the widths
     * stay at 100 until a setter recomputes them.
     */
    private int drawProgress = 50;
    private int eraserProgress = 50;
    private int eraserWidth = 100;
    private int drawWidth = 100;
    private MosaicMode mode = MosaicMode.DRAW;
    /**
     * Path of the stroke in progress; created by the first startStroke and reset, not replaced, at
     * each endStroke.
     */
    private Path path;

    private Bitmap mosaicImage;
    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);// 画笔

    private Xfermode drawXfermode, eraseXfermode;
    private Paint compositePaint, overlayPaint, maskPaint;
    private Bitmap maskBitmap;
    private Canvas maskCanvas;

    /**
     * strokes holds finished strokes oldest first and undoneStrokes is a stack of undone ones;
     * both are created lazily, so either may be null.
     */
    private List<MosaicStroke> strokes;
    private List<MosaicStroke> undoneStrokes;
    private MosaicListener listener;

    /**
     * Set by setMosaicSource, endStroke and redo, and cleared by clear and by undoing the last
     * stroke when no mosaic image is loaded. Eraser strokes are neither drawn nor recorded while
     * it is false.
     */
    private boolean hasContent;

    public MosaicView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setFilterBitmap(true);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(drawWidth);// 线条宽度
        strokePaint.setColor(Color.WHITE);

        maskPaint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
        maskPaint.setStyle(Paint.Style.STROKE);
        maskPaint.setFilterBitmap(true);

        // SRC writes the stroke's white pixels straight into the mask, replacing what was there.
        drawXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        eraseXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        strokePaint.setXfermode(drawXfermode);
        maskPaint.setXfermode(eraseXfermode);

        compositePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        compositePaint.setFilterBitmap(false);
        // SRC_IN keeps the mosaic image only where the destination, which is the mask drawn just
        // before in onDraw, has alpha.
        compositePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayPaint.setFilterBitmap(false);
        overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
    }

    /**
     * Joins the two resource strings as action, a colon and a space, then tool, for the undo and
     * redo toasts.
     */
    private String formatLabel(int actionRes, int toolRes) {
        String str = MyApplication.appContext.getString(actionRes);
        return str + ": " + MyApplication.appContext.getString(toolRes);
    }

    /**
     * Sized from the view's current width and height, so it needs a laid-out view with a non-zero
     * size.
     */
    private void createMaskBitmap() {
        maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
    }

    /**
     * Rebuilds the mask from scratch by clearing it to transparent and replaying each stored
     * stroke in order with its own saved paint. Does nothing until both a stroke list and a mosaic
     * image exist.
     */
    private void redrawStrokes() {
        if (strokes != null && mosaicImage != null) {
            if (maskBitmap != null) {
                maskBitmap.eraseColor(Color.TRANSPARENT);
            } else {
                createMaskBitmap();
            }
            for (MosaicStroke mosaicStroke : strokes) {
                maskCanvas.drawPath(((MosaicPathStroke) mosaicStroke).path, ((MosaicPathStroke) mosaicStroke).paint);
            }
            invalidate();
        }
    }

    public boolean canRedo() {
        return undoneStrokes != null && undoneStrokes.size() > 0;
    }

    public boolean canUndo() {
        return strokes != null && strokes.size() > 0;
    }

    /**
     * Acts only once a mask exists, and empties both histories, so neither undo nor redo is
     * possible afterwards.
     */
    public void clear() {
        if (maskBitmap != null) {
            if (strokes != null) {
                strokes.clear();
            }
            if (undoneStrokes != null) {
                undoneStrokes.clear();
            }
            hasContent = false;
            maskBitmap.eraseColor(Color.TRANSPARENT);
            invalidate();
            if (listener != null) {
                listener.onHistoryChanged();
            }
        }
    }

    public int getEraserWidth() {
        return eraserWidth;
    }

    public MosaicMode getMode() {
        return mode;
    }

    public int getDrawWidth() {
        return drawWidth;
    }

    /**
     * Must come before extendStroke and endStroke in a gesture, since it is what creates path.
     */
    public void startStroke(float x, float y) {
        lastX = x;
        lastY = y;
        if (path == null) {
            path = new Path();
        }
        if (listener != null) {
            listener.onStrokeStarted();
        }
        path.moveTo(x, y);
    }

    public void extendStroke(float x, float y) {
        // Quadratic smoothing uses the previous point as the control point and the midpoint to the
        // new point as the end: moving from 10,10 to 30,20 gives a curve ending at 20,15.
        path.quadTo(lastX, lastY, (x + lastX) / 2.0f, (y + lastY) / 2.0f);
        if (maskBitmap == null) {
            createMaskBitmap();
        }
        if (mode != MosaicMode.ERASER || hasContent) {
            // The whole path so far is redrawn into the mask on each move, not just the new
            // segment.
            maskCanvas.drawPath(path, strokePaint);
            invalidate();
            // lastX and lastY only advance when the segment was drawn, so a skipped eraser move
            // leaves the control point where it was.
            lastX = x;
            lastY = y;
        }
    }

    public void endStroke() {
        if (mode == MosaicMode.DRAW || hasContent) {
            if (strokes == null) {
                strokes = new ArrayList<>();
            }
            // Copies are stored so that the path reset below and later width changes to
            // strokePaint leave the recorded stroke unchanged.
            Path strokePath = new Path(path);
            Paint paint = new Paint(strokePaint);
            MosaicPathStroke mosaicPathStroke = new MosaicPathStroke();
            mosaicPathStroke.path = strokePath;
            mosaicPathStroke.paint = paint;
            strokes.add(mosaicPathStroke);
            // A new stroke discards the redo stack.
            if (undoneStrokes != null) {
                undoneStrokes.clear();
            }
            hasContent = true;
            if (listener != null) {
                listener.onHistoryChanged();
            }
        }
        // Reset in every case, so an eraser stroke that was not recorded is dropped.
        path.reset();
    }

    public void redo() {
        int size;
        if (undoneStrokes == null) {
            size = 0;
        } else {
            size = undoneStrokes.size();
        }
        if (size > 0) {
            ToastUtil.showText(formatLabel(R.string.Redo, R.string.Mosaic), Toast.LENGTH_SHORT);
            // Takes the most recently undone stroke, appends it back to strokes, then repaints the
            // whole mask.
            MosaicStroke stroke = undoneStrokes.remove(size - 1);
            strokes.add(stroke);
            hasContent = true;
            redrawStrokes();
            if (listener != null) {
                listener.onHistoryChanged();
                return;
            }
            return;
        }
        ToastUtil.showTextRes(R.string.No_more_redos, Toast.LENGTH_SHORT);
    }

    /**
     * Recycles both bitmaps and empties the histories; onDraw checks isRecycled, so the view draws
     * nothing afterwards.
     */
    public void release() {
        if (mosaicImage != null && !mosaicImage.isRecycled()) {
            mosaicImage.recycle();
        }
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
        }
        if (strokes != null) {
            strokes.clear();
        }
        if (undoneStrokes != null) {
            undoneStrokes.clear();
        }
        if (listener != null) {
            listener.onHistoryChanged();
        }
    }

    public void setListener(MosaicListener mosaicListener) {
        listener = mosaicListener;
    }

    protected void onDraw(Canvas canvas) {
        if (mosaicImage != null && !mosaicImage.isRecycled() && maskBitmap != null && !maskBitmap.isRecycled()) {
            // The offscreen layer limits SRC_IN to the mask and the mosaic; drawn straight onto
            // the canvas, it would also combine with whatever lies under this view. restoreToCount
            // then blends the result onto the canvas.
            int saveLayer = canvas.saveLayer(0.0f, 0.0f, (float) getWidth(), (float) getHeight(), null, Canvas.ALL_SAVE_FLAG);
            canvas.drawBitmap(maskBitmap, 0.0f, 0.0f, null);
            canvas.drawBitmap(mosaicImage, 0.0f, 0.0f, compositePaint);
            canvas.restoreToCount(saveLayer);
        }
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (!isEnabled()) {
            return false;
        }
        // Masking with ACTION_MASK strips pointer-index bits. Only down/up/move act; other actions are
        // consumed without effect.
        int actionMasked = motionEvent.getAction() & MotionEvent.ACTION_MASK;
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        if (actionMasked != MotionEvent.ACTION_DOWN) {
            if (actionMasked != MotionEvent.ACTION_UP) {
                if (actionMasked == MotionEvent.ACTION_MOVE) {
                    extendStroke(x, y);
                }
            } else {
                endStroke();
            }
        } else {
            startStroke(x, y);
        }
        return true;
    }

    public void setEraserProgress(int progress) {
        eraserProgress = progress;
        // Maps progress linearly onto 25 px plus up to dp2px(60), with integer division: if
        // dp2px(60) is 180, progress 50 gives 180 * 50 / 100 + 25 = 115. The paint only changes
        // when the eraser is the active mode.
        eraserWidth = ((DisplayUtil.dp2px(60.0f) * progress) / 100) + 25;
        if (mode == MosaicMode.ERASER) {
            strokePaint.setStrokeWidth(eraserWidth);
        }
    }

    public void setMosaicSource(Bitmap bitmap, int width, int height) {
        if (bitmap != null && width > 0 && height > 0) {
            // Downscale by 32 and scale back up without filtering to get the pixelated look
            Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(((float) width) / 32.0f), Math.round(((float) height) / 32.0f), false);
            // For a 1000 by 750 source the small copy is 31 by 23 (31.25 and 23.4375 rounded), so
            // scaling it back without filtering turns each small pixel into a block of about 32
            // pixels.
            Bitmap pixelatedBitmap = Bitmap.createScaledBitmap(smallBitmap, width, height, false);
            // createScaledBitmap may return its input when the sizes already match, so the small
            // bitmap is recycled only when it is a separate object.
            if (smallBitmap != pixelatedBitmap) {
                smallBitmap.recycle();
            }
            mosaicImage = pixelatedBitmap;
            // A fresh, fully transparent mask at the requested size replaces any earlier one, but
            // the stroke history is kept.
            maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(maskBitmap);
            hasContent = true;
        }
    }

    public void setDrawProgress(int progress) {
        drawProgress = progress;
        // Same mapping as the eraser width: progress 0 gives 25 and progress 100 gives dp2px(60) +
        // 25.
        drawWidth = ((DisplayUtil.dp2px(60.0f) * progress) / 100) + 25;
        if (mode == MosaicMode.DRAW) {
            strokePaint.setStrokeWidth(drawWidth);
        }
    }

    public void undo() {
        int size;
        if (strokes == null) {
            size = 0;
        } else {
            size = strokes.size();
        }
        if (size > 0) {
            ToastUtil.showText(formatLabel(R.string.Undo, R.string.Mosaic), Toast.LENGTH_SHORT);
            MosaicStroke stroke = strokes.remove(size - 1);
            if (undoneStrokes == null) {
                undoneStrokes = new ArrayList<>();
            }
            // size is the count before removal, so 1 means the list is now empty.
            if (size == 1 && mosaicImage == null) {
                hasContent = false;
            }
            undoneStrokes.add(stroke);
            redrawStrokes();
            if (listener != null) {
                listener.onHistoryChanged();
                return;
            }
            return;
        }
        ToastUtil.showTextRes(R.string.No_more_undos, Toast.LENGTH_SHORT);
    }

    /**
     * Pairs the copied path with the copied paint it was drawn with.
     */
    private static class MosaicPathStroke extends MosaicStroke {
        Path path;

        private MosaicPathStroke() {
            super();
        }
    }

    private static abstract class MosaicStroke {
        Paint paint;

        private MosaicStroke() {
        }
    }

    public interface MosaicListener {
        void onHistoryChanged();

        void onStrokeStarted();
    }

    public enum MosaicMode {
        DRAW,
        ERASER
    }
}
