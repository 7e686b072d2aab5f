/*
 * Downloads the brush tutorial from the guide list through Guide.download, once
 * Fixtures.mountStorage has prepared storage. It then compares the saved file byte for byte with
 * the one served under tutorials/brush.mp4.
 */
package com.brivolia.touchretouch.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.brivolia.touchretouch.Fixtures;
import com.brivolia.touchretouch.LocalCdnApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = LocalCdnApplication.class)
public class GuideTest {

    @Test
    public void aTutorialVideoDownloadsFromTheCdn() throws Exception {
        Fixtures.mountStorage();
        Guide brush = Guide.getGuideFromJson().get(Guide.BRUSH);
        // The reference stays null until the callback runs, so await ends on any answer, and
        // assertTrue then checks that the answer was true.
        AtomicReference<Boolean> done = new AtomicReference<>();
        brush.download(done::set);
        LocalCdnApplication.await(() -> done.get() != null);
        assertTrue(done.get());
        assertArrayEquals(Files.readAllBytes(LocalCdnApplication.file("tutorials/brush.mp4").toPath()),
                Files.readAllBytes(new File(brush.getFilePath()).toPath()));
    }
}
