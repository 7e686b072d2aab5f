/*
 * Adapts ActionCallback to MosaicActivity: when the action completes, onDone opens the activity's
 * result page.
 */
package com.brivolia.touchretouch.activity;

import app.callback.ActionCallback;

/**
 * MosaicActivity 回调：完成时打开结果页
 */
class MosaicCallback implements ActionCallback {
    final MosaicActivity activity;

    MosaicCallback(MosaicActivity activity) { this.activity = activity; }

    @Override
    public void onDone() {
        activity.openResultPage();
    }
}
