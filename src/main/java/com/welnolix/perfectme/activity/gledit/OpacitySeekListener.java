/*
 * Forwards user moves of the opacity bar to PatchView.setOpacity, converted by
 * ImageUtils.interpolatePercent between 0 and 1; moves made in code are ignored.
 */
package com.welnolix.perfectme.activity.gledit;

import android.widget.SeekBar;

import app.image.ImageUtils;

/**
 * Opacity bar: user moves pass the 0..100 progress to PatchView.setOpacity.
 */
class OpacitySeekListener implements SeekBar.OnSeekBarChangeListener {
    final GLPatchActivity activity;
    OpacitySeekListener(GLPatchActivity activity){
        this.activity=activity;
    }
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // resetSliders sets the bar in code and pushes opacity itself, so this check keeps
                // it from being applied twice.
                if(fromUser){
                        activity.patchView.setOpacity(ImageUtils.interpolatePercent(progress,0,1f));
                }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
}
