/*
 * Selects an HSL color swatch when the tapped icon's id differs from the adapter's current color.
 * The tapped icon becomes the selection, the old row's indicator is hidden, this row's indicator
 * is shown, and the listener is told.
 */
package com.brivolia.touchretouch.adapter;

import android.view.View;

import com.brivolia.touchretouch.bean.adjust.HSLColorIcon;

class HslColorClickListener implements View.OnClickListener {

    final HslColorAdapter.ViewHolder holder;
    final HSLColorIcon icon;

    HslColorClickListener(HslColorAdapter.ViewHolder holder, HSLColorIcon icon) {
        this.holder = holder;
        this.icon = icon;
    }

    @Override
    public void onClick(View v) {
        // Tapping the color that is already selected does nothing, so the listener fires only on a
        // change. A null selectedColor lets any tap through.
        if (holder.adapter.selectedColor == null || icon.id != holder.adapter.selectedColor.id) {
            holder.adapter.selectedColor = icon;
            // selectedIndicator may be null before the first selection.
            if (holder.adapter.selectedIndicator != null) {
                holder.adapter.selectedIndicator.setVisibility(View.INVISIBLE);
            }
            holder.adapter.selectedIndicator = holder.ivSelected;
            holder.ivSelected.setVisibility(View.VISIBLE);
            if (holder.adapter.listener != null) {
                holder.adapter.listener.onHslColorSelected(icon);
            }
        }
    }
}
