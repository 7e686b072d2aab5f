/*
 * Handles the buy button of the purchase dialog that ResultActivity opens. It reads the activity's
 * package-visible firstPopup and removeWatermarkSource fields to pick analytics events, then hands
 * off to VipManager to show purchase options and dismisses the dialog.
 */
package com.brivolia.touchretouch.activity;

import com.prilaren.analytics.Analytics;

import com.brivolia.touchretouch.billing.VipManager;
import com.brivolia.touchretouch.dialog.PurchaseDialog;

class PurchaseBuyListener implements PurchaseDialog.PurchaseListener {
    final ResultActivity activity;
    final PurchaseDialog dialog;

    PurchaseBuyListener(ResultActivity resultActivity, PurchaseDialog purchaseDialog) {
        this.activity = resultActivity;
        this.dialog = purchaseDialog;
    }

    @Override
    public void onConfirm() {
        if (activity.firstPopup)
            Analytics.event("\u5185\u8d2d\u548c\u5e7f\u544a\u89e3\u9501_\u7b2c\u4e00\u6b21\u5f39\u7a97_\u53bb\u8d2d\u4e70");
        if (activity.removeWatermarkSource == 3) {
            Analytics.event("内购_完成页顶部栏入口_购买");
        }
        VipManager.showPurchaseOptions(activity);
        dialog.dismiss();
    }
}
