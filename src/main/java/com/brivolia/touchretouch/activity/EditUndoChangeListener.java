/*
 * Mirrors EditHistory undo and redo availability onto the toolbar icons on the UI thread. z ^ true
 * equals !z, so an icon is selected when its action is unavailable.
 */
package com.brivolia.touchretouch.activity;

import com.brivolia.touchretouch.history.EditHistory;

class EditUndoChangeListener implements EditHistory.UndoStateListener {
    final EditActivity activity;

    EditUndoChangeListener(EditActivity activity) {
        super();
        this.activity = activity;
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
