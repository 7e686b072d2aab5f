/*
 * Draws the paint mask over a picture: strokes made of TouchPoints, plus an optional overlay
 * bitmap holding mask pixels already merged. A touch runs startStroke, then moveStroke for each
 * move, then commit; moveStroke rebuilds every Path from the strokes and redraws. In erase mode
 * commit burns the last stroke into the overlay with DST_OUT, and commit, applyBitmap and
 * applyResult each write a copy of the new overlay to a PNG on a background thread, moving the old
 * file id to previousOverlayId. restoreMaskState loads an overlay back from such a file, and
 * setZoom and setOffset keep brush width and position in step with the picture.
 */
package com.brivolia.touchretouch.view.color;

import app.image.ImageUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.brivolia.touchretouch.history.ThreadHelper;
import com.brivolia.touchretouch.support.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于绘制蒙版的View
 */
public class ColorMaskView extends View {
    /**
     * Line width of the dashed outline shown for the newest selection stroke while touching.
     */
    private static final int DASH_WIDTH = DisplayUtil.dpToPx(3.0F);

    private int maskColor = 0xffDDFF00;
    private int secondaryColor = 0xffDB490F; //次颜色
    private int viewWidth;
    private int viewHeight;

    /**
     * Mask pixels already merged, drawn scaled to the view size; commit and applyBitmap draw into
     * it.
     */
    private Bitmap overlayBitmap;
    /**
     * Path of the PNG holding the current overlay; previousOverlayId keeps the one it replaced.
     */
    public String overlayId;
    public String previousOverlayId;

    private Matrix scaleMatrix;

    //下一个笔画的起点
    public PointF pendingPoint;
    //当前的正在绘制path的点
    public List<TouchPoint> currentStroke = null;
    //所有笔画
    public List<List<TouchPoint>> strokes = new ArrayList<>(100);

    private Paint outlinePaint = new Paint();

    //每个笔画对应的路径
    private List<Path> paths = new ArrayList<>();

    private Paint maskPaint = new Paint();
    /**
     * DST_OUT clears the destination under the path, so an erase stroke removes mask pixels
     * instead of painting.
     */
    private Xfermode eraseXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    /**
     * Dashes 40 px long with 20 px gaps.
     */
    private DashPathEffect dashEffect = new DashPathEffect(new float[]{40, 20}, 0);

    //线宽相关
    public float baseStrokeWidth = 160;
    /**
     * Width stored in new TouchPoints, kept as baseStrokeWidth times zoom; base 160 at zoom 2
     * gives 320.
     */
    public float strokeWidth = 160;
    public float zoom = 1;

    public int mode = 0;//0:油漆 1:选区 3:次颜色 4:擦除镜像
    public int drawState = 0;//1:不绘制
    public boolean paused = false;
    private boolean dashEnabled;

    /**
     * Set by startStroke in erase mode until commit; while set, onDraw draws the overlay just
     * before the last path so the erase shows on it live.
     */
    private boolean inEraseStroke = false;

    public ColorMaskView(Context context) {
        this(context, null);
    }

    public ColorMaskView(Context context, AttributeSet attrs) {
        super(context, attrs, 0, 0);

        maskPaint.setStyle(Paint.Style.STROKE);
        maskPaint.setAntiAlias(true);
        maskPaint.setDither(true);
        maskPaint.setStrokeCap(Paint.Cap.ROUND);
        maskPaint.setStrokeJoin(Paint.Join.ROUND);

        outlinePaint.setColor(0xffffffff);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setDither(true);
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
    }


    /**
     * Only records the start; the stroke is created on the first moveStroke, so a touch with no
     * move leaves no stroke.
     */
    public void startStroke(PointF point) {
        if (mode == 4) {
            inEraseStroke = true;
        } else {
            inEraseStroke = false;
        }

        pendingPoint = point;
    }

    //重置，清除所有涂色
    public void clear() {
        strokes.clear();
        currentStroke = null;

        ImageUtils.recycleBitmap(overlayBitmap);
        overlayBitmap = null;

        rebuildPaths();
        invalidate();
    }


