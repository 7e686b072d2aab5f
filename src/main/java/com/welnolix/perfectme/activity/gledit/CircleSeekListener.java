/*
 * Drives PatchView's zoom from the size bar. Each user move sets the zoom to progress / 100, so 50
 * gives 0.5. On release, the bar is pulled back to PatchView's zoom percent if it went past it.
 * The second point is then shown and the view redrawn.
 */
package com.welnolix.perfectme.activity.gledit;

import android.util.Log;
import android.widget.SeekBar;

class CircleSeekListener implements SeekBar.OnSeekBarChangeListener {
    final GLPatchActivity activity;

    CircleSeekListener(GLPatchActivity activity){
        this.activity=activity;
    }
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser){
                        try {
                            activity.patchView.setZoom(progress/100f);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("GLPatchActivity", "onProgressChanged: " + e.getMessage());
                        }
                }
        }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // For example, a bar released at 80 while getZoomPercent returns 60 snaps back to 60;
        // lower values are left as they are.
        if (seekBar.getProgress() > activity.patchView.getZoomPercent()) {
            seekBar.setProgress(activity.patchView.getZoomPercent());
        }
        activity.patchView.showSecondPoint = true;
        try {
            activity.patchView.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("GLPatchActivity", "onStopTrackingTouch: " + e.getMessage());
        }
    }
}
