/*
 * Runs the patch-editing screen: a GL picture view shows the current image with a PatchView
 * overlay on top, three bars set size, feather and opacity, undo/redo walks two patch lists, and
 * save, back and home finish the work. onCreate checks the project, bitmap and OpenCV, then builds
 * both views after layout and completes setup in setupViews. Patch rendering runs on background
 * threads and reports back through onPatchApplied or onApplyBitmap, which move to the main thread.
 * The drawAgain and redraw flags record whether a patch was applied or the image restarted, and go
 * back to EditActivity as result extras.
 */
package com.welnolix.perfectme.activity.gledit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import app.image.ImageUtils;
import app.face.warp.FaceGeometry;
import app.gl.view.GlTextureView;
import app.gl.view.PictureTextureView;
import patch.view.PatchView;
import lib.common.ads.AdManager;
import com.prilaren.analytics.Analytics;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivolia.touchretouch.AppState;
import com.brivolia.touchretouch.MyApplication;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.activity.EditActivity;
import com.brivolia.touchretouch.activity.EditVipActivity;
import com.brivolia.touchretouch.activity.MainActivity;
import com.brivolia.touchretouch.activity.ResultActivity;
import com.brivolia.touchretouch.billing.VipManager;
import com.brivolia.touchretouch.bean.Project;
import com.brivolia.touchretouch.data.DataManager;
import com.brivolia.touchretouch.dialog.LoadingDialog;
import com.brivolia.touchretouch.dialog.TipsDialog;
import com.brivolia.touchretouch.history.EditHistory;
import com.brivolia.touchretouch.history.ThreadHelper;
import com.brivolia.touchretouch.history.VibrateHelper;
import com.brivolia.touchretouch.support.ToastUtil;
import com.brivolia.touchretouch.ui.remote.PrefsManager;
import com.brivolia.touchretouch.view.RepeatToast;
import com.welnolix.perfectme.util.ClickUtil;

import org.opencv.android.OpenCVLoader;

public class GLPatchActivity extends EditVipActivity {

    @BindView(R.id.ivRedo)
    ImageView ivRedo;
    @BindView(R.id.ivUndo)
    ImageView ivUndo;
    @BindView(R.id.container)
    ViewGroup container;
    @BindView(R.id.sizeSeekBar)
    SeekBar mSbCircle;
    @BindView(R.id.featherSeekBar)
    SeekBar mSbGradient;
    @BindView(R.id.opacitySeekBar)
    SeekBar mSbOpacity;
    @BindView(R.id.ivReset)
    ImageView ivReset;
    /**
     * Becomes true once the scale listener sees exactly 100%, so the vibration fires only when
     * zoom enters 100%, not on each further report at 100%.
     */
    private boolean atDefaultZoom;
    @BindView(R.id.tvToast)
    RepeatToast tvToast;

    /**
     * Read from the launch intent, -1 when absent; used to find the project and passed on to the
     * result screen.
     */
    long projectId;
    private Project project;
    LoadingDialog loadingDialog;
    private TipsDialog tipsDialog;
    @BindView(R.id.rootView)
    View rootView;

    PictureTextureView glView;

    PatchView patchView;

    /**
     * Set by restartPatch and not cleared in this class; sent back to EditActivity to say the
     * image was reset to the source.
     */
    private boolean redraw = false;
    /**
     * True after Apply and false after a restart; it decides whether back and save first render
     * the patch or use the current bitmap as it is.
     */
    private boolean drawAgain = false;
    /**
     * Set at the end of setupViews; before that patchView and glView are null, so
     * onWindowFocusChanged must not touch them.
     */
    private boolean ready = false;
    int type = 0;

