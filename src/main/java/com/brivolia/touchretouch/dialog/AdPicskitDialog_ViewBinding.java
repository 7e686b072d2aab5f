/*
 * Binds the survey dialog's views and click handlers from an inflated view tree, and undoes this
 * in unbind. The constructor looks up each required view by id and assigns it to the dialog's
 * package-visible fields. It routes clicks on the close-ad, close and others-tab views to
 * onViewClicked through debouncing listeners, keeping those three views so unbind can detach their
 * listeners. unbind clears every field and listener and may run only once.
 */
package com.brivolia.touchretouch.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivolia.touchretouch.R;

public class AdPicskitDialog_ViewBinding implements Unbinder {
  private AdPicskitDialog target;

  /**
   * Kept only so unbind can remove the click listeners registered on these views.
   */
  private View adCloseView;
  private View closeView;
  private View othersTabView;

  public AdPicskitDialog_ViewBinding(AdPicskitDialog target, View source) {
    this.target = target;

    View view;
    target.tvOthers = Utils.findRequiredViewAsType(source, R.id.tvOthers, "field 'tvOthers'", TextView.class);
    target.tabOthersEdit = Utils.findRequiredViewAsType(source, R.id.tabOthersEdit, "field 'tabOthersEdit'", LinearLayout.class);
    // ivCloseAd is both a field and a click target, so it is found once, cast into the field and
    // reused as the listener's view.
    view = Utils.findRequiredView(source, R.id.ivCloseAd, "field 'ivCloseAd' and method 'onViewClicked'");
    target.ivCloseAd = Utils.castView(view, R.id.ivCloseAd, "field 'ivCloseAd'", TextView.class);
    adCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.etOthers = Utils.findRequiredViewAsType(source, R.id.etOthers, "field 'etOthers'", EditText.class);
    target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
    view = Utils.findRequiredView(source, R.id.ivClose, "method 'onViewClicked'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tabOthers, "method 'onViewClicked'");
    othersTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The three option rows form the options list in id order, so dialog indices 0, 1 and 2 match
    // tvOptions1, tvOptions2 and tvOptions3.
    target.options = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tvOptions1, "field 'options'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvOptions2, "field 'options'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvOptions3, "field 'options'", TextView.class));
  }

  @Override
  public void unbind() {
    AdPicskitDialog target = this.target;
    // A second call throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvOthers = null;
    target.tabOthersEdit = null;
    target.ivCloseAd = null;
    target.etOthers = null;
    target.rootView = null;
    target.options = null;

    adCloseView.setOnClickListener(null);
    adCloseView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    othersTabView.setOnClickListener(null);
    othersTabView = null;
  }
}
