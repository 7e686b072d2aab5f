/*
 * Handles EditHistory undo and redo for tool and effect steps using the texture ids and frame
 * buffers stored in each record, without decoding files. It first switches to the panel matching
 * the record type. It then swaps the textures and frame buffer on the surface's GL thread and
 * refreshes the surface. The loading dialog shows only if rendering is already disabled, and is
 * dismissed on the UI thread after the swap.
 */
package com.brivolia.touchretouch.activity;

import android.util.Log;

import com.brivolia.touchretouch.AppState;
import com.brivolia.touchretouch.dialog.LoadingDialog;
import com.brivolia.touchretouch.history.EditHistory;
import com.brivolia.touchretouch.retouch.model.EditRecord;
import com.brivolia.touchretouch.opengl.core.FrameBuffer;

class EditRedoCallback implements EditHistory.OperationHandler {
    final EditActivity activity;

    EditRedoCallback(EditActivity editActivity) {
        this.activity = editActivity;
    }

    @Override
    public void redoOperation(EditRecord editRecord) {
        Log.e("EditActivity", "onRedo--stamp: " + editRecord.strength + "," + editRecord.hardness);
        // Redo of a mosaic step (type 11) always sets the refresh flag; undo copies the record's
        // applied flag instead.
        if (editRecord.type == 11) {
            AppState.needsRefresh = true;
        }
        // Types 6, 11, 12 and 13 reopen the tools panel, and types 8 to 10 open the effects panel.
        // Any other type leaves the panel as it is. Undo uses the same mapping.
        if (editRecord.type == 6 || editRecord.type == 11 || editRecord.type == 12 || editRecord.type == 13) {
            this.activity.onClick(this.activity.toolsBtn);
        } else if (editRecord.type == 8 || editRecord.type == 9 || editRecord.type == 10) {
            this.activity.onClick(this.activity.effectsBtn);
        }
        // renderEnabled is read on the calling thread before the GL task runs. The dismissal at
        // the end of the task runs whether or not this call showed the dialog.
        if (!this.activity.renderEnabled) {
            this.activity.runOnUiThread(() -> {
                if (this.activity.loadingDialog == null) {
                    this.activity.loadingDialog = new LoadingDialog(this.activity);
                }
                this.activity.loadingDialog.show();
            });
        }
        // renderEnabled is false while the textures are swapped and becomes true only after
        // updateTexture.
        this.activity.surfaceView.queueEvent(() -> {
            this.activity.renderEnabled = false;
            EditHistory.instance.backTexture = editRecord.hardness;
            EditHistory.instance.currentTexture = editRecord.originY;
            // Redo uses hardness, originY and resultTexture. Undo uses strength, originX and
            // sourceTexture instead.
            this.activity.mainFrameBuffer = editRecord.resultTexture;
            this.activity.surfaceView.updateTexture(this.activity.surfaceTexture);
            this.activity.renderEnabled = true;
            this.activity.runOnUiThread(() -> {
                if (this.activity.loadingDialog != null) {
                    this.activity.loadingDialog.dismiss();
                }
            });
        });
    }

    @Override
    public void undoOperation(EditRecord editRecord) {
        if (editRecord.type == 11) {
            // Undo restores the flag saved in the record rather than clearing it.
            AppState.needsRefresh = editRecord.applied;
        }
        if (editRecord.type == 6 || editRecord.type == 11 || editRecord.type == 12 || editRecord.type == 13) {
            this.activity.onClick(this.activity.toolsBtn);
        } else if (editRecord.type == 8 || editRecord.type == 9 || editRecord.type == 10) {
            this.activity.onClick(this.activity.effectsBtn);
        }
        if (!this.activity.renderEnabled) {
            this.activity.runOnUiThread(() -> {
                if (this.activity.loadingDialog == null) {
                    this.activity.loadingDialog = new LoadingDialog(this.activity);
                }
                this.activity.loadingDialog.show();
            });
        }
        this.activity.surfaceView.queueEvent(() -> {
            this.activity.renderEnabled = false;
            EditHistory.instance.backTexture = editRecord.strength;
            EditHistory.instance.currentTexture = editRecord.originX;
            this.activity.mainFrameBuffer = editRecord.sourceTexture;
            if (this.activity.mainFrameBuffer == null) {
                // An empty FrameBuffer replaces a missing source, so mainFrameBuffer stays
                // non-null.
                this.activity.mainFrameBuffer = new FrameBuffer();
            }
            this.activity.surfaceView.updateTexture(this.activity.surfaceTexture);
            this.activity.renderEnabled = true;
            this.activity.runOnUiThread(() -> {
                if (this.activity.loadingDialog != null) {
                    this.activity.loadingDialog.dismiss();
                }
            });
        });
    }
}
