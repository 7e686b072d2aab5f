/*
 * Checks how LocaleManager.initAppLanguage picks the language from two saved preferences and the
 * system language, which is English under this test setup. It also checks that the returned
 * context loads strings in that language.
 */
package com.brivolia.touchretouch.support;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.brivolia.touchretouch.LocalCdnApplication;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.ui.remote.PrefsManager;
import com.brivolia.touchretouch.ui.remote.SharedPrefsWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app language chosen at start from the saved choice and the system language (English here). */
@RunWith(RobolectricTestRunner.class)
public class LocaleManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPrefsWrapper prefs;

    @Before
    public void thisAppsPrefs() {
        // Drops the cached PrefsManager so the instance is built afresh for this test's
        // application; the After step does the same so nothing carries into other tests.
        LocalCdnApplication.clearInstance(PrefsManager.class);
        prefs = PrefsManager.getInstance().getDefault();
    }

    @After
    public void dropPrefs() {
        LocalCdnApplication.clearInstance(PrefsManager.class);
    }

    @Test
    public void theSavedLanguageHoldsWhileTheSystemLanguageStays() {
        // The saved system language equals the current one, so the saved app choice, Spanish, is
        // kept.
        prefs.putString("system_languages", "en");
        prefs.putString("app_languages", "es");
        Context context = LocaleManager.initAppLanguage(app);
        assertEquals("es", LocaleManager.getCurrentLanguage());
        assertEquals("Aceptar", context.getString(R.string.OK));
    }

    @Test
    public void aChangedSystemLanguageReplacesTheSavedOne() {
        // The saved system language differs from the current English, so the app language falls
        // back to English and that choice is saved.
        prefs.putString("system_languages", "es");
        prefs.putString("app_languages", "es");
        Context context = LocaleManager.initAppLanguage(app);
        assertEquals("en", LocaleManager.getCurrentLanguage());
        // create reads back the stored app_languages value, with null as the default.
        assertEquals("en", prefs.create("app_languages", null));
        assertEquals("OK", context.getString(R.string.OK));
    }
}
