/*
 * Wires a ChristmasPurchaseDialog to its inflated layout. The constructor looks up each required
 * child view under the source view and stores it into the dialog's fields. It then attaches
 * debounced click listeners that forward taps on the close and purchase views to the dialog's
 * onClose and onPurchase. unbind reverses all of this by clearing the fields and detaching the
 * listeners, and it may run only once per binding instance.
 */
package com.brivolia.touchretouch.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivolia.touchretouch.R;

public class ChristmasPurchaseDialog_ViewBinding implements Unbinder {
    /**
     * Held only until unbind; a null value afterwards marks the binding as already cleared, which
     * is how a second unbind call is detected.
     */
    private ChristmasPurchaseDialog target;

    /**
     * Kept so unbind can detach the close view's listener without looking the view up again;
     * purchaseView plays the same role for the purchase view.
     */
    private View closeView;
    private View purchaseView;

    public ChristmasPurchaseDialog_ViewBinding(ChristmasPurchaseDialog target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has the wrong type, so the layout
        // must contain every one of these views; the quoted text names the field in that error.
        target.tvTime1 = Utils.findRequiredViewAsType(source, R.id.tvTime1, "field 'tvTime1'", TextView.class);
        target.tvTime2 = Utils.findRequiredViewAsType(source, R.id.tvTime2, "field 'tvTime2'", TextView.class);
        target.tvTimeStr1 = Utils.findRequiredViewAsType(source, R.id.tvTimeStr1, "field 'tvTimeStr1'", TextView.class);
        target.tvTimeStr2 = Utils.findRequiredViewAsType(source, R.id.tvTimeStr2, "field 'tvTimeStr2'", TextView.class);
        target.ivCountDown = Utils.findRequiredViewAsType(source, R.id.ivCountDown, "field 'ivCountDown'", ImageView.class);
        target.reciprocalView = Utils.findRequiredView(source, R.id.reciprocalView, "field 'reciprocalView'");
        target.tvFinalDays = Utils.findRequiredViewAsType(source, R.id.tvFinalDays, "field 'tvFinalDays'", TextView.class);
        target.dayView = Utils.findRequiredView(source, R.id.dayView, "field 'dayView'");
        target.hrsView = Utils.findRequiredView(source, R.id.hrsView, "field 'hrsView'");
        target.tvDay1 = Utils.findRequiredViewAsType(source, R.id.tvDay1, "field 'tvDay1'", TextView.class);
        target.tvDay2 = Utils.findRequiredViewAsType(source, R.id.tvDay2, "field 'tvDay2'", TextView.class);
        target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tvPrice, "field 'tvPrice'", TextView.class);
        target.ivSaleBg = Utils.findRequiredViewAsType(source, R.id.ivSaleBg, "field 'ivSaleBg'", ImageView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.ivClose, "method 'onClose'");
        closeView = view;
        // DebouncingOnClickListener ignores taps that arrive before it re-enables itself, so a
        // quick double tap reaches onClose only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClose();
            }
        });
        view = Utils.findRequiredView(source, R.id.tabPurchase, "method 'onPurchase'");
        purchaseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPurchase();
            }
        });
    }

    @Override
    public void unbind() {
        ChristmasPurchaseDialog target = this.target;
        // The target is copied to a local and the field is nulled before the views are cleared, so
        // a second call hits this check and throws instead of touching already-nulled views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTime1 = null;
        target.tvTime2 = null;
        target.tvTimeStr1 = null;
        target.tvTimeStr2 = null;
        target.ivCountDown = null;
        target.reciprocalView = null;
        target.tvFinalDays = null;
        target.dayView = null;
        target.hrsView = null;
        target.tvDay1 = null;
        target.tvDay2 = null;
        target.tvPrice = null;
        target.ivSaleBg = null;

        // Removing the listeners drops the anonymous classes' references to the dialog, so the
        // views no longer call into it.
        closeView.setOnClickListener(null);
        closeView = null;
        purchaseView.setOnClickListener(null);
        purchaseView = null;
    }
}
