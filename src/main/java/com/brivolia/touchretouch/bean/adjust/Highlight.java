package com.brivolia.touchretouch.bean.adjust;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Split tone: the colour laid over highlights and the one laid over shadows; null means that side
 * is off. The palettes are the choices offered for each side.
 */
public class Highlight {
    public static List<ColorIconInfo> highlightColors = new ArrayList<>(Arrays.asList(
            new ColorIconInfo(1, "#FFB347", "orange", 1.0f, "#FFFFFF", "#FFB347"),
            new ColorIconInfo(2, "#FFE066", "yellow", 1.0f, "#FFFFFF", "#FFE066"),
            new ColorIconInfo(3, "#FF6F91", "pink", 1.0f, "#FFFFFF", "#FF6F91"),
            new ColorIconInfo(4, "#8BE38B", "green", 1.0f, "#FFFFFF", "#8BE38B"),
            new ColorIconInfo(5, "#6EC6FF", "blue", 1.0f, "#FFFFFF", "#6EC6FF")));
    public static List<ColorIconInfo> shadowsColors = new ArrayList<>(Arrays.asList(
            new ColorIconInfo(11, "#1E5AA8", "blue", 1.0f, "#FFFFFF", "#1E5AA8"),
            new ColorIconInfo(12, "#148F77", "teal", 1.0f, "#FFFFFF", "#148F77"),
            new ColorIconInfo(13, "#7D3C98", "purple", 1.0f, "#FFFFFF", "#7D3C98"),
            new ColorIconInfo(14, "#A93226", "red", 1.0f, "#FFFFFF", "#A93226"),
            new ColorIconInfo(15, "#7E5109", "brown", 1.0f, "#FFFFFF", "#7E5109")));

    public ColorIconInfo highlight;
    public ColorIconInfo shadow;

    public Highlight() {
    }

    /**
     * Copies both colours, so changing the copy's progress leaves the original as it was.
     */
    public Highlight(Highlight highlight) {
        if (highlight != null) {
            this.highlight = highlight.highlight == null ? null : new ColorIconInfo(highlight.highlight);
            this.shadow = highlight.shadow == null ? null : new ColorIconInfo(highlight.shadow);
        }
    }
}
