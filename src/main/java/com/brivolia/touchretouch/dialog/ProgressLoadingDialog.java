/*
 * Shows a Lottie progress animation that the user cannot dismiss. A cancel button appears only
 * after the dialog has been visible for five seconds. Each show plays the animation, hides the
 * button and starts a new timer thread. The thread sleeps 5000 ms and then posts the button's
 * visibility change to the main thread. Dismiss stops the animation and interrupts the thread, so
 * a dismissal before the delay ends keeps the button hidden. Pressing cancel notifies the
 * CancelListener, records an analytics event and dismisses.
 */
package com.brivolia.touchretouch.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.analytics.Analytics;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.history.ThreadHelper;
import com.airbnb.lottie.LottieAnimationView;

public class ProgressLoadingDialog extends BaseDialog {
  @BindView(R.id.animationView) LottieAnimationView animationView;
  @BindView(R.id.btnCancel) TextView btnCancel;
  @BindView(R.id.rootView) RelativeLayout rootView;
  private CancelListener listener;
  /**
   * Created once in onCreate and reused by every show, each time in a new thread.
   */
  private Runnable cancelTask;
  /**
   * The timer thread of the current showing, or null when none is running.
   */
  private Thread thread;

  public ProgressLoadingDialog(Context context, CancelListener listener) {
    super(context, R.style.Dialog);
    this.listener = listener;
    setCancelable(false);
    setCanceledOnTouchOutside(false);
  }

  @Override
  public void dismiss() {
    animationView.cancelAnimation();
    if (thread != null) {
      // Interrupting wakes the sleeping timer, and its catch block returns without revealing the
      // cancel button.
      thread.interrupt();
      thread = null;
    }
    super.dismiss();
  }

  @OnClick(R.id.btnCancel)
  public void onViewClicked() {
    if (listener != null) {
      listener.onCancel();
      // The event is sent only when a listener is set, but the dialog is dismissed in both cases.
      Analytics.sendEvent("主编辑页面_loading_取消按钮_确定");
    }
    dismiss();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_progress_loading);
    ButterKnife.bind(this);
    // shows the cancel button after five seconds unless the dialog is dismissed first
    cancelTask = new Runnable() {
      @Override
      public void run() {
        try {
          Thread.sleep(5000);
        } catch (InterruptedException e) {
          // An interrupt ends the timer early, so the button stays hidden.
          return;
        }
        Log.d("ProgressLoadingDialog", "run: cancel按钮出现");
        // View changes must happen on the main thread; the 0 ms delay posts the update to run
        // there as soon as possible.
        ThreadHelper.runOnMainThreadDelayed(() -> btnCancel.setVisibility(View.VISIBLE), 0L);
      }
    };
  }

  @Override
  public void show() {
    super.show();
    if (animationView != null) {
      animationView.playAnimation();
    }
    // INVISIBLE hides the button but keeps its space in the layout, so the layout does not shift
    // when it appears.
    btnCancel.setVisibility(View.INVISIBLE);
    // A Java Thread cannot be started twice, so each show wraps the same Runnable in a new Thread.
    thread = new Thread(cancelTask);
    thread.start();
  }

  public interface CancelListener {
    /**
     * Called when the user taps the cancel button, before the dialog dismisses itself.
     */
    void onCancel();
  }
}
