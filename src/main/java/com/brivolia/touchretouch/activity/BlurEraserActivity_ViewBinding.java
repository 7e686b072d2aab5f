/*
 * Connects a BlurEraserActivity to its layout. The constructor resolves each required id under the
 * source view, casts the view and stores it in an activity field. It also gives eleven views a
 * click listener that forwards to the activity's onClick. Views that receive listeners are also
 * kept in this binder so that unbind can detach them. A missing or mistyped id throws during
 * construction, and a second unbind throws because the target is already null.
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
import com.brivolia.touchretouch.view.MyImageView;
import com.brivolia.touchretouch.view.RepeatToast;
import com.brivolia.touchretouch.view.TouchEventView;

public class BlurEraserActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null as its marker that the bindings were
   * already cleared.
   */
  private BlurEraserActivity target;

  private View ivUndoView;

  private View ivRedoView;

  private View ivResetView;

  private View ivHomeView;

  private View ivTutorialView;

  private View ivReDrawView;

  private View ivSaveView;

  private View ivBackView;

  private View eraseBtnView;

  private View restoreBtnView;

  private View settingBtnView;

  /**
   * target is final because the listeners below capture it. Unlike the blur screen, no touch
   * listener is attached here, so no lint suppression is needed.
   */
  public BlurEraserActivity_ViewBinding(final BlurEraserActivity target, View source) {
    this.target = target;

    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.mainContainer, "field 'mainContainer'", RelativeLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.tabContent = Utils.findRequiredViewAsType(source, R.id.tabContent, "field 'tabContent'", RelativeLayout.class);
    target.touchPointView = Utils.findRequiredViewAsType(source, R.id.touchPointView, "field 'touchPointView'", TouchEventView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", MyImageView.class);
    target.backImageView = Utils.findRequiredViewAsType(source, R.id.backImageView, "field 'backImageView'", MyImageView.class);
    target.tvToast = Utils.findRequiredViewAsType(source, R.id.tvToast, "field 'tvToast'", RepeatToast.class);
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.surfaceView, "field 'surfaceView'", VideoTextureView.class);
    target.ivCompare = Utils.findRequiredViewAsType(source, R.id.ivCompare, "field 'ivCompare'", ImageView.class);
    target.radiusSeekBar = Utils.findRequiredViewAsType(source, R.id.radiusSeekBar, "field 'radiusSeekBar'", SeekBar.class);
    // The activity's eraseBtn, restoreBtn and settingBtn fields hold the ImageViews ivErase,
    // ivRestore and ivSetting. The eraseBtn, restoreBtn and settingBtn ids are bound further down
    // only to listeners. As a result, onClick receives a view whose id differs from that of the
    // ImageView stored in the same-named field.
    target.eraseBtn = Utils.findRequiredViewAsType(source, R.id.ivErase, "field 'eraseBtn'", ImageView.class);
    target.eraseTextView = Utils.findRequiredViewAsType(source, R.id.eraseTextView, "field 'eraseTextView'", TextView.class);
    target.restoreBtn = Utils.findRequiredViewAsType(source, R.id.ivRestore, "field 'restoreBtn'", ImageView.class);
    target.restoreTextView = Utils.findRequiredViewAsType(source, R.id.restoreTextView, "field 'restoreTextView'", TextView.class);
    target.settingBtn = Utils.findRequiredViewAsType(source, R.id.ivSetting, "field 'settingBtn'", ImageView.class);
    target.settingTextView = Utils.findRequiredViewAsType(source, R.id.settingTextView, "field 'settingTextView'", TextView.class);
    // llSeek1 and llSeek2 are stored as plain View, so their type is not checked.
    target.llSeekBar1 = Utils.findRequiredView(source, R.id.llSeek1, "field 'llSeekBar1'");
    target.llSeekBar2 = Utils.findRequiredView(source, R.id.llSeek2, "field 'llSeekBar2'");
    // view is reused for each id that needs a listener. When the activity also keeps the view,
    // castView checks its type before it is stored.
    View view;
    view = Utils.findRequiredView(source, R.id.ivUndo, "field 'ivUndo' and method 'onClick'");
    target.ivUndo = Utils.castView(view, R.id.ivUndo, "field 'ivUndo'", ImageView.class);
    ivUndoView = view;
    // Debouncing drops a repeat tap that arrives before the first one is handled. All listeners
    // share one onClick, which must branch on the view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivRedo, "field 'ivRedo' and method 'onClick'");
    target.ivRedo = Utils.castView(view, R.id.ivRedo, "field 'ivRedo'", ImageView.class);
    ivRedoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.offsetSeekBar = Utils.findRequiredViewAsType(source, R.id.offsetSeekBar, "field 'offsetSeekBar'", SeekBar.class);
    target.hardnessSeekBar = Utils.findRequiredViewAsType(source, R.id.hardnessSeekBar, "field 'hardnessSeekBar'", SeekBar.class);
    target.opacitySeekBar = Utils.findRequiredViewAsType(source, R.id.opacitySeekBar, "field 'opacitySeekBar'", SeekBar.class);
    target.offsetBigView = Utils.findRequiredViewAsType(source, R.id.offsetBigView, "field 'offsetBigView'", CircleGradientColorView.class);
    target.offsetSmallView = Utils.findRequiredViewAsType(source, R.id.offsetSmallView, "field 'offsetSmallView'", CircleColorView.class);
    view = Utils.findRequiredView(source, R.id.ivReset, "field 'ivReset' and method 'onClick'");
    target.ivReset = Utils.castView(view, R.id.ivReset, "field 'ivReset'", ImageView.class);
    ivResetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // topLayout is cast to LinearLayout here, so construction fails unless the layout declares
    // that view as one.
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.topLayout, "field 'topLayout'", LinearLayout.class);
    // From here on only listeners are bound. The activity has no field for these views, and this
    // binder's fields are the only handles unbind has on them.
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
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onClick'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.eraseBtn, "method 'onClick'");
    eraseBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.restoreBtn, "method 'onClick'");
    restoreBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.settingBtn, "method 'onClick'");
    settingBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // The stored target is nulled before anything else, so a repeated unbind throws instead of
    // clearing the views twice.
    BlurEraserActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's view fields read null, so activity code running after unbind must
    // not use them.
    target.mainContainer = null;
    target.container = null;
    target.tabContent = null;
    target.touchPointView = null;
    target.imageView = null;
    target.backImageView = null;
    target.tvToast = null;
    target.surfaceView = null;
    target.ivCompare = null;
    target.radiusSeekBar = null;
    target.eraseBtn = null;
    target.eraseTextView = null;
    target.restoreBtn = null;
    target.restoreTextView = null;
    target.settingBtn = null;
    target.settingTextView = null;
    target.llSeekBar1 = null;
    target.llSeekBar2 = null;
    target.ivUndo = null;
    target.ivRedo = null;
    target.offsetSeekBar = null;
    target.hardnessSeekBar = null;
    target.opacitySeekBar = null;
    target.offsetBigView = null;
    target.offsetSmallView = null;
    target.ivReset = null;
    target.topLayout = null;

    // Each listener captures the activity, so it is cleared from its view before the binder lets
    // go of that view.
    ivUndoView.setOnClickListener(null);
    ivUndoView = null;
    ivRedoView.setOnClickListener(null);
    ivRedoView = null;
    ivResetView.setOnClickListener(null);
    ivResetView = null;
    ivHomeView.setOnClickListener(null);
    ivHomeView = null;
    ivTutorialView.setOnClickListener(null);
    ivTutorialView = null;
    ivReDrawView.setOnClickListener(null);
    ivReDrawView = null;
    ivSaveView.setOnClickListener(null);
    ivSaveView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    eraseBtnView.setOnClickListener(null);
    eraseBtnView = null;
    restoreBtnView.setOnClickListener(null);
    restoreBtnView = null;
    settingBtnView.setOnClickListener(null);
    settingBtnView = null;
  }
}
