/*
 * Fills EditActivity's one-touch callback slot on TouchPointView with methods that have empty
 * bodies, so down, move and up points reported through this listener change nothing.
 */
package com.brivolia.touchretouch.activity;

import android.graphics.PointF;

import com.brivolia.touchretouch.view.TouchPointView;

class EditTouchPointNoOpListener implements TouchPointView.OneTouchListener {
    final EditActivity activity;

    EditTouchPointNoOpListener(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDown(PointF p) {
    }

    @Override
    public void onMove(PointF p) {

    }

    @Override
    public void onUp(PointF p) {
    }
}
