/*
 * Connects LineRemovalActivity's fields and click targets to its layout. The constructor looks up
 * each id in the source view, stores typed views in the activity's fields and attaches a
 * debouncing click listener to nine views. It keeps those views so that unbind can later remove
 * the listeners. unbind nulls the target's sixteen view fields and clears every listener; it can
 * run only once per binding.
 */
package com.brivolia.touchretouch.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.opengl.VideoTextureView;
import com.brivolia.touchretouch.view.MyImageView;
import com.brivolia.touchretouch.view.TouchEventView;

public class LineRemovalActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null, which is how a second unbind is detected.
   */
  private LineRemovalActivity target;

  /**
   * This and the following View fields hold the nine clickable views so unbind can detach their
   * listeners, whether or not the activity has a field for them.
   */
  private View viewIvUndo;

  private View viewIvRedo;

  private View viewBtnLast;

  private View viewLineBtn;

  private View viewSegmentBtn;

  private View viewIvHome;

  private View viewIvTutorial;

  private View viewIvReDraw;

  private View viewIvSave;

  /**
   * source is the root view to search; each lookup throws IllegalStateException naming the field
   * when an id is absent or the view has the wrong type.
   */
  public LineRemovalActivity_ViewBinding(final LineRemovalActivity target, View source) {
    this.target = target;

    View view;
    target.backImageView = Utils.findRequiredViewAsType(source, R.id.backImageView, "field 'backImageView'", MyImageView.class);
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.surfaceView, "field 'surfaceView'", VideoTextureView.class);
    target.touchPointView = Utils.findRequiredViewAsType(source, R.id.touchPointView, "field 'touchPointView'", TouchEventView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    // Views that have both a field and a click handler use findRequiredView and then castView, so
    // the same View object gets the typed field and the listener.
    view = Utils.findRequiredView(source, R.id.ivUndo, "field 'ivUndo' and method 'onViewClicked'");
    target.ivUndo = Utils.castView(view, R.id.ivUndo, "field 'ivUndo'", ImageView.class);
    viewIvUndo = view;
    // DebouncingOnClickListener shares one enabled flag across all such listeners, so a second
    // click before the main thread re-enables the flag is dropped; the body only reads the clicked
    // view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        p0.getId();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivRedo, "field 'ivRedo' and method 'onViewClicked'");
    target.ivRedo = Utils.castView(view, R.id.ivRedo, "field 'ivRedo'", ImageView.class);
    viewIvRedo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        p0.getId();
      }
    });
    // ivContrast and sizeSeekBar get fields only, with no listener.
    target.ivContrast = Utils.findRequiredViewAsType(source, R.id.ivContrast, "field 'ivContrast'", ImageView.class);
    target.sizeSeekBar = Utils.findRequiredViewAsType(source, R.id.sizeSeekBar, "field 'sizeSeekBar'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.btnLast, "field 'btnLast' and method 'onViewClicked'");
    target.btnLast = Utils.castView(view, R.id.btnLast, "field 'btnLast'", RelativeLayout.class);
    viewBtnLast = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        p0.getId();
      }
    });
    target.lineTextView = Utils.findRequiredViewAsType(source, R.id.lineTextView, "field 'lineTextView'", TextView.class);
    // btnLine and btnSegment are bound by id only; the clickable line and segment buttons below
    // use the separate lineBtn and segmentBtn ids.
    target.btnLine = Utils.findRequiredViewAsType(source, R.id.btnLine, "field 'btnLine'", RelativeLayout.class);
    target.segmentTextView = Utils.findRequiredViewAsType(source, R.id.segmentTextView, "field 'segmentTextView'", TextView.class);
    target.btnSegment = Utils.findRequiredViewAsType(source, R.id.btnSegment, "field 'btnSegment'", RelativeLayout.class);
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottomLayout, "field 'bottomLayout'", LinearLayout.class);
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.topLayout, "field 'topLayout'", LinearLayout.class);
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.mainContainer, "field 'mainContainer'", RelativeLayout.class);
    // From here on, views get a listener but no activity field, so the reference kept in this
    // binding is the only handle to them.
    view = Utils.findRequiredView(source, R.id.lineBtn, "method 'onViewClicked'");
    viewLineBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        p0.getId();
      }
    });
    view = Utils.findRequiredView(source, R.id.segmentBtn, "method 'onViewClicked'");
    viewSegmentBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        p0.getId();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivHome, "method 'onViewClicked'");
    viewIvHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        p0.getId();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivTutorial, "method 'onViewClicked'");
    viewIvTutorial = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        p0.getId();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivReDraw, "method 'onViewClicked'");
    viewIvReDraw = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        p0.getId();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivSave, "method 'onViewClicked'");
    viewIvSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        p0.getId();
      }
    });
  }

  /**
   * A second call throws IllegalStateException with the message Bindings already cleared.
   */
  @Override
  public void unbind() {
    LineRemovalActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the guard above trips on any later call.
    this.target = null;

    // Nulls all sixteen fields the constructor set, so the activity must not use these views after
    // unbind.
    target.topLayout = null;
    target.backImageView = null;
    target.surfaceView = null;
    target.touchPointView = null;
    target.container = null;
    target.ivUndo = null;
    target.ivRedo = null;
    target.ivContrast = null;
    target.sizeSeekBar = null;
    target.btnLast = null;
    target.lineTextView = null;
    target.btnLine = null;
    target.segmentTextView = null;
    target.btnSegment = null;
    target.bottomLayout = null;
    target.mainContainer = null;

    // Each of the nine kept views has its listener removed, and this binding's reference to the
    // view is then dropped.
    viewIvUndo.setOnClickListener(null);
    viewIvUndo = null;
    viewIvRedo.setOnClickListener(null);
    viewIvRedo = null;
    viewBtnLast.setOnClickListener(null);
    viewBtnLast = null;
    viewLineBtn.setOnClickListener(null);
    viewLineBtn = null;
    viewSegmentBtn.setOnClickListener(null);
    viewSegmentBtn = null;
    viewIvHome.setOnClickListener(null);
    viewIvHome = null;
    viewIvTutorial.setOnClickListener(null);
    viewIvTutorial = null;
    viewIvReDraw.setOnClickListener(null);
    viewIvReDraw = null;
    viewIvSave.setOnClickListener(null);
    viewIvSave = null;
  }
}
