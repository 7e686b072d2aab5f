/*
 * Binds DrawingEraserActivity's view fields and click handlers to an inflated layout, and undoes
 * that binding on request. The constructor looks up each required view by id in source and stores
 * it on the activity. For eleven clickable views it also installs a debouncing listener that
 * forwards to the activity's single onClick(View), which must tell the buttons apart by the view
 * it receives. Each clickable view is kept in a private field so unbind can detach its listener
 * later. unbind may run once per instance; afterwards the activity's bound fields are null.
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
import com.brivolia.touchretouch.view.CircleColorView;
import com.brivolia.touchretouch.view.CircleGradientColorView;
import com.brivolia.touchretouch.view.MagnifierView;
import com.brivolia.touchretouch.view.MyImageView;
import com.brivolia.touchretouch.view.RepeatToast;
import com.brivolia.touchretouch.view.TouchPointView;

public class DrawingEraserActivity_ViewBinding implements Unbinder {
  /**
   * Activity receiving the bindings; it is non-null from construction until unbind, which relies
   * on null to detect a repeated call.
   */
  private DrawingEraserActivity target;

  /**
   * Clickable views are held here only so unbind can clear their listeners. Five of them (back,
   * home, tutorial, save, redraw) have no field on the activity, so this class holds their only
   * references.
   */
  private View viewIvReset;

  private View viewEraseBtn;

  private View viewRestoreBtn;

  private View viewSettingBtn;

  private View viewIvSave;

  private View viewIvBack;

  private View viewIvHome;

  private View viewIvReDraw;

  private View viewIvTutorial;

  private View viewIvUndo;

  private View viewIvRedo;

  /**
   * Each lookup throws if source lacks the id, and the AsType variants also throw if the view has
   * another class; the quoted string names the field or method in that error. The anonymous
   * listeners capture target, so the views keep the activity reachable until unbind removes the
   * listeners.
   */
  public DrawingEraserActivity_ViewBinding(DrawingEraserActivity target, View source) {
    this.target = target;

    View view;
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.mainContainer, "field 'mainContainer'", RelativeLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.tabContent = Utils.findRequiredViewAsType(source, R.id.tabContent, "field 'tabContent'", RelativeLayout.class);
    // topLayout is bound as a plain View, so a view of any class at that id is accepted.
    target.topLayout = Utils.findRequiredView(source, R.id.topLayout, "field 'topLayout'");
    // ivReset both fills an activity field and gets a click handler, so the same object is stored
    // twice: on the activity and in viewIvReset.
    view = Utils.findRequiredView(source, R.id.ivReset, "field 'ivReset' and method 'onClick'");
    target.ivReset = view;
    viewIvReset = view;
    // DebouncingOnClickListener drops further clicks on any debounced view until the main thread
    // has handled the current one, and then calls doClick. Every handler here routes to the same
    // onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvToast = Utils.findRequiredViewAsType(source, R.id.tvToast, "field 'tvToast'", RepeatToast.class);
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottomLayout, "field 'bottomLayout'", LinearLayout.class);
    target.touchPointView = Utils.findRequiredViewAsType(source, R.id.touchPointView, "field 'touchPointView'", TouchPointView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", MyImageView.class);
    target.backImageView = Utils.findRequiredViewAsType(source, R.id.backImageView, "field 'backImageView'", MyImageView.class);
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.surfaceView, "field 'surfaceView'", VideoTextureView.class);
    target.ivCompare = Utils.findRequiredViewAsType(source, R.id.ivCompare, "field 'ivCompare'", ImageView.class);
    target.radiusSeekBar = Utils.findRequiredViewAsType(source, R.id.radiusSeekBar, "field 'radiusSeekBar'", SeekBar.class);
    target.eraseTextView = Utils.findRequiredViewAsType(source, R.id.eraseTextView, "field 'eraseTextView'", TextView.class);
    // eraseBtn, restoreBtn and settingBtn are stored as plain Views, while their icons and labels
    // are bound separately as ImageView and TextView.
    view = Utils.findRequiredView(source, R.id.eraseBtn, "field 'eraseBtn' and method 'onClick'");
    target.eraseBtn = view;
    viewEraseBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivErase = Utils.findRequiredViewAsType(source, R.id.ivErase, "field 'ivErase'", ImageView.class);
    target.restoreTextView = Utils.findRequiredViewAsType(source, R.id.restoreTextView, "field 'restoreTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.restoreBtn, "field 'restoreBtn' and method 'onClick'");
    target.restoreBtn = view;
    viewRestoreBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivRestore = Utils.findRequiredViewAsType(source, R.id.ivRestore, "field 'ivRestore'", ImageView.class);
    target.settingTextView = Utils.findRequiredViewAsType(source, R.id.settingTextView, "field 'settingTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.settingBtn, "field 'settingBtn' and method 'onClick'");
    target.settingBtn = view;
    viewSettingBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivSetting = Utils.findRequiredViewAsType(source, R.id.ivSetting, "field 'ivSetting'", ImageView.class);
    target.offsetSeekBar = Utils.findRequiredViewAsType(source, R.id.offsetSeekBar, "field 'offsetSeekBar'", SeekBar.class);
    target.tvSize = Utils.findRequiredViewAsType(source, R.id.tvSize, "field 'tvSize'", TextView.class);
    target.tvOffset = Utils.findRequiredViewAsType(source, R.id.tvOffset, "field 'tvOffset'", TextView.class);
    target.offsetBigView = Utils.findRequiredViewAsType(source, R.id.offsetBigView, "field 'offsetBigView'", CircleGradientColorView.class);
    target.offsetSmallView = Utils.findRequiredViewAsType(source, R.id.offsetSmallView, "field 'offsetSmallView'", CircleColorView.class);
    view = Utils.findRequiredView(source, R.id.ivRedo, "field 'ivRedo' and method 'onClick'");
    // castView checks the view already found against ImageView, so the activity field is typed
    // while viewIvRedo keeps the same object as a View.
    target.ivRedo = Utils.castView(view, R.id.ivRedo, "field 'ivRedo'", ImageView.class);
    viewIvRedo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivUndo, "field 'ivUndo' and method 'onClick'");
    target.ivUndo = Utils.castView(view, R.id.ivUndo, "field 'ivUndo'", ImageView.class);
    viewIvUndo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.redoContainer = Utils.findRequiredView(source, R.id.redoContainer, "field 'redoContainer'");
    target.magnifierView = Utils.findRequiredViewAsType(source, R.id.magnifierView, "field 'magnifierView'", MagnifierView.class);
    // From here on, views are looked up only for their listeners. The description mentions just
    // the method because no activity field receives these views.
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onClick'");
    viewIvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivHome, "method 'onClick'");
    viewIvHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivTutorial, "method 'onClick'");
    viewIvTutorial = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivSave, "method 'onClick'");
    viewIvSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivReDraw, "method 'onClick'");
    viewIvReDraw = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DrawingEraserActivity target = this.target;
    // A second call finds this.target already null and fails here, before it reaches listener
    // fields that were nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Marks the instance as unbound before any field is cleared.
    this.target = null;

    // Nulls every activity field set in the constructor, so the activity stops holding the views.
    // Any later use of these fields on the activity sees null.
    target.mainContainer = null;
    target.container = null;
    target.tabContent = null;
    target.topLayout = null;
    target.ivReset = null;
    target.tvToast = null;
    target.bottomLayout = null;
    target.touchPointView = null;
    target.imageView = null;
    target.backImageView = null;
    target.surfaceView = null;
    target.ivCompare = null;
    target.radiusSeekBar = null;
    target.eraseTextView = null;
    target.ivErase = null;
    target.restoreTextView = null;
    target.ivRestore = null;
    target.settingTextView = null;
    target.ivSetting = null;
    target.offsetSeekBar = null;
    target.tvSize = null;
    target.tvOffset = null;
    target.offsetBigView = null;
    target.offsetSmallView = null;
    target.ivRedo = null;
    target.ivUndo = null;
    target.redoContainer = null;
    target.magnifierView = null;
    target.eraseBtn = null;
    target.restoreBtn = null;
    target.settingBtn = null;

    // Removing each listener drops the view's reference to the anonymous handler and, through it,
    // to the activity. The private field is then nulled as well.
    viewIvReset.setOnClickListener(null);
    viewIvReset = null;
    viewEraseBtn.setOnClickListener(null);
    viewEraseBtn = null;
    viewRestoreBtn.setOnClickListener(null);
    viewRestoreBtn = null;
    viewSettingBtn.setOnClickListener(null);
    viewSettingBtn = null;
    viewIvRedo.setOnClickListener(null);
    viewIvRedo = null;
    viewIvUndo.setOnClickListener(null);
    viewIvUndo = null;
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewIvHome.setOnClickListener(null);
    viewIvHome = null;
    viewIvTutorial.setOnClickListener(null);
    viewIvTutorial = null;
    viewIvSave.setOnClickListener(null);
    viewIvSave = null;
    viewIvReDraw.setOnClickListener(null);
    viewIvReDraw = null;
  }
}
