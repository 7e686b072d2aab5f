package com.brivolia.touchretouch.bean.adjust;

/**
 * One HSL band swatch from assets color_hsl.json: the swatch colour and the gradient ends of its
 * hue, saturation and lightness bars ("#RRGGBB"). id is 1..8 in band order.
 */
public class HSLColorIcon extends ColorIconInfo {
    public String startH;
    public String endH;
    public String startS;
    public String endS;

    public HSLColorIcon() {
    }

    public String getValue() {
        return value;
    }
}
