/*
 * Connects a LanguageDialog2 to the views in its inflated layout. It fills the dialog's
 * tabLanguages and tvSubmit fields and attaches click handlers. The submit view forwards to
 * onSubmit, and the back view dismisses the dialog. unbind undoes all of this once, and any later
 * call throws.
 */
package com.brivolia.touchretouch.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.activity.SettingActivity;

public class LanguageDialog2_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  private LanguageDialog2 target;

  /**
   * Kept only so that unbind can detach the click handler from this view.
   */
  private View viewSubmit;

  private View viewBack;

  public LanguageDialog2_ViewBinding(final LanguageDialog2 target, View source) {
    this.target = target;

    View view;
    // The required-view lookups fail at once with the quoted description if the layout lacks the
    // id or the view has another type.
    target.tabLanguages = Utils.findRequiredViewAsType(source, R.id.tabLanguages, "field 'tabLanguages'", LinearLayout.class);
    // One lookup serves both the tvSubmit field and the onSubmit click handler, so both refer to
    // the same view.
    view = Utils.findRequiredView(source, R.id.tvSubmit, "field 'tvSubmit' and method 'onSubmit'");
    target.tvSubmit = Utils.castView(view, R.id.tvSubmit, "field 'tvSubmit'", TextView.class);
    viewSubmit = view;
    // The debouncing listener drops a repeated click that arrives before the previous one is
    // handled, so a quick double tap submits once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmit();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'ivBack'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Back closes the dialog without calling onSubmit, so nothing is submitted.
        target.dismiss();
        if (target.listener != null) {
          SettingActivity activity = (SettingActivity) target.listener;
        }
      }
    });
  }

  @Override
  public void unbind() {
    LanguageDialog2 target = this.target;
    // unbind can run only once per binding, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLanguages = null;
    target.tvSubmit = null;

    // Removing the handlers stops these views from keeping the dialog reachable through the
    // anonymous listeners.
    viewSubmit.setOnClickListener(null);
    viewSubmit = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
