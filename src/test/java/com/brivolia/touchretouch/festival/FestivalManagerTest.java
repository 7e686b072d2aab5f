/*
 * Writes config/festivals.json for LocalCdnApplication to serve, with every date set relative to
 * the current day. It then asks FestivalManager for the festival of the day and for the festival
 * state. Both answers come through a ValueCallback, and answer() checks that each one arrives on
 * the main looper and waits for it. Each test starts with storage mounted and the FestivalManager
 * and ConfigManager instances cleared, so no list or config from an earlier test is reused.
 */
package com.brivolia.touchretouch.festival;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.brivolia.touchretouch.Fixtures;
import com.brivolia.touchretouch.LocalCdnApplication;
import com.brivolia.touchretouch.bean.Config;
import com.brivolia.touchretouch.bean.Festival;
import com.brivolia.touchretouch.callback.ValueCallback;
import com.brivolia.touchretouch.data.ConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** The festival of the day from config/festivals.json on the CDN stand-in, written around today's date. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = LocalCdnApplication.class)
public class FestivalManagerTest {

    @Before
    public void freshProcess() {
        Fixtures.mountStorage();
        LocalCdnApplication.clearInstance(FestivalManager.class, ConfigManager.class);
    }

    /**
     * Builds one entry with isAvailable as a bare JSON boolean and reciprocalDays fixed at 7; the
     * dates come from day().
     */
    private static String festival(String name, int fromDay, int toDay, boolean available) {
        return String.format("{\"name\": \"%s\", \"startDate\": \"%s\", \"endDate\": \"%s\", \"isAvailable\": %s, \"reciprocalDays\": 7}",
                name, day(fromDay), day(toDay), available);
    }

    /** The date offset days from today. */
    private static String day(int offset) {
        // The multiplication is done in long: 40 days is 3,456,000,000 ms, past the int maximum of
        // 2,147,483,647. The date is formatted in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86_400_000L));
    }

    private static void serve(String list) throws IOException {
        Files.write(LocalCdnApplication.file("config/festivals.json").toPath(), list.getBytes(StandardCharsets.UTF_8));
    }

    /** The answer, which comes on the main thread. */
    private static <T> T answer(Consumer<ValueCallback<T>> load) {
        // The value is wrapped in an array so that a null answer, meaning no festival, still sets
        // the reference and ends the wait.
        AtomicReference<Object[]> answer = new AtomicReference<>();
        load.accept(value -> {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            answer.set(new Object[]{value});
        });
        LocalCdnApplication.await(() -> answer.get() != null);
        @SuppressWarnings("unchecked") T value = (T) answer.get()[0];
        return value;
    }

    private static Festival festival() {
        return answer(FestivalManager.getInstance()::loadFestival);
    }

    @Test
    public void todaysFestivalIsTheAvailableOneWhoseDatesCoverToday() throws Exception {
        // Halloween ended 30 days ago, Sale covers today but is not available, Carnival covers
        // today and is available, and Easter starts in 30 days. Only Carnival qualifies, and its
        // state is 0.
        serve("[" + festival("Halloween", -40, -30, true) + "," + festival("Sale", -2, 3, false) + ","
                + festival("Carnival", -1, 2, true) + "," + festival("Easter", 30, 40, true) + "]");
        assertEquals("Carnival", festival().getName());
        assertEquals(Integer.valueOf(0), answer(FestivalManager.getInstance()::loadFestivalState));
    }

    @Test
    public void aChristmasCoveringTodayTurnsTheStateTo1AndRaisesTheOffers() throws Exception {
        serve("[" + festival("Christmas", -1, 2, true) + "]");
        assertEquals(Integer.valueOf(1), answer(FestivalManager.getInstance()::loadFestivalState));
        // With Christmas active, the CDN config's ads value of 45 is kept. Compared with the
        // values ConfigManagerTest reads from the same config, purchase rises from 35 to 70 and
        // probability from 25 to 30, so the wait covers both fields.
        ConfigManager.getInstance().loadConfig();
        // The CDN's config (ads 45), with the Christmas rates.
        LocalCdnApplication.await(() -> ConfigManager.getInstance().getConfig().getAdProbability() == 45
                && ConfigManager.getInstance().getConfig().getPurchaseProbability() == 70);
        Config config = ConfigManager.getInstance().getConfig();
        assertEquals(30, config.getProbability());
    }

    @Test
    public void anHttpErrorOrBadListAnswersNoFestivalAndTheNextCallFetchesAgain() throws Exception {
        // A missing file and then a body that is not JSON each answer null. The valid list served
        // next is returned, so a failed fetch is not kept in place of a later answer.
        assertTrue(LocalCdnApplication.file("config/festivals.json").delete());
        assertNull(festival());
        serve("<html>bad gateway</html>");
        assertNull(festival());
        serve("[" + festival("Christmas", -1, 2, true) + "]");
        assertEquals("Christmas", festival().getName());
    }

    @Test
    public void withTheServerDownNoFestivalIsAnswered() {
        // With no server, the request fails and the answer is null, which still ends the wait in
        // answer().
        LocalCdnApplication.stopServer();
        assertNull(festival());
    }
}
