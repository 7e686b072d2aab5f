/*
 * Selects a split-tone color swatch. A tap on an icon whose id differs from the adapter's
 * selectedColor makes it the selection, moves the visible indicator from the old row to this one,
 * and notifies the listener.
 */
package com.brivolia.touchretouch.adapter;

import android.view.View;

import com.brivolia.touchretouch.bean.adjust.ColorIconInfo;

class SplitToneColorClickListener implements View.OnClickListener {

    final SplitToneColorAdapter.ViewHolder holder;
    final ColorIconInfo info;

    SplitToneColorClickListener(SplitToneColorAdapter.ViewHolder holder, ColorIconInfo info) {
        this.holder = holder;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        // Tapping the current color again does nothing. A null selectedColor lets any tap through.
        if (holder.adapter.selectedColor == null || info.id != holder.adapter.selectedColor.id) {
            holder.adapter.selectedColor = info;
            // selectedIndicator may be null when nothing was shown as selected yet.
            if (holder.adapter.selectedIndicator != null) {
                holder.adapter.selectedIndicator.setVisibility(View.INVISIBLE);
            }
            holder.adapter.selectedIndicator = holder.ivSelected;
            holder.ivSelected.setVisibility(View.VISIBLE);
            if (holder.adapter.listener != null) {
                holder.adapter.listener.onColorSelected(info);
            }
        }
    }
}
