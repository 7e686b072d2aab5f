// Stand-in for the guide library's offset highlight: the target's bounds, optionally inset.
package guide.lib.core.highlight;

public class OffsetHighlight extends Highlight {

    public OffsetHighlight() {
        super(0, 0);
    }

    public OffsetHighlight(float dx, float dy) {
        super(dx, dy);
    }
}
