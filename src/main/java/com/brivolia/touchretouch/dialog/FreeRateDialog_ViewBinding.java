/*
 * Binds FreeRateDialog's content and cancel text views and routes both the cancel and confirm taps
 * through debounced listeners to onViewClicked. unbind clears the fields and listeners and can run
 * only once.
 */
package com.brivolia.touchretouch.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivolia.touchretouch.R;

public class FreeRateDialog_ViewBinding implements Unbinder {
    private FreeRateDialog target;

    private View cancelView;
    private View sureView;

    public FreeRateDialog_ViewBinding(FreeRateDialog target, View source) {
        this.target = target;

        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
        View view;
        // The cancel view is both a field and a click target, so it is looked up once and then
        // cast to TextView, which throws if the layout element is of another type.
        view = Utils.findRequiredView(source, R.id.tvCancel, "field 'tvCancel' and method 'onViewClicked'");
        target.tvCancel = Utils.castView(view, R.id.tvCancel, "field 'tvCancel'", TextView.class);
        // Kept separately from target.tvCancel because unbind nulls that field before it detaches
        // the listener from this view.
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The confirm view is only a click target, so no dialog field receives it.
        view = Utils.findRequiredView(source, R.id.tvSure, "method 'onViewClicked'");
        sureView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        FreeRateDialog target = this.target;
        // A second unbind finds target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvContent = null;
        target.tvCancel = null;

        cancelView.setOnClickListener(null);
        cancelView = null;
        sureView.setOnClickListener(null);
        sureView = null;
    }
}
