/*
 * Logs how long the edit page's loading dialog stayed up. The time runs from editSession.timestamp
 * to the dismiss, and each load is reported as one analytics event per duration bucket. A dismiss
 * that follows a cancel is skipped.
 */
package com.brivolia.touchretouch.activity;

import android.content.DialogInterface;

import com.prilaren.analytics.Analytics;

class EditDismissLoadingListener implements DialogInterface.OnDismissListener {
    final EditActivity activity;

    EditDismissLoadingListener(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // loadingCancelled is a one-shot skip set on cancel. It is cleared here, so only one dismiss
        // is skipped.
        if (activity.loadingCancelled) {

            activity.loadingCancelled = false;
            return;
        }
        // Without an editSession there is no start time, so nothing is logged.
        if (activity.editSession != null) {
            long duration = System.currentTimeMillis() - activity.editSession.timestamp;
            // Each bound is an inclusive upper limit in milliseconds. For example, 7,500 ms fails
            // the 5,000 check and passes the 10,000 one, so the second event is logged. Anything
            // above 600,000 ms falls through to the final event.
            if (duration <= 5 * 1000) {
                Analytics.logEvent("主编辑页面_loading_1_5秒");
            } else if (duration <= 10 * 1000) {
                Analytics.logEvent("主编辑页面_loading_6_10秒");
            } else if (duration <= 20 * 1000) {
                Analytics.logEvent("主编辑页面_loading_11_20秒");
            } else if (duration <= 30 * 1000) {
                Analytics.logEvent("主编辑页面_loading_21_30秒");
            } else if (duration <= 60 * 1000) {
                Analytics.logEvent("主编辑页面_loading_31_60秒");
            } else if (duration <= 5 * 60 * 1000) {
                Analytics.logEvent("主编辑页面_loading_1_5分钟");
            } else if (duration <= 10 * 60 * 1000) {
                Analytics.logEvent("主编辑页面_loading_5_10分钟");
            } else {
                Analytics.logEvent("主编辑页面_loading_10分钟以上");
            }
        }

    }
}
