/*
 * Pairs a version string with an event name. Jackson maps both public fields, while @JsonIgnore
 * excludes the active flag. equalsObj compares by value.
 */
package com.prilaren.googleanalysis.debug.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class VersionEvent {
    public String version;
    public String event;    //事件名称
    @JsonIgnore
    public boolean active;

    public VersionEvent() {

    }

    public VersionEvent(String version, String event) {
        this.version = version;
        this.event = event;
    }

    @JsonIgnore
    public boolean equalsObj(VersionEvent e) {
        if(e == null) {
            return false;
        }
        // A null version or event never matches, so two events that both have a null version are
        // unequal.
        return version != null && version.equals(e.version)
                && event != null && event.equals(e.event);
    }
}
