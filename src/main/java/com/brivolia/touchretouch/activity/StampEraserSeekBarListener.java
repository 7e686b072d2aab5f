/*
 * One seek bar serves two stamp eraser settings, chosen by whether ivSetting is selected: hardness
 * or brush size. Each change stores the raw progress in AppState, updates the offsetBigView
 * preview and passes the derived value to brushRenderer on the GL thread. Touch start logs which
 * setting is being adjusted and shows both offset views, and touch stop hides them.
 */
package com.brivolia.touchretouch.activity;

import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import com.prilaren.analytics.Analytics;

import com.brivolia.touchretouch.AppState;

class StampEraserSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final StampEraserActivity activity;

    StampEraserSeekBarListener(StampEraserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (activity.ivSetting.isSelected()) {
            AppState.defaultStrength = progress;
            // Hardness is progress over 100, so 40 gives 0.4 for both the preview and the
            // renderer.
            float strength = progress / 100.0f;
            activity.offsetBigView.setHardness(strength);
            activity.surfaceView.runOnGLThread(() -> {
                activity.brushRenderer.setHardness(strength);

                activity.surfaceView.requestRender(activity.surfaceTexture);
            });
        } else {
            AppState.defaultBrushSize = progress;
            // The size fraction is 0.01 plus progress/800: progress 0 gives 0.01, 80 gives 0.11
            // and 400 gives 0.51.
            float value = 0.01f + (progress / 800.0f);

            // The preview diameter is that fraction of the image width in pixels, so 0.11 on a
            // 1000 px image gives 110.
            activity.offsetBigView.setSize((int) (activity.imageRect.width * value));

            activity.updateOffsetViews(activity.tabContent.getWidth() / 2f, activity.tabContent.getHeight() / 2f);

            // The renderer gets the brush as a fraction of the surface width; for example, 0.11 ×
            // 1000 px ÷ 1080 px is about 0.102.
            float size = (value * activity.imageRect.width) / activity.surfaceView.getWidth();
            activity.surfaceView.runOnGLThread(() -> {
                activity.brushRenderer.setBrushSize(size);

            });
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (activity.ivSetting.isSelected()) {
            Analytics.logEvent("主编辑页面_印章_橡皮擦_设置_硬度");
        } else {
            Analytics.logEvent("主编辑页面_尺寸");
        }
        Log.e("StampEraserActivity", "onStartTrackingTouch: ");
        activity.offsetSmallView.setVisibility(View.VISIBLE);
        activity.offsetBigView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.offsetSmallView.setVisibility(View.INVISIBLE);
        activity.offsetBigView.setVisibility(View.INVISIBLE);
        Log.e("StampEraserActivity", "onStopTrackingTouch: ");

    }
}
