/*
 * Handles EditHistory undo and redo by swapping the record's textures and frame buffer on the GL
 * thread, as EditRedoCallback does. It never changes panels and always reselects the ivRestore
 * tool afterwards. Redo sets backTexture from hardness and leaves currentTexture untouched. Undo
 * sets currentTexture from originY and backTexture from strength.
 */
package com.brivolia.touchretouch.activity;

import android.util.Log;

import com.brivolia.touchretouch.dialog.LoadingDialog;
import com.brivolia.touchretouch.history.EditHistory;
import com.brivolia.touchretouch.retouch.model.EditRecord;
import com.brivolia.touchretouch.opengl.core.FrameBuffer;

class EditUndoCallback implements EditHistory.OperationHandler {
    final EditActivity activity;

    EditUndoCallback(EditActivity editActivity) {
        this.activity = editActivity;
    }

    @Override
    public void redoOperation(EditRecord editRecord) {
        Log.e("EditActivity", "onUndo: " + editRecord.strength + "," + editRecord.hardness);
        if (!this.activity.renderEnabled) {
            this.activity.runOnUiThread(() -> {
                if (this.activity.loadingDialog == null) {
                    this.activity.loadingDialog = new LoadingDialog(this.activity);
                }
                this.activity.loadingDialog.show();
            });
        }
        // The swap is only queued. Code after this call, including selectTool, runs on the calling
        // thread and can finish before the GL task does.
        this.activity.surfaceView.queueEvent(() -> {
            this.activity.renderEnabled = false;
            EditHistory.instance.backTexture = editRecord.hardness;
            this.activity.mainFrameBuffer = editRecord.resultTexture;
            this.activity.surfaceView.updateTexture(this.activity.surfaceTexture);
            this.activity.renderEnabled = true;
            this.activity.runOnUiThread(() -> {
                if (this.activity.loadingDialog != null) {
                    this.activity.loadingDialog.dismiss();
                }
            });
        });
        // Only redo clears quickRepairTab to -1 before selecting ivRestore.
        this.activity.quickRepairTab = -1;
        this.activity.selectTool(this.activity.ivRestore);
    }

    @Override
    public void undoOperation(EditRecord editRecord) {
        Log.e("EditActivity", "onUndo: " + editRecord.strength + "," + editRecord.hardness);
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
            EditHistory.instance.currentTexture = editRecord.originY;
            EditHistory.instance.backTexture = editRecord.strength;
            this.activity.mainFrameBuffer = editRecord.sourceTexture;
            // A missing source frame buffer is replaced by an empty one.
            if (this.activity.mainFrameBuffer == null) {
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
        this.activity.selectTool(this.activity.ivRestore);
    }
}
