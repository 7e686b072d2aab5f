/*
 * Holds configured percentages and the version code they apply to; getConfigUrl builds the CDN
 * address of config/config.json. The plain getters return the stored values. The ByVersion getters
 * return 0 unless versionCode is at least 33. The static set100Percent methods write to the shared
 * instance held by ConfigManager, not to the receiver, to force one outcome.
 */
package com.brivolia.touchretouch.bean;

import app.cdn.CdnManager;

import com.brivolia.touchretouch.data.ConfigManager;

public class Config {
    private static final String TAG = "Config";
    private int versionCode;
    private int probability;
    private int purchaseProbability;
    private int adProbability;
    private int quickRepairProbability;
    private int filterAdProbability;

    public int getAdProbability() {
        return adProbability;
    }

    /**
     * Example: versionCode 32 with adProbability 50 yields 0, while versionCode 33 yields 50.
     */
    public int getAdProbabilityByVersion() {
        return versionCode >= 33 ? adProbability : 0;
    }

    public int getFilterAdProbability() {
        return filterAdProbability;
    }

    public int getFilterAdProbabilityByVersion() {
        return versionCode >= 33 ? filterAdProbability : 0;
    }

    /**
     * CdnManager resolves this relative path against its CDN base.
     */
    public static String getConfigUrl() {
        return CdnManager.getInstance().buildUrl(true, "config/config.json");
    }

    public int getProbability() {
        return probability;
    }

    public int getProbabilityByVersion() {
        return versionCode >= 33 ? probability : 0;
    }

    public int getPurchaseProbability() {
        return purchaseProbability;
    }

    public int getPurchaseProbabilityByVersion() {
        return versionCode >= 33 ? purchaseProbability : 0;
    }

    public int getQuickRepairProbability() {
        return quickRepairProbability;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * Forces the ad outcome on the shared config by zeroing probability and purchaseProbability.
     * It leaves filterAdProbability and quickRepairProbability unchanged.
     */
    public static void set100PercentAdProbability() {
        Config config = ConfigManager.getInstance().getConfig();
        config.probability = 0;
        config.purchaseProbability = 0;
        config.adProbability = 100;
    }

    /**
     * Only filterAdProbability changes; every other value keeps what the config already held.
     */
    public static void set100PercentFilterAdProbability() {
        ConfigManager.getInstance().getConfig().filterAdProbability = 100;
    }

    /**
     * Same pattern as set100PercentAdProbability, with probability as the only nonzero value of
     * the three.
     */
    public static void set100PercentProbability() {
        Config config = ConfigManager.getInstance().getConfig();
        config.probability = 100;
        config.purchaseProbability = 0;
        config.adProbability = 0;
    }

    /**
     * Same pattern, with purchaseProbability as the only nonzero value of the three.
     */
    public static void set100PercentPurchaseProbability() {
        Config config = ConfigManager.getInstance().getConfig();
        config.probability = 0;
        config.purchaseProbability = 100;
        config.adProbability = 0;
    }

    /**
     * Sets only quickRepairProbability, which this class reads through a plain getter and no
     * version-gated one.
     */
    public static void set100PercentQuickProbability() {
        ConfigManager.getInstance().getConfig().quickRepairProbability = 100;
    }

    public void setAdProbability(int adProbability) {
        this.adProbability = adProbability;
    }

    public void setFilterAdProbability(int filterAdProbability) {
        this.filterAdProbability = filterAdProbability;
    }

    public void setProbability(int probability) {
        this.probability = probability;
    }

    public void setPurchaseProbability(int purchaseProbability) {
        this.purchaseProbability = purchaseProbability;
    }

    public void setQuickRepairProbability(int quickRepairProbability) {
        this.quickRepairProbability = quickRepairProbability;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    @Override
    public String toString() {
        return "Config{" +
                "versionCode=" + versionCode +
                ", probability=" + probability +
                ", purchaseProbability=" + purchaseProbability +
                ", adProbability=" + adProbability +
                ", quickRepairProbability=" + quickRepairProbability +
                ", filterAdProbability=" + filterAdProbability +
                '}';
    }
}
