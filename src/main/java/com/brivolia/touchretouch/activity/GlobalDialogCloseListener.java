/*
 * Finishes the global dialog activity once its thanks-rating dialog reports that it has closed.
 */
package com.brivolia.touchretouch.activity;

import com.brivolia.touchretouch.dialog.ThanksRatingDialog;

class GlobalDialogCloseListener implements ThanksRatingDialog.ThanksRatingDialogListener {
    final GlobalDialogActivity activity;

    GlobalDialogCloseListener(GlobalDialogActivity globalDialogActivity) {
        this.activity = globalDialogActivity;
    }

    @Override
    public void onDialogClosed() {
        // Skips finish() when the activity is already finishing.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
