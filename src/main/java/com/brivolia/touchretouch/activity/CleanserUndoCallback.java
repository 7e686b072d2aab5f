/*
 * Restores the EditActivity repair view when RepairHistory steps are undone or redone. Kind 2
 * steps are replayed through cleanserTouchView.restoreState with the cleanser layout visible. Kind
 * 1 steps hide that layout, decode an image file on a background thread into workBitmap and upload
 * it as RepairHistory's GL texture on the surface's GL thread. The callback keeps AppState.mode
 * (kind 1) and quickRepairCount (kind 2) in step with the history. renderEnabled is cleared while
 * a texture is swapped and set again afterwards.
 */
package com.brivolia.touchretouch.activity;

import app.image.ImageUtils;

import android.graphics.Bitmap;
import android.view.View;

import com.brivolia.touchretouch.AppState;
import com.brivolia.touchretouch.dialog.LoadingDialog;
import com.brivolia.touchretouch.history.HistoryStep;
import com.brivolia.touchretouch.history.RepairHistory;
import com.brivolia.touchretouch.history.ThreadHelper;

class CleanserUndoCallback implements RepairHistory.OnRepairStepListener {
    final EditActivity activity;

    CleanserUndoCallback(EditActivity editActivity) {
        this.activity = editActivity;
    }

    @Override
    public void onRedo(HistoryStep historyStep) {
        // Redo raises the counter for the step's kind and onUndo lowers it, so a redo followed by
        // an undo leaves both counters unchanged.
        if (historyStep.kind == 1) {
            AppState.mode++;
        }
        if (historyStep.kind == 2) {
            this.activity.quickRepairCount++;
        }
        if (historyStep.kind == 2) {
            this.activity.cleanserLayout.setVisibility(View.VISIBLE);
            this.activity.selectQuickRepairTab(this.activity.ivCleanser);
            // Redo replays the step with the flag true. Only an undo that leaves no earlier step
            // passes false.
            this.activity.cleanserTouchView.restoreState(historyStep, true);
        } else if (historyStep.kind == 1) {
            this.activity.cleanserLayout.setVisibility(View.INVISIBLE);
            this.activity.selectQuickRepairTab(this.activity.ivQuick);
            // The step's sequence becomes both the activity's current layer and
            // AppState.pendingIndex.
            this.activity.currentLayer = historyStep.sequence;
            AppState.pendingIndex = historyStep.sequence;
            LoadingDialog dialog = new LoadingDialog(this.activity);
            dialog.show();
            ThreadHelper.runBackground(() -> {
                // The after-file is decoded at the project's temp size. The old workBitmap is
                // recycled and replaced by a mutable copy. The decoded original goes to
                // finishQuickLoad, which uploads it and then hands it to recycleBitmap.
                Bitmap bitmap = ImageUtils.decodeScaledBitmap(historyStep.afterFile, this.activity.project.tempWidth, this.activity.project.tempHeight, false);
                ImageUtils.recycleBitmap(this.activity.workBitmap);
                this.activity.workBitmap = bitmap.copy(bitmap.getConfig(), true);
                // The texture upload is queued onto the surface's GL thread. The dialog is
                // dismissed from there by posting back to the main thread.
                this.activity.surfaceView.queueEvent(() -> finishQuickLoad(bitmap, dialog));
            });
        }
    }

