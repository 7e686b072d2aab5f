/*
 * Buy action for the purchase dialog opened from the home screen. It logs the home-entry purchase
 * event, shows the VIP purchase options on the main activity and then dismisses the dialog.
 */
package com.brivolia.touchretouch.activity;

import com.brivolia.touchretouch.billing.VipManager;
import com.brivolia.touchretouch.dialog.PurchaseDialog;
import com.prilaren.analytics.Analytics;

class MainPurchaseListener implements PurchaseDialog.PurchaseListener {
    final MainActivity activity;
    final PurchaseDialog dialog;

    MainPurchaseListener(MainActivity mainActivity, PurchaseDialog purchaseDialog) {
        this.activity = mainActivity;
        this.dialog = purchaseDialog;
    }

    @Override
    public void onConfirm() {
        Analytics.sendEvent("内购_首页入口_购买");
        VipManager.showPurchaseOptions(this.activity);
        this.dialog.dismiss();
    }
}
