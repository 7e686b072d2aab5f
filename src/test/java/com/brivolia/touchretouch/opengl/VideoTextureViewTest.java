/*
 * Checks that an exception thrown by a queued task, whether immediate or delayed, does not stop
 * the view's render thread from running later tasks.
 */
package com.brivolia.touchretouch.opengl;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The render thread every GL screen queues its work on. */
@RunWith(RobolectricTestRunner.class)
public class VideoTextureViewTest {

    /**
     * Queues a task that opens a latch, then waits up to millis for it; true means the render
     * thread ran the task in time.
     */
    private static boolean runs(VideoTextureView view, long millis) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        view.queueEvent(done::countDown);
        return done.await(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void aFailingTaskLeavesTheRenderThreadRunning() throws Exception {
        VideoTextureView view = new VideoTextureView(RuntimeEnvironment.getApplication(), null);
        // Tasks queued before the thread has its looper are dropped.
        for (int i = 0; i < 100 && !runs(view, 50); i++) {
            Thread.sleep(10);
        }
        view.queueEvent(() -> {
            throw new IllegalStateException("no GL context yet");
        });
        view.queueEventDelayed(() -> {
            throw new IllegalStateException("no GL context yet");
        }, 1);
        // Gives both throwing tasks time to run, including the delayed one due after 1 ms, before
        // the final check.
        Thread.sleep(50);
        assertTrue(runs(view, 2000));
        // Stops the render thread so it does not outlive the test.
        view.stopRendering();
    }
}
