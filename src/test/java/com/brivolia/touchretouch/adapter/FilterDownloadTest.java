/*
 * Walks from the editor into the filter screen and taps two CDN filters in turn. The first is
 * served, so it ends SUCCESS, its downloaded bytes equal the served file and its download icon is
 * hidden. The second has its served file deleted first, so it ends FAIL: a toast appears, the icon
 * stays shown and an AskDialog opens on the filter screen. Timing rests on Fixtures.idle between
 * screen changes and on LocalCdnApplication.await for the states the download sets later.
 */
package com.brivolia.touchretouch.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivolia.touchretouch.Fixtures;
import com.brivolia.touchretouch.LocalCdnApplication;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.activity.EditActivity;
import com.brivolia.touchretouch.activity.FilterActivity;
import com.brivolia.touchretouch.bean.Filter;
import com.brivolia.touchretouch.dialog.AskDialog;
import com.brivolia.touchretouch.support.download.DownloadState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Tapping a filter whose LUT is not on the device downloads it from the CDN stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = LocalCdnApplication.class)
public class FilterDownloadTest {

    @Test
    public void aTappedFilterDownloadsItsLutAndAMissingOneFailsWithTheProblemShown() throws Exception {
        // Opens the editor on a new 200 by 150 project; Fixtures.idle gives it time to settle
        // before the filters button is clicked.
        EditActivity editor = Fixtures.start(EditActivity.class,
                Fixtures.projectIntent(EditActivity.class, Fixtures.newProject(200, 150), 0));
        Fixtures.idle(300);
        editor.findViewById(R.id.filtersBtn).performClick();
        // Robolectric records the activity the editor starts for a result instead of launching it,
        // so the test takes that intent and starts FilterActivity itself with the same extras the
        // editor sent.
        FilterActivity screen = Fixtures.start(FilterActivity.class, shadowOf(editor).getNextStartedActivityForResult().intent);
        Fixtures.idle(300);
        RecyclerView list = screen.findViewById(R.id.rvList);
        // The adapter's filter list is indexed like the adapter positions, so get(2) and
        // findViewHolderForAdapterPosition(2) refer to the same filter.
        FilterListAdapter adapter = (FilterListAdapter) list.getAdapter();
        // 0 is "None", 1 the bundled warm_1010, then cool_1011 and fade_1012 from the CDN.
        Filter cool = adapter.getFilters().get(2);
        Filter fade = adapter.getFilters().get(3);

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The click returns before the download ends, so the test waits on the Filter object's own
        // downloadState rather than on the view.
        LocalCdnApplication.await(() -> cool.downloadState == DownloadState.SUCCESS);
        assertArrayEquals(Files.readAllBytes(LocalCdnApplication.file("filter/cool_1011.png").toPath()),
                Files.readAllBytes(new File(cool.getImagePath()).toPath()));
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ivDownload).getVisibility());

        // Deleting the served file makes the request for this filter fail; the delete result is
        // asserted so the failure path is really taken.
        assertTrue(LocalCdnApplication.file("filter/fade_1012.png").delete());
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Checked before any waiting: the click sets ING at once, before the request has an
        // answer.
        assertEquals(DownloadState.ING, fade.downloadState);
        LocalCdnApplication.await(() -> fade.downloadState == DownloadState.FAIL);
        assertEquals(screen.getString(R.string.Something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.ivDownload).getVisibility());
        // The CDN error reaches MyApplication's listener, which asks on the current screen.
        LocalCdnApplication.await(() -> ShadowDialog.getLatestDialog() instanceof AskDialog);
        AskDialog problem = (AskDialog) ShadowDialog.getLatestDialog();
        assertTrue(problem.isShowing());
        // The dialog's context wraps the filter screen, which shows the dialog opened on the
        // screen in front rather than on the editor that started it.
        assertSame(screen, ((ContextWrapper) problem.getContext()).getBaseContext());
        assertEquals(screen.getString(R.string.network_download_has_some_problem),
                ((TextView) problem.findViewById(R.id.tvTips)).getText().toString());
    }
}
