/*
 * Binds RestoreGuideView's annotated fields to views found in an inflated layout and wires the
 * three buttons' clicks to its onViewClicked. The constructor does every lookup and listener
 * setup; unbind undoes them once and throws on any later call.
 */
package com.brivolia.touchretouch.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivolia.touchretouch.R;

public class RestoreGuideView_ViewBinding implements Unbinder {
    private RestoreGuideView target;
    /**
     * Kept so unbind can detach the click listeners; tvFailed has no listener and so no stored
     * view.
     */
    private View btnLeftView, btnCenterView, btnRightView;

    public RestoreGuideView_ViewBinding(RestoreGuideView bView, View view) {
        this.target = bView;
        // findRequiredView throws when the id is absent, putting the description string in its
        // message; castView throws when the view is not an ImageView.
        View leftView = Utils.findRequiredView(view, R.id.btnLeft, "field 'btnLeft' and method 'onViewClicked'");
        bView.btnLeft = Utils.castView(leftView, R.id.btnLeft, "field 'btnLeft'", ImageView.class);
        this.btnLeftView = leftView;
        // DebouncingOnClickListener suppresses clicks that arrive in quick succession, so a rapid
        // double tap does not turn two pages.
        leftView.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                bView.onViewClicked(view);
            }
        });
        View centerView = Utils.findRequiredView(view, R.id.btnCenter, "field 'btnCenter' and method 'onViewClicked'");
        bView.btnCenter = Utils.castView(centerView, R.id.btnCenter, "field 'btnCenter'", ImageView.class);
        this.btnCenterView = centerView;
        centerView.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                bView.onViewClicked(view);
            }
        });
        View rightView = Utils.findRequiredView(view, R.id.btnRight, "field 'btnRight' and method 'onViewClicked'");
        bView.btnRight = Utils.castView(rightView, R.id.btnRight, "field 'btnRight'", ImageView.class);
        this.btnRightView = rightView;
        rightView.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                bView.onViewClicked(view);
            }
        });
        bView.tvFailed = Utils.findRequiredViewAsType(view, R.id.tvFailed, "field 'tvFailed'", TextView.class);
    }

    public void unbind() {
        RestoreGuideView bView = this.target;
        if (bView != null) {
            this.target = null;
            bView.btnLeft = null;
            bView.btnCenter = null;
            bView.btnRight = null;
            bView.tvFailed = null;
            this.btnLeftView.setOnClickListener(null);
            this.btnLeftView = null;
            this.btnCenterView.setOnClickListener(null);
            this.btnCenterView = null;
            this.btnRightView.setOnClickListener(null);
            this.btnRightView = null;
            return;
        }
        // Reached only on a second unbind, because the first one sets target to null.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
