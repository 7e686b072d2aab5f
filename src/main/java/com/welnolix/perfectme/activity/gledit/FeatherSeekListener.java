/*
 * Forwards user moves of the feather bar to PatchView.setHardness, converted by
 * ImageUtils.interpolatePercent between 0 and 1, the same conversion resetSliders uses through
 * featherToFraction.
 */
package com.welnolix.perfectme.activity.gledit;

import android.widget.SeekBar;

import app.image.ImageUtils;

class FeatherSeekListener implements SeekBar.OnSeekBarChangeListener {
    final GLPatchActivity activity;
    FeatherSeekListener(GLPatchActivity activity){
        this.activity=activity;
    }
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set in code, as resetSliders does, is ignored here.
                if(fromUser){
                    activity.patchView.setHardness(ImageUtils.interpolatePercent(progress,0,1f));
                }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
}
