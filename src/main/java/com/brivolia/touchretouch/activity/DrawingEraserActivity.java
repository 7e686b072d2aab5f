/*
 * Lets the user brush over a photo to erase or restore an overlay mask, rendering each stroke with
 * OpenGL into a texture view and a magnifier surface. onCreate binds the views, registers the
 * render and surface callbacks and posts scheduleLoad. loadProjectImage then runs on a background
 * thread, sizes the image, and waits on glReadyLatch until both the GL context and the magnifier
 * surface exist, after which layoutViews runs on the main thread and queues the texture upload.
 * onDrawFrame runs the eraser pass, records history and composites to screen; when beginSave sets
 * maskReadRequested, it reads the mask back at source resolution and either saves the project or
 * returns the mask file to the caller. Textures are shared through the StampEraserHelper
 * singleton, and brush and transform values through static AppState fields.
 */
package com.brivolia.touchretouch.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.brivolia.touchretouch.history.CursorRect;
import com.brivolia.touchretouch.history.EditHistory;
import com.brivolia.touchretouch.history.StampEraserHelper;
import com.brivolia.touchretouch.history.ThreadHelper;
import com.brivolia.touchretouch.history.VibrateHelper;
import com.brivolia.touchretouch.opengl.VideoTextureView;
import com.brivolia.touchretouch.opengl.core.FilterRenderer;
import com.brivolia.touchretouch.opengl.core.FrameBuffer;
import com.brivolia.touchretouch.opengl.core.GLContext;
import com.brivolia.touchretouch.opengl.core.GlUtils;
import com.brivolia.touchretouch.opengl.filter.EraserFilter;
import com.brivolia.touchretouch.opengl.filter.MagnifierFilter;
import com.brivolia.touchretouch.opengl.filter.MaskCompositeFilter;
import com.brivolia.touchretouch.opengl.filter.QuadRenderer;
import com.brivolia.touchretouch.support.DisplayRect;
import com.brivolia.touchretouch.support.Dimension;
import com.brivolia.touchretouch.support.DisplayUtil;
import com.brivolia.touchretouch.support.ToastUtil;
import com.brivolia.touchretouch.ui.remote.PrefsManager;
import com.brivolia.touchretouch.view.CircleColorView;
import com.brivolia.touchretouch.view.CircleGradientColorView;
import com.brivolia.touchretouch.view.MagnifierView;
import com.brivolia.touchretouch.view.MyImageView;
import com.brivolia.touchretouch.view.RepeatToast;
import com.brivolia.touchretouch.view.TouchPointView;
import app.image.ImageUtils;
import lib.common.ads.AdManager;
import com.prilaren.analytics.Analytics;
import lib.notch.WindowInsetsHelper;
import lib.notch.NotchScreen.ResizeListener;
import lib.notch.NotchScreen.ResizeResult;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DrawingEraserActivity extends EditVipActivity
        implements VideoTextureView.RenderCallback, SurfaceHolder.Callback {

    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.topLayout)
    View topLayout;
    @BindView(R.id.tabContent)
    RelativeLayout tabContent;
    @BindView(R.id.ivUndo)
    ImageView ivUndo;
    @BindView(R.id.ivRedo)
    ImageView ivRedo;
    @BindView(R.id.ivCompare)
    ImageView ivCompare;
    @BindView(R.id.tvSize)
    TextView tvSize;
    @BindView(R.id.radiusSeekBar)
    SeekBar radiusSeekBar;
    @BindView(R.id.tvOffset)
    TextView tvOffset;
    @BindView(R.id.offsetSeekBar)
    SeekBar offsetSeekBar;
    @BindView(R.id.bottomLayout)
    LinearLayout bottomLayout;
    @BindView(R.id.eraseBtn)
    View eraseBtn;
    @BindView(R.id.ivErase)
    ImageView ivErase;
    @BindView(R.id.eraseTextView)
    TextView eraseTextView;
    @BindView(R.id.restoreBtn)
    View restoreBtn;
    @BindView(R.id.ivRestore)
    ImageView ivRestore;
    @BindView(R.id.restoreTextView)
    TextView restoreTextView;
    @BindView(R.id.settingBtn)
    View settingBtn;
    @BindView(R.id.ivSetting)
    ImageView ivSetting;
    @BindView(R.id.settingTextView)
    TextView settingTextView;
    @BindView(R.id.ivReset)
    View ivReset;
    @BindView(R.id.touchPointView)
    TouchPointView touchPointView;
    @BindView(R.id.imageView)
    MyImageView imageView;
    @BindView(R.id.backImageView)
    MyImageView backImageView;
    @BindView(R.id.surfaceView)
    VideoTextureView surfaceView;
    @BindView(R.id.offsetBigView)
    CircleGradientColorView offsetBigView;
    @BindView(R.id.offsetSmallView)
    CircleColorView offsetSmallView;
    @BindView(R.id.tvToast)
    RepeatToast tvToast;
    @BindView(R.id.redoContainer)
    View redoContainer;
    @BindView(R.id.magnifierView)
    MagnifierView magnifierView;
    @BindView(R.id.mainContainer)
    RelativeLayout mainContainer;
    /**
     * Which side the magnifier sits on; toggleMagnifierSide flips it, and isInMagnifierArea reads
     * it to place its hit circle.
     */
    private boolean magnifierOnLeft = true;
    long projectId;
    Project project;
    String sourcePath;
    /**
     * This may be the same object as EditHistory's source or current bitmap, so onDestroy recycles
     * it only when it is neither.
     */
    Bitmap sourceBitmap;  // source image bitmap
    /**
     * Container-space rectangle from ImageUtils.fitRect; view margins, brush circle size, brush
     * radius and toTexturePoint all derive from it.
     */
    DisplayRect imageRect; // display rect of sourceBitmap
    /**
     * Uploaded once into textureId by onFrameEnd and drawn as the magnifier's background.
     */
    Bitmap workBitmap;   // scaled copy of sourceBitmap for the magnifier
    /**
     * Subtracted from y in toTexturePoint and moveOffsetViews.
     */
    float topInset;
    /**
     * Wraps StampEraserHelper's maskTexture and is recreated in setGLParams; passing it to
     * updateTexture is how this class requests a new frame.
     */
    SurfaceTexture surfaceTexture;
    /**
     * These GL objects are created on the GL thread in onContextReady and released in onDestroy.
     */
    FilterRenderer glResources;
    EraserFilter eraserRenderer; // 橡皮擦渲染器
    MaskCompositeFilter textureDrawer;   // 纹理给上屏
    private QuadRenderer textureFilter;
    private MagnifierFilter quadRenderer;
    /**
     * Receives the eraser output at memory-scaled size each frame; onDrawFrame may hand it to
     * StampEraserHelper as a history snapshot and allocate a replacement.
     */
    FrameBuffer frameBuffer;
    /**
     * Used only for the full-resolution readback when maskReadRequested is set.
     */
    FrameBuffer maskBuffer;
    /**
     * Gates onDrawFrame; set on the main thread one second after layoutViews has queued the
     * texture upload.
     */
    boolean surfaceReady = false;
    /**
     * Set by beginSave and cleared in onDrawFrame once the pixels have been read.
     */
    boolean maskReadRequested = false;
    /**
     * Set by openResult so that onResume resets zoom and pan after returning from the result
     * screen.
     */
    boolean resumeReset = false;
    /**
     * Chooses the readback outcome: true saves into the project and opens the result; false writes
     * a temp PNG and finishes with it.
     */
    boolean saveRequested = false;
    LoadingDialog loadingDialog;
    LoadingDialog saveDialog;
    TipsDialog tipsDialog;
    PointF startPoint;
    PointF currentPoint;

    /**
     * The readback happens on the GL thread, so this only raises the flag and queues updateTexture
     * to force the next onDrawFrame; the dialog is not cancelable until that frame dismisses it.
     */
    private void beginSave() {
        maskReadRequested = true;
        saveDialog = new LoadingDialog(this);
        saveDialog.show();
        saveDialog.setCancelable(false);
        surfaceView.queueEvent(() -> surfaceView.updateTexture(surfaceTexture));
    }

    Bitmap tempBitmap = null;

    /**
     * -1 means workBitmap has not yet been uploaded; onFrameEnd uploads it the first time the
     * magnifier draws.
     */
    int textureId = -1;
    /**
     * When set, the next frame keeps the current frame buffer as helper.renderer and starts a new
     * one, preserving the pre-stroke state; historyPending then makes a frame pass both states to
     * doErase or doRestore.
     */
    boolean frameSwapPending = false;
    boolean historyPending = false;

    /**
     * Parallel lists: the icon and label at the same index belong to the same mode button, which
     * selectMode relies on.
     */
    List<ImageView> modeIcons = new ArrayList<>();
    List<TextView> modeLabels = new ArrayList<>();

    /**
     * When true, onDrawFrame also renders into magnifierFrameBuffer and onFrameEnd draws the
     * magnifier.
     */
    boolean magnifierEnabled;

    @OnClick({R.id.ivBack, R.id.ivHome, R.id.ivTutorial, R.id.ivSave, R.id.ivReset,
            R.id.ivReDraw, R.id.eraseBtn, R.id.restoreBtn, R.id.settingBtn,
            R.id.ivRedo, R.id.ivUndo})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivTutorial:
                Analytics.logEvent("主编辑页面_教程");
                startActivity(new Intent(this, GuideActivity.class));
                break;
            case R.id.ivReset:
                Analytics.logEvent("主编辑页面_缩放_恢复尺寸");
                resetTransform();
                break;
            // The two seek bars have two meanings: size and offset in erase or restore mode,
            // hardness and opacity in setting mode. Leaving setting mode saves the bars into
            // AppState.defaultStrength and maxBrushSize and reloads them from defaultBrushSize and
            // brushSize; the settingBtn case does the reverse.
            case R.id.eraseBtn:
                // Returning early on the already active mode keeps the bar values from being
                // swapped a second time.
                if (ivErase.isSelected()) {
                    return;
                }
                if (ivSetting.isSelected()) {
                    tvSize.setText(R.string.Size);
                    tvOffset.setText(R.string.Offset);
                    AppState.defaultStrength = radiusSeekBar.getProgress();
                    AppState.maxBrushSize = offsetSeekBar.getProgress();
                    selectMode(ivErase);
                    radiusSeekBar.setProgress(AppState.defaultBrushSize);
                    offsetSeekBar.setProgress(AppState.brushSize);
                } else {
                    selectMode(ivErase);
                }
                // Renderer state is changed through queueEvent so it runs on the GL thread; in
                // onDrawFrame mode 0 leads to doErase and any other mode to doRestore.
                surfaceView.queueEvent(() -> {
                    eraserRenderer.resetCurrPoint();
                    eraserRenderer.setMode(0);
                });
                break;
            case R.id.restoreBtn:
                if (ivRestore.isSelected()) {
                    return;
                }
                if (ivSetting.isSelected()) {
                    tvSize.setText(R.string.Size);
                    tvOffset.setText(R.string.Offset);
                    AppState.defaultStrength = radiusSeekBar.getProgress();
                    AppState.maxBrushSize = offsetSeekBar.getProgress();
                    selectMode(ivRestore);
                    radiusSeekBar.setProgress(AppState.defaultBrushSize);
                    offsetSeekBar.setProgress(AppState.brushSize);
                } else {
                    selectMode(ivRestore);
                }
                surfaceView.queueEvent(() -> {
                    eraserRenderer.resetCurrPoint();
                    eraserRenderer.setMode(1);
                });
                break;
            case R.id.settingBtn:
                if (ivSetting.isSelected()) {
                    return;
                }
                selectMode(ivSetting);
                tvSize.setText(R.string.Hardness);
                tvOffset.setText(R.string.Opacity);
                // Mirror of the erase branch: the size and offset values are stored before the
                // bars show hardness and opacity.
                AppState.defaultBrushSize = radiusSeekBar.getProgress();
                AppState.brushSize = offsetSeekBar.getProgress();
                radiusSeekBar.setProgress(AppState.defaultStrength);
                offsetSeekBar.setProgress(AppState.maxBrushSize);
                break;
            // Back does not finish directly; beginSave with saveRequested false makes onDrawFrame
            // write the mask to a temp file and finish with it.
            case R.id.ivBack:
                beginSave();
                break;
            case R.id.ivHome:
                Analytics.logEvent("主编辑页面_首页");
                // Unsaved work asks for confirmation before going home; openResult sets
                // project.saved, so a project that has gone through the save path skips the
                // dialog.
                if (!project.saved) {
                    tipsDialog = new TipsDialog(this, getString(R.string.give_up),
                            getString(R.string.yes_tip), getString(R.string.no_tip));
                    tipsDialog.show();
                    tipsDialog.setConfirmListener(() -> {
                        startActivity(new Intent(this, MainActivity.class));
                        tipsDialog.dismiss();
                    });
                } else {
                    startActivity(new Intent(this, MainActivity.class));
                }
                break;
            // The confirm listener calls reloadImage, which also dismisses tipsDialog.
            case R.id.ivReDraw:
                tipsDialog = new TipsDialog(this, getString(R.string.give_up),
                        getString(R.string.yes_tip), getString(R.string.no_tip));
                tipsDialog.show();
                tipsDialog.setConfirmListener(() -> {
                    reloadImage();
                });
                break;
            case R.id.ivSave:
                Analytics.logEvent("主编辑页面_保存");
                saveRequested = true;
                beginSave();
                break;
            case R.id.ivRedo:
                Analytics.logEvent("主编辑页面_重做");
                // After redo or undo, each button's selected state mirrors whether its stack still
                // has entries, so both buttons are refreshed in either case.
                StampEraserHelper.instance.redo();
                if (StampEraserHelper.instance.redoStack.isEmpty()) {
                    ivRedo.setSelected(false);
                } else {
                    ivRedo.setSelected(true);
                }
                if (StampEraserHelper.instance.undoStack.isEmpty()) {
                    ivUndo.setSelected(false);
                } else {
                    ivUndo.setSelected(true);
                }
                break;
            case R.id.ivUndo:
                Analytics.logEvent("主编辑页面_撤销");
                StampEraserHelper.instance.undo();
                if (StampEraserHelper.instance.redoStack.isEmpty()) {
                    ivRedo.setSelected(false);
                } else {
                    ivRedo.setSelected(true);
                }
                if (StampEraserHelper.instance.undoStack.isEmpty()) {
                    ivUndo.setSelected(false);
                } else {
                    ivUndo.setSelected(true);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stamp_eraser);
        ButterKnife.bind(this);
        WindowInsetsHelper.getInstance().init(this);
        // With several notch rects, the largest bottom becomes topLayout's top margin.
        WindowInsetsHelper.getInstance().addListener(this, new ResizeListener() {
            @Override
            public void onResize(ResizeResult result) {
                Log.i("DrawingEraserActivity", "Is this screen notch? " + result.hasNotch);

                if (result.hasNotch) {
                    int maxBottom = 0;
                    for (Rect notchRect : result.notchRects) {
                        Log.i("DrawingEraserActivity", "notch screen Rect =  " + notchRect.toShortString());
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
                        maxBottom = Math.max(maxBottom, notchRect.bottom);
                        params.topMargin = maxBottom;
                        topLayout.setLayoutParams(params);
                    }
                }
            }
        });
        // The order of these adds matches the label order below, keeping the lists index-aligned.
        modeIcons.add(ivErase);
        modeIcons.add(ivRestore);
        modeIcons.add(ivSetting);

        modeLabels.add(eraseTextView);
        modeLabels.add(restoreTextView);
        modeLabels.add(settingTextView);

        // Erase is the starting mode, matching the mode 0 that setGLParams(true) later gives the
        // renderer.
        selectMode(ivErase);

        // Non-opaque, so backImageView beneath shows through the transparent parts of the rendered
        // layer.
        surfaceView.setOpaque(false);
        surfaceView.setRenderCallback(this);
        magnifierView.getSurfaceHolder().addCallback(this);

        // Used only to read the EXIF rotation in loadProjectImage.
        sourcePath = EditHistory.instance.currentPath;
        projectId = getIntent().getLongExtra("projectId", -1);
        editType = getIntent().getIntExtra("type", 0);
        project = DataManager.getInstance().findProjectById(projectId);
        // Without a project nothing below can work, so the activity finishes before any loading
        // starts.
        if (project == null) {
            ToastUtil.showMessage("Project error.", Toast.LENGTH_SHORT);
            finish();
            return;
        }
        offsetSmallView.fillColor = 0xAADDFF00;
        offsetSmallView.selected = false;
        offsetSmallView.setVisibility(View.INVISIBLE);
        offsetBigView.setVisibility(View.INVISIBLE);
        ivErase.setSelected(true);
        eraseTextView.setSelected(true);
        // Posting defers loading past the current message so the container can report its measured
        // size; scheduleLoad then adds a further 160 ms delay on a background thread.
        tabContent.post(this::scheduleLoad);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
    }

    /**
     * loadProjectImage blocks on glReadyLatch for up to 10 seconds, so it must stay off the main
     * thread.
     */
    private void scheduleLoad() {
        ThreadHelper.runBackgroundDelayed(this::loadProjectImage, 160);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resumeReset) {
            resetTransform();
            resumeReset = false;
        }
        tvToast.hide();
        // Requests a frame so the rendered layer is redrawn after coming back to the screen.
        if (surfaceView != null && surfaceTexture != null) {
            surfaceView.updateTexture(surfaceTexture);
        }
    }

    @Override
    protected void onDestroy() {
        // Recycling a bitmap that EditHistory still holds would break later screens, so only a
        // private sourceBitmap is freed.
        if (sourceBitmap != EditHistory.instance.sourceBitmap
                && sourceBitmap != EditHistory.instance.getCurrentBitmap()) {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
            }
        }
        if (workBitmap != null && !workBitmap.isRecycled()) {
            workBitmap.recycle();
        }
        if (tempBitmap != null && !tempBitmap.isRecycled()) {
            tempBitmap.recycle();
        }
        int[] textures = {textureId};
        GLES20.glDeleteTextures(1, textures, 0);
        StampEraserHelper.instance.release(true);

        // Rendering is stopped before the surface texture, frame buffers and filters it uses are
        // released.
        if (surfaceView != null) {
            surfaceView.stopRendering();
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }

        if (frameBuffer != null) {
            frameBuffer.release();
        }
        if (maskBuffer != null) {
            maskBuffer.release();
        }
        if (magnifierFrameBuffer != null) {
            magnifierFrameBuffer.release();
        }
        if (previewFrameBuffer != null) {
            previewFrameBuffer.release();
        }

        if (eraserRenderer != null) {
            eraserRenderer.release();
        }
        if (textureDrawer != null) {
            textureDrawer.release();
        }
        if (textureFilter != null) {
            textureFilter.release();
        }
        if (quadRenderer != null) {
            quadRenderer.release();
        }
        if (glResources != null) {
            glResources.release();
        }
        super.onDestroy();
    }

    /**
     * imageView must be one of modeIcons; all icons and labels are cleared and then only the
     * matching pair is selected.
     */
    private void selectMode(ImageView imageView) {
        for (int i = 0; i < modeIcons.size(); i++) {
            modeIcons.get(i).setSelected(false);
            modeLabels.get(i).setSelected(false);
        }
        imageView.setSelected(true);
        int index = modeIcons.indexOf(imageView);
        modeLabels.get(index).setSelected(true);
    }

    /**
     * amount is added to the current view scale and clamped to 0.1–8. Example: scale 1.0 plus 0.5
     * gives 1.5, a "Zoom 150%" toast, AppState.scaleX 0.5, and an unselected reset icon. When the
     * truncated percentage is exactly 100, AppState.scaleX is stored as 0, and atFullZoom makes
     * the vibration fire once on arrival rather than on every step within that band.
     */
    final void applyZoom(float amount) {
        float scale = surfaceView.getScaleX();
        float newVal = scale + amount;
        newVal = Math.min(Math.max(0.1F, newVal), 8F);
        currentZoom = newVal;

        int displayPercent = (int) (currentZoom * 100);
        if (displayPercent > 100) {
            ivReset.setSelected(false);
        } else {
            ivReset.setSelected(true);
        }
        tvToast.show("Zoom " + displayPercent + "%");

        if (displayPercent == 100) {
            AppState.scaleX = 0;
            if (!atFullZoom) {
                atFullZoom = true;
                VibrateHelper.vibrate();
            }
        } else {
            AppState.scaleX = currentZoom - 1;
            atFullZoom = false;
        }

        surfaceView.setScaleX(newVal);
        surfaceView.setScaleY(newVal);
        backImageView.setScaleX(newVal);
        backImageView.setScaleY(newVal);
        // update shader parameters
        surfaceView.queueEvent(() -> eraserRenderer.setScale(surfaceView.getScaleX()));
    }

    /**
     * Values above stage1End pass through unchanged; below it a cubic in t = x / stage1End runs
     * from stage2End at t=0 to stage1End at t=1, flat at the start. With (0.3, 0.2): a = 0 and b =
     * 0.1, so x=0 gives 0.2, x=0.15 gives 0.2125 and x=0.3 gives 0.3; the result never drops below
     * 0.2.
     */
    final float computeCurve(float x, float stage1End, float stage2End) {
        if (x > stage1End) {
            return x;
        }
        float t = x / stage1End;
        float a = 2 * stage1End - 3 * stage2End;
        float b = 2 * stage2End - stage1End;
        return (t * b + a) * t * t + stage2End;
    }

    /**
     * Discards all strokes: AppState is reset from the project, EditHistory gets a fresh copy of
     * the source as its back bitmap, views are laid out again and EraserReloadTask runs on the GL
     * thread. Unlike loadProjectImage, the rectangle comes from the source bitmap's own ratio
     * rather than the project size and EXIF rotation. Called only from the tipsDialog confirm
     * listener, so tipsDialog is set when it is dismissed at the end.
     */
    public void reloadImage() {
        AppState.applyProject(project);
        resetTransform();
        EditHistory wrapper = EditHistory.instance;
        wrapper.setBackBitmap(wrapper.sourceBitmap.copy(wrapper.sourceBitmap.getConfig(), true));
        Bitmap bmp = wrapper.sourceBitmap;
        float displayRatio = bmp.getWidth() * 1f / bmp.getHeight();
        Dimension dim = new Dimension(container.getWidth(), container.getHeight());
        imageRect = ImageUtils.fitRect(dim.width, dim.height, displayRatio);

        // The old bitmap is freed only when it is a different object, so the bitmap about to be
        // reused is never recycled.
        if (sourceBitmap != bmp && sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }

        sourceBitmap = bmp;

        if (workBitmap != null && !workBitmap.isRecycled()) {
            workBitmap.recycle();
        }

        // The magnifier bitmap matches the on-screen rectangle, truncated to whole pixels, not the
        // source resolution.
        workBitmap = Bitmap.createBitmap((int) imageRect.width, (int) imageRect.height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(workBitmap);
        Paint paint = new Paint();
        Rect srcRect = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        RectF dstRect = new RectF(0, 0, imageRect.width, imageRect.height);

        canvas.drawBitmap(sourceBitmap, srcRect, dstRect, paint);

        RelativeLayout.LayoutParams backParams =
                (RelativeLayout.LayoutParams) backImageView.getLayoutParams();
        backParams.leftMargin = imageRect.xInt();
        backParams.topMargin = imageRect.yInt();
        backParams.width = imageRect.wInt();
        backParams.height = imageRect.hInt();
        backImageView.setLayoutParams(backParams);

        RelativeLayout.LayoutParams surfaceParams = new RelativeLayout.LayoutParams(
                imageRect.wInt(), imageRect.hInt());
        surfaceParams.leftMargin = imageRect.xInt();
        surfaceParams.topMargin = imageRect.yInt();
        surfaceView.setLayoutParams(surfaceParams);
        imageView.setLayoutParams(surfaceParams);
        imageView.setImageBitmap(EditHistory.instance.sourceBitmap);
        backImageView.setImageBitmap(sourceBitmap);

        // The brush circle is 3.5% of the displayed image width; for a 1000 px wide rectangle that
        // is 35 px.
        offsetBigView.setSize((int) (imageRect.width * 0.035));
        // Reported back to the caller as the "redraw" extra on the back path.
        redrawNeeded = true;
        surfaceView.queueEvent(new EraserReloadTask(this));
        tipsDialog.dismiss();
    }

    /**
     * Runs on the GL thread, from onContextReady or the runnable queued in layoutViews, and needs
     * StampEraserHelper.maskTexture already uploaded. Opacity comes from computeCurve of
     * AppState.maxBrushSize, hardness from AppState.defaultStrength / 100. reset=true also puts
     * the renderer in erase mode; reset=false reapplies the current view scale instead.
     */
    private void setGLParams(boolean reset) {
        Log.e("DrawingEraserActivity", "setGLParamsOnGLThread: " + reset);
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        surfaceTexture = new SurfaceTexture(StampEraserHelper.instance.maskTexture);

        eraserRenderer.resetCurrPoint();
        float defaultStrength = computeCurve(AppState.maxBrushSize / 100.0F, 0.3F, 0.2F);
        eraserRenderer.setAlpha(defaultStrength);
        eraserRenderer.setHardness(AppState.defaultStrength / 100.0F);
        float ratio = (float) surfaceView.getWidth() / surfaceView.getHeight();
        eraserRenderer.setRatio(ratio);
        if (reset) {
            // Radius as a fraction of the surface width: size 40 gives 0.01 + 40/800 = 0.06,
            // scaled by imageRect width over surface width, which is 1 when the surface is laid
            // out at imageRect size.
            float radius = (0.01F + AppState.defaultBrushSize / 800F) * imageRect.width / surfaceView.getWidth();
            eraserRenderer.setRadius(radius);
            eraserRenderer.setMode(0);
        } else {
            float radius = (0.01F + AppState.defaultBrushSize / 800F) * imageRect.width / surfaceView.getWidth();
            eraserRenderer.setRadius(radius);
            eraserRenderer.setScale(surfaceView.getScaleX());
        }
    }

    /**
     * Background step of startup. Failure codes passed to exitOnMemoryLimit: 1 when there is no
     * current bitmap, 2 when the mask bitmap is missing or zero wide, 3 when the GL context and
     * the magnifier surface are not both ready within 10 seconds.
     */
    public void loadProjectImage() {
        float displayRatio = (float) project.tempWidth / project.tempHeight;
        // A rotation of 90 or 270 degrees leaves a non-zero remainder modulo 180, so width and
        // height swap in the display ratio.
        int rotation = ImageUtils.readExifRotation(sourcePath) % 180;
        if (rotation != 0) {
            displayRatio = (float) project.tempHeight / project.tempWidth;
        }

        Dimension dim = new Dimension(container.getWidth(), container.getHeight());
        imageRect = ImageUtils.fitRect(dim.width, dim.height, displayRatio);
        sourceBitmap = EditHistory.instance.getCurrentBitmap();
        if (sourceBitmap == null) {
            exitOnMemoryLimit(1);
            return;
        }
        workBitmap = Bitmap.createBitmap((int) imageRect.width, (int) imageRect.height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(workBitmap);
        Paint paint = new Paint();
        Rect srcRect = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        RectF dstRect = new RectF(0, 0, imageRect.width, imageRect.height);

        canvas.drawBitmap(sourceBitmap, srcRect, dstRect, paint);
        if (StampEraserHelper.instance.maskBitmap == null
                || StampEraserHelper.instance.maskBitmap.getWidth() == 0) {
            exitOnMemoryLimit(2);
            return;
        }
        try {
            // The latch starts at 2 and is counted down once by onContextReady and once by
            // surfaceCreated, so layoutViews runs only after both.
            boolean success = glReadyLatch.await(10, TimeUnit.SECONDS);
            if (!success) {
                exitOnMemoryLimit(3);
                return;
            }
            ThreadHelper.runOnMainThread(this::layoutViews);
        } catch (Exception ignored) {

        }
    }

    /**
     * Callable from any thread because it posts to the UI thread; the error code is only logged,
     * and the caller sees RESULT_CANCELED.
     */
    private void exitOnMemoryLimit(int error) {
        runOnUiThread(() -> {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            Log.e("DrawingEraserActivity", "exitWithMemoryLimited: " + error);
            ToastUtil.show(R.string.MemoryLimited, Toast.LENGTH_LONG);
            setResult(Activity.RESULT_CANCELED);
            finish();
        });
    }

    /**
     * Runs on the main thread once GL is ready. backImageView and surfaceView take imageRect,
     * while imageView is sized from the source bitmap's own ratio and keeps its existing margins.
     */
    private void layoutViews() {
        RelativeLayout.LayoutParams backParams =
                (RelativeLayout.LayoutParams) backImageView.getLayoutParams();
        backParams.leftMargin = imageRect.xInt();
        backParams.topMargin = imageRect.yInt();
        backParams.width = imageRect.wInt();
        backParams.height = imageRect.hInt();
        backImageView.setLayoutParams(backParams);

        RelativeLayout.LayoutParams surfaceParams = new RelativeLayout.LayoutParams(
                imageRect.wInt(), imageRect.hInt());
        surfaceParams.leftMargin = imageRect.xInt();
        surfaceParams.topMargin = imageRect.yInt();
        surfaceView.setLayoutParams(surfaceParams);

        float displayRatio = (float) EditHistory.instance.getSourceBitmap().getWidth()
                / EditHistory.instance.getSourceBitmap().getHeight();
        DisplayRect rect = ImageUtils.fitRect(container.getWidth(),
                container.getHeight(), displayRatio);

        ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
        imageParams.width = (int) rect.width;
        imageParams.height = (int) rect.height;
        imageView.setLayoutParams(imageParams);
        imageView.setImageBitmap(EditHistory.instance.sourceBitmap);

        backImageView.setImageBitmap(sourceBitmap);
        // scaleX holds zoom minus 1; translationX and translationY hold the translation, as written
        // on the back path. They are read before resetTransform clears them.
        float currentScale = AppState.scaleX;
        float savedTranslationX = AppState.translationX;
        float savedTranslationY = AppState.translationY;
        // Resetting first makes the restore absolute. applyZoom adds to the current scale and
        // snapToCenter adds to the current translation, so starting from 1 and 0 turns the saved
        // values into the final ones.
        resetTransform();
        if (currentScale != 0) {
            applyZoom(currentScale);
            ivReset.setVisibility(View.VISIBLE);
            snapToCenter(savedTranslationX, savedTranslationY);
        }

        // Brush circle at 3.5% of the image width; the small dot is twice dpToPx(3).
        offsetBigView.setSize((int) (imageRect.width * 0.035));
        offsetSmallView.setSize(DisplayUtil.dpToPx(3.0F) * 2);
        offsetBigView.setHardness(AppState.defaultStrength);
        float strength = computeCurve(AppState.maxBrushSize / 100.0F, 0.3F, 0.2F);
        offsetBigView.setHardness(strength);
        // Runs on the GL thread 48 ms later. The helper's source, mask and blank bitmaps go into
        // maskTexture, overlayTexture and sourceTexture, and resultTexture starts at the overlay
        // so the first eraser pass reads the mask. setGLParams must follow the upload because it
        // wraps maskTexture in a new SurfaceTexture.
        surfaceView.queueEventDelayed(new Runnable() {
            @Override
            public void run() {
                StampEraserHelper instance = StampEraserHelper.instance;
                instance.maskTexture = ImageUtils.uploadTexture(instance.sourceBitmap, -1, false);
                instance.overlayTexture = ImageUtils.uploadTexture(instance.maskBitmap, -1, false);
                instance.sourceTexture = ImageUtils.uploadTexture(instance.blankBitmap, -1, false);

                instance.resultTexture = instance.overlayTexture;
                Log.e("DrawingEraserActivity", "initSubviews:1 surfaceView" + Thread.currentThread());
                setGLParams(true);
                surfaceView.onSurfaceTextureSizeChanged(surfaceTexture, imageRect.wInt(), imageRect.hInt());
                surfaceView.updateTexture(surfaceTexture);
                // onDrawFrame stays idle until this main-thread callback sets surfaceReady one
                // second later and requests a frame.
                ThreadHelper.runOnMainThreadDelayed(() -> {
                    surfaceReady = true;
                    surfaceView.updateTexture(surfaceTexture);
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }, 1000);
            }
        }, 48);

        touchPointView.twoTouchListener = new EraserGestureListener2(this);
        touchPointView.oneTouchListener = new EraserTouchListener2(this);

        radiusSeekBar.setOnSeekBarChangeListener(new EraserSizeListener(this));
        // The listener is attached before setProgress, so it receives the stored value whenever
        // that differs from the bar's current progress.
        radiusSeekBar.setProgress(AppState.defaultBrushSize);

        offsetSeekBar.setOnSeekBarChangeListener(new DrawingEraserSeekBarListener(this));
        offsetSeekBar.setProgress(AppState.brushSize);

        ivCompare.setOnTouchListener(new DrawingEraserCompareTouchListener(this));

        // StampEraserHelper reports erase, restore, reverse and state changes back through these
        // listeners.
        StampEraserHelper.instance.eraseHandler = new DrawingEraserHistoryListener(this);
        StampEraserHelper.instance.restoreHandler = new DrawingEraserHistoryLoggingListener(this);
        StampEraserHelper.instance.reverseHandler = new DrawingEraserHistoryPlainListener(this);
        StampEraserHelper.instance.stateListener = new EraserHistoryListener(this);
    }

    @Override
    public void onContextReady(GLContext ignored1) {
        Log.e("DrawingEraserActivity", "onGLSurfaceCreated: ");
        surfaceView.setSurface(magnifierView.getSurface());
        boolean reset = eraserRenderer != null;
        textureFilter = new QuadRenderer();
        quadRenderer = new MagnifierFilter();
        eraserRenderer = new EraserFilter();
        textureDrawer = new MaskCompositeFilter();
        frameBuffer = new FrameBuffer();
        maskBuffer = new FrameBuffer();
        glResources = new FilterRenderer();
        if (reset) {
            setGLParams(false);
        }
        // This is one of the two countdowns loadProjectImage waits for; the count check makes
        // repeated calls harmless.
        if (glReadyLatch != null && glReadyLatch.getCount() > 0) {
            glReadyLatch.countDown();
        }
    }

    /**
     * magnifierFrameBuffer holds a copy of the on-screen composite, and previewFrameBuffer holds
     * workBitmap drawn once; onFrameEnd combines them.
     */
    private FrameBuffer magnifierFrameBuffer = new FrameBuffer();
    private FrameBuffer previewFrameBuffer = new FrameBuffer();

    @Override
    public void onDrawFrame(SurfaceTexture surfaceTexture1) {
        if (!surfaceReady) {
            return;
        }
        StampEraserHelper helper = StampEraserHelper.instance;
        // memScale is the buffer width and memScaleW its height. Example: memoryScale 0.5 with a
        // 4000x3000 source gives a 2000x1500 buffer.
        int memScale = (int) (StampEraserHelper.instance.memoryScale
                * sourceBitmap.getWidth());
        int memScaleW = (int) (StampEraserHelper.instance.memoryScale
                * sourceBitmap.getHeight());
        // The buffer holding the latest result becomes helper.renderer together with its texture
        // as previewTexture, and a new buffer takes over, so the next eraser pass cannot overwrite
        // that snapshot.
        if (frameSwapPending) {
            frameSwapPending = false;
            helper.previewTexture = helper.resultTexture;
            helper.renderer = frameBuffer;
            frameBuffer = new FrameBuffer();
        }
        this.frameBuffer.bind(memScale, memScaleW);
        GLES20.glViewport(0, 0, memScale, memScaleW);
        // The eraser combines maskTexture with the previous resultTexture, and its output becomes
        // the new resultTexture, so each frame builds on the last.
        eraserRenderer.render(helper.maskTexture,
                helper.resultTexture,
                GlUtils.vertexBuffer,
                GlUtils.texCoordBuffer,
                GlUtils.texCoordBuffer);
        frameBuffer.unbind();
        helper.resultTexture = frameBuffer.getTexture();

        // Before and after states go to StampEraserHelper according to the renderer mode: 0
        // records an erase, anything else a restore.
        if (historyPending) {
            if (eraserRenderer.mode == 0) {
                StampEraserHelper.instance.doErase(
                        helper.renderer,
                        this.frameBuffer,
                        helper.previewTexture,
                        helper.resultTexture);
            } else {
                StampEraserHelper.instance.doRestore(
                        helper.renderer,
                        this.frameBuffer,
                        helper.previewTexture,
                        helper.resultTexture);
            }
            historyPending = false;
        }

        Log.e("DrawingEraserActivity", "onDrawFrame: " + helper.maskTexture
                + ", " + helper.resultTexture + ", " + surfaceView.getWidth()
                + ", " + surfaceView.getHeight());
        // The eraser pass left the viewport at buffer size, so it is set back to the view size
        // before compositing.
        GLES20.glViewport(0, 0, surfaceView.getWidth(), surfaceView.getHeight());

        if (magnifierEnabled) {
            magnifierFrameBuffer.bind(surfaceView.getWidth(), surfaceView.getHeight());
            textureDrawer.render(helper.maskTexture,
                    helper.resultTexture,
                    GlUtils.vertexBuffer,
                    GlUtils.texCoordBuffer,
                    GlUtils.texCoordBuffer);
            magnifierFrameBuffer.unbind();
        }

        textureDrawer.render(helper.maskTexture,
                helper.resultTexture,
                GlUtils.vertexBuffer,
                GlUtils.texCoordBuffer,
                GlUtils.texCoordBuffer);

        // The composite is redrawn at source resolution so the saved mask matches the photo pixel
        // for pixel. A 4000x3000 source needs a 48,000,000-byte RGBA buffer.
        if (maskReadRequested) {
            maskBuffer.bind(sourceBitmap.getWidth(), sourceBitmap.getHeight());
            GLES20.glViewport(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            textureDrawer.render(helper.maskTexture,
                    helper.resultTexture,
                    GlUtils.vertexBuffer,
                    GlUtils.texCoordBuffer,
                    GlUtils.texCoordBuffer);

            int maskWidth = sourceBitmap.getWidth();
            int maskHeight = sourceBitmap.getHeight();
            ByteBuffer buffer = ByteBuffer.allocate(maskWidth * maskHeight * 4);
            buffer.position(0);

            GLES20.glReadPixels(0, 0, maskWidth, maskHeight,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
            Bitmap bitmap = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            // glReadPixels returns rows bottom-up; a 180-degree rotation followed by a horizontal
            // flip amounts to a vertical flip, giving a top-down bitmap.
            Bitmap rotatedBitmap = ImageUtils.rotateBitmap(bitmap, 180);
            Bitmap flipped = ImageUtils.flipHorizontal(rotatedBitmap);
            // The intermediate is freed only when the flip returned a new bitmap, so the bitmap
            // still in use is never recycled.
            if (rotatedBitmap != flipped) {
                if (!rotatedBitmap.isRecycled()) {
                    rotatedBitmap.recycle();
                }
            }

            maskReadRequested = false;
            // A null result counts as running out of memory; on the save path the buffer is
            // unbound and the frame ends here.
            if (flipped == null) {
                ThreadHelper.runOnMainThreadDelayed(() -> {
                    if (saveDialog != null) {
                        saveDialog.dismiss();
                    }
                    ToastUtil.show(R.string.MemoryLimited, Toast.LENGTH_SHORT);
                }, 0);
                if (saveRequested) {
                    saveRequested = false;
                    maskBuffer.unbind();
                    return;
                }
            }
            // The mask is drawn over a copy of the source, stretched to source size, and that copy
            // is saved into the project before both bitmaps are freed.
            if (saveRequested) {
                Bitmap newBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
                        sourceBitmap.getHeight(), sourceBitmap.getConfig());
                Canvas canvas = new Canvas(newBitmap);
                canvas.drawBitmap(sourceBitmap, 0, 0, null);
                canvas.drawBitmap(flipped,
                        new Rect(0, 0, flipped.getWidth(), flipped.getHeight()),
                        new RectF(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()),
                        null);
                saveRequested = false;
                project.saveProject(newBitmap);
                if (!newBitmap.isRecycled()) {
                    newBitmap.recycle();
                }
                if (!flipped.isRecycled()) {
                    flipped.recycle();
                }
                ThreadHelper.runOnMainThreadDelayed(() -> {
                    if (saveDialog != null) {
                        saveDialog.dismiss();
                    }
                    // Trial or VIP users go straight to the result. Others count saves in a window
                    // that restarts when more than 24 hours have passed since lastPopAdTime; the
                    // 1st, 4th and 7th saves in a window try an interstitial, falling back to
                    // openResult when none shows.
                    if (VipManager.canUseTrialFeatures()) {
                        openResult();
                        return;
                    }
                    long currentTimeMillis = System.currentTimeMillis();
                    long lastPopAdTime = PrefsManager.getInstance().getDefault().getLong("lastPopAdTime", 0L);
                    if (currentTimeMillis - lastPopAdTime > 24 * 60 * 60 * 1000) {
                        PrefsManager.getInstance().getDefault().putLong("lastPopAdTime", currentTimeMillis);
                        PrefsManager.getInstance().getDefault().putInt("saveTime", 0);
                    }
                    int saveTime = PrefsManager.getInstance().getDefault().getInt("saveTime", 0);
                    saveTime = saveTime + 1;
                    PrefsManager.getInstance().getDefault().putInt("saveTime", saveTime);
                    if (saveTime == 1 || saveTime == 4 || saveTime == 7) {
                        boolean adShowing = AdManager.getInstance().showInterstitial(mainContainer, null, new EraserCallback(this));
                        if (!adShowing) {
                            openResult();
                        }
                    } else {
                        openResult();
                    }
                }, 0);
            } else {
                // Back path: the mask goes to a temp PNG named with a timestamp plus
                // AppState.lastFilePath, and the caller gets its path and the redraw flag with
                // RESULT_OK.
                String filePath = ImageUtils.getRetouchDir(".temp") + ImageUtils.formatTimestamp() + AppState.lastFilePath;
                ImageUtils.saveBitmapPng(flipped, filePath);
                if (tempBitmap != null && !tempBitmap.isRecycled()) {
                    tempBitmap.recycle();
                }
                if (flipped != null && !flipped.isRecycled()) {
                    flipped.recycle();
                }
                ThreadHelper.runOnMainThreadDelayed(() -> {
                    if (saveDialog != null) {
                        saveDialog.dismiss();
                    }
                    // The transform is stored as scale minus 1 plus raw translation, the form
                    // layoutViews reads back when this screen opens again.
                    AppState.scaleX = surfaceView.getScaleX() - 1;
                    AppState.translationX = surfaceView.getTranslationX();
                    AppState.translationY = surfaceView.getTranslationY();
                    Intent intent = new Intent(this, DrawingActivity.class);
                    intent.putExtra("imagePath", filePath);
                    intent.putExtra("redraw", redrawNeeded);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }, 0);
            }
            maskBuffer.unbind();
        }
    }

    @Override
    public void onFrameEnd() {
        if (magnifierEnabled) {
            GLES20.glViewport(0, 0, magnifierView.getWidth(), magnifierView.getHeight());
            CursorRect instance = CursorRect.instance;
            if (textureId == -1 && workBitmap != null && !workBitmap.isRecycled()) {
                textureId = GlUtils.loadTexture(workBitmap);
                previewFrameBuffer.bind(surfaceView.getWidth(), surfaceView.getHeight());
                GLES20.glViewport(0, 0, surfaceView.getWidth(), surfaceView.getHeight());
                textureFilter.draw(textureId);
                previewFrameBuffer.unbind();
            }
            instance.updateCorners(surfaceView.getWidth(),
                    surfaceView.getHeight(), false, Math.min(Math.max(0.1F, currentZoom + 0.25F), 8F));
            quadRenderer.drawWithBackground(instance.size,
                    instance.cornerCoords,
                    magnifierFrameBuffer.getTexture(),
                    instance.cornerCoords,
                    previewFrameBuffer.getTexture());
        }
    }

    @Override
    public void onSizeChanged2(int width, int height) {
        Log.e("DrawingEraserActivity", "onGLSurfaceChanged: " + width + ", " + height);
    }

    @Override
    public void onBackPressed() {
        // Overrides the default back action; the activity finishes only from the readback posted
        // by onDrawFrame.
        beginSave();
    }

    /**
     * Returns both views to scale 1 and no translation, and clears the AppState copies so a later
     * layoutViews restores nothing; the renderer's scale is updated on the GL thread.
     */
    final void resetTransform() {
        tvToast.hide();

        AppState.scaleX = 0;
        AppState.translationX = 0;
        AppState.translationY = 0;

        currentZoom = 1;
        ivReset.setVisibility(View.INVISIBLE);
        surfaceView.setTranslationX(0);
        surfaceView.setTranslationY(0);
        backImageView.setTranslationX(0);
        backImageView.setTranslationY(0);
        surfaceView.setScaleX(1);
        surfaceView.setScaleY(1);
        backImageView.setScaleX(1);
        backImageView.setScaleY(1);

        surfaceView.queueEvent(() -> eraserRenderer.setScale(surfaceView.getScaleX()));
    }

    /**
     * x and y are added to the current translation rather than replacing it. Within 10 dp of the
     * container centre an axis snaps exactly onto it; the return value is 1 for an x snap and 2
     * for a y snap, and a y snap overwrites 1 when both happen.
     */
    final int snapToCenter(float x, float y) {
        float newX = surfaceView.getTranslationX() + x;
        float newY = surfaceView.getTranslationY() + y;
        int flags = 0;
        // These are integer divisions before widening, so a width of 1081 gives a centre of 540.
        float containerCenterX = tabContent.getWidth() / 2;
        float containerCenterY = tabContent.getHeight() / 2;
        float threshold = DisplayUtil.dpToPx(10.0F);
        float surfaceCenterX = surfaceView.getLeft() + surfaceView.getWidth() / 2
                + newX;
        float surfaceCenterY = surfaceView.getTop() + surfaceView.getHeight() / 2 + newY;
        if (Math.abs(surfaceCenterX - containerCenterX) < threshold) {
            newX = containerCenterX - surfaceView.getWidth() / 2 - surfaceView.getLeft();
            flags = 1;
        }
        if (Math.abs(surfaceCenterY - containerCenterY) < threshold) {
            newY = containerCenterY - surfaceView.getHeight() / 2 - surfaceView.getTop();
            flags = 2;
        }
        // backImageView moves with surfaceView so the photo and the rendered layer stay aligned.
        surfaceView.setTranslationX(newX);
        surfaceView.setTranslationY(newY);
        backImageView.setTranslationX(newX);
        backImageView.setTranslationY(newY);
        return flags;
    }

    // Places the small dot at the touch point and the brush circle above it, shifted by the offset.
    static void moveOffsetViews(DrawingEraserActivity activity, float x, float y) {
        float topInset = activity.topInset;
        int smallSize = DisplayUtil.dpToPx(3.0F) * 2;
        int bigSize = activity.offsetBigView.width;
        RelativeLayout.LayoutParams smallParams = new RelativeLayout.LayoutParams(smallSize, smallSize);
        // Integer halving: if dpToPx(3) is 9, smallSize is 18 and the dot's margins are x - 9 and
        // y - 9.
        float halfSmall = smallSize / 2;
        smallParams.leftMargin = (int) (x - halfSmall);
        smallParams.topMargin = (int) (y - halfSmall);
        activity.offsetSmallView.setLayoutParams(smallParams);
        RelativeLayout.LayoutParams bigParams = new RelativeLayout.LayoutParams(bigSize, bigSize);
        bigParams.leftMargin = (int) (x - bigSize / 2);
        // Unlike the dot, the circle's top margin has topInset subtracted.
        bigParams.topMargin = (int) (y - bigSize / 2.0F - topInset);
        activity.offsetBigView.setLayoutParams(bigParams);
    }

    // Converts a touch point in container coordinates to normalized coordinates on the image.
    static PointF toTexturePoint(DrawingEraserActivity activity, PointF point) {
        PointF result = new PointF(point.x, point.y);
        DisplayRect rect = activity.imageRect;
        // Steps: move the origin to the rectangle's centre, undo the pan, add half the scaled
        // size, then divide by the scaled size. Example: rect 1000 wide at x=40, scale 2, no pan;
        // a touch at 540 gives 0 then 1000 then 0.5, and a touch at 40 gives 500 then 0.25,
        // because a 2x zoom about the centre shows only the middle half.
        result.x = result.x - rect.x;
        result.y = result.y - rect.y - activity.topInset;
        result.x = result.x - rect.width / 2.0F;
        result.y = result.y - rect.height / 2.0F;
        result.x -= activity.surfaceView.getTranslationX();
        result.y -= activity.surfaceView.getTranslationY();
        result.x = (float) (activity.surfaceView.getScaleX() * activity.imageRect.width / 2.0 + result.x);
        result.y = (float) (activity.surfaceView.getScaleY() * activity.imageRect.height / 2.0 + result.y);
        result.x = result.x / activity.imageRect.width / activity.surfaceView.getScaleX();
        result.y = result.y / activity.imageRect.height / activity.surfaceView.getScaleY();
        return result;
    }

    // Whether the point lies within the circle where the magnifier is shown.
    static boolean isInMagnifierArea(DrawingEraserActivity activity, PointF point) {
        // The hit circle has a 50 dp radius, centred 67 dp below the top and 67 dp in from
        // whichever side magnifierOnLeft names.
        float centerY = DisplayUtil.dpToPx(67.0F);
        float centerX = activity.magnifierOnLeft ? DisplayUtil.dpToPx(67.0F)
                : activity.container.getWidth() - DisplayUtil.dpToPx(67.0F);
        double dx2 = Math.pow(point.x - centerX, 2.0);
        return (float) Math.sqrt(Math.pow(point.y - centerY, 2.0) + dx2) <= DisplayUtil.dpToPx(50.0F);
    }

    /**
     * 17 dp plus the 50 dp radius gives the 67 dp centre used by isInMagnifierArea; 117 dp is 17
     * dp plus twice that radius.
     */
    static void toggleMagnifierSide(DrawingEraserActivity activity) {
        activity.magnifierOnLeft = !activity.magnifierOnLeft;
        if (activity.magnifierOnLeft) {
            activity.magnifierView.setX(DisplayUtil.dpToPx(17.0F));
        } else {
            activity.magnifierView.setX(activity.container.getWidth() - DisplayUtil.dpToPx(117.0F));
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        magnifierView.setSurface(surfaceHolder.getSurface());
        if (firstSurfaceCallback) {
            firstSurfaceCallback = false;
        } else {
            surfaceView.setSurface(magnifierView.getSurface());
        }
        if (glReadyLatch != null && glReadyLatch.getCount() > 0) {
            glReadyLatch.countDown();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    /**
     * Marking the project saved stops the home button asking for confirmation, and resumeReset
     * makes onResume reset the zoom on return.
     */
    final void openResult() {
        project.saved = true;
        Intent intent = new Intent(DrawingEraserActivity.this, ResultActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("type", editType);
        startActivity(intent);
        resumeReset = true;
    }

    /**
     * Lets surfaceCreated skip reattaching on its first call.
     */
    private boolean firstSurfaceCallback = true;
    /**
     * Keeps the 100% vibration in applyZoom to one pulse per arrival.
     */
    private boolean atFullZoom = false;
    private boolean redrawNeeded = false;
    int editType = 0;
    /**
     * Counted down by onContextReady and surfaceCreated; loadProjectImage waits until it reaches
     * zero.
     */
    private CountDownLatch glReadyLatch = new CountDownLatch(2);
    /**
     * Last clamped zoom from applyZoom, or 1 after a reset; onFrameEnd derives the magnifier zoom
     * from it.
     */
    private float currentZoom = 1f;
}
