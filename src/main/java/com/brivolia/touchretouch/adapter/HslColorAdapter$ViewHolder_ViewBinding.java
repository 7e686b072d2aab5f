/*
 * Fills the colorView and ivSelected fields of an HslColorAdapter.ViewHolder from its item view by
 * id when ButterKnife.bind runs in the holder's constructor, and fails if either view is missing
 * or of the wrong type; unbind nulls both fields and throws if called a second time.
 */
package com.brivolia.touchretouch.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.view.CircleColorView1;

public class HslColorAdapter$ViewHolder_ViewBinding implements Unbinder {
  private HslColorAdapter.ViewHolder holder;

  public HslColorAdapter$ViewHolder_ViewBinding(HslColorAdapter.ViewHolder holder, View source) {
    this.holder = holder;

    holder.colorView = Utils.findRequiredViewAsType(source, R.id.colorView, "field 'colorView'", CircleColorView1.class);
    holder.ivSelected = Utils.findRequiredViewAsType(source, R.id.ivSelected, "field 'ivSelected'", ImageView.class);
  }

  @Override
  public void unbind() {
    HslColorAdapter.ViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.colorView = null;
    holder.ivSelected = null;
  }
}
