/*
 * Lets the user paint over the project's current image with a brush. It then either hands the
 * merged picture back to the caller or saves it and opens a result screen. onCreate waits for the
 * container to be laid out, then loads the source and current bitmaps from the shared EditHistory
 * on a background thread and sizes the image, the backdrop and the DoodleView to fit. Swatch and
 * picker clicks go through selectBaseColor, selectRecentColor and updateRecentColors, which keep
 * one highlighted swatch in step with the brush and cursor color. Zoom and pan are stored on the
 * view transforms and mirrored in AppState, and static helpers that take the activity, such as
 * toImageCoords and applyZoom, work on its package-visible fields.
 */
package com.brivolia.touchretouch.activity;

import app.image.ImageUtils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import lib.common.ads.AdManager;
import com.prilaren.analytics.Analytics;
import lib.notch.NotchScreen;
import lib.notch.WindowInsetsHelper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivolia.touchretouch.AppState;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.bean.Project;
import com.brivolia.touchretouch.billing.VipManager;
import com.brivolia.touchretouch.data.DataManager;
import com.brivolia.touchretouch.dialog.LoadingDialog;
import com.brivolia.touchretouch.dialog.TipsDialog;
import com.brivolia.touchretouch.history.EditHistory;
import com.brivolia.touchretouch.history.StampEraserHelper;
import com.brivolia.touchretouch.history.ThreadHelper;
import com.brivolia.touchretouch.history.VibrateHelper;
import com.brivolia.touchretouch.support.DisplayRect;
import com.brivolia.touchretouch.support.DisplayUtil;
import com.brivolia.touchretouch.support.ToastUtil;
import com.brivolia.touchretouch.ui.remote.PrefsManager;
import com.brivolia.touchretouch.view.CircleColorView;
import com.brivolia.touchretouch.view.ColorSwatch;
import com.brivolia.touchretouch.view.DoodleView;
import com.brivolia.touchretouch.view.MagnifierView2;
import com.brivolia.touchretouch.view.RepeatToast;
import com.brivolia.touchretouch.view.TextColorPickerView;
import com.brivolia.touchretouch.view.TouchPointView;

import java.util.ArrayList;
import java.util.List;

