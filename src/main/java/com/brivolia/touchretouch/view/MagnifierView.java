/*
 * Stacks a full-size SurfaceView and a transparent overlay view in a frame, and clips the surface
 * to an oval inset one pixel from the frame's edges. The holder and a Surface field are exposed
 * for outside code to render into, and the overlay draws through the owner's OverlayDrawer when
 * one is set. Touches are only logged and always consumed.
 */
package com.brivolia.touchretouch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/**
 * 放大镜视图
 */
public class MagnifierView extends FrameLayout {

    /**
     * The same anti-aliased paint and path owned by the overlay are passed on every draw.
     */
    public interface OverlayDrawer {
        void draw(Canvas canvas, Paint paint, Path path);
    }

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Surface surface;
    private OverlayView overlay;

    private OverlayDrawer overlayDrawer;

    /**
     * Holds its owner through a WeakReference, so the overlay alone does not keep the magnifier
     * reachable; drawing is skipped once the owner is gone or has no drawer.
     */
    private static class OverlayView extends View {

        private Paint paint;

        private Path path;
        private WeakReference<MagnifierView> owner;

        public OverlayView(Context context, MagnifierView mv) {
            super(context);
            path = new Path();
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            owner = new WeakReference<MagnifierView>(mv);
        }

        
        // 绘制 MagnifierView（监听）
        @Override
        protected void onDraw(Canvas canvas) {
            if (owner != null) {
                MagnifierView mv = owner.get();
                if (mv != null && mv.overlayDrawer != null) {
                    mv.overlayDrawer.draw(canvas, paint, path);
                }
            }
        }
    }

    public MagnifierView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // Both children fill the frame; the overlay is added second, so it draws above the
        // surface.
        LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // 构建surfaceView
        surfaceView = new SurfaceView(context);
        surfaceHolder = surfaceView.getHolder();

        // 绘制
        // 覆盖图层
        overlay = new OverlayView(context, this);

        this.addView(surfaceView, lps);
        this.addView(overlay, lps);
    }

    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    public Surface getSurface() {
        return surface;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        // The outline captures the new w and h, so the oval follows each size change; e.g. a
        // 200x200 view clips the surface to the oval from (1,1) to (199,199).
        super.onSizeChanged(w, h, oldw, oldh);
        // 构造出一个最大的椭圆，并且它的轮廓和控件重合, 通过这个接口， 可以改变 View 对外所表现出来的轮廓形状，设置合适的 ViewOutlineProvider，我们可以让 View 的阴影跟随这个形状改变。
        ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(1, 1, w - 1, h - 1);
            }
        };
        surfaceView.setOutlineProvider(viewOutlineProvider);
        // Clipping to the outline makes the surface content itself follow the oval, not just its
        // shadow.
        surfaceView.setClipToOutline(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims the whole gesture, so touches over the magnifier never reach views
        // beneath it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d("MagnifierView", "onTouchEvent: ACTION_DOWN");
                break;
            case MotionEvent.ACTION_MOVE:
                Log.d("MagnifierView", "onTouchEvent: ACTION_MOVE");
                break;

            case MotionEvent.ACTION_UP:
                Log.d("MagnifierView", "onTouchEvent: ACTION_UP");
                break;
        }
        return true;
    }
}
