/*
 * Drives band 2 of the HSL adjustment from a ColorSeekBar. Each move writes the progress into band
 * 2 through setHslParam, refreshes the HSL text and requests a render. Each change shows the reset
 * tab in place of the name only while the current menu differs from its unchanged state.
 */
package com.brivolia.touchretouch.activity;

import android.view.View;

import com.brivolia.touchretouch.view.ColorSeekBar;

class AdjustHslBand2Listener implements ColorSeekBar.OnProgressListener {
    final AdjustActivity activity;

    AdjustHslBand2Listener(AdjustActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMove(float h, float progress) {
        activity.setHslParam(2, progress);
        activity.updateHslText(activity.adjustState.currentAdjust.hsl.paramHSL);
        activity.surfaceView.requestRender(activity.surfaceTexture);
    }

    @Override
    public void onChanged(float p) {

        // tvName and tabReset always end up in opposite visibility, so exactly one of them shows.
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
