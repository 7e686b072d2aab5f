/*
 * Restores whole edit states from image files for EditHistory undo and redo. Each call shows the
 * shared loading dialog and stores the record's two paths on the activity. On a background thread
 * it reads the image size, updates the project's temp dimensions, decodes the main and back images
 * at that size and reinstates the record's texture ids and frame buffer. The main thread then
 * installs the bitmap, refreshes the surface and dismisses the dialog. Redo reads tag, note,
 * hardness, originY and resultTexture. Undo reads name, label, strength, originX and
 * sourceTexture.
 */
package com.brivolia.touchretouch.activity;

import app.image.ImageUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brivolia.touchretouch.AppState;
import com.brivolia.touchretouch.dialog.LoadingDialog;
import com.brivolia.touchretouch.history.EditHistory;
import com.brivolia.touchretouch.history.ThreadHelper;
import com.brivolia.touchretouch.retouch.model.EditRecord;
import com.brivolia.touchretouch.opengl.core.FrameBuffer;

class EditLoadCallback implements EditHistory.OperationHandler {
    final EditActivity activity;

    EditLoadCallback(EditActivity editActivity) {
        super();
        this.activity = editActivity;
    }

    @Override
    public void redoOperation(EditRecord record) {
        // The dialog is created once, kept on the activity and reused. Its dismissal is skipped if
        // the field has since become null.
        if (this.activity.loadingDialog == null) {
            this.activity.loadingDialog = new LoadingDialog(this.activity);
        }
        this.activity.loadingDialog.show();

        this.activity.tempPath = record.tag;
        this.activity.backTempPath = record.note;

        ThreadHelper.runBackground(() -> {
            // Only the reported width and height are used here, to size the project's temp
            // dimensions before the real decode.
            BitmapFactory.Options bitmapOptional = ImageUtils.decodeBounds(record.tag);
            this.activity.project.updateTmpWidthHeight(bitmapOptional.outWidth, bitmapOptional.outHeight);
            // Redo stores the file's full dimensions in lastWidth and lastHeight. Undo stores the
            // decoded bitmap's size, which can differ when decodeScaledBitmap scales the image.
            AppState.lastHeight = bitmapOptional.outHeight;
            AppState.lastWidth = bitmapOptional.outWidth;
            Bitmap bitmap = ImageUtils.decodeScaledBitmap(record.tag, this.activity.project.tempWidth, this.activity.project.tempHeight, false);
            Bitmap notePath = ImageUtils.decodeScaledBitmap(record.note, this.activity.project.tempWidth, this.activity.project.tempHeight, false);
            EditHistory.instance.setBackBitmap(notePath);

            // These shared fields change on the background thread, before setupEditBitmap runs on
            // the main thread.
            EditHistory.instance.backTexture = record.hardness;
            EditHistory.instance.currentTexture = record.originY;
            this.activity.mainFrameBuffer = record.resultTexture;
            ThreadHelper.runOnMainThread(() -> {
                this.activity.setupEditBitmap(bitmap);
                this.activity.surfaceView.updateTexture(this.activity.surfaceTexture);
                LoadingDialog dialog = this.activity.loadingDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
            });
        });
    }

    @Override
    public void undoOperation(EditRecord record) {
        if (this.activity.loadingDialog == null) {
            this.activity.loadingDialog = new LoadingDialog(this.activity);
        }
        this.activity.loadingDialog.setCanceledOnTouchOutside(false);
        this.activity.loadingDialog.show();

        // Undo reads the record's before-state fields, mirroring redo's after-state fields.
        this.activity.tempPath = record.name;
        this.activity.backTempPath = record.label;

        ThreadHelper.runBackground(() -> {
            BitmapFactory.Options bitmapOptional = ImageUtils.decodeBounds(record.name);
            this.activity.project.updateTmpWidthHeight(bitmapOptional.outWidth, bitmapOptional.outHeight);
            Bitmap bitmap = ImageUtils.decodeScaledBitmap(record.name, this.activity.project.tempWidth, this.activity.project.tempHeight, false);
            Bitmap notePath = ImageUtils.decodeScaledBitmap(record.label, this.activity.project.tempWidth, this.activity.project.tempHeight, false);
            EditHistory.instance.setBackBitmap(notePath);
            AppState.lastHeight = bitmap.getHeight();
            AppState.lastWidth = bitmap.getWidth();
            EditHistory.instance.backTexture = record.strength;
            EditHistory.instance.currentTexture = record.originX;
            this.activity.mainFrameBuffer = record.sourceTexture;
            // A record without a source frame buffer gets a new empty FrameBuffer, so
            // mainFrameBuffer is never null after undo. Redo assigns resultTexture as it stands.
            if (this.activity.mainFrameBuffer == null) {
                this.activity.mainFrameBuffer = new FrameBuffer();
            }
            ThreadHelper.runOnMainThread(() -> {
                this.activity.setupEditBitmap(bitmap);
                this.activity.surfaceView.updateTexture(this.activity.surfaceTexture);
                LoadingDialog dialog = this.activity.loadingDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
            });
        });
    }
}
