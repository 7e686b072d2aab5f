package com.brivolia.touchretouch.bean;

/**
 * EventBus message; the type tells subscribers what changed (1000 = VIP state).
 */
public class BaseEvent {
    private final int eventType;

    public BaseEvent(int eventType) {
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }
}
