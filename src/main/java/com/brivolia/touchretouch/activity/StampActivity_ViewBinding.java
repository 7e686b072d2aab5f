/*
 * Looks up the stamp editor's views under a root view, stores them in the activity's fields, and
 * attaches a debounced click listener to fourteen of them. Every listener calls the same
 * target.onClick(v), so the activity tells the buttons apart by the clicked view. Several fields
 * hold untyped Views, and four clickable views (back, home, save and redraw) are kept only here,
 * not in the activity. The constructor has to run after the layout is inflated. unbind must be
 * called at most once, and it clears every field the constructor set and removes every listener.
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
import com.brivolia.touchretouch.view.TouchStampView;

public class StampActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind, so a null value means the bindings are already
   * gone.
   */
  private StampActivity target;

  /**
   * This field and the thirteen View fields below keep each clicked view only so unbind can remove
   * its listener.
   */
  private View viewStampBtn;

  private View viewErase;

  private View viewRestore;

  private View viewReDraw;

  private View viewBack;

  private View viewSetting;

  private View viewHome;

  private View viewSave;

  private View viewToErase;

  private View viewUndo;

  private View viewClone;

  private View viewRedo;

  private View viewTutorial;

  private View viewReset;

  /**
   * Each required lookup fails at once if source lacks the id or the view has another type, so a
   * missing or renamed layout id stops construction here.
   */
  public StampActivity_ViewBinding(final StampActivity target, View source) {
    this.target = target;

    // Reused for each view that gets both a field and a listener, then copied into the matching
    // view field.
    View view;
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.mainContainer, "field 'mainContainer'", RelativeLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.tabContent = Utils.findRequiredViewAsType(source, R.id.tabContent, "field 'tabContent'", RelativeLayout.class);
    // topLayout is kept as a plain View with no type check, so any view type in the layout is
    // accepted.
    target.topLayout = Utils.findRequiredView(source, R.id.topLayout, "field 'topLayout'");
    view = Utils.findRequiredView(source, R.id.ivReset, "field 'ivReset' and method 'onClick'");
    // ivReset is stored without a cast, unlike ivTutorial below, so the activity field takes a
    // plain View.
    target.ivReset = view;
    viewReset = view;
    // The debouncing listener drops a click that comes right after one it has just accepted. This
    // matters here because save and redraw run editor actions.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All fourteen listeners pass the clicked view through, so the activity's onClick has to
        // branch on v's id. A new clickable id in the layout needs a case there as well as a
        // binding here.
        target.onClick(v);
      }
    });
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottomLayout, "field 'bottomLayout'", LinearLayout.class);
    target.touchStampView = Utils.findRequiredViewAsType(source, R.id.touchStampView, "field 'touchStampView'", TouchStampView.class);
    view = Utils.findRequiredView(source, R.id.ivTutorial, "field 'ivTutorial' and method 'onClick'");
    target.ivTutorial = Utils.castView(view, R.id.ivTutorial, "field 'ivTutorial'", ImageView.class);
    viewTutorial = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", MyImageView.class);
    // The texture view is bound like the others, and nothing here waits for its surface to be
    // ready.
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.surfaceView, "field 'surfaceView'", VideoTextureView.class);
    target.backImageView = Utils.findRequiredViewAsType(source, R.id.backImageView, "field 'backImageView'", MyImageView.class);
    target.ivCompare = Utils.findRequiredViewAsType(source, R.id.ivCompare, "field 'ivCompare'", ImageView.class);
    // The id is stampStampTextView, not stampTextView, so search by the id when matching this
    // against the layout.
    target.stampTextView = Utils.findRequiredViewAsType(source, R.id.stampStampTextView, "field 'stampTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.stampBtn, "field 'stampBtn' and method 'onClick'");
    // stampBtn, cloneBtn, eraseBtn, restoreBtn and settingBtn are containers stored as plain
    // Views, and each one takes the click for the icon and label bound next to it.
    target.stampBtn = view;
    viewStampBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ivStampClone = Utils.findRequiredViewAsType(source, R.id.ivStampClone, "field 'ivStampClone'", ImageView.class);
    // As with stampTextView, the id stampCloneTextView differs from the field name.
    target.cloneTextView = Utils.findRequiredViewAsType(source, R.id.stampCloneTextView, "field 'cloneTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cloneBtn, "field 'cloneBtn' and method 'onClick'");
    target.cloneBtn = view;
    viewClone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ivStamp = Utils.findRequiredViewAsType(source, R.id.ivStamp, "field 'ivStamp'", ImageView.class);
    target.toEraseTextView = Utils.findRequiredViewAsType(source, R.id.toEraseTextView, "field 'toEraseTextView'", TextView.class);
    // toEraseBtn gets a field but no listener; in this group only ivToErase below handles clicks.
    target.toEraseBtn = Utils.findRequiredView(source, R.id.toEraseBtn, "field 'toEraseBtn'");
    view = Utils.findRequiredView(source, R.id.ivToErase, "field 'ivToErase' and method 'onClick'");
    target.ivToErase = Utils.castView(view, R.id.ivToErase, "field 'ivToErase'", ImageView.class);
    viewToErase = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // redoContainer is kept as a plain View, while ivRedo and ivUndo inside it each get their own
    // listener.
    target.redoContainer = Utils.findRequiredView(source, R.id.redoContainer, "field 'redoContainer'");
    target.tvToast = Utils.findRequiredViewAsType(source, R.id.tvToast, "field 'tvToast'", RepeatToast.class);
    target.tvSize = Utils.findRequiredViewAsType(source, R.id.tvSize, "field 'tvSize'", TextView.class);
    target.tvOpacity = Utils.findRequiredViewAsType(source, R.id.tvOpacity, "field 'tvOpacity'", TextView.class);
    // Only references to the seek bars are stored; their change listeners are not set here.
    target.sizeSeekBar = Utils.findRequiredViewAsType(source, R.id.sizeSeekBar, "field 'sizeSeekBar'", SeekBar.class);
    target.opacitySeekBar = Utils.findRequiredViewAsType(source, R.id.opacitySeekBar, "field 'opacitySeekBar'", SeekBar.class);
    target.ivClone = Utils.findRequiredViewAsType(source, R.id.ivClone, "field 'ivClone'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ivRedo, "field 'ivRedo' and method 'onClick'");
    target.ivRedo = Utils.castView(view, R.id.ivRedo, "field 'ivRedo'", ImageView.class);
    viewRedo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivUndo, "field 'ivUndo' and method 'onClick'");
    target.ivUndo = Utils.castView(view, R.id.ivUndo, "field 'ivUndo'", ImageView.class);
    viewUndo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.stampTools = Utils.findRequiredViewAsType(source, R.id.stampTools, "field 'stampTools'", LinearLayout.class);
    target.magnifierView = Utils.findRequiredViewAsType(source, R.id.magnifierView, "field 'magnifierView'", MagnifierView.class);
    target.eraseTextView = Utils.findRequiredViewAsType(source, R.id.eraseTextView, "field 'eraseTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.eraseBtn, "field 'eraseBtn' and method 'onClick'");
    target.eraseBtn = view;
    viewErase = view;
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
    viewRestore = view;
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
    viewSetting = view;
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
    target.touchEraserView = Utils.findRequiredViewAsType(source, R.id.touchEraserView, "field 'touchEraserView'", TouchPointView.class);
    // Back, home, save and redraw are bound for clicks only, so the activity cannot reach these
    // views through fields.
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivHome, "method 'onClick'");
    viewHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivSave, "method 'onClick'");
    viewSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivReDraw, "method 'onClick'");
    viewReDraw = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    StampActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the stored target before anything else makes a repeat call fail at the null check
    // above instead of working on views that are already released.
    this.target = null;

    // Every field the constructor assigned is cleared, including the untyped container fields
    // further down. A new binding added to the constructor needs a matching line here, or the
    // activity keeps that view.
    target.mainContainer = null;
    target.container = null;
    target.tabContent = null;
    target.topLayout = null;
    target.ivReset = null;
    target.touchStampView = null;
    target.imageView = null;
    target.surfaceView = null;
    target.backImageView = null;
    target.ivCompare = null;
    target.stampTextView = null;
    target.ivStampClone = null;
    target.cloneTextView = null;
    target.ivStamp = null;
    target.toEraseTextView = null;
    target.ivToErase = null;
    target.redoContainer = null;
    target.tvToast = null;
    target.tvSize = null;
    target.tvOpacity = null;
    target.sizeSeekBar = null;
    target.opacitySeekBar = null;
    target.ivClone = null;
    target.ivRedo = null;
    target.ivUndo = null;
    target.stampTools = null;
    target.magnifierView = null;
    target.eraseTextView = null;
    target.ivErase = null;
    target.restoreTextView = null;
    target.ivRestore = null;
    target.settingTextView = null;
    target.ivSetting = null;
    target.eraserTools = null;
    target.offsetBigView = null;
    target.offsetSmallView = null;
    target.touchEraserView = null;
    target.bottomLayout = null;
    target.ivTutorial = null;
    target.stampBtn = null;
    target.cloneBtn = null;
    target.toEraseBtn = null;
    target.eraseBtn = null;
    target.restoreBtn = null;
    target.settingBtn = null;

    // Each listener captures the activity, so it is detached before the reference is dropped. None
    // of these fields can be null here, because the constructor fails before finishing if any
    // lookup fails.
    viewReset.setOnClickListener(null);
    viewReset = null;
    viewTutorial.setOnClickListener(null);
    viewTutorial = null;
    viewStampBtn.setOnClickListener(null);
    viewStampBtn = null;
    viewClone.setOnClickListener(null);
    viewClone = null;
    viewToErase.setOnClickListener(null);
    viewToErase = null;
    viewRedo.setOnClickListener(null);
    viewRedo = null;
    viewUndo.setOnClickListener(null);
    viewUndo = null;
    viewErase.setOnClickListener(null);
    viewErase = null;
    viewRestore.setOnClickListener(null);
    viewRestore = null;
    viewSetting.setOnClickListener(null);
    viewSetting = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewHome.setOnClickListener(null);
    viewHome = null;
    viewSave.setOnClickListener(null);
    viewSave = null;
    viewReDraw.setOnClickListener(null);
    viewReDraw = null;
  }
}
