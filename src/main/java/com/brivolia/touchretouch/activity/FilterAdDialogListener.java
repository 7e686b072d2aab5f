/*
 * Handles the rewarded-ad dialog on the filter screen. Confirming dismisses the dialog, then
 * either reports a network failure or shows a rewarded ad. After the ad's completion callback, or
 * after a short loading-dialog fallback when no ad can be shown, the group of the current filter
 * is reset in FilterStateManager and the filter list is redrawn. Cancelling marks the app paused
 * and closes the dialog.
 */
package com.brivolia.touchretouch.activity;

import android.widget.Toast;

import app.image.ImageUtils;

import lib.common.ads.AdManager;
import app.callback.ActionCallback;
import com.prilaren.analytics.Analytics;

import com.brivolia.touchretouch.AppState;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.data.FilterStateManager;
import com.brivolia.touchretouch.dialog.FiltersVIPDialog;
import com.brivolia.touchretouch.dialog.LoadingDialog;
import com.brivolia.touchretouch.history.ThreadHelper;
import com.brivolia.touchretouch.support.ToastUtil;

class FilterAdDialogListener implements FiltersVIPDialog.VipDialogListener {
    final FilterActivity activity;
    final FiltersVIPDialog dialog;

    FilterAdDialogListener(FilterActivity filterActivity, FiltersVIPDialog filtersVIPDialog) {
        this.activity = filterActivity;
        this.dialog = filtersVIPDialog;
    }

    @Override
    public void onConfirm() {
        dialog.dismiss();
        Analytics.logEvent("主编辑页面_滤镜_广告弹窗_看广告");
        // Without a network no ad is tried, and adProbability is set to 100 before returning.
        if (!ImageUtils.isNetworkConnected()) {
            Analytics.logEvent("主编辑页面_滤镜_广告弹窗_失败");
            ToastUtil.show(R.string.Network_connection_failed, Toast.LENGTH_SHORT);
            activity.adProbability = 100;
            return;
        }
        // A false return means no ad was shown, which starts the fallback below instead of waiting
        // for onDone.
        if (!AdManager.getInstance().showRewardedAd(activity.container, null, new ActionCallback() {
            @Override
            public void onDone() {
                FilterStateManager.getInstance().resetGroupOf(activity.filterState.currentFilter);
                activity.filterListAdapter.notifyDataSetChanged();
            }
        })) {
            ThreadHelper.runOnMainThreadDelayed(() -> {
                //广告失败走兜底逻辑
                activity.loadingDialog = new LoadingDialog(activity);
                activity.loadingDialog.show();
                // After 500 ms the loading dialog closes and the same reset and refresh as in
                // onDone run.
                ThreadHelper.runOnMainThreadDelayed(() -> {
                    activity.loadingDialog.dismiss();
                    FilterStateManager.getInstance().resetGroupOf(activity.filterState.currentFilter);
                    activity.filterListAdapter.notifyDataSetChanged();
                }, 500);
            }, 0);
        }
    }

    @Override
    public void cancel() {
        AppState.isPaused = true;
        Analytics.logEvent("主编辑页面_滤镜_广告弹窗_关闭");
        dialog.dismiss();
    }
}
