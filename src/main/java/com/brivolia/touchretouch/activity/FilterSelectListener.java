/*
 * Records a filter choice as an undoable step and then applies it. The new and previous filters go
 * onto the history's undo stack as one pair, redo steps are dropped, and the history listener is
 * told the stack states. Only then is the current filter replaced, its group looked up for
 * analytics, and the filter applied by the activity.
 */
package com.brivolia.touchretouch.activity;

import app.text.TextBuilder;
import com.prilaren.analytics.Analytics;

import com.brivolia.touchretouch.adapter.FilterListAdapter;
import com.brivolia.touchretouch.bean.Filter;
import com.brivolia.touchretouch.history.FilterHistory;
import com.brivolia.touchretouch.retouch.model.FilterPair;

class FilterSelectListener implements FilterListAdapter.OnFilterSelectedListener {
    final FilterActivity activity;

    FilterSelectListener(FilterActivity filterActivity) {
        this.activity = filterActivity;
    }

    @Override
    public void onFilterSelected(Filter filter) {
        // A null selection does nothing.
        if (filter != null) {
            activity.drawAgain = true;
            FilterHistory filterState = activity.filterState;
            // Seeding with the none filter gives the first step a previous filter to undo to.
            if (filterState.currentFilter == null) {
                filterState.currentFilter = Filter.getNoneFilter();
            }
            // push (new, previous) filter pair as an undo step and drop redo steps
            FilterPair step = new FilterPair(new Filter(filter), new Filter(filterState.currentFilter));
            filterState.undoStack.add(step);
            filterState.redoStack.clear();
            FilterHistory.OnFilterHistoryListener listener = filterState.listener;
            if (listener != null) {
                // Here undo is never empty and redo is always empty, since a step was just pushed
                // and redo was cleared.
                boolean undoEmpty = filterState.undoStack.empty();
                boolean redoEmpty = filterState.redoStack.empty();
                listener.onStackStateChanged(undoEmpty, redoEmpty);
            }
            // Replaced only after the push, which needed the old value as the pair's previous
            // filter.
            activity.filterState.currentFilter = filter;
            activity.filterState.currentGroup = FilterActivity.findFilterGroup(activity, activity.filterState.currentFilter);
            if (activity.filterState.currentGroup != null) {
                Analytics.logEvent(TextBuilder.newBuilder("主编辑页面_滤镜_").append(activity.filterState.currentGroup.category).toString());
            }
            activity.applyFilter(filter, false);
        }
    }
}
