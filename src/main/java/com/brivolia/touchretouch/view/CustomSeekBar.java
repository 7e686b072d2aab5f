/*
 * A SeekBar that only lets a press start within 3 dp of the thumb's horizontal bounds, so tapping
 * elsewhere on the track does not move it; later events of an accepted gesture pass through
 * unchanged.
 */
package com.brivolia.touchretouch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.brivolia.touchretouch.support.DisplayUtil;

// 只响应滑块附近的按下事件
public class CustomSeekBar extends SeekBar {
    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 滑块左边界限定值
        int left = getThumb().getBounds().left;
        // 滑块右边界限定值
        int right = getThumb().getBounds().right;
        // 手指当前位置
        int curX = (int) event.getX();
        // Returning false on the press means the bar does not receive the rest of that gesture.
        // With a thumb spanning 100..140 and dp(3)=9, presses at 92..148 are accepted.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 增加拖动容差
            if (curX > left - DisplayUtil.dp(3) && curX < right + DisplayUtil.dp(3)) {
                return super.dispatchTouchEvent(event);
            } else {
                // 位于滑块之外，不响应事件
                return false;
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
