/*
 * Rebuilds the removal panel's bitmaps for material-replacement records (AlterRecord). accept
 * lowers editCount and rebuilds from the newest remaining edit, while reject raises it and applies
 * the given record. The record's counter modulo 3 picks one of three slots, brush, lasso or
 * target, each held as a path and a bitmap. That slot is reloaded from its path, and currentBitmap
 * becomes a mutable copy of a bitmap. Afterwards currentBitmap is uploaded as a texture through
 * the panel callback.
 */
package com.brivolia.touchretouch.activity.panel;

import android.graphics.BitmapFactory;
import android.widget.Toast;

import app.image.ImageUtils;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.callback.DualCallback;
import com.brivolia.touchretouch.retouch.model.history.AlterRecord;
import com.brivolia.touchretouch.retouch.model.history.HistoryItem;
import com.brivolia.touchretouch.retouch.model.history.ImageHistory;
import com.brivolia.touchretouch.support.ToastUtil;

// 侦听素材替换
class BitmapHistoryListener implements DualCallback {

    final RemovalPanelControl panel;

    BitmapHistoryListener(RemovalPanelControl panel) {
        this.panel = panel;
    }

    @Override
    public void accept(Object o) {
        AlterRecord value = (AlterRecord) o;
        panel.editCount--;
        // 恢复按钮状态
        HistoryItem historyItem = panel.history.peekEdit();
        panel.setEraseEnabled(false);
        if (historyItem != null) {
            if (historyItem instanceof ImageHistory) {
                ImageHistory imageHistory = (ImageHistory) historyItem;
                // Paths and bitmaps are rebuilt only when that edit is an ImageHistory; otherwise
                // only the texture upload and the button update below run.
                panel.counter = imageHistory.counter;
                // 释放现有图片资源
                ImageUtils.recycleBitmap(panel.currentBitmap);

                // 根据记录序号选择要恢复的图片
                switch (Math.abs(value.counter % 3)) {
                    // Here each slot reloads itself but shows a copy of the slot before it in the
                    // brush, lasso, target cycle: slot 0 shows target, slot 1 shows brush and slot
                    // 2 shows lasso.
                    case 0: {
                        // 释放旧图片
                        ImageUtils.recycleBitmap(panel.brushBitmap);
                        // 更新图片地址
                        panel.brushPath = imageHistory.jfaPath;
                        if (panel.brushPath != null) {
                            panel.brushBitmap = BitmapFactory.decodeFile(panel.brushPath);
                        } else {
                            panel.brushBitmap = null;
                        }

                        // 重新导入图片资源
                        if (panel.targetBitmap == null || panel.targetBitmap.isRecycled()) {
                            if (panel.targetPath != null) {
                                panel.targetBitmap = BitmapFactory.decodeFile(panel.targetPath);
                            }
                        }
                        // 拷贝新的图片数据
                        panel.currentBitmap = panel.targetBitmap.copy(panel.targetBitmap.getConfig(), true);
                        break;
                    }
                    case 1: {
                        // 释放旧图片
                        ImageUtils.recycleBitmap(panel.lassoBitmap);
                        // 更新图片地址
                        panel.lassoPath = imageHistory.lassoPath;
                        if (panel.lassoPath != null) {
                            panel.lassoBitmap = BitmapFactory.decodeFile(panel.lassoPath);
                        } else {
                            panel.lassoBitmap = null;
                        }
                        // 重新导入图片资源
                        if (panel.brushBitmap == null || panel.brushBitmap.isRecycled()) {
                            if (panel.brushPath != null) {
                                panel.brushBitmap = BitmapFactory.decodeFile(panel.brushPath);
                            }
                        }
                        // 拷贝新的图片数据
                        panel.currentBitmap = panel.brushBitmap.copy(panel.brushBitmap.getConfig(), true);
                        break;
                    }
                    case 2: {
                        // 释放旧图片
                        ImageUtils.recycleBitmap(panel.targetBitmap);
                        // 更新图片地址
                        panel.targetPath = imageHistory.targetPath;
                        if (panel.targetPath != null) {
                            panel.targetBitmap = BitmapFactory.decodeFile(panel.targetPath);
                        } else {
                            panel.targetBitmap = null;
                        }
                        // 重新导入图片资源
                        if (panel.lassoBitmap == null || panel.lassoBitmap.isRecycled()) {
                            if (panel.lassoPath != null) {
                                panel.lassoBitmap = BitmapFactory.decodeFile(panel.lassoPath);
                            }
                        }
                        // 拷贝新的图片数据
                        panel.currentBitmap = panel.lassoBitmap.copy(panel.lassoBitmap.getConfig(), true);
                        break;
                    }
                }
            }
        }
        // 在 GL 线程上传新图片
        if (panel.callback != null) {
            // The uploaded texture id is stored in history.textureId; with no callback, no upload
            // happens.
            panel.callback.onRefreshTexture(() -> panel.history.textureId = ImageUtils.uploadTexture(panel.currentBitmap, -1, false), true);
        }
        // 更新切换按钮选中状态
        panel.lastButton.setSelected(value.selected);
    }

