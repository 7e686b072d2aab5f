// Stand-in for the analytics SDK: events are written to the log instead of being sent.
package com.prilaren.analytics;

import android.util.Log;

public final class Analytics {
    private Analytics() {
    }

    public static void logEvent(String name) {
        Log.d("Analytics", name);
    }

    public static void sendEvent(String name) {
        logEvent(name);
    }

    public static void event(String name) {
        logEvent(name);
    }

    public static void track(String name) {
        logEvent(name);
    }
}
