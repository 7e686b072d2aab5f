/*
 * Wires ChristmasPurchaseActivity's layout views into its fields and click handlers. The
 * constructor looks up each required view by ID and attaches debounced click listeners that call
 * the activity's handlers. unbind clears every field and listener, and it may be called only once.
 */
package com.brivolia.touchretouch.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivolia.touchretouch.R;

public class ChristmasPurchaseActivity_ViewBinding implements Unbinder {
    /**
     * Non-null until unbind; null means the bindings are already cleared.
     */
    private ChristmasPurchaseActivity target;

    /**
     * The clickable views are kept so unbind can remove their listeners.
     */
    private View closeButton;
    private View restoreView;
    private View purchaseTab;

    public ChristmasPurchaseActivity_ViewBinding(ChristmasPurchaseActivity target, View root) {
        this.target = target;

        // findRequiredViewAsType throws if the ID is missing from the layout or the view has the
        // wrong type; the string names the field in that error.
        target.ivPurchaseBanner = Utils.findRequiredViewAsType(root, R.id.ivPurchaseBanner, "field 'ivPurchaseBanner'", ImageView.class);
        target.messageView = Utils.findRequiredViewAsType(root, R.id.messageView, "field 'messageView'", LinearLayout.class);
        target.ivLimitedLogo = Utils.findRequiredViewAsType(root, R.id.ivLimitedLogo, "field 'ivLimitedLogo'", ImageView.class);
        target.ivOldPrice = Utils.findRequiredViewAsType(root, R.id.ivOldPrice, "field 'ivOldPrice'", ImageView.class);
        target.tvNewPrice = Utils.findRequiredViewAsType(root, R.id.tvNewPrice, "field 'tvNewPrice'", TextView.class);
        target.tvTime1 = Utils.findRequiredViewAsType(root, R.id.tvTime1, "field 'tvTime1'", TextView.class);
        target.tvTime2 = Utils.findRequiredViewAsType(root, R.id.tvTime2, "field 'tvTime2'", TextView.class);
        target.tvTime3 = Utils.findRequiredViewAsType(root, R.id.tvTime3, "field 'tvTime3'", TextView.class);
        target.tvTimeStr1 = Utils.findRequiredViewAsType(root, R.id.tvTimeStr1, "field 'tvTimeStr1'", TextView.class);
        target.tvTimeStr2 = Utils.findRequiredViewAsType(root, R.id.tvTimeStr2, "field 'tvTimeStr2'", TextView.class);
        target.tvTimeStr3 = Utils.findRequiredViewAsType(root, R.id.tvTimeStr3, "field 'tvTimeStr3'", TextView.class);
        target.tvLimitedTime = Utils.findRequiredViewAsType(root, R.id.tvLimitedTime, "field 'tvLimitedTime'", TextView.class);
        target.countdownView = Utils.findRequiredView(root, R.id.countdownView, "field 'countdownView'");

        // Close and restore both route to onViewClicked, which tells them apart by view ID.
        closeButton = Utils.findRequiredView(root, R.id.btnClose, "method 'onViewClicked'");
        // DebouncingOnClickListener filters out rapid repeat clicks before calling doClick.
        closeButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        restoreView = Utils.findRequiredView(root, R.id.tvRestore, "method 'onViewClicked'");
        restoreView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        // The purchase tab calls onPurchase, which takes no view argument.
        purchaseTab = Utils.findRequiredView(root, R.id.tabPurchase, "method 'onPurchase'");
        purchaseTab.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onPurchase();
            }
        });
    }

    @Override
    public void unbind() {
        ChristmasPurchaseActivity target = this.target;
        // A second unbind throws, because target is set to null right after this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivPurchaseBanner = null;
        target.messageView = null;
        target.ivLimitedLogo = null;
        target.ivOldPrice = null;
        target.tvNewPrice = null;
        target.tvTime1 = null;
        target.tvTime2 = null;
        target.tvTime3 = null;
        target.tvTimeStr1 = null;
        target.tvTimeStr2 = null;
        target.tvTimeStr3 = null;
        target.tvLimitedTime = null;
        target.countdownView = null;

        // Removing the listeners stops the views from calling back into the finished activity.
        closeButton.setOnClickListener(null);
        closeButton = null;
        restoreView.setOnClickListener(null);
        restoreView = null;
        purchaseTab.setOnClickListener(null);
        purchaseTab = null;
    }
}
