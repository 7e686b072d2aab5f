/*
 * Robolectric tests open the filter screen from a started editor through EditorTools, give its GL
 * surface a fixed 300x300 size, then drive the filter list, intensity bar, undo and redo, compare,
 * locked-filter dialogs, start-over and save. LocalCdnApplication serves filter assets and config
 * files from local storage, and its await polls until a download finishes or a new dialog shows.
 * After each test, every screen EditorTools opened is destroyed in reverse order and
 * AppState.isPaused is cleared, so the next test starts from a fresh state. Results travel back to
 * the editor through EditorTools.returnTo, where they become EditHistory records.
 */
package com.brivolia.touchretouch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.brivolia.touchretouch.AppState;
import com.brivolia.touchretouch.Fixtures;
import com.brivolia.touchretouch.LocalCdnApplication;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.bean.Filter;
import com.brivolia.touchretouch.bean.Project;
import com.brivolia.touchretouch.billing.VipManager;
import com.brivolia.touchretouch.data.DataManager;
import com.brivolia.touchretouch.dialog.FiltersVIPDialog;
import com.brivolia.touchretouch.dialog.PurchaseDialog;
import com.brivolia.touchretouch.history.EditHistory;
import com.brivolia.touchretouch.support.download.DownloadState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = LocalCdnApplication.class)
public class FilterActivityTest {
    @After
    public void closeScreens() {
        EditorTools.closeAll();
        AppState.isPaused = false;
    }

    static FilterActivity openFilters(EditActivity editor) throws InterruptedException {
        FilterActivity screen = EditorTools.open(editor, R.id.filtersBtn, FilterActivity.class);
        // The surface size is fixed at 300x300; the idle and GL flush that follow let the first
        // filtered frame draw before any checks.
        Fixtures.giveSurface(screen.surfaceView, 300, 300);
        Fixtures.idle(300);
        EditorTools.flushGl(screen.surfaceView);
        return screen;
    }

    static View cell(FilterActivity screen, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not bound, so this
        // throws if that position has not been laid out.
        return screen.rvList.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Editor -> filters: groups and filters from filters.json with thumbnails, download and lock
     * badges; pick Warm, lower its intensity, undo both, redo both, compare, apply. The editor gets
     * the drawn picture as a filters step.
     */
    @Test
    public void filterJobReturnsTheFilteredImageToTheEditor() throws Exception {
        EditActivity editor = EditorTools.editor(400, 300);
        FilterActivity screen = openFilters(editor);
        // filters.json yields two groups and seven list entries. Positions 1 to 5 are expected to
        // have thumbnails.
        assertEquals(2, screen.rvGroups.getAdapter().getItemCount());
        assertEquals(7, screen.rvList.getAdapter().getItemCount());
        for (int i = 1; i < 6; i++) {
            assertNotNull(((ImageView) cell(screen, i).findViewById(R.id.ivShow)).getDrawable());
        }
        // Entry 1 is already downloaded and entry 2 is not; entry 3 is unlocked and entry 4 is
        // locked.
        assertEquals(View.GONE, cell(screen, 1).findViewById(R.id.ivDownload).getVisibility());
        assertEquals(View.VISIBLE, cell(screen, 2).findViewById(R.id.ivDownload).getVisibility());
        assertEquals(View.GONE, cell(screen, 3).findViewById(R.id.ivIcon).getVisibility());
        assertEquals(View.VISIBLE, cell(screen, 4).findViewById(R.id.ivIcon).getVisibility());

        cell(screen, 1).performClick();
        Fixtures.idle(100);
        assertEquals(1010, screen.filterState.currentFilter.id);
        assertEquals(View.VISIBLE, screen.intensitySeekBar.getVisibility());
        // Picking entry 1 selects filter 1010, shows the intensity bar and starts it at 80.
        assertEquals(80, screen.intensitySeekBar.getProgress());
        SeekBar intensity = screen.intensitySeekBar;
        // Dragging from 80% to 30% of the bar's width lowers the progress below 50. The filter's
        // tmpLutPercent follows as progress / 100, so 30 gives 0.30.
        EditorTools.drag(intensity, intensity.getWidth() * 0.8f, intensity.getWidth() * 0.3f);
        Fixtures.idle(100);
        int lowered = intensity.getProgress();
        assertTrue(lowered < 50);
        assertEquals(lowered / 100f, screen.filterState.currentFilter.tmpLutPercent, 0.001f);

        // The first undo restores intensity 80, and the second clears the filter (id -1) and hides
        // the bar. The two redos reapply both steps in order.
        screen.ivUndo.performClick();
        Fixtures.idle(100);
        assertEquals(80, intensity.getProgress());
        screen.ivUndo.performClick();
        Fixtures.idle(100);
        assertEquals(-1, screen.filterState.currentFilter.id);
        assertEquals(View.INVISIBLE, intensity.getVisibility());
        screen.ivRedo.performClick();
        Fixtures.idle(100);
        screen.ivRedo.performClick();
        Fixtures.idle(100);
        assertEquals(1010, screen.filterState.currentFilter.id);
        assertEquals(lowered, intensity.getProgress());

        EditorTools.touch(screen.ivCompare, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, screen.ivImage.getVisibility());
        EditorTools.touch(screen.ivCompare, MotionEvent.ACTION_UP);
        assertEquals(View.VISIBLE, screen.surfaceView.getVisibility());

        // Apply finishes with RESULT_OK and drawAgain set; handed back to the editor, this pushes
        // a record of type 9.
        screen.findViewById(R.id.ivLast).performClick();
        Fixtures.idle(100);
        EditorTools.flushGl(screen.surfaceView);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("drawAgain", false));
        EditorTools.returnTo(editor, screen);
        assertEquals(9, EditHistory.instance.undoStack.peek().type);
    }

