/*
 * Wraps a named private SharedPreferences file, fetched from the context on each call. The methods
 * ending in 2 do the work and the other names forward to them. Writes use apply(), which updates
 * memory at once and saves to disk in the background. Reading a key stored with a different type
 * throws ClassCastException.
 */
package com.brivolia.touchretouch.ui.remote;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsWrapper {

    private String name;
    private Context context;

    SharedPrefsWrapper(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    /**
     * Android caches one SharedPreferences instance per name, so repeated lookups return the same
     * object.
     */
    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean2(String key, boolean def) {
        return getPrefs().getBoolean(key, def);
    }

    public int getInt2(String key, int def) {
        return getPrefs().getInt(key, def);
    }

    public long getLong2(String key, long def) {
        return getPrefs().getLong(key, def);
    }

    public String getString2(String key, String def) {
        return getPrefs().getString(key, def);
    }

    public void putBoolean2(String key, boolean b) {
        getPrefs().edit().putBoolean(key, b).apply();
    }

    /**
     * A null Integer throws NullPointerException when unboxed.
     */
    public void putInt2(String key, Integer i) {
        getPrefs().edit().putInt(key, i).apply();
    }

    public void putLong2(String key,long l){
        getPrefs().edit().putLong(key,l).apply();
    }

    public void putString2(String key, String string) {
        getPrefs().edit().putString(key, string).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return getBoolean2(key, def);
    }

    public int getInt(String key, int def) {
        return getInt2(key, def);
    }

    /**
     * Reads an int, the same as getInt2.
     */
    public int get(String key, int def) {
        return getInt2(key, def);
    }

    public long getLong(String key, long def) {
        return getLong2(key, def);
    }

    /**
     * Reads the String stored under key, or def if there is none.
     */
    public String create(String key, String def) {
        return getString2(key, def);
    }

    public void putBoolean(String key, boolean b) {
        putBoolean2(key, b);
    }

    public void putInt(String key, int i) {
        putInt2(key, i);
    }

    /**
     * Writes an int, the same as putInt2.
     */
    public void put(String key, int i) {
        putInt2(key, i);
    }

    public void setInt(String key, int i) {
        putInt2(key, i);
    }

    public void putLong(String key, long l) {
        putLong2(key, l);
    }

    public void setLong(String key, long l) {
        putLong2(key, l);
    }

    public void putString(String key, String string) {
        putString2(key, string);
    }
}
