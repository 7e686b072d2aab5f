/*
 * Robolectric tests of CdnManager, with its files served by the local server that
 * LocalCdnApplication runs. Listed files get their list version as a ?v= suffix and unlisted ones
 * get a thirteen-digit one. The fetched list is cached as saved_self_v.json in the app's files
 * folder, and a failed fetch keeps the list already known. All tests share the CdnManager
 * singleton, and three of them first wait for the list that the application start fetched.
 */
package app.cdn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brivolia.touchretouch.LocalCdnApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

/** The CDN's version lists and hosts, against the CDN stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalCdnApplication.class)
public class CdnManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final CdnManager cdn = CdnManager.getInstance();

    private String lutUrl() {
        return cdn.buildUrl(true, "filter/cool_1011.png");
    }

    /** Waits for the list the app start fetched: cool_1011.png is at version 3 in it. */
    private void awaitStartList() {
        LocalCdnApplication.await(() -> lutUrl().endsWith("?v=3"));
    }

    /**
     * Forces a fetch and blocks until its callback runs. The reference stays null until then,
     * which is the condition await polls for, and afterwards it holds the callback's ok flag.
     */
    private Boolean fetch() {
        AtomicReference<Boolean> fetched = new AtomicReference<>();
        cdn.fetchVersion(true, (ok, info) -> fetched.set(ok));
        LocalCdnApplication.await(() -> fetched.get() != null);
        return fetched.get();
    }

    @Test
    public void theStartFetchesAndCachesTheVersionListThatVersionsTheUrls() throws Exception {
        awaitStartList();
        String base = LocalCdnApplication.url() + "gzy/";
        assertEquals(base + "filter/cool_1011.png?v=3", lutUrl());
        // Dots in the base are escaped so the pattern matches them literally; the unlisted path
        // must still get ?v= with exactly thirteen digits.
        assertTrue(cdn.buildUrl(true, "filter/unlisted.png").matches(base.replace(".", "\\.") + "filter/unlisted\\.png\\?v=\\d{13}"));
        File cached = new File(app.getFilesDir(), "saved_self_v.json");
        // The cached file must equal the served list byte for byte.
        assertEquals(new String(Files.readAllBytes(LocalCdnApplication.file("gzy/v.json").toPath())),
                new String(Files.readAllBytes(cached.toPath())));
    }

    @Test
    public void withTheServerDownTheNextStartUsesTheCachedList() {
        awaitStartList();
        LocalCdnApplication.stopServer();
        AtomicReference<Boolean> fetched = new AtomicReference<>();
        // Calling init again plays out the next start with the server stopped. The URL is expected
        // to carry ?v=3 at once, before the failed fetch reports back, and again after it does.
        cdn.init("gzy", "", null, null, (ok, info) -> fetched.set(ok));
        assertTrue(lutUrl().endsWith("?v=3"));
        LocalCdnApplication.await(() -> fetched.get() != null);
        assertFalse(fetched.get());
        assertTrue(lutUrl().endsWith("?v=3"));
    }

    @Test
    public void anHttpErrorOrBadJsonKeepsTheKnownList() throws Exception {
        awaitStartList();
        File list = LocalCdnApplication.file("gzy/v.json");
        // A truncated list first, then no list at all; both fetches must report false while the
        // known version stays.
        Files.write(list.toPath(), "{\"filter/cool_1011.png\": ".getBytes());
        assertFalse(fetch());
        assertTrue(list.delete());
        assertFalse(fetch());
        assertTrue(lutUrl().endsWith("?v=3"));
    }

    @Test
    public void outsideMainlandChinaTheMirrorHostWinsOverTheSetting() {
        // Changing the default time zone is how the test leaves mainland China; running init again
        // then has to pick the mirror host.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
        cdn.init("gzy", "", null, null, null);
        assertTrue(lutUrl().startsWith("https://res.mirror-cdn.example/gzy/filter/cool_1011.png?v="));
    }
}
