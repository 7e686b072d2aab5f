/*
 * Binds FilterActivity's layout views to its fields and routes seven clickable views to
 * onViewClicked, in the ButterKnife binder style. The constructor looks up each view by id;
 * findRequiredView and findRequiredViewAsType throw if an id is missing or has the wrong type, so
 * layout changes must keep these ids. Each clicked view is kept in a private field so unbind can
 * later detach its listener. unbind must be called at most once. It nulls the target's view fields
 * and removes every listener it set, so the activity can be released.
 */
package com.brivolia.touchretouch.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.opengl.VideoTextureView;

public class FilterActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled by unbind; null means the bindings are already cleared.
     */
    private FilterActivity target;

    private View ivRedoView;

    private View ivUndoView;

    private View ivLastView;

    private View ivHomeView;

    private View ivTutorialView;

    private View ivReDrawView;

    private View ivSaveView;

    /**
     * Field lookups run in layout order. A lookup failure stops the constructor, and any listeners
     * already set stay on their views.
     */
    public FilterActivity_ViewBinding(FilterActivity target, View source) {
        this.target = target;

        target.rvGroups = Utils.findRequiredViewAsType(source, R.id.rvGroups, "field 'rvGroups'", RecyclerView.class);
        target.rvList = Utils.findRequiredViewAsType(source, R.id.rvList, "field 'rvList'", RecyclerView.class);
        target.ivImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'ivImage'", ImageView.class);
        target.surfaceView = Utils.findRequiredViewAsType(source, R.id.surfaceView, "field 'surfaceView'", VideoTextureView.class);
        View view;
        // ivRedo and ivUndo are both stored in target fields and wired to clicks; the error
        // message names both uses.
        view = Utils.findRequiredView(source, R.id.ivRedo, "field 'ivRedo' and method 'onViewClicked'");
        target.ivRedo = Utils.castView(view, R.id.ivRedo, "field 'ivRedo'", ImageView.class);
        ivRedoView = view;
        // DebouncingOnClickListener lets one click through and drops further clicks until the main
        // thread has handled it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivUndo, "field 'ivUndo' and method 'onViewClicked'");
        target.ivUndo = Utils.castView(view, R.id.ivUndo, "field 'ivUndo'", ImageView.class);
        ivUndoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // ivCompare is only bound here; any touch handling for it is set up elsewhere.
        target.ivCompare = Utils.findRequiredViewAsType(source, R.id.ivCompare, "field 'ivCompare'", ImageView.class);
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
        target.topLayout = Utils.findRequiredViewAsType(source, R.id.topLayout, "field 'topLayout'", LinearLayout.class);
        target.intensitySeekBar = Utils.findRequiredViewAsType(source, R.id.intensitySeekBar, "field 'intensitySeekBar'", SeekBar.class);
        // ivLast, ivHome, ivTutorial, ivReDraw and ivSave have no target field; only the local
        // reference is kept, so unbind can clear the listener.
        view = Utils.findRequiredView(source, R.id.ivLast, "method 'onViewClicked'");
        ivLastView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivHome, "method 'onViewClicked'");
        ivHomeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivTutorial, "method 'onViewClicked'");
        ivTutorialView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivReDraw, "method 'onViewClicked'");
        ivReDrawView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivSave, "method 'onViewClicked'");
        ivSaveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    /**
     * Calling this a second time throws, because target is cleared first.
     */
    @Override
    public void unbind() {
        FilterActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvGroups = null;
        target.rvList = null;
        target.ivImage = null;
        target.surfaceView = null;
        target.ivRedo = null;
        target.ivUndo = null;
        target.ivCompare = null;
        target.container = null;
        target.topLayout = null;
        target.intensitySeekBar = null;

        // Removing each listener drops its anonymous class's reference to the activity.
        ivRedoView.setOnClickListener(null);
        ivRedoView = null;
        ivUndoView.setOnClickListener(null);
        ivUndoView = null;
        ivLastView.setOnClickListener(null);
        ivLastView = null;
        ivHomeView.setOnClickListener(null);
        ivHomeView = null;
        ivTutorialView.setOnClickListener(null);
        ivTutorialView = null;
        ivReDrawView.setOnClickListener(null);
        ivReDrawView = null;
        ivSaveView.setOnClickListener(null);
        ivSaveView = null;
    }
}
