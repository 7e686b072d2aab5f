/*
 * Adapts ActionCallback to DrawingEraserActivity: when the action completes, onDone opens the
 * activity's result screen through openResult.
 */
package com.brivolia.touchretouch.activity;

import app.callback.ActionCallback;

class EraserCallback implements ActionCallback {
    final DrawingEraserActivity activity;

    EraserCallback(DrawingEraserActivity activity) { this.activity = activity; }

    @Override
    public void onDone() {
        activity.openResult();
    }
}
