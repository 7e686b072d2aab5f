/*
 * Hands out one SharedPrefsWrapper per preferences name, creating and caching each on first
 * request. The default name is the package name plus "SpUtil". init sets the context, and
 * getDefault falls back to the application context when none is set.
 */
package com.brivolia.touchretouch.ui.remote;

import android.content.Context;

import com.brivolia.touchretouch.MyApplication;

import java.util.LinkedHashMap;
import java.util.Map;

public class PrefsManager {

    private static PrefsManager instance;
    private Context context;
    private String defaultName;
    private Map<String, SharedPrefsWrapper> cache = new LinkedHashMap<>();

    private PrefsManager() {

    }

    public static PrefsManager getInstance() {
        if (instance == null) {
            instance = new PrefsManager();
        }
        return instance;
    }

    /**
     * Returns the same instance that create(name) would return.
     */
    public SharedPrefsWrapper get(String name) {
        if (cache.get(name) == null) {
            return create(name);
        }
        return cache.get(name);
    }

    public SharedPrefsWrapper getDefault() {
        if (defaultName == null) {
            if (context == null) {
                context = MyApplication.appContext;
            }
            // The name is computed once and then reused.
            defaultName = context.getPackageName() + "SpUtil";
        }
        return create(defaultName);
    }

    /**
     * The same store as getDefault().
     */
    public SharedPrefsWrapper getPrefs() {
        return getDefault();
    }

    public void init(Context context) {
        this.context = context;
        defaultName = this.context.getPackageName() + "SpUtil";
        create(defaultName);
    }

    /**
     * The wrapper keeps the context as it is now. One created before any context is set holds
     * null.
     */
    public SharedPrefsWrapper create(String name) {
        SharedPrefsWrapper util = cache.get(name);
        if (util != null) {
            return util;
        }
        util = new SharedPrefsWrapper(context, name);
        cache.put(name, util);
        return util;
    }
}
