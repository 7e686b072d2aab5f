/*
 * Feeds a strength seek bar into the blur eraser. The raw progress is stored as the app-wide
 * default, and progress divided by 100 becomes both the big preview's hardness and, through the
 * surface view's event queue, the renderer's strength. The previews show only during a drag.
 */
package com.brivolia.touchretouch.activity;

import android.view.View;
import android.widget.SeekBar;

import com.brivolia.touchretouch.AppState;

class BlurEraserStrengthListener implements SeekBar.OnSeekBarChangeListener {
    final BlurEraserActivity activity;

    BlurEraserStrengthListener(BlurEraserActivity blurEraserActivity) {
        this.activity = blurEraserActivity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        AppState.defaultStrength = i;
        // For example, progress 40 gives a strength of 0.4, while AppState keeps the unscaled 40.
        final float strength = i / 100f;
        activity.offsetBigView.setHardness(strength);
        activity.updateOffsetViews(activity.tabContent.getWidth() / 2f, activity.tabContent.getHeight() / 2f);
        activity.surfaceView.queueEvent(() ->
                activity.eraserRenderer.setStrength(strength));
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
