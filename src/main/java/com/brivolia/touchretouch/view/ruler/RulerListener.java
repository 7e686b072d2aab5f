/*
 * Callbacks a ruler fires when its value or its drag state changes.
 */
package com.brivolia.touchretouch.view.ruler;

public interface RulerListener {
  // 当前刻度值切换
  void onValueChanged(String value);
  // 拖拽状态变化
  void onDragStateChanged(boolean isDragging);
}
