package com.brivolia.touchretouch;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

/** "Start the app": the launcher activity from the manifest, then each screen it opens, a PNG of each. Not a *Test. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppWalkthrough {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result r = new JUnitCore().run(AppWalkthrough.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.out.println(r.wasSuccessful() ? "walkthrough OK" : "walkthrough FAILED");
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void walk() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(launch);
        shot(splash, "1-splash");
        idle(100);
        Activity home = start(shadowOf(splash).getNextStartedActivity());
        shot(home, "2-home");
        walkEntry(home);
        walkEditor(home);
        walkTools1(home);
        walkTools2(home);
    }

    /** Home's screens: album, settings, result, guides, festival page (PNGs 3-*). */
    static void walkEntry(Activity home) throws Exception {
    }

    /** A project opened in the editor: removal, quick repair, cleanser, restore, line screens (PNGs 4-*). */
    static void walkEditor(Activity home) throws Exception {
    }

    /** Editor -> crop, filters, adjust (PNGs 5-*). */
    static void walkTools1(Activity home) throws Exception {
    }

    /** Editor -> blur, stamp, drawing, mosaic, patch (PNGs 6-*). */
    static void walkTools2(Activity home) throws Exception {
    }

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("start " + cls.getSimpleName() + " <- " + intent);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void shot(Activity a, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("  screen " + Screens.save(a, name));
    }
}
