/*
 * Builds the SDK configuration from fixed identifier strings, three boolean settings and the
 * feedback version type, returning a new object on each call.
 */
package com.brivolia.touchretouch;

import lib.core.SdkConfig;

import com.prilaren.feedback.VersionType;

public final class AppConfig {
    private static final VersionType feedbackVersion = VersionType.VERSION_GP;

    public static SdkConfig createConfig() {
        SdkConfig config = new SdkConfig("ADMOB_AD_UNIT_ID_1", "ADMOB_AD_UNIT_ID_2", "FACEBOOK_PLACEMENT_ID_1", "FACEBOOK_PLACEMENT_ID_2", true, false, false, "ADMOB_APP_ID", "APP_KEY", "", "gzy", feedbackVersion);
        return config;
    }
}
