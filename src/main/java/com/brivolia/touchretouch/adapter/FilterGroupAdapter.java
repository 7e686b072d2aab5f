/*
 * Shows filter group names in a RecyclerView and marks one group as selected, through the name's
 * selected state and a visible ivSelect icon. selectedIndex holds the selected row.
 * onBindViewHolder remembers that row's views so selectGroupForFilter can clear their highlight
 * directly before moving the selection. selectGroupForFilter maps a position in the overall filter
 * list onto the group holding it, taking the filters as listed group after group in the order of
 * groups.
 */
package com.brivolia.touchretouch.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.bean.FilterGroup;

import java.util.List;

public class FilterGroupAdapter extends RecyclerView.Adapter<FilterGroupAdapter.ViewHolder> {
    private List<FilterGroup> groups;

    @Override
    public FilterGroupAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_filter_group, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    int selectedIndex = 0;
    /**
     * Views of the row last bound at selectedIndex, or null before that row is first bound.
     */
    TextView selectedTextView;
    ImageView selectedImageView;

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FilterGroup group = groups.get(position);
        if (group != null) {
            holder.tvName.setText(group.getCategory());
            if (position == selectedIndex) {
                selectedTextView = holder.tvName;
                selectedImageView = holder.ivSelect;

                holder.tvName.setSelected(true);
                holder.ivSelect.setVisibility(View.VISIBLE);
            } else {
                holder.tvName.setSelected(false);
                holder.ivSelect.setVisibility(View.INVISIBLE);
            }
            holder.itemView.setOnClickListener(new FilterGroupClickListener(holder, position, group));
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setGroups(List<FilterGroup> groups) {
        // Keeps the caller's list itself, not a copy, so selectGroupForFilter sees later changes
        // to it. Groups must be set before that method is called.
        this.groups = groups;
        notifyDataSetChanged();
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        this.listener = listener;
    }

    OnGroupClickListener listener;

    /**
     * 选中滤镜所在的分组
     *
     * @param selectedFilterPosition 选中的滤镜，在列表中的位置
     */
    public void selectGroupForFilter(int selectedFilterPosition) {
        int filterCount = 0;
        int i = 0;
        // Adds up the group sizes until the running total passes the position. Example: with
        // groups of 3, 4 and 5 filters, position 5 gives totals 3 then 7 and stops at group 1;
        // position 12 never passes the final total of 12.
        for (i = 0; i < groups.size(); i++) {
            FilterGroup group = groups.get(i);
            filterCount += group.filters.size();
            // Strictly greater, because positions start at 0: with 3 filters in the first group,
            // positions 0 to 2 belong to it and position 3 moves on.
            if (filterCount > selectedFilterPosition) {
                break;
            }
        }
        // no group contains the position
        if (i >= groups.size()) {
            return;
        }
        int position = i;
        // Only the newly selected row is rebound. The old row is cleared through the remembered
        // views, and the new bind stores this row's views as the selected ones.
        if (selectedIndex != position) {
            if (selectedTextView != null) {
                selectedTextView.setSelected(false);
            }
            if (selectedImageView != null) {
                selectedImageView.setVisibility(View.INVISIBLE);
            }
            selectedIndex = position;
            notifyItemChanged(position);
        }
    }

    public interface OnGroupClickListener {
        void onGroupClick(FilterGroup item);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        // owning adapter, used by the item click listeners
        final FilterGroupAdapter adapter = FilterGroupAdapter.this;

        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.ivSelect)
        ImageView ivSelect;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
