/*
 * Drives the result screen under Robolectric and checks its watermark, gallery save, rating
 * prompt, sharing, unlock dialogs and home button. Each test builds a new project, opens it in the
 * editor, taps save, and builds ResultActivity from the intent the editor starts. result() stores
 * that project and controller in static fields, which later assertions read, so it must run before
 * them. until() and next() poll the main looper in 100 ms steps, so saves, toasts and activity
 * starts that land later are waited for rather than assumed. save() compares the gallery folder's
 * listing before and after the tap to find the one new file.
 */
package com.brivolia.touchretouch.activity;

import static com.brivolia.touchretouch.activity.MainActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivolia.touchretouch.AppState;
import com.brivolia.touchretouch.Fixtures;
import com.brivolia.touchretouch.LocalCdnApplication;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.bean.Config;
import com.brivolia.touchretouch.bean.Project;
import com.brivolia.touchretouch.billing.VipManager;
import com.brivolia.touchretouch.data.StoragePaths;
import com.brivolia.touchretouch.dialog.FreeRateDialog;
import com.brivolia.touchretouch.dialog.PurchaseDialog;
import com.brivolia.touchretouch.dialog.StarRateDialog;
import com.brivolia.touchretouch.dialog.TipsDialog;
import com.brivolia.touchretouch.dialog.WatermarkVIPDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The result screen, reached by saving in the editor. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = LocalCdnApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultActivityTest {

    /** As at a process start: no ad watched, no project opened yet. */
    @Before
    public void freshProcess() {
        // These static flags outlive a single test, so each test resets them. The ad test later
        // asserts that hasChanged turned true, which only proves something if it started false.
        AppState.hasChanged = false;
        AppState.isDirty = false;
        AppState.lastFilePath = null;
    }

    /** Runs the main looper until the condition holds (at most 10 s, like the other waits). */
    static void until(BooleanSupplier condition) {
        // The condition is checked before any idling, so one that already holds returns at once.
        // Each miss idles 100 ms. The assertion fails on the 101st check, which caps the wait at
        // 100 × 100 ms = 10 s.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue(i < 100);
            Fixtures.idle(100);
        }
    }

    static Intent next(Activity activity) {
        // A lambda cannot assign a local variable, so a one-element array carries out the intent
        // that ended the loop. getNextStartedActivity removes the intent it returns from the
        // shadow's queue, so repeated calls hand back successive starts in order.
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static Project project;
    static ActivityController<ResultActivity> screen;

    /** A 600x400 photo opened from the album into the editor, saved, and the result screen it opens. */
    static ResultActivity result() throws Exception {
        // The 600x400 size is what the pixel comparisons in the watermark tests rely on.
        project = Fixtures.newProject(600, 400);
        EditActivity editor = Fixtures.start(EditActivity.class, Fixtures.projectIntent(EditActivity.class, project, 2));
        // The editor gets 500 ms of looper time before save is tapped.
        Fixtures.idle(500);
        click(editor.findViewById(R.id.ivSave));
        Intent intent = next(editor);
        assertEquals(ResultActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume. The controller stays in the static field
        // alongside the project.
        screen = Robolectric.buildActivity(ResultActivity.class, intent).setup();
        Fixtures.idle(100);
        return screen.get();
    }

    /** The image the save button wrote into the gallery folder. */
    static Bitmap save(ResultActivity result) {
        File gallery = new File(StoragePaths.getInstance().getCameraDir());
        // This is a snapshot of the gallery taken before the tap, so that files left by earlier
        // saves are not counted.
        List<String> before = Arrays.asList(gallery.list());
        // The toast is cleared so the wait below needs a toast from this tap. On a second save in
        // the same test, the earlier success toast would otherwise end the wait at once.
        ShadowToast.reset();
        click(result.findViewById(R.id.btnSave));
        until(() -> result.getString(R.string.Successfully_Saved).equals(ShadowToast.getTextOfLatestToast()));
        List<String> saved = new ArrayList<>(Arrays.asList(gallery.list()));
        // After removing the old names, exactly one new file must remain, and its name must be
        // digits followed by .png.
        saved.removeAll(before);
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).matches("\\d+\\.png"));
        return BitmapFactory.decodeFile(new File(gallery, saved.get(0)).getPath());
    }

    /**
     * Walks a's dimensions and compares the packed colour of each pixel, so b must be at least as
     * large as a.
     */
    static int differingPixels(Bitmap a, Bitmap b) {
        int count = 0;
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) {
                    count++;
                }
            }
        }
        return count;
    }

    /** A mail app on the device, to take the feedback. */
    static void mailApp() {
        // Registers an activity for a SENDTO mailto intent in Robolectric's package manager, so
        // the feedback path finds an app to resolve to.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail.app";
        mail.activityInfo.name = "mail.app.Compose";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);
    }

    static long shown(Class<? extends Dialog> kind) {
        // Counts every dialog of the given class shown so far, including ones already dismissed.
        return ShadowDialog.getShownDialogs().stream().filter(kind::isInstance).count();
    }

    static boolean watermarkShown(ResultActivity result) {
        // Both the watermark image and its remove button must be visible; if either is hidden,
        // this reports no watermark.
        return result.findViewById(R.id.ivWatermark).getVisibility() == View.VISIBLE
                && result.findViewById(R.id.btnRemoveWatermark).getVisibility() == View.VISIBLE;
    }

    @Test
    public void saveWritesTheWatermarkedImageIntoTheGallery() throws Exception {
        ResultActivity result = result();
        assertTrue(watermarkShown(result));
        Bitmap saved = save(result);
        Bitmap image = Fixtures.photo(600, 400);
        assertEquals(600, saved.getWidth());
        // More than 500 changed pixels against the reference photo shows the mark was actually
        // drawn into the saved file.
        int marked = differingPixels(saved, image);
        assertTrue(marked > 500);
        // Only the bottom-right corner carries it.
        assertEquals(0, differingPixels(Bitmap.createBitmap(saved, 0, 0, 300, 200), Bitmap.createBitmap(image, 0, 0, 300, 200)));
    }

    @Test
    public void trialSavesWithoutTheWatermark() throws Exception {
        // The trial starts before the screen is built, so the screen opens unmarked and the save
        // matches the reference pixel for pixel.
        VipManager.startFreeTrial(7);
        ResultActivity result = result();
        assertFalse(watermarkShown(result));
        assertEquals(0, differingPixels(save(result), Fixtures.photo(600, 400)));
    }

    @Test
    public void firstSaveAsksForStarsLowOpensFeedbackHighTheStore() throws Exception {
        // The mail app must be registered before the low rating below launches feedback.
        mailApp();
        ResultActivity result = result();
        save(result);
        StarRateDialog stars = (StarRateDialog) ShadowDialog.getLatestDialog();
        assertTrue(stars.isShowing());
        LinearLayout starView = stars.findViewById(R.id.starView);

        // Tapping child 1 (a low star) must start a SENDTO feedback intent; tapping child 4 (a
        // high star) must start the store's market link.
        click(starView.getChildAt(1));
        assertEquals(Intent.ACTION_SENDTO, next(result).getAction());
        click(starView.getChildAt(4));
        assertEquals("market://details?id=" + result.getPackageName(), next(result).getDataString());
        // The 300 ms idle lets the dialog close after the store is opened.
        Fixtures.idle(300);
        assertFalse(stars.isShowing());

        // After a second save, the shown count stays at one, so the star prompt appears only on
        // the first save.
        save(result);
        assertEquals(1, shown(StarRateDialog.class));
    }

    @Test
    public void shareSendsTheWatermarkedCopyAndInstagramWithoutTheAppShowsTheToast() throws Exception {
        ResultActivity result = result();
        // Share wraps an ACTION_SEND in a chooser. The streamed file is the project image's name
        // with a "watermark-" prefix, and it must exist on disk.
        click(result.findViewById(R.id.btnShare));
        Intent chooser = next(result);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("watermark-" + project.image));
        assertTrue(new File(project.getWatermarkImagePath()).isFile());

        // No app is registered for btnIns, so the tap ends in the unable-to-find-application
        // toast.
        click(result.findViewById(R.id.btnIns));
        until(() -> result.getString(R.string.unable_to_find_application_action).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void freeRateGrantsTheSevenDayTrialAfterTheDelay() throws Exception {
        // Forces the probability setting so that the remove-watermark tap opens FreeRateDialog, as
        // the cast below expects.
        Config.set100PercentProbability();
        ResultActivity result = result();
        click(result.findViewById(R.id.btnRemoveWatermark));
        FreeRateDialog rate = (FreeRateDialog) ShadowDialog.getLatestDialog();
        click(rate.findViewById(R.id.tvSure));
        assertEquals("market://details?id=" + result.getPackageName(), next(result).getDataString());
        // After 4900 ms the trial is still off; after 200 ms more (5100 ms in all) it is on, so
        // the grant lands between those two points after tvSure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertFalse(VipManager.canUseTrialFeatures());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(VipManager.canUseTrialFeatures());
        assertFalse(watermarkShown(result));
        // The thanks intent is read from the application's shadow, not the activity's. Its "type"
        // extra selects the ThanksRating dialog, whose tvSure finishes the host activity.
        Intent thanks = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GlobalDialogActivity.class.getName(), thanks.getComponent().getClassName());
        assertEquals("ThanksRating", thanks.getStringExtra("type"));
        GlobalDialogActivity host = Fixtures.start(GlobalDialogActivity.class, thanks);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvSure));
        assertTrue(host.isFinishing());
    }

    @Test
    public void adUnlocksAndWithoutNetworkTheAdDialogComesBackAtOnce() throws Exception {
        Config.set100PercentAdProbability();
        ResultActivity result = result();
        ConnectivityManager connectivity = (ConnectivityManager) result.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored for the second half of the test.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the ad dialog's tvSure only shows the connection-failed toast
        // and the watermark stays.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(result.findViewById(R.id.btnRemoveWatermark));
        WatermarkVIPDialog ad = (WatermarkVIPDialog) ShadowDialog.getLatestDialog();
        click(ad.findViewById(R.id.tvSure));
        assertEquals(result.getString(R.string.Network_connection_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(watermarkShown(result));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back and purchase probability forced, the next tap shows the same ad
        // dialog instance again. Its tvSure then hides the watermark and sets AppState.hasChanged.
        Config.set100PercentPurchaseProbability();
        click(result.findViewById(R.id.btnRemoveWatermark));
        assertTrue(ad.isShowing());
        click(ad.findViewById(R.id.tvSure));
        until(() -> !watermarkShown(result));
        assertTrue(AppState.hasChanged);
    }

    @Test
    public void purchaseStaysUnpaid() throws Exception {
        Config.set100PercentPurchaseProbability();
        ResultActivity result = result();
        click(result.findViewById(R.id.btnRemoveWatermark));
        // The purchase dialog may appear later than the tap, so this waits for it.
        until(() -> ShadowDialog.getLatestDialog() instanceof PurchaseDialog);
        Dialog purchase = ShadowDialog.getLatestDialog();
        // btnOk closes the purchase dialog without unlocking anything: the watermark stays and no
        // trial starts.
        click(purchase.findViewById(R.id.btnOk));
        assertFalse(purchase.isShowing());
        assertTrue(watermarkShown(result));
        assertFalse(VipManager.canUseTrialFeatures());
    }

    @Test
    public void homeAsksToSaveWhenUnsaved() throws Exception {
        ResultActivity result = result();
        // Before any save, home asks first, and cancel still goes on to MainActivity.
        click(result.findViewById(R.id.ivHome));
        TipsDialog ask = (TipsDialog) ShadowDialog.getLatestDialog();
        assertEquals(result.getString(R.string.You_have_not_saved_your_work), ((TextView) ask.findViewById(R.id.tvMessage)).getText().toString());
        click(ask.findViewById(R.id.tvCancel));
        assertEquals(MainActivity.class.getName(), next(result).getComponent().getClassName());

        // Once the image is saved, home goes straight to MainActivity. The TipsDialog count of one
        // shows the question came only the first time.
        save(result);
        click(result.findViewById(R.id.ivHome));
        assertEquals(MainActivity.class.getName(), next(result).getComponent().getClassName());
        assertEquals(1, shown(TipsDialog.class));
    }
}
