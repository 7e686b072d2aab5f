/*
 * Looks up the ivShow image view in a FileItemAdapter row and stores it on the row's view holder;
 * unbind clears it again.
 */
package com.brivolia.touchretouch.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivolia.touchretouch.R;

public class FileItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FileItemAdapter.ViewHolder target;

  public FileItemAdapter$ViewHolder_ViewBinding(FileItemAdapter.ViewHolder target, View source) {
    this.target = target;

    target.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", ImageView.class);
  }

  @Override
  public void unbind() {
    FileItemAdapter.ViewHolder target = this.target;
    // A second unbind throws because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivShow = null;
  }
}
