/*
 * Turns intensity seek bar drags into live previews and one undoable history step each. Touch
 * start snapshots the current filter, creating the none filter if there is none. Every progress
 * change writes a 0..1 percent into the current filter's tmpLutPercent and redraws. Touch end
 * pushes a (new, old) pair of filter copies onto FilterHistory's undo stack, clears redo and
 * notifies the history listener.
 */
package com.brivolia.touchretouch.activity;

import android.util.Log;
import android.widget.SeekBar;

import com.brivolia.touchretouch.bean.Filter;
import com.brivolia.touchretouch.history.FilterHistory;
import com.brivolia.touchretouch.retouch.model.FilterPair;

class FilterSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final FilterActivity activity;

    /**
     * Copy taken at touch start. It is the "before" side of the pair, so a whole drag undoes in
     * one step.
     */
    Filter filterBeforeChange;

    FilterSeekBarListener(FilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is divided by 100, so 75 becomes 0.75.
        activity.filterState.currentFilter.tmpLutPercent = progress / 100.0f;
        activity.surfaceView.updateTexture(activity.surfaceTexture);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (activity.filterState.currentFilter == null) {
            activity.filterState.currentFilter = Filter.getNoneFilter();
        }
        filterBeforeChange = new Filter(activity.filterState.currentFilter);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.drawAgain = true;
        FilterHistory history = activity.filterState;
        Filter currentFilter = activity.filterState.currentFilter;
        Log.d("FilterHelper", "doFilter: " + currentFilter + "  " + filterBeforeChange);
        // Both filters are copied, so later edits to currentFilter do not change the stored
        // history entry.
        FilterPair pair = new FilterPair(new Filter(currentFilter), new Filter(filterBeforeChange));
        history.undoStack.add(pair);
        history.redoStack.clear();
        FilterHistory.OnFilterHistoryListener listener = history.listener;
        if (listener != null) {
            // The undo stack was just pushed, so undoEmpty is false here and redoEmpty is true.
            boolean undoEmpty = history.undoStack.empty();
            boolean redoEmpty = history.redoStack.empty();
            listener.onStackStateChanged(undoEmpty, redoEmpty);
        }
        filterBeforeChange = null;
    }
}
