/*
 * Robolectric tests for the festival purchase page and for the home, settings and result screens
 * that lead to it. Before each test, a festival running from yesterday to a few days ahead is
 * written into the local CDN folder. Each screen is opened through open, which keeps its
 * controller in screens so that leave can pause, stop and destroy it after the test. The home test
 * also keeps the pop-up it finds so that leave can hide it. christmasUntil is public and static,
 * so other tests can set the same festival state, and a test may call it again to move the end
 * date.
 */
package com.brivolia.touchretouch.activity;

import static com.brivolia.touchretouch.activity.MainActivityTest.click;
import static com.brivolia.touchretouch.activity.ResultActivityTest.next;
import static com.brivolia.touchretouch.activity.ResultActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivolia.touchretouch.Fixtures;
import com.brivolia.touchretouch.LocalCdnApplication;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.bean.Config;
import com.brivolia.touchretouch.billing.VipManager;
import com.brivolia.touchretouch.dialog.ChristmasPurchaseDialog;
import com.brivolia.touchretouch.festival.FestivalManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The festival page, and festival state 1 (a Christmas covering today) on the screens that lead to it. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = LocalCdnApplication.class)
public class ChristmasPurchaseActivityTest {

    /** The CDN lists a Christmas from yesterday until endDays days from now (at midnight); the app fetches it anew. */
    public static void christmasUntil(int endDays) throws Exception {
        // A day-only pattern in the default time zone, so both dates drop their time of day and
        // the festival edges fall on calendar days.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // One festival entry. The start is one day (86,400,000 ms) before now and the end is
        // endDays days after now; with endDays 3 the end is three calendar days ahead. The int
        // endDays is multiplied by a long, so the product cannot overflow an int.
        String festivals = String.format("[{\"name\": \"Christmas\", \"startDate\": \"%s\", \"endDate\": \"%s\", \"isAvailable\": true, \"reciprocalDays\": 7}]",
                day.format(new Date(System.currentTimeMillis() - 86_400_000L)), day.format(new Date(System.currentTimeMillis() + endDays * 86_400_000L)));
        // Overwrites any earlier festival list, so a second call within one test replaces the
        // first one rather than adding to it.
        Files.write(LocalCdnApplication.file("config/festivals.json").toPath(), festivals.getBytes(StandardCharsets.UTF_8));
        // The file is written before the cached manager is cleared, so the next manager built
        // reads the new dates.
        LocalCdnApplication.clearInstance(FestivalManager.class);
    }

    /**
     * Every test starts with a festival ending three days ahead; the last-day test narrows it
     * afterwards with christmasUntil(1).
     */
    @Before
    public void christmas() throws Exception {
        Fixtures.mountStorage();
        christmasUntil(3);
    }

    /**
     * Holds every controller opened here, plus the result screen's controller that the result test
     * adds, so leave can end them all.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Set only by the home test and null in the others, hence the null check in leave.
     */
    private ChristmasPurchaseDialog popUp;

