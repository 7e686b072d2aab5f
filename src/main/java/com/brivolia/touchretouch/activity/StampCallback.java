/*
 * Adapts ActionCallback to StampActivity: when the action completes, onDone opens the activity's
 * result page.
 */
package com.brivolia.touchretouch.activity;

import app.callback.ActionCallback;

class StampCallback implements ActionCallback {
    final StampActivity activity;

    StampCallback(StampActivity activity) { this.activity = activity; }

    @Override
    public void onDone() {
        activity.openResultPage();
    }
}
