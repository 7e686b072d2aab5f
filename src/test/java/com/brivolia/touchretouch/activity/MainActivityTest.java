/*
 * Robolectric tests for the home screen under LocalCdnApplication. home() mounts storage, builds
 * the activity and idles the looper. next() takes the next started intent and checks which screen
 * it targets. row() scrolls the recent-projects list to a project and returns its bound holder.
 * click() clicks and idles; GuideActivityTest imports it. The tests cover the album and settings
 * buttons, opening a saved project and deleting it after confirmation, and turning a camera shot
 * into a project, including after the screen is rebuilt from saved state. They also cover the
 * denied-camera message, the purchase dialog and the dismissal of the promo.
 */
package com.brivolia.touchretouch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brivolia.touchretouch.Fixtures;
import com.brivolia.touchretouch.LocalCdnApplication;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.bean.Project;
import com.brivolia.touchretouch.data.DataManager;
import com.brivolia.touchretouch.dialog.AdPicskitDialog;
import com.brivolia.touchretouch.dialog.PurchaseDialog;
import com.brivolia.touchretouch.dialog.TipsDialog;
import com.brivolia.touchretouch.ui.remote.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The home screen. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = LocalCdnApplication.class)
public class MainActivityTest {

    /** Home as the splash leaves it: storage granted and mounted. */
    static MainActivity home() {
        Fixtures.mountStorage();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets work posted during setup run for 100 ms of looper time before the test touches the
        // screen.
        Fixtures.idle(100);
        return home;
    }

