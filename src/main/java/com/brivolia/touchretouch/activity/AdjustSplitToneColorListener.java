/*
 * Applies a split-tone colour picked in the adapter. The seek bar takes the colour's start and end
 * shades, and a new ColorIconInfo built from the pick is stored as the highlight or shadow,
 * depending on which label is selected. The split tone is then refreshed and a render requested.
 */
package com.brivolia.touchretouch.activity;

import android.view.View;

import com.brivolia.touchretouch.adapter.SplitToneColorAdapter;
import com.brivolia.touchretouch.bean.adjust.ColorIconInfo;

class AdjustSplitToneColorListener implements SplitToneColorAdapter.OnColorSelectedListener {
    final AdjustActivity activity;

    AdjustSplitToneColorListener(AdjustActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onColorSelected(ColorIconInfo info) {

        activity.seekBarSplitTone.setColors(info.getColorStartL(), info.getColorEndL());
        if (activity.tvSplitToneHighlights.isSelected()) {
            activity.adjustState.currentAdjust.highlight.highlight = new ColorIconInfo(info);
        } else if (activity.tvSplitToneShadows.isSelected()) {
            activity.adjustState.currentAdjust.highlight.shadow = new ColorIconInfo(info);
        }
        activity.refreshSplitTone(false);
        activity.surfaceView.requestRender(activity.surfaceTexture);

        // Reset shows only when the split-tone settings differ from savedAdjust; when they match,
        // the current visibility is left as it is.
        if (!activity.adjustState.currentAdjust.checkHighLightSame(activity.adjustState.savedAdjust)) {
            activity.tabReset.setVisibility(View.VISIBLE);
            activity.tvName.setVisibility(View.INVISIBLE);
        }

    }
}
