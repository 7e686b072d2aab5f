/*
 * Connects a BlurActivity to the views of its layout. The constructor looks up each required id
 * under the source view, casts the view to the declared type and stores it in the activity's
 * fields. It also attaches click listeners that forward to the activity's onClick, and one touch
 * listener that forwards to touchContrast. Each view that receives a listener is also kept in a
 * private field of this binder so that unbind can detach it later. Any missing or mistyped id
 * throws during construction. unbind nulls the activity's fields and removes the listeners, and it
 * may be called only once.
 */
package com.brivolia.touchretouch.activity;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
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

public class BlurActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity from construction until unbind, which uses a null value here to mean the
   * bindings were already cleared.
   */
  private BlurActivity target;

  /**
   * Each View field below keeps a view that received a listener, only so that unbind can remove
   * that listener later.
   */
  private View swReverseView;

  private View btnToEraseView;

  private View btnShapeView;

  private View ivRedoView;

  private View ivUndoView;

  private View eraseBtnView;

  private View restoreBtnView;

  private View settingBtnView;

  private View ivResetView;

  private View btnLastView;

  private View btnBlurView;

  private View btnSmartView;

  private View ivHomeView;

  private View ivTutorialView;

  private View ivReDrawView;

  private View ivSaveView;

  private View ivContrastView;

  /**
   * Lint is silenced because the contrast view gets a raw touch listener that never calls
   * performClick.
   */
  @SuppressLint("ClickableViewAccessibility")
  public BlurActivity_ViewBinding(final BlurActivity target, View source) {
    this.target = target;

    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.surfaceView, "field 'surfaceView'", VideoTextureView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.mainContainer, "field 'mainContainer'", RelativeLayout.class);
    target.tabContent = Utils.findRequiredViewAsType(source, R.id.tabContent, "field 'tabContent'", RelativeLayout.class);
    target.portraitView = Utils.findRequiredViewAsType(source, R.id.portraitView, "field 'portraitView'", MyImageView.class);
    target.touchBlurView = Utils.findRequiredViewAsType(source, R.id.touchBlurView, "field 'touchBlurView'", TouchEventView.class);
    target.backImageView = Utils.findRequiredViewAsType(source, R.id.backImageView, "field 'backImageView'", MyImageView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", MyImageView.class);
    target.intensitySeekBar = Utils.findRequiredViewAsType(source, R.id.intensitySeekBar, "field 'intensitySeekBar'", SeekBar.class);
    target.smoothSeekBar = Utils.findRequiredViewAsType(source, R.id.smoothSeekBar, "field 'smoothSeekBar'", SeekBar.class);
    // These three are stored as plain View, so no type check is made on them.
    target.blurMenu = Utils.findRequiredView(source, R.id.blurMenu, "field 'blurMenu'");
    target.blurSmoothMenu = Utils.findRequiredView(source, R.id.blurSmoothMenu, "field 'blurSmoothMenu'");
    target.tabReverse = Utils.findRequiredView(source, R.id.tabReverse, "field 'tabReverse'");
    // view is reused for each id that needs both a field and a listener. The view is looked up
    // once, stored in the activity field, remembered in this binder, and then given its listener.
    View view;
    view = Utils.findRequiredView(source, R.id.swReverse, "field 'swReverse' and method 'onClick'");
    target.swReverse = Utils.castView(view, R.id.swReverse, "field 'swReverse'", Switch.class);
    swReverseView = view;
    // DebouncingOnClickListener drops a repeat click that arrives before the first one is handled,
    // so a fast double tap calls onClick once. Every listener passes the clicked view to the same
    // onClick, so onClick must tell the buttons apart by the view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnToErase, "field 'btnToErase' and method 'onClick'");
    target.btnToErase = view;
    btnToEraseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // tvErase and toEraseBtn use the toEraseTextView and toEraseBtn ids, which appear again in
    // blurTvList and blurIvList below. The field and the list entry therefore refer to the same
    // view.
    target.tvErase = Utils.findRequiredView(source, R.id.toEraseTextView, "field 'tvErase'");
    target.toEraseBtn = Utils.findRequiredView(source, R.id.toEraseBtn, "field 'toEraseBtn'");
    // shapeBtn and btnShape are separate ids. The ImageView shapeBtn goes into the btnShape field
    // with no listener, while the clickable btnShape view goes into btnShapeView.
    target.btnShape = Utils.findRequiredViewAsType(source, R.id.shapeBtn, "field 'btnShape'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btnShape, "field 'btnShapeView' and method 'onClick'");
    target.btnShapeView = view;
    btnShapeView = view;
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
    view = Utils.findRequiredView(source, R.id.ivUndo, "field 'ivUndo' and method 'onClick'");
    target.ivUndo = view;
    ivUndoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.topLayout = Utils.findRequiredView(source, R.id.topLayout, "field 'topLayout'");
    target.blurTools = Utils.findRequiredView(source, R.id.blurTools, "field 'blurTools'");
    target.tvBlurIntensity = Utils.findRequiredViewAsType(source, R.id.tvBlurIntensity, "field 'tvBlurIntensity'", TextView.class);
    target.tvBlurSmooth = Utils.findRequiredViewAsType(source, R.id.tvBlurSmooth, "field 'tvBlurSmooth'", TextView.class);
    target.eraseTextView = Utils.findRequiredViewAsType(source, R.id.eraseTextView, "field 'eraseTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.eraseBtn, "field 'eraseBtn' and method 'onClick'");
    target.eraseBtn = view;
    eraseBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ivErase = Utils.findRequiredViewAsType(source, R.id.ivErase, "field 'ivErase'", ImageView.class);
    target.restoreTextView = Utils.findRequiredViewAsType(source, R.id.restoreTextView, "field 'restoreTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.restoreBtn, "field 'restoreBtn' and method 'onClick'");
    target.restoreBtn = view;
    restoreBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ivRestore = Utils.findRequiredViewAsType(source, R.id.ivRestore, "field 'ivRestore'", ImageView.class);
    target.settingTextView = Utils.findRequiredViewAsType(source, R.id.settingTextView, "field 'settingTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.settingBtn, "field 'settingBtn' and method 'onClick'");
    target.settingBtn = view;
    settingBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ivSetting = Utils.findRequiredViewAsType(source, R.id.ivSetting, "field 'ivSetting'", ImageView.class);
    target.eraserTools = Utils.findRequiredViewAsType(source, R.id.eraserTools, "field 'eraserTools'", LinearLayout.class);
    target.offsetBigView = Utils.findRequiredViewAsType(source, R.id.offsetBigView, "field 'offsetBigView'", CircleGradientColorView.class);
    target.offsetSmallView = Utils.findRequiredViewAsType(source, R.id.offsetSmallView, "field 'offsetSmallView'", CircleColorView.class);
    target.touchEraserView = Utils.findRequiredViewAsType(source, R.id.touchEraserView, "field 'touchEraserView'", TouchEventView.class);
    view = Utils.findRequiredView(source, R.id.ivReset, "field 'ivReset' and method 'onClick'");
    // castView throws if the view found for ivReset is not an ImageView, even though the lookup
    // itself succeeded.
    target.ivReset = Utils.castView(view, R.id.ivReset, "field 'ivReset'", ImageView.class);
    ivResetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvToast = Utils.findRequiredViewAsType(source, R.id.tvToast, "field 'tvToast'", RepeatToast.class);
    // For these six ids only a listener is bound. The activity keeps no field for them, so this
    // binder's field is the only reference unbind has to detach each one.
    view = Utils.findRequiredView(source, R.id.btnLast, "method 'onClick'");
    btnLastView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnBlur, "method 'onClick'");
    btnBlurView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSmart, "method 'onClick'");
    btnSmartView = view;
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
    // The contrast view gets a touch listener rather than a click listener, and touchContrast's
    // boolean is returned to the view as the handled flag. If touchContrast returns false for a
    // down event, the rest of that gesture is not delivered to this listener.
    view = Utils.findRequiredView(source, R.id.ivContrast, "method 'touchContrast'");
    ivContrastView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.touchContrast(event);
      }
    });
    // Each list keeps the order of its arguments: index 0 is blurBtn, 1 is shapeBtn, 2 is smartBtn
    // and 3 is toEraseBtn. The text list lines up index for index, so blurIvList.get(1) and
    // blurTvList.get(1) are the shape icon and its label. Every lookup here is required and throws
    // rather than returning null, so listFilteringNull keeps all four entries.
    target.blurIvList = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.blurBtn, "field 'blurIvList'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.shapeBtn, "field 'blurIvList'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.smartBtn, "field 'blurIvList'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.toEraseBtn, "field 'blurIvList'", ImageView.class));
    target.blurTvList = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.blurTextView, "field 'blurTvList'", TextView.class), Utils.findRequiredViewAsType(source, R.id.shapeTextView, "field 'blurTvList'", TextView.class), Utils.findRequiredViewAsType(source, R.id.smartTextView, "field 'blurTvList'", TextView.class), Utils.findRequiredViewAsType(source, R.id.toEraseTextView, "field 'blurTvList'", TextView.class));
    // The eraser lists hold three entries each, in the order erase, restore, setting. They reuse
    // the views already stored in ivErase, ivRestore, ivSetting and the three eraser text fields.
    target.eraserIvList = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.ivErase, "field 'eraserIvList'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.ivRestore, "field 'eraserIvList'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.ivSetting, "field 'eraserIvList'", ImageView.class));
    target.eraserTvList = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.eraseTextView, "field 'eraserTvList'", TextView.class), Utils.findRequiredViewAsType(source, R.id.restoreTextView, "field 'eraserTvList'", TextView.class), Utils.findRequiredViewAsType(source, R.id.settingTextView, "field 'eraserTvList'", TextView.class));
  }

  @Override
  public void unbind() {
    // The target is read into a local and the field is nulled first, so a second call to unbind
    // throws instead of repeating the cleanup.
    BlurActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point the activity's view fields read null, so activity code that runs after
    // unbind must not dereference them.
    target.surfaceView = null;
    target.container = null;
    target.mainContainer = null;
    target.tabContent = null;
    target.portraitView = null;
    target.touchBlurView = null;
    target.backImageView = null;
    target.imageView = null;
    target.intensitySeekBar = null;
    target.smoothSeekBar = null;
    target.blurMenu = null;
    target.blurSmoothMenu = null;
    target.tabReverse = null;
    target.swReverse = null;
    target.btnToErase = null;
    target.tvErase = null;
    target.toEraseBtn = null;
    target.btnShape = null;
    target.btnShapeView = null;
    target.ivRedo = null;
    target.ivUndo = null;
    target.topLayout = null;
    target.blurTools = null;
    target.tvBlurIntensity = null;
    target.tvBlurSmooth = null;
    target.eraseBtn = null;
    target.ivErase = null;
    target.ivRestore = null;
    target.ivSetting = null;
    target.eraserTools = null;
    target.offsetBigView = null;
    target.offsetSmallView = null;
    target.touchEraserView = null;
    target.ivReset = null;
    target.tvToast = null;
    target.blurIvList = null;
    target.blurTvList = null;
    target.eraserIvList = null;
    target.eraserTvList = null;
    target.eraseTextView = null;
    target.restoreTextView = null;
    target.restoreBtn = null;
    target.settingTextView = null;
    target.settingBtn = null;

    // Each listener captures the activity, so it is removed from its view before the binder drops
    // its reference to that view.
    swReverseView.setOnClickListener(null);
    swReverseView = null;
    btnToEraseView.setOnClickListener(null);
    btnToEraseView = null;
    btnShapeView.setOnClickListener(null);
    btnShapeView = null;
    ivRedoView.setOnClickListener(null);
    ivRedoView = null;
    ivUndoView.setOnClickListener(null);
    ivUndoView = null;
    eraseBtnView.setOnClickListener(null);
    eraseBtnView = null;
    restoreBtnView.setOnClickListener(null);
    restoreBtnView = null;
    settingBtnView.setOnClickListener(null);
    settingBtnView = null;
    ivResetView.setOnClickListener(null);
    ivResetView = null;
    btnLastView.setOnClickListener(null);
    btnLastView = null;
    btnBlurView.setOnClickListener(null);
    btnBlurView = null;
    btnSmartView.setOnClickListener(null);
    btnSmartView = null;
    ivHomeView.setOnClickListener(null);
    ivHomeView = null;
    ivTutorialView.setOnClickListener(null);
    ivTutorialView = null;
    ivReDrawView.setOnClickListener(null);
    ivReDrawView = null;
    ivSaveView.setOnClickListener(null);
    ivSaveView = null;
    // This view carried a touch listener rather than a click listener, so setOnTouchListener is
    // the call that clears it.
    ivContrastView.setOnTouchListener(null);
    ivContrastView = null;
  }
}
