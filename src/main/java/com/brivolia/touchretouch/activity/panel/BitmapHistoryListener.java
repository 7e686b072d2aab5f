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

    /**
     * Undo and redo for AlterRecord items. index % 3 picks which of titleBitmap, imageBitmap and
     * assetBitmap is replaced.
     */
    final RemovalPanelControl panel;

    BitmapHistoryListener(RemovalPanelControl panel) {
        this.panel = panel;
    }

    @Override
    public void accept(Object o) {
        AlterRecord value = (AlterRecord) o;
        // historyIndex goes down on accept and up on reject.
        panel.historyIndex--;
        // 恢复按钮状态
        HistoryItem historyItem = panel.historyManager.peek();
        RemovalPanelControl.updateHistoryButtons(panel, false);
        // Bitmaps change only when the item now on top is an ImageHistory. Otherwise only the
        // upload and the toggle state run.
        if (historyItem != null) {
            if (historyItem instanceof ImageHistory) {
                ImageHistory imageHistory = (ImageHistory) historyItem;
                panel.currentIndex = imageHistory.index;
                // 释放现有图片资源
                ImageUtils.recycleBitmap(panel.currentBitmap);

                // 根据记录序号选择要恢复的图片
                switch (Math.abs(value.index % 3)) {
                    // Case 0 reloads titleBitmap from the record but shows a copy of assetBitmap.
                    // Case 1 reloads image and shows title. Case 2 reloads asset and shows image.
                    case 0: {
                        // 释放旧图片
                        ImageUtils.recycleBitmap(panel.titleBitmap);
                        // 更新图片地址
                        panel.titleText = imageHistory.titleText;
                        if (panel.titleText != null) {
                            panel.titleBitmap = BitmapFactory.decodeFile(panel.titleText);
                        } else {
                            panel.titleBitmap = null;
                        }

                        // 重新导入图片资源
                        if (panel.assetBitmap == null || panel.assetBitmap.isRecycled()) {
                            if (panel.assetPath != null) {
                                panel.assetBitmap = BitmapFactory.decodeFile(panel.assetPath);
                            }
                        }
                        // 拷贝新的图片数据
                        panel.currentBitmap = panel.assetBitmap.copy(panel.assetBitmap.getConfig(), true);
                        break;
                    }
                    case 1: {
                        // 释放旧图片
                        ImageUtils.recycleBitmap(panel.imageBitmap);
                        // 更新图片地址
                        panel.imagePath = imageHistory.imagePath;
                        if (panel.imagePath != null) {
                            panel.imageBitmap = BitmapFactory.decodeFile(panel.imagePath);
                        } else {
                            panel.imageBitmap = null;
                        }
                        // 重新导入图片资源
                        if (panel.titleBitmap == null || panel.titleBitmap.isRecycled()) {
                            if (panel.titleText != null) {
                                panel.titleBitmap = BitmapFactory.decodeFile(panel.titleText);
                            }
                        }
                        // 拷贝新的图片数据
                        panel.currentBitmap = panel.titleBitmap.copy(panel.titleBitmap.getConfig(), true);
                        break;
                    }
                    case 2: {
                        // 释放旧图片
                        ImageUtils.recycleBitmap(panel.assetBitmap);
                        // 更新图片地址
                        panel.assetPath = imageHistory.assetPath;
                        if (panel.assetPath != null) {
                            panel.assetBitmap = BitmapFactory.decodeFile(panel.assetPath);
                        } else {
                            panel.assetBitmap = null;
                        }
                        // 重新导入图片资源
                        if (panel.imageBitmap == null || panel.imageBitmap.isRecycled()) {
                            if (panel.imagePath != null) {
                                panel.imageBitmap = BitmapFactory.decodeFile(panel.imagePath);
                            }
                        }
                        // 拷贝新的图片数据
                        panel.currentBitmap = panel.imageBitmap.copy(panel.imageBitmap.getConfig(), true);
                        break;
                    }
                }
            }
        }
        // 在 GL 线程上传新图片
        if (panel.glQueue != null) {
            // Runs even if no bitmap case ran, so the current bitmap is uploaded again.
            panel.glQueue.queueTask(() -> panel.historyManager.cursor = ImageUtils.uploadTexture(panel.currentBitmap, -1, false), true);
        }
        // 更新切换按钮选中状态
        panel.toggleButton.setSelected(value.applied);
    }

    @Override
    public void reject(Object o) {
        // o must be an AlterRecord and is read through its ImageHistory fields.
        ImageHistory value = (AlterRecord) o;
        panel.historyIndex++;
        // 移动游标
        panel.currentIndex = value.index;
        panel.countSlider.reset();
        // 恢复上一次按钮状态
        RemovalPanelControl.updateHistoryButtons(panel, false);
        // currentBitmap is recycled before the switch, so each completed case assigns a fresh
        // copy.
        ImageUtils.recycleBitmap(panel.currentBitmap);
        // 切换资源到指定状态
        switch (Math.abs(value.index % 3)) {
            case 0: {
                // 释放旧图片
                ImageUtils.recycleBitmap(panel.titleBitmap);
                // 更新图片地址
                panel.titleText = value.titleText;
                // A null path shows an error toast and returns early. The GL upload and the toggle
                // update then do not run.
                if (panel.titleText == null) {
                    panel.titleBitmap = null;
                    ToastUtil.showToast(R.string.error, Toast.LENGTH_SHORT);
                    return;
                }
                // 解码图片
                panel.titleBitmap = BitmapFactory.decodeFile(panel.titleText);
                // 拷贝新的图片数据
                panel.currentBitmap = panel.titleBitmap.copy(panel.titleBitmap.getConfig(), true);
                break;
            }
            case 1: {
                // 释放旧图片
                ImageUtils.recycleBitmap(panel.imageBitmap);
                // 更新图片地址
                panel.imagePath = value.imagePath;
                if (panel.imagePath == null) {
                    panel.imageBitmap = null;
                    ToastUtil.showToast(R.string.error, Toast.LENGTH_SHORT);
                    return;
                }
                // 解码图片
                panel.imageBitmap = BitmapFactory.decodeFile(panel.imagePath);
                // 拷贝新的图片数据
                panel.currentBitmap = panel.imageBitmap.copy(panel.imageBitmap.getConfig(), true);
                break;
            }
            case 2: {
                // 释放旧图片
                ImageUtils.recycleBitmap(panel.assetBitmap);
                // 更新图片地址
                panel.assetPath = value.assetPath;
                if (panel.assetPath == null) {
                    panel.assetBitmap = null;
                    ToastUtil.showToast(R.string.error, Toast.LENGTH_SHORT);
                    return;
                }
                // 解码图片
                panel.assetBitmap = BitmapFactory.decodeFile(panel.assetPath);
                // 拷贝新的图片数据
                panel.currentBitmap = panel.assetBitmap.copy(panel.assetBitmap.getConfig(), true);
                break;
            }
        }
        // 在 GL 线程上传新图片
        if (panel.glQueue != null) {
            panel.glQueue.queueTask(() -> panel.historyManager.cursor = ImageUtils.uploadTexture(panel.currentBitmap, -1, false), true);
        }
        // 更新切换按钮选中状态
        panel.toggleButton.setSelected(true);
    }
}
