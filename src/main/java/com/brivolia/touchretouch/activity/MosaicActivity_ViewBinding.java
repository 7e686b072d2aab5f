/*
 * Connects the mosaic screen's layout to MosaicActivity. The constructor looks up each view by id
 * in source and assigns it to the matching activity field. For the nine clickable ids it attaches
 * a debouncing listener that forwards to target.onClick. The click views are kept in fields so
 * unbind can detach their listeners; unbind may run once, after which the activity's view fields
 * are null.
 */
package com.brivolia.touchretouch.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.view.CircleColorView;
import com.brivolia.touchretouch.view.MosaicView;
import com.brivolia.touchretouch.view.RepeatToast;
import com.brivolia.touchretouch.view.TouchPointView;

public class MosaicActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the binding as cleared.
   */
  private MosaicActivity target;

  /**
   * Views carrying click listeners, kept only so unbind can remove them.
   */
  private View btnMosaic1View;

  private View btnBackView;

  private View ivHomeView;

  private View ivResetView;

  private View ivRedoView;

  private View ivUndoView;

  private View ivReDrawView;

  private View ivSaveView;

  private View ivTutorialView;

  public MosaicActivity_ViewBinding(final MosaicActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with the quoted description if the id is missing or the view has
    // the wrong type, so a layout mismatch surfaces at bind time rather than as a later null.
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.mainContainer, "field 'mainContainer'", RelativeLayout.class);
    target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
    target.tabContent = Utils.findRequiredViewAsType(source, R.id.tabContent, "field 'tabContent'", RelativeLayout.class);
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'ivImage'", ImageView.class);
    target.ivSource = Utils.findRequiredViewAsType(source, R.id.ivSource, "field 'ivSource'", ImageView.class);
    target.mosaicView = Utils.findRequiredViewAsType(source, R.id.mosaicView, "field 'mosaicView'", MosaicView.class);
    target.tvToast = Utils.findRequiredViewAsType(source, R.id.tvToast, "field 'tvToast'", RepeatToast.class);
    // ivUndo is both a field and a click source; its field type is View, so no cast is needed,
    // unlike ivReset below.
    view = Utils.findRequiredView(source, R.id.ivUndo, "field 'ivUndo' and method 'onClick'");
    target.ivUndo = view;
    ivUndoView = view;
    // DebouncingOnClickListener drops further clicks until the main thread runs the re-enable it
    // posts, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivRedo, "field 'ivRedo' and method 'onClick'");
    target.ivRedo = view;
    ivRedoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", SeekBar.class);
    target.ivCompare = Utils.findRequiredViewAsType(source, R.id.ivCompare, "field 'ivCompare'", ImageView.class);
    target.ivMosaicSelect1 = Utils.findRequiredViewAsType(source, R.id.ivMosaicSelect1, "field 'ivMosaicSelect1'", ImageView.class);
    target.tvMosaic1 = Utils.findRequiredViewAsType(source, R.id.tvMosaic1, "field 'tvMosaic1'", TextView.class);
    target.radiusView = Utils.findRequiredViewAsType(source, R.id.viewRadius, "field 'radiusView'", CircleColorView.class);
    view = Utils.findRequiredView(source, R.id.ivReset, "field 'ivReset' and method 'onClick'");
    // castView checks the view already found against ImageView before assigning it to the typed
    // field.
    target.ivReset = Utils.castView(view, R.id.ivReset, "field 'ivReset'", ImageView.class);
    ivResetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.topLayout = Utils.findRequiredView(source, R.id.topLayout, "field 'topLayout'");
    target.touchPointView = Utils.findRequiredViewAsType(source, R.id.touchPointView, "field 'touchPointView'", TouchPointView.class);
    // These ids have no field; only their click is bound, and onClick tells them apart by view id.
    view = Utils.findRequiredView(source, R.id.btnMosaic1, "method 'onClick'");
    btnMosaic1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivHome, "method 'onClick'");
    ivHomeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivTutorial, "method 'onClick'");
    ivTutorialView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivReDraw, "method 'onClick'");
    ivReDrawView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivSave, "method 'onClick'");
    ivSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnBack, "method 'onClick'");
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    MosaicActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainContainer = null;
    target.container = null;
    target.tabContent = null;
    target.ivImage = null;
    target.ivSource = null;
    target.mosaicView = null;
    target.tvToast = null;
    target.ivUndo = null;
    target.ivRedo = null;
    target.seekBar = null;
    target.ivCompare = null;
    target.ivMosaicSelect1 = null;
    target.tvMosaic1 = null;
    target.radiusView = null;
    target.ivReset = null;
    target.topLayout = null;
    target.touchPointView = null;

    // Clearing the listeners removes the views' references to the activity, which the anonymous
    // listeners hold through target.
    ivUndoView.setOnClickListener(null);
    ivUndoView = null;
    ivRedoView.setOnClickListener(null);
    ivRedoView = null;
    ivResetView.setOnClickListener(null);
    ivResetView = null;
    btnMosaic1View.setOnClickListener(null);
    btnMosaic1View = null;
    ivHomeView.setOnClickListener(null);
    ivHomeView = null;
    ivTutorialView.setOnClickListener(null);
    ivTutorialView = null;
    ivReDrawView.setOnClickListener(null);
    ivReDrawView = null;
    ivSaveView.setOnClickListener(null);
    ivSaveView = null;
    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
