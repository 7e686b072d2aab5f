/*
 * Sends runnables either to a shared pool of five scheduled background threads or to the main
 * thread's looper, with optional delays in milliseconds. The other public methods are aliases that
 * all lead into runBackground, runBackgroundDelayed and runOnMainThreadDelayed.
 */
package com.brivolia.touchretouch.history;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ThreadHelper {
    private static Handler mainHandler;

    /**
     * Its five core threads last for the life of the process, and queued tasks can run in parallel
     * on up to five of them.
     */
    private static ScheduledExecutorService backgroundExecutor = Executors.newScheduledThreadPool(5);

    public static void runBackground(Runnable runnable) {
        // A failed submission, such as a rejection, is logged and swallowed, so the runnable is
        // dropped; the delayed variant has no such catch.
        try {
            backgroundExecutor.execute(runnable);
        } catch (Exception e) {
            Log.d("ThreadHelper", "runBackground: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void runBackgroundDelayed(Runnable runnable, long millisecond) {
        backgroundExecutor.schedule(runnable, millisecond, TimeUnit.MILLISECONDS);
    }

    public static void runInBackground(Runnable runnable) {
        runBackground(runnable);
    }

    public static void runOnBackground(Runnable runnable) {
        runBackground(runnable);
    }

    public static void runInBackgroundDelayed(Runnable runnable, long millisecond) {
        runBackgroundDelayed(runnable, millisecond);
    }

    public static void runOnUi(Runnable runnable) {
        runOnMainThread(runnable);
    }

    public static void runOnUiDelayed(Runnable runnable, long millisecond) {
        runOnMainThreadDelayed(runnable, millisecond);
    }

    public static void runOnMainThread(Runnable runnable) {
        runOnMainThreadDelayed(runnable,  0);
    }

    /**
     * The main-looper handler is created on first use. A delay of 0 still queues the runnable
     * behind pending messages rather than running it inline.
     */
    public static void runOnMainThreadDelayed(Runnable runnable, long milliscods) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.postDelayed(runnable, milliscods);
    }
}
