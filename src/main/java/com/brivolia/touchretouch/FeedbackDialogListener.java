/*
 * Handles the two AskDialog buttons: confirming only closes the dialog, while cancelling closes it
 * and opens the feedback screen.
 */
package com.brivolia.touchretouch;

import android.app.Activity;

import com.brivolia.touchretouch.dialog.AskDialog;
import com.prilaren.feedback.FeedbackManager;

class FeedbackDialogListener implements AskDialog.AskCallback {
    final Activity activity;
    final AskDialog dialog;

    FeedbackDialogListener(MyApplication application, AskDialog askDialog, Activity activity) {
        this.dialog = askDialog;
        this.activity = activity;
    }

    @Override
    public void onSure() {
        this.dialog.dismiss();
    }

    @Override
    public void onCancel() {
        this.dialog.dismiss();
        Activity activity = this.activity;
        // Feedback opens only while the activity is still alive, so a dialog that outlives its
        // activity just closes.
        if (activity != null && !activity.isDestroyed() && !this.activity.isFinishing()) {
            FeedbackManager.getInstance().openFeedback(this.activity);
        }
    }
}
