/*
 * Drives a countdown display from a background loop. Until the activity's stopped flag is set, it
 * posts updateCountdown(false) to the main thread and then sleeps. While countingDown is set it
 * sleeps for the festival's reciprocal seconds, and otherwise for one second. The loop sleeps, so
 * it has to run off the main thread.
 */
package com.brivolia.touchretouch.activity;

import com.brivolia.touchretouch.history.ThreadHelper;

class ChristmasCountdownRunnable implements Runnable {
    final ChristmasPurchaseActivity activity;

    ChristmasCountdownRunnable(ChristmasPurchaseActivity christmasPurchaseActivity) {
        this.activity = christmasPurchaseActivity;
    }

    @Override
    public void run() {
        while (!this.activity.stopped) {
            // The update is posted because views may only be touched on the main thread; the loop
            // itself only reads the activity's flags.
            ThreadHelper.runOnMainThreadDelayed(() -> this.activity.updateCountdown(false), 0);
            try {
                // while counting down, wait the festival's reciprocal seconds (at least one second)
                Thread.sleep(this.activity.countingDown ? (long) ((this.activity.festival.getNowReciprocalSecs() == 0 ? 1 : this.activity.festival.getNowReciprocalSecs()) * 1000) : 1000);
            } catch (InterruptedException e) {
                // An interrupt is only logged, and the loop goes on until stopped becomes true.
                e.printStackTrace();
            }
        }
    }
}
