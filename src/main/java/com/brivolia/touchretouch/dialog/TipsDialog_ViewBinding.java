/*
 * Fills TipsDialog's three view fields from the inflated layout and routes both buttons through
 * debouncing click listeners to onViewClicked. unbind reverses both steps, clearing the fields and
 * the listeners.
 */
package com.brivolia.touchretouch.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivolia.touchretouch.R;

/**
 * Binds TipsDialog's message and its two buttons, both routed to onViewClicked.
 */
public class TipsDialog_ViewBinding implements Unbinder {
  private TipsDialog target;

  private View confirmView;
  private View cancelView;

  public TipsDialog_ViewBinding(final TipsDialog target, View source) {
    this.target = target;

    View view;
    // A required lookup throws, naming the field, if the view is absent or of another type.
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'tvMessage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvConfirm, "field 'tvConfirm' and method 'onViewClicked'");
    target.tvConfirm = Utils.castView(view, R.id.tvConfirm, "field 'tvConfirm'", TextView.class);
    // The view is kept so that unbind can remove its listener later.
    confirmView = view;
    // The debouncing listener drops a second click that follows right after one already handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCancel, "field 'tvCancel' and method 'onViewClicked'");
    target.tvCancel = Utils.castView(view, R.id.tvCancel, "field 'tvCancel'", TextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    TipsDialog target = this.target;
    // Clearing target first makes a second unbind throw rather than touch views that are already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvMessage = null;
    target.tvConfirm = null;
    target.tvCancel = null;

    // Removing the listeners stops the views from holding the dialog through the anonymous
    // classes.
    confirmView.setOnClickListener(null);
    confirmView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
