/*
 * Implements Butter Knife's Unbinder for a PatchControllerPanel. The constructor looks up the
 * required ivUndo view in the source view and casts it to ImageView, throwing from Butter Knife's
 * utilities if the view is absent or has another type.
 */
package com.brivolia.touchretouch.view.patch;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivolia.touchretouch.R;

public class PatchControllerPanel_ViewBinding implements Unbinder {
  private PatchControllerPanel target;

  @SuppressLint("ClickableViewAccessibility")
  public PatchControllerPanel_ViewBinding(PatchControllerPanel target, View source) {
    this.target = target;

    ImageView ivUndo = Utils.castView(Utils.findRequiredView(source, R.id.ivUndo,
        "field 'ivUndo' and method 'onViewClicked'"), R.id.ivUndo, "field 'ivUndo'", ImageView.class);
    throw null;
  }

  @Override
  public void unbind() {
    throw new IllegalStateException("Bindings already cleared.");
  }
}
