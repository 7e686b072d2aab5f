/*
 * Robolectric test, run under LocalCdnApplication, that starts the human-segmentation model
 * preload and waits until both model files exist. It then compares them byte for byte with the
 * seg_4 files that LocalCdnApplication holds.
 */
package com.prilaren.ncnn4j;

import static org.junit.Assert.assertArrayEquals;

import com.brivolia.touchretouch.Fixtures;
import com.brivolia.touchretouch.LocalCdnApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = LocalCdnApplication.class)
public class HumanSegModelsTest {

    @Test
    public void theSegmentationModelsDownloadFromTheCdn() throws Exception {
        Fixtures.mountStorage();
        HumanSegModels.preloadModels();
        // Waits on both files, since the preload call can return before they are written.
        LocalCdnApplication.await(() -> new File(HumanSegModels.getBinPath()).exists() && new File(HumanSegModels.getParamPath()).exists());
        // The bin path must match seg_4.bin, and the param path must match seg_4.param.bin.
        assertArrayEquals(Files.readAllBytes(LocalCdnApplication.file("humanSeg/seg_4.bin").toPath()),
                Files.readAllBytes(new File(HumanSegModels.getBinPath()).toPath()));
        assertArrayEquals(Files.readAllBytes(LocalCdnApplication.file("humanSeg/seg_4.param.bin").toPath()),
                Files.readAllBytes(new File(HumanSegModels.getParamPath()).toPath()));
    }
}
