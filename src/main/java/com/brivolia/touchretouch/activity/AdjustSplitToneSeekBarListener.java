/*
 * Sets the strength of the selected split-tone side, highlights or shadows, from a ColorSeekBar.
 * It updates the value label and requests a render on each move, and it toggles the reset tab
 * against the name after each change.
 */
package com.brivolia.touchretouch.activity;

import android.view.View;

import com.brivolia.touchretouch.view.ColorSeekBar;

class AdjustSplitToneSeekBarListener implements ColorSeekBar.OnProgressListener {
    final AdjustActivity activity;

    AdjustSplitToneSeekBarListener(AdjustActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMove(float l, float progress) {
        if (activity.tvSplitToneHighlights.isSelected()) {
            // Progress is stored scaled by 100, so 0.35 becomes 35. When neither label is
            // selected, only the text and the render update.
            activity.adjustState.currentAdjust.highlight.highlight.setProgress(progress * 100);
        } else if (activity.tvSplitToneShadows.isSelected()) {
            activity.adjustState.currentAdjust.highlight.shadow.setProgress(progress * 100);
        }
        // The int cast truncates, so progress 0.357 shows "35".
        activity.tvSplitToneValue.setText("" + (int) (progress * 100));
        activity.surfaceView.requestRender(activity.surfaceTexture);
    }

    @Override
    public void onChanged(float p) {
        if (!activity.isMenuUnchanged(activity.currentMenu, false)) {
            activity.tvName.setVisibility(View.INVISIBLE);
            activity.tabReset.setVisibility(View.VISIBLE);
        } else {
            activity.tvName.setVisibility(View.VISIBLE);
            activity.tabReset.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStop() {

    }
}