    /**
     * 添加编辑点
     */
    public void moveStroke(PointF point) {
        // The first move turns the pending start point into a new stroke, using the current width
        // and mode.
        if (pendingPoint != null) {
            currentStroke = new ArrayList<>(100);
            currentStroke.add(new TouchPoint(pendingPoint, strokeWidth, mode));
            strokes.add(currentStroke);
            pendingPoint = null;
        }

        // Without a startStroke, points go on the stroke in progress, or on a new one if there is
        // none.
        if (currentStroke == null) {
            currentStroke = new ArrayList<>(100);
            strokes.add(currentStroke);
        }

        currentStroke.add(new TouchPoint(point, strokeWidth, mode));
        // Each move rebuilds all paths, so the cost grows with the total number of points on the
        // mask.
        rebuildPaths();
        invalidate();
    }

    public void commit() {
        pendingPoint = null;
        // Only a stroke begun in erase mode is merged into the overlay; other strokes stay as
        // point lists.
        if (mode != 4 || !inEraseStroke) {
            return;
        }

        inEraseStroke = false;
        if (overlayBitmap == null || overlayBitmap.isRecycled()) {
            return;
        }
        if (strokes.size() == 0) {
            return;
        }
        // When this touch never moved, the last stroke belongs to an earlier touch and is skipped
        // here.
        if (strokes.get(strokes.size() - 1).get(0).editType != 4) {
            return;
        }

        // Works on a mutable copy and releases the old bitmap right after.
        Bitmap overlay = overlayBitmap.copy(overlayBitmap.getConfig(), true);
        ImageUtils.recycleBitmap(overlayBitmap);
        Canvas canvas = new Canvas(overlay);

        // Maps view coordinates to overlay pixels: a 2000-px-wide overlay in a 1000-px-wide view
        // gives 2, so x = 100 lands at 200.
        float widthScale = overlay.getWidth() * 1.0f / getWidth();
        float heightScale = overlay.getHeight() * 1.0f / getHeight();
        canvas.scale(widthScale, heightScale);

        // maskPaint is not set up here; it still carries what onDraw set for the last stroke,
        // which for an erase stroke is DST_OUT and that stroke's width.
        canvas.drawPath(paths.get(paths.size() - 1), maskPaint);

        previousOverlayId = overlayId;
        overlayId = ImageUtils.createTempFilePath();

        // The saver gets its own immutable copy, which it releases when done while overlayBitmap
        // stays in use.
        final Bitmap savedOverlay = overlay.copy(overlay.getConfig(), false);
        final String savedId = overlayId;
        ThreadHelper.runBackground(() -> {
            ImageUtils.saveBitmapPng(savedOverlay, savedId);
            ImageUtils.recycleBitmap(savedOverlay);
        });
        overlayBitmap = overlay;
    }

    /**
     * 根据触摸点重新构造路径
     */
    public synchronized void rebuildPaths() {
        System.currentTimeMillis();
        if (paths == null) {
            paths = new ArrayList<>();
        }
        paths.clear();

        // Adds exactly one Path per stroke, empty ones included, so paths and strokes share
        // indices; onDraw and commit rely on that.
        for (int i = 0; i < strokes.size(); i++) {
            List<TouchPoint> stroke = strokes.get(i);
            if (stroke == null || stroke.size() == 0) {
                paths.add(new Path());
                continue;
            }

            //单点的画不出来线条
            if (stroke.size() == 1) {
                PointF point = stroke.get(0).position;
                // A lone point gets a second point 1 px right and down so the round cap shows a
                // dot; it is added to the stroke itself, so this happens once per stroke.
                stroke.add(new TouchPoint(new PointF(point.x + 1, point.y + 1), stroke.get(0).radius, stroke.get(0).editType));
            }

            Path path = new Path();
            path.moveTo(stroke.get(0).position.x, stroke.get(0).position.y);
            for (int j = 1; j < stroke.size(); j++) {
                PointF point = stroke.get(j).position;
                path.lineTo(point.x, point.y);
            }
            paths.add(path);
        }

        System.currentTimeMillis();
    }

