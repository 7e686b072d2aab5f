/*
 * Connects FiltersVIPDialog to its layout by attaching debounced click listeners to the close and
 * confirm views. Both listeners forward the tapped view to onViewClicked, which picks the action
 * by view id. unbind detaches the listeners and throws if it is called a second time.
 */
package com.brivolia.touchretouch.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivolia.touchretouch.R;

public class FiltersVIPDialog_ViewBinding implements Unbinder {
    /**
     * Kept only until unbind; its becoming null is what marks the bindings as cleared.
     */
    private FiltersVIPDialog target;

    private View closeView;
    private View sureView;

    public FiltersVIPDialog_ViewBinding(FiltersVIPDialog target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.tvClose, "method 'onViewClicked'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The tapped view is passed through so onViewClicked can switch on its id; one
                // target method serves both buttons.
                target.onViewClicked(v);
            }
        });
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
        FiltersVIPDialog target = this.target;
        // Because target is nulled on the first call, any repeated unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        closeView.setOnClickListener(null);
        closeView = null;
        sureView.setOnClickListener(null);
        sureView = null;
    }
}
