/*
 * Converts a radius seek bar into the blur eraser's vertical touch offset, and shows the offset
 * preview only while the bar is dragged.
 */
package com.brivolia.touchretouch.activity;

import android.view.View;
import android.widget.SeekBar;

class BlurEraserRadiusListener implements SeekBar.OnSeekBarChangeListener {
    final BlurEraserActivity activity;

    BlurEraserRadiusListener(BlurEraserActivity blurEraserActivity) {
        this.activity = blurEraserActivity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        // Progress set from code is ignored, so only user drags change the offset.
        if (!fromUser) {
            return;
        }
        // Progress 100 gives a fifth of the image height; progress 50 on a 1000-pixel-tall image
        // gives 0.5 × 0.2 × 1000 = 100.
        activity.yOffset = (i / 100.0f) * 0.2f * activity.imageRect.height;
        activity.updateOffsetViews(activity.tabContent.getWidth() / 2f, activity.tabContent.getHeight() / 2f);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        activity.offsetBigView.setVisibility(View.VISIBLE);
        activity.offsetSmallView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.offsetBigView.setVisibility(View.INVISIBLE);
        activity.offsetSmallView.setVisibility(View.INVISIBLE);
    }
}
