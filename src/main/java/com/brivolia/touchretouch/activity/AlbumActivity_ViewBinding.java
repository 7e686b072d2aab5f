/*
 * Binds AlbumActivity's views with ButterKnife. The constructor fills the activity's five view
 * fields from the layout root and attaches debounced click handlers to three other views, keeping
 * references to those three so unbind can detach them. The back button finishes the activity,
 * nullView hides the kind panel and titleView shows or hides it. unbind releases everything once
 * and throws if it is called a second time.
 */
package com.brivolia.touchretouch.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.view.WrapRecycleView.WrapRecyclerView;

public class AlbumActivity_ViewBinding implements Unbinder {
    /**
     * Becomes null after unbind, so a second unbind sees the null and throws.
     */
    private AlbumActivity target;

    private View backView;

    private View nullView;

    private View titleView;

    public AlbumActivity_ViewBinding(final AlbumActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is absent or the view has a different type, and the message
        // names the field.
        target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", RelativeLayout.class);
        target.rvFileItem = Utils.findRequiredViewAsType(source, R.id.rvFileItem, "field 'rvFileItem'", WrapRecyclerView.class);
        target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tvEmpty, "field 'tvEmpty'", TextView.class);
        target.rvFileKind = Utils.findRequiredViewAsType(source, R.id.rvFileKind, "field 'rvFileKind'", RecyclerView.class);
        target.fileKindView = Utils.findRequiredViewAsType(source, R.id.fileKindView, "field 'fileKindView'", FrameLayout.class);
        view = Utils.findRequiredView(source, R.id.ivBack, "method 'onBack'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.finish();
            }
        });
        // A tap on nullView closes the kind panel without changing which kind is selected.
        view = Utils.findRequiredView(source, R.id.nullView, "method 'onClickNullView'");
        nullView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.fileKindView.setVisibility(View.GONE);
            }
        });
        view = Utils.findRequiredView(source, R.id.titleView, "method 'onChooseFileKind'");
        titleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Toggles the file kind list
                AlbumActivity activity = target;
                // Only GONE and VISIBLE are handled, so if the panel is INVISIBLE the tap changes
                // nothing.
                if (activity.fileKindView.getVisibility() == View.GONE) {
                    activity.fileKindView.setVisibility(View.VISIBLE);
                } else if (activity.fileKindView.getVisibility() == View.VISIBLE) {
                    activity.fileKindView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void unbind() {
        AlbumActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.topBar = null;
        target.rvFileItem = null;
        target.tvEmpty = null;
        target.rvFileKind = null;
        target.fileKindView = null;

        // Listeners are removed before the references are dropped, so the views stop calling back
        // into the activity.
        this.backView.setOnClickListener(null);
        this.backView = null;
        this.nullView.setOnClickListener(null);
        this.nullView = null;
        this.titleView.setOnClickListener(null);
        this.titleView = null;
    }
}
