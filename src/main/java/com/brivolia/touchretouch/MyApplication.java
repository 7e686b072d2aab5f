/*
 * Sets up process-wide services when the app starts and records screen measurements in static
 * fields. onCreate initialises libraries in a fixed order, measures the display and the system
 * bars, and registers lifecycle callbacks that keep ActivityTracker's activity list and current
 * activity up to date. A download-problem listener uses that current activity to show an
 * AskDialog, whose cancel button leads to feedback through FeedbackDialogListener.
 */
package com.brivolia.touchretouch;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;

import lib.core.SdkManager;
import app.cdn.CdnManager;
import lib.core.setup.SetupManager;
import lib.core.tracking.PageTracker;
import app.util.FileUtil;

import com.brivolia.touchretouch.billing.VipManager;
import com.brivolia.touchretouch.dialog.AskDialog;
import com.brivolia.touchretouch.festival.FestivalManager;
import com.brivolia.touchretouch.history.ActivityTracker;
import com.brivolia.touchretouch.support.LocaleManager;
import com.brivolia.touchretouch.ui.remote.PrefsManager;
import com.prilaren.utils.EncryptShaderUtil;

public class MyApplication extends Application {
    public static Context appContext;
    public static int contentHeight;
    public static int navigationBarHeight;
    public static int screenHeight;
    public static int screenWidth;
    public static int statusBarHeight;
    public static int totalHeight;

    @Override
    protected void attachBaseContext(Context context) {
        // This runs before onCreate, so preferences are initialised here and the base context
        // becomes the one LocaleManager returns for the app language.
        PrefsManager.getInstance().init(context);
        super.attachBaseContext(LocaleManager.initAppLanguage(context));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        new Handler(Looper.getMainLooper());
        appContext = getApplicationContext();
        EncryptShaderUtil.instance.init(appContext, true);
        // appContext is assigned first because the setup calls that follow receive it.
        SdkManager.init(appContext, AppConfig.createConfig());
        FileUtil.context = appContext;
        VipManager.init(appContext);
        FestivalManager.getInstance().loadFestival(null);
        WindowManager mWinManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // screenHeight is the default display height; totalHeight below adds the navigation bar
        // height to it.
        screenWidth = mWinManager.getDefaultDisplay().getWidth();
        screenHeight = mWinManager.getDefaultDisplay().getHeight();
        // getIdentifier returns 0 when the platform has no such dimension, so each bar height then
        // falls back to 0.
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navigationBarHeight = getResources().getDimensionPixelSize(resourceId);
        } else {
            navigationBarHeight = 0;
        }
        int resourceId2 = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId2 > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId2);
        } else {
            statusBarHeight = 0;
        }
        // Example: a 1080x2160 display with a 126 px navigation bar and a 63 px status bar gives
        // totalHeight 2286 and contentHeight 2097.
        totalHeight = screenHeight + navigationBarHeight;
        contentHeight = screenHeight - statusBarHeight;
        StringBuilder sb = new StringBuilder();
        sb.append("宽" + screenWidth + "总高" + totalHeight + ",高" + contentHeight + ",显示高" + screenHeight + ",状态栏" + statusBarHeight + ",导航栏" + navigationBarHeight);
        Log.i("屏幕宽高-", sb.toString());
        PageTracker.init(false, this);
        SetupManager.init(false, this);
        // Activities are added on create and removed on destroy, and the most recently resumed one
        // becomes current; a resume also reports the class's canonical name to PageTracker.
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityTracker.getInstance().addActivity(activity);
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
                PageTracker.onPageResumed(activity.getClass().getCanonicalName());
                ActivityTracker.getInstance().setCurrentActivity(activity);
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
                ActivityTracker.getInstance().removeActivity(activity);
            }
        });
        // Shows a dialog on the current activity when a download problem is reported.
        CdnManager.getInstance().setListener(() -> {
            Activity activity = ActivityTracker.getInstance().getCurrentActivity();
            // Nothing is shown when no activity is current or it is finishing; otherwise the
            // dialog is built inside runOnUiThread so the views are created on the main thread.
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                activity.runOnUiThread(() -> {
                    AskDialog dialog = new AskDialog(activity);
                    dialog.setCallback(new FeedbackDialogListener(this, dialog, activity));
                    dialog.setSureText(getString(R.string.OK));
                    dialog.setCancelText(getString(R.string.Give_feedback_to_us));
                    dialog.setTipsText(getString(R.string.network_download_has_some_problem));
                    dialog.show();
                });
            }
        });
    }
}
