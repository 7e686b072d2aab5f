/*
 * Runs the photo editing screen, keeping one CPU image in EditHistory and drawing it with GL on a
 * render thread that the UI thread reaches through surfaceView.queueEvent. onCreate wires the
 * views, touch listeners and history callbacks, then loads the project on a background thread;
 * setupEditBitmap fits the frame and uploadTextures puts the images on the GPU, and drawing waits
 * for glReady. Object removal works through removalPanel and HistoryManager, quick repair on a
 * private workBitmap with RepairHistory, and the other modes through EditHistory records that keep
 * PNG files of the image before and after each step. Tool screens are started for a result and
 * their output comes back as a new record, with the zoom and pan passed both ways through
 * AppState. Pan, zoom and brush size are applied to all frame views together so touches map back
 * to image coordinates.
 */
package com.brivolia.touchretouch.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.brivolia.touchretouch.AppState;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.activity.panel.RemovalPanelControl;
import com.brivolia.touchretouch.bean.Project;
import com.brivolia.touchretouch.billing.VipManager;
import com.brivolia.touchretouch.data.DataManager;
import com.brivolia.touchretouch.dialog.GoTipPopup;
import com.brivolia.touchretouch.dialog.LoadingDialog;
import com.brivolia.touchretouch.dialog.ProgressLoadingDialog;
import com.brivolia.touchretouch.dialog.TipsDialog;
import com.brivolia.touchretouch.history.CursorRect;
import com.brivolia.touchretouch.history.EditHistory;
import com.brivolia.touchretouch.history.HistoryStep;
import com.brivolia.touchretouch.history.RepairHistory;
import com.brivolia.touchretouch.history.ThreadHelper;
import com.brivolia.touchretouch.history.VibrateHelper;
import com.brivolia.touchretouch.opengl.VideoTextureView;
import com.brivolia.touchretouch.opengl.core.FrameBuffer;
import com.brivolia.touchretouch.opengl.core.GLContext;
import com.brivolia.touchretouch.opengl.core.GlUtils;
import com.brivolia.touchretouch.opengl.filter.EraserFilter;
import com.brivolia.touchretouch.opengl.filter.MagnifierFilter;
import com.brivolia.touchretouch.opengl.filter.MaskCompositeFilter;
import com.brivolia.touchretouch.opengl.filter.QuadRenderer;
import com.brivolia.touchretouch.retouch.model.EditRecord;
import com.brivolia.touchretouch.retouch.model.history.HistoryManager;
import com.brivolia.touchretouch.support.DisplayRect;
import com.brivolia.touchretouch.support.DisplayUtil;
import com.brivolia.touchretouch.support.ToastUtil;
import com.brivolia.touchretouch.ui.remote.PrefsManager;
import com.brivolia.touchretouch.view.CircleColorView;
import com.brivolia.touchretouch.view.CleanserTouchView;
import com.brivolia.touchretouch.view.GradeView;
import com.brivolia.touchretouch.view.MagnifiersView;
import com.brivolia.touchretouch.view.MyImageView;
import com.brivolia.touchretouch.view.RepeatToast;
import com.brivolia.touchretouch.view.TouchPointView;
import com.brivolia.touchretouch.view.color.ColorMaskView;
import com.brivolia.touchretouch.view.mesh.TargetMeshView;
import com.prilaren.analytics.Analytics;
import com.prilaren.hotdl.gleffect.jni.RetouchJniUtil;
import com.wang.avi.AVLoadingIndicatorView;
import com.welnolix.perfectme.activity.gledit.GLPatchActivity;

import app.image.ImageUtils;
import lib.common.ads.AdManager;
import lib.notch.NotchScreen;
import lib.notch.WindowInsetsHelper;

import java.util.List;

/**
 * Main editing screen. The photo is drawn with GL over the back image; the editor's CPU image is
 * EditHistory's current bitmap, which every mode and tool screen replaces when it applies its work.
 * Modes follow the order of ivList: 1 object removal, 2 quick repair and cleanser, 3 restore
 * brush, 4 stamp, 5 patch, 6 tools row, 7 effects row; 0 is none.
 */
