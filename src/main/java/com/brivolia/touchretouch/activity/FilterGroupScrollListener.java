/*
 * Keeps the filter group strip in step with the filter list. Whenever the list's scroll state
 * changes, the first visible filter picks the selected group, and the group strip scrolls to it.
 */
package com.brivolia.touchretouch.activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

class FilterGroupScrollListener extends RecyclerView.OnScrollListener {
    final FilterActivity activity;

    FilterGroupScrollListener(FilterActivity filterActivity) {
        this.activity = filterActivity;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int i) {
        LinearLayoutManager linearLayoutManager;
        // Layout managers other than LinearLayoutManager leave the groups unchanged.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            linearLayoutManager = (LinearLayoutManager) layoutManager;
        } else {
            linearLayoutManager = null;
        }
        if (linearLayoutManager != null) {
            // With no visible items this is RecyclerView.NO_POSITION (-1), which is passed on
            // unchanged.
            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            // The first visible position selects the group. Then the group strip scrolls to the
            // selected group index.
            activity.filterGroupAdapter.selectGroupForFilter(firstVisibleItemPosition);
            activity.rvGroups.scrollToPosition(activity.filterGroupAdapter.getSelectedIndex());
        }
    }

    /**
     * Left empty, so groups update on scroll-state changes such as the list settling, not on each
     * scroll step.
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    }
}
