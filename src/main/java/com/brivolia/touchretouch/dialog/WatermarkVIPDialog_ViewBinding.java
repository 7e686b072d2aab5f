/*
 * Attaches debouncing click listeners to the dialog's close and confirm views, both calling
 * onViewClicked. It keeps the two views only so that unbind can detach those listeners.
 */
package com.brivolia.touchretouch.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivolia.touchretouch.R;

/**
 * Routes both buttons of WatermarkVIPDialog to onViewClicked, which tells them apart by id.
 */
public class WatermarkVIPDialog_ViewBinding implements Unbinder {
    private WatermarkVIPDialog target;

    private View closeView;
    private View sureView;

    public WatermarkVIPDialog_ViewBinding(final WatermarkVIPDialog target, View source) {
        this.target = target;

        View view;
        // No field is filled here. The required lookup still throws if the view is absent.
        view = Utils.findRequiredView(source, R.id.tvClose, "method 'onViewClicked'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvSure, "method 'onViewClicked'");
        sureView = view;
        // Clicks that follow right after one already handled are dropped.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        WatermarkVIPDialog target = this.target;
        // A second unbind throws, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Detaching the listeners stops the views from holding a reference to the dialog.
        closeView.setOnClickListener(null);
        closeView = null;
        sureView.setOnClickListener(null);
        sureView = null;
    }
}
