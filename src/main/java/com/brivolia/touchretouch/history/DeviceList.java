/*
 * Holds a static list of device model strings and one shared instance.
 */
package com.brivolia.touchretouch.history;

public class DeviceList {
    public static String[] deviceModels = new String[]{
            "SM-G9200"
    };
    public static DeviceList instance = new DeviceList();

    private DeviceList(){

    }
}