    /**
     * Outside a festival, with the ad offer always chosen: Film (locked) is downloaded from the CDN
     * and picked, then undone and redone, so the picked filter is the history's copy.
     */
    static FilterActivity filmPicked(EditActivity editor) throws Exception {
        // An empty festivals list means no festival is running, and the ad probability is set so
        // that the ad offer is always chosen.
        Files.write(LocalCdnApplication.file("config/festivals.json").toPath(), "[]".getBytes());
        com.brivolia.touchretouch.bean.Config.set100PercentFilterAdProbability();
        FilterActivity screen = openFilters(editor);
        Filter film = screen.filterListAdapter.getFilters().get(4);
        assertEquals(View.VISIBLE, cell(screen, 4).findViewById(R.id.ivIcon).getVisibility());
        // The first click on the locked Film entry starts its download; once that succeeds, the
        // second click picks it.
        cell(screen, 4).performClick();
        LocalCdnApplication.await(() -> film.downloadState == DownloadState.SUCCESS);
        cell(screen, 4).performClick();
        Fixtures.idle(100);
        screen.ivUndo.performClick();
        Fixtures.idle(100);
        screen.ivRedo.performClick();
        Fixtures.idle(100);
        // After the undo and redo, the picked filter is the object held in the history, and it
        // still equals the Film entry.
        assertEquals(film, screen.filterState.currentFilter);
        return screen;
    }

    /** Apply with a locked filter: the dialog it opens (the festival is asked for first). */
    static Dialog apply(FilterActivity screen) {
        // Recording the dialog shown before the click lets the await detect the new one, since the
        // locked check may open more than one dialog in turn.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.ivLast).performClick();
        Fixtures.idle(20);
        LocalCdnApplication.await(() -> ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    /** Applying a locked filter offers the ad; the ad stand-in unlocks the whole group and apply then goes through. */
    @Test
    public void theAdOfferUnlocksTheLockedGroup() throws Exception {
        EditActivity editor = EditorTools.editor(400, 300);
        FilterActivity screen = filmPicked(editor);
        Dialog offer = apply(screen);
        assertTrue(offer instanceof FiltersVIPDialog);
        // Accepting the offer unlocks the whole group, so entries 4 and 5 lose their lock icons
        // after the idle.
        offer.findViewById(R.id.tvSure).performClick();
        Fixtures.idle(700);
        for (int i = 4; i < 6; i++) {
            assertEquals(View.GONE, cell(screen, i).findViewById(R.id.ivIcon).getVisibility());
        }

        screen.findViewById(R.id.ivLast).performClick();
        Fixtures.idle(100);
        EditorTools.flushGl(screen.surfaceView);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** Closing the ad offer leads to the purchase; the billing stand-in leaves it unpaid, so apply stays blocked. */
    @Test
    public void aPurchaseStaysUnpaidAndKeepsTheFilterLocked() throws Exception {
        EditActivity editor = EditorTools.editor(400, 300);
        FilterActivity screen = filmPicked(editor);
        // Closing the ad offer makes the next apply open the purchase dialog. Confirming it leaves
        // VipManager without VIP access, so apply keeps showing that dialog and the screen stays
        // open.
        apply(screen).findViewById(R.id.tvClose).performClick();
        Fixtures.idle(100);
        Dialog purchase = apply(screen);
        assertTrue(purchase instanceof PurchaseDialog);
        purchase.findViewById(R.id.btnOk).performClick();
        Fixtures.idle(100);
        assertFalse(VipManager.canUseVipFeatures());
        assertTrue(apply(screen) instanceof PurchaseDialog);
        assertFalse(screen.isFinishing());
    }

    /**
     * After a crop in the editor, reset in the filter screen goes back to the original picture:
     * with no filter left, save writes that picture into the project and opens the result screen.
     */
    @Test
    public void resetThenSaveWritesTheOriginalPicture() throws Exception {
        EditActivity editor = EditorTools.editor(400, 300);
        CropActivity crop = EditorTools.open(editor, R.id.cropBtn, CropActivity.class);
        // The 1:1 crop is applied and returned to the editor before filters open, so the filter
        // screen starts from the cropped picture.
        crop.ivScale11.performClick();
        Fixtures.idle(100);
        crop.findViewById(R.id.btnBack).performClick();
        Fixtures.idle(1000);
        EditorTools.returnTo(editor, crop);
        FilterActivity screen = openFilters(editor);
        cell(screen, 1).performClick();
        Fixtures.idle(100);

        // Starting over and confirming clears the filter and the undo stack, but a source texture
        // is still loaded.
        screen.findViewById(R.id.ivReDraw).performClick();
        Fixtures.idle(50);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        Fixtures.idle(50);
        EditorTools.flushGl(screen.surfaceView);
        assertEquals(-1, screen.filterState.currentFilter.id);
        assertTrue(screen.filterState.undoStack.isEmpty());
        assertTrue(screen.filterState.sourceTextureId != -1);

        screen.findViewById(R.id.ivSave).performClick();
        Fixtures.idle(1000);
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        Project project = DataManager.getInstance().findProjectById(result.getLongExtra("projectId", -1));
        Bitmap saved = BitmapFactory.decodeFile(project.getImagePath());
        // The saved width of 400 and the red and blue halves show the uncropped original picture.
        assertEquals(400, saved.getWidth());
        assertEquals(Color.RED, saved.getPixel(10, 150));
        assertEquals(Color.BLUE, saved.getPixel(390, 150));
    }
}
