/*
 * Connects a LanguageDialog3 to its layout. It fills the tvSubmit, etContent and rootView fields
 * and attaches debounced click handlers to the submit and back views. A submit click does nothing
 * while the field is empty. Otherwise it dismisses the dialog and passes the typed text to the
 * listener. Back only dismisses. unbind clears the fields and handlers, and it may be called once.
 */
package com.brivolia.touchretouch.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.activity.SettingActivity;

public class LanguageDialog3_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind call is detected.
   */
  private LanguageDialog3 target;

  private View viewSubmit;

  private View viewBack;

  public LanguageDialog3_ViewBinding(final LanguageDialog3 target, View source) {
    this.target = target;

    View view;
    // This one lookup provides both the tvSubmit field and the submit click target.
    view = Utils.findRequiredView(source, R.id.tvSubmit, "field 'tvSubmit' and method 'onSubmit'");
    target.tvSubmit = Utils.castView(view, R.id.tvSubmit, "field 'tvSubmit'", TextView.class);
    viewSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // An empty field leaves the dialog open with nothing reported, which matches the
        // deselected button state set by the text watcher.
        if (target.etContent.length() != 0) {
          target.dismiss();
          if (target.listener != null) {
            // The text is still available after dismiss because only show clears the field.
            String s = target.etContent.getText().toString();
            ((SettingActivity) target.listener).submitCustomLanguage(s);
          }
        }
      }
    });
    // etContent is bound after the submit handler is attached; this order works because the
    // handler reads the field only when a click happens.
    target.etContent = Utils.findRequiredViewAsType(source, R.id.etContent, "field 'etContent'", EditText.class);
    target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'ivBack'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Closing through back never reaches submitCustomLanguage.
        target.dismiss();
        if (target.listener != null) {
          SettingActivity activity = (SettingActivity) target.listener;
        }
      }
    });
  }

  @Override
  public void unbind() {
    LanguageDialog3 target = this.target;
    // Throws if called again after the first unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSubmit = null;
    target.etContent = null;
    target.rootView = null;

    // Detaching the handlers drops their references to the dialog.
    viewSubmit.setOnClickListener(null);
    viewSubmit = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
