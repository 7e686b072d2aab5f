/*
 * Looks up the thumbnail, name, count and selection flag views of a FileKindAdapter row and stores
 * them on the row's view holder. unbind nulls all four so the holder no longer refers to the row's
 * views.
 */
package com.brivolia.touchretouch.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivolia.touchretouch.R;

public class FileKindAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FileKindAdapter.ViewHolder target;

  public FileKindAdapter$ViewHolder_ViewBinding(FileKindAdapter.ViewHolder target, View source) {
    this.target = target;

    target.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tvCount, "field 'tvCount'", TextView.class);
    target.ivFlag = Utils.findRequiredViewAsType(source, R.id.ivFlag, "field 'ivFlag'", ImageView.class);
  }

  @Override
  public void unbind() {
    FileKindAdapter.ViewHolder target = this.target;
    // Throws on a second unbind, since the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivShow = null;
    target.tvName = null;
    target.tvCount = null;
    target.ivFlag = null;
  }
}
