/*
 * Connects the removal panel's callbacks to EditActivity. Undo and redo state is mirrored onto
 * ivUndo and ivRedo, the offset views are shown and tinted while touching, and the size and offset
 * bars are rebound whenever the mode changes. Texture work is queued on the GL thread. When a
 * removal result bitmap arrives, the listener returns to mode 0, files the bitmap as the current
 * image and, on the GL thread, uploads it with the mask, runs the removal chain into a new frame
 * buffer and swaps that buffer in.
 */
package com.brivolia.touchretouch.activity;

import android.graphics.Bitmap;
import android.view.View;

import app.image.ImageUtils;

import com.brivolia.touchretouch.activity.panel.RemovalPanelControl;
import com.brivolia.touchretouch.history.EditHistory;
import com.brivolia.touchretouch.opengl.core.FrameBuffer;

class EditRemovalPanelListener implements RemovalPanelControl.Callback {
    final EditActivity activity;

    EditRemovalPanelListener(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUndoStateChanged(boolean undo, boolean redo) {
        activity.ivUndo.setSelected(undo);
        activity.ivRedo.setSelected(redo);
    }

    @Override
    public void onLastBitmap(Bitmap bitmap) {
        // Here the undo and redo state is read straight from EditHistory's stacks rather than
        // taken from the panel's arguments.
        activity.ivUndo.setSelected(!EditHistory.instance.undoStack.empty());
        activity.ivRedo.setSelected(!EditHistory.instance.redoStack.empty());
        activity.switchMode(0);

        if (bitmap != null) {
            // The removal result becomes the CPU image too; its step keeps the files for undo.
            String[] files = activity.fileCurrent(bitmap.copy(bitmap.getConfig(), true));
            activity.surfaceView.queueEvent(() -> {
                // Rendering is switched off while textures and frame buffers are replaced. It is
                // switched back on in both the success path and the catch, so a failure cannot
                // leave rendering disabled.
                activity.renderEnabled = false;
                try {
                    EditHistory history = EditHistory.instance;
                    // The previous texture and mask are kept before they are replaced, because the
                    // removal chain takes both the old and the new versions.
                    activity.oldTexture = history.currentTexture;
                    history.prevMaskTexture = history.maskTexture;

                    history.currentTexture = ImageUtils.uploadTexture(bitmap, -1, true);
                    history.maskTexture = ImageUtils.uploadTexture(activity.maskBackupBitmap, -1, false);

                    // The ratio is frame width over height, so a 1200×800 frame gives 1.5.
                    activity.filterRenderer.setRatio((float) activity.frameRect.wInt() / (float) activity.frameRect.hInt());
                    FrameBuffer outFb = new FrameBuffer();

                    // mainFrameBuffer is the input here, and the result goes into the fresh outFb.
                    history.processObjectRemovalChain(activity.oldTexture, history.currentTexture, activity.mainFrameBuffer, outFb, history.prevMaskTexture, history.maskTexture);
                    EditActivity.fileStep(files);

                    activity.project.saved = false;

                    // The new buffer replaces mainFrameBuffer only after the chain has run and the
                    // step has been filed.
                    activity.mainFrameBuffer = outFb;


                    activity.surfaceView.updateTexture(activity.surfaceTexture);

                    activity.renderEnabled = true;
                } catch (Exception e) {
                    activity.renderEnabled = true;
                }

            });
        }
    }

    @Override
    public void onGuideMask() {
        activity.showCleanserGuide();
    }

    @Override
    public void onTouchState(boolean enabled, int color) {
        if (enabled) {
            activity.offsetBigView.setVisibility(View.VISIBLE);
            activity.offsetSmallView.setVisibility(View.VISIBLE);
        } else {
            activity.offsetBigView.setVisibility(View.INVISIBLE);
            activity.offsetSmallView.setVisibility(View.INVISIBLE);
        }

        activity.offsetBigView.fillColor = color;
        activity.offsetSmallView.fillColor = color;
        activity.offsetBigView.invalidate();
        activity.offsetSmallView.invalidate();

    }

    @Override
    public void onModeChanged() {
        activity.removalPanel.bindSizeBar(activity.llSeek, activity.tvSize, activity.radiusSeekBar);
        activity.removalPanel.bindOffsetBar(activity.llSeek, activity.tvOffset, activity.offsetSeekBar);
    }

    @Override
    public void onRefresh(boolean on) {
    }

    @Override
    public void onRefreshTexture(Runnable task, boolean refresh) {
        // The task and the optional texture update run inside one GL-thread job, in that order, so
        // the update sees what the task produced.
        activity.surfaceView.queueEvent(() -> {
            task.run();
            if (refresh) {
                activity.surfaceView.updateTexture(activity.surfaceTexture);
            }
        });
    }

    @Override
    public void onFirstUse() {
        EditActivity.showGoTip(activity);
    }
}
