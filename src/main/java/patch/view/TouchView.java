package patch.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.gl.view.GlTextureView;

/**
 * Touch overlay over a GlTextureView. One finger goes to the hooks of the subclass; while pressed
 * (the subclass took no handle) and the picture is zoomed, it also pans the texture view. Two
 * fingers pinch-zoom and pan the texture view. When the gesture ends, onTouchEnd and onTouchCancel
 * run, and onTouchUp follows when the picture was zoomed or moved.
 */
public abstract class TouchView extends View {
    public GlTextureView textureView;
    /** True while an animation moves the picture; touches are then ignored. */
    public boolean animating;
    /** True when the finger is on the picture and not on one of the subclass's handles. */
    public boolean pressed;
    /** Whether one finger may pan a zoomed picture. */
    public boolean panEnabled = true;

    private boolean multiTouch;
    private boolean transformed;

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** First finger down. */
    protected abstract boolean onTouchStart(float x, float y);

    /** One finger moves. */
    protected abstract void onTouchMove(float x, float y);

    /** The gesture ends (last finger up or cancelled). */
    protected abstract boolean onTouchEnd(MotionEvent ev);

    /** After the picture was zoomed or moved; ev is null when an animation moved it. */
    protected abstract void onTouchUp(MotionEvent ev);

    /** The gesture is over; (x, y) is where the last finger left. */
    protected abstract void onTouchCancel(float x, float y);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (textureView == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                multiTouch = false;
                transformed = false;
                if (animating) {
                    return true;
                }
                textureView.updateBounds();
                textureView.onTouchDown(event);
                onTouchStart(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (animating || event.getPointerCount() != 2) {
                    break;
                }
                multiTouch = true;
                pressed = false;
                textureView.updateBounds();
                textureView.onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (animating) {
                    break;
                }
                if (event.getPointerCount() == 2) {
                    textureView.handleTouchMove(event, false, true);
                    transformed = true;
                } else if (!multiTouch) {
                    onTouchMove(event.getX(), event.getY());
                    if (pressed && panEnabled && Math.abs(textureView.scale - 1.0) > 0.01) {
                        textureView.handleTouchMove(event, false, true);
                        transformed = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (animating) {
                    break;
                }
                textureView.updateBounds();
                onTouchEnd(event);
                onTouchCancel(event.getX(), event.getY());
                if (transformed) {
                    onTouchUp(event);
                }
                pressed = false;
                multiTouch = false;
                break;
        }
        return true;
    }

    /** One step of an animated zoom about the view centre to the animator's value. */
    protected void animateScale(Runnable end, ValueAnimator animator) {
        float value = (float) animator.getAnimatedValue();
        float factor = value / textureView.scale;
        textureView.transform.postScale(factor, factor, textureView.getWidth() / 2f, textureView.getHeight() / 2f);
        textureView.scale = value;
        textureView.updateBounds();
        textureView.refresh();
        end.run();
    }

    /** One step of an animated horizontal move to the animator's translation. */
    protected void animateTranslationX(ValueAnimator animator) {
        float value = (float) animator.getAnimatedValue();
        textureView.pan(value - textureView.translationX, 0);
    }

    /**
     * One step of an animated vertical move to the animator's translation. lastY[0] holds the
     * translation reached by the previous step; lastX is the same for x and is left as it is.
     */
    protected void animateTranslationY(float[] lastX, float[] lastY, Runnable end, ValueAnimator animator) {
        float value = (float) animator.getAnimatedValue();
        textureView.pan(0, value - lastY[0]);
        lastY[0] = value;
        end.run();
    }
}
