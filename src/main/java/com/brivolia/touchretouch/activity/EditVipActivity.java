/*
 * Base activity for edit screens that shows a banner ad and an ivVip icon while VIP is locked, and
 * hides both once it is unlocked. Tapping the icon opens a purchase dialog. The class listens on
 * the default EventBus from onCreate to onDestroy, and re-checks VIP state when an event of type
 * 1000 arrives. purchaseSource marks a purchase started from the icon, so the success event and
 * toast come only from that path.
 */
package com.brivolia.touchretouch.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import app.banner.BannerAdActivity;
import com.prilaren.analytics.Analytics;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.bean.BaseEvent;
import com.brivolia.touchretouch.billing.VipManager;
import com.brivolia.touchretouch.dialog.PurchaseDialog;
import com.brivolia.touchretouch.support.LocaleManager;
import com.brivolia.touchretouch.support.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditVipActivity extends BannerAdActivity {
    private ImageView vipIcon;
    /**
     * This class only ever sets it, to 1, in the icon's click handler. Subclasses may set other
     * values to keep the success toast from showing.
     */
    protected int purchaseSource;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so this activity's resources resolve in the locale chosen by
        // LocaleManager.
        super.attachBaseContext(LocaleManager.createLocalizedContext(newBase));
    }

    /**
     * Each call creates a new dialog. Confirming logs an event, starts the purchase with this
     * activity and closes the dialog; cancel only closes it.
     */
    protected void showPurchaseDialog() {
        PurchaseDialog dialog = new PurchaseDialog(this);
        dialog.show();
        dialog.setOkListener(new PurchaseDialog.PurchaseListener() {
            @Override
            public void onConfirm() {
                //主编辑页顶部栏入口内购点击购买
                Analytics.logEvent("内购_主编辑页顶部栏入口_购买");
                VipManager.startPurchase(EditVipActivity.this);
                dialog.dismiss();
            }
        });
        dialog.setCancelListener(new PurchaseDialog.PurchaseListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
            }
        });
    }

    /**
     * The banner and icon are always shown or hidden together. A null vipIcon, from a layout
     * without ivVip, still updates the banner.
     */
    protected void updateVipIcon() {
        if (VipManager.isVipUnlocked()) {
            setBannerVisibility(View.GONE);
            if (vipIcon != null) {
                vipIcon.setVisibility(View.GONE);
            }
        } else {
            setBannerVisibility(View.VISIBLE);
            if (vipIcon != null) {
                vipIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The icon is looked up here instead of in onCreate, because the subclass sets its layout
        // after super.onCreate. If ivVip is absent the lookup is retried on every resume.
        if (vipIcon == null) {
            vipIcon = findViewById(R.id.ivVip);
            if (vipIcon != null) {
                vipIcon.setOnClickListener(v -> {
                    purchaseSource = 1;
                    //主编辑页顶部栏入口内购点击
                    Analytics.logEvent("内购_主编辑页顶部栏入口");
                    showPurchaseDialog();
                });
            }
        }
        // Runs on every resume, so a purchase finished while the activity was paused shows up on
        // return.
        updateVipIcon();
    }

    /**
     * Delivered on the main thread, so the view changes in updateVipIcon are made on the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateVipState(BaseEvent event) {
        // Only type 1000 is acted on. For example, with purchaseSource 1 and a purchased VIP, the
        // success event is logged and a toast is shown. With purchaseSource 0 the icon and banner
        // are only refreshed.
        if (event.getEventType() == 1000) {
            if (VipManager.hasPurchasedVip() && purchaseSource == 1) {
                //主编辑页顶部栏入口内购购买成功
                Analytics.logEvent("内购_主编辑页顶部栏入口_购买_成功");
                ToastUtil.show(R.string.You_have_successfully_unlocked_all_features, Toast.LENGTH_SHORT);
            }
            updateVipIcon();
        }
    }
}
