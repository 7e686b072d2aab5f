/*
 * Keeps the removal panel's stroke tools in step with history for stroke records (StrokeRecord).
 * accept rolls back: it restores the tool, size and masks from the newest remaining color record,
 * or clears the masks when the newest edit is an image or material record, and lowers the per-tool
 * count. reject applies the given record's settings and masks and raises the count.
 */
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

    final RemovalPanelControl control;

    HistorySyncListener(RemovalPanelControl control) {
        this.control = control;
    }

    @Override
    public void accept(Object o) {
        StrokeRecord strokeRecord = (StrokeRecord) o;
        // 恢复对应画笔状态
        StrokeRecord lastRecord = control.history.peekColor();
        HistoryItem historyItem = control.history.peekEdit();

        // 恢复成上一次历史状态
        if (historyItem != null && lastRecord != null) {
            control.threshold = lastRecord.size;
            control.targetArea = lastRecord.count;
            // targetArea also sets the cursor radius.
            control.cursorView.setRadiusByProgress(control.targetArea);
            control.setMode(lastRecord.tool);
            // 恢复按钮线条
            if (historyItem instanceof StrokeRecord) {
                control.brushView.setMaskBitmap(lastRecord.beforePaths);
                control.maskView.setMaskBitmap(lastRecord.afterPaths);
                control.brushView.restoreMaskState(lastRecord.title, lastRecord.label);
                if (lastRecord.inverted) {
                    // For inverted strokes the EdgeSmoother label is restored here, and its
                    // normCenter is cleared further down.
                    EdgeSmoother.getInstance().label = lastRecord.label;
                }
                control.updateEraseButtons();
            } else if (historyItem instanceof ImageHistory
                    || historyItem instanceof AlterRecord) {
                // 清除按钮线条
                control.brushView.clear();
                control.maskView.clear();
                control.lastButton.setVisibility(View.VISIBLE);
                control.lastButton.setSelected(true);
                control.setEraseEnabled(false);
            }
        } else {
            // 重置按钮状态
            control.resetState();
        }
        // Tool codes map to counters: 0 to brushCount, 1 to lassoCount, 3 to maskCount and 2 to
        // targetCount. Any other code changes no count.
        if (strokeRecord.tool == 0) {
            control.brushCount--;
        } else if (strokeRecord.tool == 1) {
            control.lassoCount--;
        } else if (strokeRecord.tool == 3) {
            control.maskCount--;
        } else if (strokeRecord.tool == 2) {
            control.targetCount--;
        }
        if (strokeRecord.inverted) {
            EdgeSmoother.getInstance().normCenter = null;
        }
    }

    @Override
    public void reject(Object o) {
        StrokeRecord strokeRecord = (StrokeRecord) o;
        // 恢复按钮线条
        if (strokeRecord.inverted) {
            // An inverted stroke puts its label back into EdgeSmoother and clears normCenter
            // before the masks are applied.
            EdgeSmoother.getInstance().label = strokeRecord.label;
            EdgeSmoother.getInstance().normCenter = null;
        }
        if (strokeRecord.tool == 0) {
            control.brushCount++;
        } else if (strokeRecord.tool == 1) {
            control.lassoCount++;
        } else if (strokeRecord.tool == 3) {
            control.maskCount++;
        } else if (strokeRecord.tool == 2) {
            control.targetCount++;
        }
        // The record's own settings become the panel's current ones, as they were when the stroke
        // was made.
        control.threshold = strokeRecord.size;
        control.targetArea = strokeRecord.count;
        control.cursorView.setRadiusByProgress(control.targetArea);
        control.setMode(strokeRecord.tool);
        control.brushView.setMaskBitmap(strokeRecord.beforePaths);
        control.maskView.setMaskBitmap(strokeRecord.afterPaths);
        control.brushView.restoreMaskState(strokeRecord.title, strokeRecord.label);
        control.updateEraseButtons();
    }
}
