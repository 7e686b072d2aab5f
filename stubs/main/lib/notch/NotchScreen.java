// Stand-in for the notch-screen SDK's listener and result types; the stand-in helper never reports a notch.
package lib.notch;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class NotchScreen {

    /**
     * Callers override either onResize or onResult; the helper calls both.
     */
    public interface ResizeListener {
        default void onResize(ResizeResult result) {
        }

        default void onResult(ResizeResult result) {
        }
    }

    /**
     * The flags are one fact under the names the callers read, and so are the three lists.
     */
    public static class ResizeResult {
        public final boolean hasNotch;
        public final boolean isNotch;
        public final boolean notch;
        public final boolean hasCutout;
        public final List<Rect> rects;
        public final List<Rect> notchRects;
        public final List<Rect> cutoutRects;

        public ResizeResult(boolean hasNotch, List<Rect> rects) {
            this.hasNotch = hasNotch;
            this.isNotch = hasNotch;
            this.notch = hasNotch;
            this.hasCutout = hasNotch;
            List<Rect> list = rects == null ? new ArrayList<>() : rects;
            this.rects = list;
            this.notchRects = list;
            this.cutoutRects = list;
        }
    }
}
