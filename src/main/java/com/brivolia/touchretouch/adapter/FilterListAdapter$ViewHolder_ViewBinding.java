/*
 * Binds and unbinds the ten view fields of a FilterListAdapter.ViewHolder for ButterKnife.
 * ButterKnife.bind in the holder's constructor reaches this class, whose constructor fills each
 * field from the item view by id. unbind clears those fields again.
 */
package com.brivolia.touchretouch.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivolia.touchretouch.R;

public class FilterListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FilterListAdapter.ViewHolder holder;

  public FilterListAdapter$ViewHolder_ViewBinding(FilterListAdapter.ViewHolder holder, View source) {
    this.holder = holder;

    // findRequiredViewAsType fails with an error quoting the given field description when the id
    // is missing from the layout or the view has another type; the last three fields are plain
    // Views, so for them only presence is checked.
    holder.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", ImageView.class);
    holder.ivSelect = Utils.findRequiredViewAsType(source, R.id.ivSelect, "field 'ivSelect'", ImageView.class);
    holder.ivNoneSelect = Utils.findRequiredViewAsType(source, R.id.ivNoneSelect, "field 'ivNoneSelect'", ImageView.class);
    holder.ivIcon = Utils.findRequiredViewAsType(source, R.id.ivIcon, "field 'ivIcon'", ImageView.class);
    holder.ivProcess = Utils.findRequiredViewAsType(source, R.id.ivProcess, "field 'ivProcess'", ImageView.class);
    holder.ivDownload = Utils.findRequiredViewAsType(source, R.id.ivDownload, "field 'ivDownload'", ImageView.class);
    holder.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    holder.noNoneView = Utils.findRequiredView(source, R.id.noNoneView, "field 'noNoneView'");
    holder.noneView = Utils.findRequiredView(source, R.id.noneView, "field 'noneView'");
    holder.ivNone = Utils.findRequiredView(source, R.id.ivNone, "field 'ivNone'");
  }

  @Override
  public void unbind() {
    FilterListAdapter.ViewHolder holder = this.holder;
    // A second unbind throws, since the holder reference is dropped on the first call.
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.ivShow = null;
    holder.ivSelect = null;
    holder.ivNoneSelect = null;
    holder.ivIcon = null;
    holder.ivProcess = null;
    holder.ivDownload = null;
    holder.tvName = null;
    holder.noNoneView = null;
    holder.noneView = null;
    holder.ivNone = null;
  }
}
