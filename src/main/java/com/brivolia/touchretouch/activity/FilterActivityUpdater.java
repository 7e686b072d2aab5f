/*
 * Re-uploads EditHistory's source bitmap as the filter state's source texture, then hands the
 * activity's surface texture to its video view.
 */
package com.brivolia.touchretouch.activity;

import app.image.ImageUtils;

import com.brivolia.touchretouch.history.EditHistory;

class FilterActivityUpdater implements Runnable {
  final FilterActivity activity;

  FilterActivityUpdater(FilterActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    // This runs first, so the view is updated only after sourceTextureId holds the newly uploaded
    // texture.
    this.activity.filterState.sourceTextureId = ImageUtils.uploadTexture(EditHistory.instance.sourceBitmap, -1, false);
    this.activity.surfaceView.updateTexture(this.activity.surfaceTexture);
  }
}
