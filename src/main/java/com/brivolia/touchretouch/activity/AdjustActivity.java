/*
 * Runs a photo-adjustment screen. Sliders edit light, color, white balance, HSL, hue, split-tone
 * and detail values in a shared AdjustHistory, and an OpenGL filter chain previews the result
 * live. onCreate resets that shared state and posts loadPreviewBitmap, which waits on glReadyLatch
 * until onContextReady has built the GL helpers; then initSurfaceTexture uploads the bitmap. Each
 * slider writes into adjustState.currentAdjust and calls updateTexture, and onDrawFrame renders
 * that Adjust. Opening a tool and then confirming or cancelling it pushes or restores snapshots,
 * while back and save set pendingSaveAction for the next frame to read back.
 */
package com.brivolia.touchretouch.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.image.ImageUtils;

import lib.notch.NotchScreen;
import lib.notch.WindowInsetsHelper;
import lib.common.ads.AdManager;
import app.callback.ActionCallback;
import com.prilaren.analytics.Analytics;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivolia.touchretouch.AppState;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.adapter.HslColorAdapter;
import com.brivolia.touchretouch.adapter.SplitToneColorAdapter;
import com.brivolia.touchretouch.bean.Project;
import com.brivolia.touchretouch.bean.adjust.Adjust;
import com.brivolia.touchretouch.bean.adjust.ColorIconInfo;
import com.brivolia.touchretouch.bean.adjust.HSL;
import com.brivolia.touchretouch.bean.adjust.HSLColorIcon;
import com.brivolia.touchretouch.bean.adjust.Highlight;
import com.brivolia.touchretouch.billing.VipManager;
import com.brivolia.touchretouch.data.ConfigManager;
import com.brivolia.touchretouch.data.DataManager;
import com.brivolia.touchretouch.dialog.LoadingDialog;
import com.brivolia.touchretouch.dialog.TipsDialog;
import com.brivolia.touchretouch.history.AdjustHistory;
import com.brivolia.touchretouch.history.EditHistory;
import com.brivolia.touchretouch.history.ThreadHelper;
import com.brivolia.touchretouch.retouch.model.AdjustItem;
import com.brivolia.touchretouch.opengl.VideoTextureView;
import com.brivolia.touchretouch.opengl.core.FrameBuffer;
import com.brivolia.touchretouch.opengl.core.GLContext;
import com.brivolia.touchretouch.opengl.core.GlUtils;
import com.brivolia.touchretouch.opengl.core.OverlayRenderer;
import com.brivolia.touchretouch.opengl.filter3.AdjustFilterChain;
import com.brivolia.touchretouch.support.DisplayRect;
import com.brivolia.touchretouch.support.ToastUtil;
import com.brivolia.touchretouch.ui.remote.PrefsManager;
import com.brivolia.touchretouch.view.CenterSeekBar;
import com.brivolia.touchretouch.view.ColorSeekBar;
import com.brivolia.touchretouch.view.CustomSeekBar;

import java.nio.ByteBuffer;
import java.util.Stack;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The activity serves as its own render callback and slider listener. The RenderCallback methods
 * issue GL calls from the view's render thread. The seek bar callbacks run on the main thread,
 * only change adjustState, and then request a frame.
 */
