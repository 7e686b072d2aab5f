/*
 * A fixed array of four drawable resource ids, indexed 0 to 3.
 */
package com.brivolia.touchretouch;

public final class DrawableIds {
    public static final int[] IDS = {R.drawable.developers_02, R.drawable.developers_04, R.drawable.male, R.drawable.test};
}
