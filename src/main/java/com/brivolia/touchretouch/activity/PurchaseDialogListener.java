/*
 * Handles confirmation in the filter screen's purchase dialog: it logs an analytics event, starts
 * the VIP purchase flow from the filter activity and then dismisses the dialog.
 */
package com.brivolia.touchretouch.activity;

import com.prilaren.analytics.Analytics;

import com.brivolia.touchretouch.dialog.PurchaseDialog;
import com.brivolia.touchretouch.billing.VipManager;

class PurchaseDialogListener implements PurchaseDialog.PurchaseListener {
    final FilterActivity activity;
    final PurchaseDialog dialog;

    PurchaseDialogListener(FilterActivity filterActivity, PurchaseDialog purchaseDialog) {
        this.activity = filterActivity;
        this.dialog = purchaseDialog;
    }

    @Override
    public void onConfirm() {
        Analytics.logEvent("主编辑页面_滤镜_内购弹窗_去购买");
        // The purchase flow starts before the dismiss, with the activity passed in.
        VipManager.launchPurchase(activity);
        dialog.dismiss();
    }
}
