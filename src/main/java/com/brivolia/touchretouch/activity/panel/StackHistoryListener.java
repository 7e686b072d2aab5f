/*
 * Handles image-replacement records (ImageHistory) in the removal panel. accept lowers editCount,
 * searches the undo stack for the newest remaining ImageHistory and type-3 AlterRecord to recover
 * their file paths, restores masks from the newest color record, and reloads currentBitmap from
 * the removed record's lastShowPath. reject raises editCount, applies the record's paths, clears
 * the views and shows the image at its jfaPath. Both upload currentBitmap again through the panel
 * callback.
 */
package com.brivolia.touchretouch.activity.panel;

import android.graphics.BitmapFactory;
import android.view.View;

import app.image.ImageUtils;

import com.brivolia.touchretouch.callback.DualCallback;
import com.brivolia.touchretouch.retouch.model.history.AlterRecord;
import com.brivolia.touchretouch.retouch.model.history.HistoryItem;
import com.brivolia.touchretouch.retouch.model.history.HistoryManager;
import com.brivolia.touchretouch.retouch.model.history.ImageHistory;
import com.brivolia.touchretouch.retouch.model.history.StrokeRecord;

// 侦听背景切换
class StackHistoryListener implements DualCallback {

    final RemovalPanelControl panel;

    StackHistoryListener(RemovalPanelControl panel) {
        this.panel = panel;
    }

    @Override
    public void accept(Object o) {
        ImageHistory value = (ImageHistory) o;
        panel.editCount--;
        panel.recycleBitmaps();
        // 恢复按钮状态
        panel.setEraseEnabled(true);
        // 定位到上一次图片更换记录
        ImageHistory lastImageRecord = null;
        HistoryManager historyManager = panel.history;
        // The search pops items onto tempStack until it finds a match, then pushes them all back,
        // so undoStack keeps its order. For example, with [A, Img, S] and S on top, it pops S and
        // then Img, stops, and restores both.
        if (!historyManager.undoStack.empty()) {
            while (!historyManager.undoStack.empty()) {
                HistoryItem historyItem = historyManager.undoStack.pop();
                historyManager.tempStack.push(historyItem);
                if (historyItem instanceof ImageHistory) {
                    lastImageRecord = (ImageHistory) historyItem;
                    break;
                }
            }
            while (!historyManager.tempStack.empty()) {
                historyManager.undoStack.push(historyManager.tempStack.pop());
            }
        }
        // 定位到上一次素材替换记录
        AlterRecord lastAlterRecord = null;
        // A second search in the same pattern finds the newest type-3 AlterRecord.
        if (!historyManager.undoStack.empty()) {
            while (!historyManager.undoStack.empty()) {
                HistoryItem historyItem = historyManager.undoStack.pop();
                historyManager.tempStack.push(historyItem);
                if (historyItem.type == 3 && historyItem instanceof AlterRecord) {
                    lastAlterRecord = (AlterRecord) historyItem;
                    break;
                }
            }
            while (!historyManager.tempStack.empty()) {
                historyManager.undoStack.push(historyManager.tempStack.pop());
            }
        }
        StrokeRecord strokeRecord = this.panel.history.peekColor();
        // counter falls back to 0 when no AlterRecord remains in history.
        panel.counter = 0;
        if (strokeRecord != null) {
            panel.brushView.setMaskBitmap(strokeRecord.beforePaths);
            panel.maskView.setMaskBitmap(strokeRecord.afterPaths);
            panel.brushView.restoreMaskState(strokeRecord.title, strokeRecord.label);
            // 显示切换
            panel.lastButton.setVisibility(View.VISIBLE);
            panel.lastButton.setSelected(false);
        }

        // Paths are overwritten only when a matching record was found; otherwise the panel keeps
        // its current values.
        if (lastImageRecord != null) {
            panel.unMaskPath = lastImageRecord.unMaskPath;
            panel.maskPath = lastImageRecord.tempMaskPath;
            panel.brushPath = lastImageRecord.jfaPath;
        }
        if (lastAlterRecord != null) {
            panel.targetPath = lastAlterRecord.targetPath;
            panel.lassoPath = lastAlterRecord.lassoPath;
            panel.counter = lastAlterRecord.counter;
        }
        // 重新加载原图并上传
        ImageUtils.recycleBitmap(panel.currentBitmap);
        // The shown image comes from the removed record's lastShowPath, not from the records found
        // above.
        panel.currentBitmap = BitmapFactory.decodeFile(value.lastShowPath);
        if (panel.callback != null) {
            panel.callback.onRefreshTexture(() -> panel.history.textureId = ImageUtils.uploadTexture(panel.currentBitmap, -1, false), true);
        }
    }

    @Override
    public void reject(Object o) {
        ImageHistory value = (ImageHistory) o;
        // 移动游标
        panel.editCount++;
        panel.recycleBitmaps();
        panel.clearViews();
        panel.setEraseEnabled(false);
        // 设置对应的文本信息
        panel.unMaskPath = value.unMaskPath;
        panel.maskPath = value.tempMaskPath;
        panel.brushPath = value.jfaPath;
        panel.cursorView.reset();
        // 显示切换
        panel.lastButton.setVisibility(View.VISIBLE);
        panel.lastButton.setSelected(true);
        ImageUtils.recycleBitmap(panel.currentBitmap);
        panel.currentBitmap = BitmapFactory.decodeFile(value.jfaPath);
        // A counter of 0 makes BitmapHistoryListener's modulo-3 choice pick slot 0 next.
        panel.counter = 0;
        // 上传图片并更新
        if (panel.callback != null) {
            panel.callback.onRefreshTexture(() -> panel.history.textureId = ImageUtils.uploadTexture(panel.currentBitmap, -1, false), true);
        }
    }
}
