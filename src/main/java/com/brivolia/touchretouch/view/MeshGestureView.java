/*
 * Turns raw touches into one-finger drags and two-finger pinches for a subclass, and pans the
 * shared TargetMeshView during a drag while its scale differs from 1. A down starts a gesture
 * through onDragStart. A move then calls onDrag or onPinch, and an up or a pointer-up ends the
 * gesture through onDragEnd. startPinch saves the mesh's translation and scale into its
 * accumulated and base fields and records the starting focus and span, which onPinch
 * implementations can compare against. mesh must be set before a one-finger move with dragging
 * enabled, because that path reads it without a null check.
 */
package com.brivolia.touchretouch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brivolia.touchretouch.view.mesh.TargetMeshView;

import java.util.HashMap;

public abstract class MeshGestureView extends View {

    /**
     * Position of the last finger lift; on window focus it is set to the view center if it is
     * still at the origin.
     */
    public float downX;
    public float downY;

    public TargetMeshView mesh;

    public boolean multiTouch = false;
    private long downTime;
    /**
     * True before the first down and after a pointer-up. While true, moves are ignored and an up
     * does not call onDragEnd.
     */
    private boolean idle = true;
    public boolean dragEnabled = true;
    public boolean autoScale = false;

    public MeshGestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new HashMap<>();
    }

    /**
     * Finger position that pan deltas are measured from; it advances only when the mesh is
     * actually translated.
     */
    float lastX;
    float lastY;

    protected abstract boolean onDragStart(float x, float y);

    protected abstract void onDrag(float x, float y);

    protected float span;
    protected float focusX;
    protected float focusY;

    /**
     * Called when a second finger goes down. It snapshots the mesh state so a pinch can be applied
     * relative to it, and records the midpoint and distance of the two fingers; for example,
     * fingers at (0,0) and (30,40) give focus (15,20) and span 50.
     */
    public void startPinch(float x1, float y1, float x2, float y2) {
        if (mesh != null) {
            mesh.accumulatedX = mesh.translateX;
            mesh.accumulatedY = mesh.translateY;
            mesh.baseScale = mesh.scale;
        }
        focusX = (x1 + x2) / 2;
        focusY = (y1 + y2) / 2;
        float x = x1 - x2;
        float y = y1 - y2;
        span = (float) Math.sqrt(x * x + y * y);
    }

    public abstract float onPinch(float focusX, float focusY, float span);

    protected abstract void onDragEnd(float x, float y);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        // Masking removes the pointer-index bits, so POINTER_DOWN and POINTER_UP match whichever
        // finger caused them.
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                boolean overTime = System.currentTimeMillis() - downTime < 0;
                if (overTime) {
                    return false;
                }
                idle = false;
                multiTouch = false;
                lastX = event.getX() ;
                lastY = event.getY();
                return onDragStart(event.getX(), event.getY());

            case MotionEvent.ACTION_UP:
                downTime = System.currentTimeMillis();
                downX = event.getX();
                downY = event.getY();
                if(!idle) {
                    onDragEnd(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
                startPinch(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                break;
            case MotionEvent.ACTION_MOVE:

                if (idle) {
                    break;
                } else if (!multiTouch) {

                    if(dragEnabled) {
                        float currentX = event.getX();
                        float currentY = event.getY();
                        // The target translation is the mesh's current offset plus the finger's
                        // movement since lastX/lastY.
                        float transX = currentX - lastX + mesh.translateX;
                        float transY = currentY - lastY + mesh.translateY;

                        // Panning happens only when the scale differs from 1 by more than 0.01.
                        // Otherwise lastX/lastY stay put, so the delta keeps growing from the down
                        // point until panning applies.
                        if (Math.abs(mesh.scale - 1.0) > 0.01) {
                            mesh.translate(transX, transY);
                            lastX = currentX;
                            lastY = currentY;
                        }
                    }
                    onDrag(event.getX(), event.getY());
                } else {
                    float x1 = event.getX(0);
                    float y1 = event.getY(0);

                    float x2 = event.getX(1);
                    float y2 = event.getY(1);
                    float dx = x1 - x2;
                    float dy = y1 - y2;
                    // Focus is the midpoint and span the distance of the first two pointers,
                    // recomputed for every move.
                    onPinch((x1 + x2) / 2, (y1 + y2) / 2, (float) Math.sqrt(dy * dy + dx * dx));
                    invalidate();
                }
                break;
            // Lifting either of two fingers ends the whole gesture. idle stays true until the next
            // down, so moves of the remaining finger are ignored.
            case MotionEvent.ACTION_POINTER_UP:
                multiTouch = false;
                idle = true;
                onDragEnd(event.getX(), event.getY());
                return false;
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            // Gives downX/downY a default of the view center when no lift has been recorded yet.
            if(this.downX == 0 && this.downY == 0) {
                downY = getHeight() / 2.0f;
                downX = getWidth() / 2.0f;
            }
        }
    }
}
