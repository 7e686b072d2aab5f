/*
 * Connects a StarRateDialog to its layout. It fills starView, and a tvCancel click sends an
 * analytics event and then dismisses the dialog without any rating being reported. unbind clears
 * the field and the handler, and it may run once.
 */
package com.brivolia.touchretouch.dialog;

import android.view.View;
import android.widget.LinearLayout;

import com.prilaren.analytics.Analytics;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivolia.touchretouch.R;

public class StarRateDialog_ViewBinding implements Unbinder {
  private StarRateDialog target;

  private View viewCancel;

  public StarRateDialog_ViewBinding(final StarRateDialog target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no starView or that view is not a LinearLayout.
    target.starView = Utils.findRequiredViewAsType(source, R.id.starView, "field 'starView'", LinearLayout.class);
    // tvCancel has a click handler only and is not stored on the dialog.
    view = Utils.findRequiredView(source, R.id.tvCancel, "method 'onViewClicked'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The event is sent before dismiss, so it is recorded for each cancel tap that gets past
        // debouncing.
        Analytics.sendEvent("保存页_非激励性评星_no");
        target.dismiss();
      }
    });
  }

  @Override
  public void unbind() {
    StarRateDialog target = this.target;
    // A second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.starView = null;

    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