public class DrawingActivity extends EditVipActivity {
    @BindView(R.id.touchPointView)
    TouchPointView touchPointView;
    @BindView(R.id.doodleView)
    DoodleView doodleView;
    @BindView(R.id.ivImage)
    ImageView ivImage;
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.colorBaseLayout)
    LinearLayout colorBaseLayout;
    @BindView(R.id.colorPickerLayout)
    LinearLayout colorPickerLayout;
    @BindView(R.id.seekBar)
    SeekBar seekBar;
    @BindView(R.id.ivUndo)
    ImageView ivUndo;
    @BindView(R.id.ivRedo)
    ImageView ivRedo;
    @BindView(R.id.magnifierView)
    MagnifierView2 magnifierView;
    @BindView(R.id.ivCompare)
    ImageView ivCompare;
    @BindView(R.id.cursorView)
    CircleColorView cursorView;
    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.horizontalScrollView)
    HorizontalScrollView horizontalScrollView;
    @BindView(R.id.topLayout)
    LinearLayout topLayout;
    /**
     * The bitmap being drawn on. It is shown in ivImage, fed to the magnifier and used as the base
     * that commitEdits copies. reloadImage replaces it with the history's source bitmap and
     * recycles the old one unless the two are the same instance.
     */
    private Bitmap currentBitmap;
    @BindView(R.id.colorPickerView)
    TextColorPickerView colorPickerView;
    @BindView(R.id.ivReset)
    ImageView ivReset;
    @BindView(R.id.tvToast)
    RepeatToast tvToast;
    /**
     * Holds one swatch per colorPalette entry, in palette order, so index i shows colorPalette[i].
     */
    private List<ColorSwatch> baseColorItems;
    /**
     * recentColorItems and recentColors run in parallel: swatch i shows recentColors.get(i).
     * updateRecentColors caps both at five entries.
     */
    private List<ColorSwatch> recentColorItems;
    private List<Integer> recentColors;
    /**
     * One ninth of the scroll view's width minus 20dp. For example, a 1000 px view with dp2px(20)
     * = 40 gives (1000 - 40) / 9 = 106.67, which is cast to 106 px per swatch. It is computed
     * again once the view has been measured.
     */
    private float colorItemWidth;
    /**
     * Sent back to the caller by finishWithResult. It starts true and only reloadImage clears it.
     */
    boolean drawAgain = true;
    private LoadingDialog loadingDialog;
    /**
     * Where the fitted image sits inside the container. onCreate derives it from the project's
     * temp size and reloadImage from the source bitmap. toImageCoords reads its offset and size.
     */
    private DisplayRect imageRect;
    /**
     * Makes zooming vibrate once when the scale lands on 100%, rather than on every gesture step
     * that stays there.
     */
    private boolean atOriginalZoom;
    @BindView(R.id.ivPicker)
    ImageView ivPicker;

    Project project;

    @BindView(R.id.mainContainer)
    RelativeLayout mainContainer;
    /**
     * Set by reloadImage and returned as the "redraw" extra.
     */
    private boolean redrawRequested;
    /**
     * Taken from the launching intent and passed on unchanged to the eraser and result screens.
     */
    private int type;
    /**
     * When it is non-null and not recycled, pickColor samples it before falling back to
     * currentBitmap. onDestroy recycles it unless it is the history's source bitmap.
     */
    Bitmap maskBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw);
        ButterKnife.bind(this);

        // Applies window insets first, then shifts the top bar below any display cutout reported
        // by the asynchronous check.
        WindowInsetsHelper.getInstance().applyInsets(this);
        WindowInsetsHelper.getInstance().checkCutout(this, new NotchScreen.ResizeListener() {
            @Override
            public void onResult(NotchScreen.ResizeResult result) {
                if (result.hasCutout) {
                    int maxBottom = 0;
                    for (Rect rect : result.cutoutRects) {
                        // Each cutout pushes the top bar below its bottom edge. With several
                        // cutout rects, the largest bottom sets the margin.
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
                        maxBottom = Math.max(maxBottom, rect.bottom);
                        lp.topMargin = maxBottom;
                        topLayout.setLayoutParams(lp);
                        Log.d("DrawingActivity", "resizeViewSize  onResult: "+rect.bottom);

                    }
                }
            }
        });

        // -1 means the extra was missing, so no lookup is made. A null project, from a missing
        // extra or a failed lookup, shows a toast and closes the screen before any view setup
        // runs.
        long projectId = getIntent().getLongExtra("projectId", -1);
        type = getIntent().getIntExtra("type", 0);
        String fromPath = EditHistory.instance.currentPath;
        if (projectId != -1) {
            project = DataManager.getInstance().findProjectById(projectId);
        }
        if (project == null) {
            ToastUtil.showText("Project error.", Toast.LENGTH_SHORT);
            finish();
            return;
        }

        // Posting to the container defers the work until it has real width and height. The sizing
        // then runs on a background thread after a 50 ms delay.
        container.post(new Runnable() {
            @Override
            public void run() {
                ThreadHelper.runBackgroundDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The image area keeps the project's temp aspect ratio, for example 1200 /
                        // 800 = 1.5. The backdrop ivBack is fitted to the source bitmap's own
                        // ratio, so the two views can differ in shape.
                        float viewRatio = (float) project.tempWidth / project.tempHeight;
                        imageRect = ImageUtils.fitRect(container.getWidth(), container.getHeight(), viewRatio);
                        viewRatio = (float) EditHistory.instance.getSourceBitmap().getWidth() / EditHistory.instance.getSourceBitmap().getHeight();
                        DisplayRect sourceImageRect = ImageUtils.fitRect(container.getWidth(), container.getHeight(), viewRatio);
                        ViewGroup.LayoutParams backLp = ivBack.getLayoutParams();
                        backLp.width = (int) sourceImageRect.width;
                        backLp.height = (int) sourceImageRect.height;
                        // Both LayoutParams objects are filled in here but applied only inside the
                        // main-thread runnable, where the views are updated.
                        final ViewGroup.LayoutParams lp = ivImage.getLayoutParams();
                        lp.width = (int) imageRect.width;
                        lp.height = (int) imageRect.height;
                        currentBitmap = EditHistory.instance.getCurrentBitmap();
                        // With no current bitmap there is nothing to draw on. showMemoryError
                        // posts to the UI thread to report the problem and finish.
                        if (currentBitmap == null) {
                            showMemoryError();
                            return;
                        }
                        ThreadHelper.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                ivImage.setLayoutParams(lp);
                                ivImage.setImageBitmap(currentBitmap);
                                // The magnifier's scale is the displayed width over the bitmap
                                // width. For example, a 900 px wide view over an 1800 px bitmap
                                // gives 0.5.
                                magnifierView.setBaseImage(currentBitmap, (float) lp.width / currentBitmap.getWidth());
                                magnifierView.setShowMask(true);
                                ivBack.setLayoutParams(backLp);
                                ivBack.setImageBitmap(EditHistory.instance.getSourceBitmap());
                                doodleView.setLayoutParams(lp);
                                doodleView.initImage(currentBitmap, 0, 0, imageRect.width, imageRect.height, 0, lp.width, lp.height);
                                // This closes the dialog created just below, which is already
                                // showing when this runnable runs, because that runnable is always
                                // posted later.
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                            }
                        });
                    }
                }, 50);
            }
        });
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        // Swatches are created at the current colorItemWidth, which may be computed before layout.
        // The post below resizes them.
        baseColorItems = new ArrayList<>(colorPalette.length);
        recentColorItems = new ArrayList<>(5);
        recentColors = new ArrayList<>(5);
        colorItemWidth = (float) (horizontalScrollView.getWidth() - DisplayUtil.dp2px(20)) / 9;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < colorPalette.length; i++) {
            ColorSwatch colorItem = new ColorSwatch(colorPalette[i], this);
            lp.width = (int) colorItemWidth;
            colorBaseLayout.addView(colorItem, lp);
            baseColorItems.add(colorItem);
            // Picking a base swatch highlights it and clears every recent-swatch highlight, so
            // only one swatch is ever selected.
            colorItem.setOnClickListener(v -> {
                selectBaseColor(v);
                selectRecentColor(null);
            });
        }
        // Runs after layout, when the scroll view has its real width. It resizes base and recent
        // swatches alike.
        horizontalScrollView.post(() -> {
            colorItemWidth = (float) (horizontalScrollView.getWidth() - DisplayUtil.dp2px(20)) / 9;
            List<ColorSwatch> items = new ArrayList<>(baseColorItems);
            items.addAll(recentColorItems);
            for (ColorSwatch item : items) {
                ViewGroup.LayoutParams itemLp = item.getLayoutParams();
                itemLp.width = (int) colorItemWidth;
                item.setLayoutParams(itemLp);
            }
        });
        // Each listener gets the activity so it can reach the views and call the static helpers.
        colorPickerView.listener = new DrawingColorPickListener(this);
        doodleView.setListener(new DoodleViewListener(this));
        seekBar.setOnSeekBarChangeListener(new DrawingSeekBarListener(this));
        ivCompare.setOnTouchListener(new DrawingPickerTouchListener(this));
        touchPointView.oneTouchListener = new DrawingTouchListener(this);
        touchPointView.twoTouchListener = new DrawingGestureListener(this);
        // Opens with the picker hidden and drawing touches enabled, the same state selectBaseColor
        // restores.
        if (colorPickerView.getVisibility() == View.VISIBLE) {
            colorPickerView.setVisibility(View.INVISIBLE);
            ivPicker.setSelected(false);
            touchPointView.setVisibility(View.VISIBLE);
        }
        // The first palette entry starts selected, and its color goes to both the brush and the
        // cursor preview.
        for (int i = 0; i < baseColorItems.size(); i++) {
            if (i == 0) {
                baseColorItems.get(i).setSelected(true);
                doodleView.setColor(baseColorItems.get(i).getColor());
                cursorView.fillColor = baseColorItems.get(i).getColor();
            } else {
                baseColorItems.get(i).setSelected(false);
            }
        }
        // The slider and the brush are set to the same value so they start in agreement.
        seekBar.setProgress(30);
        doodleView.setBrushPercent(30);
    }

    /**
     * Builds the final image from currentBitmap plus a capture of the doodle view. With save
     * false, the image becomes the history's current bitmap and the screen finishes with a result.
     * With save true, the project is saved and the result page opens, sometimes after an ad. The
     * work runs in the background behind a local loading dialog.
     */
    private void commitEdits(boolean save) {
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        ThreadHelper.runBackground(() -> {
            // The copy is made mutable so a Canvas can draw on it, and currentBitmap itself stays
            // untouched.
            Bitmap result = currentBitmap.copy(currentBitmap.getConfig(), true);
            Canvas canvas = new Canvas(result);
            Bitmap doodleBitmap = ImageUtils.captureView(doodleView);
            // The capture is stretched over the whole result, mapping view pixels onto bitmap
            // pixels whatever their sizes.
            canvas.drawBitmap(doodleBitmap, new Rect(0, 0, doodleBitmap.getWidth(), doodleBitmap.getHeight()), new RectF(0, 0, result.getWidth(), result.getHeight()), null);

            // A 100 x 100 thumbnail is enough for the pixel count. The analytics event is logged
            // only when that count is nonzero and the path is not a save.
            Bitmap scaleBitmap = Bitmap.createScaledBitmap(doodleBitmap, 100, 100, false);

            int count = ImageUtils.countTransparentPixels(scaleBitmap, true);
            if (count != 0 && !save) {
                Analytics.logEvent("主编辑页面_涂鸦_确定");
            }
            // createScaledBitmap may return its input when the size already matches. This check
            // stops the same bitmap from being recycled twice.
            if (scaleBitmap != doodleBitmap) {
                recycleBitmap(scaleBitmap);
            }
            doodleBitmap.recycle();

            if (!save) {
                // The result now belongs to EditHistory and is shown in ivImage, so this path does
                // not recycle it.
                EditHistory.instance.setCurrentBitmap(result);
                ThreadHelper.runOnMainThread(() -> {
                    ivImage.setImageBitmap(result);
                    loadingDialog.dismiss();
                    finishWithResult();
                });
            } else {
                // On the save path the result is recycled right after saving and must not be used
                // afterwards.
                project.saveProject(result);
                recycleBitmap(result);
                ThreadHelper.runOnMainThread(() -> {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // Users who can use trial features skip the ad logic and go straight to the
                    // result page.
                    if (VipManager.canUseTrialFeatures()) {
                        openResultPage();
                    } else {
                        // The save counter is reset once a day; an ad is tried on the 1st, 4th and 7th save.
                        long popAdTime = System.currentTimeMillis();
                        // 24 * 60 * 60 * 1000 = 86,400,000 ms. Once more time than that has passed
                        // since the stored timestamp, the timestamp moves to now and the counter
                        // restarts at 0. For example, the first save in a new window makes
                        // saveTime 1 and tries an ad.
                        if (popAdTime - PrefsManager.getInstance().getDefault().getLong("lastPopAdTime", 0L) > 24 * 60 * 60 * 1000) {
                            PrefsManager.getInstance().getDefault().putLong("lastPopAdTime", popAdTime);
                            PrefsManager.getInstance().getDefault().putInt("saveTime", 0);
                        }
                        int saveTime = PrefsManager.getInstance().getDefault().getInt("saveTime", 0);
                        saveTime += 1;
                        PrefsManager.getInstance().getDefault().putInt("saveTime", saveTime);
                        if (saveTime == 1 || saveTime == 4 || saveTime == 7) {
                            // showAd returning false means no ad was shown, so the result page
                            // opens directly. When it returns true, opening the page is left to
                            // DrawingCallback.
                            boolean b = AdManager.getInstance().showAd(mainContainer, null, new DrawingCallback(this));
                            if (!b) {

                                openResultPage();
                            }
                        } else {

                            openResultPage();
                        }
                    }
                });

            }

        });
    }

    /**
     * Clears zoom and pan on both stacked views together, and zeroes the shared AppState values so
     * a scale offset of 0 again means 100%.
     */
    private void resetView() {
        tvToast.hide();
        AppState.scaleX = 0;
        AppState.translationX = 0;
        AppState.translationY = 0;
        ivReset.setVisibility(View.INVISIBLE);
        doodleView.setTranslationX(0);
        doodleView.setTranslationY(0);
        ivImage.setTranslationX(0);
        ivImage.setTranslationY(0);
        doodleView.setScaleX(1);
        doodleView.setScaleY(1);
        ivImage.setScaleX(1);
        ivImage.setScaleY(1);
    }

    /**
     * These are the same bounds that applyZoom clamps to with literal values.
     */
    static float minZoom = 0.1f;
    static float maxZoom = 8f;

    @Override
    protected void onDestroy() {
        // The source bitmap is shared through EditHistory, so it is never recycled here even when
        // the mask points to it.
        if (maskBitmap != null && maskBitmap != EditHistory.instance.sourceBitmap && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
        }
        doodleView.release();
        super.onDestroy();

    }

    /**
     * colorPoint holds fractions of the image's width and height. For example, a 400 x 300 mask
     * with (0.5, 0.5) samples pixel (200, 150). A point outside the mask returns black. A fully
     * transparent mask pixel (value 0) falls back to currentBitmap at the same fraction.
     */
    final int pickColor(PointF colorPoint) {
        int pixel;
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            int cx = (int) (maskBitmap.getWidth() * colorPoint.x);
            int cy = (int) (maskBitmap.getHeight() * colorPoint.y);
            if (cx < 0 || cx >= maskBitmap.getWidth() || cy < 0 || cy >= maskBitmap.getHeight()) {
                return Color.BLACK;
            }
            pixel = maskBitmap.getPixel(cx, cy);
            if (pixel == 0) {
                cx = (int) (currentBitmap.getWidth() * colorPoint.x);
                cy = (int) (currentBitmap.getHeight() * colorPoint.y);
                pixel = currentBitmap.getPixel(cx, cy);
            }
        } else {
            int cx = (int) (currentBitmap.getWidth() * colorPoint.x);
            int cy = (int) (currentBitmap.getHeight() * colorPoint.y);
            pixel = currentBitmap.getPixel(cx, cy);
        }

        return pixel;
    }


    /**
     * Fifteen ARGB colors, one swatch each. Entry 0 is selected when the screen opens.
     */
    private static final int[] colorPalette = {0xffffffff, 0xff000000, 0xffeb432c, 0xffed7043, 0xfffbc71b
            , 0xffffff61, 0xff80c94e, 0xff66dae6, 0xff588de3, 0xff8949c9, 0xffca4b75, 0xffe1c8c6, 0xffe5e3ad, 0xffb3d1d0
            , 0xffb4bbd4};

    /**
     * Ignores null and already-recycled bitmaps, so it can be called more than once on the same
     * bitmap.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Throws away all drawing and starts over from the history's source bitmap. It resets zoom and
     * pan, refits imageRect to the source's ratio, and shares one LayoutParams object between
     * image, backdrop and doodle view. It also sets the flags that finishWithResult reports.
     */
    private void reloadImage() {
        EditHistory history = EditHistory.instance;
        resetView();
        Bitmap source = history.sourceBitmap;
        float viewRatio = source.getWidth() * 1f / source.getHeight();
        imageRect = ImageUtils.fitRect(container.getWidth(), container.getHeight(), viewRatio);
        Log.d("DrawingActivity", "onCreate: rect " + imageRect.width + "  " + imageRect.height);
        ViewGroup.LayoutParams lp = ivImage.getLayoutParams();
        lp.width = (int) imageRect.width;
        lp.height = (int) imageRect.height;
        // The old current bitmap is recycled only if it is a separate, live instance. Recycling
        // the source would break the views that now show it.
        if (currentBitmap != source && currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
        }
        currentBitmap = source;
        ivImage.setLayoutParams(lp);
        ivImage.setImageBitmap(currentBitmap);
        ivBack.setLayoutParams(lp);
        ivBack.setImageBitmap(source);
        doodleView.setLayoutParams(lp);
        magnifierView.setBaseImage(currentBitmap, (float) lp.width / currentBitmap.getWidth());
        doodleView.initImage(currentBitmap, 0, 0, imageRect.width, imageRect.height, 0, lp.width, lp.height);
        AppState.applyProject(project);
        // The back bitmap gets its own copy, a separate instance from sourceBitmap.
        history.setBackBitmap(source.copy(source.getConfig(), true));
        // The doodle strokes are cleared after initImage, so the canvas is empty over the freshly
        // loaded image.
        doodleView.clear();
        redrawRequested = true;
        drawAgain = false;
    }

    @OnClick({R.id.btnBack, R.id.ivHome, R.id.ivPicker, R.id.ivReDraw, R.id.ivTutorial, R.id.ivSave, R.id.ivToErase, R.id.ivUndo, R.id.ivRedo})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                // The back button commits without saving, the same as the system back key.
                commitEdits(false);
                break;
            case R.id.ivHome:
                // An unsaved project asks for confirmation before going home, and a saved one goes
                // straight there. This screen is not finished on either path.
                if (!project.saved) {
                    TipsDialog homeDialog = new TipsDialog(this, getString(R.string.give_up), getString(R.string.yes_tip), getString(R.string.no_tip));
                    homeDialog.show();
                    homeDialog.setConfirmListener(() -> {
                        Intent intent = new Intent(this, MainActivity.class);
                        homeDialog.dismiss();
                        startActivity(intent);
                    });
                    break;
                }
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.ivPicker:
                // The picker opens only when it is hidden. It samples the image center (0.5, 0.5)
                // and puts its marker at the view's center, and drawing touches are blocked while
                // it is shown.
                if (colorPickerView.getVisibility() == View.VISIBLE) {
                    return;
                }
                Analytics.logEvent("主编辑页面_涂鸦_取色器");
                PointF colorPoint = new PointF(0.5f, 0.5f);
                int pixel = pickColor(colorPoint);
                colorPickerView.touchPoint = new Point((int) (colorPickerView.getWidth() / 2f), (int) (colorPickerView.getHeight() / 2f));
                colorPickerView.color = pixel;
                colorPickerView.invalidate();
                colorPickerView.setVisibility(View.VISIBLE);
                touchPointView.setVisibility(View.INVISIBLE);
                ivPicker.setSelected(true);
                break;
            case R.id.ivReDraw:
                // The drawing is discarded only after the user confirms. The dialog closes once
                // reloadImage has run.
                TipsDialog tipsDialog = new TipsDialog(this, getString(R.string.give_up), getString(R.string.yes_tip), getString(R.string.no_tip));
                tipsDialog.show();
                tipsDialog.setConfirmListener(() -> {
                    reloadImage();
                    tipsDialog.dismiss();
                });
                break;
            case R.id.ivTutorial:
                startActivity(new Intent(this, GuideActivity.class));
                break;
            case R.id.ivSave:
                commitEdits(true);

                break;
            case R.id.ivUndo:
                doodleView.undo();
                break;
            case R.id.ivRedo:
                doodleView.redo();
                break;
            case R.id.ivToErase:
                Analytics.logEvent("主编辑页面_涂鸦_橡皮擦");
                // The current strokes, captured as a bitmap, are handed to StampEraserHelper
                // before the eraser opens. Its reply arrives in onActivityResult under request
                // code 1001.
                Bitmap doodleBitmap = ImageUtils.captureView(doodleView);
                StampEraserHelper.instance.initBitmaps(doodleBitmap, doodleBitmap.getWidth(), doodleBitmap.getHeight());

                // Posting with no delay starts the eraser after the current click handling has
                // finished.
                ThreadHelper.runOnMainThreadDelayed(() -> {
                    Intent intent = new Intent(this, DrawingEraserActivity.class);
                    intent.putExtra("projectId", project.id);
                    intent.putExtra("type", type);
                    startActivityForResult(intent, 1001);
                }, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Can be called from a background thread, so all UI work is posted. The caller receives
     * RESULT_CANCELED.
     */
    private void showMemoryError() {
        runOnUiThread(() -> {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            ToastUtil.showRes(R.string.MemoryLimited, Toast.LENGTH_LONG);
            setResult(Activity.RESULT_CANCELED);
            finish();
        });
    }

    public void updateRecentColors(int color) {
        // A known color moves to the front; a new one is prepended and the list is kept at five.
        if (recentColors.contains(color)) {
            // Each step shifts one entry right until the old slot of color is reached. For
            // example, [A, B, C] with color C becomes [C, A, B]. Entries after that slot keep
            // their places.
            int before = color;
            for (int i = 0; i < recentColors.size(); i++) {
                int currentColor = recentColors.get(i);
                recentColors.set(i, before);
                before = currentColor;
                if (currentColor == color) {
                    break;
                }
            }
        } else {
            // A new color goes first. If the list grows to six, the last entry is dropped, so five
            // saved colors plus a new one leave five.
            recentColors.add(0, color);
            if (recentColors.size() >= 6) {
                recentColors.remove(recentColors.size() - 1);
            }
        }
        // Existing swatches are recolored in place. New swatches are added only for entries beyond
        // the current count, so there are never more than five.
        for (int i = 0; i < recentColorItems.size(); i++) {
            recentColorItems.get(i).setColor(recentColors.get(i));
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        for (int i = recentColorItems.size(); i < recentColors.size(); i++) {
            ColorSwatch colorItem = new ColorSwatch(recentColors.get(i), this);
            lp.width = (int) colorItemWidth;
            colorPickerLayout.addView(colorItem, lp);
            recentColorItems.add(colorItem);
            colorItem.setOnClickListener(v -> {
                selectRecentColor(v);
                selectBaseColor(null);
            });
        }
        // The first recent swatch, which now shows the color just passed in, becomes the brush
        // color, and every base swatch is un-highlighted.
        if (recentColorItems.size() > 0) {
            for (int i = 0; i < recentColorItems.size(); i++) {
                if (i == 0) {
                    recentColorItems.get(i).setSelected(true);
                    doodleView.setColor(recentColorItems.get(i).getColor());
                    cursorView.fillColor = recentColorItems.get(i).getColor();
                } else {
                    recentColorItems.get(i).setSelected(false);
                }
            }
            selectBaseColor(null);
        }
    }

    /**
     * Highlights the swatch that is the same object as view and un-highlights the rest. A null
     * view clears every base highlight. It also closes the picker and turns drawing touches back
     * on.
     */
    public void selectBaseColor(View view) {
        if (colorPickerView.getVisibility() == View.VISIBLE) {
            colorPickerView.setVisibility(View.INVISIBLE);
            ivPicker.setSelected(false);
            touchPointView.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < baseColorItems.size(); i++) {
            if (baseColorItems.get(i) == view) {
                baseColorItems.get(i).setSelected(true);
                doodleView.setColor(baseColorItems.get(i).getColor());
                cursorView.fillColor = baseColorItems.get(i).getColor();
            } else {
                baseColorItems.get(i).setSelected(false);
            }
        }
    }

    /**
     * Same selection rule for the recent swatches. A null view clears them all. Unlike
     * selectBaseColor, it leaves the picker as it is.
     */
    public void selectRecentColor(View view) {
        for (int i = 0; i < recentColorItems.size(); i++) {
            if (recentColorItems.get(i) == view) {
                recentColorItems.get(i).setSelected(true);
                doodleView.setColor(recentColorItems.get(i).getColor());
                cursorView.fillColor = recentColorItems.get(i).getColor();
            } else {
                recentColorItems.get(i).setSelected(false);
            }
        }
    }

    /**
     * Tapping the reset button brings zoom and pan back to their starting values.
     */
    @OnClick(R.id.ivReset)
    public void onBannerClick() {
        resetView();
    }

    /**
     * The system back key commits the drawing without saving and returns it to the caller.
     */
    @Override
    public void onBackPressed() {
        commitEdits(false);
    }

    /**
     * Which top corner the magnifier sits in. isNearCorner and toggleMagnifierSide both read it.
     */
    boolean magnifierOnLeft = true;

    @Override
    protected void onResume() {
        super.onResume();
        // Set by openResultPage, so coming back from the result screen shows the image unzoomed.
        if (resetOnResume) {
            resetView();
            resetOnResume = false;
        }
        tvToast.hide();
    }

    boolean resetOnResume = false;

    /**
     * Marks the project as saved, so a later home click skips the confirmation dialog.
     */
    final void openResultPage() {
        project.saved = true;
        final Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("projectId", project.id);
        intent.putExtra("type", type);
        startActivity(intent);
        resetOnResume = true;
    }

    /**
     * Reports both flags with RESULT_OK. With no project, nothing is set and the screen stays
     * open.
     */
    private void finishWithResult() {
        if (project != null) {
            Intent intent = new Intent();
            intent.putExtra("redraw", redrawRequested);
            intent.putExtra("drawAgain", drawAgain);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }


    /**
     * Tests whether the point lies in a circle of radius 50dp centered 67dp below the top and 67dp
     * in from the magnifier's side. For example, at a density of 2 on the left side, the center is
     * (134, 134) and the radius is 100, so (200, 134), at a distance of 66, counts as near.
     */
    static boolean isNearCorner(DrawingActivity activity, PointF point) {
        float cx;
        float cy = DisplayUtil.dp2px(67);
        if (activity.magnifierOnLeft) {
            cx = DisplayUtil.dp2px(67);
        } else {
            cx = activity.container.getWidth() - DisplayUtil.dp2px(67);
        }
        float distance = (float) Math.sqrt(Math.pow(point.x - cx, 2) + Math.pow(point.y - cy, 2));
        return distance <= DisplayUtil.dp2px(50);
    }

    // Maps a container point into the unscaled, untranslated image space of the doodle view.
    static void toImageCoords(DrawingActivity activity, PointF point) {
        // Example with imageRect at (0, 100), size 800 x 600, scale 2 and no translation. The
        // point (400, 400) goes to (400, 300), then to (0, 0) after removing the half size, then
        // to (800, 600) after adding the scaled half size, and divided by 2 gives (400, 300): the
        // center maps to the center. This matches a view scaled about its center.
        point.x -= activity.imageRect.x;
        point.y -= activity.imageRect.y;
        point.x -= activity.imageRect.width / 2;
        point.y -= activity.imageRect.height / 2;
        point.x -= activity.doodleView.getTranslationX();
        point.y -= activity.doodleView.getTranslationY();
        point.x += activity.imageRect.width * activity.doodleView.getScaleX() / 2.0;
        point.y += activity.imageRect.height * activity.doodleView.getScaleY() / 2.0;
        point.x /= activity.doodleView.getScaleX();
        point.y /= activity.doodleView.getScaleY();
    }

    /**
     * Integer-point form of the same circle test, with the same center and radius.
     */
    static boolean isNearCorner(DrawingActivity activity, Point point) {
        float cx;
        float cy = DisplayUtil.dp2px(67);
        if (activity.magnifierOnLeft) {
            cx = DisplayUtil.dp2px(67);
        } else {
            cx = activity.container.getWidth() - DisplayUtil.dp2px(67);
        }
        float distance = (float) Math.sqrt(Math.pow(point.x - cx, 2) + Math.pow(point.y - cy, 2));
        return distance <= DisplayUtil.dp2px(50);
    }

    /**
     * Integer version of toImageCoords(PointF). Each compound step narrows to int, so results can differ
     * from the float version by a pixel.
     */
    static void toImageCoords(DrawingActivity activity, Point point) {
        point.x -= activity.imageRect.x;
        point.y -= activity.imageRect.y;
        point.x -= activity.imageRect.width / 2;
        point.y -= activity.imageRect.height / 2;
        point.x -= activity.doodleView.getTranslationX();
        point.y -= activity.doodleView.getTranslationY();
        point.x += activity.imageRect.width * activity.doodleView.getScaleX() / 2.0;
        point.y += activity.imageRect.height * activity.doodleView.getScaleY() / 2.0;
        point.x /= activity.doodleView.getScaleX();
        point.y /= activity.doodleView.getScaleY();
    }

    /**
     * Same null and recycled guard as the instance method. The activity argument is not read.
     */
    static void recycleBitmap(DrawingActivity activity, Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Flips magnifierOnLeft and moves the view to match: 17dp from the left edge, or the container
     * width minus 117dp on the right.
     */
    static void toggleMagnifierSide(DrawingActivity activity) {
        activity.magnifierOnLeft = !activity.magnifierOnLeft;
        if (activity.magnifierOnLeft) {
            activity.magnifierView.setX(DisplayUtil.dp2px(17));
        } else {
            activity.magnifierView.setX(activity.container.getWidth() - DisplayUtil.dp2px(117));
        }
    }

    /**
     * Adds scaleDiff to the current scale and clamps the result to 0.1 to 8. For example, 7.9 +
     * 0.3 = 8.2 is clamped to 8 and shown as "Zoom 800%". The percentage is truncated, so a scale
     * of 1.005 counts as 100%: it sets the AppState offset to 0 even though the views are drawn at
     * 1.005.
     */
    static void applyZoom(DrawingActivity activity, float scaleDiff) {
        float scale = activity.doodleView.getScaleX() + scaleDiff;
        scale = Math.max(0.1f, scale);
        scale = Math.min(8, scale);
        activity.ivReset.setVisibility(View.VISIBLE);
        int scaleInt = (int) (scale * 100);
        // The reset button shows its selected state at or below 100% and its unselected state
        // above 100%.
        if (scaleInt > 100) {

            activity.ivReset.setSelected(false);
        } else {

            activity.ivReset.setSelected(true);
        }
        activity.tvToast.show("Zoom " + scaleInt + "%");
        if (scaleInt == 100) {
            AppState.scaleX = 0;

            if (!activity.atOriginalZoom) {
                activity.atOriginalZoom = true;
                VibrateHelper.vibrate();
            }

        } else {
            // AppState keeps the scale as an offset from 1, so 0 means unzoomed, matching
            // resetView.
            AppState.scaleX = scale - 1;

            activity.atOriginalZoom = false;
        }
        // The doodle and image views are always scaled together, so the strokes stay aligned with
        // the picture underneath.
        activity.doodleView.setScaleX(scale);
        activity.doodleView.setScaleY(scale);
        activity.ivImage.setScaleX(scale);
        activity.ivImage.setScaleY(scale);
    }

    /**
     * Handles only a RESULT_OK reply to request 1001. If the eraser asked for a redraw, the image
     * is reloaded. Otherwise the returned file is decoded at the doodle view's size and replaces
     * the strokes. Any exception, such as missing data, is logged and the drawing stays as it was.
     * Other RESULT_OK replies return without calling super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001) {
                try {

                    String imagePath = data.getStringExtra("imagePath");

                    boolean redraw = data.getBooleanExtra("redraw", false);
                    if (redraw) {
                        reloadImage();
                    } else {
                        Bitmap scaledBitmap = ImageUtils.decodeScaledBitmap(imagePath, doodleView.getWidth(), doodleView.getHeight(), false);
                        Log.d("DrawingActivity", "onActivityResult: " + scaledBitmap.getWidth() + "  " + scaledBitmap.getHeight());
                        Log.d("DrawingActivity", "onActivityResult: " + project.tempWidth + "  " + project.tempHeight);
                        doodleView.setImage(imagePath, scaledBitmap);
                    }
                } catch (Exception e) {
                    Log.d("DrawingActivity", "onActivityResult: 出错 " + e.getMessage());
                    e.printStackTrace();

                }
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