    @Override
    public void onUndo(HistoryStep historyStep) {
        // Reads the last entry of undoSteps at the time of this callback. That entry decides what
        // is shown after the undo, and null means the list is empty.
        HistoryStep historyStep2 = RepairHistory.instance.undoSteps.isEmpty() ? null : RepairHistory.instance.undoSteps.get(RepairHistory.instance.undoSteps.size() - 1);
        if (historyStep.kind == 1) {
            AppState.mode--;
        }
        if (historyStep.kind == 2) {
            this.activity.quickRepairCount--;
        }
        // With no remaining step, the undone step is reverted on its own. A quick repair reloads
        // its before-file, and a cleanser step is restored with the flag false.
        if (historyStep2 == null) {
            if (historyStep.kind == 1) {
                this.activity.selectQuickRepairTab(this.activity.ivQuick);
                this.activity.cleanserLayout.setVisibility(View.INVISIBLE);
                LoadingDialog dialog = new LoadingDialog(this.activity);
                dialog.show();
                ThreadHelper.runBackground(() -> {
                    Bitmap bitmap = ImageUtils.decodeScaledBitmap(historyStep.beforeFile, this.activity.project.tempWidth, this.activity.project.tempHeight, false);
                    ImageUtils.recycleBitmap(this.activity.workBitmap);
                    this.activity.workBitmap = bitmap.copy(bitmap.getConfig(), true);
                    this.activity.surfaceView.queueEvent(() -> finishCleanserLoad(bitmap, dialog));
                });
            } else if (historyStep.kind == 2) {
                this.activity.cleanserLayout.setVisibility(View.VISIBLE);
                this.activity.selectQuickRepairTab(this.activity.ivCleanser);
                this.activity.cleanserTouchView.restoreState(historyStep, false);
            }
        } else if (historyStep2.kind == 2) {
            this.activity.cleanserLayout.setVisibility(View.VISIBLE);
            this.activity.selectQuickRepairTab(this.activity.ivCleanser);
            this.activity.cleanserTouchView.restoreState(historyStep2, true);
        } else if (historyStep2.kind == 1) {
            this.activity.cleanserLayout.setVisibility(View.INVISIBLE);
            this.activity.selectQuickRepairTab(this.activity.ivQuick);
            // Unlike the other load paths, no loading dialog is shown here. The decoded bitmap
            // itself becomes workBitmap and is not passed to recycleBitmap after upload.
            ThreadHelper.runBackground(() -> {
                Bitmap bitmap = ImageUtils.decodeScaledBitmap(historyStep2.afterFile, this.activity.project.tempWidth, this.activity.project.tempHeight, false);
                ImageUtils.recycleBitmap(this.activity.workBitmap);
                this.activity.workBitmap = bitmap;
                this.activity.surfaceView.queueEvent(() -> {
                    this.activity.renderEnabled = false;
                    RepairHistory.instance.glTextureId = ImageUtils.uploadTexture(bitmap, -1, false);
                    this.activity.surfaceView.updateTexture(this.activity.surfaceTexture);
                    this.activity.renderEnabled = true;
                });
            });
        }
    }

    /**
     * Runs on the GL thread. It uploads the decoded bitmap as the repair texture, refreshes the
     * surface, posts the dialog dismissal to the main thread and then releases the bitmap, because
     * workBitmap holds a separate copy.
     */
    public void finishCleanserLoad(Bitmap bitmap, LoadingDialog dialog) {
        this.activity.renderEnabled = false;
        RepairHistory.instance.glTextureId = ImageUtils.uploadTexture(bitmap, -1, true);
        this.activity.surfaceView.updateTexture(this.activity.surfaceTexture);
        ThreadHelper.runOnMainThreadDelayed(dialog::dismiss, 0L);
        this.activity.recycleBitmap(bitmap);
        this.activity.renderEnabled = true;
    }

    /**
     * Same GL-thread sequence as finishCleanserLoad, used after a quick-repair redo.
     */
    public void finishQuickLoad(Bitmap bitmap, LoadingDialog dialog) {
        this.activity.renderEnabled = false;
        RepairHistory.instance.glTextureId = ImageUtils.uploadTexture(bitmap, -1, true);
        this.activity.surfaceView.updateTexture(this.activity.surfaceTexture);
        ThreadHelper.runOnMainThreadDelayed(dialog::dismiss, 0L);
        this.activity.recycleBitmap(bitmap);
        this.activity.renderEnabled = true;
    }
}
