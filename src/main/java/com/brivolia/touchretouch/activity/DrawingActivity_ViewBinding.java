/*
 * Connects a DrawingActivity to the views of its layout and routes their taps. The constructor
 * fills the activity's view fields from source by id and attaches debouncing click listeners. Most
 * listeners pass the tapped view to onViewClicked, but the reset view calls onBannerClick with no
 * argument. This class keeps a reference to each clickable view so unbind can null the activity's
 * fields and detach every listener, and unbind may be called only once.
 */
package com.brivolia.touchretouch.activity;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.view.CircleColorView;
import com.brivolia.touchretouch.view.DoodleView;
import com.brivolia.touchretouch.view.MagnifierView2;
import com.brivolia.touchretouch.view.RepeatToast;
import com.brivolia.touchretouch.view.TextColorPickerView;
import com.brivolia.touchretouch.view.TouchPointView;

/**
 * Keeps the activity and each clickable view. ToErase, back, home, tutorial, redraw and save have
 * no activity field, so these private fields are the only route to remove their listeners.
 */
public class DrawingActivity_ViewBinding implements Unbinder {
    private DrawingActivity target;

    private View undoView;

    private View redoView;

    private View pickerView;

    private View toEraseView;

    private View resetView;

    private View backView;

    private View homeView;

    private View tutorialView;

    private View reDrawView;

    private View saveView;

    /**
     * Every lookup is required: a missing id or a wrong view class makes the Utils call throw with
     * the quoted description, so the layout passed as source must contain all these ids.
     */
    public DrawingActivity_ViewBinding(DrawingActivity target, View source) {
        this.target = target;

        View view;
        // Undo, redo and picker are each looked up once as a View and cast into the typed activity
        // field. The same instance is remembered for unbind, so the field and the listener always
        // refer to one view.
        view = Utils.findRequiredView(source, R.id.ivUndo, "field 'ivUndo' and method 'onViewClicked'");
        target.ivUndo = Utils.castView(view, R.id.ivUndo, "field 'ivUndo'", ImageView.class);
        undoView = view;
        // The listener captures target, keeping the activity reachable from the view until unbind
        // clears it. Debouncing ignores taps that come before it re-enables, so a double tap gives
        // one call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivRedo, "field 'ivRedo' and method 'onViewClicked'");
        target.ivRedo = Utils.castView(view, R.id.ivRedo, "field 'ivRedo'", ImageView.class);
        redoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // These views get fields only; no listener is attached to them here.
        target.ivCompare = Utils.findRequiredViewAsType(source, R.id.ivCompare, "field 'ivCompare'", ImageView.class);
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", SeekBar.class);
        view = Utils.findRequiredView(source, R.id.ivPicker, "field 'ivPicker' and method 'onViewClicked'");
        target.ivPicker = Utils.castView(view, R.id.ivPicker, "field 'ivPicker'", ImageView.class);
        pickerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.colorPickerLayout = Utils.findRequiredViewAsType(source, R.id.colorPickerLayout, "field 'colorPickerLayout'", LinearLayout.class);
        target.colorBaseLayout = Utils.findRequiredViewAsType(source, R.id.colorBaseLayout, "field 'colorBaseLayout'", LinearLayout.class);
        target.ivImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'ivImage'", ImageView.class);
        target.ivBack = Utils.findRequiredViewAsType(source, R.id.ivBack, "field 'ivBack'", ImageView.class);
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
        target.topLayout = Utils.findRequiredViewAsType(source, R.id.topLayout, "field 'topLayout'", LinearLayout.class);
        target.mainContainer = Utils.findRequiredViewAsType(source, R.id.mainContainer, "field 'mainContainer'", RelativeLayout.class);
        target.horizontalScrollView = Utils.findRequiredViewAsType(source, R.id.horizontalScrollView, "field 'horizontalScrollView'", HorizontalScrollView.class);
        target.doodleView = Utils.findRequiredViewAsType(source, R.id.doodleView, "field 'doodleView'", DoodleView.class);
        target.colorPickerView = Utils.findRequiredViewAsType(source, R.id.colorPickerView, "field 'colorPickerView'", TextColorPickerView.class);
        target.cursorView = Utils.findRequiredViewAsType(source, R.id.cursorView, "field 'cursorView'", CircleColorView.class);
        target.touchPointView = Utils.findRequiredViewAsType(source, R.id.touchPointView, "field 'touchPointView'", TouchPointView.class);

        // Reset is wired to onBannerClick, which takes no view, unlike every other clickable view
        // here that goes through onViewClicked(v).
        view = Utils.findRequiredView(source, R.id.ivReset, "field 'ivReset' and method 'onBannerClick'");
        target.ivReset = Utils.castView(view, R.id.ivReset, "field 'ivReset'", ImageView.class);
        resetView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBannerClick();
            }
        });
        target.magnifierView = Utils.findRequiredViewAsType(source, R.id.magnifierView, "field 'magnifierView'", MagnifierView2.class);
        target.tvToast = Utils.findRequiredViewAsType(source, R.id.tvToast, "field 'tvToast'", RepeatToast.class);
        // The remaining clickable views get no field on the activity, so onViewClicked can tell
        // them apart only through the view it receives.
        view = Utils.findRequiredView(source, R.id.ivToErase, "method 'onViewClicked'");
        toEraseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnBack, "method 'onViewClicked'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivHome, "method 'onViewClicked'");
        homeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivTutorial, "method 'onViewClicked'");
        tutorialView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivReDraw, "method 'onViewClicked'");
        reDrawView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivSave, "method 'onViewClicked'");
        saveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    /**
     * Reverses the constructor: it nulls every view field on the activity, then clears each stored
     * listener and reference.
     */
    @Override
    public void unbind() {
        DrawingActivity target = this.target;
        // A second unbind finds target already null and throws, rather than running on cleared
        // state.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Once these run, later use of the activity's view fields sees null.
        target.ivUndo = null;
        target.ivRedo = null;
        target.ivCompare = null;
        target.seekBar = null;
        target.ivPicker = null;
        target.colorPickerLayout = null;
        target.colorBaseLayout = null;
        target.ivImage = null;
        target.ivBack = null;
        target.container = null;
        target.topLayout = null;
        target.mainContainer = null;
        target.horizontalScrollView = null;
        target.doodleView = null;
        target.colorPickerView = null;
        target.cursorView = null;
        target.touchPointView = null;
        target.ivReset = null;
        target.magnifierView = null;
        target.tvToast = null;

        // Listeners are removed because each one holds the activity; dropping only the reference
        // would leave the view still pointing at it.
        undoView.setOnClickListener(null);
        undoView = null;
        redoView.setOnClickListener(null);
        redoView = null;
        pickerView.setOnClickListener(null);
        pickerView = null;
        resetView.setOnClickListener(null);
        resetView = null;
        toEraseView.setOnClickListener(null);
        toEraseView = null;
        backView.setOnClickListener(null);
        backView = null;
        homeView.setOnClickListener(null);
        homeView = null;
        tutorialView.setOnClickListener(null);
        tutorialView = null;
        reDrawView.setOnClickListener(null);
        reDrawView = null;
        saveView.setOnClickListener(null);
        saveView = null;
    }
}