public class EditActivity extends EditVipActivity
        implements VideoTextureView.RenderCallback, SurfaceHolder.Callback, MagnifiersView.MagnifierListener {

    // Views, filled by EditActivity_ViewBinding.
    RelativeLayout mainContainer, container, cleanserLayout;
    FrameLayout tabContent, toolsContainer;
    View topLayout, ivReset, ivTutorial, redoContainer, bottomDividingView;
    LinearLayout bottomLayout, llSeek, llGradeSeek, quickRepairToolsView, toolToolsView, effectsToolsView;
    HorizontalScrollView mainToolsView;
    TouchPointView touchPointView, touchBanView;
    MyImageView backImageView, imageView;
    VideoTextureView surfaceView;
    SeekBar radiusSeekBar, offsetSeekBar;
    CircleColorView offsetBigView, offsetSmallView;
    ImageView ivCleanserSize, ivCompare, btnGo, ivRemoval, ivRestore, ivTools, ivEffects, ivStamp, ivPatch, ivLine,
            ivRedo, ivUndo, ivQuick, ivquickRepair, ivCleanser;
    TextView removalTextView, toolsTextView, effectsTextView, restoreTextView, lineTextView, stampTextView,
            patchTextView, quickTextView, quickRepairTextView, tvCleanser, tvSize, tvOffset;
    GradeView gradeView;
    MagnifiersView magnifierView;
    RepeatToast tvToast;
    TargetMeshView meshView;
    CleanserTouchView cleanserTouchView;
    AVLoadingIndicatorView loadingView;
    ColorMaskView colorMaskView;
    RelativeLayout removalBtn, quickRepairBtn, toolsBtn, effectsBtn, quickBtn, restoreBtn, stampBtn, cropBtn,
            filtersBtn, drawingBtn, mosaicBtn, adjustBtn, blurBtn, lineBtn;
    /**
     * The order of ivList defines the mode numbers: selectTool uses the index plus one, so
     * reordering the list changes which mode each button opens.
     */
    List<ImageView> ivList, quickRepairIvList;
    List<TextView> tvList, quickRepairTvList;

    /**
     * Stays -1 when the starting intent carries no projectId.
     */
    long projectId;
    /** Entry type passed through to the tool and result screens: 1 camera, 2 album, 3 recent. */
    int type;
    Project project;

    /**
     * One of 0 to 7 as listed in the class comment; switchMode is the only place that changes it
     * here.
     */
    int mode = 0;
    /** -1 outside quick repair, 0 quick repair, 1 cleanser. */
    int quickRepairTab = -1;
    /**
     * Layer number stored in each quick-removal HistoryStep; it grows by one per finished removal.
     */
    int currentLayer;
    int quickRepairCount;
    /**
     * Volatile because the UI thread sets these and the render thread reads them in onDrawFrame
     * and onFrameEnd; applyFlag is reset by onDrawFrame once the stroke is recorded.
     */
    volatile boolean renderEnabled = true, processing, applyFlag, rebindFlag, isZoomed, isScaling, zoomedIn,
            twoTouchActive;
    /** Set when a quick repair is cancelled, so the next dismiss of its dialog skips the timing log. */
    volatile boolean loadingCancelled;
    /**
     * runQuickRemoval is given the session current when it starts; a different value here when it
     * finishes means the result is thrown away.
     */
    EditRecord editSession;
    LoadingDialog loadingDialog;
    ProgressLoadingDialog repairDialog;
    /**
     * Files of the last applied crop, for the image and the back image.
     */
    String tempPath, backTempPath;
    /**
     * workBitmap is quick repair's own copy of the image; maskBackupBitmap is uploaded as both the
     * mask and the back texture.
     */
    Bitmap workBitmap, maskBackupBitmap;
    /** PNG of the current CPU image. Each applied step keeps the files before and after it. */
    String currentFile;

    // GL state, used on the render thread.
    int oldTexture;
    /**
     * The buffer a restore stroke renders the mask into; a crop or a reset to the source replaces
     * it with a new one.
     */
    FrameBuffer mainFrameBuffer;
    SurfaceTexture surfaceTexture;
    EraserFilter filterRenderer;  // restore brush: paints the mask that shows the back image
    private MaskCompositeFilter compositeFilter;
    private QuadRenderer quadRenderer;
    private MagnifierFilter magnifierFilter;
    private FrameBuffer magnifierFrameBuffer;
    /** The mask buffer from before the running restore stroke, kept for its undo record. */
    private FrameBuffer strokeFrameBuffer;
    /** The running restore stroke in image pixels; null when a pinch took it back. */
    Path restorePath;
    /** The files before and after the last restore stroke, for its record. */
    volatile String[] restoreFiles;
    private volatile boolean glReady;

    RemovalPanelControl removalPanel;
    FrameLayout removalLayout;
    ViewGroup tempLayout;
    /** The image frame inside tabContent; viewFrame is the same size at the origin. */
    DisplayRect frameRect, viewFrame;
    PointF startPoint, endPoint;
    /**
     * Pixels between the finger and the brush centre, set from offsetSeekBar in setupEditBitmap.
     */
    float topOffset;
    /**
     * Brush radius in screen pixels at zoom 1, set from radiusSeekBar in setupEditBitmap.
     */
    int brushRadius;
    int offsetStep = DisplayUtil.dpToPx(3.0f);
    /** Cleanser size range, in 1/800 of the frame width. */
    int minSize = 10, maxSize = 50;
    /**
     * Which top corner holds the magnifier; isNearCorner and toggleMagnifierSide read it.
     */
    private boolean magnifierOnLeft = true;
    /**
     * Set by openResult so the zoom is reset when the user comes back from the result screen.
     */
    private boolean resumeReset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        ButterKnife.bind(this);
        WindowInsetsHelper.getInstance().init(this);
        // Moves topLayout below the notch whenever the window reports its cut-out areas.
        WindowInsetsHelper.getInstance().addListener(this, new NotchScreen.ResizeListener() {
            @Override
            public void onResize(NotchScreen.ResizeResult result) {
                // With several notch rects, the largest bottom becomes topLayout's top margin.
                int maxBottom = 0;
                // The margin is set on each pass but only grows, so it ends at the largest bottom;
                // bottoms 40 and 80 give a top margin of 80.
                for (Rect notchRect : result.notchRects) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
                    maxBottom = Math.max(maxBottom, notchRect.bottom);
                    params.topMargin = maxBottom;
                    topLayout.setLayoutParams(params);
                }
            }
        });
        projectId = getIntent().getLongExtra("projectId", -1);
        type = getIntent().getIntExtra("type", 0);
        project = DataManager.getInstance().findProjectById(projectId);
        // Returning here skips all wiring below, and onDestroy checks project for null so it does
        // not touch the history of a screen that never loaded.
        if (project == null) {
            ToastUtil.showMessage("Project error.", Toast.LENGTH_SHORT);
            finish();
            return;
        }
        // The suffix of every temp image written while this project is edited.
        AppState.lastFilePath = project.endName;

        touchPointView.oneTouchListener = new EditTouchPointListener(this);
        touchPointView.twoTouchListener = new EditTouchGestureListener(this);
        touchBanView.oneTouchListener = new EditTouchPointNoOpListener(this);
        // The bars get their saved values before their listeners, which need the frame.
        radiusSeekBar.setProgress(AppState.defaultBrushSize);
        offsetSeekBar.setProgress(AppState.offsetProgress);
        radiusSeekBar.setOnSeekBarChangeListener(new EditSeekBarListener(this));
        offsetSeekBar.setOnSeekBarChangeListener(new EditSeekBarListener2(this));
        ivCompare.setOnTouchListener(new CompareTouchListener(this));
        gradeView.listener = new GradeSliderListener(this);
        cleanserTouchView.setListener(new EditCleanserListener(this));
        cleanserTouchView.setup(project, meshView);
        cleanserTouchView.setHintView(findViewById(R.id.tvCleanserHint));

        // EditHistory and RepairHistory are singletons, so these callbacks replace any left by an
        // earlier screen.
        EditHistory history = EditHistory.instance;
        history.repairHandler = new EditRedoCallback(this);
        history.restoreHandler = new EditUndoCallback(this);
        history.cropHandler = new EditLoadCallback(this);
        history.stateListener = new EditUndoChangeListener(this);
        RepairHistory.instance.stepListener = new CleanserUndoCallback(this);
        RepairHistory.instance.stateListener = new EditUndoChangeLogger(this);

        removalLayout = findViewById(R.id.removalLayout);
        removalPanel = new RemovalPanelControl(removalLayout, toolsContainer, this);
        removalPanel.setCallback(new EditRemovalPanelListener(this));
        removalPanel.setApplyButton(btnGo);
        // The panel starts closed; switchMode opens it only on entering mode 1.
        removalPanel.close();
        repairDialog = new ProgressLoadingDialog(this, new EditLoadingDialogListener(this));
        repairDialog.setOnDismissListener(new EditDismissLoadingListener(this));

        surfaceView.setRenderCallback(this);
        magnifierView.setListener(this);
        magnifierView.getSurfaceHolder().addCallback(this);

        loadingDialog = new LoadingDialog(this);
        // Dismissed by loadProject on the UI thread, either after the image is set up or when it
        // fails to load.
        loadingDialog.show();
        // Posted so tabContent has its size when the frame is fitted.
        tabContent.post(() -> ThreadHelper.runBackground(this::loadProject));
    }

    /**
     * Background thread. The project image becomes EditHistory's source, back and current image.
     */
    private void loadProject() {
        // The image is decoded scaled to the project's temp size; null, for example when memory
        // runs out, ends the screen with a message.
        Bitmap bitmap = ImageUtils.decodeScaledBitmap(project.getImagePath(), project.tempWidth, project.tempHeight, false);
        if (bitmap == null) {
            runOnUiThread(() -> {
                loadingDialog.dismiss();
                ToastUtil.show(R.string.MemoryLimited, Toast.LENGTH_LONG);
                finish();
            });
            return;
        }
        AppState.imageWidth = bitmap.getWidth();
        AppState.imageHeight = bitmap.getHeight();
        AppState.applyProject(project);
        AppState.mode = 0;
        EditHistory history = EditHistory.instance;
        // Old history and textures are released first so setSource starts from an empty history.
        history.release(false);
        history.setSource(bitmap);
        // Read after setSource, which provides the mask bitmap that uploadTextures puts on the
        // GPU.
        maskBackupBitmap = history.maskBitmap;
        // Cleared so the first image file written below has no earlier file as its predecessor.
        currentFile = null;
        // A mutable copy becomes the current image, so edits to it leave the source bitmap
        // untouched.
        fileCurrent(bitmap.copy(Bitmap.Config.ARGB_8888, true));
        runOnUiThread(() -> {
            setupEditBitmap(history.getCurrentBitmap());
            ivUndo.setSelected(false);
            ivRedo.setSelected(false);
            gradeView.setSelected(2, true);
            // Queued after setupEditBitmap because uploadTextures returns early while frameRect is
            // null; onContextReady also calls it, so whichever of the two runs last with both
            // ready uploads the textures.
            surfaceView.queueEvent(this::uploadTextures);
            loadingDialog.dismiss();
        });
    }

    /**
     * Fits the frame to the bitmap (its size changes with a crop), lays the image views over it
     * and resets the zoom.
     */
    void setupEditBitmap(Bitmap bmp) {
        // The frame keeps the bitmap's aspect ratio inside tabContent; viewFrame is the same size
        // placed at the origin.
        frameRect = ImageUtils.fitRect(tabContent.getWidth(), tabContent.getHeight(), bmp.getWidth() * 1f / bmp.getHeight());
        viewFrame = new DisplayRect(0, 0, frameRect.width, frameRect.height);
        View[] frameViews = {backImageView, surfaceView, imageView, removalLayout, colorMaskView};
        // All frame views get the same centred size, so one transform in setTransform keeps them
        // aligned.
        for (View view : frameViews) {
            view.setLayoutParams(new FrameLayout.LayoutParams(frameRect.wInt(), frameRect.hInt(), Gravity.CENTER));
        }
        imageView.setImageBitmap(EditHistory.instance.getSourceBitmap());
        backImageView.setImageBitmap(EditHistory.instance.getBackBitmap());
        // The radius is a share of the frame width; progress 30 on an 800 px frame gives (30 / 800
        // + 0.01) * 800 = 38 px.
        brushRadius = (int) ((radiusSeekBar.getProgress() / 800.0f + 0.01f) * frameRect.width);
        // Progress 50 on a 1000 px high frame gives 50 / 100 * 0.5 * 1000 = 250 px between finger
        // and brush.
        topOffset = offsetSeekBar.getProgress() / 100.0f * 0.5f * frameRect.height;
        offsetBigView.setSize(brushRadius * 2);
        offsetSmallView.setSize(offsetStep * 2);
        colorMaskView.setBaseStrokeWidth(brushRadius * 2);
        // A new frame size makes the old zoom and pan meaningless, so both return to 1 and 0.
        resetZoom();
    }

    /**
     * GL thread. Uploads the current image and the full mask; nothing is drawn before this ran
     * with a GL context.
     */
    private void uploadTextures() {
        // Needs both the GL objects from onContextReady and the frame from setupEditBitmap; the
        // later of the two calls does the work.
        if (filterRenderer == null || frameRect == null) {
            return;
        }
        EditHistory history = EditHistory.instance;
        history.currentTexture = ImageUtils.uploadTexture(history.getCurrentBitmap(), -1, false);
        // Mask and back share one texture at the start, so the full mask shows the current image
        // everywhere.
        history.maskTexture = history.backTexture = ImageUtils.uploadTexture(maskBackupBitmap, -1, false);
        // A previous SurfaceTexture, from an earlier upload, is released before a new one replaces
        // it.
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        surfaceTexture = new SurfaceTexture(history.currentTexture);
        filterRenderer.resetCurrPoint();
        filterRenderer.setMode(0);
        filterRenderer.setAlpha(1.0f);
        filterRenderer.setHardness(AppState.defaultStrength / 100.0f);
        filterRenderer.setRatio(frameRect.width / frameRect.height);
        // The eraser takes its radius as a share of the surface width, not in pixels.
        filterRenderer.setRadius(brushRadius / (float) surfaceView.getWidth());
        // Only from here on do onDrawFrame, uploadWorkBitmap and onFrameEnd draw anything.
        glReady = true;
        surfaceView.updateTexture(surfaceTexture);
    }

    /**
     * Makes bitmap the editor's CPU image and writes it to a new file. Returns the files of the
     * image before and after, which the record of the step keeps (see fileStep).
     */
    String[] fileCurrent(Bitmap bitmap) {
        // Example: with currentFile A the result is {A, B}, and B is now the current file.
        String before = currentFile;
        // Each call writes a new file, so files kept by earlier records are not overwritten.
        currentFile = ImageUtils.createTempFilePath() + "_step.png";
        ImageUtils.saveBitmapPng(bitmap, currentFile);
        EditHistory.instance.setCurrentBitmap(bitmap);
        return new String[]{before, currentFile};
    }

    /**
     * Called right after a step is pushed: undo brings back its name file, redo its tag file.
     */
    static void fileStep(String[] files) {
        // Peeks at the top of the undo stack, so it must run on the same thread right after the
        // step is pushed, otherwise the files land on the wrong record.
        EditRecord record = EditHistory.instance.undoStack.peek();
        record.name = files[0];
        record.tag = files[1];
    }

    void recycleBitmap(Bitmap bmp) {
        ImageUtils.recycleBitmap(bmp);
    }

    /**
     * Keeps currentFile in step with the decoded image, so the next fileCurrent names it as the
     * before file.
     */
    private void restoreFile(String path) {
        currentFile = path;
        EditHistory.instance.setCurrentBitmap(BitmapFactory.decodeFile(path));
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivReset:
                Analytics.logEvent("主编辑页面_缩放_恢复尺寸");
                // In the cleanser the zoom belongs to cleanserTouchView and meshView, so those are
                // reset instead of the frame views.
                if (mode == 2 && quickRepairTab == 1) {
                    AppState.scaleX = 0;
                    cleanserTouchView.resetTransform();
                    meshView.rebuildMesh(false);
                    ivReset.setVisibility(View.INVISIBLE);
                } else {
                    resetZoom();
                }
                break;
            case R.id.ivTutorial:
                Analytics.logEvent("主编辑页面_教程");
                if (mode == 1) {
                    removalPanel.openGuide();
                } else {
                    Intent intent = new Intent(this, GuideActivity.class);
                    // The guide type is 3 for the restore brush, 4 for the cleanser and 0 for any
                    // other mode.
                    intent.putExtra("type", mode == 3 ? 3 : mode == 2 && quickRepairTab == 1 ? 4 : 0);
                    startActivity(intent);
                }
                break;
            case R.id.ivUndo:
                Analytics.logEvent("主编辑页面_撤销");
                // Removal has its own history in HistoryManager; the panel is checked before the
                // undo runs.
                if (mode == 1) {
                    removalPanel.checkUndo();
                    HistoryManager.instance.undo();
                } else if (mode == 2) {
                    RepairHistory.instance.undo();
                } else {
                    // The record is read before undo runs, and its name file, the image before
                    // that step, is then loaded as the current image.
                    EditRecord record = EditHistory.instance.undoStack.isEmpty() ? null : EditHistory.instance.undoStack.peek();
                    EditHistory.instance.undo();
                    if (record != null && record.name != null) {
                        restoreFile(record.name);
                    }
                    updateUndoRedo();
                }
                break;
            case R.id.ivRedo:
                Analytics.logEvent("主编辑页面_重做");
                if (mode == 1) {
                    removalPanel.checkRedo();
                    HistoryManager.instance.redo();
                } else if (mode == 2) {
                    RepairHistory.instance.redo();
                } else {
                    // Same for redo: the record on top of the redo stack is read first and its tag
                    // file, the image after the step, is loaded.
                    EditRecord record = EditHistory.instance.redoStack.isEmpty() ? null : EditHistory.instance.redoStack.peek();
                    EditHistory.instance.redo();
                    if (record != null && record.tag != null) {
                        restoreFile(record.tag);
                    }
                    updateUndoRedo();
                }
                break;
            case R.id.btnRemoval:
                selectTool(ivRemoval);
                break;
            case R.id.quickRepairBtn:
                selectTool(ivquickRepair);
                break;
            case R.id.restoreBtn:
                selectTool(ivRestore);
                break;
            case R.id.toolsBtn:
                selectTool(ivTools);
                break;
            case R.id.effectsBtn:
                selectTool(ivEffects);
                break;
            case R.id.quickBtn:
                selectQuickRepairTab(ivQuick);
                break;
            case R.id.btnCleanser:
                selectQuickRepairTab(ivCleanser);
                break;
            case R.id.btnQuickLast:
                commitQuickRepair();
                break;
            case R.id.stampBtn:
                startTool(StampActivity.class, 4);
                break;
            case R.id.patchBtn:
                startTool(GLPatchActivity.class, 5);
                break;
            case R.id.cropBtn:
                startTool(CropActivity.class, 6);
                break;
            case R.id.adjustBtn:
                startTool(AdjustActivity.class, 7);
                break;
            case R.id.drawingBtn:
                startTool(DrawingActivity.class, 8);
                break;
            case R.id.filtersBtn:
                startTool(FilterActivity.class, 9);
                break;
            case R.id.blurBtn:
                startTool(BlurActivity.class, 10);
                break;
            case R.id.mosaicBtn:
                startTool(MosaicActivity.class, 11);
                break;
            case R.id.lineBtn:
                startTool(LineRemovalActivity.class, 12);
                break;
            case R.id.ivHome:
                Analytics.logEvent("主编辑页面_首页");
                // The give-up question is asked only when the project has unsaved changes.
                confirmThen(this::goHome, !project.saved);
                break;
            case R.id.ivReDraw:
                // Going back to the source always asks first, since it clears every history.
                confirmThen(this::resetToSource, true);
                break;
            case R.id.ivSave:
                Analytics.logEvent("主编辑页面_保存");
                save();
                break;
        }
    }

    /**
     * Runs action at once, or after the user confirms the give-up question.
     */
    private void confirmThen(Runnable action, boolean ask) {
        // Without the question the action runs at once on the calling thread.
        if (!ask) {
            action.run();
            return;
        }
        TipsDialog tipsDialog = new TipsDialog(this, getString(R.string.give_up), getString(R.string.yes_tip), getString(R.string.no_tip));
        tipsDialog.show();
        tipsDialog.setConfirmListener(() -> {
            tipsDialog.dismiss();
            action.run();
        });
    }

    private void goHome() {
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public void onBackPressed() {
        confirmThen(this::goHome, !project.saved);
    }

    /**
     * Highlights iv in the main row and switches to its mode (its index in ivList plus one).
     */
    void selectTool(ImageView iv) {
        // An ImageView not in ivList gives -1 and so mode 0 with nothing highlighted.
        int index = ivList.indexOf(iv);
        for (int i = 0; i < ivList.size(); i++) {
            ivList.get(i).setSelected(i == index);
            tvList.get(i).setSelected(i == index);
        }
        switchMode(index + 1);
    }

    /**
     * Leaving removal drops the panel's unconfirmed work, leaving quick repair drops its own.
     */
    void switchMode(int newMode) {
        // These clean-ups run before mode changes, while the old mode is still set.
        if (mode == 1 && newMode != 1) {
            removalPanel.close();
        }
        if (mode == 2 && newMode != 2) {
            quickRepairTab = -1;
            RepairHistory.instance.reset();
            colorMaskView.reset();
        }
        // The old mode decides below whether a mode was entered or left.
        int oldMode = mode;
        mode = newMode;
        if (newMode == 0) {
            for (int i = 0; i < ivList.size(); i++) {
                ivList.get(i).setSelected(false);
                tvList.get(i).setSelected(false);
            }
        }
        // INVISIBLE, not GONE, keeps removalLayout at its frame size while hidden, so it still has
        // its size when it is shown again.
        removalLayout.setVisibility(newMode == 1 ? View.VISIBLE : View.INVISIBLE);
        toolsContainer.setVisibility(newMode == 1 ? View.VISIBLE : View.GONE);
        quickRepairToolsView.setVisibility(newMode == 2 ? View.VISIBLE : View.GONE);
        toolToolsView.setVisibility(newMode == 6 ? View.VISIBLE : View.GONE);
        effectsToolsView.setVisibility(newMode == 7 ? View.VISIBLE : View.GONE);
        // Modes 1 to 3 use the size and offset bars.
        llSeek.setVisibility(newMode == 1 || newMode == 2 || newMode == 3 ? View.VISIBLE : View.GONE);
        llGradeSeek.setVisibility(View.GONE);
        cleanserLayout.setVisibility(View.INVISIBLE);
        colorMaskView.setVisibility(newMode == 2 ? View.VISIBLE : View.INVISIBLE);
        touchBanView.setVisibility(View.GONE);
        // The Go button belongs to removal and is hidden in every other mode.
        if (newMode != 1) {
            btnGo.setVisibility(View.INVISIBLE);
        }
        // Entering removal hands the panel the current image and the brush diameter.
        if (newMode == 1 && oldMode != 1) {
            removalPanel.resetWithBitmap(EditHistory.instance.getCurrentBitmap());
            removalPanel.enterEdit();
            removalPanel.setBrushRadius(brushRadius * 2);
        } else if (newMode == 2 && oldMode != 2) {
            // Entering quick repair starts from a fresh copy of the current image; the previous
            // workBitmap is recycled first.
            ImageUtils.recycleBitmap(workBitmap);
            workBitmap = EditHistory.instance.getCurrentBitmap().copy(Bitmap.Config.ARGB_8888, true);
            uploadWorkBitmap();
            selectQuickRepairTab(ivQuick);
            ivUndo.setSelected(false);
            ivRedo.setSelected(false);
        } else if (oldMode == 1) {
            // The panel had the bars for its threshold and target area.
            tvSize.setText(R.string.Size);
            tvOffset.setText(R.string.Offset);
            radiusSeekBar.setProgress(AppState.defaultBrushSize);
            offsetSeekBar.setProgress(AppState.offsetProgress);
        }
        // Removal and quick repair set the undo and redo buttons from their own histories.
        if (newMode != 1 && newMode != 2) {
            updateUndoRedo();
        }
        surfaceView.updateTexture(surfaceTexture);
    }

    /**
     * 0 paints spots for quick repair; 1 is the cleanser, which works on meshView. Moving between
     * them carries the image over.
     */
    void selectQuickRepairTab(ImageView iv) {
        // An entry not in the list gives -1, which selects no tab and hides both tab layouts.
        int tab = quickRepairIvList.indexOf(iv);
        for (int i = 0; i < quickRepairIvList.size(); i++) {
            quickRepairIvList.get(i).setSelected(i == tab);
            quickRepairTvList.get(i).setSelected(i == tab);
        }
        // Entering the cleanser gives meshView its own copy and cleanserTouchView the work image.
        if (tab == 1 && quickRepairTab != 1) {
            meshView.setBitmap(workBitmap.copy(Bitmap.Config.ARGB_8888, true));
            cleanserTouchView.setBitmap(workBitmap);
            cleanserTouchView.resetTransform();
        } else if (tab == 0 && quickRepairTab == 1 && meshView.bitmap != null) {
            ImageUtils.recycleBitmap(workBitmap);
            workBitmap = meshView.bitmap.copy(Bitmap.Config.ARGB_8888, true);
            uploadWorkBitmap();
        }
        quickRepairTab = tab;
        cleanserLayout.setVisibility(tab == 1 ? View.VISIBLE : View.INVISIBLE);
        colorMaskView.setVisibility(tab == 0 ? View.VISIBLE : View.INVISIBLE);
        llSeek.setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
        llGradeSeek.setVisibility(tab == 1 ? View.VISIBLE : View.GONE);
    }

    private void uploadWorkBitmap() {
        // Captured in a local so the texture gets this bitmap even if workBitmap is replaced
        // before the GL thread runs.
        Bitmap bitmap = workBitmap;
        surfaceView.queueEvent(() -> {
            // Before uploadTextures has run there is no GL state, so the upload is skipped.
            if (glReady) {
                RepairHistory.instance.glTextureId = ImageUtils.uploadTexture(bitmap, -1, false);
                surfaceView.updateTexture(surfaceTexture);
            }
        });
    }

    /**
     * btnQuickLast: the repaired image becomes the editor's image as one quick-repair step.
     */
    private void commitQuickRepair() {
        // The cleanser's result lives in meshView, the spot repair's in workBitmap.
        Bitmap result = quickRepairTab == 1 ? meshView.bitmap : workBitmap;
        // Nothing is applied when no quick-repair step was made; the copy stays valid after
        // workBitmap is recycled on the next entry to quick repair.
        if (!RepairHistory.instance.undoSteps.isEmpty() && result != null) {
            applyBitmap(result.copy(Bitmap.Config.ARGB_8888, true), 2);
        }
        switchMode(0);
    }

    /**
     * The bitmap becomes the current image and the current texture, recorded as a step of the
     * given type. The restore mask is kept. Crop records are made in applyCrop.
     */
    private void applyBitmap(Bitmap bitmap, int recordType) {
        // Any applied step marks the project as unsaved, so leaving asks first.
        project.saved = false;
        // The files are written on the UI thread; the GL task below only attaches them to the
        // record.
        String[] files = fileCurrent(bitmap);
        surfaceView.queueEvent(() -> {
            EditHistory history = EditHistory.instance;
            // The old current texture and back texture go into the record so undo can restore
            // them.
            int oldTex = history.currentTexture;
            int back = history.backTexture;
            history.currentTexture = ImageUtils.uploadTexture(bitmap, -1, false);
            // The mask is not changed by these steps, so the same buffer is given as before and
            // after.
            FrameBuffer fb = mainFrameBuffer;
            // The cases match the request codes passed by startTool and 2 from commitQuickRepair.
            switch (recordType) {
                case 2:
                    history.addQuickRepair(oldTex, history.currentTexture, fb, fb, back, back);
                    break;
                case 4:
                    history.addStamp(oldTex, history.currentTexture, fb, fb, back, back);
                    break;
                case 5:
                    history.addPatch(oldTex, history.currentTexture, fb, fb, back, back);
                    break;
                case 7:
                    history.addAdjust(oldTex, history.currentTexture, fb, fb, back, back);
                    break;
                case 8:
                    history.addDrawing(oldTex, history.currentTexture, fb, fb, back, back);
                    break;
                case 9:
                    history.addFilters(oldTex, history.currentTexture, fb, fb, back, back);
                    break;
                case 10:
                    history.addBlur(oldTex, history.currentTexture, fb, fb, back, back);
                    break;
                case 11:
                    history.addMosaic(oldTex, history.currentTexture, fb, fb, back, back);
                    break;
            }
            fileStep(files);
            surfaceView.updateTexture(surfaceTexture);
        });
    }

    /**
     * A crop changes the image size: the new image and back image come from the crop's files, and
     * the restore mask starts full again.
     */
    private void applyCrop(String imagePath, String backPath) {
        // Both files are decoded before anything changes, so a failed decode leaves the editor as
        // it was.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        Bitmap back = BitmapFactory.decodeFile(backPath);
        if (bitmap == null || back == null) {
            ToastUtil.show(R.string.MemoryLimited, Toast.LENGTH_SHORT);
            return;
        }
        project.saved = false;
        EditHistory history = EditHistory.instance;
        // The back image before the crop is written to its own file, which the crop record keeps
        // for undo.
        String oldBackPath = ImageUtils.createTempFilePath() + "_back.png";
        ImageUtils.saveBitmapPng(history.getBackBitmap(), oldBackPath);
        String[] files = fileCurrent(bitmap);
        history.setBackBitmap(back);
        tempPath = imagePath;
        backTempPath = backPath;
        // A fully opaque mask at the new size, so the whole new image shows after the crop.
        maskBackupBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        maskBackupBitmap.eraseColor(0xFF000000);
        // The crop can change the aspect ratio, so the frame and views are fitted again.
        setupEditBitmap(bitmap);
        // Local copies keep the GL task on these bitmaps even if the fields change before it runs.
        Bitmap mask = maskBackupBitmap;
        surfaceView.queueEvent(() -> {
            int oldTex = history.currentTexture;
            int oldBack = history.backTexture;
            FrameBuffer oldFb = mainFrameBuffer;
            history.currentTexture = ImageUtils.uploadTexture(bitmap, -1, false);
            history.maskTexture = history.backTexture = ImageUtils.uploadTexture(mask, -1, false);
            // A new buffer for the new size; the old one is kept by the record for undo.
            mainFrameBuffer = new FrameBuffer();
            history.addCrop(oldTex, history.currentTexture, oldFb, mainFrameBuffer, oldBack, history.backTexture,
                    files[0], files[1], oldBackPath, backPath);
            if (filterRenderer != null) {
                filterRenderer.setRatio(frameRect.width / frameRect.height);
            }
            surfaceView.updateTexture(surfaceTexture);
        });
    }

    private void updateUndoRedo() {
        ivUndo.setSelected(!EditHistory.instance.undoStack.empty());
        ivRedo.setSelected(!EditHistory.instance.redoStack.empty());
    }

    /**
     * Tool screens read the current image from EditHistory and the view transform from AppState.
     * The request code is the type of the record their result makes.
     */
    private void startTool(Class<?> tool, int requestCode) {
        // AppState holds the zoom minus 1, so 0 means 100%, as zoomBy writes it.
        AppState.scaleX = surfaceView.getScaleX() - 1;
        AppState.translationX = surfaceView.getTranslationX();
        AppState.translationY = surfaceView.getTranslationY();
        Intent intent = new Intent(this, tool);
        intent.putExtra("projectId", projectId);
        intent.putExtra("type", type);
        startActivityForResult(intent, requestCode);
    }

    /**
     * A tool returns "redraw" when it went back to the source (the editor then starts over) and
     * "drawAgain" when it applied something, which is pushed as a record of its type.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Read before resetZoom, which clears these AppState values.
        float scale = AppState.scaleX, translationX = AppState.translationX, translationY = AppState.translationY;
        resetZoom();
        // A tool that left the zoom at 100% returns 0 and the view stays reset.
        if (scale != 0) {
            zoomBy(scale);
            // After the reset the translation is zero, so adding the saved values sets the pan to
            // them.
            clampTabContent(translationX, translationY);
            ivReset.setVisibility(View.VISIBLE);
        }
        // A cancelled tool still gets its zoom and pan restored above.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        boolean drawAgain = data.getBooleanExtra("drawAgain", false);
        // Copied first: starting over replaces (and recycles) the tool's current bitmap.
        Bitmap result = drawAgain && requestCode != 6
                ? EditHistory.instance.getCurrentBitmap().copy(Bitmap.Config.ARGB_8888, true) : null;
        if (data.getBooleanExtra("redraw", false)) {
            resetToSource();
        }
        if (!drawAgain) {
            return;
        }
        // Crop is the only tool that may change the image size, so it takes its own path.
        if (requestCode == 6) {
            applyCrop(data.getStringExtra("imagePath"), data.getStringExtra("backPath"));
        } else {
            applyBitmap(result, requestCode);
        }
    }

    /**
     * ivReDraw: back to the source image with every history cleared.
     */
    void resetToSource() {
        // Leaving the current mode first closes the removal panel and drops quick repair's work.
        switchMode(0);
        HistoryManager.instance.clear();
        RepairHistory.instance.reset();
        AppState.applyProject(project);
        AppState.mode = 0;
        project.saved = false;
        EditHistory history = EditHistory.instance;
        Bitmap source = history.getSourceBitmap();
        // The back image becomes a fresh copy of the source, so the restore brush paints the
        // source again.
        history.setBackBitmap(source.copy(Bitmap.Config.ARGB_8888, true));
        fileCurrent(source.copy(Bitmap.Config.ARGB_8888, true));
        // Taken before release(false), matching the order in loadProject.
        maskBackupBitmap = history.maskBitmap;
        history.release(false);
        updateUndoRedo();
        setupEditBitmap(history.getCurrentBitmap());
        // A new buffer and a fresh upload give the GL side the source image and a full mask.
        surfaceView.queueEvent(() -> {
            mainFrameBuffer = new FrameBuffer();
            uploadTextures();
        });
    }

    /**
     * The CPU image is saved into the project, then the result screen opens, after an
     * interstitial on the 1st, 4th and 7th save within 24 hours unless trial features are on.
     */
    private void save() {
        LoadingDialog saveDialog = new LoadingDialog(this);
        saveDialog.show();
        // Saving writes the image, so it runs on a background thread and the result screen opens
        // on the UI thread.
        ThreadHelper.runBackground(() -> {
            project.saveProject(EditHistory.instance.getCurrentBitmap());
            runOnUiThread(() -> {
                saveDialog.dismiss();
                project.saved = true;
                // With trial features on, the result screen opens with no ad.
                if (VipManager.canUseTrialFeatures()) {
                    openResult();
                    return;
                }
                long now = System.currentTimeMillis();
                long lastPopAdTime = PrefsManager.getInstance().getDefault().getLong("lastPopAdTime", 0L);
                // More than 24 hours since the window started opens a new window and resets the
                // count; the first save after that counts as 1.
                if (now - lastPopAdTime > 24 * 60 * 60 * 1000) {
                    PrefsManager.getInstance().getDefault().putLong("lastPopAdTime", now);
                    PrefsManager.getInstance().getDefault().putInt("saveTime", 0);
                }
                int saveTime = PrefsManager.getInstance().getDefault().getInt("saveTime", 0) + 1;
                PrefsManager.getInstance().getDefault().putInt("saveTime", saveTime);
                // Saves 1, 4 and 7 of a window try an ad that opens the result when it closes; if
                // showInterstitial returns false the result opens at once.
                if ((saveTime == 1 || saveTime == 4 || saveTime == 7)
                        && AdManager.getInstance().showInterstitial(mainContainer, null, this::openResult)) {
                    return;
                }
                openResult();
            });
        });
    }

    final void openResult() {
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("type", type);
        startActivity(intent);
        // The result screen may leave the user elsewhere, so onResume resets the zoom when they
        // return.
        resumeReset = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resumeReset) {
            resetZoom();
            resumeReset = false;
        }
        tvToast.hide();
        // The surface is redrawn on return because the texture may not have been drawn while the
        // screen was hidden.
        if (surfaceTexture != null) {
            surfaceView.updateTexture(surfaceTexture);
        }
    }

    @Override
    protected void onDestroy() {
        // Null only when onCreate ended early, in which case none of this state was set up.
        if (project != null) {
            surfaceView.stopRendering();
            if (surfaceTexture != null) {
                surfaceTexture.release();
            }
            removalPanel.close();
            RepairHistory.instance.reset();
            EditHistory.instance.release(true);
            // A recycled mask must not be reused by the next setSource.
            EditHistory.instance.maskBitmap = null;
            ImageUtils.recycleBitmap(workBitmap);
            cleanserTouchView.releaseMask();
        }
        super.onDestroy();
    }

    // Zoom and pan. AppState keeps them for the tool screens: scaleX is the zoom minus 1,
    // translationX and translationY are the translation.

    void resetZoom() {
        tvToast.hide();
        // All three values go back to their neutral state so tool screens see no zoom.
        AppState.scaleX = 0;
        AppState.translationX = 0;
        AppState.translationY = 0;
        ivReset.setVisibility(View.INVISIBLE);
        setTransform(1, 0, 0);
    }

    /**
     * delta is added to the zoom, which stays within 0.1..8. Reaching 100% vibrates once.
     */
    void zoomBy(float delta) {
        // Example: at zoom 1.0 a delta of -0.95 gives 0.05, which is raised to 0.1, shown as 10%.
        float scale = Math.min(Math.max(0.1f, surfaceView.getScaleX() + delta), 8.0f);
        int percent = (int) (scale * 100);
        // Highlighted at 100% and below.
        ivReset.setSelected(percent <= 100);
        tvToast.show("Zoom " + percent + "%");
        // A zoom of 1.004 also shows 100%, stores scaleX 0 and vibrates; zoomedIn blocks more
        // vibrations until the zoom leaves 100%.
        if (percent == 100) {
            AppState.scaleX = 0;
            if (!zoomedIn) {
                zoomedIn = true;
                VibrateHelper.vibrate();
            }
        } else {
            AppState.scaleX = scale - 1;
            zoomedIn = false;
        }
        setTransform(scale, surfaceView.getTranslationX(), surfaceView.getTranslationY());
    }

    /**
     * Adds (dx, dy) to the pan. The frame snaps to tabContent's centre within 10 dp; returns 1 for
     * a horizontal snap, 2 for a vertical one.
     */
    int clampTabContent(float dx, float dy) {
        // The offsets are added to the current pan, so they are relative moves.
        float translationX = surfaceView.getTranslationX() + dx;
        float translationY = surfaceView.getTranslationY() + dy;
        float snapDistance = DisplayUtil.dpToPx(10.0f);
        float centerX = tabContent.getWidth() / 2f;
        float centerY = tabContent.getHeight() / 2f;
        int res = 0;
        // Example: frame centre at 540 plus 5 px of pan against a centre of 540 is within 10 dp
        // and snaps to 540.
        if (Math.abs(surfaceView.getLeft() + surfaceView.getWidth() / 2f + translationX - centerX) < snapDistance) {
            translationX = centerX - surfaceView.getWidth() / 2f - surfaceView.getLeft();
            res = 1;
        }
        // When both axes snap the result is 2, since the vertical check runs last.
        if (Math.abs(surfaceView.getTop() + surfaceView.getHeight() / 2f + translationY - centerY) < snapDistance) {
            translationY = centerY - surfaceView.getHeight() / 2f - surfaceView.getTop();
            res = 2;
        }
        AppState.translationX = translationX;
        AppState.translationY = translationY;
        setTransform(surfaceView.getScaleX(), translationX, translationY);
        return res;
    }

    /**
     * Every view over the frame moves together. The brushes keep their size on screen.
     */
    private void setTransform(float scale, float translationX, float translationY) {
        View[] frameViews = {backImageView, surfaceView, imageView, removalLayout, colorMaskView};
        for (View view : frameViews) {
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setTranslationX(translationX);
            view.setTranslationY(translationY);
        }
        // At zoom 2 the brushes are drawn at half scale, so they keep their size on screen.
        removalPanel.setBrushScale(1 / scale);
        colorMaskView.setZoom(1 / scale);
        // The eraser's scale belongs to GL, so it is set on the render thread.
        surfaceView.queueEvent(() -> {
            if (filterRenderer != null) {
                filterRenderer.setScale(scale);
            }
        });
    }

    /**
     * The small dot follows the finger; the brush circle sits topOffset above it unless
     * showExpand is false.
     */
    void updateOffsetViews(float x, float y, boolean showExpand) {
        // Both views are centred on (x, y) through their margins; only the big circle is lifted by
        // topOffset.
        int smallSize = offsetSmallView.width;
        RelativeLayout.LayoutParams smallParams = new RelativeLayout.LayoutParams(smallSize, smallSize);
        smallParams.leftMargin = (int) (x - smallSize / 2f);
        smallParams.topMargin = (int) (y - smallSize / 2f);
        offsetSmallView.setLayoutParams(smallParams);
        int bigSize = offsetBigView.width;
        RelativeLayout.LayoutParams bigParams = new RelativeLayout.LayoutParams(bigSize, bigSize);
        bigParams.leftMargin = (int) (x - bigSize / 2f);
        bigParams.topMargin = (int) (y - bigSize / 2f - (showExpand ? topOffset : 0));
        offsetBigView.setLayoutParams(bigParams);
    }

    /**
     * Touch point to 0..1 of the frame, undoing the pan, the zoom and the brush offset.
     */
    static PointF toImagePoint(EditActivity a, PointF p) {
        DisplayRect rect = a.frameRect;
        float scale = a.surfaceView.getScaleX();
        // The point is taken relative to the frame centre, with the pan removed; y also drops
        // topOffset so the brush acts above the finger.
        float x = p.x - rect.x - rect.width / 2f - a.surfaceView.getTranslationX();
        float y = p.y - a.topOffset - rect.y - rect.height / 2f - a.surfaceView.getTranslationY();
        // Example: a 400 by 300 frame at the origin, zoom 2, no pan, touch (300, 150) gives x =
        // 100 and (100 + 400) / 400 / 2 = 0.625.
        return new PointF((x + scale * rect.width / 2f) / rect.width / scale,
                (y + scale * rect.height / 2f) / rect.height / scale);
    }

    /**
     * The magnifier is a 100 dp circle 67 dp from the top and from the left or right edge.
     */
    static boolean isNearCorner(EditActivity a, PointF p) {
        float centerY = DisplayUtil.dpToPx(67.0f);
        // The circle's centre is 67 dp down and 67 dp in from the chosen side; a touch within 50
        // dp of it counts as near.
        float centerX = a.magnifierOnLeft ? centerY : a.container.getWidth() - centerY;
        return Math.hypot(p.x - centerX, p.y - centerY) <= DisplayUtil.dpToPx(50.0f);
    }

    static void toggleMagnifierSide(EditActivity a) {
        a.magnifierOnLeft = !a.magnifierOnLeft;
        // The view's left edge is 17 dp from the edge, so with its 100 dp width its centre matches
        // the 67 dp used by isNearCorner.
        a.magnifierView.setX(a.magnifierOnLeft ? DisplayUtil.dpToPx(17.0f) : a.container.getWidth() - DisplayUtil.dpToPx(117.0f));
    }

    /**
     * Paints a magnifier overlay: 0 the brush layer, 1 the mask layer, zoomed around the cursor.
     */
    public void drawMagnifier(Canvas canvas, Paint paint, Path clip, int index) {
        // Only removal, and the spot tab of quick repair, draw on the magnifier.
        if (!isZoomed || (mode != 1 && !(mode == 2 && quickRepairTab == 0))) {
            return;
        }
        // The magnifier zooms a quarter more than the view, within the same 0.1 to 8 range as
        // zoomBy.
        float zoom = Math.min(Math.max(0.1f, surfaceView.getScaleX() + 0.25f), 8.0f);
        clip.reset();
        clip.addOval(0, 0, canvas.getWidth(), canvas.getHeight(), Path.Direction.CW);
        canvas.clipPath(clip);
        // Centre, scale, then shift by the cursor, so the cursor lands in the middle of the
        // circle.
        canvas.translate(canvas.getWidth() / 2f, canvas.getHeight() / 2f);
        canvas.scale(zoom, zoom);
        canvas.translate(-CursorRect.instance.position[0], -CursorRect.instance.position[1]);
        // Quick repair has only a brush layer, so index 1 draws nothing there.
        if (mode == 2) {
            if (index == 0) {
                colorMaskView.draw(canvas);
            }
        } else if (index == 0) {
            removalPanel.drawBrush(canvas);
        } else {
            removalPanel.drawMask(canvas);
        }
    }

    /**
     * The Mask tool's first use shows its tutorial.
     */
    void showCleanserGuide() {
        Intent intent = new Intent(this, GuideActivity.class);
        // Type 5 opens the cleanser tutorial in GuideActivity.
        intent.putExtra("type", 5);
        startActivity(intent);
    }

    /**
     * The first Go: the screen dims around btnGo and a tip points at it; dismissing puts the
     * button back in mainContainer.
     */
    static void showGoTip(EditActivity a) {
        // The button's own params are kept so the dismiss listener can put it back as it was.
        ViewGroup.LayoutParams params = a.btnGo.getLayoutParams();
        RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(a.btnGo.getWidth(), a.btnGo.getHeight());
        tipParams.leftMargin = a.btnGo.getLeft();
        tipParams.topMargin = a.btnGo.getTop();
        RelativeLayout layout = new RelativeLayout(a);
        layout.setBackgroundColor(0x99000000);
        layout.setClickable(true);
        a.tempLayout = layout;
        // The dim layer fills mainContainer and is clickable, so touches do not reach the views
        // below.
        a.mainContainer.addView(layout, new RelativeLayout.LayoutParams(-1, -1));
        // The button is moved into the dim layer at the same place, so it shows above the dimming.
        a.mainContainer.removeView(a.btnGo);
        layout.addView(a.btnGo, tipParams);
        GoTipPopup popup = new GoTipPopup(a, a.btnGo);
        popup.setOnDismissListener(new EditDialogDismissListener(a, params));
        popup.show();
    }

    /**
     * The painted spots of colorMaskView as a mask at workBitmap's size: black is repaired.
     */
    static Bitmap captureMaskBitmap(EditActivity a) {
        Bitmap strokes = Bitmap.createBitmap(a.colorMaskView.getWidth(), a.colorMaskView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(strokes);
        a.colorMaskView.draw(canvas);
        // SRC_IN turns every painted pixel opaque black while keeping its alpha; unpainted pixels
        // stay clear.
        canvas.drawColor(0xFF000000, PorterDuff.Mode.SRC_IN);
        Bitmap mask = Bitmap.createBitmap(a.workBitmap.getWidth(), a.workBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(mask);
        // Unpainted areas are white, so only the black strokes mark pixels to repair.
        maskCanvas.drawColor(0xFFFFFFFF);
        // The strokes are scaled from the view's size to the work image's size.
        maskCanvas.drawBitmap(strokes, new Rect(0, 0, strokes.getWidth(), strokes.getHeight()),
                new RectF(0, 0, mask.getWidth(), mask.getHeight()), null);
        strokes.recycle();
        return mask;
    }

    /**
     * Background thread. Inpaints workBitmap under the mask; the result is dropped when the user
     * cancelled (the session changed). Otherwise it becomes a quick-repair step (kind 1) with its
     * before and after files, and the new workBitmap.
     */
    static void runQuickRemoval(EditActivity a, Bitmap mask, EditRecord session) {
        a.runOnUiThread(() -> {
            a.touchBanView.setVisibility(View.VISIBLE);
            a.repairDialog.show();
        });
        // Captured so the inpainting and the before file use the same image even if workBitmap
        // changes.
        Bitmap work = a.workBitmap;
        Bitmap unmask = Bitmap.createBitmap(work.getWidth(), work.getHeight(), Bitmap.Config.ARGB_8888);
        // An all-white second mask passed to the native inpainting.
        unmask.eraseColor(0xFFFFFFFF);
        Bitmap out = Bitmap.createBitmap(work.getWidth(), work.getHeight(), Bitmap.Config.ARGB_8888);
        a.processing = true;
        // Locking on the class lets only one native run hold init, inpaint and dispose at a time,
        // in that order.
        synchronized (RetouchJniUtil.class) {
            RetouchJniUtil.init(work.getWidth(), work.getHeight());
            RetouchJniUtil.inpaintPixmix(work, mask, unmask, out);
            RetouchJniUtil.dispose();
        }
        a.processing = false;
        ImageUtils.recycleBitmap(mask);
        ImageUtils.recycleBitmap(unmask);
        // A session change means the user cancelled, so the output is recycled and not recorded.
        if (session != a.editSession) {
            ImageUtils.recycleBitmap(out);
            a.runOnUiThread(() -> a.touchBanView.setVisibility(View.GONE));
            return;
        }
        String before = ImageUtils.createTempFilePath() + "_before.png";
        String after = ImageUtils.createTempFilePath() + "_after.png";
        // The before and after images go to files that the history step keeps for undo and redo.
        ImageUtils.saveBitmapPng(work, before);
        ImageUtils.saveBitmapPng(out, after);
        RepairHistory history = RepairHistory.instance;
        history.undoSteps.add(new HistoryStep(1, a.currentLayer, before, after));
        // A new step clears the redo steps, as with any new edit.
        history.clearRedoSteps();
        a.currentLayer++;
        AppState.mode++;
        // The output becomes the work image and is uploaded on the GL thread.
        a.workBitmap = out;
        a.uploadWorkBitmap();
        if (history.stateListener != null) {
            history.stateListener.onUndoEnabledChanged(false);
            history.stateListener.onRedoEnabledChanged(true);
        }
        a.runOnUiThread(() -> {
            a.colorMaskView.reset();
            a.touchBanView.setVisibility(View.GONE);
            a.repairDialog.dismiss();
        });
    }

    // GL callbacks, on the render thread.

    @Override
    public void onContextReady(GLContext context) {
        // Frames go to the magnifier's surface as well as the view.
        surfaceView.setSurface(magnifierView.getSurface());
        filterRenderer = new EraserFilter();
        compositeFilter = new MaskCompositeFilter();
        quadRenderer = new QuadRenderer();
        magnifierFilter = new MagnifierFilter();
        mainFrameBuffer = new FrameBuffer();
        magnifierFrameBuffer = new FrameBuffer();
        // May return early when the frame is not fitted yet; loadProject queues the upload again.
        uploadTextures();
    }

    @Override
    public void onSizeChanged2(int width, int height) {
    }

    /**
     * Removal shows the panel's image, quick repair the work image; otherwise the current image
     * is drawn through the restore mask over the back image. A restore stroke paints the mask into
     * a new buffer, and its end (applyFlag) records the stroke.
     */
    @Override
    public void onDrawFrame(SurfaceTexture texture) {
        // Nothing is drawn before uploadTextures has run or while rendering is off.
        if (!glReady || !renderEnabled) {
            return;
        }
        EditHistory history = EditHistory.instance;
        if (mode == 3) {
            // On the first restore frame the old buffer and the mask from before the stroke are
            // kept for the undo record, and a new buffer is made.
            if (strokeFrameBuffer == null) {
                strokeFrameBuffer = mainFrameBuffer;
                history.maskTexture = history.backTexture;
                mainFrameBuffer = new FrameBuffer();
            }
            // The mask is painted at image size, not screen size.
            mainFrameBuffer.bind(history.currentWidth, history.currentHeight);
            GLES20.glViewport(0, 0, history.currentWidth, history.currentHeight);
            filterRenderer.render(history.currentTexture, history.backTexture, GlUtils.vertexBuffer, GlUtils.texCoordBuffer, GlUtils.texCoordBuffer);
            mainFrameBuffer.unbind();
            // The painted buffer becomes the back texture, so the composite shows the back image
            // where the brush has painted.
            history.backTexture = mainFrameBuffer.getTexture();
            // The stroke's end is recorded once, with the buffers and textures from before and
            // after it and the files from restoreStroke.
            if (applyFlag) {
                applyFlag = false;
                history.addRestore(strokeFrameBuffer, mainFrameBuffer, history.maskTexture, history.backTexture, history.currentTexture);
                fileStep(restoreFiles);
                strokeFrameBuffer = null;
            }
        }
        GLES20.glViewport(0, 0, surfaceView.getWidth(), surfaceView.getHeight());
        drawScene();
        // The magnifier gets the same scene drawn into its own buffer, read in onFrameEnd.
        if (isZoomed) {
            magnifierFrameBuffer.bind(surfaceView.getWidth(), surfaceView.getHeight());
            drawScene();
            magnifierFrameBuffer.unbind();
        }
    }

    /**
     * Adds a touch point (0..1 of the frame) to the restore stroke; start begins a new one.
     */
    void traceRestore(PointF point, boolean start) {
        // Example: x 0.5 on a 1200 px wide image becomes 600 px.
        float x = point.x * EditHistory.instance.currentWidth, y = point.y * EditHistory.instance.currentHeight;
        if (start) {
            restorePath = new Path();
            restorePath.moveTo(x, y);
        }
        // A start point is also drawn to itself, so a single tap leaves a dot.
        restorePath.lineTo(x, y);
    }

    /**
     * The CPU side of a restore stroke: the back (original) image is drawn into the current image
     * through the stroke, as wide as the brush on screen. Returns the files before and after.
     */
    String[] restoreStroke() {
        // A stroke dropped by a pinch changes nothing, so the before and after files are the same.
        if (restorePath == null) {
            return new String[]{currentFile, currentFile};
        }
        Bitmap result = EditHistory.instance.getCurrentBitmap().copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Example: radius 38, zoom 2, a 1600 px image in an 800 px frame gives 76 / 2 * 1600 / 800
        // = 76 px.
        paint.setStrokeWidth(brushRadius * 2 / surfaceView.getScaleX() * result.getWidth() / frameRect.width);
        // The shader paints the back image's own pixels wherever the stroke goes.
        paint.setShader(new BitmapShader(EditHistory.instance.getBackBitmap(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(result).drawPath(restorePath, paint);
        // The path is cleared so the next stroke starts fresh.
        restorePath = null;
        return fileCurrent(result);
    }

    private void drawScene() {
        EditHistory history = EditHistory.instance;
        if (mode == 1) {
            // Removal and quick repair each draw their own texture; other modes draw the composite
            // of current and mask.
            quadRenderer.draw(HistoryManager.instance.textureId);
        } else if (mode == 2) {
            quadRenderer.draw(RepairHistory.instance.glTextureId);
        } else {
            compositeFilter.render(history.currentTexture, history.backTexture, GlUtils.vertexBuffer, GlUtils.texCoordBuffer, GlUtils.texCoordBuffer);
        }
    }

    @Override
    public void onFrameEnd() {
        if (isZoomed && glReady) {
            GLES20.glViewport(0, 0, magnifierView.getWidth(), magnifierView.getHeight());
            CursorRect cursor = CursorRect.instance;
            // The cursor rectangle uses the same zoom as drawMagnifier, so overlay and image line
            // up.
            cursor.updateCorners(surfaceView.getWidth(), surfaceView.getHeight(), false, Math.min(Math.max(0.1f, surfaceView.getScaleX() + 0.25f), 8.0f));
            magnifierFilter.draw(cursor.size, cursor.cornerCoords, magnifierFrameBuffer.getTexture());
        }
        magnifierView.invalidateOverlays();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        magnifierView.setSurface(holder.getSurface());
        // A new magnifier surface is passed on to the GL view as its second output.
        surfaceView.setSurface(magnifierView.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
