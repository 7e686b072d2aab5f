/*
 * Turns a brush-size SeekBar into brush state on an EditActivity: brush radius, preview view
 * sizes, mask stroke width and the filter renderer's radius. In mode 1 with the removal panel in
 * target mode, the bar instead sets the removal threshold and applies the removal on release.
 * While dragging, offset preview views are shown at the frame centre and hidden again on release.
 */
package com.brivolia.touchretouch.activity;

import android.view.View;
import android.widget.SeekBar;

import com.brivolia.touchretouch.AppState;
import com.prilaren.analytics.Analytics;

class EditSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final EditActivity activity;

    EditSeekBarListener(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The brush is a fraction of the frame width: progress 80 gives 80/800 + 0.01 = 0.11, so a
        // 1000-px frame gives brushRadius 110, preview size 220 and stroke width 220.
        float f = progress / 800.0f + 0.01f;
        if (activity.mode == 1) {
            if (activity.removalPanel.isTargetMode()) {
                if (fromUser) {
                    // Only user drags set the threshold. In target mode no brush state or renderer
                    // radius changes.
                    activity.removalPanel.setThreshold(progress);
                }
                return;
            }
            AppState.defaultBrushSize = progress;
            activity.brushRadius = (int) (f * activity.frameRect.width);
            activity.offsetBigView.setSize((int) (f * activity.frameRect.width) * 2);

            activity.colorMaskView.setBaseStrokeWidth(f * activity.frameRect.width * 2);
            activity.updateOffsetViews(activity.frameRect.width / 2.0f + activity.frameRect.x,
                    activity.frameRect.height / 2.0f + activity.frameRect.y, true);
            // Only mode 1 also sets the removal panel's brush; otherwise both branches do the same
            // work.
            activity.removalPanel.setBrushRadius(f * activity.frameRect.width * 2);
        } else {
            AppState.defaultBrushSize = progress;
            activity.brushRadius = (int) (f * activity.frameRect.width);
            activity.offsetBigView.setSize((int) (f * activity.frameRect.width) * 2);

            activity.colorMaskView.setBaseStrokeWidth(f * activity.frameRect.width * 2);
            activity.updateOffsetViews(activity.frameRect.width / 2.0f + activity.frameRect.x,
                    activity.frameRect.height / 2.0f + activity.frameRect.y, true);
        }

        // Normalised by the surface width; for example 110/1080 ≈ 0.102. It is computed before
        // queueEvent so the renderer call gets a fixed value.
        float r = f * activity.frameRect.width / activity.surfaceView.getWidth();
        activity.surfaceView.queueEvent(() -> activity.filterRenderer.setRadius(r));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // In target mode a drag sends only an analytics event, and the previews stay hidden.
        if (activity.mode == 1 && activity.removalPanel.isTargetMode()) {
            Analytics.sendEvent("主编辑页面_移除物体_识别_颜色");
            return;
        }
        activity.offsetSmallView.setVisibility(View.VISIBLE);
        activity.offsetBigView.setVisibility(View.VISIBLE);
        activity.updateOffsetViews(activity.frameRect.width / 2.0f + activity.frameRect.x,
                activity.frameRect.height / 2.0f + activity.frameRect.y, true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (activity.mode == 1 && activity.removalPanel.isTargetMode()) {
            activity.removalPanel.applyRemoval();
            return;
        }
        Analytics.sendEvent("主编辑页面_尺寸");
        activity.offsetBigView.setVisibility(View.INVISIBLE);
        activity.offsetSmallView.setVisibility(View.INVISIBLE);
        // endPoint may be null. When it is set, the previews are moved back to the last end point.
        if (activity.endPoint != null) {
            activity.updateOffsetViews(activity.endPoint.x, activity.endPoint.y, true);
        }
    }
}
