package com.brivolia.touchretouch.view.ruler;

// 标尺的宿主视图
public interface RulerHost {
}
