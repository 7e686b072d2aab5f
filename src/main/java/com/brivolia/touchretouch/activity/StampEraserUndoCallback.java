/*
 * Posts StampEraserHelper undo and redo availability to the UI thread. An icon is selected when
 * its action is unavailable, since z ^ true is !z.
 */
package com.brivolia.touchretouch.activity;

import com.brivolia.touchretouch.history.StampEraserHelper;

class StampEraserUndoCallback implements StampEraserHelper.UndoStateListener {
    final StampEraserActivity activity;

    StampEraserUndoCallback(StampEraserActivity stampEraserActivity) {
        super();
        this.activity = stampEraserActivity;
    }

    @Override
    public void setUndoEnabled(boolean z) {
        this.activity.runOnUiThread(() -> this.activity.ivUndo.setSelected(z ^ true));
    }

    @Override
    public void setRedoEnabled(boolean z) {
        this.activity.runOnUiThread(() -> this.activity.ivRedo.setSelected(z ^ true));
    }
}
