/*
 * Plays one short vibration through the system Vibrator, which is looked up from the application
 * context on first use and cached.
 */
package com.brivolia.touchretouch.history;

import android.content.Context;
import android.os.Vibrator;

import com.brivolia.touchretouch.MyApplication;

public class VibrateHelper {
    private static Vibrator vibrator;
    /**
     * Starts with no delay, then vibrates for 50 ms; the repeat index of -1 plays the pattern
     * once.
     */
    private static long[] vibratePattern = {0, 50};

    public static void vibrate() {
        if (vibrator == null) {
            vibrator = (Vibrator) MyApplication.appContext.getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (vibrator != null) {
            vibrator.vibrate(vibratePattern, -1);
        }
    }
}
