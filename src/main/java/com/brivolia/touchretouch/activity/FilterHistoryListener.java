/*
 * Mirrors FilterHistory events onto FilterActivity: stack changes update the undo and redo icons
 * on the UI thread, a redo applies pair.first and an undo applies pair.second, each then syncing
 * the current group, intensity bar and filter list scroll.
 */
package com.brivolia.touchretouch.activity;

import com.brivolia.touchretouch.history.FilterHistory;
import com.brivolia.touchretouch.retouch.model.FilterPair;

class FilterHistoryListener implements FilterHistory.OnFilterHistoryListener {
    final FilterActivity activity;

    FilterHistoryListener(FilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStackStateChanged(final boolean canUndo, final boolean canRedo) {
        activity.runOnUiThread(() -> {
            // Selected is the negation of availability, so an icon is selected when its action
            // cannot run.
            activity.ivRedo.setSelected(!canRedo);
            activity.ivUndo.setSelected(!canUndo);
        });
    }

    @Override
    public void onRedone(FilterPair pair) {
        activity.filterState.currentFilter = pair.first;
        activity.filterState.currentGroup = FilterActivity.findFilterGroup(activity, activity.filterState.currentFilter);
        // The fractional percent is scaled to the bar's range and truncated by the cast, so 0.756
        // gives 75.
        activity.intensitySeekBar.setProgress((int) (pair.first.tmpLutPercent * 100));
        activity.applyFilter(pair.first, false);
        activity.scrollToFilter(activity.filterState.currentFilter);
    }

    @Override
    public void onUndone(FilterPair pair) {
        activity.filterState.currentFilter = pair.second;
        activity.filterState.currentGroup = FilterActivity.findFilterGroup(activity, activity.filterState.currentFilter);
        activity.applyFilter(pair.second, false);
        activity.intensitySeekBar.setProgress((int) (pair.second.tmpLutPercent * 100));
        activity.scrollToFilter(activity.filterState.currentFilter);
    }
}
