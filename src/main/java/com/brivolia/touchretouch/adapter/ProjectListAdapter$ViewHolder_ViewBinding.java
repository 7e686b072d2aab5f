/*
 * When ButterKnife.bind runs in the constructor of ProjectListAdapter.ViewHolder, this class looks
 * up ivImage and ivDelete in the item view by id, and fails if either is missing or not an
 * ImageView; unbind nulls both fields and refuses a second call.
 */
package com.brivolia.touchretouch.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivolia.touchretouch.R;

public class ProjectListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ProjectListAdapter.ViewHolder holder;

  public ProjectListAdapter$ViewHolder_ViewBinding(ProjectListAdapter.ViewHolder holder,
      View source) {
    this.holder = holder;

    holder.ivImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'ivImage'", ImageView.class);
    holder.ivDelete = Utils.findRequiredViewAsType(source, R.id.ivDelete, "field 'ivDelete'", ImageView.class);
  }

  @Override
  public void unbind() {
    ProjectListAdapter.ViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.ivImage = null;
    holder.ivDelete = null;
  }
}
