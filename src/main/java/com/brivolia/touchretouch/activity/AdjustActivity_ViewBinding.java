/*
 * Binds AdjustActivity's view fields to views found in the given source tree and routes clicks on
 * ten of those views to the activity's single onViewClicked(View) handler. The constructor must
 * run on a layout that already holds every id used here. unbind then undoes both halves once: it
 * nulls the activity's fields and removes the click listeners. After unbind the activity's view
 * fields are null, so nothing may touch them until a new binding is made.
 */
package com.brivolia.touchretouch.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.opengl.VideoTextureView;
import com.brivolia.touchretouch.view.CenterSeekBar;
import com.brivolia.touchretouch.view.ColorSeekBar;
import com.brivolia.touchretouch.view.CustomSeekBar;

/**
 * Keeps the activity and the clickable views between construction and unbind, so unbind can clear
 * fields the activity owns and listeners the views hold.
 */
public class AdjustActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until the first unbind; unbind uses null here as its sign that
     * bindings were already cleared.
     */
    private AdjustActivity target;

    /**
     * These ten references exist only so unbind can detach the listeners. Six of them, home
     * through sure, have no matching field on the activity, so this class holds the only reference
     * to them.
     */
    private View undoView;
    private View redoView;
    private View backView;
    private View tabResetView;
    private View homeView;
    private View tutorialView;
    private View reDrawView;
    private View saveView;
    private View cancelView;
    private View sureView;

    /**
     * Every lookup is required: if an id is missing from source, or its view is not the requested
     * class, the Utils call throws IllegalStateException, and the description string names the
     * field or method in the message. A failure part way through leaves the earlier fields set and
     * the rest null.
     */
    public AdjustActivity_ViewBinding(AdjustActivity target, View source) {
        this.target = target;

        View view;
        // The view is looked up once and used for both the field and the listener. The description
        // mentions both, so a missing ivUndo is reported against the field and the click method.
        view = Utils.findRequiredView(source, R.id.ivUndo, "field 'ivUndo' and method 'onViewClicked'");
        // castView only checks and narrows the type of a view already found. A wrong widget class
        // in the layout fails here rather than at first use in the activity.
        target.ivUndo = Utils.castView(view, R.id.ivUndo, "field 'ivUndo'", ImageView.class);
        // Stored before the listener is set so unbind can later call setOnClickListener(null) on
        // this exact view.
        undoView = view;
        // DebouncingOnClickListener drops further clicks until a re-enable posted to the main
        // thread has run. For example, tapping undo and then redo within the same frame delivers
        // only the undo, across all debounced views.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Each bound click calls the same activity method, so onViewClicked must branch on
                // v.getId() to tell undo, redo, back and the others apart. The anonymous class
                // captures target, so the view keeps the activity reachable until unbind removes
                // the listener.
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
        // ivCompare only gets a field and no click binding here, unlike undo, redo and back around
        // it.
        target.ivCompare = Utils.findRequiredViewAsType(source, R.id.ivCompare, "field 'ivCompare'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onViewClicked'");
        target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.bottomBar = Utils.findRequiredViewAsType(source, R.id.bottomBar, "field 'bottomBar'", LinearLayout.class);
        target.ivImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'ivImage'", ImageView.class);
        // A VideoTextureView is expected at R.id.surfaceView; any other class there fails the cast
        // at bind time.
        target.surfaceView = Utils.findRequiredViewAsType(source, R.id.surfaceView, "field 'surfaceView'", VideoTextureView.class);
        target.tabContent = Utils.findRequiredViewAsType(source, R.id.tabContent, "field 'tabContent'", RelativeLayout.class);
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
        target.topLayout = Utils.findRequiredViewAsType(source, R.id.topLayout, "field 'topLayout'", LinearLayout.class);
        // The light, color and details sliders, from brightness through grain, are typed as
        // CenterSeekBar. Each is paired with a TextView field for its value.
        target.sbBrightness = Utils.findRequiredViewAsType(source, R.id.sbBrightness, "field 'sbBrightness'", CenterSeekBar.class);
        target.tvBrightnessValue = Utils.findRequiredViewAsType(source, R.id.tvBrightnessValue, "field 'tvBrightnessValue'", TextView.class);
        target.sbExposure = Utils.findRequiredViewAsType(source, R.id.sbExposure, "field 'sbExposure'", CenterSeekBar.class);
        target.tvExposureValue = Utils.findRequiredViewAsType(source, R.id.tvExposureValue, "field 'tvExposureValue'", TextView.class);
        target.sbContrast = Utils.findRequiredViewAsType(source, R.id.sbContrast, "field 'sbContrast'", CenterSeekBar.class);
        target.tvContrastValue = Utils.findRequiredViewAsType(source, R.id.tvContrastValue, "field 'tvContrastValue'", TextView.class);
        target.sbHightLight = Utils.findRequiredViewAsType(source, R.id.sbHightLight, "field 'sbHightLight'", CenterSeekBar.class);
        target.tvHightLightValue = Utils.findRequiredViewAsType(source, R.id.tvHightLightValue, "field 'tvHightLightValue'", TextView.class);
        target.sbShadows = Utils.findRequiredViewAsType(source, R.id.sbShadows, "field 'sbShadows'", CenterSeekBar.class);
        target.tvShadowsValue = Utils.findRequiredViewAsType(source, R.id.tvShadowsValue, "field 'tvShadowsValue'", TextView.class);
        target.lightMenu = Utils.findRequiredViewAsType(source, R.id.lightMenu, "field 'lightMenu'", ScrollView.class);
        // Temperature and tint use CustomSeekBar rather than CenterSeekBar. The layout must
        // declare that exact class, or this cast throws.
        target.sbTemp = Utils.findRequiredViewAsType(source, R.id.sbTemp, "field 'sbTemp'", CustomSeekBar.class);
        target.tvTempValue = Utils.findRequiredViewAsType(source, R.id.tvTempValue, "field 'tvTempValue'", TextView.class);
        target.sbTint = Utils.findRequiredViewAsType(source, R.id.sbTint, "field 'sbTint'", CustomSeekBar.class);
        target.tvTintValue = Utils.findRequiredViewAsType(source, R.id.tvTintValue, "field 'tvTintValue'", TextView.class);
        target.wbMenu = Utils.findRequiredViewAsType(source, R.id.wbMenu, "field 'wbMenu'", LinearLayout.class);
        target.hslMenu = Utils.findRequiredViewAsType(source, R.id.hslMenu, "field 'hslMenu'", LinearLayout.class);
        target.splitToneMenu = Utils.findRequiredViewAsType(source, R.id.splitToneMenu, "field 'splitToneMenu'", LinearLayout.class);
        target.sbVibrance = Utils.findRequiredViewAsType(source, R.id.sbVibrance, "field 'sbVibrance'", CenterSeekBar.class);
        target.tvVibranceValue = Utils.findRequiredViewAsType(source, R.id.tvVibranceValue, "field 'tvVibranceValue'", TextView.class);
        target.sbSaturation = Utils.findRequiredViewAsType(source, R.id.sbSaturation, "field 'sbSaturation'", CenterSeekBar.class);
        target.tvSaturationValue = Utils.findRequiredViewAsType(source, R.id.tvSaturationValue, "field 'tvSaturationValue'", TextView.class);
        target.sbFade = Utils.findRequiredViewAsType(source, R.id.sbFade, "field 'sbFade'", CenterSeekBar.class);
        target.tvFadeValue = Utils.findRequiredViewAsType(source, R.id.tvFadeValue, "field 'tvFadeValue'", TextView.class);
        target.colorMenu = Utils.findRequiredViewAsType(source, R.id.colorMenu, "field 'colorMenu'", LinearLayout.class);
        target.sbStructure = Utils.findRequiredViewAsType(source, R.id.sbStructure, "field 'sbStructure'", CenterSeekBar.class);
        target.tvStructureValue = Utils.findRequiredViewAsType(source, R.id.tvStructureValue, "field 'tvStructureValue'", TextView.class);
        target.sbSharpen = Utils.findRequiredViewAsType(source, R.id.sbSharpen, "field 'sbSharpen'", CenterSeekBar.class);
        target.tvSharpenValue = Utils.findRequiredViewAsType(source, R.id.tvSharpenValue, "field 'tvSharpenValue'", TextView.class);
        target.sbGlow = Utils.findRequiredViewAsType(source, R.id.sbGlow, "field 'sbGlow'", CenterSeekBar.class);
        target.tvGlowValue = Utils.findRequiredViewAsType(source, R.id.tvGlowValue, "field 'tvGlowValue'", TextView.class);
        target.sbVignette = Utils.findRequiredViewAsType(source, R.id.sbVignette, "field 'sbVignette'", CenterSeekBar.class);
        target.tvVignetteValue = Utils.findRequiredViewAsType(source, R.id.tvVignetteValue, "field 'tvVignetteValue'", TextView.class);
        target.sbGrain = Utils.findRequiredViewAsType(source, R.id.sbGrain, "field 'sbGrain'", CenterSeekBar.class);
        target.tvGrainValue = Utils.findRequiredViewAsType(source, R.id.tvGrainValue, "field 'tvGrainValue'", TextView.class);
        target.detailsMenu = Utils.findRequiredViewAsType(source, R.id.detailsMenu, "field 'detailsMenu'", ScrollView.class);
        // Hue is the one slider bound as a plain SeekBar, so any SeekBar subclass in the layout
        // passes the cast.
        target.sbHue = Utils.findRequiredViewAsType(source, R.id.sbHue, "field 'sbHue'", SeekBar.class);
        target.tvHueValue = Utils.findRequiredViewAsType(source, R.id.tvHueValue, "field 'tvHueValue'", TextView.class);
        target.hueMenu = Utils.findRequiredViewAsType(source, R.id.hueMenu, "field 'hueMenu'", LinearLayout.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
        // tabReset is stored as a plain View with no cast, so any view type at this id is
        // accepted. It is still both a field and a click source.
        view = Utils.findRequiredView(source, R.id.tabReset, "field 'tabReset' and method 'onViewClicked'");
        target.tabReset = view;
        tabResetView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.bottomView = Utils.findRequiredViewAsType(source, R.id.bottomView, "field 'bottomView'", RelativeLayout.class);
        target.mainContainer = Utils.findRequiredViewAsType(source, R.id.mainContainer, "field 'mainContainer'", RelativeLayout.class);
        target.rgTool = Utils.findRequiredViewAsType(source, R.id.rgTool, "field 'rgTool'", RadioGroup.class);
        target.rvHsl = Utils.findRequiredViewAsType(source, R.id.rvHsl, "field 'rvHsl'", RecyclerView.class);
        target.rvSplitTone = Utils.findRequiredViewAsType(source, R.id.rvSplitTone, "field 'rvSplitTone'", RecyclerView.class);
        target.tvH = Utils.findRequiredViewAsType(source, R.id.tvH, "field 'tvH'", TextView.class);
        target.tvS = Utils.findRequiredViewAsType(source, R.id.tvS, "field 'tvS'", TextView.class);
        target.tvL = Utils.findRequiredViewAsType(source, R.id.tvL, "field 'tvL'", TextView.class);
        // The H, S, L and split-tone sliders must be ColorSeekBar instances. They sit beside the
        // two RecyclerViews rvHsl and rvSplitTone.
        target.seekBarH = Utils.findRequiredViewAsType(source, R.id.seekBarH, "field 'seekBarH'", ColorSeekBar.class);
        target.seekBarS = Utils.findRequiredViewAsType(source, R.id.seekBarS, "field 'seekBarS'", ColorSeekBar.class);
        target.seekBarL = Utils.findRequiredViewAsType(source, R.id.seekBarL, "field 'seekBarL'", ColorSeekBar.class);
        target.seekBarSplitTone = Utils.findRequiredViewAsType(source, R.id.seekBarSplitTone, "field 'seekBarSplitTone'", ColorSeekBar.class);
        // lightItemLayout and detailsItemLayout are bound as plain View with no type check.
        target.lightItemLayout = Utils.findRequiredView(source, R.id.lightItemLayout, "field 'lightItemLayout'");
        target.detailsItemLayout = Utils.findRequiredView(source, R.id.detailsItemLayout, "field 'detailsItemLayout'");
        target.lightTool = Utils.findRequiredViewAsType(source, R.id.lightTool, "field 'lightTool'", RadioButton.class);
        target.splitToneTool = Utils.findRequiredViewAsType(source, R.id.splitToneTool, "field 'splitToneTool'", RadioButton.class);
        target.wbTool = Utils.findRequiredViewAsType(source, R.id.wbTool, "field 'wbTool'", RadioButton.class);
        target.hslTool = Utils.findRequiredViewAsType(source, R.id.hslTool, "field 'hslTool'", RadioButton.class);
        target.colorTool = Utils.findRequiredViewAsType(source, R.id.colorTool, "field 'colorTool'", RadioButton.class);
        target.detailsTool = Utils.findRequiredViewAsType(source, R.id.detailsTool, "field 'detailsTool'", RadioButton.class);
        target.hueTool = Utils.findRequiredViewAsType(source, R.id.hueTool, "field 'hueTool'", RadioButton.class);
        target.tvSplitToneShadows = Utils.findRequiredViewAsType(source, R.id.tvSplitToneShadows, "field 'tvSplitToneShadows'", TextView.class);
        target.tvSplitToneHighlights = Utils.findRequiredViewAsType(source, R.id.tvSplitToneHighlights, "field 'tvSplitToneHighlights'", TextView.class);
        target.tvSplitToneValue = Utils.findRequiredViewAsType(source, R.id.tvSplitToneValue, "field 'tvSplitToneValue'", TextView.class);
        (homeView = Utils.findRequiredView(source, R.id.ivHome, "method 'onViewClicked'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        (tutorialView = Utils.findRequiredView(source, R.id.ivTutorial, "method 'onViewClicked'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        (reDrawView = Utils.findRequiredView(source, R.id.ivReDraw, "method 'onViewClicked'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        (saveView = Utils.findRequiredView(source, R.id.ivSave, "method 'onViewClicked'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        (cancelView = Utils.findRequiredView(source, R.id.ivCancel, "method 'onViewClicked'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        (sureView = Utils.findRequiredView(source, R.id.ivSure, "method 'onViewClicked'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    /**
     * Calling this a second time throws IllegalStateException, so exactly one unbind is allowed
     * per binding.
     */
    @Override
    public void unbind() {
        // A local copy is needed because the field is nulled next, and the activity's fields are
        // then cleared through this local.
        AdjustActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before any other work, so a repeated call throws at the guard above instead of
        // running the clean-up twice.
        this.target = null;

        // Nulling every bound field drops the activity's references to the views, so any later use
        // of these fields in the activity hits null.
        target.ivUndo = null;
        target.ivRedo = null;
        target.ivCompare = null;
        target.ivBack = null;
        target.bottomBar = null;
        target.ivImage = null;
        target.surfaceView = null;
        target.tabContent = null;
        target.container = null;
        target.topLayout = null;
        target.sbBrightness = null;
        target.tvBrightnessValue = null;
        target.sbExposure = null;
        target.tvExposureValue = null;
        target.sbContrast = null;
        target.tvContrastValue = null;
        target.sbHightLight = null;
        target.tvHightLightValue = null;
        target.sbShadows = null;
        target.tvShadowsValue = null;
        target.lightMenu = null;
        target.sbTemp = null;
        target.tvTempValue = null;
        target.sbTint = null;
        target.tvTintValue = null;
        target.wbMenu = null;
        target.hslMenu = null;
        target.splitToneMenu = null;
        target.sbVibrance = null;
        target.tvVibranceValue = null;
        target.sbSaturation = null;
        target.tvSaturationValue = null;
        target.sbFade = null;
        target.tvFadeValue = null;
        target.colorMenu = null;
        target.sbStructure = null;
        target.tvStructureValue = null;
        target.sbSharpen = null;
        target.tvSharpenValue = null;
        target.sbGlow = null;
        target.tvGlowValue = null;
        target.sbVignette = null;
        target.tvVignetteValue = null;
        target.sbGrain = null;
        target.tvGrainValue = null;
        target.detailsMenu = null;
        target.sbHue = null;
        target.tvHueValue = null;
        target.hueMenu = null;
        target.tvName = null;
        target.tabReset = null;
        target.bottomView = null;
        target.mainContainer = null;
        target.rgTool = null;
        target.rvHsl = null;
        target.rvSplitTone = null;
        target.tvH = null;
        target.tvS = null;
        target.tvL = null;
        target.seekBarH = null;
        target.seekBarS = null;
        target.seekBarL = null;
        target.seekBarSplitTone = null;
        target.lightItemLayout = null;
        target.detailsItemLayout = null;
        target.lightTool = null;
        target.splitToneTool = null;
        target.wbTool = null;
        target.hslTool = null;
        target.colorTool = null;
        target.detailsTool = null;
        target.hueTool = null;
        target.tvSplitToneShadows = null;
        target.tvSplitToneHighlights = null;
        target.tvSplitToneValue = null;

        // Removing each listener breaks the link from the view back to the activity that the
        // captured target created. Each reference is then dropped. All ten must be non-null here,
        // which holds only if the constructor finished.
        undoView.setOnClickListener(null);
        undoView = null;
        redoView.setOnClickListener(null);
        redoView = null;
        backView.setOnClickListener(null);
        backView = null;
        tabResetView.setOnClickListener(null);
        tabResetView = null;
        homeView.setOnClickListener(null);
        homeView = null;
        tutorialView.setOnClickListener(null);
        tutorialView = null;
        reDrawView.setOnClickListener(null);
        reDrawView = null;
        saveView.setOnClickListener(null);
        saveView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
        sureView.setOnClickListener(null);
        sureView = null;
    }
}
