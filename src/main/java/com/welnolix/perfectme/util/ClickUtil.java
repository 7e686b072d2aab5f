package com.welnolix.perfectme.util;

import android.os.SystemClock;

/**
 * Guards buttons against double taps.
 */
public class ClickUtil {
    private static long lastClickTime;

    /**
     * True when the previous click was less than ms ago; the time of this click is kept either way.
     */
    public static boolean isFastClick(long ms) {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClickTime != 0 && now - lastClickTime < ms;
        lastClickTime = now;
        return fast;
    }
}
