/*
 * Keeps small usage flags in the "StatusData" preference store: whether the app has been used
 * before, the last day it was used, and a cached answer on whether the SIM country is the US or
 * Mexico. Every read and write goes straight to the store, so the values last across launches.
 */
package com.brivolia.touchretouch.data;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.brivolia.touchretouch.MyApplication;
import com.brivolia.touchretouch.ui.remote.PrefsManager;
import com.brivolia.touchretouch.ui.remote.SharedPrefsWrapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UsageStatus {
    private static volatile UsageStatus instance;
    /**
     * Used to access and store usage-status data.
     */
    private SharedPrefsWrapper statusStore;

    private UsageStatus() {
        statusStore = PrefsManager.getInstance().get("StatusData");
    }

    public static UsageStatus getInstance() {
        if (instance == null) {
            synchronized (UsageStatus.class) {
                if (instance == null) {
                    instance = new UsageStatus();
                }
            }
        }
        return instance;
    }

    public boolean isFirstUse() {
        // Defaults to true until markNotFirstUse writes false.
        return statusStore.getBoolean2("isFirstUseApp", true);
    }

    /**
     * Compares yyyy-MM-dd strings, so a missing date or any other calendar day counts as new until
     * updateLastUseDate stores today's string.
     */
    public boolean isNewDay() {
        String lastUseDate = statusStore.getString2("lastUseDate", "");
        String today = dateFormat.format(new Date());
        return TextUtils.isEmpty(lastUseDate) || !lastUseDate.equals(today);
    }

    /**
     * 根据SIM卡的国家码判断是否为美国或墨西哥用户，结果缓存在"UsOrMxFlag"中
     *
     * @return SIM卡国家码为US或MX时返回true，否则返回false
     */
    public boolean isUsOrMx() {
        // Flag values: -1 not worked out yet, 1 for US or Mexico, 2 for elsewhere. The SIM country
        // code is upper-cased and checked for US or MX, so "mx" gives true and stores 1. A missing
        // TelephonyManager, a null code or an empty code gives false and stores 2.
        int usOrMxFlag = statusStore.getInt2("UsOrMxFlag", -1);
        if (usOrMxFlag == -1) {
            TelephonyManager tm = (TelephonyManager) MyApplication.appContext.getSystemService(Context.TELEPHONY_SERVICE);
            String simCountryIso = null;
            if (tm != null) {
                simCountryIso = tm.getSimCountryIso();
                if (simCountryIso != null)
                    simCountryIso = simCountryIso.toUpperCase(Locale.US);
            }
            boolean usOrMx = simCountryIso != null && ((simCountryIso.contains("US")) || (simCountryIso.contains("MX")));
            statusStore.putInt2("UsOrMxFlag", usOrMx ? 1 : 2);
            return usOrMx;
        } else if (usOrMxFlag == 1) {//当前处于美国或者墨西哥
            return true;
        } else {//当前处于除了美国,墨西哥的国家
            return false;
        }
    }

    public void markNotFirstUse() {
        statusStore.putBoolean2("isFirstUseApp", false);
    }

    /**
     * The argument maps inversely to the stored form: 0 stores 1 (US or Mexico), and any other
     * value stores 2.
     */
    public void setUsOrMxFlag(int usOrMxFlag) {
        if (usOrMxFlag == 0) statusStore.putInt2("UsOrMxFlag", 1);
        else statusStore.putInt2("UsOrMxFlag", 2);
    }

    public void updateLastUseDate() {
        statusStore.putString2("lastUseDate", dateFormat.format(new Date()));
    }

    /**
     * Uses the default locale and is shared by isNewDay and updateLastUseDate, so the stored and
     * compared dates have the same format.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
}
