/*
 * Connects a RateDialog to its layout with three debounced click handlers. Cancel only dismisses.
 * Close writes 100 under ShowRateUsTimes and then dismisses. OK calls clickOk, which handles the
 * network check, opening the store and dismissing. Only btnCancel is kept as a field on the
 * dialog. unbind clears it and all three handlers, and it may run once.
 */
package com.brivolia.touchretouch.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.ui.remote.PrefsManager;

public class RateDialog_ViewBinding implements Unbinder {
  private RateDialog target;

  private View viewCancel;

  private View viewClose;

  private View viewOk;

  public RateDialog_ViewBinding(final RateDialog target, View source) {
    this.target = target;

    View view;
    // btnCancel is both stored on the dialog and used as a click target.
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'clickCancel'");
    target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", TextView.class);
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Cancel closes the dialog without touching ShowRateUsTimes.
        target.dismiss();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivClose, "method 'close'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Close records the same 100 value that a successful OK writes, so both paths leave the
        // preference in the same state.
        PrefsManager.getInstance().getDefault().putInt("ShowRateUsTimes", 100);
        target.dismiss();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnOk, "method 'clickOk'");
    viewOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // clickOk dismisses by itself, so this handler does not call dismiss.
        target.clickOk();
      }
    });
  }

  @Override
  public void unbind() {
    RateDialog target = this.target;
    // Throws on a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnCancel = null;

    // All three handlers are removed so the views no longer reference the dialog.
    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
    viewOk.setOnClickListener(null);
    viewOk = null;
  }
}
