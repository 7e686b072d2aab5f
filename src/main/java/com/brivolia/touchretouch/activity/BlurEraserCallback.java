/*
 * Forwards the completion signal of an action to its BlurEraserActivity by calling openResult.
 */
package com.brivolia.touchretouch.activity;

import app.callback.ActionCallback;

class BlurEraserCallback implements ActionCallback {
  final BlurEraserActivity activity;

  BlurEraserCallback(BlurEraserActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onDone() {
    this.activity.openResult();
  }
}
