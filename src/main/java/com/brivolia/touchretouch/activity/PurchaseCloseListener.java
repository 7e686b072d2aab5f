/*
 * Handles the close button of the purchase dialog that ResultActivity opens. It resets the
 * activity's watermark-removal source, flags AppState as dirty after a purchase-first roll, logs
 * the first-popup event when it applies, and dismisses the dialog.
 */
package com.brivolia.touchretouch.activity;

import com.prilaren.analytics.Analytics;

import com.brivolia.touchretouch.AppState;
import com.brivolia.touchretouch.dialog.PurchaseDialog;

class PurchaseCloseListener implements PurchaseDialog.PurchaseListener {
    final ResultActivity activity;
    final PurchaseDialog dialog;

    PurchaseCloseListener(ResultActivity resultActivity, PurchaseDialog purchaseDialog) {
        this.activity = resultActivity;
        this.dialog = purchaseDialog;
    }

    @Override
    public void onConfirm() {
        // With the source back at 0, a later VIP event in updateVipState logs no source-specific
        // success event.
        activity.removeWatermarkSource=0;
        if (activity.dialogState == 2) {
            // With isDirty set, the next handleRemoveWatermark call goes straight to the ad dialog
            // instead of running the branch selection again.
            AppState.isDirty = true;
        }
        if (activity.firstPopup)
            Analytics.event("\u5185\u8d2d\u548c\u5e7f\u544a\u89e3\u9501_\u7b2c\u4e00\u6b21\u5f39\u7a97_\u5173\u95ed");
        dialog.dismiss();
    }
}
