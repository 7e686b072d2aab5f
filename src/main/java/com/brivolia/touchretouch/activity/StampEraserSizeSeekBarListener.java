/*
 * A second stamp eraser seek bar, also switched by ivSetting. When ivSetting is selected, the bar
 * sets opacity, which goes through computeHardness to the preview and, on the GL thread, to
 * brushRenderer. Otherwise it sets the offset kept in statusBarOffset and re-centres the offset
 * views. Raw progress is stored in AppState, and touch start and stop log the setting and show or
 * hide the offset views.
 */
package com.brivolia.touchretouch.activity;

import android.view.View;
import android.widget.SeekBar;

import com.prilaren.analytics.Analytics;

import com.brivolia.touchretouch.AppState;

class StampEraserSizeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final StampEraserActivity activity;

    StampEraserSizeSeekBarListener(StampEraserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (activity.ivSetting.isSelected()) {
            AppState.maxBrushSize = progress;
            float strength = progress / 100.0f;
            // Progress goes 0–100 to 0–1 before computeHardness maps it with 0.3 and 0.2.
            float opacity = activity.computeHardness(strength, 0.3f, 0.2f);
            activity.offsetBigView.setOpacity(opacity);
            activity.surfaceView.runOnGLThread(() -> {
                activity.brushRenderer.setOpacity(opacity);

                activity.surfaceView.requestRender(activity.surfaceTexture);
            });
        } else {
            AppState.brushSize = progress;

            // The offset is up to half the image height: progress 100 gives 0.5 × height, and 40
            // on an 800 px-high image gives 160.
            activity.statusBarOffset = activity.imageRect.height * (progress / 100.0f * 0.5f);
            // The preview is re-placed at the middle of tabContent so the new offset is visible
            // straight away.
            activity.updateOffsetViews(activity.tabContent.getWidth() / 2f, activity.tabContent.getHeight() / 2f);

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (activity.ivSetting.isSelected()) {
            Analytics.logEvent("主编辑页面_印章_橡皮擦_设置_不透明度");
        } else {
            Analytics.logEvent("主编辑页面_偏移");
        }
        activity.offsetSmallView.setVisibility(View.VISIBLE);
        activity.offsetBigView.setVisibility(View.VISIBLE);
        // The big preview is invalidated after it becomes visible so it draws with the current
        // settings.
        activity.offsetBigView.postInvalidate();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.offsetSmallView.setVisibility(View.INVISIBLE);
        activity.offsetBigView.setVisibility(View.INVISIBLE);
    }
}
