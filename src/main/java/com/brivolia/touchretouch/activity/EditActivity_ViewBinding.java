/*
 * Looks up the edit screen's views inside a given root view, stores them into fields of an
 * EditActivity, and routes the clickable ones to that activity's single onClick method through
 * debouncing listeners. The constructor does every lookup eagerly. It throws an
 * IllegalStateException that names the field as soon as an id is missing or holds the wrong view
 * type, so every id listed here must stay in the layout. Each click view is also kept in a field
 * of this object so that unbind can detach its listener later. unbind clears every activity field
 * and listener, and it may run only once per binding.
 */
package com.brivolia.touchretouch.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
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
import com.brivolia.touchretouch.view.CleanserTouchView;
import com.brivolia.touchretouch.view.GradeView;
import com.brivolia.touchretouch.view.MagnifiersView;
import com.brivolia.touchretouch.view.MyImageView;
import com.brivolia.touchretouch.view.RepeatToast;
import com.brivolia.touchretouch.view.TouchPointView;
import com.brivolia.touchretouch.view.color.ColorMaskView;
import com.brivolia.touchretouch.view.mesh.TargetMeshView;
import com.wang.avi.AVLoadingIndicatorView;

public class EditActivity_ViewBinding implements Unbinder {
  /**
   * The activity being filled. unbind sets this to null, and that null is how a second unbind call
   * is detected and rejected.
   */
  private EditActivity target;

  /**
   * Each view field from here down keeps one click target, so that unbind can remove the listener
   * it was given without going through the activity's fields.
   */
  private View viewIvReset;

  private View viewIvTutorial;

  private View viewBtnGo;

  private View viewIvRedo;

  private View viewIvUndo;

  private View viewBtnRemoval;

  private View viewQuickRepairBtn;

  private View viewToolsBtn;

  private View viewEffectsBtn;

  private View viewQuickBtn;

  private View viewRestoreBtn;

  private View viewStampBtn;

  private View viewCropBtn;

  private View viewFiltersBtn;

  private View viewDrawingBtn;

  private View viewMosaicBtn;

  private View viewAdjustBtn;

  private View viewBlurBtn;

  private View viewLineBtn;

  /**
   * viewIvHome through viewPatchBtn are the only references held here to those six views, because
   * the constructor gives the activity no field for them.
   */
  private View viewIvHome;

  private View viewIvSave;

  private View viewIvReDraw;

  private View viewBtnQuickLast;

  private View viewBtnCleanser;

  private View viewPatchBtn;

