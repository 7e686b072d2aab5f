/*
 * Looks up colorView and ivSelected in an item view by id for SplitToneColorAdapter.ViewHolder
 * when ButterKnife.bind runs in the holder's constructor; a missing view or a wrong type fails the
 * lookup. unbind nulls both fields, and calling it again throws because the holder reference is
 * already gone.
 */
package com.brivolia.touchretouch.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.view.CircleColorView1;

public class SplitToneColorAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SplitToneColorAdapter.ViewHolder holder;

  public SplitToneColorAdapter$ViewHolder_ViewBinding(SplitToneColorAdapter.ViewHolder holder,
      View source) {
    this.holder = holder;

    holder.colorView = Utils.findRequiredViewAsType(source, R.id.colorView, "field 'colorView'", CircleColorView1.class);
    holder.ivSelected = Utils.findRequiredViewAsType(source, R.id.ivSelected, "field 'ivSelected'", ImageView.class);
  }

  @Override
  public void unbind() {
    SplitToneColorAdapter.ViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.colorView = null;
    holder.ivSelected = null;
  }
}