public class AdjustActivity extends EditVipActivity implements VideoTextureView.RenderCallback, SeekBar.OnSeekBarChangeListener, CenterSeekBar.OnSeekListener {
    /**
     * Wraps the source texture created in initSurfaceTexture and is passed to every updateTexture
     * call. It stays null until that GL task has run; onDrawFrame skips early frames by checking
     * textureReady, not this field.
     */
    SurfaceTexture surfaceTexture;

    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.ivUndo)
    ImageView ivUndo;
    @BindView(R.id.ivRedo)
    ImageView ivRedo;
    @BindView(R.id.ivImage)
    ImageView ivImage;
    @BindView(R.id.ivCompare)
    ImageView ivCompare;
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.surfaceView)
    VideoTextureView surfaceView;
    @BindView(R.id.tabContent)
    RelativeLayout tabContent;
    @BindView(R.id.bottomBar)
    LinearLayout bottomBar;
    @BindView(R.id.tabReset)
    View tabReset;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.topLayout)
    LinearLayout topLayout;
    @BindView(R.id.mainContainer)
    RelativeLayout mainContainer;
    @BindView(R.id.bottomView)
    RelativeLayout bottomView;


    //light
    @BindView(R.id.tvBrightnessValue)
    TextView tvBrightnessValue;
    @BindView(R.id.tvExposureValue)
    TextView tvExposureValue;
    @BindView(R.id.tvContrastValue)
    TextView tvContrastValue;
    @BindView(R.id.tvHightLightValue)
    TextView tvHightLightValue;
    @BindView(R.id.tvShadowsValue)
    TextView tvShadowsValue;
    @BindView(R.id.sbBrightness)
    CenterSeekBar sbBrightness;
    @BindView(R.id.sbExposure)
    CenterSeekBar sbExposure;
    @BindView(R.id.sbContrast)
    CenterSeekBar sbContrast;
    @BindView(R.id.sbHightLight)
    CenterSeekBar sbHightLight;
    @BindView(R.id.sbShadows)
    CenterSeekBar sbShadows;
    @BindView(R.id.lightItemLayout)
    View lightItemLayout;
    @BindView(R.id.lightMenu)
    ScrollView lightMenu;

    //splitTone
    @BindView(R.id.tvSplitToneHighlights)
    TextView tvSplitToneHighlights;
    @BindView(R.id.tvSplitToneShadows)
    TextView tvSplitToneShadows;
    @BindView(R.id.rvSplitTone)
    RecyclerView rvSplitTone;
    @BindView(R.id.tvSplitToneValue)
    TextView tvSplitToneValue;
    @BindView(R.id.seekBarSplitTone)
    ColorSeekBar seekBarSplitTone;
    @BindView(R.id.splitToneMenu)
    LinearLayout splitToneMenu;

    //wb
    @BindView(R.id.tvTempValue)
    TextView tvTempValue;
    @BindView(R.id.tvTintValue)
    TextView tvTintValue;
    @BindView(R.id.sbTemp)
    CustomSeekBar sbTemp;
    @BindView(R.id.sbTint)
    CustomSeekBar sbTint;
    @BindView(R.id.wbMenu)
    LinearLayout wbMenu;

    //hsl
    @BindView(R.id.tvH)
    TextView tvH;
    @BindView(R.id.tvS)
    TextView tvS;
    @BindView(R.id.tvL)
    TextView tvL;
    @BindView(R.id.rvHsl)
    RecyclerView rvHsl;
    @BindView(R.id.seekBarH)
    ColorSeekBar seekBarH;
    @BindView(R.id.seekBarS)
    ColorSeekBar seekBarS;
    @BindView(R.id.seekBarL)
    ColorSeekBar seekBarL;
    @BindView(R.id.hslMenu)
    LinearLayout hslMenu;

    //color
    @BindView(R.id.tvVibranceValue)
    TextView tvVibranceValue;
    @BindView(R.id.tvSaturationValue)
    TextView tvSaturationValue;
    @BindView(R.id.tvFadeValue)
    TextView tvFadeValue;
    @BindView(R.id.sbVibrance)
    CenterSeekBar sbVibrance;
    @BindView(R.id.sbSaturation)
    CenterSeekBar sbSaturation;
    @BindView(R.id.sbFade)
    CenterSeekBar sbFade;
    @BindView(R.id.colorMenu)
    LinearLayout colorMenu;

    //details
    @BindView(R.id.tvStructureValue)
    TextView tvStructureValue;
    @BindView(R.id.tvSharpenValue)
    TextView tvSharpenValue;
    @BindView(R.id.tvGlowValue)
    TextView tvGlowValue;
    @BindView(R.id.tvVignetteValue)
    TextView tvVignetteValue;
    @BindView(R.id.tvGrainValue)
    TextView tvGrainValue;
    @BindView(R.id.sbStructure)
    CenterSeekBar sbStructure;
    @BindView(R.id.sbSharpen)
    CenterSeekBar sbSharpen;
    @BindView(R.id.sbGlow)
    CenterSeekBar sbGlow;
    @BindView(R.id.sbVignette)
    CenterSeekBar sbVignette;
    @BindView(R.id.sbGrain)
    CenterSeekBar sbGrain;
    @BindView(R.id.detailsItemLayout)
    View detailsItemLayout;
    @BindView(R.id.detailsMenu)
    ScrollView detailsMenu;

    //hue
    @BindView(R.id.tvHueValue)
    TextView tvHueValue;
    @BindView(R.id.sbHue)
    SeekBar sbHue;
    @BindView(R.id.hueMenu)
    LinearLayout hueMenu;


    @BindView(R.id.rgTool)
    RadioGroup rgTool;

    @BindView(R.id.wbTool)
    RadioButton wbTool;
    @BindView(R.id.lightTool)
    RadioButton lightTool;
    @BindView(R.id.colorTool)
    RadioButton colorTool;
    @BindView(R.id.splitToneTool)
    RadioButton splitToneTool;
    @BindView(R.id.hueTool)
    RadioButton hueTool;
    @BindView(R.id.hslTool)
    RadioButton hslTool;
    @BindView(R.id.detailsTool)
    RadioButton detailsTool;

    private SplitToneColorAdapter splitToneAdapter;
    private HslColorAdapter hslAdapter;
    /**
     * Index of the selected HSL color band. paramHSL holds three floats per band, so band i uses
     * entries i*3 to i*3+2. Example: the third band, index 2, reads entries 6, 7 and 8.
     */
    private int hslIndex = 0;
    /**
     * Offscreen frame buffer, resized to the preview bitmap only when a save or return is pending,
     * so the read-back matches the bitmap rather than the surface. Created in onContextReady and
     * released in onDestroy.
     */
    private FrameBuffer renderer;
    /**
     * Draws a texture with the shared texture coordinates. onDrawFrame uses it once to show the
     * filtered result on screen, and again before glReadPixels when an action is pending.
     */
    private OverlayRenderer glProgram;
    /**
     * Applies the current Adjust and renders the source texture into the result texture. It is
     * recreated with each GL context and resized from onSizeChanged2.
     */
    private AdjustFilterChain filterRenderer;
    /**
     * Fitted size of the image inside container. ivImage and surfaceView both get these
     * dimensions, so the placeholder and the GL preview cover the same area.
     */
    private DisplayRect previewSize;
    /**
     * Bitmap being edited; its width and height decide the read-back size in onDrawFrame.
     * onRedrawConfirmed replaces it with the source bitmap and recycles the old one.
     */
    private Bitmap previewBitmap;
    /**
     * Menu view of the open tool. isMenuUnchanged and the confirm handler compare against it by
     * identity, and switchMenu(0) hides it.
     */
    View currentMenu;

    /**
     * Shared singleton holding the working Adjust, the baseline savedAdjust, the undo/redo stacks
     * and the texture ids. It outlives the activity, so onCreate clears it and onDestroy nulls its
     * Adjust fields.
     */
    AdjustHistory adjustState;

    /**
     * Looked up in onCreate from the projectId extra. Its temp dimensions size the preview, and
     * its saved flag decides whether Home asks for confirmation.
     */
    private Project project;
    /**
     * Taken from the incoming "type" extra and passed unchanged to ResultActivity.
     */
    private int actionType;
    /**
     * Id of the open tool from the TOOL_ constants, or 0 when the tool bar is showing. switchMenu,
     * the reset tab and refreshCurrentToolValues branch on it.
     */
    private int currentTool = 0;
    /**
     * renderForAction replaces this with a new dialog. The dismiss calls in the read-back path and
     * finishOnMemoryLimit act on whichever instance the field holds at that moment.
     */
    private LoadingDialog loadingDialog;
    /**
     * Set on the GL thread once the source texture exists; onDrawFrame returns early until then.
     */
    private boolean textureReady = false;
    /**
     * Sent back to the editor as the "redraw" extra. It becomes true only after the user confirms
     * discarding all edits.
     */
    private boolean redrawFlag;
    /**
     * Sent back to the editor as the "drawAgain" extra. Confirming a tool sets it to true, and a
     * confirmed redraw sets it to false.
     */
    private boolean drawAgain = true;
    /**
     * 0 means no read-back is pending, 1 returns the rendered bitmap to the editor, and 2 saves
     * the project. renderForAction writes it on the main thread, and the next onDrawFrame consumes
     * it and clears it.
     */
    private int pendingSaveAction;

    /**
     * Opens the result screen, sometimes after an ad, and trial users skip the ad entirely. For
     * everyone else a counter of saves decides. Once more than 86,400,000 ms (24 hours) have
     * passed since the stored time, the time is restamped and the counter goes back to 0. The
     * counter is then incremented, and an ad is offered on the 1st, 4th and 7th save in that
     * window. Example: saves two and three go straight through, and save four offers an ad.
     */
    private void showAdThenResult() {
        if (VipManager.canUseTrialFeatures()) {
            startResultActivity();
            return;
        }
        long now = System.currentTimeMillis();
        long lastAt = PrefsManager.getInstance().getDefault().getLong(Key.LAST_AD_TIME, 0L);
        if (now - lastAt > 86400000L) {
            PrefsManager.getInstance().getDefault().setLong(Key.LAST_AD_TIME, now);
            PrefsManager.getInstance().getDefault().setInt(Key.SAVE_TIME, 0);
        }
        int saveTime = PrefsManager.getInstance().getDefault().getInt(Key.SAVE_TIME, 0);
        saveTime++;
        PrefsManager.getInstance().getDefault().setInt(Key.SAVE_TIME, saveTime);
        if (saveTime == 1 || saveTime == 4 || saveTime == 7) {
            // When showAd returns false, the result screen is opened right here. When it returns
            // true, the code relies on onDone to open it.
            if (!AdManager.getInstance().showAd(container, null, new ActionCallback() {
                @Override
                public void onDone() {
                    startResultActivity();
                }
            })) {
                startResultActivity();
            }
        } else {
            startResultActivity();
        }
    }

    /**
     * Called from background and GL work, so the teardown is posted to the UI thread before the
     * dialog is touched or the activity finished. The caller gets RESULT_CANCELED and no data.
     */
    private void finishOnMemoryLimit() {
        runOnUiThread(() -> {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            ToastUtil.show(R.string.MemoryLimited, Toast.LENGTH_LONG);
            setResult(RESULT_CANCELED);
            finish();
        });
    }

    /**
     * Forwards the project id and the incoming type. This activity is not finished here, so it
     * stays below the result screen.
     */
    private void startResultActivity() {
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("projectId", project.id);
        intent.putExtra("type", actionType);
        startActivity(intent);
    }

    /**
     * Runs on the GL thread after a 48 ms delay. The bitmap is uploaded as a texture, its id goes
     * into the shared state, and a SurfaceTexture wrapping it is handed to the view. textureReady
     * is set before updateTexture, so the frame that call requests is not skipped.
     */
    private void initSurfaceTexture() {
        surfaceView.queueEventDelayed(() -> {
            adjustState.sourceTextureId = ImageUtils.uploadTexture(previewBitmap, -1, false);
            surfaceTexture = new SurfaceTexture(adjustState.sourceTextureId);
            textureReady = true;
            surfaceView.updateTexture(surfaceTexture);
            // The hide-and-dismiss step is queued on the GL thread behind the upload and only then
            // posted to the main thread. The static ImageView therefore stays visible until the GL
            // work queued before it has run.
            surfaceView.queueEvent(() -> ThreadHelper.runOnMainThread(() -> {
                ivImage.setVisibility(View.INVISIBLE);
                loadingDialog.dismiss();
            }));

        }, 48L);
    }

    /**
     * Starts the read-back used by back (1) and save (2). The type is stored before the redraw is
     * queued, so the frame drawn for this request finds it set. Example: Save sets 2, and
     * onDrawFrame then renders, reads the pixels, saves the project and clears the value to 0.
     */
    private void renderForAction(int defType) {
        this.pendingSaveAction = defType;
        // The event is logged only when returning to the editor with settings that differ from a
        // freshly built default Adjust.
        if (!adjustState.currentAdjust.checkSame(new Adjust()) && defType == 1) {
            Analytics.logEvent("主编辑页面_调节_确定");
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        surfaceView.queueEvent(() -> surfaceView.updateTexture(surfaceTexture));
    }

    /**
     * onContextReady counts this down. loadPreviewBitmap waits on it, so no texture is uploaded
     * before the GL helpers exist.
     */
    private CountDownLatch glReadyLatch = new CountDownLatch(1);

    /**
     * Reached through container.post in onCreate, so container has been laid out and its size can
     * feed fitRect. The work runs on a background thread after 160 ms.
     */
    private void loadPreviewBitmap() {
        ThreadHelper.runBackgroundDelayed(() -> {
            // The cast comes before the division. With integer division a 4000x3000 project would
            // give a ratio of 1 instead of about 1.333.
            float sourceRatio = (float) project.tempWidth / project.tempHeight;
            previewSize = ImageUtils.fitRect(container.getWidth(), container.getHeight(), sourceRatio);
            previewBitmap = EditHistory.instance.getCurrentBitmap();
            // A null bitmap from the edit history is treated as a memory failure, and the screen
            // closes.
            if (previewBitmap == null) {
                finishOnMemoryLimit();
            } else {
                // View sizing and the placeholder image are posted to the main thread, while this
                // background thread goes on to block on the latch.
                ThreadHelper.runOnMainThread(() -> {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(previewSize.wInt(), previewSize.hInt());
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    ivImage.setLayoutParams(layoutParams);
                    surfaceView.setLayoutParams(layoutParams);
                    ivImage.setImageBitmap(previewBitmap);
                });
                try {
                    // Waits at most 10 seconds for onContextReady. A timeout is handled like a
                    // memory failure and closes the screen.
                    if (!glReadyLatch.await(10L, TimeUnit.SECONDS)) {
                        finishOnMemoryLimit();
                    } else {
                        initSurfaceTexture();
                    }
                } catch (Exception ignored) {
                }
            }
        }, 160L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust);
        ButterKnife.bind(this);
        WindowInsetsHelper.getInstance().init(this);
        WindowInsetsHelper.getInstance().addResizeListener(this, new NotchScreen.ResizeListener() {
            @Override
            public void onResize(NotchScreen.ResizeResult result) {
                Log.i("AdjustActivity", "Is this screen notch? " + result.hasNotch);
                // Every notch rect pushes the top bar below it. With several rects, the largest
                // bottom sets the margin.
                if (result.hasNotch) {
                    int maxBottom = 0;
                    for (Rect rect : result.rects) {
                        Log.i("AdjustActivity", "notch screen Rect =  " + rect.toShortString());
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
                        maxBottom = Math.max(maxBottom, rect.bottom);
                        layoutParams.topMargin = maxBottom;
                        topLayout.setLayoutParams(layoutParams);
                    }
                }
            }
        });
        surfaceView.setRenderCallback(this);
        // The shared state is reset field by field. -1 marks that no source texture exists yet;
        // onDestroy and onRedrawConfirmed check for it before deleting. The new Adjust starts from
        // defaults.
        adjustState = AdjustHistory.instance;
        adjustState.sourceTextureId = -1;
        adjustState.currentAdjust = new Adjust();
        // The stacks are created on first use and cleared on later visits, so undo never reaches
        // edits made in an earlier instance of this screen.
        if (adjustState.undoStack == null) {
            adjustState.undoStack = new Stack<>();
        } else {
            adjustState.undoStack.clear();
        }
        if (adjustState.redoStack == null) {
            adjustState.redoStack = new Stack<>();
        } else {
            adjustState.redoStack.clear();
        }
        // A missing extra gives 0. Later code reads the project's fields without a null check, so
        // findProjectById must return a project for this id.
        final long projectId = getIntent().getLongExtra("projectId", 0);
        final String path = EditHistory.instance.currentPath;
        project = DataManager.getInstance().findProjectById(projectId);
        actionType = getIntent().getIntExtra("type", 0);
        // This dialog stays up until initSurfaceTexture finishes, or until finishOnMemoryLimit
        // closes the screen.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        // Posted so that loadPreviewBitmap runs after the first layout pass, when container has a
        // real size.
        container.post(() -> loadPreviewBitmap());

        //light
        lightMenu.post(() -> {
            lightMenu.getLayoutParams().height = (int) (lightItemLayout.getHeight() * 4.5f);
            lightMenu.requestLayout();
        });
        sbBrightness.setOnSeekListener(this);
        sbExposure.setOnSeekListener(this);
        sbContrast.setOnSeekListener(this);
        sbHightLight.setOnSeekListener(this);
        sbShadows.setOnSeekListener(this);
        // The sliders are filled from the fresh default Adjust before any tool is opened.
        refreshLightValues();
        {

            //splitTone
            splitToneAdapter = new SplitToneColorAdapter();
            splitToneAdapter.setOnColorSelectedListener(new AdjustSplitToneColorListener(this));
            // The adapter starts on the shadows palette, which matches the shadows tab selected at
            // the end of this block.
            splitToneAdapter.setColors(Highlight.shadowsColors);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            // The manager is built vertical and then switched, so the list scrolls horizontally.
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rvSplitTone.setLayoutManager(layoutManager);
            rvSplitTone.setAdapter(splitToneAdapter);

            seekBarSplitTone.setOnSeekListener(new AdjustSplitToneSeekBarListener(this));
            // Switching to the highlights tab seeds the first highlights color when none is
            // chosen. A redraw is requested only in that case, since otherwise nothing the
            // renderer reads has changed. The reset tab appears when the split-tone values now
            // differ from the baseline.
            tvSplitToneHighlights.setOnClickListener(v -> {
                if (!tvSplitToneHighlights.isSelected()) {
                    tvSplitToneHighlights.setSelected(true);
                    tvSplitToneShadows.setSelected(false);
                    Highlight hl = adjustState.currentAdjust.highlight;
                    boolean needDraw = false;
                    if (hl.highlight == null) {
                        hl.highlight = new ColorIconInfo(Highlight.highlightColors.get(0));
                        needDraw = true;
                    }
                    splitToneAdapter.setColors(Highlight.highlightColors);
                    refreshSplitTone(true);
                    if (needDraw) {
                        surfaceView.updateTexture(surfaceTexture);
                    }
                    if (!adjustState.currentAdjust.checkHighLightSame(adjustState.savedAdjust)) {
                        tabReset.setVisibility(View.VISIBLE);
                        tvName.setVisibility(View.INVISIBLE);
                    }
                }
            });
            // Mirrors the highlights handler, using the shadows palette and the shadow color.
            tvSplitToneShadows.setOnClickListener(v -> {
                if (!tvSplitToneShadows.isSelected()) {
                    tvSplitToneHighlights.setSelected(false);
                    tvSplitToneShadows.setSelected(true);
                    Highlight hl = adjustState.currentAdjust.highlight;
                    boolean needDraw = false;
                    if (hl.shadow == null) {
                        hl.shadow = new ColorIconInfo(Highlight.shadowsColors.get(0));
                        needDraw = true;
                    }
                    splitToneAdapter.setColors(Highlight.shadowsColors);
                    refreshSplitTone(true);
                    if (needDraw) {
                        surfaceView.updateTexture(surfaceTexture);
                    }
                    if (!adjustState.currentAdjust.checkHighLightSame(adjustState.savedAdjust)) {
                        tabReset.setVisibility(View.VISIBLE);
                        tvName.setVisibility(View.INVISIBLE);
                    }
                }
            });
            // Shadows is the initial tab; refreshSplitTone and switchMenu branch on which tab is
            // selected.
            tvSplitToneShadows.setSelected(true);
            tvSplitToneHighlights.setSelected(false);
        }

        //wb
        sbTemp.setOnSeekBarChangeListener(this);
        sbTint.setOnSeekBarChangeListener(this);
        sbTemp.setProgressDrawable(
                getDrawable(R.drawable.adjust_wb_bar_temp));
        sbTint.setProgressDrawable(
                getDrawable(R.drawable.adjust_wb_bar_tint));
        refreshWhiteBalanceValues();

        //hsl
        {
            hslAdapter = new HslColorAdapter();
            hslAdapter.setColors(ConfigManager.getInstance().getHslColors());


            // Band ids are treated as 1-based, so id 1 selects index 0. The three bars are
            // recolored for the band and moved to its stored values. Example: id 3 maps to
            // hslIndex 2 and reads paramHSL[6..8].
            hslAdapter.setOnHslColorSelectedListener(icon -> {
                hslIndex = icon.id - 1;
                seekBarH.setColors(Color.parseColor(icon.startH), Color.parseColor(icon.endH));
                seekBarS.setColors(Color.parseColor(icon.startS), Color.parseColor(icon.endS));
                seekBarL.setColors(Color.parseColor(icon.startL), Color.parseColor(icon.endL));
                refreshHslSeekBars(adjustState.currentAdjust.hsl.paramHSL);
            });
            // The HSL values are reset on every entry to this screen. The bars are refreshed in a
            // post so that they have been laid out when set.
            if (adjustState.currentAdjust != null) {
                if (adjustState.currentAdjust.hsl != null) {
                    if (adjustState.currentAdjust.hsl.paramHSL != null) {
                        adjustState.currentAdjust.hsl.resetHSL();
                        hslMenu.post(() -> refreshHslSeekBars(adjustState.currentAdjust.hsl.paramHSL));
                    }
                }
            }

            // hslIndex is 0 here, so the first configured band is selected and its gradients are
            // applied to the three bars.
            hslAdapter.selectColor(hslIndex);
            HSLColorIcon icon = ConfigManager.getInstance().getHslColors().get(hslIndex);
            seekBarH.setColors(Color.parseColor(icon.startH), Color.parseColor(icon.endH));
            seekBarS.setColors(Color.parseColor(icon.startS), Color.parseColor(icon.endS));
            seekBarL.setColors(Color.parseColor(icon.startL), Color.parseColor(icon.endL));

            seekBarH.setOnSeekListener(new AdjustHslBand0Listener(this));
            seekBarS.setOnSeekListener(new AdjustHslBand1Listener(this));
            seekBarL.setOnSeekListener(new AdjustHslBand2Listener(this));

            LinearLayoutManager layoutManager1 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
            rvHsl.setLayoutManager(layoutManager1);
            rvHsl.setAdapter(hslAdapter);
        }

        //color
        sbVibrance.setOnSeekListener(this);
        sbSaturation.setOnSeekListener(this);
        sbFade.setOnSeekListener(this);
        // Fade is not centered. Its neutral value is 0 and it is labelled 0..100, while vibrance
        // and saturation are neutral at 50 and labelled -100..100.
        sbFade.setCentered(false);
        refreshColorValues();

        //details
        detailsMenu.post(() -> {
            detailsMenu.getLayoutParams().height = (int) (detailsItemLayout.getHeight() * 4.5f);
            detailsMenu.requestLayout();
        });
        sbStructure.setOnSeekListener(this);
        sbSharpen.setOnSeekListener(this);
        // Glow, vignette and grain are neutral at 0 and labelled 0..100. Structure and sharpen are
        // neutral at 50.
        sbGlow.setCentered(false);
        sbVignette.setCentered(false);
        sbGrain.setCentered(false);
        sbGlow.setOnSeekListener(this);
        sbVignette.setOnSeekListener(this);
        sbGrain.setOnSeekListener(this);
        refreshDetailsValues();

        //hue
        sbHue.setOnSeekBarChangeListener(this);
        sbHue.setProgressDrawable(getDrawable(R.drawable.adjust_hsl_bar_hue));
        refreshHueValue();

        //tool
        rgTool.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.wbTool:
                    if (wbTool.isChecked()) {
                        Analytics.logEvent("主编辑页面_调节_白平衡");
                        switchMenu(TOOL_WB);
                        adjustState.saveState();
                    }
                    break;
                case R.id.lightTool:
                    if (lightTool.isChecked()) {
                        Analytics.logEvent("主编辑页面_调节_光效");
                        switchMenu(TOOL_LIGHT);
                        adjustState.saveState();
                    }
                    break;
                case R.id.colorTool:
                    if (colorTool.isChecked()) {
                        Analytics.logEvent("主编辑页面_调节_颜色");
                        switchMenu(TOOL_COLOR);
                        adjustState.saveState();
                    }
                    break;
                case R.id.splitToneTool:
                    if (splitToneTool.isChecked()) {
                        Analytics.logEvent("主编辑页面_调节_色调分离");
                        // For split tone, saveState runs before switchMenu, the reverse of the
                        // other tools. It therefore sees the Adjust before switchMenu may seed a
                        // default color.
                        adjustState.saveState();
                        switchMenu(TOOL_SPLIT_TONE);
                    }
                    break;
                case R.id.hueTool:
                    if (hueTool.isChecked()) {
                        switchMenu(TOOL_HUE);
                        adjustState.saveState();
                        Analytics.logEvent("主编辑页面_调节_色相");
                    }
                    break;
                case R.id.hslTool:
                    if (hslTool.isChecked()) {
                        Analytics.logEvent("主编辑页面_调节_HSL");
                        switchMenu(TOOL_HSL);
                        adjustState.saveState();
                    }
                    break;
                case R.id.detailsTool:
                    if (detailsTool.isChecked()) {
                        switchMenu(TOOL_DETAILS);
                        adjustState.saveState();
                        Analytics.logEvent("主编辑页面_调节_细节");
                    }
                    break;
            }
        });
        // Registered once all views are set up. Confirm and redraw notify it through
        // onStateChanged.
        adjustState.listener = new AdjustHistoryCallback(this);
        ivCompare.setOnTouchListener(new AdjustSurfaceTouchListener(this));
    }

    /**
     * Preference keys for the ad schedule: the start time of the current 24-hour window and the
     * count of saves within it.
     */
    final class Key {
        static final String LAST_AD_TIME = "lastPopAdTime";
        static final String SAVE_TIME = "saveTime";
    }

    // Updates the selected state of the given tool's button.
    static void updateToolSelection(AdjustActivity activity, int tool) {
        // Each tool id maps to its own check against neutral values. 0 or any other id changes
        // nothing.
        if (tool == TOOL_LIGHT) {
            activity.updateLightToolState();
        } else if (tool == TOOL_COLOR) {
            activity.updateColorToolState();
        } else if (tool == TOOL_DETAILS) {
            activity.updateDetailsToolState();
        } else if (tool == TOOL_HSL) {
            activity.updateHslToolState();
        } else if (tool == TOOL_WB) {
            activity.updateWbToolState();
        } else if (tool == TOOL_HUE) {
            activity.updateHueToolState();
        } else if (tool == TOOL_SPLIT_TONE) {
            activity.updateSplitToneToolState();
        }
    }

    /**
     * Compares the open menu's group of values in currentAdjust with savedAdjust and returns true
     * when they match. When updateTool is true and they differ, the matching confirm event is
     * logged. Any view that is not one of the seven menus, including null when no tool is open,
     * returns false, and callers treat that as changed.
     */
    final boolean isMenuUnchanged(View menu, boolean updateTool) {
        if (menu == lightMenu) {
            if (!adjustState.currentAdjust.checkLightSame(adjustState.savedAdjust)) {
                if (updateTool)
                    Analytics.logEvent("主编辑页面_调节_光效_确定");
                return false;
            }
            return true;
        }
        if (menu == colorMenu) {
            if (!adjustState.currentAdjust.checkColor(adjustState.savedAdjust)) {
                if (updateTool)
                    Analytics.logEvent("主编辑页面_调节_颜色_确定");
                return false;
            }
            return true;
        }
        if (menu == detailsMenu) {
            if (!adjustState.currentAdjust.checkDetails(adjustState.savedAdjust)) {
                if (updateTool)
                    Analytics.logEvent("主编辑页面_调节_细节_确定");
                return false;
            }
            return true;
        }
        if (menu == hslMenu) {
            if (!adjustState.currentAdjust.checkHslSame(adjustState.savedAdjust)) {
                if (updateTool)
                    Analytics.logEvent("主编辑页面_调节_HSL_确定");
                return false;
            }
            return true;
        }
        if (menu == wbMenu) {
            if (!adjustState.currentAdjust.checkWbSame(adjustState.savedAdjust)) {
                if (updateTool)
                    Analytics.logEvent("主编辑页面_调节_白平衡_确定");
                return false;
            }
            return true;
        }
        if (menu == hueMenu) {
            // Hue is a single int, so it is compared directly instead of through a check method.
            if (adjustState.currentAdjust.hueProgress != adjustState.savedAdjust.hueProgress) {
                if (updateTool)
                    Analytics.logEvent("主编辑页面_调节_色相_确定");
                return false;
            }
            return true;
        }
        if (menu == splitToneMenu) {
            if (!adjustState.currentAdjust.checkHighLightSame(adjustState.savedAdjust)) {
                if (updateTool)
                    Analytics.logEvent("主编辑页面_调节_色调分离_确定");
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Offsets inside one band's group of three floats in paramHSL.
     */
    private static final int INDEX_H = 0;
    private static final int INDEX_S = 1;
    private static final int INDEX_L = 2;

    /**
     * Reads the selected band from currentAdjust. It has the same effect as
     * refreshHslSeekBars(currentAdjust.hsl.paramHSL).
     */
    private void refreshHslValues() {
        seekBarH.setProgress(adjustState.currentAdjust.hsl.paramHSL[hslIndex * 3 + INDEX_H]);
        seekBarS.setProgress(adjustState.currentAdjust.hsl.paramHSL[hslIndex * 3 + INDEX_S]);
        seekBarL.setProgress(adjustState.currentAdjust.hsl.paramHSL[hslIndex * 3 + INDEX_L]);
        updateHslText(adjustState.currentAdjust.hsl.paramHSL);
    }

    /**
     * updateHslToolState treats 0.5 as neutral for the stored band values. Each value is
     * multiplied by 100 before interpolate maps it to the -100..100 label, the same scale as the
     * integer progress fields.
     */
    final void updateHslText(float[] hsl) {
        tvH.setText(String.valueOf((int) adjustState.interpolate(hsl[hslIndex * 3] * 100, -100, 100)));
        tvS.setText(String.valueOf((int) adjustState.interpolate(hsl[hslIndex * 3 + 1] * 100, -100, 100)));
        tvL.setText(String.valueOf((int) adjustState.interpolate(hsl[hslIndex * 3 + 2] * 100, -100, 100)));
    }

    /**
     * Takes the array as a parameter and reads slots hslIndex*3, +1 and +2. Example: band 1 reads
     * entries 3, 4 and 5.
     */
    private void refreshHslSeekBars(float[] hsl) {
        seekBarH.setProgress(hsl[hslIndex * 3]);
        seekBarS.setProgress(hsl[hslIndex * 3 + 1]);
        seekBarL.setProgress(hsl[hslIndex * 3 + 2]);
        updateHslText(hsl);
    }

    // Called by the HSL slider listeners.
    void setHslParam(int band, float val) {
        setHslParam(this, band, val);
    }

    // Stores one H/S/L value of the selected color band.
    static void setHslParam(AdjustActivity activity, int band, float val) {
        // If any level is null, the write is dropped silently. No frame is requested here.
        Adjust adjust = activity.adjustState.currentAdjust;
        if (adjust != null) {
            HSL hsl = adjust.hsl;
            if (hsl != null) {
                float[] paramHSL = hsl.paramHSL;
                if (paramHSL != null) {
                    // band is 0, 1 or 2 as in INDEX_H, INDEX_S and INDEX_L. Example: hslIndex 4
                    // and band 1 write paramHSL[13].
                    paramHSL[activity.hslIndex * 3 + band] = val;
                }
            }
        }
    }

    /**
     * Hue is neutral at 0, so any other value marks the hue tool as in use.
     */
    private void updateHueToolState() {
        if (adjustState.currentAdjust.hueProgress == 0) {
            hueTool.setSelected(false);
        } else {
            hueTool.setSelected(true);
        }
    }

    /**
     * The tool is marked when any band value, truncated to a whole percent, is not 50. Example:
     * 0.505 gives 50 and counts as neutral, while 0.49 gives 49 and marks the tool. An empty array
     * leaves it unmarked.
     */
    private void updateHslToolState() {
        boolean isSelected = false;
        float[] fs = adjustState.currentAdjust.hsl.paramHSL;
        for (float f : fs) {
            if ((int) ((f) * 100) != 50) {
                isSelected = true;
                break;
            }
        }
        hslTool.setSelected(isSelected);
    }

    /**
     * Tool ids, with 0 meaning no tool is open. The values only need to differ from one another
     * and from 0.
     */
    private static final int TOOL_LIGHT = 1;
    private static final int TOOL_SPLIT_TONE = 2;
    private static final int TOOL_WB = 3;
    private static final int TOOL_HSL = 4;
    private static final int TOOL_COLOR = 5;
    private static final int TOOL_DETAILS = 6;
    private static final int TOOL_HUE = 7;

    /**
     * Opens the tool with the given id, or closes the open one when the id is 0, and returns at
     * once if that tool is already current. Each open case shows its menu and bottomView, hides
     * bottomBar, sets the title and refreshes its controls from currentAdjust. Only the 0 case
     * hides currentMenu.
     */
    private void switchMenu(int id) {
        if (currentTool == id) return;
        // The reset tab is hidden on every switch. The split-tone case shows it again only when
        // its values already differ from the baseline.
        tabReset.setVisibility(View.INVISIBLE);
        tvName.setVisibility(View.VISIBLE);
        boolean draw = false;
        switch (id) {
            case TOOL_LIGHT:
                currentMenu = lightMenu;
                lightMenu.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.INVISIBLE);
                tvName.setText(R.string.Light);
                refreshLightValues();
                break;
            case TOOL_SPLIT_TONE:
                currentMenu = splitToneMenu;
                splitToneMenu.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.INVISIBLE);
                tvName.setText(R.string.SplitTone);
                // The selected split-tone tab gets its palette's first color when empty, so the
                // slider has a color to show. A redraw is requested only if a color was added.
                if (tvSplitToneShadows.isSelected()) {
                    Highlight hl = adjustState.currentAdjust.highlight;
                    if (hl.shadow == null) {
                        hl.shadow = new ColorIconInfo(Highlight.shadowsColors.get(0));
                        draw = true;
                    }
                } else {
                    Highlight hl = adjustState.currentAdjust.highlight;
                    if (hl.highlight == null) {
                        hl.highlight = new ColorIconInfo(Highlight.highlightColors.get(0));
                        draw = true;
                    }
                }
                refreshSplitTone(true);
                if (!adjustState.currentAdjust.checkHighLightSame(adjustState.savedAdjust)) {
                    tabReset.setVisibility(View.VISIBLE);
                    tvName.setVisibility(View.INVISIBLE);
                }
                if (draw) {
                    surfaceView.updateTexture(surfaceTexture);
                }
                break;
            case TOOL_WB:
                currentMenu = wbMenu;
                wbMenu.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.INVISIBLE);
                tvName.setText(R.string.WB);

                refreshWhiteBalanceValues();
                break;
            case TOOL_HSL:
                currentMenu = hslMenu;
                hslMenu.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.INVISIBLE);
                tvName.setText(R.string.HSL);
                refreshHslValues();
                break;
            case TOOL_COLOR:
                currentMenu = colorMenu;
                colorMenu.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.INVISIBLE);
                tvName.setText(R.string.Color);
                refreshColorValues();
                break;
            case TOOL_DETAILS:
                currentMenu = detailsMenu;
                detailsMenu.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.INVISIBLE);
                tvName.setText(R.string.Details);
                refreshDetailsValues();
                break;
            case TOOL_HUE:
                currentMenu = hueMenu;
                hueMenu.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.INVISIBLE);
                tvName.setText(R.string.Hue);
                refreshHueValue();
                break;
            case 0:
                // Clearing the radio check fires the group listener with an id that matches no
                // case, so it does not reopen a tool.
                rgTool.clearCheck();
                // When no menu has ever been opened there is nothing to hide, and the bars keep
                // their current visibility.
                if (currentMenu != null) {
                    currentMenu.setVisibility(View.GONE);

                    bottomView.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.VISIBLE);
                }
                break;
        }
        currentTool = id;
    }

    /**
     * Vibrance and saturation are labelled -100..100 around their centre, and fade 0..100.
     */
    private void refreshColorValues() {
        sbVibrance.setProgress(adjustState.currentAdjust.vibranceProgress);
        sbSaturation.setProgress(adjustState.currentAdjust.saturationProgress);
        sbFade.setProgress(adjustState.currentAdjust.fadeProgress);
        tvVibranceValue.setText(String.valueOf((int) adjustState.interpolate(adjustState.currentAdjust.vibranceProgress, -100, 100)));
        tvSaturationValue.setText(String.valueOf((int) adjustState.interpolate(adjustState.currentAdjust.saturationProgress, -100, 100)));
        tvFadeValue.setText(String.valueOf((int) adjustState.interpolate(adjustState.currentAdjust.fadeProgress, 0, 100)));
    }

    /**
     * Neutral values are 50 for vibrance and saturation and 0 for fade; anything else marks the
     * color tool.
     */
    private void updateColorToolState() {
        if (adjustState.currentAdjust.vibranceProgress == 50 && adjustState.currentAdjust.saturationProgress == 50 && adjustState.currentAdjust.fadeProgress == 0) {
            colorTool.setSelected(false);
        } else {
            colorTool.setSelected(true);
        }
    }

    /**
     * Shows the split-tone slider for the selected tab, or hides it when that tab has no color
     * yet. Stored progress is on a 0..100 scale and the ColorSeekBar takes 0..1. Example: 37.5
     * becomes 0.375 on the bar, and the label shows 37. When updateSelectState is true, the
     * adapter highlights the position returned by indexOf.
     */
    final void refreshSplitTone(boolean updateSelectState) {
        int colorIndex;
        if (tvSplitToneShadows.isSelected()) {
            Highlight hl = adjustState.currentAdjust.highlight;
            ColorIconInfo shadow = hl.shadow;
            colorIndex = Highlight.shadowsColors.indexOf(shadow);
            if (shadow == null) {
                tvSplitToneValue.setVisibility(View.INVISIBLE);
                seekBarSplitTone.setVisibility(View.INVISIBLE);
            } else {
                tvSplitToneValue.setVisibility(View.VISIBLE);
                seekBarSplitTone.setVisibility(View.VISIBLE);
                seekBarSplitTone.setColors(shadow.getColorStartL(), shadow.getColorEndL());
                seekBarSplitTone.setProgress(shadow.getProgress() / 100.0f);
                tvSplitToneValue.setText("" + (int) shadow.getProgress());
            }
        } else {
            Highlight hl = adjustState.currentAdjust.highlight;
            ColorIconInfo highlight = hl.highlight;
            colorIndex = Highlight.highlightColors.indexOf(highlight);
            if (highlight == null) {
                tvSplitToneValue.setVisibility(View.INVISIBLE);
                seekBarSplitTone.setVisibility(View.INVISIBLE);
            } else {
                tvSplitToneValue.setVisibility(View.VISIBLE);
                seekBarSplitTone.setVisibility(View.VISIBLE);
                seekBarSplitTone.setColors(highlight.getColorStartL(), highlight.getColorEndL());
                seekBarSplitTone.setProgress(highlight.getProgress() / 100.0f);
                tvSplitToneValue.setText("" + (int) highlight.getProgress());
            }
        }
        if (updateSelectState) {
            splitToneAdapter.selectColor(colorIndex);
        }
    }

    /**
     * Both white balance values are labelled -100..100.
     */
    private void refreshWhiteBalanceValues() {
        sbTemp.setProgress(adjustState.currentAdjust.tempProgress);
        sbTint.setProgress(adjustState.currentAdjust.tintProgress);
        tvTempValue.setText(String.valueOf((int) adjustState.interpolate(adjustState.currentAdjust.tempProgress, -100, 100)));
        tvTintValue.setText(String.valueOf((int) adjustState.interpolate(adjustState.currentAdjust.tintProgress, -100, 100)));
    }

    /**
     * Temperature and tint are both neutral at 50.
     */
    private void updateWbToolState() {
        Adjust adjust = adjustState.currentAdjust;
        if (adjust.tempProgress == 50 && adjust.tintProgress == 50) {
            wbTool.setSelected(false);
        } else {
            wbTool.setSelected(true);
        }
    }

    /**
     * Structure and sharpen are labelled -100..100, and glow, vignette and grain 0..100.
     */
    private void refreshDetailsValues() {
        sbStructure.setProgress(adjustState.currentAdjust.structureProgress);
        sbSharpen.setProgress(adjustState.currentAdjust.sharpenProgress);
        sbGlow.setProgress(adjustState.currentAdjust.glowProgress);
        sbVignette.setProgress(adjustState.currentAdjust.vignetteProgress);
        sbGrain.setProgress(adjustState.currentAdjust.grainProgress);

        tvStructureValue.setText(String.valueOf((int) adjustState.interpolate(adjustState.currentAdjust.structureProgress, -100, 100)));
        tvSharpenValue.setText(String.valueOf((int) adjustState.interpolate(adjustState.currentAdjust.sharpenProgress, -100, 100)));
        tvGlowValue.setText(String.valueOf((int) adjustState.interpolate(adjustState.currentAdjust.glowProgress, 0, 100)));
        tvVignetteValue.setText(String.valueOf((int) adjustState.interpolate(adjustState.currentAdjust.vignetteProgress, 0, 100)));
        tvGrainValue.setText(String.valueOf((int) adjustState.interpolate(adjustState.currentAdjust.grainProgress, 0, 100)));
    }

    /**
     * Hue is labelled 0..100, with 0 as neutral.
     */
    private void refreshHueValue() {
        sbHue.setProgress(adjustState.currentAdjust.hueProgress);
        tvHueValue.setText(String.valueOf((int) adjustState.interpolate(adjustState.currentAdjust.hueProgress, 0, 100)));
    }

    /**
     * All five light values are centered and labelled -100..100.
     */
    private void refreshLightValues() {
        sbBrightness.setProgress(adjustState.currentAdjust.brightnessProgress);
        sbExposure.setProgress(adjustState.currentAdjust.exposureProgress);
        sbContrast.setProgress(adjustState.currentAdjust.contrastProgress);
        sbHightLight.setProgress(adjustState.currentAdjust.highlightsProgress);
        sbShadows.setProgress(adjustState.currentAdjust.shadowsProgress);

        tvBrightnessValue.setText(String.valueOf((int) adjustState.interpolate(adjustState.currentAdjust.brightnessProgress, -100, 100)));
        tvExposureValue.setText(String.valueOf((int) adjustState.interpolate(adjustState.currentAdjust.exposureProgress, -100, 100)));
        tvContrastValue.setText(String.valueOf((int) adjustState.interpolate(adjustState.currentAdjust.contrastProgress, -100, 100)));
        tvHightLightValue.setText(String.valueOf((int) adjustState.interpolate(adjustState.currentAdjust.highlightsProgress, -100, 100)));
        tvShadowsValue.setText(String.valueOf((int) adjustState.interpolate(adjustState.currentAdjust.shadowsProgress, -100, 100)));
    }

    /**
     * One handler serves all the bar buttons and dispatches on the view id.
     */
    @OnClick({R.id.ivBack, R.id.ivHome, R.id.ivUndo, R.id.ivRedo, R.id.ivReDraw,
            R.id.ivTutorial, R.id.ivSave, R.id.ivSure, R.id.tabReset, R.id.ivCancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Back renders the adjusted image and returns it to the editor through the read-back
            // in onDrawFrame.
            case R.id.ivBack:
                renderForAction(1);
                break;
            case R.id.ivHome:
                // An unsaved project needs confirmation before going home. In both branches this
                // screen is only covered by MainActivity, not finished.
                if (!project.saved) {
                    final TipsDialog tipsDialog = new TipsDialog(this, getString(R.string.give_up),
                            getString(R.string.yes_tip), getString(R.string.no_tip));
                    tipsDialog.show();
                    tipsDialog.setConfirmListener(() -> {
                        Intent intent = new Intent(AdjustActivity.this, MainActivity.class);
                        tipsDialog.dismiss();
                        startActivity(intent);
                    });
                } else {
                    startActivity(new Intent(this, MainActivity.class));
                }
                break;
            // Undo and redo are delegated to the shared history.
            case R.id.ivUndo:
                adjustState.undo();
                break;
            case R.id.ivRedo:
                adjustState.redo();
                break;
            // Redraw discards the adjustments only after the user confirms the dialog.
            case R.id.ivReDraw:
                final TipsDialog dialog = new TipsDialog(this, getString(R.string.give_up),
                        getString(R.string.yes_tip), getString(R.string.no_tip));
                dialog.show();
                dialog.setConfirmListener(() -> onRedrawConfirmed(dialog));
                break;
            case R.id.ivTutorial:
                startActivity(new Intent(this, GuideActivity.class));
                break;
            case R.id.ivSave:
                renderForAction(2);
                break;
            // Confirm first marks or unmarks the open tool's button from its neutral check, then
            // logs if the values changed, then commits them.
            case R.id.ivSure:
                if (currentMenu == lightMenu) {
                    updateLightToolState();
                } else if (currentMenu == colorMenu) {
                    updateColorToolState();
                } else if (currentMenu == detailsMenu) {
                    updateDetailsToolState();
                } else if (currentMenu == hslMenu) {
                    updateHslToolState();
                } else if (currentMenu == wbMenu) {
                    updateWbToolState();
                } else if (currentMenu == hueMenu) {
                    updateHueToolState();
                } else if (currentMenu == splitToneMenu) {
                    updateSplitToneToolState();
                }
                isMenuUnchanged(currentMenu, true);
                AdjustHistory history = adjustState;
                int tool = currentTool;
                // The stack keeps the Adjust object that was just edited. Editing continues on a
                // new Adjust built from it, not on the object the stack now holds.
                history.undoStack.add(new AdjustItem(tool, history.currentAdjust));
                history.currentAdjust = new Adjust(history.currentAdjust);
                // A commit starts a new branch, so the redo entries are dropped. The baseline is
                // cleared because switchMenu(0) below closes the tool.
                history.savedAdjust = null;
                history.redoStack.clear();
                AdjustHistory.AdjustHistoryListener historyListener = history.listener;
                if (historyListener != null) {
                    historyListener.onStateChanged(false, true);
                }
                switchMenu(0);
                // After a confirm, the editor is told to draw again through the drawAgain extra.
                drawAgain = true;
                break;
            case R.id.ivCancel:
                // Cancel puts the baseline back as the working Adjust and redraws, dropping the
                // tool's unconfirmed changes.
                adjustState.currentAdjust = adjustState.savedAdjust;
                switchMenu(0);
                surfaceView.updateTexture(surfaceTexture);
                break;
            case R.id.tabReset:
                // The first switch only logs. The second restores the open tool's group to its
                // defaults and leaves the other groups untouched. With no tool open, neither
                // switch matches.
                switch (currentTool) {
                    case TOOL_LIGHT:
                        Analytics.logEvent("主编辑页面_调节_光效_重置");
                        break;
                    case TOOL_SPLIT_TONE:
                        Analytics.logEvent("主编辑页面_调节_色调分离_重置");
                        break;
                    case TOOL_WB:
                        Analytics.logEvent("主编辑页面_调节_白平衡_重置");
                        break;
                    case TOOL_HSL:
                        Analytics.logEvent("主编辑页面_调节_HSL_重置");
                        break;
                    case TOOL_COLOR:
                        Analytics.logEvent("主编辑页面_调节_颜色_重置");
                        break;
                    case TOOL_DETAILS:
                        Analytics.logEvent("主编辑页面_调节_细节_重置");
                        break;
                    case TOOL_HUE:
                        Analytics.logEvent("主编辑页面_调节_色相_重置");
                        break;
                }
                switch (currentTool) {
                    case TOOL_LIGHT:
                        adjustState.currentAdjust.setLightDefault();
                        break;
                    case TOOL_SPLIT_TONE:
                        adjustState.currentAdjust.setSplitToneDefault();
                        break;
                    case TOOL_WB:
                        adjustState.currentAdjust.setWBDefault();
                        break;
                    case TOOL_HSL:
                        adjustState.currentAdjust.setHSLDefault();
                        break;
                    case TOOL_COLOR:
                        adjustState.currentAdjust.setColorDefault();
                        break;
                    case TOOL_DETAILS:
                        adjustState.currentAdjust.setDetailsDefault();
                        break;
                    case TOOL_HUE:
                        adjustState.currentAdjust.setHueDefault();
                        break;
                }
                // The sliders are refreshed from the reset values. The reset tab is hidden because
                // the group is back at its defaults.
                refreshCurrentToolValues();
                tabReset.setVisibility(View.INVISIBLE);
                tvName.setVisibility(View.VISIBLE);
                surfaceView.updateTexture(surfaceTexture);
                break;
        }
    }

    /**
     * The split-tone tool counts as used when the highlight or the shadow color exists with a
     * whole-number progress other than 0. A chosen color at 0.4 still counts as unused.
     */
    private void updateSplitToneToolState() {
        ColorIconInfo high = adjustState.currentAdjust.highlight.highlight;
        if (high != null && ((int) high.getProgress()) != 0) {
            splitToneTool.setSelected(true);
        } else {
            ColorIconInfo shadow = adjustState.currentAdjust.highlight.shadow;
            if (shadow != null && ((int) shadow.getProgress()) != 0) {
                splitToneTool.setSelected(true);
            } else {
                splitToneTool.setSelected(false);
            }
        }
    }

    /**
     * Discards every edit and adjustment and restarts from the source bitmap; the editor learns
     * this from redrawFlag true and drawAgain false. The back bitmap becomes a mutable copy of the
     * source. Both history stacks and both Adjusts are reset before the GL texture is replaced.
     */
    public void onRedrawConfirmed(TipsDialog dialog) {
        redrawFlag = true;
        drawAgain = false;
        EditHistory history = EditHistory.instance;
        history.setBackBitmap(history.getSourceBitmap().copy(history.getSourceBitmap().getConfig(), true));
        // Recycling is skipped when the preview already is the source bitmap, because that bitmap
        // is reused right below.
        if (previewBitmap != history.sourceBitmap) {
            if (previewBitmap != null && !previewBitmap.isRecycled()) {
                previewBitmap.recycle();
            }
        }
        previewBitmap = history.sourceBitmap;
        // The views are resized only when the project's temp dimensions differ from AppState's.
        // The ratio then comes from the source bitmap itself.
        if (project.tempHeight != AppState.imageHeight || project.tempWidth != AppState.imageWidth) {
            float sourceRatio = (float) previewBitmap.getWidth() / previewBitmap.getHeight();
            previewSize = ImageUtils.fitRect(container.getWidth(), container.getHeight(), sourceRatio);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(previewSize.wInt(), previewSize.hInt());
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            ivImage.setLayoutParams(layoutParams);
            surfaceView.setLayoutParams(layoutParams);
        }
        AppState.applyProject(project);
        ivImage.setImageBitmap(previewBitmap);
        adjustState.undoStack.clear();
        adjustState.redoStack.clear();
        adjustState.currentAdjust = new Adjust();
        // The baseline is a separate Adjust built from the fresh defaults, so an open tool
        // compares its values against defaults.
        adjustState.savedAdjust = new Adjust(adjustState.currentAdjust);

        AdjustHistory.AdjustHistoryListener historyListener = adjustState.listener;
        if (historyListener != null) {
            historyListener.onStateChanged(true, true);
        }
        refreshCurrentToolValues();
        tvName.setVisibility(View.VISIBLE);
        tabReset.setVisibility(View.INVISIBLE);
        // Every tool indicator is cleared, since all groups are back at their defaults.
        colorTool.setSelected(false);
        splitToneTool.setSelected(false);
        detailsTool.setSelected(false);
        hslTool.setSelected(false);
        hueTool.setSelected(false);
        lightTool.setSelected(false);
        wbTool.setSelected(false);
        filterRenderer.reset();
        // Texture work is queued to the GL thread, where the context is current. The new texture
        // id replaces the old one in the shared state before a frame is requested.
        surfaceView.queueEvent(() -> {
            // The old source texture is removed on the GL thread before a new one is uploaded from
            // the source bitmap.
            if (adjustState.sourceTextureId != -1) {
                GLES20.glDeleteTextures(1, new int[]{adjustState.sourceTextureId}, 0);
            }
            adjustState.sourceTextureId = ImageUtils.uploadTexture(previewBitmap, -1, false);
            surfaceView.updateTexture(surfaceTexture);
        });
        dialog.dismiss();
    }

    /**
     * Reloads the open tool's controls from currentAdjust. With no tool open it does nothing.
     */
    public void refreshCurrentToolValues() {
        switch (currentTool) {
            case TOOL_LIGHT:
                refreshLightValues();
                break;
            case TOOL_COLOR:
                refreshColorValues();
                break;
            case TOOL_DETAILS:
                refreshDetailsValues();
                break;
            case TOOL_WB:
                refreshWhiteBalanceValues();
                break;
            case TOOL_HUE:
                refreshHueValue();
                break;
            case TOOL_HSL:
                refreshHslValues();
                break;
            case TOOL_SPLIT_TONE:
                refreshSplitTone(true);
                break;
        }
    }

    /**
     * With a tool open, Back works like Cancel. Otherwise it works like the back button and
     * returns the rendered image.
     */
    @Override
    public void onBackPressed() {
        if (currentTool != 0) {
            adjustState.currentAdjust = adjustState.savedAdjust;
            switchMenu(0);
            surfaceView.updateTexture(surfaceTexture);
        } else {
            renderForAction(1);
        }
    }

    /**
     * Releases the GL helpers and the SurfaceTexture, stops rendering, and nulls the shared
     * Adjusts so they do not linger in the singleton. -1 marks a texture id that was never
     * assigned, so only real ids are deleted.
     */
    @Override
    protected void onDestroy() {
        if (renderer != null) {
            renderer.release();
        }
        if (surfaceView != null) {
            surfaceView.stopRendering();
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        if (glProgram != null) {
            glProgram.release();
        }
        if (filterRenderer != null) {
            filterRenderer.release();
        }
        if (adjustState != null) {
            adjustState.currentAdjust = null;
            adjustState.savedAdjust = null;
            if (adjustState.resultTextureId != -1) {
                GLES20.glDeleteTextures(1, new int[]{adjustState.resultTextureId}, 0);
            }
            if (adjustState.sourceTextureId != -1) {
                GLES20.glDeleteTextures(1, new int[]{adjustState.sourceTextureId}, 0);
            }
        }
        super.onDestroy();
    }

    /**
     * Passes the surface size to the filter chain so that its output matches the view.
     */
    @Override
    public void onSizeChanged2(int width, int height) {
        filterRenderer.setSize(width, height);
    }

    /**
     * Called once a GL context is ready. The GL helpers are created here, and only afterwards is
     * the latch released, so loadPreviewBitmap uploads no texture before they exist.
     */
    @Override
    public void onContextReady(GLContext context) {
        filterRenderer = new AdjustFilterChain();
        glProgram = new OverlayRenderer();
        renderer = new FrameBuffer();
        if (glReadyLatch != null && glReadyLatch.getCount() > 0) {
            glReadyLatch.countDown();
        }
        Log.d("AdjustActivity", "onGLSurfaceCreated: ");
    }

    /**
     * Applies currentAdjust, renders the source texture into resultTextureId and draws it on
     * screen. When a back or save is pending, the result is drawn again at bitmap size and read
     * back into a Bitmap.
     */
    @Override
    public void onDrawFrame(SurfaceTexture texture) {
        // Frames arriving before initSurfaceTexture has uploaded the source texture are skipped,
        // because sourceTextureId would still be -1.
        if (!textureReady) {
            return;
        }
        filterRenderer.apply(adjustState.currentAdjust);
        adjustState.resultTextureId = filterRenderer.render(adjustState.sourceTextureId, GlUtils.width, GlUtils.height);
        glProgram.draw(null, null,
                GlUtils.textureCoordBuffer,
                null, adjustState.resultTextureId);
        Log.d("AdjustActivity", "onDrawFrame: 绘制 ");
        // The action is copied and cleared before any work, so each request gives a single
        // read-back even if more frames follow.
        if (pendingSaveAction != 0) {
            int action = pendingSaveAction;
            pendingSaveAction = 0;
            // The frame buffer and viewport are set to the bitmap's size, so glReadPixels returns
            // one pixel per bitmap pixel.
            renderer.setSize(previewBitmap.getWidth(), previewBitmap.getHeight());
            GLES20.glViewport(0, 0, previewBitmap.getWidth(), previewBitmap.getHeight());
            glProgram.draw(null, null,
                    GlUtils.textureCoordBuffer,
                    null, adjustState.resultTextureId);
            int w = previewBitmap.getWidth();
            int h = previewBitmap.getHeight();
            // RGBA with unsigned bytes takes four bytes per pixel. Example: a 2000x1500 bitmap
            // needs 12,000,000 bytes of direct memory.
            ByteBuffer buffer = ByteBuffer.allocateDirect(w * h * 4);
            GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
            Bitmap original = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            original.copyPixelsFromBuffer(buffer);
            // glReadPixels returns rows bottom-up. A 180-degree turn followed by a horizontal flip
            // amounts to a vertical flip, which puts the top row back on top.
            Bitmap result = ImageUtils.rotateBitmap(original, 180);
            Bitmap flipped = ImageUtils.flipHorizontal(result);

            // Only the rotated intermediate is freed here. flipped is a separate bitmap produced
            // from it.
            if (!result.isRecycled()) {
                result.recycle();
            }
            // A null result from the flip is treated as running out of memory. The screen stays
            // open, and the user sees a short toast.
            if (flipped == null) {
                ThreadHelper.runOnMainThreadDelayed(() -> {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ToastUtil.show(R.string.MemoryLimited, Toast.LENGTH_SHORT);
                }, 0L);
            } else {
                // For action 1 the bitmap is handed to EditHistory and not recycled here. The
                // result intent carries both draw flags.
                if (action == 1) {
                    EditHistory.instance.setCurrentBitmap(flipped);
                    ThreadHelper.runOnMainThreadDelayed(() -> {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        Intent data = new Intent(this, EditActivity.class);
                        data.putExtra("redraw", redrawFlag);
                        data.putExtra("drawAgain", drawAgain);
                        setResult(RESULT_OK, data);
                        finish();
                    }, 0L);
                } else if (action == 2) {
                    // For action 2 the bitmap is saved first and recycled afterwards. The ad and
                    // result flow then runs on the main thread.
                    project.saveProject(flipped);
                    project.saved = true;
                    if (!flipped.isRecycled()) {
                        flipped.recycle();
                    }
                    ThreadHelper.runOnMainThreadDelayed(() -> {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        showAdThenResult();
                    }, 0L);
                }
            }
            // Runs for every pending action, including the memory failure path.
            renderer.unbind();
        }
    }

    @Override
    public void onFrameEnd() {
    }

    /**
     * Android also calls this for setProgress from code, with fromUser false. That flag is not
     * checked, so the refresh methods write the same value back and request a frame. Temperature
     * and tint are labelled -100..100, and hue 0..100.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == sbTemp) {
            adjustState.currentAdjust.tempProgress = progress;
            tvTempValue.setText(String.valueOf((int) adjustState.interpolate(adjustState.currentAdjust.tempProgress, -100, 100)));
        } else if (seekBar == sbTint) {
            adjustState.currentAdjust.tintProgress = progress;
            tvTintValue.setText(String.valueOf((int) adjustState.interpolate(adjustState.currentAdjust.tintProgress, -100, 100)));
        } else if (seekBar == sbHue) {
            adjustState.currentAdjust.hueProgress = progress;
            tvHueValue.setText(String.valueOf((int) adjustState.interpolate(adjustState.currentAdjust.hueProgress, 0, 100)));
        }
        surfaceView.updateTexture(surfaceTexture);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * When a drag ends, the title gives way to the reset tab if the open menu's values differ from
     * the baseline. The title comes back when they match again.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (!isMenuUnchanged(currentMenu, false)) {
            tvName.setVisibility(View.INVISIBLE);
            tabReset.setVisibility(View.VISIBLE);
        } else {
            tvName.setVisibility(View.VISIBLE);
            tabReset.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Each CenterSeekBar writes its own field of currentAdjust and updates its label. A frame is
     * requested whichever bar reported. Fade, glow, vignette and grain use the 0..100 label range,
     * and the rest use -100..100.
     */
    @Override
    public void onCenterSeekBarProgress(CenterSeekBar view, int progress) {
        if (view == sbBrightness) {
            adjustState.currentAdjust.brightnessProgress = progress;
            tvBrightnessValue.setText(String.valueOf((int) adjustState.interpolate(adjustState.currentAdjust.brightnessProgress, -100, 100)));
        } else if (view == sbExposure) {
            adjustState.currentAdjust.exposureProgress = progress;
            tvExposureValue.setText(String.valueOf((int) adjustState.interpolate(adjustState.currentAdjust.exposureProgress, -100, 100)));
        } else if (view == sbContrast) {
            adjustState.currentAdjust.contrastProgress = progress;
            tvContrastValue.setText(String.valueOf((int) adjustState.interpolate(adjustState.currentAdjust.contrastProgress, -100, 100)));
        } else if (view == sbHightLight) {
            adjustState.currentAdjust.highlightsProgress = progress;
            tvHightLightValue.setText(String.valueOf((int) adjustState.interpolate(adjustState.currentAdjust.highlightsProgress, -100, 100)));
        } else if (view == sbShadows) {
            adjustState.currentAdjust.shadowsProgress = progress;
            tvShadowsValue.setText(String.valueOf((int) adjustState.interpolate(adjustState.currentAdjust.shadowsProgress, -100, 100)));
        } else if (view == sbVibrance) {
            adjustState.currentAdjust.vibranceProgress = progress;
            tvVibranceValue.setText(String.valueOf((int) adjustState.interpolate(adjustState.currentAdjust.vibranceProgress, -100, 100)));
        } else if (view == sbSaturation) {
            adjustState.currentAdjust.saturationProgress = progress;
            tvSaturationValue.setText(String.valueOf((int) adjustState.interpolate(adjustState.currentAdjust.saturationProgress, -100, 100)));
        } else if (view == sbStructure) {
            adjustState.currentAdjust.structureProgress = progress;
            tvStructureValue.setText(String.valueOf((int) adjustState.interpolate(adjustState.currentAdjust.structureProgress, -100, 100)));
        } else if (view == sbSharpen) {
            adjustState.currentAdjust.sharpenProgress = progress;
            tvSharpenValue.setText(String.valueOf((int) adjustState.interpolate(adjustState.currentAdjust.sharpenProgress, -100, 100)));
        } else if (view == sbFade) {
            adjustState.currentAdjust.fadeProgress = progress;
            tvFadeValue.setText(String.valueOf((int) adjustState.interpolate(adjustState.currentAdjust.fadeProgress, 0, 100)));
        } else if (view == sbGlow) {
            adjustState.currentAdjust.glowProgress = progress;
            tvGlowValue.setText(String.valueOf((int) adjustState.interpolate(adjustState.currentAdjust.glowProgress, 0, 100)));
        } else if (view == sbVignette) {
            adjustState.currentAdjust.vignetteProgress = progress;
            tvVignetteValue.setText(String.valueOf((int) adjustState.interpolate(adjustState.currentAdjust.vignetteProgress, 0, 100)));
        } else if (view == sbGrain) {
            adjustState.currentAdjust.grainProgress = progress;
            tvGrainValue.setText(String.valueOf((int) adjustState.interpolate(adjustState.currentAdjust.grainProgress, 0, 100)));
        }
        surfaceView.updateTexture(surfaceTexture);
    }

    /**
     * Applies the same reset-tab rule as onStopTrackingTouch, for the CenterSeekBars.
     */
    @Override
    public void onCenterSeekBarStop(CenterSeekBar view) {
        if (!isMenuUnchanged(currentMenu, false)) {
            tvName.setVisibility(View.INVISIBLE);
            tabReset.setVisibility(View.VISIBLE);
        } else {
            tvName.setVisibility(View.VISIBLE);
            tabReset.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Neutral values are 50 for structure and sharpen and 0 for glow, vignette and grain.
     */
    private void updateDetailsToolState() {
        Adjust currentAdjust = adjustState.currentAdjust;
        if (currentAdjust.structureProgress == 50 && currentAdjust.sharpenProgress == 50
                && currentAdjust.glowProgress == 0 && currentAdjust.vignetteProgress == 0
                && currentAdjust.grainProgress == 0) {
            detailsTool.setSelected(false);
        } else {
            detailsTool.setSelected(true);
        }
    }

    /**
     * All five light values are neutral at 50; any other value marks the light tool.
     */
    private void updateLightToolState() {
        Adjust currentAdjust = adjustState.currentAdjust;
        if (currentAdjust.brightnessProgress == 50 && currentAdjust.exposureProgress == 50 && currentAdjust.contrastProgress == 50
                && currentAdjust.highlightsProgress == 50 && currentAdjust.shadowsProgress == 50) {
            lightTool.setSelected(false);
        } else {
            lightTool.setSelected(true);
        }
    }

}
