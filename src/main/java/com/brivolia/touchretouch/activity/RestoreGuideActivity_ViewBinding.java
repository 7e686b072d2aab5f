/*
 * Binds RestoreGuideActivity's views the ButterKnife way. The constructor looks up the pager, the
 * dot row and the root as required views of the given source and stores them on the activity. It
 * also wires the close icon to finish the activity. unbind reverses this once, clearing the
 * activity's fields and the close listener; a second call throws.
 */
package com.brivolia.touchretouch.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivolia.touchretouch.R;

public class RestoreGuideActivity_ViewBinding implements Unbinder {
    private RestoreGuideActivity target;

    private View ivCloseView;

    public RestoreGuideActivity_ViewBinding(final RestoreGuideActivity target, View source) {
        this.target = target;

        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
        target.tabPointsView = Utils.findRequiredViewAsType(source, R.id.tabPointsView, "field 'tabPointsView'", LinearLayout.class);
        target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", ViewGroup.class);
        View view = Utils.findRequiredView(source, R.id.ivClose, "method 'onViewClicked'");
        ivCloseView = view;
        // DebouncingOnClickListener drops a click that arrives before the previous one has been
        // handled, so a quick double tap does not finish the activity twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                if (v.getId() == R.id.ivClose) {
                    target.finish();
                }
            }
        });
    }

    @Override
    public void unbind() {
        RestoreGuideActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // target is cleared first, so a repeated unbind reaches the exception above.
            this.target = null;
            target.viewPager = null;
            target.tabPointsView = null;
            target.rootView = null;
            this.ivCloseView.setOnClickListener(null);
            this.ivCloseView = null;
        }
    }
}
