/*
 * Shows a spinner on a transparent dialog that the user cannot cancel. The rotation animation is
 * loaded once in onCreate, restarted on every show and cleared on dismiss. The dialog is closed
 * only from code.
 */
package com.brivolia.touchretouch.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivolia.touchretouch.R;

public class LoadingDialog extends BaseDialog {
  @BindView(R.id.loadingView) ImageView loadingView;

  private Animation rotateAnimation;

  public LoadingDialog(Context context) {
    super(context, R.style.TransparentDialog);
    // Neither the back key nor a touch outside the dialog closes it.
    setCancelable(false);
    setCanceledOnTouchOutside(false);
  }

  @Override
  public void dismiss() {
    // rotateAnimation is null until onCreate has run, so dismissing a dialog that was never shown
    // skips clearAnimation.
    if (rotateAnimation != null) {
      loadingView.clearAnimation();
    }
    super.dismiss();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_loading);
    ButterKnife.bind(this);
    rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
    // A linear interpolator keeps the rotation at a constant speed instead of easing at each
    // cycle.
    rotateAnimation.setInterpolator(new LinearInterpolator());
  }

  @Override
  public void show() {
    super.show();
    // The first super.show() runs onCreate, so the animation already exists when this check runs.
    if (rotateAnimation != null) {
      loadingView.startAnimation(rotateAnimation);
    }
  }
}
