/*
 * Forwards an ActionCallback completion to StampEraserActivity.openResult.
 */
package com.brivolia.touchretouch.activity;

import app.callback.ActionCallback;

class StampEraserFinishListener implements ActionCallback {
    final StampEraserActivity activity;

    StampEraserFinishListener(StampEraserActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onDone() {
        this.activity.openResult();
    }
}
