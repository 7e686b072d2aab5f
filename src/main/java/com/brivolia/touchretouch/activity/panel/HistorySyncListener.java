package com.brivolia.touchretouch.activity.panel;

import android.view.View;

import com.brivolia.touchretouch.callback.DualCallback;
import com.brivolia.touchretouch.retouch.model.history.AlterRecord;
import com.brivolia.touchretouch.retouch.model.history.HistoryItem;
import com.brivolia.touchretouch.retouch.model.history.ImageHistory;
import com.brivolia.touchretouch.retouch.model.history.StrokeRecord;
import com.brivolia.touchretouch.retouch.view.EdgeSmoother;

// 侦听用户撤销
class HistorySyncListener implements DualCallback {

    /**
     * accept runs when a StrokeRecord is taken back and reject when it is reapplied. o must be a
     * StrokeRecord, or the cast throws.
     */
    final RemovalPanelControl control;

    HistorySyncListener(RemovalPanelControl control) {
        this.control = control;
    }

    @Override
    public void accept(Object o) {
        StrokeRecord strokeRecord = (StrokeRecord) o;
        // 恢复对应画笔状态
        StrokeRecord lastRecord = control.historyManager.findLastStroke();
        // Panel settings come from the newest remaining stroke. The path views depend on the type
        // of the top history item.
        HistoryItem historyItem = control.historyManager.peek();

        // 恢复成上一次历史状态
        if (historyItem != null && lastRecord != null) {
            control.strokeSize = lastRecord.size;
            control.strokeCount = lastRecord.count;
            control.countSlider.setValue(control.strokeCount);
            control.setTool(lastRecord.tool);
            // 恢复按钮线条
            if (historyItem instanceof StrokeRecord) {
                control.beforePathView.setPaths(lastRecord.beforePaths);
                control.afterPathView.setPaths(lastRecord.afterPaths);
                control.beforePathView.updateLabels(strokeRecord.label, lastRecord.title);
                if (lastRecord.inverted) {
                    EdgeSmoother.getInstance().label = lastRecord.label;
                }
                control.refreshState();
            } else if (historyItem instanceof ImageHistory
                    || historyItem instanceof AlterRecord) {
                // 清除按钮线条
                control.beforePathView.clearPaths();
                control.afterPathView.clearPaths();
                control.toggleButton.setVisibility(View.VISIBLE);
                control.toggleButton.setSelected(true);
                RemovalPanelControl.updateHistoryButtons(control, false);
            }
        } else {
            // 重置按钮状态
            control.resetState();
        }
        // Tools 0, 1, 3 and 2 map to the erase, restore, stamp and repair counters. Any other
        // value changes no counter.
        if (strokeRecord.tool == 0) {
            control.eraseCount--;
        } else if (strokeRecord.tool == 1) {
            control.restoreCount--;
        } else if (strokeRecord.tool == 3) {
            control.stampCount--;
        } else if (strokeRecord.tool == 2) {
            control.repairCount--;
        }
        // For inverted strokes the cached normCenter is cleared on both undo and redo.
        if (strokeRecord.inverted) {
            EdgeSmoother.getInstance().normCenter = null;
        }
    }

    @Override
    public void reject(Object o) {
        StrokeRecord strokeRecord = (StrokeRecord) o;
        // 恢复按钮线条
        if (strokeRecord.inverted) {
            EdgeSmoother.getInstance().label = strokeRecord.label;
            EdgeSmoother.getInstance().normCenter = null;
        }
        if (strokeRecord.tool == 0) {
            control.eraseCount++;
        } else if (strokeRecord.tool == 1) {
            control.restoreCount++;
        } else if (strokeRecord.tool == 3) {
            control.stampCount++;
        } else if (strokeRecord.tool == 2) {
            control.repairCount++;
        }
        // Redo takes every panel setting from the redone record itself, not from the history
        // stack.
        control.strokeSize = strokeRecord.size;
        control.strokeCount = strokeRecord.count;
        control.countSlider.setValue(control.strokeCount);
        control.setTool(strokeRecord.tool);
        control.beforePathView.setPaths(strokeRecord.beforePaths);
        control.afterPathView.setPaths(strokeRecord.afterPaths);
        control.beforePathView.updateLabels(strokeRecord.title, strokeRecord.label);
        control.refreshState();
    }
}
