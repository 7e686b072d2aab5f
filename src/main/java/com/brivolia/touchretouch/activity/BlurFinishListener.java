/*
 * Passes the ActionCallback completion signal for a BlurActivity on to its openResultActivity
 * method.
 */
package com.brivolia.touchretouch.activity;

import app.callback.ActionCallback;

class BlurFinishListener implements ActionCallback {
    final BlurActivity activity;

    BlurFinishListener(BlurActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDone() {
        activity.openResultActivity();
    }
}
