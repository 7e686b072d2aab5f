/*
 * Mirrors StampHelper's undo/redo availability onto StampActivity's undo and redo buttons, but
 * only while editMode is 0; in mode 1, EraserStateListener drives the same buttons. Updates are
 * posted with runOnUiThread, and a selected button means the action is unavailable.
 */
package com.brivolia.touchretouch.activity;

import com.brivolia.touchretouch.history.StampHelper;

class StampHistoryListener implements StampHelper.UndoStateListener {
    final StampActivity activity;

    StampHistoryListener(StampActivity activity) { this.activity = activity; }

    @Override
    public void setUndoEnabled(boolean enabled) {
        if (activity.editMode != 0) return;
        activity.runOnUiThread(() -> {
            activity.ivUndo.setSelected(!enabled);
        });
    }

    @Override
    public void setRedoEnabled(boolean enabled) {
        if (activity.editMode != 0) return;
        activity.runOnUiThread(() -> {
            activity.ivRedo.setSelected(!enabled);
        });
    }
}
