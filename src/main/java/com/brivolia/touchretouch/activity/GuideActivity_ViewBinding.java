/*
 * Binds GuideActivity's layout views to its fields and sets click handlers, in the ButterKnife
 * binder style. The constructor looks up each id and throws if one is missing or has the wrong
 * type. btnLeft and btnRight go to onViewClicked, and ivBack finishes the activity directly. The
 * clicked views are kept in private fields so unbind can detach their listeners. unbind may run at
 * most once; it nulls every bound field on the target and removes the three listeners.
 */
package com.brivolia.touchretouch.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivolia.touchretouch.R;
import com.wang.avi.AVLoadingIndicatorView;

public class GuideActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; null means the bindings are already gone.
     */
    private GuideActivity target;

    private View btnLeftView;

    private View btnRightView;

    private View ivBackView;

    public GuideActivity_ViewBinding(GuideActivity target, View source) {
        this.target = target;

        target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", RelativeLayout.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
        target.tvStep = Utils.findRequiredViewAsType(source, R.id.tvStep, "field 'tvStep'", TextView.class);
        target.tabPointsView = Utils.findRequiredViewAsType(source, R.id.tabPointsView, "field 'tabPointsView'", LinearLayout.class);
        target.bottomView = Utils.findRequiredViewAsType(source, R.id.bottomView, "field 'bottomView'", RelativeLayout.class);
        View view;
        // btnLeft and btnRight are stored in target fields and wired to clicks; their handler
        // moves the pager by one page.
        view = Utils.findRequiredView(source, R.id.btnLeft, "field 'btnLeft' and method 'onViewClicked'");
        target.btnLeft = Utils.castView(view, R.id.btnLeft, "field 'btnLeft'", ImageView.class);
        btnLeftView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnRight, "field 'btnRight' and method 'onViewClicked'");
        target.btnRight = Utils.castView(view, R.id.btnRight, "field 'btnRight'", ImageView.class);
        btnRightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // loadingView must be bound before onCreate's video setup, which shows and hides it.
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.loadingView, "field 'loadingView'", AVLoadingIndicatorView.class);
        // ivBack has no target field; its click closes the screen through finish().
        view = Utils.findRequiredView(source, R.id.ivBack, "method 'clickBack'");
        ivBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.finish();
            }
        });
    }

    @Override
    public void unbind() {
        GuideActivity target = this.target;
        // Clearing target first makes a second unbind throw rather than touch released views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.topBar = null;
        target.viewPager = null;
        target.tvName = null;
        target.tvStep = null;
        target.tabPointsView = null;
        target.bottomView = null;
        target.btnLeft = null;
        target.btnRight = null;
        target.container = null;
        target.loadingView = null;
        target.tvTitle = null;

        // Detaching the listeners drops their anonymous classes' hold on the activity.
        btnLeftView.setOnClickListener(null);
        btnLeftView = null;
        btnRightView.setOnClickListener(null);
        btnRightView = null;
        ivBackView.setOnClickListener(null);
        ivBackView = null;
    }
}
