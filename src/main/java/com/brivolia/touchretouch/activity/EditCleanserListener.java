/*
 * Reacts to cleanser touch events in EditActivity. A stroke start marks the project unsaved and
 * counts a repair. A pinch updates the reset icon, AppState.scaleX and a zoom toast, and a pinch
 * end decides between showing the reset icon and resetting the zoom.
 */
package com.brivolia.touchretouch.activity;

import android.view.View;

import com.brivolia.touchretouch.AppState;
import com.brivolia.touchretouch.history.VibrateHelper;
import com.brivolia.touchretouch.view.CleanserTouchView;

class EditCleanserListener implements CleanserTouchView.EditListener {
    final EditActivity activity;

    EditCleanserListener(EditActivity editActivity) {
        super();
        this.activity = editActivity;
    }

    @Override
    public void onCleanseEnd() {
        // scaleX is set to scale minus one in onScaleChanged, so zero means exactly 100%. In that
        // case the view is reset instead of offering the reset icon.
        if (AppState.scaleX != 0.0f) {
            this.activity.ivReset.setVisibility(View.VISIBLE);
        } else {
            this.activity.resetZoom();
        }
    }

    @Override
    public void onCleanseBegin() {
        this.activity.project.saved = false;
        this.activity.quickRepairCount++;
    }

    @Override
    public void onScaleChanged(float f) {
        // The percentage is truncated, not rounded. For example, f = 1.257 gives 125, shown as
        // "Zoom 125%".
        int i = (int) (f * 100.0f);
        if (i > 100) {
            this.activity.ivReset.setSelected(false);
        } else {
            this.activity.ivReset.setSelected(true);
        }
        // At exactly 100% the zoom snaps to zero. The device vibrates once on arrival, and
        // zoomedIn stops repeat vibrations while the scale stays there.
        if (i == 100) {
            AppState.scaleX = 0.0f;
            if (!this.activity.zoomedIn) {
                this.activity.zoomedIn = true;
                VibrateHelper.vibrate();
            }
        } else {
            // Because of truncation, f = 0.995 gives i = 99, so scaleX becomes -0.005 rather than
            // snapping.
            AppState.scaleX = f - 1.0f;
            this.activity.zoomedIn = false;
        }
        this.activity.tvToast.show("Zoom " + i + "%");
    }
}
