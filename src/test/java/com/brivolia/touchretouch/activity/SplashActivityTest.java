/*
 * Launches SplashActivity through the package's launch intent and checks its storage-permission
 * gate. When permission is granted, the splash starts MainActivity, finishes, creates the retouch
 * folders on external storage and loads the config with its languages. A denial, or an empty
 * result, leaves a MessageDialog showing and the splash running. That dialog's button opens this
 * app's details page in system settings and finishes the splash.
 */
package com.brivolia.touchretouch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;

import com.brivolia.touchretouch.Fixtures;
import com.brivolia.touchretouch.LocalCdnApplication;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.data.ConfigManager;
import com.brivolia.touchretouch.dialog.MessageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The launcher's storage-permission gate. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = LocalCdnApplication.class)
public class SplashActivityTest {
    /**
     * Write comes first, in the same order the result callback is given; the denial test checks
     * that write is the first permission requested.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private static SplashActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from Robolectric's package manager for this package, as a
        // launcher tap would produce.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Fixtures.start(SplashActivity.class, launch);
    }

    @Test
    public void grantedMakesTheFoldersLoadsTheConfigAndOpensHome() {
        // External storage is reported as mounted and both permissions are granted before launch,
        // so the granted path runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        SplashActivity splash = launch();
        Fixtures.idle(100);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        File config = new File(Environment.getExternalStorageDirectory(), "retouch/.works/config");
        // The config folder may appear later, so this polls for up to 50 × 100 ms = 5 s before the
        // assertion below.
        for (int i = 0; i < 50 && !config.isDirectory(); i++) {
            Fixtures.idle(100);
        }
        assertTrue(config.isDirectory());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "retouch/.temp").isDirectory());
        assertNotNull(ConfigManager.getInstance().getConfig());
        assertFalse(ConfigManager.getInstance().getLanguages().isEmpty());
    }

    @Test
    public void deniedShowsTheMessageWhoseButtonOpensTheAppSettings() {
        SplashActivity splash = launch();
        Fixtures.idle(100);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // The denial for both permissions is delivered straight to the callback, as the system
        // would after its prompt.
        splash.onRequestPermissionsResult(10, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(splash.isFinishing());
        dialog.findViewById(R.id.tvButton).performClick();
        // Idling with 0 runs work already posted by the click before the started intent is read.
        Fixtures.idle(0);

        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + splash.getPackageName(), settings.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void anInterruptedRequestIsNoGrant() {
        SplashActivity splash = launch();
        Fixtures.idle(100);
        // An empty results array, as when the request is cut short, is handled like a denial: the
        // dialog shows and the splash stays.
        splash.onRequestPermissionsResult(10, STORAGE, new int[0]);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(splash.isFinishing());
    }
}
