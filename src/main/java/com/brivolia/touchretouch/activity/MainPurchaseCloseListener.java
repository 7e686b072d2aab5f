/*
 * Close action for the home screen's purchase dialog: confirming it only dismisses the dialog,
 * with no purchase flow and no analytics event.
 */
package com.brivolia.touchretouch.activity;

import com.brivolia.touchretouch.dialog.PurchaseDialog;

class MainPurchaseCloseListener implements PurchaseDialog.PurchaseListener {
    final MainActivity activity;
    final PurchaseDialog dialog;

    MainPurchaseCloseListener(MainActivity mainActivity, PurchaseDialog purchaseDialog) {
        this.activity = mainActivity;
        this.dialog = purchaseDialog;
    }

    @Override
    public void onConfirm() {
        this.dialog.dismiss();
    }
}
