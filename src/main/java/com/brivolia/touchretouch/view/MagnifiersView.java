/*
 * Stacks a SurfaceView under two transparent overlay views in one frame, clips the surface to an
 * oval sized to the container, and lets the overlays paint magnifier graphics by calling back into
 * the listener. Child order sets the drawing order, so overlay 0 draws over the surface and
 * overlay 1 over both. The Surface is passed in through setSurface and only stored here; the
 * holder comes from the SurfaceView. Touches are consumed and only logged.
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
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import com.brivolia.touchretouch.activity.EditActivity;

import java.lang.ref.WeakReference;

public class MagnifiersView extends FrameLayout {
    private Surface surface;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Each overlay passes its index, 0 or 1, to drawMagnifier, which is how the callee tells the
     * two apart.
     */
    private MagnifierOverlayView primaryOverlay, secondaryOverlay;
    /**
     * Must be an EditActivity once set, because the overlays cast it to that type before drawing.
     */
    private MagnifierListener listener;

    public MagnifiersView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        surfaceView = new SurfaceView(context);
        surfaceHolder = surfaceView.getHolder();
        primaryOverlay = new MagnifierOverlayView(context, this, 0);
        secondaryOverlay = new MagnifierOverlayView(context, this, 1);

        addView(surfaceView, layoutParams);
        addView(primaryOverlay, layoutParams);
        addView(secondaryOverlay, layoutParams);
    }

    /**
     * Makes both overlays 60 percent opaque; nothing in this class sets the alpha back.
     */
    public void dimOverlays() {
        primaryOverlay.setAlpha(0.6f);
        secondaryOverlay.setAlpha(0.6f);
    }

    /**
     * Uses postInvalidate, so a redraw may be requested from a thread other than the UI thread.
     */
    public void invalidateOverlays() {
        primaryOverlay.postInvalidate();
        secondaryOverlay.postInvalidate();
    }

    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    public Surface getSurface() {
        return surface;
    }

    public void setListener(MagnifierListener magnifierListener) {
        listener = magnifierListener;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Clip the surface to an oval inset by one pixel
        ViewOutlineProvider outlineProvider = new ViewOutlineProvider() {
            public void getOutline(View view, Outline outline) {
                outline.setOval(1, 1, w - 1, h - 1);
            }
        };
        // The provider captures this call's w and h, so each resize installs a fresh one; for a
        // 300 by 300 container the oval spans 1,1 to 299,299.
        surfaceView.setOutlineProvider(outlineProvider);
        surfaceView.setClipToOutline(true);
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_MOVE) {
                    Log.d("MagnifierView", "onTouchEvent: ACTION_MOVE");
                }
            } else {
                Log.d("MagnifierView", "onTouchEvent: ACTION_UP");
            }
        } else {
            Log.d("MagnifierView", "onTouchEvent: ACTION_DOWN");
        }
        // Returning true for every action claims the whole gesture, so views below this one never
        // receive these touches.
        return true;
    }

    private static class MagnifierOverlayView extends View {
        private int index;
        private Path path;
        private Paint paint;
        /**
         * Held weakly so an overlay does not keep its container alive; drawing is skipped once the
         * reference is cleared or no listener is set.
         */
        private WeakReference<MagnifiersView> viewRef;

        public MagnifierOverlayView(Context context, MagnifiersView view, int index) {
            super(context);
            this.index = index;
            this.path = new Path();
            this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            viewRef = new WeakReference<>(view);
        }

        protected void onDraw(Canvas canvas) {
            if (viewRef != null && viewRef.get() != null && viewRef.get().listener != null) {
                ((EditActivity) viewRef.get().listener).drawMagnifier(canvas, paint, path, index);
            }
        }
    }

    /**
     * Has no methods; the listener is used only through the EditActivity cast in the overlays'
     * onDraw.
     */
    public interface MagnifierListener {
    }
}
