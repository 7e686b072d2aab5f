/*
 * Handles one seek bar that serves two roles for an EditActivity. In mode 1, with the removal
 * panel in target mode, the bar sets the target area and releasing it applies the removal.
 * Otherwise it sets a vertical offset, showing the offset views at the frame centre while dragging
 * and hiding them on release.
 */
package com.brivolia.touchretouch.activity;

import android.view.View;
import android.widget.SeekBar;

import com.prilaren.analytics.Analytics;

import com.brivolia.touchretouch.AppState;
import com.brivolia.touchretouch.support.DisplayRect;

class EditSeekBarListener2 implements SeekBar.OnSeekBarChangeListener {

    final EditActivity activity;

    EditSeekBarListener2(EditActivity editActivity) {
        activity = editActivity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // mode 1 is object removal
        if (activity.mode == 1 && activity.removalPanel.isTargetMode()) {
            // Only user drags change the area, so a progress change made from code leaves it
            // alone.
            if (fromUser) {
                activity.removalPanel.setTargetArea(progress);
            }
            return;
        }
        AppState.offsetProgress = progress;
        DisplayRect rect = activity.frameRect;
        // Progress 40 on an 800-high frame gives 0.4 × 0.5 × 800 = 160. Progress changes made from
        // code also update it.
        activity.topOffset = progress / 100.0F * 0.5F * rect.height;
        activity.updateOffsetViews(rect.x + rect.width / 2F, rect.y + rect.height / 2F, true);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (activity.mode == 1 && activity.removalPanel.isTargetMode()) {
            Analytics.sendEvent("主编辑页面_移除物体_识别_范围");
            return;
        }
        activity.offsetSmallView.setVisibility(View.VISIBLE);
        activity.offsetBigView.setVisibility(View.VISIBLE);
        activity.offsetBigView.postInvalidate();
        DisplayRect rect = activity.frameRect;
        activity.updateOffsetViews(rect.x + rect.width / 2F, rect.y + rect.height / 2F, true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (activity.mode == 1 && activity.removalPanel.isTargetMode()) {
            activity.removalPanel.applyRemovalAlt();
            return;
        }
        Analytics.sendEvent("主编辑页面_偏移");
        activity.offsetSmallView.setVisibility(View.INVISIBLE);
        activity.offsetBigView.setVisibility(View.INVISIBLE);
        // With no endPoint, the views are hidden but not moved.
        if (activity.endPoint != null) {
            activity.updateOffsetViews(activity.endPoint.x, activity.endPoint.y, true);
        }
    }
}
