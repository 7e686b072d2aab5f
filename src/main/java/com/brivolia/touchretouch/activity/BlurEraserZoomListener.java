/*
 * Sets the blur eraser's brush size from a zoom seek bar. It resizes the big preview in image
 * pixels and sends the renderer that width relative to the surface width. Releasing the bar also
 * resends the erase or restore mode.
 */
package com.brivolia.touchretouch.activity;

import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

class BlurEraserZoomListener implements SeekBar.OnSeekBarChangeListener {
    final BlurEraserActivity activity;

    BlurEraserZoomListener(BlurEraserActivity blurEraserActivity) {
        this.activity = blurEraserActivity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        // Scale starts at 0.01 at progress 0; progress 400 gives 0.51, so a 1000-pixel-wide image
        // gets a 510-pixel preview.
        final float scaleValue = i / 800f + 0.01f;
        activity.offsetBigView.setSize((int) (activity.imageRect.width * scaleValue));
        activity.updateOffsetViews(activity.tabContent.getWidth() / 2f, activity.tabContent.getHeight() / 2f);
        // The same width divided by the surface width, for example 510 / 1020 = 0.5.
        final float size = activity.imageRect.width * scaleValue / activity.surfaceView.getWidth();
        activity.surfaceView.queueEvent(() ->
                activity.eraserRenderer.setBrushSize(size));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.e("EraserActivity", "onStartTrackingTouch: ");
        activity.offsetBigView.setVisibility(View.VISIBLE);
        activity.offsetSmallView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.e("EraserActivity", "onStopTrackingTouch: ");
        activity.offsetBigView.setVisibility(View.INVISIBLE);
        activity.offsetSmallView.setVisibility(View.INVISIBLE);
        // Mode 0 when the erase button is selected, otherwise 1.
        activity.surfaceView.queueEvent(() ->
                activity.eraserRenderer.setMode(activity.eraseBtn.isSelected() ? 0 : 1));
    }
}