    /**
     * Unlike clear, also forgets both overlay file ids and any erase stroke in progress.
     */
    public void reset() {
        clear();
        ImageUtils.recycleBitmap(overlayBitmap);
        overlayBitmap = null;
        overlayId = null;
        inEraseStroke = false;
        previousOverlayId = null;

    }

    //修改当前路径
    public void setMaskBitmap(List<List<TouchPoint>> strokes) {
        // The given stroke lists are held by reference; rebuildPaths may add a point to
        // single-point ones.
        this.strokes.clear();

        if (strokes != null) {
            this.strokes.addAll(strokes);
        }

        rebuildPaths();
        invalidate();
    }


    public void setEditType(int mode) {
        if (this.mode == mode) {
            return;
        }
        this.mode = mode;
    }

    public void resetZoom() {
        setZoom(1);
        setTranslationX(0);
        setTranslationY(0);
    }

    public void setBaseStrokeWidth(float baseStrokeWidth) {
        this.baseStrokeWidth = baseStrokeWidth;
        // Widths at or below 1 become 1; strokes already made keep the width stored in their
        // points.
        if (baseStrokeWidth <= 1) {
            this.baseStrokeWidth = 1;
        }
        strokeWidth = this.baseStrokeWidth * zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
        // Only the width for new points changes; existing strokes keep their stored radius.
        strokeWidth = baseStrokeWidth * zoom;
    }

    public void setTouching(boolean dashEnabled) {
        this.dashEnabled = dashEnabled;
    }

    /** Moves the mask layer with the picture. */
    public void setOffset(float x, float y) {
        setTranslationX(x);
        setTranslationY(y);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (paused) {
            return;
        }

        if (drawState == 1) {
            return;
        }

        canvas.save();
        // Clips to the size recorded in onSizeChanged.
        canvas.clipRect(0, 0, viewWidth, viewHeight);

        maskPaint.setColor(maskColor);
        maskPaint.setStrokeWidth(strokeWidth);

        Log.d("DrawMaskView", "onDraw: " + baseStrokeWidth + "  " + strokeWidth + "  " + zoom);

        //绘制所有路径，包括暂定的
        for (int i = 0; i < strokes.size(); i++) {
            List<TouchPoint> stroke = strokes.get(i);
            if (stroke == null || stroke.size() == 0) {
                continue;
            }

            // Width and style for the whole stroke come from its first point; the paint is reset
            // each pass so one stroke's settings never carry into the next.
            final float radius = stroke.get(0).radius;
            maskPaint.setStrokeWidth(radius);
            maskPaint.setPathEffect(null);
            maskPaint.setStyle(Paint.Style.STROKE);
            maskPaint.setXfermode(null);
            maskPaint.setColor(maskColor);

            //根据编辑类型，分别绘制编辑部分
            if (stroke.get(0).editType == 4) {
                maskPaint.setXfermode(eraseXfermode);
            } else if (stroke.get(0).editType != 0) {
                if (stroke.get(0).editType == 1) {
                    // The newest selection stroke shows as a thin dashed line while touching; any
                    // other selection is filled as a closed area.
                    if (dashEnabled && i == strokes.size() - 1) {
                        maskPaint.setStrokeWidth(DASH_WIDTH);
                        maskPaint.setPathEffect(dashEffect);
                    } else {
                        maskPaint.setStyle(Paint.Style.FILL);
                    }

                } else if (stroke.get(0).editType == 3) {
                    maskPaint.setColor(secondaryColor);
                }
            }

            if (i < paths.size()) {
                // During an erase stroke the overlay is drawn just before the last path, so the
                // DST_OUT path clears it together with the strokes under it.
                if (i == paths.size() - 1 && inEraseStroke && overlayBitmap != null && !overlayBitmap.isRecycled()) {
                    scaleMatrix = new Matrix();
                    float widthScale = getWidth() * 1.0f / overlayBitmap.getWidth();
                    float heightScale = getHeight() * 1.0f / overlayBitmap.getHeight();
                    scaleMatrix.setScale(widthScale, heightScale);

                    canvas.drawBitmap(overlayBitmap, scaleMatrix, null);
                }
                canvas.drawPath(paths.get(i), maskPaint);
            }
        }

        // Otherwise the overlay goes on top of all strokes, scaled from its pixel size to the
        // view: a 2000×3000 overlay in a 1000×1500 view is drawn at 0.5.
        if (!inEraseStroke && overlayBitmap != null && !overlayBitmap.isRecycled()) {
            scaleMatrix = new Matrix();
            float widthScale = getWidth() * 1.0f / overlayBitmap.getWidth();
            float heightScale = getHeight() * 1.0f / overlayBitmap.getHeight();
            scaleMatrix.setScale(widthScale, heightScale);

            canvas.drawBitmap(overlayBitmap, scaleMatrix, null);
        }


        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Kept for the clip rectangle in onDraw.
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * Merges brush at the overlay's origin and releases it, or adopts brush itself as the overlay
     * when none exists, so brush must not be reused after this call.
     */
    public void applyBitmap(Bitmap brush) {
        if (brush == null) {
            return;
        }
        if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
            Canvas canvas = new Canvas(overlayBitmap);
            canvas.drawBitmap(brush, 0, 0, null);
            ImageUtils.recycleBitmap(brush);
        } else {
            this.overlayBitmap = brush;
        }

        previousOverlayId = overlayId;
        // A fresh temp path names the new state; the old id moves to previousOverlayId.
        overlayId = ImageUtils.createTempFilePath() + "_overlay";

        invalidate();

        final Bitmap savedOverlay = overlayBitmap.copy(overlayBitmap.getConfig(), false);
        final String savedId = overlayId;
        ThreadHelper.runBackground(() -> {
            ImageUtils.saveBitmapPng(savedOverlay, savedId);
            ImageUtils.recycleBitmap(savedOverlay);
        });
    }

