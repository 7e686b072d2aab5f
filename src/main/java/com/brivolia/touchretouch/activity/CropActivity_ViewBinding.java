/*
 * Connects a CropActivity to the views of its layout and sends their taps back to it. The
 * constructor looks up each view by id under source and stores it in a field of the target. The
 * clickable views also get a debouncing listener that calls the activity's onClick with the tapped
 * view. This class keeps its own reference to each clickable view, so unbind can null the
 * activity's view fields and detach those listeners, and unbind may run only once per binding.
 */
package com.brivolia.touchretouch.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.view.MyImageView;
import com.brivolia.touchretouch.view.ruler.RulerView;
import com.edmodo.cropper.CropImageView;

/**
 * Holds the bound activity and each view that got a click listener. Back, home, tutorial, redraw
 * and save have no field on the activity, so these private fields are the only way to reach them
 * for listener removal.
 */
public class CropActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind; once it is null, another unbind call throws.
     */
    private CropActivity target;

    private View backView;

    private View redoView;

    private View undoView;

    private View saveView;

    private View homeView;

    private View tutorialView;

    private View reDrawView;

    private View rotate1View;

    private View rotate2View;

    private View rotate3View;

    private View rotate4View;

    /**
     * source is the root searched for each id and target receives the fields. Every lookup is a
     * required one: a missing id or a view of the wrong class makes the Utils call throw, and the
     * error message includes the quoted description.
     */
    public CropActivity_ViewBinding(CropActivity target, View source) {
        this.target = target;

        View view;
        target.ivBackImage = Utils.findRequiredViewAsType(source, R.id.ivBackImage, "field 'ivBackImage'", ImageView.class);
        target.ivSource = Utils.findRequiredViewAsType(source, R.id.ivSource, "field 'ivSource'", MyImageView.class);
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
        target.topLayout = Utils.findRequiredViewAsType(source, R.id.topLayout, "field 'topLayout'", LinearLayout.class);
        target.mainContainer = Utils.findRequiredViewAsType(source, R.id.mainContainer, "field 'mainContainer'", LinearLayout.class);
        target.cropImageView = Utils.findRequiredViewAsType(source, R.id.cropImageView, "field 'cropImageView'", CropImageView.class);

        // Redo needs both a typed field and a click handler, so it is looked up once as a plain
        // View and cast for the field. The same instance is kept in redoView so unbind can detach
        // its listener.
        view = Utils.findRequiredView(source, R.id.ivRedo, "field 'ivRedo' and method 'onClick'");
        target.ivRedo = Utils.castView(view, R.id.ivRedo, "field 'ivRedo'", ImageView.class);
        redoView = view;
        // The anonymous listener captures target, so while it stays set the view keeps the
        // activity reachable until unbind clears it. Debouncing ignores taps that arrive before it
        // re-enables, so a double tap yields one onClick call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivUndo, "field 'ivUndo' and method 'onClick'");
        target.ivUndo = Utils.castView(view, R.id.ivUndo, "field 'ivUndo'", ImageView.class);
        undoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The compare view and the aspect-ratio views get fields only; no listener is attached to
        // them here.
        target.ivCompare = Utils.findRequiredViewAsType(source, R.id.ivCompare, "field 'ivCompare'", ImageView.class);
        target.ivScaleFree = Utils.findRequiredViewAsType(source, R.id.ivScaleFree, "field 'ivScaleFree'", ImageView.class);
        target.ivScale11 = Utils.findRequiredViewAsType(source, R.id.ivScale11, "field 'ivScale11'", ImageView.class);
        target.ivScale12 = Utils.findRequiredViewAsType(source, R.id.ivScale12, "field 'ivScale12'", ImageView.class);
        target.ivScale32 = Utils.findRequiredViewAsType(source, R.id.ivScale32, "field 'ivScale32'", ImageView.class);
        target.ivScale34 = Utils.findRequiredViewAsType(source, R.id.ivScale34, "field 'ivScale34'", ImageView.class);
        target.ivScale43 = Utils.findRequiredViewAsType(source, R.id.ivScale43, "field 'ivScale43'", ImageView.class);
        target.ivScale45 = Utils.findRequiredViewAsType(source, R.id.ivScale45, "field 'ivScale45'", ImageView.class);
        target.ivScale54 = Utils.findRequiredViewAsType(source, R.id.ivScale54, "field 'ivScale54'", ImageView.class);
        target.ivScale916 = Utils.findRequiredViewAsType(source, R.id.ivScale916, "field 'ivScale916'", ImageView.class);
        target.ivScale169 = Utils.findRequiredViewAsType(source, R.id.ivScale169, "field 'ivScale169'", ImageView.class);
        target.rulerView = Utils.findRequiredViewAsType(source, R.id.rulerView, "field 'rulerView'", RulerView.class);
        target.tvValue = Utils.findRequiredViewAsType(source, R.id.tvValue, "field 'tvValue'", TextView.class);
        // These buttons get a listener but no activity field, so onClick can tell them apart only
        // through the view it receives.
        view = Utils.findRequiredView(source, R.id.btnBack, "method 'onClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivHome, "method 'onClick'");
        homeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivTutorial, "method 'onClick'");
        tutorialView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivReDraw, "method 'onClick'");
        reDrawView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivSave, "method 'onClick'");
        saveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Each rotate button is bound for clicks here and looked up again below for
        // ivRotateViewList, so the list holds these same view instances in order 1 to 4.
        view = Utils.findRequiredView(source, R.id.ivRotate1, "method 'onClick'");
        rotate1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivRotate2, "method 'onClick'");
        rotate2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivRotate3, "method 'onClick'");
        rotate3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivRotate4, "method 'onClick'");
        rotate4View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // listFilteringNull drops null entries, but each of these lookups throws rather than
        // return null, so the list ends up with all four views.
        target.ivRotateViewList = Utils.listFilteringNull(
                Utils.findRequiredViewAsType(source, R.id.ivRotate1, "field 'ivRotateViewList'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.ivRotate2, "field 'ivRotateViewList'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.ivRotate3, "field 'ivRotateViewList'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.ivRotate4, "field 'ivRotateViewList'", ImageView.class));
    }

    @Override
    public void unbind() {
        CropActivity target = this.target;
        // The first unbind set target to null, so a second call fails fast here instead of
        // touching cleared fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Target is cleared before anything else, so a later call hits the check above even if a
        // step below throws.
        this.target = null;

        // After these assignments, any use of the activity's view fields sees null.
        target.ivBackImage = null;
        target.ivSource = null;
        target.container = null;
        target.topLayout = null;
        target.mainContainer = null;
        target.cropImageView = null;
        target.ivRedo = null;
        target.ivUndo = null;
        target.ivCompare = null;
        target.ivScaleFree = null;
        target.ivScale11 = null;
        target.ivScale12 = null;
        target.ivScale32 = null;
        target.ivScale34 = null;
        target.ivScale43 = null;
        target.ivScale45 = null;
        target.ivScale54 = null;
        target.ivScale916 = null;
        target.ivScale169 = null;
        target.rulerView = null;
        target.tvValue = null;
        target.ivRotateViewList = null;

        // Each listener is removed before its reference is dropped, because the listener still
        // refers to the activity.
        redoView.setOnClickListener(null);
        redoView = null;
        undoView.setOnClickListener(null);
        undoView = null;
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
        rotate1View.setOnClickListener(null);
        rotate1View = null;
        rotate2View.setOnClickListener(null);
        rotate2View = null;
        rotate3View.setOnClickListener(null);
        rotate3View = null;
        rotate4View.setOnClickListener(null);
        rotate4View = null;
    }
}
