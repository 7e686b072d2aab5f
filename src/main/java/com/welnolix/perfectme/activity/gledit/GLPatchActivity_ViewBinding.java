/*
 * Binds GLPatchActivity's layout views to its fields and wires its buttons. The constructor finds
 * each required view, stores it in the activity and in a field here, and installs a debouncing
 * click listener. Most listeners call an activity method; reset, tutorial and save run short
 * inline actions. The compare button gets a touch listener instead, showing the original picture
 * while pressed. unbind undoes this once: it clears the bound fields and listeners.
 */
package com.welnolix.perfectme.activity.gledit;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.prilaren.analytics.Analytics;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.activity.GuideActivity;
import com.brivolia.touchretouch.dialog.LoadingDialog;
import com.brivolia.touchretouch.history.ThreadHelper;
import com.brivolia.touchretouch.view.RepeatToast;

public class GLPatchActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; null means the bindings are cleared.
   */
  private GLPatchActivity target;

  /**
   * Each of these fields keeps a wired view so unbind can remove its listener.
   */
  private View viewUndo;

  private View viewRedo;

  private View viewReset;

  private View viewApply;

  private View viewReDraw;

  private View viewTutorial;

  private View viewBack;

  private View viewHome;

  private View viewSave;

  private View viewCompare;

  @SuppressLint("ClickableViewAccessibility")
  public GLPatchActivity_ViewBinding(final GLPatchActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing, naming the field or method in its message.
    target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
    view = Utils.findRequiredView(source, R.id.ivUndo, "field 'ivUndo' and method 'clickUndo'");
    target.ivUndo = Utils.castView(view, R.id.ivUndo, "field 'ivUndo'", ImageView.class);
    viewUndo = view;
    // DebouncingOnClickListener drops rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickUndo();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivRedo, "field 'ivRedo' and method 'clickRedo'");
    target.ivRedo = Utils.castView(view, R.id.ivRedo, "field 'ivRedo'", ImageView.class);
    viewRedo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickRedo();
      }
    });
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ViewGroup.class);
    target.mSbCircle = Utils.findRequiredViewAsType(source, R.id.sizeSeekBar, "field 'mSbCircle'", SeekBar.class);
    target.mSbGradient = Utils.findRequiredViewAsType(source, R.id.featherSeekBar, "field 'mSbGradient'", SeekBar.class);
    target.mSbOpacity = Utils.findRequiredViewAsType(source, R.id.opacitySeekBar, "field 'mSbOpacity'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.ivReset, "field 'ivReset' and method 'reset'");
    target.ivReset = Utils.castView(view, R.id.ivReset, "field 'ivReset'", ImageView.class);
    viewReset = view;
    // Reset is handled inline: it hides the zoom readout and the reset button, then animates
    // PatchView back.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.tvToast.hide();
        target.ivReset.setVisibility(View.INVISIBLE);
        target.patchView.animateReset();
      }
    });
    target.tvToast = Utils.findRequiredViewAsType(source, R.id.tvToast, "field 'tvToast'", RepeatToast.class);
    view = Utils.findRequiredView(source, R.id.btnApply, "method 'clickApply'");
    viewApply = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickApply();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivReDraw, "method 'reDraw'");
    viewReDraw = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.reDraw();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivTutorial, "method 'clickTutorial'");
    viewTutorial = view;
    // Logs the event, then opens the guide screen with type 6.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        Analytics.logEvent("主编辑页面_补丁_教程");
        Intent intent = new Intent(target, GuideActivity.class);
        intent.putExtra("type", 6);
        target.startActivity(intent);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'clickBack'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivHome, "method 'clickHome'");
    viewHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickHome();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivSave, "method 'clickDone'");
    viewSave = view;
    // Shows the loading dialog on the main thread, then runs save off it; save and its callbacks
    // dismiss the dialog on success or failure.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        if (target.loadingDialog == null) {
          target.loadingDialog = new LoadingDialog(target);
        }
        target.loadingDialog.show();
        ThreadHelper.runBackground(() -> target.save());
      }
    });
    view = Utils.findRequiredView(source, R.id.ivCompare, "method 'onCompare'");
    viewCompare = view;
    // A touch listener instead of a click, so the original stays visible for as long as the finger
    // is down.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Press turns off autoFit, hides the overlay, then redraws on the GL thread through its
        // handler; a null handler skips the redraw.
        if (action == MotionEvent.ACTION_DOWN) {
          // Show the original picture while pressed
          target.glView.autoFit = false;
          target.patchView.hidden = true;
          target.patchView.invalidate();
          Runnable runnable = () -> target.showOriginal();
          Handler handler = target.glView.handler;
          if (handler != null) {
            handler.post(runnable);
          }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
          target.glView.autoFit = true;
          target.patchView.hidden = false;
          target.patchView.invalidate();
          Runnable runnable = () -> target.showEdited();
          Handler handler = target.glView.handler;
          if (handler != null) {
            handler.post(runnable);
          }
        }
        // Consumes every event so ACTION_UP and ACTION_CANCEL reach this listener.
        return true;
      }
    });
  }

  @Override
  public void unbind() {
    GLPatchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.ivUndo = null;
    target.ivRedo = null;
    target.container = null;
    target.mSbCircle = null;
    target.mSbGradient = null;
    target.mSbOpacity = null;
    target.ivReset = null;
    target.tvToast = null;

    // Removing the listeners drops their references to the activity.
    viewUndo.setOnClickListener(null);
    viewUndo = null;
    viewRedo.setOnClickListener(null);
    viewRedo = null;
    viewReset.setOnClickListener(null);
    viewReset = null;
    viewApply.setOnClickListener(null);
    viewApply = null;
    viewReDraw.setOnClickListener(null);
    viewReDraw = null;
    viewTutorial.setOnClickListener(null);
    viewTutorial = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewHome.setOnClickListener(null);
    viewHome = null;
    viewSave.setOnClickListener(null);
    viewSave = null;
    viewCompare.setOnTouchListener(null);
    viewCompare = null;
  }
}
