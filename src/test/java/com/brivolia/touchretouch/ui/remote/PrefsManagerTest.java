/*
 * Writes through one PrefsManager accessor and reads through the other, then reads the raw
 * SharedPreferences file named after the package plus SpUtil. The results show that getPrefs and
 * getDefault both read and write that one file.
 */
package com.brivolia.touchretouch.ui.remote;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.brivolia.touchretouch.LocalCdnApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsManagerTest {

    @After
    public void dropPrefs() {
        // Clears the cached instance so the next test builds its own.
        LocalCdnApplication.clearInstance(PrefsManager.class);
    }

    /** The ad pacing is written through getPrefs() on some screens and getDefault() on others. */
    @Test
    public void everyNameReachesTheAppsOnePreferenceFile() {
        Application app = RuntimeEnvironment.getApplication();
        // Starts from a fresh PrefsManager bound to this test's application.
        LocalCdnApplication.clearInstance(PrefsManager.class);
        PrefsManager.getInstance().getPrefs().putLong("lastPopAdTime", 42L);
        PrefsManager.getInstance().getDefault().put("saveTime", 3);
        assertEquals(42L, PrefsManager.getInstance().getDefault().getLong("lastPopAdTime", 0));
        assertEquals(3, PrefsManager.getInstance().getPrefs().getInt("saveTime", 0));
        // Opened directly, bypassing PrefsManager, to show where the values landed.
        SharedPreferences file = app.getSharedPreferences(app.getPackageName() + "SpUtil", Context.MODE_PRIVATE);
        assertEquals(42L, file.getLong("lastPopAdTime", 0));
        assertEquals(3, file.getInt("saveTime", 0));
    }
}
