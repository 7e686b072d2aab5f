/*
 * Placeholder whose toString returns one fixed descriptive string.
 */
package com.brivolia.touchretouch.retouch.view;

public class HsvBaseColor {

    @Override
    public String toString() {
        return "HSVBaseColor{name='null', hRange=null, sRange=null, vRange=null}";
    }
}
