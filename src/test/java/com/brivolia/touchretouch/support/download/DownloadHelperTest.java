/*
 * Runs downloads from the local file server that LocalCdnApplication provides, and checks the
 * final state and total reported for three failures. The cases are a file missing on the server, a
 * destination that cannot be created, and a stopped server. Each download uses its own URL, and
 * the checks show that no downloaded or partial file is left at the destination.
 */
package com.brivolia.touchretouch.support.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.cdn.CdnManager;

import com.brivolia.touchretouch.Fixtures;
import com.brivolia.touchretouch.LocalCdnApplication;
import com.brivolia.touchretouch.data.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** How a download from the CDN stand-in ends when it cannot complete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalCdnApplication.class)
public class DownloadHelperTest {

    /** The last state and total the listener hears (each call a URL of its own: one in flight is not asked twice). */
    private static String download(String served, String path) {
        // Holds the latest non-ING state with its total, so the value read after waiting is the
        // ending report.
        AtomicReference<String> end = new AtomicReference<>();
        DownloadHelper.getInstance().download(served, CdnManager.getInstance().buildUrl(true, served), path,
                (id, current, total, state) -> {
                    if (state != DownloadState.ING) {
                        end.set(state + " " + total);
                    }
                });
        // Blocks until the listener has reported an ending state.
        LocalCdnApplication.await(() -> end.get() != null);
        return end.get();
    }

    @Test
    public void aFailedDownloadEndsInFailWithItsCauseAndLeavesNoFile() throws Exception {
        Fixtures.mountStorage();
        File dir = new File(StoragePaths.getInstance().getImagesDir(), "filter");
        assertTrue(dir.mkdirs());
        // An older copy at the destination shows that a failed download removes it.
        File old = new File(dir, "cool_1011.png");
        Files.write(old.toPath(), new byte[]{1, 2, 3});
        // Removes the file that LocalCdnApplication.file resolves for this path, so the request
        // finds nothing to serve.
        assertTrue(LocalCdnApplication.file("filter/cool_1011.png").delete());
        assertEquals("FAIL -1", download("filter/cool_1011.png", old.getPath()));
        assertFalse(old.exists());

        File notADir = new File(dir, "file");
        assertTrue(notADir.createNewFile());
        // The destination's parent is a regular file, so no directory can be made under it; this
        // case ends with total -2.
        assertEquals("FAIL -2", download("filter/fade_1012.png", notADir.getPath() + "/fade_1012.png"));

        // With the server stopped, the request cannot connect: the total is 0, and neither the
        // file nor its temp-suffixed partial exists.
        LocalCdnApplication.stopServer();
        File film = new File(dir, "film_2010.png");
        assertEquals("FAIL 0", download("filter/film_2010.png", film.getPath()));
        assertFalse(film.exists());
        assertFalse(new File(film.getPath() + "temp").exists());
    }
}
