// Stand-in for the billing service: nothing can be bought here (always unpaid); the free trial is kept for real.
package com.brivolia.touchretouch.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.brivolia.touchretouch.bean.BaseEvent;

import org.greenrobot.eventbus.EventBus;

public final class VipManager {
    private static final String TAG = "VipManager";
    private static final String PREFS = "vip_state";
    private static final String KEY_TRIAL_START = "trial_start";
    private static final String KEY_TRIAL_END = "trial_end";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    /** Event type the screens refresh on. */
    private static final int EVENT_VIP_CHANGED = 1000;
    private static final String PRICE = "$2.99";
    private static final String CHRISTMAS_PRICE = "$1.99";

    private static Context context;

    private VipManager() {
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
    }

    /**
     * Paid VIP. There is no store behind the stand-in, so nothing is ever paid.
     */
    public static boolean canUseVipFeatures() {
        return false;
    }

    public static boolean isVip() {
        return canUseVipFeatures();
    }

    public static boolean isVipUnlocked() {
        return canUseVipFeatures();
    }

    public static boolean hasPurchasedVip() {
        return canUseVipFeatures();
    }

    /**
     * VIP, or a free trial that started in the past and has not yet ended. A clock set before the
     * trial's start does not count as inside the trial.
     */
    public static boolean canUseTrialFeatures() {
        if (canUseVipFeatures()) {
            return true;
        }
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return false;
        }
        long start = prefs.getLong(KEY_TRIAL_START, 0L);
        long end = prefs.getLong(KEY_TRIAL_END, 0L);
        long now = System.currentTimeMillis();
        return start > 0 && start <= now && now < end;
    }

    /**
     * Grants the trial from now for the given number of days.
     */
    public static void startFreeTrial(int days) {
        SharedPreferences prefs = prefs();
        if (prefs == null || days <= 0) {
            return;
        }
        long now = System.currentTimeMillis();
        prefs.edit()
                .putLong(KEY_TRIAL_START, now)
                .putLong(KEY_TRIAL_END, now + days * DAY_MS)
                .apply();
        notifyChanged();
    }

    public static String getVipPrice() {
        return PRICE;
    }

    /**
     * festivalState 1 is Christmas, which has its own price.
     */
    public static String getPrice(int festivalState) {
        return festivalState == 1 ? CHRISTMAS_PRICE : PRICE;
    }

    public static void showPurchaseOptions(Activity activity) {
        purchase(activity);
    }

    public static void launchPurchase(Activity activity) {
        purchase(activity);
    }

    public static void startPurchase(Activity activity) {
        purchase(activity);
    }

    public static void openVip(Activity activity) {
        purchase(activity);
    }

    /**
     * With no store the attempt ends at once, unpaid; the screens are still told it ended.
     */
    private static void purchase(Activity activity) {
        Log.i(TAG, "No billing service: purchase not completed");
        notifyChanged();
    }

    private static void notifyChanged() {
        EventBus.getDefault().post(new BaseEvent(EVENT_VIP_CHANGED));
    }

    private static SharedPreferences prefs() {
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
