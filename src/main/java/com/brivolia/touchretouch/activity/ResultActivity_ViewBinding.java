/*
 * Binds ResultActivity's views and click actions. The constructor finds each required view in the
 * source, stores the views the activity keeps as fields and sets a debounced click listener on
 * each clickable view. Most clicks call a method on the activity; the gift box, VIP, share and
 * back handlers do their work inline. unbind undoes all of this once: it nulls the activity's
 * fields, detaches each listener and drops the views, and it throws if called again.
 */
package com.brivolia.touchretouch.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.data.UsageStatus;
import com.brivolia.touchretouch.dialog.LoadingDialog;
import com.brivolia.touchretouch.dialog.PurchaseDialog;
import com.brivolia.touchretouch.history.ThreadHelper;
import com.prilaren.analytics.Analytics;

public class ResultActivity_ViewBinding implements Unbinder {
    private ResultActivity target;

    /**
     * Each clickable view is kept here so unbind can detach its listener, including views the
     * activity has no field for.
     */
    private View ivWatermarkView;
    private View ivWatermarkDeleteView;
    private View btnRemoveWatermarkView;
    private View btnSaveView;
    private View ivGiftBoxView;
    private View ivVipView;
    private View ivHomeView;
    private View btnShareView;
    private View btnInsView;
    private View ivBackView;

    public ResultActivity_ViewBinding(final ResultActivity target, View source) {
        this.target = target;

        target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", RelativeLayout.class);
        target.tabContent = Utils.findRequiredView(source, R.id.tabContent, "field 'tabContent'");
        target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
        target.ivResult = Utils.findRequiredViewAsType(source, R.id.ivResult, "field 'ivResult'", ImageView.class);
        // findRequiredView fails when the id is missing from the layout, and castView checks the
        // view's type before it is stored.
        View view = Utils.findRequiredView(source, R.id.ivWatermark, "field 'ivWatermark' and method 'clickWatermarkDelete'");
        target.ivWatermark = Utils.castView(view, R.id.ivWatermark, "field 'ivWatermark'", ImageView.class);
        ivWatermarkView = view;
        // The watermark and its delete badge both call clickWatermarkDelete, so tapping either has
        // the same effect.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickWatermarkDelete();
            }
        });
        view = Utils.findRequiredView(source, R.id.ivWatermarkDelete, "field 'ivWatermarkDelete' and method 'clickWatermarkDelete'");
        target.ivWatermarkDelete = Utils.castView(view, R.id.ivWatermarkDelete, "field 'ivWatermarkDelete'", ImageView.class);
        ivWatermarkDeleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickWatermarkDelete();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnRemoveWatermark, "field 'btnRemoveWatermark' and method 'clickRemoveWatermark'");
        // The remove-watermark and save buttons are stored as plain View fields, with no cast.
        target.btnRemoveWatermark = view;
        btnRemoveWatermarkView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickRemoveWatermark();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnSave, "field 'btnSave' and method 'clickSave'");
        target.btnSave = view;
        btnSaveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickSave();
            }
        });
        view = Utils.findRequiredView(source,  R.id.ivGiftBox, "field 'ivGiftBox' and method 'clickGift'");
        target.ivGiftBox = Utils.castView(view, R.id.ivGiftBox, "field 'ivGiftBox'", ImageView.class);
        ivGiftBoxView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The gift-box event is split in two: one name when UsageStatus.isUsOrMx() is
                // true, another otherwise.
                if (UsageStatus.getInstance().isUsOrMx()) {
                    Analytics.sendEvent("完成页_礼物盒_双区");
                } else {
                    Analytics.sendEvent("完成页_礼物盒_其他地区");
                }
                // removeWatermarkSource records the entry point: 0 for the gift box and 3 for the VIP
                // icon.
                target.removeWatermarkSource = 0;
                // The purchase screen learns its caller through the "from" extra, which holds
                // ResultActivity's class name.
                Intent intent = new Intent(target, ChristmasPurchaseActivity.class);
                intent.putExtra("from", ResultActivity.class.getName());
                target.startActivity(intent);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivVip, "field 'ivVip' and method 'clickVip'");
        target.ivVip = Utils.castView(view, R.id.ivVip, "field 'ivVip'", ImageView.class);
        ivVipView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                Analytics.sendEvent("内购_完成页顶部栏入口");
                target.removeWatermarkSource = 3;
                // The dialog is shown before its buy and close listeners are attached, and both
                // listeners get the activity and the dialog.
                PurchaseDialog dialog = new PurchaseDialog(target);
                dialog.show();
                dialog.setOkListener(new PurchaseBuyListener(target, dialog));
                dialog.setCancelListener(new PurchaseCloseListener(target, dialog));
            }
        });
        // Home, share, Ins and back have no field on the activity, so their views are held only
        // here, for unbind.
        view = Utils.findRequiredView(source, R.id.ivHome, "method 'clickHome'");
        ivHomeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickHome();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnShare, "method 'clickShare'");
        btnShareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The first event depends on whether the watermark is still visible; the general
                // share event is logged in either case.
                if (target.ivWatermark.getVisibility() == View.VISIBLE) {
                    Analytics.sendEvent("保存页_分享_有水印");
                } else {
                    Analytics.sendEvent("保存页_分享_无水印");
                }
                Analytics.sendEvent("保存页_分享");
                // The loading dialog is shown on the click thread. It is then handed to
                // saveWatermarkCopy, which runs on a background thread so the save stays off the
                // main thread.
                LoadingDialog dialog = new LoadingDialog(target);
                dialog.show();
                ThreadHelper.runOnBackground(() -> target.saveWatermarkCopy(dialog));
            }
        });
        view = Utils.findRequiredView(source, R.id.btnIns, "method 'clickIns'");
        btnInsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickIns();
            }
        });
        view = Utils.findRequiredView(source, R.id.ivBack, "method 'clickBack'");
        ivBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Back finishes the activity directly, without calling into ResultActivity.
                target.finish();
            }
        });
    }

    @Override
    public void unbind() {
        ResultActivity target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // target is cleared first, then the fields, then each listener is detached and its
            // view dropped, so no bound click can reach the activity after unbind.
            this.target = null;
            target.topBar = null;
            target.tabContent = null;
            target.container = null;
            target.ivResult = null;
            target.ivWatermark = null;
            target.ivWatermarkDelete = null;
            target.btnRemoveWatermark = null;
            target.btnSave = null;
            target.ivGiftBox = null;
            target.ivVip = null;
            this.ivWatermarkView.setOnClickListener(null);
            this.ivWatermarkView = null;
            this.ivWatermarkDeleteView.setOnClickListener(null);
            this.ivWatermarkDeleteView = null;
            this.btnRemoveWatermarkView.setOnClickListener(null);
            this.btnRemoveWatermarkView = null;
            this.btnSaveView.setOnClickListener(null);
            this.btnSaveView = null;
            this.ivGiftBoxView.setOnClickListener(null);
            this.ivGiftBoxView = null;
            this.ivVipView.setOnClickListener(null);
            this.ivVipView = null;
            this.ivHomeView.setOnClickListener(null);
            this.ivHomeView = null;
            this.btnShareView.setOnClickListener(null);
            this.btnShareView = null;
            this.btnInsView.setOnClickListener(null);
            this.btnInsView = null;
            this.ivBackView.setOnClickListener(null);
            this.ivBackView = null;
        }
    }
}