    /**
     * Rebuilds the overlay at brush's size from the file at brushPath, when it decodes, with brush
     * drawn on top; brush is only read, not kept.
     */
    public void applyResult(String brushPath, Bitmap brush) {
        if (brush == null) {
            return;
        }
        ImageUtils.recycleBitmap(overlayBitmap);

        this.overlayBitmap = Bitmap.createBitmap(brush.getWidth(), brush.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlayBitmap);
        if (brushPath != null) {
            Bitmap oldBrush = BitmapFactory.decodeFile(brushPath);
            if (oldBrush != null) {
                canvas.drawBitmap(oldBrush, 0, 0, null);
                ImageUtils.recycleBitmap(oldBrush);
            }
        }
        canvas.drawBitmap(brush, 0, 0, null);

        previousOverlayId = overlayId;
        overlayId = ImageUtils.createTempFilePath() + "_overlay";

        invalidate();

        final Bitmap savedOverlay = overlayBitmap.copy(overlayBitmap.getConfig(), false);
        final String savedId = overlayId;
        ThreadHelper.runBackground(() -> {
            ImageUtils.saveBitmapPng(savedOverlay, savedId);
            ImageUtils.recycleBitmap(savedOverlay);
        });
    }

    public void restoreMaskState(String overlayPath, String previousId) {
        // With a null path the overlay is released and both ids are taken as given; a file that
        // fails to decode below leaves overlay and ids as they were.
        if (overlayPath == null) {
            ImageUtils.recycleBitmap(overlayBitmap);
            this.previousOverlayId = previousId;
            this.overlayId = overlayPath;
            invalidate();
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(overlayPath);
        if (bitmap == null) {
            Log.d("DrawMaskView", "updateOverlay: 解析出来图像为空" + overlayPath);
            return;
        }
        ImageUtils.recycleBitmap(overlayBitmap);
        // applyBitmap draws into overlayBitmap, so an immutable decode is replaced by a mutable
        // copy.
        if (bitmap.isMutable()) {
            overlayBitmap = bitmap;
        } else {
            overlayBitmap = bitmap.copy(bitmap.getConfig(), true);
            ImageUtils.recycleBitmap(bitmap);
        }
        this.previousOverlayId = previousId;
        this.overlayId = overlayPath;
        invalidate();
    }
}
