/*
 * Base for edit steps, holding an integer type code.
 */
package com.brivolia.touchretouch.retouch.model.step;

public class EditStep {
    public int type;

    public static final int TYPE_DUAL = 4;
    public static final int TYPE_LABEL = 5;
}
