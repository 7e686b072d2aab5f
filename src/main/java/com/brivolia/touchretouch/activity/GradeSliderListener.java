/*
 * Turns positions on EditActivity's gradeView into a cleanser brush size. A sized preview circle
 * shows while the slider is dragged, and the radius is applied on release.
 */
package com.brivolia.touchretouch.activity;

import android.view.View;
import android.widget.RelativeLayout;

import com.brivolia.touchretouch.history.ThreadHelper;
import com.brivolia.touchretouch.view.GradeView;

class GradeSliderListener implements GradeView.SelectionListener {
    final EditActivity activity;

    GradeSliderListener(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelecting(int position) {
        // Positions map linearly from minSize to maxSize and are divided by 800 to give a fraction
        // of the frame width. For example, minSize 20, maxSize 100, 5 steps and position 2 give 60
        // / 800 = 0.075, so an 800-wide frame shows a 120-pixel preview and a release sets radius
        // 60.
        float ratio = ((activity.maxSize - activity.minSize) * 1.f / (activity.gradeView.getCount() - 1) * position + activity.minSize) / 800.f;
        activity.cleanserTouchView.onSizeAdjusting();
        activity.ivCleanserSize.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) activity.ivCleanserSize.getLayoutParams();
        lp.width = (int) (activity.frameRect.width * ratio * 2.0F);
        lp.height = (int) (activity.frameRect.width * ratio * 2.0F);
        activity.ivCleanserSize.requestLayout();
    }

    @Override
    public void onSelected(int position) {
        float radio = ((activity.maxSize - activity.minSize) * 1.f / (activity.gradeView.getCount() - 1) * position + activity.minSize) / 800f;
        // After release, the preview stays visible for 500 ms before it hides.
        ThreadHelper.runOnMainThreadDelayed(() -> activity.ivCleanserSize.setVisibility(View.GONE), 500);
        activity.cleanserTouchView.setBrushRadius((int) (activity.frameRect.width) * radio);
    }
}
