/*
 * Mirrors the doodle view's undo and redo availability onto the buttons' selected state, and on a
 * stroke start marks the drawing as redrawn and the project as unsaved.
 */
package com.brivolia.touchretouch.activity;

import com.brivolia.touchretouch.view.DoodleView;

class DoodleViewListener implements DoodleView.StateListener {
  final DrawingActivity drawingActivity;

  DoodleViewListener(DrawingActivity activity) {
    drawingActivity = activity;
  }

  @Override
  public void onChanged() {
    drawingActivity.ivUndo.setSelected(drawingActivity.doodleView.hasUndo());
    drawingActivity.ivRedo.setSelected(drawingActivity.doodleView.hasRedo());
  }

  @Override
  public void onStarted() {
    drawingActivity.drawAgain = true;
    drawingActivity.project.saved = false;
  }
}
