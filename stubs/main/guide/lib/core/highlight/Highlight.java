// Stand-in for the guide library's highlight: the hole is the target's bounds inset by dx and dy on each side.
package guide.lib.core.highlight;

import android.graphics.RectF;

public abstract class Highlight {
    private final float dx;
    private final float dy;

    protected Highlight(float dx, float dy) {
        this.dx = dx;
        this.dy = dy;
    }

    public RectF hole(RectF target) {
        RectF r = new RectF(target);
        r.inset(dx, dy);
        return r;
    }
}
