/*
 * Groups event entries under one version string for Jackson mapping, with every helper and flag
 * marked @JsonIgnore. Events are kept unique by event name in a LinkedList that is created on the
 * first add. The active flags set by activeEvents decide what getActiveEvents returns, and it
 * falls back to the whole list when none is active.
 */
package com.prilaren.googleanalysis.debug.bean;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.LinkedList;
import java.util.List;

/**
 * 每个版本可能有多个事件，事件有打开、过滤等状态
 */
public class VersionRecord {
    public String version;  //版本号
    public List<VersionEvent> eventList;
    @JsonIgnore
    public boolean active;

    @JsonIgnore
    public void activeEvents(boolean active) {
        // Turning a record on keeps an existing selection: if any event is already active, nothing
        // else changes. Otherwise every event takes the same flag, so turning a record off clears
        // them all.
        this.active = active;
        if(eventList == null){
            return;
        }
        if (active && hasActiveEvents()) {
            return;
        }

        for (VersionEvent event : eventList) {
            event.active = active;
        }
    }


    @JsonIgnore
    public synchronized void addEvent(VersionEvent e) {
        if(eventList == null) {
            eventList = new LinkedList<>();
        }
        // Duplicates are detected by event name only; the version in e is not compared. e must be
        // non-null.
        if(!isEventExist(e.event)) {
            eventList.add(e);
        }
    }

    @JsonIgnore
    public synchronized void addEvent(String event) {
        if(eventList == null) {
            eventList = new LinkedList<>();
        }
        if(!isEventExist(event)) {
            // Events added by name take this record's version.
            eventList.add(new VersionEvent(version, event));
        }
    }

    @JsonIgnore
    public List<VersionEvent> getActiveEvents() {
        List<VersionEvent> activeEvents = new LinkedList<>();
        if (eventList != null) {
            for (VersionEvent event : eventList) {
                if(!event.active) {
                    continue;
                }
                activeEvents.add(event);
            }
        }

        // With no active event, the live eventList is returned rather than a copy; it is null if
        // nothing was ever added.
        if(activeEvents.size() <= 0) {
            return eventList;
        }
        return activeEvents;
    }

    @JsonIgnore
    public boolean hasActiveEvents() {
        if (eventList != null) {
            for (VersionEvent event : eventList) {
                if(event.active) {
                    return true;
                }
            }
        }
        return false;
    }

    @JsonIgnore
    public boolean isEventExist(String e) {
        if(eventList == null) {
            return false;
        }
        for (VersionEvent event : eventList) {
            // Entries with a null or empty name never match, so adding "" twice stores it twice.
            if(!TextUtils.isEmpty(event.event) && event.event.equals(e)) {
                return true;
            }
        }
        return false;
    }
}
