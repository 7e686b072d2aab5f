package com.brivolia.touchretouch.activity;

import android.graphics.Bitmap;
import android.view.View;

import app.image.ImageUtils;

import com.brivolia.touchretouch.activity.panel.RemovalPanelControl;
import com.brivolia.touchretouch.history.EditHistory;
import com.brivolia.touchretouch.opengl.core.FrameBuffer;

/**
 * Bridges the removal panel to EditActivity. GL work is queued onto the surface's GL thread.
 */
class EditRemovalPanelListener implements RemovalPanelControl.OnPanelListener {
    final EditActivity activity;

    EditRemovalPanelListener(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUndoRedoState(boolean undo, boolean redo) {
        activity.ivUndo.setSelected(undo);
        activity.ivRedo.setSelected(redo);
    }

    @Override
    public void onBitmapApplied(Bitmap bitmap) {
        // Button state comes from the history stacks: selected means the stack is non-empty.
        activity.ivUndo.setSelected(!EditHistory.instance.undoStack.empty());
        activity.ivRedo.setSelected(!EditHistory.instance.redoStack.empty());
        activity.switchMode(0);

        // A null bitmap only updates the buttons and mode.
        if (bitmap != null) {
            activity.surfaceView.runOnGLThread(() -> {
                // Rendering is off while the textures are swapped. It is turned back on in both
                // the success and the exception path.
                activity.renderEnabled = false;
                try {
                    EditHistory history = EditHistory.instance;
                    // The previous image and mask are kept, because the removal chain takes both
                    // old and new.
                    activity.oldTexture = history.imageTexture;
                    history.prevMaskTexture = history.maskTexture;

                    history.imageTexture = ImageUtils.uploadTexture(bitmap, -1, true);
                    history.maskTexture = ImageUtils.uploadTexture(activity.maskBackupBitmap, -1, false);

                    // This is the frame width/height ratio; for example, 1200/800 gives 1.5.
                    activity.filterRenderer.setAspectRatio((float) activity.frameRect.wInt() / (float) activity.frameRect.hInt());
                    // Output goes to a fresh buffer. mainFrameBuffer is replaced only after the
                    // chain returns, so a throw keeps the old one.
                    FrameBuffer outFb = new FrameBuffer();

                    history.processObjectRemovalChain(activity.oldTexture, history.imageTexture, activity.mainFrameBuffer, outFb, history.prevMaskTexture, history.maskTexture);

                    activity.project.saved = false;

                    activity.mainFrameBuffer = outFb;


                    activity.surfaceView.requestRender(activity.surfaceTexture);

                    activity.renderEnabled = true;
                } catch (Exception e) {
                    activity.renderEnabled = true;
                }

            });
        }
    }

    @Override
    public void onRemovalCommit() {
        activity.showCleanserGuide();
    }

    @Override
    public void onOffsetChanged(boolean enabled, int color) {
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
    public void onPanelLayoutRefresh() {
        activity.removalPanel.bindSizeSeekBar(activity.llSeek, activity.tvSize, activity.radiusSeekBar);
        activity.removalPanel.bindOffsetSeekBar(activity.llSeek, activity.tvOffset, activity.offsetSeekBar);
    }

    /**
     * Flag changes are ignored.
     */
    @Override
    public void onFlagChanged(boolean on) {
    }

    @Override
    public void queueSurfaceTask(Runnable task, boolean refresh) {
        // The task and the optional render run in order, in one GL-thread job.
        activity.surfaceView.runOnGLThread(() -> {
            task.run();
            if (refresh) {
                activity.surfaceView.requestRender(activity.surfaceTexture);
            }
        });
    }

    @Override
    public void refreshEditState() {
        EditActivity.showGoTip(activity);
    }
}
