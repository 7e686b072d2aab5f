/*
 * Keeps a single selection in a filter-category list. A tap clears the previous row's selected
 * text state and hides its indicator, then makes this row the selected one and notifies the
 * listener with the group. The adapter's selectedIndex, selectedTextView and selectedImageView are
 * the shared state that each click rewrites.
 */
package com.brivolia.touchretouch.adapter;

import android.view.View;

import com.brivolia.touchretouch.bean.FilterGroup;

class FilterGroupClickListener implements View.OnClickListener {

    final FilterGroupAdapter.ViewHolder holder;
    final int position;
    final FilterGroup group;


    FilterGroupClickListener(FilterGroupAdapter.ViewHolder holder, int position, FilterGroup group) {
        this.holder = holder;
        this.position = position;
        this.group = group;
    }

    @Override
    public void onClick(View v) {
        if (holder.adapter.selectedTextView != null) {
            holder.adapter.selectedTextView.setSelected(false);
        }
        if (holder.adapter.selectedImageView != null) {
            holder.adapter.selectedImageView.setVisibility(View.INVISIBLE);
        }

        holder.tvName.setSelected(true);
        // The selection is recorded whether or not a listener is set.
        holder.adapter.selectedIndex = position;
        holder.adapter.selectedTextView = holder.tvName;
        holder.adapter.selectedImageView = holder.ivSelect;
        holder.adapter.selectedTextView.setSelected(true);
        holder.adapter.selectedImageView.setVisibility(View.VISIBLE);
        if (holder.adapter.listener != null) {
            holder.adapter.listener.onGroupClick(group);
        }
    }
}
