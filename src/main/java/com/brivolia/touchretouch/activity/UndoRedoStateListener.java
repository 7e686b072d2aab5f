/*
 * Refreshes a BlurEraserActivity's undo and redo buttons after each eraser history change. Each
 * button is marked selected only when its shared EraserHelper stack exists and is non-empty, and
 * the stacks are read when the posted task runs.
 */
package com.brivolia.touchretouch.activity;

import com.brivolia.touchretouch.history.EraserHelper;
import com.brivolia.touchretouch.history.ThreadHelper;

class UndoRedoStateListener implements EraserHelper.OnHistoryChangedListener {


    final BlurEraserActivity activity;

    UndoRedoStateListener(BlurEraserActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onHistoryChanged() {
        ThreadHelper.runOnMainThreadDelayed(() -> {
            activity.ivRedo.setSelected(EraserHelper.instance.redoStack != null && !EraserHelper.instance.redoStack.empty());
            activity.ivUndo.setSelected(EraserHelper.instance.undoStack != null && !EraserHelper.instance.undoStack.empty());
        }, 0L);
    }
}
