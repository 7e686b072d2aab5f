// Stand-in for the guide library's point highlight: the target's bounds inset by x and y.
package guide.lib.core.highlight;

public class PointHighlight extends Highlight {

    public PointHighlight(float x, float y) {
        super(x, y);
    }
}
