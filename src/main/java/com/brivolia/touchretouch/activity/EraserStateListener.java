/*
 * Mirrors StampEraserHelper's undo/redo availability onto StampActivity's shared undo and redo
 * buttons, but only while editMode is 1. In mode 0, StampHistoryListener drives the same buttons.
 * Updates are posted with runOnUiThread, and a selected button means the action is unavailable.
 */
package com.brivolia.touchretouch.activity;

import com.brivolia.touchretouch.history.StampEraserHelper;

class EraserStateListener implements StampEraserHelper.UndoStateListener {
    final StampActivity activity;

    EraserStateListener(StampActivity activity) { this.activity = activity; }

    @Override
    public void setUndoEnabled(boolean enabled) {
        if (activity.editMode != 1) return;
        activity.runOnUiThread(() -> {
            activity.ivUndo.setSelected(!enabled);
        });
    }

    @Override
    public void setRedoEnabled(boolean enabled) {
        if (activity.editMode != 1) return;
        activity.runOnUiThread(() -> {
            activity.ivRedo.setSelected(!enabled);
        });
    }
}