    @Override
    public void reject(Object o) {
        // AlterRecord is assignable to ImageHistory; only counter and the three path fields are
        // read from it.
        ImageHistory value = (AlterRecord) o;
        panel.editCount++;
        // 移动游标
        panel.counter = value.counter;
        panel.cursorView.reset();
        // 恢复上一次按钮状态
        panel.setEraseEnabled(false);
        ImageUtils.recycleBitmap(panel.currentBitmap);
        // 切换资源到指定状态
        switch (Math.abs(value.counter % 3)) {
            case 0: {
                // 释放旧图片
                ImageUtils.recycleBitmap(panel.brushBitmap);
                // 更新图片地址
                panel.brushPath = value.jfaPath;
                // A missing path leaves the slot null, shows an error toast and returns before the
                // texture upload and the button update.
                if (panel.brushPath == null) {
                    panel.brushBitmap = null;
                    ToastUtil.showToast(R.string.error, Toast.LENGTH_SHORT);
                    return;
                }
                // 解码图片
                panel.brushBitmap = BitmapFactory.decodeFile(panel.brushPath);
                // 拷贝新的图片数据
                panel.currentBitmap = panel.brushBitmap.copy(panel.brushBitmap.getConfig(), true);
                break;
            }
            case 1: {
                // 释放旧图片
                ImageUtils.recycleBitmap(panel.lassoBitmap);
                // 更新图片地址
                panel.lassoPath = value.lassoPath;
                if (panel.lassoPath == null) {
                    panel.lassoBitmap = null;
                    ToastUtil.showToast(R.string.error, Toast.LENGTH_SHORT);
                    return;
                }
                // 解码图片
                panel.lassoBitmap = BitmapFactory.decodeFile(panel.lassoPath);
                // 拷贝新的图片数据
                panel.currentBitmap = panel.lassoBitmap.copy(panel.lassoBitmap.getConfig(), true);
                break;
            }
            case 2: {
                // 释放旧图片
                ImageUtils.recycleBitmap(panel.targetBitmap);
                // 更新图片地址
                panel.targetPath = value.targetPath;
                if (panel.targetPath == null) {
                    panel.targetBitmap = null;
                    ToastUtil.showToast(R.string.error, Toast.LENGTH_SHORT);
                    return;
                }
                // 解码图片
                panel.targetBitmap = BitmapFactory.decodeFile(panel.targetPath);
                // 拷贝新的图片数据
                panel.currentBitmap = panel.targetBitmap.copy(panel.targetBitmap.getConfig(), true);
                break;
            }
        }
        // 在 GL 线程上传新图片
        if (panel.callback != null) {
            panel.callback.onRefreshTexture(() -> panel.history.textureId = ImageUtils.uploadTexture(panel.currentBitmap, -1, false), true);
        }
        // 更新切换按钮选中状态
        panel.lastButton.setSelected(true);
    }
}
