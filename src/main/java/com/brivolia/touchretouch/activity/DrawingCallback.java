/*
 * Adapts ActionCallback to DrawingActivity: when the action reports completion, onDone opens the
 * activity's result page.
 */
package com.brivolia.touchretouch.activity;

import app.callback.ActionCallback;

/**
 * DrawingActivity 回调：完成时打开结果页
 */
class DrawingCallback implements ActionCallback {
    final DrawingActivity activity;

    DrawingCallback(DrawingActivity activity) { this.activity = activity; }

    @Override
    public void onDone() {
        activity.openResultPage();
    }
}
