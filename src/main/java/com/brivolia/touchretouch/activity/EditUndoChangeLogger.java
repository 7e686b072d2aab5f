/*
 * Mirrors RepairHistory undo and redo availability onto the same ivUndo and ivRedo icons that
 * EditUndoChangeListener drives, and logs each change. Updates are posted to the UI thread, and an
 * icon is selected when its action is disabled.
 */
package com.brivolia.touchretouch.activity;

import android.util.Log;

import com.brivolia.touchretouch.history.RepairHistory;

class EditUndoChangeLogger implements RepairHistory.OnRepairStateListener {
    final EditActivity activity;

    EditUndoChangeLogger(EditActivity editActivity) {
        this.activity = editActivity;
    }

    @Override
    public void onUndoEnabledChanged(final boolean z) {
        this.activity.runOnUiThread(() -> {
            Log.d("EditActivity", "onUndoChange: 设置撤回 " + z);
            this.activity.ivUndo.setSelected(z ^ true);
        });
    }

    @Override
    public void onRedoEnabledChanged(final boolean z) {
        this.activity.runOnUiThread(() -> {
            Log.d("EditActivity", "onUndoChange: 设置重做 " + z);
            this.activity.ivRedo.setSelected(z ^ true);
        });
    }
}
