/*
 * Draws a circular magnifier centred in the view: inside a clip circle of 50 dp radius it paints
 * black, then the base image and a zoom image, both shifted so the touch point sits at the centre
 * and enlarged by zoomScale plus 0.25, then a white border and an optional mask icon. setBaseImage
 * and one update method must run before the first draw, since onDraw reads the touch point and
 * both bitmaps without checks. Each update invalidates the view; setBaseImage and setShowMask only
 * store values.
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
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.history.ThreadHelper;
import com.brivolia.touchretouch.support.DisplayUtil;

public class MagnifierView2 extends View {

    /**
     * One paint serves for the bitmaps and the border; its 6 dp stroke straddles the clip circle,
     * so only the inner 3 dp of the border shows.
     */
    private Paint paint;
    private PointF touchPoint; // 触摸点
    private Bitmap baseBitmap, zoomBitmap;
    /**
     * volatile because the background decode writes it while onDraw reads it on the UI thread.
     */
    private volatile Bitmap maskBitmap; // 画笔底部图像
    private float baseScale = 1.0f; // 基础缩放值
    private float zoomScale = 1.0f;  // 放大缩放值
    private Path clipPath;
    private Matrix baseMatrix;
    private Matrix zoomMatrix;
    private int viewWidth;
    private int viewHeight;

    private boolean showMask; // 判断按钮显隐


    public MagnifierView2(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DisplayUtil.dp2px(3) * 2); // 边框
        clipPath = new Path();

        // 矩阵
        baseMatrix = new Matrix();
        zoomMatrix = new Matrix();

        // Decodes the mask icon off the UI thread at 50 by 50; draws before it arrives skip the
        // icon.
        ThreadHelper.runBackground(
                () -> maskBitmap = ImageUtils.decodeResourceScaled(getResources(),
                        R.drawable.edit_mask_btn, 50, 50));
    }

    // 方法 1：圆点
    public void update(Point touchPoint, Bitmap zoomBitmap, float zoomScale) {
        // touchPoint
        if (this.touchPoint == null) {
            // Copies the integer point into the held PointF, reusing that object after the first
            // call.
            this.touchPoint = new PointF(touchPoint.x, touchPoint.y);
        } else {
            this.touchPoint.set(touchPoint.x, touchPoint.y);
        }

        this.zoomBitmap = zoomBitmap; // 放大的bmp
        this.zoomScale = zoomScale; // 缩放值
        invalidate();
    }

    // 方法2：
    public void update(PointF touchPoint, Bitmap zoomBitmap, float zoomScale) {
        // touchPoint
        this.touchPoint = touchPoint;
        // Unlike the Point overload, this keeps the caller's PointF itself, so later changes to it
        // move the magnifier on the next draw.
        this.zoomBitmap = zoomBitmap; // 放大的bmp
        this.zoomScale = zoomScale; // 缩放值
        invalidate();
    }

    // 方法3：设置BaseImage
    public void setBaseImage(Bitmap baseBitmap, float baseScale) {
        this.baseBitmap = baseBitmap;
        this.baseScale = baseScale;
        if (baseMatrix == null) {
            baseMatrix = new Matrix();
        }
    }

    // 方法4：showMask
    public void setShowMask(boolean showMask) {
        this.showMask = showMask;
    }

    // onDraw(+)
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.clipPath(clipPath); // 设定圆形路径
        canvas.drawColor(Color.BLACK);

        // Base mapping: scale by baseScale, shift so the touch point lands on the centre, then
        // zoom about the centre; e.g. in a 200x200 view with zoomScale 1, the point baseScale maps
        // to the touch point lands at (100,100) and its surroundings appear 1.25 times larger.
        baseMatrix.setScale(baseScale, baseScale);
        baseMatrix.postTranslate(viewWidth / 2f - touchPoint.x,
                viewHeight / 2f - touchPoint.y); // 平移
        baseMatrix.postScale(this.zoomScale + 0.25f, this.zoomScale + 0.25f, viewWidth / 2f,
                viewHeight / 2f);
        canvas.drawBitmap(baseBitmap, baseMatrix, paint);

        // The zoom image gets the same shift and zoom but no baseScale, so its pixels are taken to
        // be in the same coordinates as the touch point.
        zoomMatrix.reset();
        zoomMatrix.postTranslate(viewWidth / 2f - touchPoint.x,
                viewHeight / 2f - touchPoint.y);
        zoomMatrix.postScale(this.zoomScale + 0.25f, this.zoomScale + 0.25f, viewWidth / 2f,
                viewHeight / 2f);
        canvas.drawBitmap(zoomBitmap, zoomMatrix, paint);

        // 画放大镜的边界
        canvas.drawCircle(viewWidth / 2f, viewHeight / 2f, DisplayUtil.dp2px(50), paint);

        // Read once into a local so the background write cannot change it between the null check
        // and the draw.
        Bitmap mask = maskBitmap;
        if (showMask && mask != null) {
            // 显示白色画笔范围框，带勾的
            canvas.drawBitmap(mask,viewWidth/2f-mask.getWidth()/2f,
                    viewHeight/2f-mask.getHeight()/2f,paint);
        }

        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Rebuilt on each size change so the clip circle stays centred; its 50 dp radius, like the
        // border's, does not depend on the view size.
        clipPath.reset();
        clipPath.addCircle(viewWidth / 2f, viewHeight / 2f, DisplayUtil.dp2px(50),
                Path.Direction.CW);
    }
}
