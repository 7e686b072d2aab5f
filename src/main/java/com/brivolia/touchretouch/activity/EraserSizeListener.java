/*
 * Sets either the eraser's hardness or its brush size from one SeekBar, depending on whether
 * ivSetting is selected. Each change is saved to the AppState defaults, applied to the large
 * preview view on the UI thread, and passed to the eraser renderer through queueEvent on the GL
 * thread. The preview views are visible only while the bar is being dragged.
 */
package com.brivolia.touchretouch.activity;

import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import com.prilaren.analytics.Analytics;

import com.brivolia.touchretouch.AppState;

class EraserSizeListener implements SeekBar.OnSeekBarChangeListener {
    final DrawingEraserActivity activity;

    EraserSizeListener(DrawingEraserActivity activity) { this.activity = activity; }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, boolean fromUser) {
        if (activity.ivSetting.isSelected()) {
            AppState.defaultStrength = progress;
            // Hardness is the progress as a fraction, so progress 75 gives 0.75.
            float strength = progress / 100.0f;
            activity.offsetBigView.setHardness(strength);
            activity.surfaceView.queueEvent(() -> {
                activity.eraserRenderer.setHardness(strength);
                activity.surfaceView.updateTexture(activity.surfaceTexture);
            });
        } else {
            AppState.defaultBrushSize = progress;
            // The size ratio grows linearly from 0.01 of the image width. Progress 80 gives 0.01 +
            // 0.1 = 0.11, so an image rect 1000 pixels wide gives a preview 110 pixels across.
            float ratio = (0.01f + (progress / 800.0f));
            activity.offsetBigView.setSize((int) (activity.imageRect.width * ratio));
            // The preview is moved back to the center of the tab content, so the new size is shown
            // in the middle while dragging.
            DrawingEraserActivity.moveOffsetViews(activity, activity.tabContent.getWidth() / 2.0f, activity.tabContent.getHeight() / 2.0f);
            // The renderer takes the radius relative to the surface width, for example 110 / 1080
            // ≈ 0.102. Unlike the hardness path, this one queues no texture update.
            float brushRatio = (activity.imageRect.width * ratio) / activity.surfaceView.getWidth();
            activity.surfaceView.queueEvent(() -> {
                activity.eraserRenderer.setRadius(brushRatio);
            });
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (!activity.ivSetting.isSelected()) {
            Analytics.sendEvent("主编辑页面_尺寸");
        }
        Log.e("DrawingEraserActivity", "onStartTrackingTouch: ");
        activity.offsetSmallView.setVisibility(View.VISIBLE);
        activity.offsetBigView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.offsetSmallView.setVisibility(View.INVISIBLE);
        activity.offsetBigView.setVisibility(View.INVISIBLE);
        Log.e("DrawingEraserActivity", "onStopTrackingTouch: ");
    }
}
