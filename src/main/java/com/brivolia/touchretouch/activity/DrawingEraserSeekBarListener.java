/*
 * One seek bar serves two settings, chosen by whether the settings icon is selected. One is
 * opacity, stored in AppState.maxBrushSize, shaped by computeCurve and pushed to the magnifier
 * preview and the eraser renderer. The other is the touch offset, stored in AppState.brushSize and
 * turned into a vertical inset. The offset preview views are visible only while the thumb is
 * dragged.
 */
package com.brivolia.touchretouch.activity;

import android.view.View;
import android.widget.SeekBar;

import com.prilaren.analytics.Analytics;

import com.brivolia.touchretouch.AppState;

class DrawingEraserSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final DrawingEraserActivity activity;
    DrawingEraserSeekBarListener(DrawingEraserActivity activity){
        this.activity = activity;
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(activity.ivSetting.isSelected()){
            AppState.maxBrushSize =progress;
            // Progress 0..100 is scaled to 0..1 before the curve; the same result goes to the
            // preview view now and to the renderer on the render thread.
            float f = activity.computeCurve((float)progress / 100.0F, 0.3F, 0.2F);
            activity.offsetBigView.setOpacity(f);
            activity.surfaceView.runOnRenderThread(() -> {
                activity.eraserRenderer.setOpacity( f);
                activity.surfaceView.render( activity.surfaceTexture);
            });
        }else {
            AppState.brushSize = progress;
            // The inset grows to half the image height at 100; for example, progress 40 with image
            // height 1000 gives 1000 × 0.4 × 0.5 = 200.
            activity.topInset = activity.imageRect.height * ((float)progress / 100.0F * 0.5F);
            // Recenters the offset preview on the middle of the tab content so the new inset is
            // shown at the centre.
            DrawingEraserActivity.moveOffsetViews(activity, activity.tabContent.getWidth() / 2.0F, (float)activity.tabContent.getHeight() / 2.0F);
        }

    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        // Only the offset setting is logged; opacity drags send no event.
        if(!activity.ivSetting.isSelected()){
            Analytics.logEvent("主编辑页面_偏移");
        }
        activity.offsetSmallView.setVisibility(View.VISIBLE);
        activity.offsetBigView.setVisibility(View.VISIBLE);
        activity.offsetBigView.postInvalidate();
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.offsetSmallView.setVisibility(View.INVISIBLE);
        activity.offsetBigView.setVisibility(View.INVISIBLE);
    }

}
