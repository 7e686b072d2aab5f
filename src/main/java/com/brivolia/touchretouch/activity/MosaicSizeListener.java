/*
 * Sets the mosaic brush width or eraser width from a SeekBar, depending on MosaicView's current
 * mode. The radius preview is shown only while the bar is dragged.
 */
package com.brivolia.touchretouch.activity;

import android.view.View;
import android.widget.SeekBar;

import com.brivolia.touchretouch.view.MosaicView;

/**
 * MosaicActivity 画笔大小 SeekBar 监听器
 */
class MosaicSizeListener implements SeekBar.OnSeekBarChangeListener {
    final MosaicActivity activity;

    MosaicSizeListener(MosaicActivity activity) { this.activity = activity; }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Any mode other than DRAW is treated as erasing. Each mode keeps its own progress, and
        // the preview uses the width that MosaicView derives from that progress, not the raw
        // progress.
        if (activity.mosaicView.getMode() == MosaicView.MosaicMode.DRAW) {
            activity.mosaicView.setDrawProgress(progress);
            activity.radiusView.setSize(activity.mosaicView.getDrawWidth());
        } else {
            activity.mosaicView.setEraserProgress(progress);
            activity.radiusView.setSize(activity.mosaicView.getEraserWidth());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        activity.radiusView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.radiusView.setVisibility(View.INVISIBLE);
    }
}