    private static Intent next(Activity activity, Class<? extends Activity> screen) {
        // Robolectric hands out each started intent once, so successive calls see successive
        // starts; if nothing was started, the null intent fails the test on the next line.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The row of the project in the recent list, bound and laid out. */
    private static RecyclerView.ViewHolder row(MainActivity home, Project project) {
        RecyclerView list = home.findViewById(R.id.rvProjects);
        // The row's position is taken from DataManager's saved list, so the adapter must show
        // projects in that order.
        List<Project> shown = DataManager.getInstance().getSavedProjects();
        int position = shown.indexOf(project);
        assertTrue(position >= 0);
        // Scrolling and then idling binds the row; findViewHolderForAdapterPosition returns null
        // for a position that is not laid out.
        list.scrollToPosition(position);
        Fixtures.idle(0);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Clicks and lets the main looper run, so that ButterKnife takes the next click too. */
    static void click(View view) {
        // Also imported by GuideActivityTest.
        view.performClick();
        Fixtures.idle(0);
    }

    @Test
    public void buttonsOpenAlbumAndSettings() {
        MainActivity home = home();
        // Each click starts one screen, and next() checks them in click order.
        click(home.findViewById(R.id.btnAlbum));
        next(home, AlbumActivity.class);
        click(home.findViewById(R.id.ivSetting));
        next(home, SettingActivity.class);
    }

    @Test
    public void savedProjectIsListedOpenedAndDeletedAfterConfirm() throws Exception {
        Project project = Fixtures.newProject(120, 90);
        // The project is saved before home is built, so the recent list is shown and includes it.
        project.saveProject(Fixtures.photo(120, 90));
        MainActivity home = home();
        assertEquals(View.VISIBLE, home.findViewById(R.id.recentView).getVisibility());

        RecyclerView.ViewHolder row = row(home, project);
        click(row.itemView);
        Intent editor = next(home, EditActivity.class);
        assertEquals(project.id, editor.getLongExtra("projectId", -1));
        // Opening a saved project sends type 3, against type 1 for a camera shot below.
        assertEquals(3, editor.getIntExtra("type", 0));

        click(row.itemView.findViewById(R.id.ivDelete));
        TipsDialog dialog = (TipsDialog) ShadowDialog.getLatestDialog();
        // Cancel leaves the project saved.
        click(dialog.findViewById(R.id.tvCancel));
        assertNotNull(DataManager.getInstance().findSavedProjectById(project.id));

        // After confirming, the project leaves both the saved and the full project lists, and its
        // image file is deleted.
        click(row(home, project).itemView.findViewById(R.id.ivDelete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm));
        assertNull(DataManager.getInstance().findSavedProjectById(project.id));
        assertNull(DataManager.getInstance().findProjectById(project.id));
        assertFalse(new File(project.getImagePath()).exists());
    }

    @Test
    public void cameraShotBecomesANewProjectInTheEditor() throws Exception {
        // Camera permission is granted up front, so the button launches the camera instead of
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity home = home();
        click(home.findViewById(R.id.btnCamera));

        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Request code 1000 is the one passed back by hand to onActivityResult near the end of
        // this test.
        assertEquals(1000, camera.requestCode);
        assertNotNull(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The camera app writes its shot to the file behind EXTRA_OUTPUT and answers OK.
        try (FileOutputStream os = new FileOutputStream(MainActivity.cameraFile)) {
            // Stands in for the camera app: a 160x120 JPEG is written to the static cameraFile
            // that EXTRA_OUTPUT points at.
            Fixtures.photo(160, 120).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        // No data intent is needed, since the shot is already in the file.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);

        Intent editor = next(home, EditActivity.class);
        assertEquals(1, editor.getIntExtra("type", 0));
        Project project = DataManager.getInstance().findProjectById(editor.getLongExtra("projectId", -1));
        // The new project has the shot's width and its own source image file.
        assertEquals(160, project.width);
        assertTrue(new File(project.getSourceImagePath()).isFile());

        // The app may die while the camera is open; the shot's file comes back with the screen.
        click(home.findViewById(R.id.btnCamera));
        try (FileOutputStream os = new FileOutputStream(MainActivity.cameraFile)) {
            Fixtures.photo(120, 90).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        // The saved state is kept and the static file is cleared, as if the process had died; the
        // rebuilt screen must recover the file path from the Bundle.
        Bundle state = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(home, state);
        MainActivity.cameraFile = null;
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        // The result is delivered to the new instance by calling onActivityResult directly with
        // the camera request code.
        restored.onActivityResult(1000, Activity.RESULT_OK, null);
        project = DataManager.getInstance().findProjectById(next(restored, EditActivity.class).getLongExtra("projectId", -1));
        // Width 120 shows that the second shot, not the first, became the project.
        assertEquals(120, project.width);
    }

    @Test
    public void cameraDeniedShowsTheSettingsMessage() {
        // Clears the static file left over from other tests, so the last assertion tests only this
        // run.
        MainActivity.cameraFile = null;
        MainActivity home = home();
        click(home.findViewById(R.id.btnCamera));
        // Without the permission, the click requests CAMERA instead of launching the camera.
        assertEquals(Manifest.permission.CAMERA, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // -1 is PackageManager.PERMISSION_DENIED, delivered for request code 10.
        home.onRequestPermissionsResult(10, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertEquals(home.getString(R.string.no_camera_permission_tip),
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());
        // No camera file is created when permission is denied.
        assertNull(MainActivity.cameraFile);
    }

    @Test
    public void vipPurchaseStaysUnpaid() {
        MainActivity home = home();
        View vip = home.findViewById(R.id.ivVip);
        assertEquals(View.VISIBLE, vip.getVisibility());
        click(vip);
        PurchaseDialog dialog = (PurchaseDialog) ShadowDialog.getLatestDialog();
        // OK closes the dialog but leaves the VIP icon visible, so nothing is unlocked.
        click(dialog.findViewById(R.id.btnOk));
        Fixtures.idle(0);
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, vip.getVisibility());
    }

    @Test
    public void promoClosesOnlyWithAReason() {
        MainActivity home = home();
        View promo = home.findViewById(R.id.promoView);
        click(home.findViewById(R.id.ivClosePromo));
        AdPicskitDialog dialog = (AdPicskitDialog) ShadowDialog.getLatestDialog();
        // The close icon does nothing until an option has been chosen.
        click(dialog.findViewById(R.id.ivCloseAd));
        assertTrue(dialog.isShowing());
        // After option 2 is chosen, closing dismisses the dialog and hides the promo.
        click(dialog.findViewById(R.id.tvOptions2));
        click(dialog.findViewById(R.id.ivCloseAd));
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, promo.getVisibility());
        // The choice is stored under "showPicskitAd", so a freshly built home screen also hides
        // the promo.
        assertFalse(PrefsManager.getInstance().getDefault().getBoolean("showPicskitAd", true));
        assertEquals(View.GONE, home().findViewById(R.id.promoView).getVisibility());
    }
}
