/*
 * Maps an opacity seek bar onto the blur eraser's brush preview and renderer. Every progress
 * change, including ones set from code, updates the big offset preview, recenters both offset
 * views on the tab content and queues the same alpha for the eraser renderer. The two previews are
 * visible only while a drag is in progress.
 */
package com.brivolia.touchretouch.activity;

import android.view.View;
import android.widget.SeekBar;

class BlurEraserOpacityListener implements SeekBar.OnSeekBarChangeListener {
    final BlurEraserActivity activity;

    BlurEraserOpacityListener(BlurEraserActivity blurEraserActivity) {
        this.activity = blurEraserActivity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        // Progress is scaled by 1/100 and then passed through the activity's cubic interpolation
        // with 0.3 and 0.2.
        final float alpha = BlurEraserActivity.interpolateCubic(activity, i / 100f, 0.3f, 0.2f);
        activity.offsetBigView.setOpacity(alpha);
        activity.updateOffsetViews(activity.tabContent.getWidth() / 2f, activity.tabContent.getHeight() / 2f);
        // The renderer gets the value through the surface view's event queue, not by a direct
        // call.
        activity.surfaceView.queueEvent(() ->
                activity.eraserRenderer.setOpacity(alpha));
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