    /**
     * Stores the given bitmap in the project, then recycles it, so callers pass a copy they no
     * longer need. A null bitmap means the copy failed: the dialog is dismissed and a memory toast
     * shown. UI work is posted to the main thread because this can run on the background thread
     * that save uses.
     */
    private void saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            ThreadHelper.runOnMainThreadDelayed(() -> {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ToastUtil.showResource(R.string.MemoryLimited, Toast.LENGTH_SHORT);
            }, 0);
            return;
        }
        project.saveProject(bitmap);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        ThreadHelper.runOnMainThreadDelayed(() -> {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // Users with trial access go straight to the result screen; others may see an ad
            // first.
            if (VipManager.canUseTrialFeatures()) {
                openResult();
            } else {
                // The save counter resets once a day; an ad may be shown on the 1st, 4th and 7th save
                long currentTime = System.currentTimeMillis();
                // The default 0 makes the very first save start a new window. The window starts at
                // the save that reset it, not at a fixed time: a save 25 hours after the last
                // reset zeroes the counter and stores the new time.
                long lastPopAdTime = PrefsManager.getInstance().getDefault().getLong("lastPopAdTime", 0);
                if (currentTime - lastPopAdTime > 24 * 60 * 60 * 1000L) {
                    PrefsManager.getInstance().getDefault().putLong("lastPopAdTime", currentTime);
                    PrefsManager.getInstance().getDefault().putInt("saveTime", 0);
                }


                int saveTime = PrefsManager.getInstance().getDefault().getInt("saveTime", 0);
                PrefsManager.getInstance().getDefault().putInt("saveTime", ++saveTime);
                // The counter is incremented before the check and stored, so the first save after
                // a reset counts as 1. Saves 1 to 8 in one window show an ad at 1, 4 and 7 only.
                if (saveTime == 1 || saveTime == 4 || saveTime == 7) {
                    // ResultCallback opens the result screen when the ad is done; a false return
                    // means no ad was shown, so the result opens at once.
                    boolean show = AdManager.getInstance().showAd(rootView, null, new ResultCallback(this));
                    if (!show) {
                        openResult();
                    }
                } else {
                    openResult();
                }
            }
        }, 0);
    }

    /**
     * Marks the project saved, which lets clickHome skip its discard dialog, then starts
     * ResultActivity with the same project id and type.
     */
    final void openResult() {
        project.saved = true;
        Intent intent = new Intent(GLPatchActivity.this, ResultActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        clickBack();
    }

    /**
     * Joins two string resources as action, colon, space, tool, for the undo and redo toasts.
     */
    private String formatActionMessage(int action, int tool) {
        Context context = MyApplication.appContext;
        return context.getString(action) + ": " + context.getString(tool);
    }

    /**
     * Deletes GL textures, so it must run on the GL thread; runOnGlThread posts it there. Setting
     * both ids to -1 after deletion makes the view build new textures from EditHistory's current
     * bitmap. The image is then fitted so the side that overflows the view's aspect fills it and
     * the other side is centered.
     */
    static void reloadTextures(GlTextureView glView) {
        PictureTextureView pictureTextureView = (PictureTextureView) glView;
        GLES20.glDeleteTextures(1, new int[]{pictureTextureView.textureId}, 0);
        GLES20.glDeleteTextures(1, new int[]{pictureTextureView.secondaryTextureId}, 0);
        pictureTextureView.textureId = -1;
        pictureTextureView.secondaryTextureId = -1;
        pictureTextureView.imageWidth = EditHistory.instance.getCurrentBitmap().getWidth();
        pictureTextureView.imageHeight = EditHistory.instance.getCurrentBitmap().getHeight();
        pictureTextureView.detectWidth = EditHistory.instance.getCurrentBitmap().getWidth();
        pictureTextureView.detectHeight = EditHistory.instance.getCurrentBitmap().getHeight();

        // For example, a 4000x3000 image (1.33) in a 1080x1920 view (0.5625) fills the width. Its
        // scaled height is 3000 / 4000 * 1080 = 810, so offsetY = (1920 - 810) / 2 = 555 and
        // offsetX = 0.
        float imageRatio = (float) pictureTextureView.imageWidth / pictureTextureView.imageHeight;
        float glRatio = (float) pictureTextureView.getWidth() / pictureTextureView.getHeight();

        if (imageRatio > glRatio) {
            pictureTextureView.offsetX = 0;
            pictureTextureView.offsetY = ((float) pictureTextureView.getHeight() - (float) pictureTextureView.imageHeight / (float) pictureTextureView.imageWidth * (float) pictureTextureView.getWidth()) / 2f;
        } else {
            pictureTextureView.offsetX = ((float) pictureTextureView.getWidth() - (float) pictureTextureView.imageWidth / (float) pictureTextureView.imageHeight * (float) pictureTextureView.getHeight()) / 2f;
            pictureTextureView.offsetY = 0;
        }

        // Sizes and offsets must be set before updateBounds and the redraw read them.
        pictureTextureView.updateBounds();

        glView.onDraw();
    }

    /**
     * Reached only from reDraw's confirm listener, so tipsDialog is set. Both patch lists are
     * cleared and the flags changed before the background work starts, so the buttons and flags
     * show a fresh start at once.
     */
    public void restartPatch() {
        tipsDialog.dismiss();
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
        AppState.applyProject(project);
        redraw = true;


        drawAgain = false;
        patchView.patchHistory.clear();
        patchView.savedPatches.clear();
        updateUndoRedo();

        ThreadHelper.runBackground(() -> {
            // Fresh mutable copies of the source bitmap become both the back and current bitmaps,
            // so later patches never write into the source.
            EditHistory.instance.setBackBitmap(EditHistory.instance.getSourceBitmap().copy(EditHistory.instance.getSourceBitmap().getConfig(), true));
            EditHistory.instance.setCurrentBitmap(EditHistory.instance.sourceBitmap.copy(EditHistory.instance.sourceBitmap.getConfig(), true));
            // The texture reload and the slider reset are posted only after both copies exist, so
            // they see the restored bitmap.
            runOnGlThread(glView);
            ThreadHelper.runOnMainThread(this::resetSliders);
        });

    }

    /**
     * Same conversion the feather and opacity listeners use, so resetSliders pushes the values the
     * bars would give.
     */
    public float featherToFraction(int progress) {
        return ImageUtils.interpolatePercent(progress, 0, 1f);
    }

    public float opacityToFraction(int progress) {
        return ImageUtils.interpolatePercent(progress, 0, 1f);
    }

    /**
     * Taps within 500 ms of the last are ignored. After PatchView.rotateSecondPoint the undo/redo
     * buttons are refreshed, and drawAgain tells back and save to render the patch.
     */
    @OnClick(R.id.btnApply)
    public void clickApply() {
        if (ClickUtil.isFastClick(500)) {
            return;
        }

        Analytics.logEvent("主编辑页面_补丁_应用");

        patchView.rotateSecondPoint();
        updateUndoRedo();
        drawAgain = true;
    }

    /**
     * Also handles the system back key. With no applied patch, it returns the flags to
     * EditActivity and closes at once. Otherwise it shows the loading dialog and runs
     * applyInBackground on a background thread, and onPatchApplied closes the screen when the
     * bitmap arrives.
     */
    @OnClick(R.id.ivBack)
    public void clickBack() {
        if (!drawAgain) {

                Analytics.logEvent("主编辑页面_补丁_没应用");


            Intent intent = new Intent(GLPatchActivity.this, EditActivity.class);
            intent.putExtra("redraw", redraw);
            intent.putExtra("drawAgain", drawAgain);
            setResult(RESULT_OK, intent);
            finish();
        } else {

                Analytics.logEvent("主编辑页面_补丁_确定");

            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
            // Captured in a local so the background lambda uses the view as it is now.
            PatchView view = patchView;
            ThreadHelper.runBackground(() -> view.applyInBackground(this::onPatchApplied));
        }

    }

    /**
     * Unsaved work needs a confirm dialog before going to MainActivity, and the confirm listener
     * dismisses the dialog first; saved projects go straight there.
     */
    @OnClick(R.id.ivHome)
    void clickHome() {
        if (!project.saved) {
            tipsDialog = new TipsDialog(this, getString(R.string.give_up), getString(R.string.yes_tip), getString(R.string.no_tip));
            tipsDialog.show();
            tipsDialog.setConfirmListener(() -> {
                Intent intent = new Intent(GLPatchActivity.this, MainActivity.class);
                tipsDialog.dismiss();
                startActivity(intent);
            });
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    /**
     * patchHistory holds applied patches and savedPatches holds undone ones. Redo moves the last
     * undone patch back onto patchHistory and reapplies. For example, history [A,B] with saved [C]
     * becomes [A,B,C] with saved []. An empty saved list only shows the no-redo toast.
     */
    @OnClick(R.id.ivRedo)
    protected void clickRedo() {
        FaceGeometry redone;
        if (patchView.savedPatches.size() > 0) {
            redone = patchView.savedPatches.get(patchView.savedPatches.size() - 1);
            patchView.patchHistory.add(redone);
            patchView.savedPatches.remove(patchView.savedPatches.size() - 1);
            patchView.applyPatches(false);
        } else {
            redone = null;
        }
        if (redone == null) {
            ToastUtil.showResource(R.string.No_more_redos, Toast.LENGTH_SHORT);
        } else {
            ToastUtil.showMessage(formatActionMessage(R.string.Redo, R.string.patch), Toast.LENGTH_SHORT);
            updateUndoRedo();
        }
    }

    /**
     * Mirror of clickRedo: moves the last applied patch onto savedPatches and reapplies the rest.
     * For example, history [A,B] with saved [] becomes [A] with saved [B].
     */
    @OnClick(R.id.ivUndo)
    protected void clickUndo() {
        FaceGeometry undone;
        if (patchView.patchHistory.size() > 0) {
            undone = patchView.patchHistory.get(patchView.patchHistory.size() - 1);
            patchView.savedPatches.add(undone);
            patchView.patchHistory.remove(patchView.patchHistory.size() - 1);
            patchView.applyPatches(false);
        } else {
            undone = null;
        }
        if (undone == null) {
            ToastUtil.showResource(R.string.No_more_undos, Toast.LENGTH_SHORT);
        } else {
            ToastUtil.showMessage(formatActionMessage(R.string.Undo, R.string.patch), Toast.LENGTH_SHORT);
            updateUndoRedo();
        }
    }

    /**
     * Selected state shows which of undo and redo has anything to act on; call this after any
     * change to either list.
     */
    public void updateUndoRedo() {
        if (patchView.patchHistory.size() > 0) {
            ivUndo.setSelected(true);
        } else {
            ivUndo.setSelected(false);
        }
        if (patchView.savedPatches.size() > 0) {
            ivRedo.setSelected(true);
        } else {
            ivRedo.setSelected(false);
        }
    }

    // Reloads the textures of the given view on its GL thread
    public void runOnGlThread(GlTextureView glTextureView) {
        // A null view or a missing GL handler skips the reload without notice.
        if (glTextureView != null) {
            Runnable runnable = () -> reloadTextures(glTextureView);
            Handler handler = glTextureView.handler;
            if (handler != null) {
                handler.post(runnable);
            }
        }
    }


    /**
     * Any of three failures shows an error toast and finishes before a view is built: no project
     * for the id, a missing or recycled current bitmap, or OpenCV failing to load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_glpatch);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        projectId = getIntent().getLongExtra("projectId", -1);
        type = getIntent().getIntExtra("type", 0);
        project = DataManager.getInstance().findProjectById(projectId);


        if (project == null) {
            ToastUtil.showMessage(getString(R.string.error), Toast.LENGTH_SHORT);
            finish();
            return;
        }


        if (EditHistory.instance.getCurrentBitmap() == null
                || EditHistory.instance.getCurrentBitmap().isRecycled()) {
            ToastUtil.showMessage(getString(R.string.error), Toast.LENGTH_SHORT);
            finish();
            return;
        }
        if (!OpenCVLoader.initDebug()) {
            ToastUtil.showMessage(getString(R.string.error), Toast.LENGTH_SHORT);
            finish();
            return;
        }
        // The dialog covers the screen until setupViews dismisses it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
        // container.post waits until the container has been laid out. glView is added before
        // patchView so the overlay sits on top, and setupViews waits for glView's own post.
        container.post(() -> {
            patchView = new PatchView(GLPatchActivity.this);
            glView = new PictureTextureView(GLPatchActivity.this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1, -1);
            container.addView(glView, lp);
            glView.post(() -> {
                setupViews(lp);
            });

        });
    }

    @Override
    protected void onDestroy() {
        // patchView is null here if the screen closed before setup ran.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (patchView != null) {
            patchView.recycleBitmaps();
        }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Redraws the GL picture when focus changes, first through patchView's queue and then the
        // render thread; skipped until ready, when both views exist.
        if (ready) {
            patchView.post(() -> {
                glView.postToRender(() -> {
                    glView.onDraw();
                });
            });
        }
    }

    /**
     * Adds the overlay with the same full-size params, links it to the GL view, and wires the zoom
     * readout and the bars. ready and the dialog dismissal come last so nothing uses the views
     * early.
     */
    public void setupViews(ViewGroup.LayoutParams lp) {
        container.addView(patchView, lp);
        patchView.textureView = glView;
        patchView.setScaleListener(scale -> {
            // The cast truncates, so 0.999 gives 99, not 100. At exactly 100, scaleX becomes 0 and
            // reset hides. Otherwise scaleX is scale - 1 (1.5 gives 0.5) and reset shows, selected
            // at or below 100.
            int zoomPercent = (int) (scale * 100);
            tvToast.show("zoom " + zoomPercent + "%");
            if (zoomPercent == 100) {
                AppState.scaleX = 0f;
                if (!atDefaultZoom) {
                    atDefaultZoom = true;
                    VibrateHelper.vibrate();
                }
                ivReset.setVisibility(View.INVISIBLE);
            } else {
                AppState.scaleX = scale - 1.0f;
                atDefaultZoom = false;
                ivReset.setVisibility(View.VISIBLE);
            }
            if (zoomPercent > 100) {
                ivReset.setSelected(false);
            } else {
                ivReset.setSelected(true);
            }
        });


        // These start values match the ones resetSliders restores; the listeners are attached
        // after and act only on user moves.
        mSbCircle.setProgress(50);
        mSbCircle.setOnSeekBarChangeListener(new CircleSeekListener(this));
        mSbGradient.setProgress(70);
        mSbGradient.setOnSeekBarChangeListener(new FeatherSeekListener(this));
        mSbOpacity.setProgress(100);
        mSbOpacity.setOnSeekBarChangeListener(new OpacitySeekListener(this));

        ready = true;
        loadingDialog.dismiss();

    }

    /**
     * Asks before discarding; confirming runs restartPatch, which dismisses this same tipsDialog.
     */
    @OnClick(R.id.ivReDraw)
    public void reDraw() {
        tipsDialog = new TipsDialog(this, getString(R.string.give_up), getString(R.string.yes_tip), getString(R.string.no_tip));
        tipsDialog.show();
        tipsDialog.setConfirmListener(() -> {
            restartPatch();
        });
    }

    /**
     * Callback for applyAsync from save. The bitmap is copied because saveBitmap recycles what it
     * gets; a null bitmap gives an error toast instead.
     */
    public void onApplyBitmap(Bitmap bitmap) {
        ThreadHelper.runOnMainThreadDelayed(() -> {
            if (bitmap == null) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ToastUtil.showToast(R.string.error);
            } else {
                saveBitmap(bitmap.copy(bitmap.getConfig(), true));
            }

        }, 0);
    }

    /**
     * Callback for applyInBackground from clickBack; it sets the current bitmap on the calling
     * thread, then returns the flags and closes on the main thread.
     */
    public void onPatchApplied(Bitmap bitmap) {
        // The bitmap is stored only when not null. Otherwise the loading dialog is dismissed, the
        // memory toast is shown and the screen stays open.
        if (bitmap != null) {
            EditHistory.instance.setCurrentBitmap(bitmap);
        }
        ThreadHelper.runOnMainThreadDelayed(() -> {
            if (bitmap == null) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ToastUtil.showResource(R.string.MemoryLimited, Toast.LENGTH_SHORT);
            } else {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                Intent intent = new Intent(GLPatchActivity.this, EditActivity.class);
                intent.putExtra("redraw", redraw);
                intent.putExtra("drawAgain", drawAgain);
                setResult(RESULT_OK, intent);
                finish();
            }
        }, 0);

    }

    /**
     * Runs on a background thread from the save button. Without an applied patch, the current
     * bitmap is copied so saveBitmap's recycle leaves EditHistory's bitmap intact. Otherwise
     * PatchView renders the patch and onApplyBitmap saves the result.
     */
    public void save() {
        if (!drawAgain) {
            Bitmap copy = EditHistory.instance.getCurrentBitmap()
                    .copy(EditHistory.instance.getCurrentBitmap().getConfig(), true);
            saveBitmap(copy);
        } else {
            patchView.applyAsync(this::onApplyBitmap);
        }
    }

    /**
     * Hides the overlay and animates it back to its reset state. 450 ms later it restores the
     * default bar values and pushes the matching zoom, opacity and hardness into PatchView before
     * showing it again.
     */
    public void resetSliders() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        patchView.hidden = true;
        tvToast.hide();
        ivReset.setVisibility(View.INVISIBLE);
        patchView.animateReset();
        ThreadHelper.runOnMainThreadDelayed(() -> {
            patchView.resetPatchState();
            mSbCircle.setProgress(50);
            mSbGradient.setProgress(70);
            mSbOpacity.setProgress(100);
            // 0.5 matches the size bar at 50, which CircleSeekListener turns into 50 / 100f.
            patchView.setZoom(0.5f);
            patchView.setOpacity(opacityToFraction(100));
            patchView.setHardness(featherToFraction(70));
            patchView.showSecondPoint = true;
            patchView.hidden = false;
            patchView.invalidate();
        }, 450);
    }

    /**
     * Same draw as showEdited; what appears differs only through glView.autoFit and
     * patchView.hidden, which the compare touch listener sets before posting this.
     */
    public void showOriginal() {
        glView.onDraw();
    }

    public void showEdited() {
        glView.onDraw();
    }
}
