/*
 * Draws the user's brush strokes as a colored mask over whatever lies beneath the view. Each
 * stroke is a list of TouchPoints. addPoint appends to the current stroke, and rebuildPaths turns
 * every stroke into one polyline Path at the same index. onDraw paints each Path using its
 * stroke's first point for width and edit type, which selects erase, plain, lasso or highlight
 * styling, while drawMode filters which strokes appear. Scaling the view rescales the stored
 * radius so the stroke width on screen stays the same.
 */
package com.brivolia.touchretouch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

import com.brivolia.touchretouch.bean.TouchPoint;
import com.brivolia.touchretouch.support.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class ColorMaskView extends View {

    private int maskColor = 0xFFDDFF00;
    private int highlightColor = 0xFFDB490F;

    //绘制路径所需的必要对象
    public List<TouchPoint> currentStroke = null;
    /**
     * Stroke i is drawn with paths.get(i) after rebuildPaths. The list is public and is also
     * replaced through setStrokes.
     */
    public List<List<TouchPoint>> strokes = new ArrayList<>(100);

    private Paint outlinePaint = new Paint();

    private List<Path> paths = new ArrayList<>();

    private Paint paint = new Paint();
    /**
     * DST_OUT removes mask pixels already drawn wherever an eraser stroke passes.
     */
    private Xfermode eraseXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    private static final int dashStrokeWidth = DisplayUtil.dpToPx(3.0f);

    private DashPathEffect dashEffect = new DashPathEffect(new float[]{40, 20}, 0);
    /**
     * Used as the paint's stroke width, measured in unscaled view units.
     */
    public float radius = 160;
    public PointF pendingPoint; // 等待下一个点来确定笔触

    /**
     * Copied into every new TouchPoint; setEditType moves the old value into lastEditType.
     */
    public int editType = 0;
    public int lastEditType = 0;

    /**
     * 0 draws every stroke, 1 draws all but type-3 strokes, and 2 draws only type-3 strokes.
     */
    public int drawMode;
    private boolean touching;

    public ColorMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ColorMaskView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    private void initPaints() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);


        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setDither(true);
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
    }


    public void setPendingPoint(PointF point) {
        pendingPoint = point;
    }

    public void clearStrokes() {
        strokes.clear();
        currentStroke = null;
        rebuildPaths();
        invalidate();
    }

    /**
     * A pending point opens a new stroke with itself as the first point. For example, a pending
     * point A followed by addPoint(B) gives a new stroke [A, B]. Otherwise the point joins the
     * current stroke, which is created if none exists. Every call rebuilds all paths.
     */
    public void addPoint(PointF point) {
        if (pendingPoint != null) {
            currentStroke = new ArrayList<>(100);
            // Each point captures the current radius and editType, so later changes do not restyle
            // existing strokes.
            currentStroke.add(new TouchPoint(pendingPoint, radius, editType));
            strokes.add(currentStroke);
            pendingPoint = null;
        }
        if (currentStroke == null) {
            currentStroke = new ArrayList<>(100);
            strokes.add(currentStroke);
        }
        currentStroke.add(new TouchPoint(point, radius, editType));
        rebuildPaths();
        invalidate();
    }

    /**
     * Synchronized with onDraw, so drawing does not read paths while it is being rebuilt.
     */
    public synchronized void rebuildPaths() {
        System.currentTimeMillis();
        if (paths == null)
            paths = new ArrayList<>();
        else
            paths.clear();

        for (int i = 0; i < strokes.size(); i++) {
            List<TouchPoint> points = strokes.get(i);
            // An empty stroke still gets an empty Path, which keeps stroke and path indexes
            // aligned.
            if (points == null || points.size() == 0) {
                paths.add(new Path());
                continue;
            }
            // A single point gets a second one so the path is drawn
            if (points.size() == 1) {
                // The extra point is offset by one pixel and stored in the stroke itself, so the
                // stroke keeps two points; (50,50) gains (51,51).
                PointF np = points.get(0).p;
                points.add(new TouchPoint(new PointF(np.x + 1, np.y + 1), points.get(0).radius, points.get(0).editType));
            }

            Path path = new Path();
            path.moveTo(points.get(0).p.x, points.get(0).p.y);

            for (int j = 1; j < points.size(); j++) {
                PointF p = points.get(j).p;
                path.lineTo(p.x, p.y);
            }

            paths.add(path);
        }

        System.currentTimeMillis();
    }


    public void clearPendingPoint() {
        pendingPoint = null;
    }

    public void setStrokes(List<List<TouchPoint>> strokes) {
        this.strokes.clear();
        if (strokes != null) {
            this.strokes.addAll(strokes);
        }
        rebuildPaths();
        invalidate();
    }

    public int getEditType() {
        return editType;
    }

    public int getLastEditType(){
        return lastEditType;
    }

    public void setMaskMode(){
        drawMode = 1;
    }

    public void setDrawAllMode(){
        drawMode = 0;
    }

    public void resetTransform() {
        setScale(1);
        setTranslationX(0);
        setTranslationY(0);
    }

    public void setHighlightMode() {
        drawMode = 2;
    }

    public void setTranslation(float tx, float ty) {
        setTranslationX(tx);
        setTranslationY(ty);
    }

    @Override
    synchronized protected void onDraw(Canvas canvas) {
        if(hidden==true)
            return;
        // A viewState of 1 suppresses drawing just as hidden does.
        if (viewState == 1)
            return;

        canvas.save();
        // Clipping uses the size recorded in onSizeChanged.
        canvas.clipRect(0, 0, viewWidth, viewHeight);

        // 绘制画笔path
        paint.setColor(maskColor);
        paint.setStrokeWidth(radius);

        // 绘制笔触
        for (int i = 0; i < strokes.size(); i++) {
            // This local list shadows the field; the field is reached through this.strokes.
            List<TouchPoint> strokes = this.strokes.get(i);
            if (strokes == null || strokes.size() == 0) continue;
            float radius = strokes.get(0).radius;
            paint.setStrokeWidth(radius);
            // The paint is shared across strokes, so the effect, style, xfermode and color are
            // reset each time. Otherwise one stroke's eraser or dash would carry into the next.
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setXfermode(null);
            paint.setColor(maskColor);
            if (strokes.get(0).editType == TouchPoint.EraserType.ERASER) {
                paint.setXfermode(eraseXfermode);
            } else if (strokes.get(0).editType == TouchPoint.EraserType.DEFAULT) {
            } else if (strokes.get(0).editType == 2) {
                // A type-2 stroke is a dashed outline while it is the last stroke and a touch is
                // in progress; otherwise its path is filled as an area.
                if (touching && i == this.strokes.size() - 1) {
                    paint.setStrokeWidth(dashStrokeWidth);
                    paint.setPathEffect(dashEffect);
                } else
                    paint.setStyle(Paint.Style.FILL);
            } else if (strokes.get(0).editType == 3) {
                paint.setColor(highlightColor);
            }
            
            if(this.drawMode==0){
                // strokes is public and can grow without a rebuild, so the index is checked
                // against paths before drawing.
                if(i<this.paths.size()){
                    canvas.drawPath(this.paths.get(i), paint);
                }
            }else if(this.drawMode==1&&strokes.get(0).editType!=3){
                if(i<this.paths.size()){
                    canvas.drawPath(this.paths.get(i), paint);
                }
            }else if(this.drawMode==2&&strokes.get(0).editType==3){
                if(i<this.paths.size()){
                    canvas.drawPath(this.paths.get(i), paint);
                }
            }

        }

        canvas.restore();
    }

    public boolean hidden = false;
    /**
     * 1 suppresses drawing; onDraw ignores other values.
     */
    public int viewState = 0;

    private int viewWidth, viewHeight;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    public void setEditType(int type) {
        // Repeating the current type is ignored, so lastEditType keeps the previous distinct type.
        if(type==editType){
            return;
        }
        lastEditType = editType;
        editType = type;
    }


    public void setRadius(float radius) {
        // Converts an on-screen width to view units: 160 at scale 2 is stored as 80. The result
        // never drops below 1.
        this.radius = radius / getScaleX();
        if (this.radius <= 1)
            this.radius = 1;
    }

    public void setScale(float v) {
        // Keeps the on-screen width fixed: a radius of 80 at scale 2 gives r = 160, and after
        // setScale(4) the radius becomes 40.
        float r = radius * getScaleX();
        setScaleX(v);
        setScaleY(v);
        setRadius(r);
    }

    /**
     * Read by onDraw to choose between the dashed and filled look of the last type-2 stroke.
     */
    public void setTouching(boolean b) {
        touching = b;
    }
}
