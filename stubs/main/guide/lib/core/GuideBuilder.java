// Stand-in for the highlight-guide library: lays each guide layout over the activity content, dims the rest, removes it on dismiss.
package guide.lib.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import guide.lib.core.highlight.Highlight;

import java.util.ArrayList;
import java.util.List;

public class GuideBuilder {

    /**
     * Where the guide layout goes, in the overlay's pixels. x/y put the layout's top centre at
     * that point; otherwise it is centred across and topMargin (or the hole's bottom) is its top.
     */
    public static class Position {
        public float topMargin = Float.NaN;
        public float x = Float.NaN;
        public float y = Float.NaN;
    }

    public interface PositionCallback {
        /**
         * offsetX/offsetY are the hole's top-left corner; the hole is in the overlay's pixels.
         */
        void onPosition(float offsetX, float offsetY, RectF hole, Position position);
    }

    private static class Component {
        final View target;
        final int layoutRes;
        final PositionCallback callback;
        final Highlight highlight;

        Component(View target, int layoutRes, PositionCallback callback, Highlight highlight) {
            this.target = target;
            this.layoutRes = layoutRes;
            this.callback = callback;
            this.highlight = highlight;
        }
    }

    private final Activity activity;
    private final List<Component> components = new ArrayList<>();
    private boolean autoDismiss = true;
    private boolean overlay;
    private ViewGroup parent;
    private OverlayView root;

    public GuideBuilder(Activity activity) {
        this.activity = activity;
    }

    /**
     * With auto-dismiss a tap anywhere closes the guide; without it taps pass through to the
     * views below and the caller dismisses it.
     */
    public GuideBuilder setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    public GuideBuilder enableOverlay() {
        this.overlay = true;
        return this;
    }

    public GuideBuilder addComponent(View target, int layoutRes, PositionCallback callback, Highlight highlight) {
        components.add(new Component(target, layoutRes, callback, highlight));
        return this;
    }

    public GuideBuilder addComponent(int targetId, int layoutRes, PositionCallback callback, Highlight highlight) {
        return addComponent(activity.findViewById(targetId), layoutRes, callback, highlight);
    }

    public void show() {
        if (root != null || activity.isFinishing()) {
            return;
        }
        parent = activity.findViewById(android.R.id.content);
        if (parent == null) {
            return;
        }
        root = new OverlayView(activity, overlay);
        int[] origin = new int[2];
        parent.getLocationInWindow(origin);
        for (Component c : components) {
            if (c.target == null) {
                continue;
            }
            int[] loc = new int[2];
            c.target.getLocationInWindow(loc);
            RectF bounds = new RectF(loc[0] - origin[0], loc[1] - origin[1],
                    loc[0] - origin[0] + c.target.getWidth(), loc[1] - origin[1] + c.target.getHeight());
            RectF hole = c.highlight != null ? c.highlight.hole(bounds) : bounds;
            root.holes.add(hole);

            Position position = new Position();
            if (c.callback != null) {
                c.callback.onPosition(hole.left, hole.top, hole, position);
            }
            View guide = LayoutInflater.from(activity).inflate(c.layoutRes, root, false);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            float top = !Float.isNaN(position.y) ? position.y
                    : !Float.isNaN(position.topMargin) ? position.topMargin : hole.bottom;
            lp.topMargin = Math.round(top);
            if (!Float.isNaN(position.x)) {
                int width = parent.getWidth();
                guide.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int left = Math.round(position.x - guide.getMeasuredWidth() / 2f);
                lp.leftMargin = Math.max(0, Math.min(left, width - guide.getMeasuredWidth()));
                lp.gravity = Gravity.TOP | Gravity.START;
            } else {
                lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            }
            root.addView(guide, lp);
        }
        if (autoDismiss) {
            root.setOnClickListener(v -> dismiss());
        }
        parent.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (root != null && parent != null) {
            parent.removeView(root);
        }
        root = null;
    }

    /**
     * Dims everything but the holes when the overlay is on.
     */
    private static class OverlayView extends FrameLayout {
        final List<RectF> holes = new ArrayList<>();
        private final Paint dim = new Paint(Paint.ANTI_ALIAS_FLAG);

        OverlayView(Context context, boolean dimmed) {
            super(context);
            dim.setColor(0x99000000);
            setWillNotDraw(!dimmed);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            for (RectF hole : holes) {
                path.addRect(hole, Path.Direction.CW);
            }
            canvas.drawPath(path, dim);
        }
    }
}
