/*
 * Applies adjust-history undo and redo to the AdjustActivity. Each step replaces the activity's
 * current Adjust, re-renders the surface texture and moves the tool selection to the step's kind.
 * Button updates are inverted, so a selected undo or redo icon means that action is unavailable.
 */
package com.brivolia.touchretouch.activity;

import com.brivolia.touchretouch.bean.adjust.Adjust;
import com.brivolia.touchretouch.history.AdjustHistory;
import com.brivolia.touchretouch.retouch.model.AdjustItem;

class AdjustHistoryCallback implements AdjustHistory.AdjustHistoryListener {
    final AdjustActivity activity;

    AdjustHistoryCallback(AdjustActivity adjustActivity) {
        super();
        this.activity = adjustActivity;
    }

    @Override
    public void onUndo(AdjustItem currentItem, AdjustItem previousAdjust) {

        // When no previous entry exists, undo falls back to a fresh Adjust, so undoing the first
        // step restores default settings.
        if (previousAdjust != null) {
            this.activity.adjustState.currentAdjust = previousAdjust.adjust;
        } else {
            this.activity.adjustState.currentAdjust = new Adjust();
        }
        this.activity.surfaceView.render(this.activity.surfaceTexture);
        // The selection follows the undone item's kind, not the previous item's, so the tool just
        // reverted stays highlighted.
        AdjustActivity.updateToolSelection(this.activity, currentItem.kind);
    }

    @Override
    public void onStateChanged(boolean undoEnabled, boolean redoEnabled) {
        // The icons are selected when the action is disabled: redoEnabled false selects ivRedo.
        this.activity.ivRedo.setSelected(!redoEnabled);
        this.activity.ivUndo.setSelected(!undoEnabled);
    }

    @Override
    public void onRedo(AdjustItem redoItem) {
        this.activity.adjustState.currentAdjust = redoItem.adjust;
        this.activity.surfaceView.render(this.activity.surfaceTexture);
        AdjustActivity.updateToolSelection(this.activity, redoItem.kind);
    }
}
