package com.welnolix.perfectme.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivolia.touchretouch.MyApplication;

/**
 * The app's default preferences and their editor, ready when the class is first used.
 */
public class SharedPrefsUtil {
    public static SharedPreferences sharedPreferences =
            MyApplication.appContext.getSharedPreferences(MyApplication.appContext.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    public static SharedPreferences.Editor editor = sharedPreferences.edit();
}
