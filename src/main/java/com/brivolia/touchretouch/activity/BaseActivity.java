/*
 * Wraps the activity's context through LocaleManager so resources follow the app's chosen
 * language, and makes sp text sizes render the same as dp. A subclass can register the inner
 * LanguageReceiver and keep it in languageReceiver: a broadcast whose msg extra is
 * "LANGUAGE_START" recreates the activity, and "LANGUAGE_END" calls the onLanguageEnd hook.
 * onDestroy unregisters a stored receiver and clears the field.
 */
package com.brivolia.touchretouch.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.brivolia.touchretouch.support.LocaleManager;

public class BaseActivity extends Activity {

    /**
     * Must hold only a receiver that was actually registered, because onDestroy calls
     * unregisterReceiver on any non-null value.
     */
    public LanguageReceiver languageReceiver;

    @Override
    protected void attachBaseContext(Context newBase) {

        super.attachBaseContext(LocaleManager.createLocalizedContext(newBase));
    }

    /**
     * Empty hook that runs when a LANGUAGE_END broadcast arrives; subclasses override it.
     */
    public void onLanguageEnd() {

    }

    public void restartActivity() {
        recreate();
    }

    @Override
    public Resources getResources() {
        // 字体缩放与屏幕密度保持一致，不随系统字体大小变化
        Resources res = super.getResources();
        // This changes the DisplayMetrics inside the returned Resources on every call, so later sp
        // conversions match dp: at density 2.0, 14sp becomes 28px.
        res.getDisplayMetrics().scaledDensity = res.getDisplayMetrics().density;
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (languageReceiver != null) {
            unregisterReceiver(languageReceiver);
            languageReceiver = null;
        }
    }

    public class LanguageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a msg extra is dropped here, because a switch on a null String
            // would throw.
            if (intent.getStringExtra("msg") == null) {
                return;
            }
            String code = intent.getStringExtra("msg");
            switch (code) {

                case "LANGUAGE_START":
                    restartActivity();
                    break;
                case "LANGUAGE_END":
                    onLanguageEnd();
                    break;
                default:

                    break;
            }
        }
    }
}
