/*
 * Looks up the name text and selection icon of a FilterGroupAdapter row and stores them on the
 * row's view holder. unbind nulls both so the holder no longer points at the row's views.
 */
package com.brivolia.touchretouch.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivolia.touchretouch.R;

public class FilterGroupAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FilterGroupAdapter.ViewHolder target;

  public FilterGroupAdapter$ViewHolder_ViewBinding(FilterGroupAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.ivSelect = Utils.findRequiredViewAsType(source, R.id.ivSelect, "field 'ivSelect'", ImageView.class);
  }

  @Override
  public void unbind() {
    FilterGroupAdapter.ViewHolder target = this.target;
    // Clearing target first makes a repeated unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.ivSelect = null;
  }
}
