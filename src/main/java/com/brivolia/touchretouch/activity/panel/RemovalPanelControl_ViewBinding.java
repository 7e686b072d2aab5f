/*
 * Connects a RemovalPanelControl to the views of its panel layout. The constructor looks up each
 * view by id in the source view and stores the ImageViews, TextViews and the erase button into the
 * target's fields. It gives six buttons click listeners that all pass the clicked view to
 * target.onViewClicked. unbind later clears those fields and listeners so the panel no longer
 * holds on to the views, and it can run only once. The binding keeps its own references to the
 * buttons so it can detach their listeners.
 */
package com.brivolia.touchretouch.activity.panel;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivolia.touchretouch.R;

public class RemovalPanelControl_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private RemovalPanelControl target;

  private View viewBtnErase;

  private View viewBtnRemovalLast;

  private View viewBtnBrush;

  private View viewBtnLasso;

  private View viewBtnTargetArea;

  private View viewBtnMask;

  public RemovalPanelControl_ViewBinding(RemovalPanelControl target, View source) {
    this.target = target;

    View view;
    // A required lookup fails with an exception naming the quoted field when the id is absent from
    // the layout, so a missing view shows up here rather than later as a null.
    target.ivErase = Utils.findRequiredViewAsType(source, R.id.ivErase, "field 'ivErase'", ImageView.class);
    target.tvErase = Utils.findRequiredViewAsType(source, R.id.tvErase, "field 'tvErase'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnErase, "field 'btnErase' and method 'onViewClicked'");
    target.btnErase = view;
    viewBtnErase = view;
    // Each button gets its own debouncing listener, which ignores rapid repeat clicks. Every one
    // of them calls the same onViewClicked, so that method has to tell the buttons apart by the
    // view it is given.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // This button and the ones after it have no field on the target; only this binding's private
    // fields keep them, for unbind.
    view = Utils.findRequiredView(source, R.id.btnRemovalLast, "method 'onViewClicked'");
    viewBtnRemovalLast = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnBrush, "method 'onViewClicked'");
    viewBtnBrush = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnLasso, "method 'onViewClicked'");
    viewBtnLasso = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnTargetArea, "method 'onViewClicked'");
    viewBtnTargetArea = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnMask, "method 'onViewClicked'");
    viewBtnMask = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The ivErase view is found again here as the last entry, so the two lists stay index-aligned:
    // brush, lasso, target area, mask and erase at indexes 0 to 4 in both.
    target.removalIvList = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.ivBrush, "field 'removalIvList'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.ivLasso, "field 'removalIvList'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.ivTargetArea, "field 'removalIvList'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.ivMask, "field 'removalIvList'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.ivErase, "field 'removalIvList'", ImageView.class));
    target.removalTvList = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tvBrush, "field 'removalTvList'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tvLasso, "field 'removalTvList'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tvTargetArea, "field 'removalTvList'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tvMask, "field 'removalTvList'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tvErase, "field 'removalTvList'", TextView.class));
  }

  @Override
  public void unbind() {
    RemovalPanelControl target = this.target;
    // Throws when unbind is called a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivErase = null;
    target.tvErase = null;
    target.btnErase = null;
    target.removalIvList = null;
    target.removalTvList = null;

    // Listeners are removed through the saved button references, since the target's fields were
    // nulled above and most of these buttons are not stored on the target at all.
    viewBtnErase.setOnClickListener(null);
    viewBtnErase = null;
    viewBtnRemovalLast.setOnClickListener(null);
    viewBtnRemovalLast = null;
    viewBtnBrush.setOnClickListener(null);
    viewBtnBrush = null;
    viewBtnLasso.setOnClickListener(null);
    viewBtnLasso = null;
    viewBtnTargetArea.setOnClickListener(null);
    viewBtnTargetArea = null;
    viewBtnMask.setOnClickListener(null);
    viewBtnMask = null;
  }
}
