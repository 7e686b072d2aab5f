/*
 * Robolectric tests for the video tutorial pager and the three-step restore-purchase help, run
 * under LocalCdnApplication, which serves the tutorial files from a local server. guide() mounts
 * storage and builds a GuideActivity whose "type" extra picks the starting page. The tests then
 * follow one tutorial from its missing file through download and playback, and check the single
 * error toast shown when the server is stopped. page() finds a help page by its title, so the help
 * test can press each page's own buttons. The @After hook sets the language back to English after
 * each test.
 */
package com.brivolia.touchretouch.activity;

import static com.brivolia.touchretouch.activity.MainActivityTest.click;
import static com.brivolia.touchretouch.activity.ResultActivityTest.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brivolia.touchretouch.Fixtures;
import com.brivolia.touchretouch.LocalCdnApplication;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.bean.Guide;
import com.brivolia.touchretouch.support.LocaleManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The video tutorials and the restore-purchase help pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalCdnApplication.class)
public class GuideActivityTest {

    /**
     * One test switches to Spanish, and the other tests assert English titles such as "Restore",
     * so the language is reset after every test.
     */
    @After
    public void english() {
        LocaleManager.setLanguage("en");
    }

    /**
     * Storage is mounted before the activity is built so that it has somewhere to write downloaded
     * videos; setup() then takes the activity through create, start and resume.
     */
    static GuideActivity guide(int type) {
        Fixtures.mountStorage();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
    }

    @Test
    public void pagesComeFromTheTutorialListAndAMissingVideoDownloadsAndPlays() throws Exception {
        GuideActivity guide = guide(Guide.RESTORE);
        assertEquals("Restore", guide.tvName.getText().toString());
        // Eight dots, one per tutorial in the list.
        assertEquals(8, guide.tabPointsView.getChildCount());
        // The type constant doubles as the page index: the dot at index RESTORE is the selected
        // one.
        assertTrue(guide.tabPointsView.getChildAt(Guide.RESTORE).isSelected());
        String video = Guide.getGuideFromJson().get(Guide.RESTORE).getFilePath();
        // Just after setup the file is not on disk yet, so this page's flag still reads as failed;
        // it turns false only once the player has prepared (checked below).
        assertTrue(guide.downloadFailed[Guide.RESTORE]);

        // Downloaded, then handed to the page's player, which prepares it.
        ShadowVideoView player = shadowOf(guide.videoViews.get(Guide.RESTORE));
        // The download finishes off the main thread, so the test polls until the VideoView has
        // been given the expected path.
        until(() -> video.equals(player.getVideoPath()));
        // The local file must match, byte for byte, the file the local CDN serves.
        assertArrayEquals(Files.readAllBytes(LocalCdnApplication.file("tutorials/restore.mp4").toPath()), Files.readAllBytes(new File(video).toPath()));
        // The shadow VideoView never prepares by itself, so the test fires the prepared callback
        // by hand.
        player.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertFalse(guide.downloadFailed[Guide.RESTORE]);
        assertEquals(View.GONE, guide.loadingView.getVisibility());
        // A successful download leaves no toast behind.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // The right arrow moves one page forward, from RESTORE to CLEANSER, and moves the selected
        // dot with it.
        click(guide.btnRight);
        assertEquals("Cleanser", guide.tvName.getText().toString());
        assertTrue(guide.tabPointsView.getChildAt(Guide.CLEANSER).isSelected());
        // A page whose video is not there yet shows its spinner once the pager settles on it.
        guide.viewPager.setCurrentItem(Guide.MASK, false);
        assertEquals(View.VISIBLE, guide.loadingView.getVisibility());

        // A new activity built under Spanish shows the translated title.
        LocaleManager.setLanguage("es");
        assertEquals("Restaurar", guide(Guide.RESTORE).tvName.getText().toString());
    }

    @Test
    public void withTheCdnDownTheNetworkErrorShowsOnce() {
        // With the server stopped, every download attempt fails.
        LocalCdnApplication.stopServer();
        GuideActivity guide = guide(Guide.BRUSH);
        until(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(guide.getString(R.string.Network_error), ShadowToast.getTextOfLatestToast());
        // A failed download also hides the spinner.
        assertEquals(View.GONE, guide.loadingView.getVisibility());
        // Nine seconds of main-looper time pass, yet only one toast is ever counted, so the
        // failure is not reported a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** The restore-help page (in the pager) whose title is this. */
    static View page(RestoreGuideActivity help, String title) {
        // The pager keeps more than one page attached, and its child order need not match page
        // positions, so pages are matched by title.
        for (int i = 0; i < help.viewPager.getChildCount(); i++) {
            View page = help.viewPager.getChildAt(i);
            if (title.equals(((TextView) page.findViewById(R.id.tvTitle)).getText().toString())) {
                return page;
            }
        }
        // Fails the test if no attached page has this title.
        throw new AssertionError("no page " + title);
    }

    @Test
    public void restoreHelpPagesMoveWithTheirButtons() {
        RestoreGuideActivity help = Robolectric.buildActivity(RestoreGuideActivity.class).setup().get();
        // Three dots for the three help steps.
        assertEquals(3, help.tabPointsView.getChildCount());
        View first = page(help, "Step 1");
        assertEquals("Purchase not restored?", ((TextView) first.findViewById(R.id.tvFailed)).getText().toString());
        // The first step has no back button.
        assertEquals(View.GONE, first.findViewById(R.id.btnLeft).getVisibility());

        // The centre button goes forward on step 1 but back on step 3 (below); the right and left
        // buttons on step 2 move one step each way.
        click(first.findViewById(R.id.btnCenter));
        assertEquals(1, help.viewPager.getCurrentItem());
        assertTrue(help.tabPointsView.getChildAt(1).isSelected());
        click(page(help, "Step 2").findViewById(R.id.btnRight));
        assertEquals(2, help.viewPager.getCurrentItem());
        click(page(help, "Step 3").findViewById(R.id.btnCenter));
        assertEquals(1, help.viewPager.getCurrentItem());
        click(page(help, "Step 2").findViewById(R.id.btnLeft));
        assertEquals(0, help.viewPager.getCurrentItem());
        assertTrue(help.tabPointsView.getChildAt(0).isSelected());

        // The close icon finishes the help screen.
        click(help.findViewById(R.id.ivClose));
        assertTrue(help.isFinishing());
    }
}