    /**
     * setup() drives the activity through create, start and resume, so the returned screen is
     * already laid out. The intent may be null, as two tests pass.
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Leaving the screens (and hiding the pop-up) ends their animation and countdown loops. */
    @After
    public void leave() {
        // Steps each screen down in lifecycle order: pause, then stop, then destroy.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        if (popUp != null) {
            popUp.hide();
        }
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Returns the resource id the view's drawable was created from, so tests can compare images by
     * resource.
     */
    static int drawn(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void homeShowsThePopUpAndTheGiftBoxWhichOpensTheFestivalPage() {
        MainActivity home = open(MainActivity.class, null);
        // The pop-up is taken to be the latest dialog once that dialog is a
        // ChristmasPurchaseDialog.
        until(() -> ShadowDialog.getLatestDialog() instanceof ChristmasPurchaseDialog);
        popUp = (ChristmasPurchaseDialog) ShadowDialog.getLatestDialog();
        assertEquals("$1.99", text(popUp.findViewById(R.id.tvPrice)));
        // 2 days and some hours left, shown as the final days counted from tomorrow: "03".
        assertEquals("0", text(popUp.findViewById(R.id.tvDay1)));
        assertEquals("3", text(popUp.findViewById(R.id.tvDay2)));
        // Tapping purchase leaves the pop-up open; only the close button dismisses it.
        click(popUp.findViewById(R.id.tabPurchase));
        assertTrue(popUp.isShowing());
        click(popUp.findViewById(R.id.ivClose));
        assertFalse(popUp.isShowing());

        // The gift box shows on the home screen only while the festival is active.
        View giftBox = home.findViewById(R.id.ivGiftBox);
        assertEquals(View.VISIBLE, giftBox.getVisibility());
        click(giftBox);
        Intent page = next(home);
        assertEquals(ChristmasPurchaseActivity.class.getName(), page.getComponent().getClassName());
        // The page learns where it was opened from through the "from" extra, here the home class
        // name.
        assertEquals(MainActivity.class.getName(), page.getStringExtra("from"));
    }

    @Test
    public void pageCountsDownShowsTheRegionsPriceAndStaysUnpaid() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChristmasPurchaseActivity.class)
                .putExtra("from", MainActivity.class.getName());
        ChristmasPurchaseActivity page = open(ChristmasPurchaseActivity.class, intent);
        // The countdown and the price each come with their own festival answer.
        until(() -> page.countdownView.getVisibility() == View.VISIBLE && "$1.99".equals(text(page.tvNewPrice)));
        // With more than a day left, the slots read days, then hours, then minutes; two whole days
        // remain, so the first slot shows "2".
        assertEquals("2", text(page.tvTime1));
        assertEquals(page.getString(R.string.days), text(page.tvTimeStr1));
        assertEquals(page.getString(R.string.mins), text(page.tvTimeStr3));
        // Outside the US and Mexico.
        assertEquals(R.drawable.purchases_banner_33, drawn(page.ivPurchaseBanner));
        // The old price image is the higher one, shown beside the new price of $1.99.
        assertEquals(R.drawable.purchases_image_2_99, drawn(page.ivOldPrice));

        // In this setup, tapping purchase neither finishes the page nor unlocks VIP features.
        click(page.findViewById(R.id.tabPurchase));
        assertFalse(page.isFinishing());
        assertFalse(VipManager.canUseVipFeatures());

        click(page.findViewById(R.id.tvRestore));
        assertEquals(RestoreGuideActivity.class.getName(), next(page).getComponent().getClassName());
        click(page.findViewById(R.id.btnClose));
        assertTrue(page.isFinishing());
    }

    @Test
    public void onItsLastDayThePageCountsHoursMinutesAndSeconds() throws Exception {
        // Overrides the @Before festival so that it ends at tomorrow's midnight, leaving less than
        // a day.
        christmasUntil(1);
        ChristmasPurchaseActivity page = open(ChristmasPurchaseActivity.class, null);
        until(() -> page.countdownView.getVisibility() == View.VISIBLE);
        assertEquals(page.getString(R.string.hrs), text(page.tvTimeStr1));
        assertEquals(page.getString(R.string.sec), text(page.tvTimeStr3));
        // Waiting for the seconds digit to change proves that the countdown keeps ticking while
        // the page is open.
        String seconds = text(page.tvTime3);
        until(() -> !seconds.equals(text(page.tvTime3)));
    }

    @Test
    public void settingsOffersTheFestivalUpgrade() {
        SettingActivity settings = open(SettingActivity.class, null);
        // The upgrade tab appears and the enjoy tab stays hidden, since the user has no VIP
        // features.
        until(() -> settings.tabVipChristmasUpdate.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, settings.tabVipChristmasEnjoy.getVisibility());
        assertEquals(R.drawable.setting_pro_bg_upgrade_199, drawn(settings.ivChristmasUpdateBg));
        assertEquals(R.drawable.setting_icon_33, drawn(settings.ivCountDown));
    }

    @Test
    public void resultsPurchaseLeadsToTheFestivalPage() throws Exception {
        // Set before the result screen opens, so that its watermark button leads to a purchase
        // page in this test.
        Config.set100PercentPurchaseProbability();
        ResultActivity result = ResultActivityTest.result();
        // The result screen is built outside open, so its controller is added by hand for leave to
        // end.
        screens.add(ResultActivityTest.screen);
        click(result.findViewById(R.id.btnRemoveWatermark));
        Intent page = next(result);
        assertEquals(ChristmasPurchaseActivity.class.getName(), page.getComponent().getClassName());
        // The "from" extra names the result screen plus "_watermark", which tells this entry apart
        // from a plain result entry.
        assertEquals(ResultActivity.class.getName() + "_watermark", page.getStringExtra("from"));
    }
}
