/*
 * Connects a ProgressLoadingDialog to its layout. It fills animationView, btnCancel and rootView,
 * and it sends debounced cancel clicks to onViewClicked. unbind reverses this and may be called
 * once.
 */
package com.brivolia.touchretouch.dialog;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivolia.touchretouch.R;
import com.airbnb.lottie.LottieAnimationView;

public class ProgressLoadingDialog_ViewBinding implements Unbinder {
  private ProgressLoadingDialog target;

  /**
   * Held only so unbind can remove the cancel click handler.
   */
  private View viewCancel;

  public ProgressLoadingDialog_ViewBinding(final ProgressLoadingDialog target, View source) {
    this.target = target;

    View view;
    target.animationView = Utils.findRequiredViewAsType(source, R.id.animationView, "field 'animationView'", LottieAnimationView.class);
    // The btnCancel field and the onViewClicked handler share this single lookup.
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'onViewClicked'");
    target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", TextView.class);
    viewCancel = view;
    // Debouncing keeps a double tap from calling onViewClicked, and so onCancel, twice for one
    // tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    // rootView is bound, but only unbind uses it afterward.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ProgressLoadingDialog target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.animationView = null;
    target.btnCancel = null;
    target.rootView = null;

    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
