/*
 * Checks the two sources of ConfigManager's config. The bundled config and filter groups are
 * available as soon as the instance exists. The config that loadConfig fetches replaces the
 * bundled one only when the fetch returns a readable config. Each test mounts storage and clears
 * the ConfigManager instance first, so a config fetched in one test is not seen by the next.
 * loadConfig waits until the shared OkHttp client's dispatcher has no running calls, so the fetch
 * has ended, whether it succeeded or failed, before any value is read.
 */
package com.brivolia.touchretouch.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivolia.touchretouch.Fixtures;
import com.brivolia.touchretouch.LocalCdnApplication;
import com.brivolia.touchretouch.bean.Config;
import com.brivolia.touchretouch.bean.Filter;
import com.brivolia.touchretouch.bean.FilterGroup;
import com.brivolia.touchretouch.network.HttpClientHolder;
import com.brivolia.touchretouch.support.download.DownloadState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import okhttp3.Dispatcher;

/** The bundled config and filter list, and the config the splash fetches from the CDN stand-in. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = LocalCdnApplication.class)
public class ConfigManagerTest {

    @Before
    public void freshProcess() {
        Fixtures.mountStorage();
        LocalCdnApplication.clearInstance(ConfigManager.class);
    }

    private static Config config() {
        return ConfigManager.getInstance().getConfig();
    }

    /** loadConfig as the splash runs it, then waits until the app's requests have ended. */
    private static void loadConfig() {
        ConfigManager.getInstance().loadConfig();
        // The wait covers only requests made through HttpClientHolder's client, since it reads
        // that client's dispatcher.
        Dispatcher requests = HttpClientHolder.getInstance().getClient().dispatcher();
        LocalCdnApplication.await(() -> requests.runningCallsCount() == 0);
    }

    @Test
    public void theBundledConfigAndFilterListParse() {
        assertEquals(20, config().getProbabilityByVersion());
        assertEquals(40, config().getPurchaseProbabilityByVersion());
        assertEquals(30, config().getFilterAdProbabilityByVersion());
        List<FilterGroup> groups = ConfigManager.getInstance().getFilterGroups();
        assertEquals("Film", groups.get(1).category);
        List<Filter> basic = groups.get(0).filters;
        assertEquals(-1, basic.get(0).id);
        // warm_1010 comes with the app; cool_1011 is still on the CDN.
        assertEquals(DownloadState.SUCCESS, basic.get(1).downloadState);
        assertTrue(new File(basic.get(1).getImagePath()).isFile());
        // cool_1011 is listed but not on the device, so it starts as FAIL with type LUT; this is
        // the state from which a tap downloads it.
        assertEquals(DownloadState.FAIL, basic.get(2).downloadState);
        assertEquals(Filter.Type.LUT, basic.get(2).type);
    }

    @Test
    public void theCdnConfigReplacesTheBundledOne() {
        loadConfig();
        assertEquals(25, config().getProbability());
        assertEquals(35, config().getPurchaseProbability());
        assertEquals(45, config().getAdProbability());
    }

    @Test
    public void aFailedFetchKeepsTheBundledConfig() throws Exception {
        // Three failures in a row, each leaving the bundled probability of 20: a served body that
        // is not JSON, no file at the path, and no server at all. stopServer comes last because
        // nothing is served after it.
        File served = LocalCdnApplication.file("config/config.json");
        Files.write(served.toPath(), "<html>bad gateway</html>".getBytes());
        loadConfig();
        assertEquals(20, config().getProbability());
        assertTrue(served.delete());
        loadConfig();
        assertEquals(20, config().getProbability());
        LocalCdnApplication.stopServer();
        loadConfig();
        assertEquals(20, config().getProbability());
    }
}
