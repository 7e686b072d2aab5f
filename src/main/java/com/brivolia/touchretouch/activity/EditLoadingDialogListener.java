package com.brivolia.touchretouch.activity;

import com.brivolia.touchretouch.dialog.ProgressLoadingDialog;

class EditLoadingDialogListener implements ProgressLoadingDialog.CancelListener {
    final EditActivity activity;

    EditLoadingDialogListener(EditActivity activity) {
        this.activity = activity;
    }

    /**
     * loadingCancelled tells the next dismiss to skip the loading-time log. editSession is cleared
     * last, because the earlier check reads it.
     */
    @Override
    public void onCancel() {

        activity.loadingCancelled = true;

        if (activity.editSession != null) {
            activity.colorMaskView.reset();
        }

        if (activity.processing) {
            activity.surfaceView.setPaused(true);
        }
        activity.editSession = null;
    }
}