  /**
   * source must contain every id used below. If a lookup throws partway, the fields assigned
   * before it stay set on the activity and the rest stay untouched, so the activity is left partly
   * filled.
   */
  public EditActivity_ViewBinding(final EditActivity target, View source) {
    this.target = target;

    // One local is reused for each clickable view. It holds the found View, which is both assigned
    // to the activity (cast where needed) and kept untyped in the matching binding field.
    View view;
    // findRequiredViewAsType finds the view by id and casts it. On a missing view or a failed cast
    // it throws IllegalStateException, and the quoted description in the message says which field
    // the failing id belongs to.
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.mainContainer, "field 'mainContainer'", RelativeLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.tabContent = Utils.findRequiredViewAsType(source, R.id.tabContent, "field 'tabContent'", FrameLayout.class);
    // topLayout is looked up without a type, so any View at this id satisfies it.
    target.topLayout = Utils.findRequiredView(source, R.id.topLayout, "field 'topLayout'");
    // The description names both the field and the method, so a failure here reports both uses of
    // ivReset.
    view = Utils.findRequiredView(source, R.id.ivReset, "field 'ivReset' and method 'onClick'");
    target.ivReset = view;
    viewIvReset = view;
    // DebouncingOnClickListener drops a click that arrives before the re-enable step, which is
    // posted after the previous click, has run. ButterKnife keeps that flag static, so two quick
    // taps on different buttons also collapse into one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // The anonymous listener captures target, so the view keeps the activity reachable until
        // unbind sets its listener to null.
        target.onClick(clickedView);
      }
    });
    // Like ivReset, ivTutorial goes to the activity as a plain View, so no type check is made on
    // it.
    view = Utils.findRequiredView(source, R.id.ivTutorial, "field 'ivTutorial' and method 'onClick'");
    target.ivTutorial = view;
    viewIvTutorial = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // A view of another type at bottomLayout makes the cast fail here at bind time, not later
    // inside the activity.
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottomLayout, "field 'bottomLayout'", LinearLayout.class);
    // touchPointView and touchBanView, further down, share the TouchPointView type but use
    // separate ids, so each field receives its own instance.
    target.touchPointView = Utils.findRequiredViewAsType(source, R.id.touchPointView, "field 'touchPointView'", TouchPointView.class);
    target.backImageView = Utils.findRequiredViewAsType(source, R.id.backImageView, "field 'backImageView'", MyImageView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", MyImageView.class);
    target.ivCleanserSize = Utils.findRequiredViewAsType(source, R.id.ivCleanserSize, "field 'ivCleanserSize'", ImageView.class);
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.surfaceView, "field 'surfaceView'", VideoTextureView.class);
    target.ivCompare = Utils.findRequiredViewAsType(source, R.id.ivCompare, "field 'ivCompare'", ImageView.class);
    // radiusSeekBar and offsetSeekBar are bound separately from tvSize and tvOffset further down,
    // and nothing here links a bar to its label.
    target.radiusSeekBar = Utils.findRequiredViewAsType(source, R.id.radiusSeekBar, "field 'radiusSeekBar'", SeekBar.class);
    target.offsetSeekBar = Utils.findRequiredViewAsType(source, R.id.offsetSeekBar, "field 'offsetSeekBar'", SeekBar.class);
    target.offsetBigView = Utils.findRequiredViewAsType(source, R.id.offsetBigView, "field 'offsetBigView'", CircleColorView.class);
    target.offsetSmallView = Utils.findRequiredViewAsType(source, R.id.offsetSmallView, "field 'offsetSmallView'", CircleColorView.class);
    // Unlike ivReset, btnGo is found untyped and then cast with castView. The activity gets the
    // ImageView, viewBtnGo gets the plain View, and both refer to the same object.
    view = Utils.findRequiredView(source, R.id.btnGo, "field 'btnGo' and method 'onClick'");
    target.btnGo = Utils.castView(view, R.id.btnGo, "field 'btnGo'", ImageView.class);
    viewBtnGo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // removalTextView is looked up again for tvList below, so the field and tvList index 0 are the
    // same TextView.
    target.removalTextView = Utils.findRequiredViewAsType(source, R.id.removalTextView, "field 'removalTextView'", TextView.class);
    target.ivRemoval = Utils.findRequiredViewAsType(source, R.id.ivRemoval, "field 'ivRemoval'", ImageView.class);
    target.ivRestore = Utils.findRequiredViewAsType(source, R.id.ivRestore, "field 'ivRestore'", ImageView.class);
    target.ivTools = Utils.findRequiredViewAsType(source, R.id.ivTools, "field 'ivTools'", ImageView.class);
    target.ivEffects = Utils.findRequiredViewAsType(source, R.id.ivEffects, "field 'ivEffects'", ImageView.class);
    target.toolsTextView = Utils.findRequiredViewAsType(source, R.id.toolsTextView, "field 'toolsTextView'", TextView.class);
    target.effectsTextView = Utils.findRequiredViewAsType(source, R.id.effectsTextView, "field 'effectsTextView'", TextView.class);
    target.restoreTextView = Utils.findRequiredViewAsType(source, R.id.restoreTextView, "field 'restoreTextView'", TextView.class);
    target.ivStamp = Utils.findRequiredViewAsType(source, R.id.ivStamp, "field 'ivStamp'", ImageView.class);
    target.ivPatch = Utils.findRequiredViewAsType(source, R.id.ivPatch, "field 'ivPatch'", ImageView.class);
    // ivLine and lineTextView are not put into ivList or tvList, so code that walks those lists
    // never reaches the line tool's icon or label.
    target.ivLine = Utils.findRequiredViewAsType(source, R.id.ivLine, "field 'ivLine'", ImageView.class);
    target.lineTextView = Utils.findRequiredViewAsType(source, R.id.lineTextView, "field 'lineTextView'", TextView.class);
    target.stampTextView = Utils.findRequiredViewAsType(source, R.id.stampTextView, "field 'stampTextView'", TextView.class);
    target.patchTextView = Utils.findRequiredViewAsType(source, R.id.patchTextView, "field 'patchTextView'", TextView.class);
    // The redo and undo views are cast to ImageView for the activity and kept untyped for listener
    // removal.
    view = Utils.findRequiredView(source, R.id.ivRedo, "field 'ivRedo' and method 'onClick'");
    target.ivRedo = Utils.castView(view, R.id.ivRedo, "field 'ivRedo'", ImageView.class);
    viewIvRedo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivUndo, "field 'ivUndo' and method 'onClick'");
    target.ivUndo = Utils.castView(view, R.id.ivUndo, "field 'ivUndo'", ImageView.class);
    viewIvUndo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // redoContainer is stored untyped, so any View at this id is accepted.
    target.redoContainer = Utils.findRequiredView(source, R.id.redoContainer, "field 'redoContainer'");
    target.llSeek = Utils.findRequiredViewAsType(source, R.id.llSeek, "field 'llSeek'", LinearLayout.class);
    target.llGradeSeek = Utils.findRequiredViewAsType(source, R.id.llGradeSeek, "field 'llGradeSeek'", LinearLayout.class);
    target.gradeView = Utils.findRequiredViewAsType(source, R.id.gradeView, "field 'gradeView'", GradeView.class);
    target.magnifierView = Utils.findRequiredViewAsType(source, R.id.magnifierView, "field 'magnifierView'", MagnifiersView.class);
    // The layout id is btnRemoval, but the field is removalBtn, and the description uses the field
    // name, so an error message names removalBtn.
    view = Utils.findRequiredView(source, R.id.btnRemoval, "field 'removalBtn' and method 'onClick'");
    target.removalBtn = Utils.castView(view, R.id.btnRemoval, "field 'removalBtn'", RelativeLayout.class);
    viewBtnRemoval = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // From quickRepairBtn through lineBtn, each button is cast to RelativeLayout. A different
    // layout type at any of these ids throws here.
    view = Utils.findRequiredView(source, R.id.quickRepairBtn, "field 'quickRepairBtn' and method 'onClick'");
    target.quickRepairBtn = Utils.castView(view, R.id.quickRepairBtn, "field 'quickRepairBtn'", RelativeLayout.class);
    viewQuickRepairBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.toolsBtn, "field 'toolsBtn' and method 'onClick'");
    target.toolsBtn = Utils.castView(view, R.id.toolsBtn, "field 'toolsBtn'", RelativeLayout.class);
    viewToolsBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.effectsBtn, "field 'effectsBtn' and method 'onClick'");
    target.effectsBtn = Utils.castView(view, R.id.effectsBtn, "field 'effectsBtn'", RelativeLayout.class);
    viewEffectsBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.quickBtn, "field 'quickBtn' and method 'onClick'");
    target.quickBtn = Utils.castView(view, R.id.quickBtn, "field 'quickBtn'", RelativeLayout.class);
    viewQuickBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.restoreBtn, "field 'restoreBtn' and method 'onClick'");
    target.restoreBtn = Utils.castView(view, R.id.restoreBtn, "field 'restoreBtn'", RelativeLayout.class);
    viewRestoreBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.stampBtn, "field 'stampBtn' and method 'onClick'");
    target.stampBtn = Utils.castView(view, R.id.stampBtn, "field 'stampBtn'", RelativeLayout.class);
    viewStampBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // cropBtn, filtersBtn, drawingBtn, mosaicBtn, adjustBtn and blurBtn get no icon or label field
    // here; only the container and its click handling are bound.
    view = Utils.findRequiredView(source, R.id.cropBtn, "field 'cropBtn' and method 'onClick'");
    target.cropBtn = Utils.castView(view, R.id.cropBtn, "field 'cropBtn'", RelativeLayout.class);
    viewCropBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.filtersBtn, "field 'filtersBtn' and method 'onClick'");
    target.filtersBtn = Utils.castView(view, R.id.filtersBtn, "field 'filtersBtn'", RelativeLayout.class);
    viewFiltersBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.drawingBtn, "field 'drawingBtn' and method 'onClick'");
    target.drawingBtn = Utils.castView(view, R.id.drawingBtn, "field 'drawingBtn'", RelativeLayout.class);
    viewDrawingBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.mosaicBtn, "field 'mosaicBtn' and method 'onClick'");
    target.mosaicBtn = Utils.castView(view, R.id.mosaicBtn, "field 'mosaicBtn'", RelativeLayout.class);
    viewMosaicBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.adjustBtn, "field 'adjustBtn' and method 'onClick'");
    target.adjustBtn = Utils.castView(view, R.id.adjustBtn, "field 'adjustBtn'", RelativeLayout.class);
    viewAdjustBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.blurBtn, "field 'blurBtn' and method 'onClick'");
    target.blurBtn = Utils.castView(view, R.id.blurBtn, "field 'blurBtn'", RelativeLayout.class);
    viewBlurBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.lineBtn, "field 'lineBtn' and method 'onClick'");
    target.lineBtn = Utils.castView(view, R.id.lineBtn, "field 'lineBtn'", RelativeLayout.class);
    viewLineBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // tvToast must be a RepeatToast view present in this layout; it is found like any other
    // required view.
    target.tvToast = Utils.findRequiredViewAsType(source, R.id.tvToast, "field 'tvToast'", RepeatToast.class);
    target.touchBanView = Utils.findRequiredViewAsType(source, R.id.touchBanView, "field 'touchBanView'", TouchPointView.class);
    target.toolsContainer = Utils.findRequiredViewAsType(source, R.id.toolsContainer, "field 'toolsContainer'", FrameLayout.class);
    target.cleanserLayout = Utils.findRequiredViewAsType(source, R.id.cleanserLayout, "field 'cleanserLayout'", RelativeLayout.class);
    target.meshView = Utils.findRequiredViewAsType(source, R.id.meshView, "field 'meshView'", TargetMeshView.class);
    target.cleanserTouchView = Utils.findRequiredViewAsType(source, R.id.cleanserTouchView, "field 'cleanserTouchView'", CleanserTouchView.class);
    // quickRepairToolsView, toolToolsView and effectsToolsView are LinearLayouts, while
    // mainToolsView below is a HorizontalScrollView, and each cast enforces its own type.
    target.quickRepairToolsView = Utils.findRequiredViewAsType(source, R.id.quickRepairToolsView, "field 'quickRepairToolsView'", LinearLayout.class);
    // ivQuick, quickTextView, ivCleanser and tvCleanser are looked up again for the quick-repair
    // lists at the end, so each field and its list entry are the same object.
    target.ivQuick = Utils.findRequiredViewAsType(source, R.id.ivQuick, "field 'ivQuick'", ImageView.class);
    target.quickTextView = Utils.findRequiredViewAsType(source, R.id.quickTextView, "field 'quickTextView'", TextView.class);
    target.ivquickRepair = Utils.findRequiredViewAsType(source, R.id.ivquickRepair, "field 'ivquickRepair'", ImageView.class);
    target.quickRepairTextView = Utils.findRequiredViewAsType(source, R.id.quickRepairTextView, "field 'quickRepairTextView'", TextView.class);
    target.ivCleanser = Utils.findRequiredViewAsType(source, R.id.ivCleanser, "field 'ivCleanser'", ImageView.class);
    target.tvCleanser = Utils.findRequiredViewAsType(source, R.id.tvCleanser, "field 'tvCleanser'", TextView.class);
    target.mainToolsView = Utils.findRequiredViewAsType(source, R.id.mainToolsView, "field 'mainToolsView'", HorizontalScrollView.class);
    target.toolToolsView = Utils.findRequiredViewAsType(source, R.id.toolToolsView, "field 'toolToolsView'", LinearLayout.class);
    target.effectsToolsView = Utils.findRequiredViewAsType(source, R.id.effectsToolsView, "field 'effectsToolsView'", LinearLayout.class);
    target.bottomDividingView = Utils.findRequiredView(source, R.id.bottomDividingView, "field 'bottomDividingView'");
    // loadingView uses the AVLoadingIndicatorView type from the com.wang.avi library, so the
    // element at this id must be that class or a subclass of it.
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loadingView, "field 'loadingView'", AVLoadingIndicatorView.class);
    target.colorMaskView = Utils.findRequiredViewAsType(source, R.id.colorMaskView, "field 'colorMaskView'", ColorMaskView.class);
    target.tvSize = Utils.findRequiredViewAsType(source, R.id.tvSize, "field 'tvSize'", TextView.class);
    target.tvOffset = Utils.findRequiredViewAsType(source, R.id.tvOffset, "field 'tvOffset'", TextView.class);
    // From here on, views are bound only for clicks. The description names just the method, the
    // activity receives no field, and viewIvHome is the one reference that unbind uses later.
    view = Utils.findRequiredView(source, R.id.ivHome, "method 'onClick'");
    viewIvHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // Same click-only binding as ivHome; only viewIvSave keeps the view.
    view = Utils.findRequiredView(source, R.id.ivSave, "method 'onClick'");
    viewIvSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivReDraw, "method 'onClick'");
    viewIvReDraw = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // btnQuickLast and btnCleanser are clickable but unnamed on the activity, whereas ivQuick and
    // ivCleanser above are bound as fields.
    view = Utils.findRequiredView(source, R.id.btnQuickLast, "method 'onClick'");
    viewBtnQuickLast = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCleanser, "method 'onClick'");
    viewBtnCleanser = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // patchBtn gets no activity field, unlike stampBtn, even though ivPatch and patchTextView are
    // fields.
    view = Utils.findRequiredView(source, R.id.patchBtn, "method 'onClick'");
    viewPatchBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // ivList holds seven icons in this fixed order: removal, quick repair, restore, stamp, patch,
    // tools, effects. Every entry comes from a required lookup that would have thrown if absent,
    // so no entry is null and the filtering removes nothing, giving seven entries.
    target.ivList = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.ivRemoval, "field 'ivList'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.ivquickRepair, "field 'ivList'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.ivRestore, "field 'ivList'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.ivStamp, "field 'ivList'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.ivPatch, "field 'ivList'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.ivTools, "field 'ivList'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.ivEffects, "field 'ivList'", ImageView.class));
    // quickRepairIvList has two entries: index 0 is ivQuick and index 1 is ivCleanser.
    target.quickRepairIvList = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.ivQuick, "field 'quickRepairIvList'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.ivCleanser, "field 'quickRepairIvList'", ImageView.class));
    // tvList follows ivList's order, so index i in both lists names one tool. For example, index 1
    // pairs ivquickRepair with quickRepairTextView, and index 4 pairs ivPatch with patchTextView.
    // Reordering one list without the other breaks that pairing.
    target.tvList = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.removalTextView, "field 'tvList'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.quickRepairTextView, "field 'tvList'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.restoreTextView, "field 'tvList'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.stampTextView, "field 'tvList'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.patchTextView, "field 'tvList'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.toolsTextView, "field 'tvList'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.effectsTextView, "field 'tvList'", TextView.class));
    // Matches quickRepairIvList by index: quickTextView goes with ivQuick, and tvCleanser goes
    // with ivCleanser.
    target.quickRepairTvList = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.quickTextView, "field 'quickRepairTvList'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvCleanser, "field 'quickRepairTvList'", TextView.class));
  }

  /**
   * Releases the references set up by the constructor: first the activity's fields, then the click
   * listeners on the views.
   */
  @Override
  public void unbind() {
    // The local copy is used for all the clearing below, because this.target is set to null before
    // any field is touched.
    EditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the rest, so any repeated call throws at the check above even if a later step
    // here fails.
    this.target = null;

    // After this, activity code that reads any of these fields gets null, so it must not use them
    // once unbind has run.
    target.mainContainer = null;
    target.container = null;
    target.tabContent = null;
    target.topLayout = null;
    target.ivReset = null;
    target.ivTutorial = null;
    target.bottomLayout = null;
    target.touchPointView = null;
    target.backImageView = null;
    target.imageView = null;
    target.ivCleanserSize = null;
    target.surfaceView = null;
    target.ivCompare = null;
    target.radiusSeekBar = null;
    target.offsetSeekBar = null;
    target.offsetBigView = null;
    target.offsetSmallView = null;
    target.btnGo = null;
    target.removalTextView = null;
    target.ivRemoval = null;
    target.ivRestore = null;
    target.ivTools = null;
    target.ivEffects = null;
    target.toolsTextView = null;
    target.effectsTextView = null;
    target.restoreTextView = null;
    target.ivStamp = null;
    target.ivPatch = null;
    target.ivLine = null;
    target.lineTextView = null;
    target.stampTextView = null;
    target.patchTextView = null;
    target.ivRedo = null;
    target.ivUndo = null;
    target.redoContainer = null;
    target.llSeek = null;
    target.llGradeSeek = null;
    target.gradeView = null;
    target.magnifierView = null;
    target.removalBtn = null;
    target.quickRepairBtn = null;
    target.toolsBtn = null;
    target.effectsBtn = null;
    target.quickBtn = null;
    target.restoreBtn = null;
    target.stampBtn = null;
    target.cropBtn = null;
    target.filtersBtn = null;
    target.drawingBtn = null;
    target.mosaicBtn = null;
    target.adjustBtn = null;
    target.blurBtn = null;
    target.lineBtn = null;
    target.tvToast = null;
    target.touchBanView = null;
    target.toolsContainer = null;
    target.cleanserLayout = null;
    target.meshView = null;
    target.cleanserTouchView = null;
    target.quickRepairToolsView = null;
    target.ivQuick = null;
    target.quickTextView = null;
    target.ivquickRepair = null;
    target.quickRepairTextView = null;
    target.ivCleanser = null;
    target.tvCleanser = null;
    target.mainToolsView = null;
    target.toolToolsView = null;
    target.effectsToolsView = null;
    target.bottomDividingView = null;
    target.loadingView = null;
    target.colorMaskView = null;
    target.tvSize = null;
    target.tvOffset = null;
    // Only the list fields are nulled, not the lists themselves, so any other reference to the
    // same list still reaches its views.
    target.ivList = null;
    target.quickRepairIvList = null;
    target.tvList = null;
    target.quickRepairTvList = null;

    // Each listener captured the activity, so removing it stops a view that outlives the activity
    // from keeping the activity reachable. Only after that is the binding's own reference dropped.
    viewIvReset.setOnClickListener(null);
    viewIvReset = null;
    viewIvTutorial.setOnClickListener(null);
    viewIvTutorial = null;
    viewBtnGo.setOnClickListener(null);
    viewBtnGo = null;
    viewIvRedo.setOnClickListener(null);
    viewIvRedo = null;
    viewIvUndo.setOnClickListener(null);
    viewIvUndo = null;
    viewBtnRemoval.setOnClickListener(null);
    viewBtnRemoval = null;
    viewQuickRepairBtn.setOnClickListener(null);
    viewQuickRepairBtn = null;
    viewToolsBtn.setOnClickListener(null);
    viewToolsBtn = null;
    viewEffectsBtn.setOnClickListener(null);
    viewEffectsBtn = null;
    viewQuickBtn.setOnClickListener(null);
    viewQuickBtn = null;
    viewRestoreBtn.setOnClickListener(null);
    viewRestoreBtn = null;
    viewStampBtn.setOnClickListener(null);
    viewStampBtn = null;
    viewCropBtn.setOnClickListener(null);
    viewCropBtn = null;
    viewFiltersBtn.setOnClickListener(null);
    viewFiltersBtn = null;
    viewDrawingBtn.setOnClickListener(null);
    viewDrawingBtn = null;
    viewMosaicBtn.setOnClickListener(null);
    viewMosaicBtn = null;
    viewAdjustBtn.setOnClickListener(null);
    viewAdjustBtn = null;
    viewBlurBtn.setOnClickListener(null);
    viewBlurBtn = null;
    viewLineBtn.setOnClickListener(null);
    viewLineBtn = null;
    // The six click-only views are detached the same way. The activity never held them, so these
    // binding fields are the only way to reach them here.
    viewIvHome.setOnClickListener(null);
    viewIvHome = null;
    viewIvSave.setOnClickListener(null);
    viewIvSave = null;
    viewIvReDraw.setOnClickListener(null);
    viewIvReDraw = null;
    viewBtnQuickLast.setOnClickListener(null);
    viewBtnQuickLast = null;
    viewBtnCleanser.setOnClickListener(null);
    viewBtnCleanser = null;
    // After this last removal, the binding holds no reference to the activity or to any of its
    // views.
    viewPatchBtn.setOnClickListener(null);
    viewPatchBtn = null;
  }
}
