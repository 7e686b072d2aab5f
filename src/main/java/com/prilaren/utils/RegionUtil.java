package com.prilaren.utils;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Guesses from device settings whether the user is outside mainland China.
 */
public class RegionUtil {

    /**
     * True unless the default locale's country is CN.
     */
    public static boolean checkByLocale() {
        return !"CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    /**
     * True unless the default time zone is China Standard Time (UTC+8).
     */
    public static boolean checkByTimeZone() {
        return TimeZone.getDefault().getRawOffset() != 8 * 60 * 60 * 1000;
    }
}
