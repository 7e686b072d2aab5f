/*
 * Mirrors mosaic undo and redo availability onto the buttons and keeps the shared
 * AppState.needsRefresh flag: a stroke start sets it and marks the project unsaved, and an emptied
 * undo history clears it.
 */
package com.brivolia.touchretouch.activity;

import com.brivolia.touchretouch.AppState;
import com.brivolia.touchretouch.view.MosaicView;

class MosaicViewListener implements MosaicView.MosaicListener {
  final MosaicActivity mosaicActivity;

  MosaicViewListener(MosaicActivity activity) {
    mosaicActivity = activity;
  }

  @Override
  public void onHistoryChanged() {
    if (!mosaicActivity.mosaicView.canUndo()) {
      AppState.needsRefresh = false;
    }
    mosaicActivity.ivUndo.setSelected(mosaicActivity.mosaicView.canUndo());
    mosaicActivity.ivRedo.setSelected(mosaicActivity.mosaicView.canRedo());
  }

  @Override
  public void onStrokeStarted() {
    mosaicActivity.drawAgain = true;
    AppState.needsRefresh = true;
    mosaicActivity.project.saved = false;
  }

}
