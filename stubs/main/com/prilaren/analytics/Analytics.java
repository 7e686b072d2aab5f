// Stand-in for the analytics SDK: events are kept in a small in-memory log instead of being sent.
package com.prilaren.analytics;

import java.util.ArrayList;
import java.util.List;

public final class Analytics {
    private static final int MAX_EVENTS = 200;
    private static final List<String> events = new ArrayList<>();

    private Analytics() {
    }

    public static void logEvent(String name) {
        record(name);
    }

    public static void sendEvent(String name) {
        record(name);
    }

    public static void event(String name) {
        record(name);
    }

    public static void track(String name) {
        record(name);
    }

    /**
     * The most recent events, oldest first.
     */
    public static synchronized List<String> recentEvents() {
        return new ArrayList<>(events);
    }

    private static synchronized void record(String name) {
        if (events.size() == MAX_EVENTS) {
            events.remove(0);
        }
        events.add(name);
    }
}
