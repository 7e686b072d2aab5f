/*
 * Checks the settings screen's labels and tabs, the language dialog that recreates screens in the
 * chosen language, and the survey for wishing another language. It reuses click from
 * MainActivityTest and next and until from ResultActivityTest. An @After hook sets the language
 * back to English, so a language chosen in one test does not carry into the next.
 */
package com.brivolia.touchretouch.activity;

import static com.brivolia.touchretouch.activity.MainActivityTest.click;
import static com.brivolia.touchretouch.activity.ResultActivityTest.next;
import static com.brivolia.touchretouch.activity.ResultActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivolia.touchretouch.Fixtures;
import com.brivolia.touchretouch.LocalCdnApplication;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.support.LocaleManager;
import com.brivolia.touchretouch.ui.remote.PrefsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, and the language dialogs it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalCdnApplication.class)
public class SettingActivityTest {

    @After
    public void english() {
        // The chosen language is kept in preferences (the Spanish test reads it back there), so it
        // must be reset after each test.
        LocaleManager.setLanguage("en");
    }

    static SettingActivity settings() {
        // Storage is mounted before the activity is built, and the looper then gets 100 ms to
        // settle the screen.
        Fixtures.mountStorage();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Fixtures.idle(100);
        return settings;
    }

    static String text(View root, int id) {
        // Reads a TextView's text under root as a plain String.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsVersionAndPriceAndItsTabsLeadOn() {
        SettingActivity settings = settings();
        assertEquals("Version 1.3.3", text(settings.getWindow().getDecorView(), R.id.tvAppVersion));
        assertEquals("$2.99", text(settings.getWindow().getDecorView(), R.id.tvPrice));
        // No festival today: the plain VIP tab.
        until(() -> settings.tabVip.getVisibility() == View.VISIBLE && settings.tabVipChristmasUpdate.getVisibility() == View.GONE);

        click(settings.tabVip);
        assertEquals(View.VISIBLE, settings.tabVip.getVisibility());
        // Tapping the VIP tab leaves it visible and shows no toast at all.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        click(settings.tabRate);
        // The rating dialog's btnOk opens the store page and stores 100 under ShowRateUsTimes in
        // the default preferences.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        assertEquals("market://details?id=" + settings.getPackageName(), next(settings).getDataString());
        assertEquals(100, PrefsManager.getInstance().getDefault().getInt("ShowRateUsTimes", 0));

        click(settings.tabShare);
        // The share tab starts a chooser. The wrapped send intent's text ends with this package's
        // store id.
        Intent send = next(settings).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + settings.getPackageName()));

        // The mail app is registered first so the feedback tab's SENDTO intent resolves.
        ResultActivityTest.mailApp();
        click(settings.tabFeedback);
        assertEquals(Intent.ACTION_SENDTO, next(settings).getAction());
    }

    @Test
    public void choosingSpanishRecreatesTheScreensInSpanish() {
        Fixtures.mountStorage();
        // The home screen is built too, to check that it is relabelled along with settings.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        click(settings.tabLanguage);
        LinearLayout rows = ShadowDialog.getLatestDialog().findViewById(R.id.tabLanguages);
        // Rows and dividers alternate: English, Spanish.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.ivLanguage).getVisibility());
        assertEquals(settings.getString(R.string.espa_ol), text(rows.getChildAt(2), R.id.tvLanguage));
        click(rows.getChildAt(2));

        // Picking Spanish starts LanguageSplashActivity with "es" in the app_languages extra.
        Intent splash = next(settings);
        assertEquals("es", splash.getStringExtra("app_languages"));
        ActivityController<LanguageSplashActivity> switching = Robolectric.buildActivity(LanguageSplashActivity.class, splash).setup();
        Fixtures.idle(0);
        // Both screens are paused and stopped, then settings is started and resumed again, as if
        // the user came back to it. The controller then holds a new instance, which shows the
        // screen was recreated.
        controller.pause().stop();
        switching.pause().stop();
        controller.start().resume();
        Fixtures.idle(0);

        assertNotSame(settings, controller.get());
        assertEquals("Versión 1.3.3", text(controller.get().getWindow().getDecorView(), R.id.tvAppVersion));
        assertEquals("Álbum", text(home.get().getWindow().getDecorView(), R.id.btnAlbum));
        assertEquals("es", PrefsManager.getInstance().getDefault().getString2("app_languages", null));
        // The settings screen's second resume ends the switch.
        until(() -> switching.get().isFinishing());
    }

    @Test
    public void wishSurveyThanksForAListedLanguageAndForFreeText() {
        // The "other languages" link opens a wish dialog whose first row is Français.
        SettingActivity settings = settings();
        click(settings.tabLanguage);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvOtherLanguages));
        Dialog wish = ShadowDialog.getLatestDialog();
        LinearLayout rows = wish.findViewById(R.id.tabLanguages);
        assertEquals("Français", text(rows.getChildAt(0), R.id.tvLanguage));
        // Submitting with no row chosen leaves the dialog open. After row 2 is tapped, submit
        // closes it and shows the thanks toast.
        click(wish.findViewById(R.id.tvSubmit));
        assertTrue(wish.isShowing());
        click(rows.getChildAt(2));
        click(wish.findViewById(R.id.tvSubmit));
        assertFalse(wish.isShowing());
        assertEquals(settings.getString(R.string.thanks_for_language_submit), ShadowToast.getTextOfLatestToast());

        // The toast is cleared so the second thanks check needs a new toast.
        ShadowToast.reset();
        click(settings.tabLanguage);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvOtherLanguages));
        LinearLayout again = ShadowDialog.getLatestDialog().findViewById(R.id.tabLanguages);
        // The row at getChildCount() - 2 opens a further dialog with a free-text field. Submitting
        // typed text closes it with the same thanks toast.
        click(again.getChildAt(again.getChildCount() - 2));
        Dialog free = ShadowDialog.getLatestDialog();
        ((EditText) free.findViewById(R.id.etContent)).setText("Swiss German (CH)");
        click(free.findViewById(R.id.tvSubmit));
        assertFalse(free.isShowing());
        assertEquals(settings.getString(R.string.thanks_for_language_submit), ShadowToast.getTextOfLatestToast());
    }
}
