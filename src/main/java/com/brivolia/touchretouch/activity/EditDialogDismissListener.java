/*
 * Undoes the tip popup's layout once the popup is dismissed. btnGo moves out of tempLayout and
 * back into mainContainer with the params given at construction, and then tempLayout itself is
 * removed.
 */
package com.brivolia.touchretouch.activity;

import android.view.ViewGroup;

import com.brivolia.touchretouch.dialog.GoTipPopup;

class EditDialogDismissListener implements GoTipPopup.OnDismissListener {
    final EditActivity activity;
    final ViewGroup.LayoutParams params;

    EditDialogDismissListener(EditActivity activity, ViewGroup.LayoutParams params) {
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void dismiss() {

        // btnGo must leave tempLayout first, because Android's addView refuses a child that still
        // has a parent.
        activity.tempLayout.removeView(activity.btnGo);
        activity.mainContainer.addView(activity.btnGo, params);
        activity.mainContainer.removeView(activity.tempLayout);

    }
}
