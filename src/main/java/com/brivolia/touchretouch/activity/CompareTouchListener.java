/*
 * While a finger is held on the view this listener is attached to, the EditActivity's imageView is
 * shown in place of the edited layers, and they are restored on release or cancel. Which layers
 * are swapped depends on the activity's mode and quickRepairTab at the moment of each event. Each
 * press also logs one analytics event.
 */
package com.brivolia.touchretouch.activity;

import android.view.MotionEvent;
import android.view.View;

import com.prilaren.analytics.Analytics;

/**
 * Reads and changes the EditActivity's fields directly, so imageView, meshView, surfaceView and
 * backImageView must be set before any touch arrives.
 */
class CompareTouchListener implements View.OnTouchListener {
    final EditActivity editActivity;

    CompareTouchListener(EditActivity editActivity) {
        this.editActivity = editActivity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Case choice: when mode is 2 and quickRepairTab is 1, only meshView is hidden. With
            // mode 2 and tab 0, or any other mode, surfaceView and backImageView are hidden
            // instead.
            if (editActivity.mode == 2 && editActivity.quickRepairTab == 1) {
                editActivity.imageView.setVisibility(View.VISIBLE);
                editActivity.meshView.setVisibility(View.INVISIBLE);
            } else {
                editActivity.imageView.setVisibility(View.VISIBLE);
                editActivity.surfaceView.setVisibility(View.INVISIBLE);
                editActivity. backImageView.setVisibility(View.INVISIBLE);
                // removalPanel may be null. It is hidden for the comparison only while it is
                // editing.
                if (editActivity.removalPanel != null && editActivity.removalPanel.isEditing()) {
                    editActivity.removalPanel.hideForCompare();
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (editActivity.mode == 2 && editActivity.quickRepairTab == 1) {
                editActivity.imageView.setVisibility(View.INVISIBLE);
                editActivity.meshView.setVisibility(View.VISIBLE);
            } else {
                editActivity.imageView.setVisibility(View.INVISIBLE);
                editActivity.surfaceView.setVisibility(View.VISIBLE);
                editActivity.backImageView.setVisibility(View.VISIBLE);
                if (editActivity.removalPanel != null && editActivity.removalPanel.isEditing()) {
                    editActivity.removalPanel.showAfterCompare();
                }
            }
        }
        // Logged only on press, so one hold counts as one event however long it lasts.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //主编辑页面_对比
            Analytics.logEvent("主编辑页面_对比");
        }
        // Consuming the event is what keeps UP and CANCEL coming to this listener; returning false
        // after DOWN would leave the edited views hidden.
        return true;
    }
}
