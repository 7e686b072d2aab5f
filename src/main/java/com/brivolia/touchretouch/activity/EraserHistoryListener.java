/*
 * Mirrors StampEraserHelper's undo/redo availability onto DrawingEraserActivity's buttons. Each
 * change is posted with runOnUiThread, so the helper can report from any thread, and a button is
 * shown selected when its action is unavailable.
 */
package com.brivolia.touchretouch.activity;

import com.brivolia.touchretouch.history.StampEraserHelper;

class EraserHistoryListener implements StampEraserHelper.UndoStateListener {
    final DrawingEraserActivity activity;

    EraserHistoryListener(DrawingEraserActivity activity) { this.activity = activity; }

    @Override
    public void setUndoEnabled(boolean enabled) {
        activity.runOnUiThread(() -> {
            activity.ivUndo.setSelected(!enabled);
        });
    }

    @Override
    public void setRedoEnabled(boolean enabled) {
        activity.runOnUiThread(() -> {
            activity.ivRedo.setSelected(!enabled);
        });
    }
}
