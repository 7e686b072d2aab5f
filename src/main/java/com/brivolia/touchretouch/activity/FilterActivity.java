/*
 * Shows the current edited picture through a chosen lookup-table filter, lets the user change its
 * strength, undo and redo, and then leave with the result or save it as a project. onCreate resets
 * the shared FilterHistory singleton and fills the group and filter lists. layoutPreview waits on
 * surfaceLatch, which onContextReady releases from the GL side, before setupSurface uploads the
 * bitmap as a texture and sets surfaceReady. When the view draws, onDrawFrame renders the source
 * texture through the filter into an offscreen FrameBuffer and then to the screen, and reads the
 * pixels back into a Bitmap when captureRequested is set. handleExit then returns to EditActivity,
 * saves directly, asks for a capture, or shows a paid-feature prompt.
 */
package com.brivolia.touchretouch.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.image.ImageUtils;

import app.text.TextBuilder;
import lib.notch.NotchScreen;
import lib.notch.WindowInsetsHelper;
import lib.common.ads.AdManager;
import app.callback.ActionCallback;
import com.prilaren.analytics.Analytics;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivolia.touchretouch.AppState;
import com.brivolia.touchretouch.MyApplication;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.adapter.FilterGroupAdapter;
import com.brivolia.touchretouch.adapter.FilterListAdapter;
import com.brivolia.touchretouch.bean.BaseEvent;
import com.brivolia.touchretouch.bean.Filter;
import com.brivolia.touchretouch.bean.FilterGroup;
import com.brivolia.touchretouch.bean.Project;
import com.brivolia.touchretouch.billing.VipManager;
import com.brivolia.touchretouch.data.ConfigManager;
import com.brivolia.touchretouch.data.DataManager;
import com.brivolia.touchretouch.data.TextureCache;
import com.brivolia.touchretouch.dialog.FiltersVIPDialog;
import com.brivolia.touchretouch.dialog.LoadingDialog;
import com.brivolia.touchretouch.dialog.PurchaseDialog;
import com.brivolia.touchretouch.dialog.TipsDialog;
import com.brivolia.touchretouch.festival.FestivalManager;
import com.brivolia.touchretouch.history.EditHistory;
import com.brivolia.touchretouch.history.FilterHistory;
import com.brivolia.touchretouch.history.ThreadHelper;
import com.brivolia.touchretouch.opengl.VideoTextureView;
import com.brivolia.touchretouch.opengl.core.FilterRenderer;
import com.brivolia.touchretouch.opengl.core.FrameBuffer;
import com.brivolia.touchretouch.opengl.core.GLContext;
import com.brivolia.touchretouch.opengl.core.GlUtils;
import com.brivolia.touchretouch.opengl.core.OverlayRenderer;
import com.brivolia.touchretouch.support.DisplayRect;
import com.brivolia.touchretouch.support.DisplayUtil;
import com.brivolia.touchretouch.support.ToastUtil;
import com.brivolia.touchretouch.ui.remote.PrefsManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Stack;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the view's render callback, so onContextReady, onDrawFrame, onSizeChanged2 and
 * onFrameEnd run when the view calls them; purchaseSource and the base updateVipState come from
 * EditVipActivity.
 */
public class FilterActivity extends EditVipActivity implements VideoTextureView.RenderCallback {
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.surfaceView)
    VideoTextureView surfaceView;
    @BindView(R.id.rvList)
    RecyclerView rvList;
    @BindView(R.id.rvGroups)
    RecyclerView rvGroups;
    @BindView(R.id.intensitySeekBar)
    SeekBar intensitySeekBar;
    @BindView(R.id.ivRedo)
    ImageView ivRedo;
    @BindView(R.id.ivUndo)
    ImageView ivUndo;

    @BindView(R.id.topLayout)
    LinearLayout topLayout;
    @BindView(R.id.ivCompare)
    ImageView ivCompare;

    /**
     * Created in onContextReady on the GL side; it draws either the raw source texture or the
     * filtered offscreen texture to the screen.
     */
    private OverlayRenderer screenRenderer;
    private Project project;
    private DisplayRect displayLayout;
    private FilterRenderer filterRenderer;
    /**
     * Second offscreen buffer, bound only around the pixel readback in onDrawFrame.
     */
    private FrameBuffer compareRenderer;
    SurfaceTexture surfaceTexture;
    @BindView(R.id.ivImage)
    ImageView ivImage;
    /**
     * Shared singleton that holds the undo and redo stacks, the texture ids and the current
     * filter; onCreate resets it and onDestroy empties it, so its contents last for one open of
     * this screen.
     */
    FilterHistory filterState;
    FilterGroupAdapter filterGroupAdapter;
    FilterListAdapter filterListAdapter;
    /**
     * Percent chance from 0 to 100, compared with nextInt(100) in handleExit; a festival state of
     * 1 forces it to 0.
     */
    int adProbability;
    /**
     * File that saveProject decodes when no filter is active; it starts as the EditHistory current
     * path and switches to the source path after a redraw.
     */
    private String imagePath;
    /**
     * Set only by the Save button; it makes handleExit save a project rather than return, and
     * makes a captured bitmap be saved rather than handed back.
     */
    private boolean saving;
    private int itemWidth;
    /**
     * One-shot flag that the next onDrawFrame with a real filter consumes to read back the pixels.
     */
    private boolean captureRequested;
    LoadingDialog loadingDialog;
    /**
     * Taken from the launching intent and passed on unchanged to ResultActivity.
     */
    private int type;
    /**
     * Written on the main thread in setupSurface and read by onDrawFrame; frames drawn before it
     * is set are skipped, because no source texture exists yet.
     */
    boolean surfaceReady = false;
    /**
     * Has a count of one; onContextReady releases it, and layoutPreview waits up to 10 seconds for
     * it before touching the surface.
     */
    private CountDownLatch surfaceLatch = new CountDownLatch(1);
    /**
     * Returned to EditActivity as an extra; onRedrawConfirmed sets it to true once the user starts
     * over from the source picture.
     */
    private boolean redraw = false;
    boolean drawAgain = false;

    private void handleExit() {
        Filter currentFilter = filterState.currentFilter;
        // With no filter (null, or the none filter with id -1), nothing needs rendering, so the
        // picture already on disk or in EditHistory is used as it is.
        if (currentFilter == null || currentFilter.id == -1) {
            if (saving) {
                loadingDialog = new LoadingDialog(this);
                loadingDialog.show();
                loadingDialog.setCancelable(false);
                // Saving decodes a file, so it runs off the main thread; the loading dialog cannot
                // be cancelled, which keeps the user from acting until saveProject dismisses it.
                ThreadHelper.runBackground(this::saveProject);
            } else {
                Intent intent = new Intent(this, EditActivity.class);
                intent.putExtra("redraw", redraw);
                intent.putExtra("drawAgain", drawAgain);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            // A filter with show state 1 is blocked for users without trial features; nothing is
            // captured and saving is cleared, so Save must be pressed again after a purchase.
            if ((currentFilter.getShowState() == 1) && !VipManager.canUseTrialFeatures()) {
                Random r = new Random();
                this.saving = false;
                FestivalManager.getInstance().loadFestivalState(showState -> {
                    if (showState == 1) {
                        adProbability = 0;
                    }
                    // Example: with adProbability 30, nextInt(100) returns 0 to 99, and only the
                    // values 0 to 29 show the ad dialog, about 30 times in 100; a paused app
                    // always gets the purchase dialog.
                    if (!AppState.isPaused && r.nextInt(100) < adProbability) {
                        FiltersVIPDialog dialog = new FiltersVIPDialog(this);
                        dialog.setListener(new FilterAdDialogListener(this, dialog));
                        Analytics.logEvent("主编辑页面_滤镜_广告弹窗");
                        dialog.show();
                    } else {
                        showPurchaseDialog();
                    }
                });
            } else {
                // Capture path: the flag is set before updateTexture, so the next filtered frame
                // reads back the pixels and then either returns to EditActivity or saves,
                // depending on saving.
                this.captureRequested = true;
                loadingDialog = new LoadingDialog(this);
                loadingDialog.show();
                loadingDialog.setCancelable(false);
                surfaceView.updateTexture(surfaceTexture);
            }
        }
    }

    private void layoutPreview() {
        // Runs off the main thread after 160 ms, so container already has its laid-out size; for
        // example tempWidth 2000 and tempHeight 1000 give a ratio of 2.0 for fitRect.
        ThreadHelper.runBackgroundDelayed(() -> {
            float ratio = (float) project.tempWidth / (float) project.tempHeight;
            displayLayout = ImageUtils.fitRect(container.getWidth(), container.getHeight(), ratio);
            filterState.cachedBitmap = EditHistory.instance.getCurrentBitmap();
            // A null current bitmap is treated as a memory failure, and the screen closes with
            // RESULT_CANCELED.
            if (filterState.cachedBitmap == null) {
                showMemoryError();
            } else {
                try {
                    // Waits for the GL context; if it is not ready after 10 seconds the screen
                    // closes the same way as on a missing bitmap, and otherwise setupSurface runs
                    // on the main thread.
                    if (!surfaceLatch.await(10, TimeUnit.SECONDS)) {
                        showMemoryError();
                    } else {
                        ThreadHelper.runOnMainThread(() -> setupSurface());
                    }
                } catch (Exception ignored) {
                }
            }
        }, 160);
    }

    /**
     * Finds the filter's position with indexOf in the flat list, which is in group order, and
     * selects both that item and the group that holds it.
     */
    final void scrollToFilter(Filter filter) {
        int index = filterListAdapter.getFilters().indexOf(filter);
        LinearLayoutManager lm = (LinearLayoutManager) rvList.getLayoutManager();
        int first = lm.findFirstVisibleItemPosition();
        int last = lm.findLastVisibleItemPosition();
        // When the item is off screen, the list scrolls first and the selection is posted so it
        // runs after this call returns; when it is already visible, it is selected at once.
        if (index > last || index < first) {
            lm.scrollToPositionWithOffset(index, 0);
            filterGroupAdapter.selectGroupForFilter(index);
            ThreadHelper.runOnMainThreadDelayed(() -> filterListAdapter.selectPosition(index), 0);
        } else {
            filterGroupAdapter.selectGroupForFilter(index);
            filterListAdapter.selectPosition(index);
        }
    }

    private void openResultPage() {
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("projectId", project.id);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * Any filter change marks the project unsaved; needUpdate is false when the caller has already
     * changed the list selection itself.
     */
    final void applyFilter(Filter filter, boolean needUpdate) {
        project.saved = false;
        if (needUpdate) {
            filterListAdapter.selectFilter(filter);
        }
        if (filter != null && filter.id != -1) {
            intensitySeekBar.setVisibility(View.VISIBLE);
            // When the cache has no texture for this filter yet, the strength resets to its
            // default lutPercent; otherwise the user's tmpLutPercent is kept. For example, 0.75
            // puts the seek bar at 75.
            if (!filterState.textureCache.hasTexture(filter)) {
                filter.tmpLutPercent = filter.lutPercent;
            }
            intensitySeekBar.setProgress((int) (filter.tmpLutPercent * 100f));
        } else {
            // The none filter has no strength to set, so the seek bar is hidden but keeps its
            // space.
            intensitySeekBar.setVisibility(View.INVISIBLE);
        }
        // Asks the view to draw again so onDrawFrame picks up the new filter and strength.
        surfaceView.updateTexture(surfaceTexture);
    }

    /**
     * Returns the first group whose list contains the filter, or null for the none filter or for a
     * filter that is in no group.
     */
    static FilterGroup findFilterGroup(FilterActivity activity, Filter filter) {
        if (!filter.equals(Filter.getNoneFilter())) {
            for (FilterGroup g : activity.filterState.filterGroups) {
                if (g.filters.contains(filter)) {
                    return g;
                }
            }
        }
        return null;
    }

    private void showAdThenResult() {
        if (VipManager.canUseTrialFeatures()) {
            openResultPage();
        } else {
            // The save counter covers a 24-hour window (86400000 ms); once the last reset is older
            // than that, the time and the counter are reset.
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - PrefsManager.getInstance().getDefault().getLong("lastPopAdTime", 0L) > 86400000) {
                PrefsManager.getInstance().getDefault().putLong("lastPopAdTime", currentTimeMillis);
                PrefsManager.getInstance().getDefault().putInt("saveTime", 0);
            }
            int saveTime = PrefsManager.getInstance().getDefault().getInt("saveTime", 0) + 1;
            PrefsManager.getInstance().getDefault().putInt("saveTime", saveTime);
            // Example: within one window the 1st, 4th and 7th saves try an ad, while the 2nd, 3rd,
            // 5th, 6th and 8th onward go straight to the result page; users with trial features
            // always skip this.
            if (saveTime == 1 || saveTime == 4 || saveTime == 7) {
                if (!AdManager.getInstance().showAd(container, null, new ActionCallback() {
                    @Override
                    public void onDone() {
                        openResultPage();
                    }
                })) {
                    // 广告未能展示时直接打开结果页
                    openResultPage();
                }
            } else {
                openResultPage();
            }
        }
    }

    private void showMemoryError() {
        // Posted to the UI thread because layoutPreview calls it from a background thread;
        // RESULT_CANCELED tells the caller nothing changed.
        runOnUiThread(() -> {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            ToastUtil.show(R.string.MemoryLimited, Toast.LENGTH_LONG);
            setResult(RESULT_CANCELED);
            finish();
        });
    }

    private void setupSurface() {
        // The GL view and the ImageView get the same fitted, centred size, so the plain bitmap and
        // the filtered render line up.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(displayLayout.wInt(), displayLayout.hInt());
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        surfaceView.setLayoutParams(lp);
        ivImage.setLayoutParams(lp);
        ivImage.setImageBitmap(filterState.cachedBitmap);
        // The upload runs on the GL thread after 48 ms; the SurfaceTexture wraps the new texture
        // id, and surfaceReady is set on the main thread before the first updateTexture, so
        // onDrawFrame never sees a missing texture.
        surfaceView.queueEventDelayed(() -> {
            // sourceTextureId receives the GL texture id of the uploaded bitmap. -1 means no
            // texture, and onRedrawConfirmed and onDestroy delete it through the same field.
            filterState.sourceTextureId = ImageUtils.uploadTexture(filterState.cachedBitmap, -1, false);
            surfaceTexture = new SurfaceTexture(filterState.sourceTextureId);
            ThreadHelper.runOnMainThread(() -> {
                surfaceReady = true;
                surfaceView.updateTexture(surfaceTexture);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            });
        }, 48);
        // Listeners are attached only here, after the surface exists, so the undo/redo stacks, the
        // seek bar and the compare button have no effect before that.
        filterState.listener = new FilterHistoryListener(this);
        intensitySeekBar.setOnSeekBarChangeListener(new FilterSeekBarListener(this));
        ivCompare.setOnTouchListener(new FilterTouchListener(this));
    }

    /**
     * Drops all filter work and starts again from the EditHistory source bitmap; it runs when the
     * redraw dialog is confirmed.
     */
    public void onRedrawConfirmed(TipsDialog dialog) {
        EditHistory editHistory = EditHistory.instance;
        // When the project's temp size no longer matches the AppState image size, the layout is
        // fitted again to the source bitmap, and the old cached bitmap is recycled unless it is
        // that same bitmap.
        if (project.tempHeight != AppState.imageHeight || project.tempWidth != AppState.imageWidth) {
            Bitmap bitmap = editHistory.sourceBitmap;
            float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
            displayLayout = ImageUtils.fitRect(container.getWidth(), container.getHeight(), ratio);
            if (filterState.cachedBitmap != bitmap && filterState.cachedBitmap != null && !filterState.cachedBitmap.isRecycled()) {
                filterState.cachedBitmap.recycle();
            }
            filterState.cachedBitmap = bitmap;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(displayLayout.wInt(), displayLayout.hInt());
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            surfaceView.setLayoutParams(lp);
            ivImage.setLayoutParams(lp);
        }
        ivImage.setImageBitmap(editHistory.sourceBitmap);
        AppState.applyProject(project);
        // A save with no filter now writes the source picture.
        imagePath = editHistory.sourcePath;
        this.redraw = true;
        drawAgain = false;
        // GL objects are deleted on the GL thread, where the context is current; the id is reset
        // to -1 so onDestroy does not delete it twice.
        surfaceView.queueEvent(() -> {
            if (filterState.textureCache != null) {
                filterState.textureCache.release();
            }
            if (filterState.sourceTextureId != -1) {
                GLES20.glDeleteTextures(1, new int[]{filterState.sourceTextureId}, 0);
                filterState.sourceTextureId = -1;
            }
        });
        if (filterState.redoStack != null) {
            filterState.redoStack.clear();
        }
        if (filterState.undoStack != null) {
            filterState.undoStack.clear();
        }
        // The listener is told that both stacks are empty, after they were cleared just above.
        if (filterState.listener != null) {
            boolean undoEmpty = filterState.undoStack.empty();
            boolean redoEmpty = filterState.redoStack.empty();
            filterState.listener.onStackStateChanged(undoEmpty, redoEmpty);
        }
        filterState.currentFilter = Filter.getNoneFilter();
        filterState.currentGroup = null;
        // Resets to the none filter, which hides the seek bar and asks for a redraw, then moves
        // the list back to that item.
        applyFilter(filterState.currentFilter, false);
        scrollToFilter(filterState.currentFilter);
        // Queued after the release task, so it runs on the GL thread once the old textures are
        // gone.
        surfaceView.queueEvent(new FilterActivityUpdater(this));
        dialog.dismiss();
    }

    /**
     * Runs on a background thread: decodes imagePath at the project's temp size, saves it,
     * recycles the decoded copy, and then returns to the main thread for the ad and result steps.
     */
    public void saveProject() {
        this.saving = false;
        Bitmap bitmap = ImageUtils.decodeScaledBitmap(imagePath, project.tempWidth, project.tempHeight, false);
        project.saveProject(bitmap);
        project.saved = true;
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        ThreadHelper.runOnMainThreadDelayed(() -> {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            showAdThenResult();
        }, 0);
    }

    @Override
    public void onContextReady(GLContext gl) {
        // Runs on the GL thread; both renderers must exist before any frame draws, which is why
        // layoutPreview waits on the latch.
        filterRenderer = new FilterRenderer();
        screenRenderer = new OverlayRenderer();
        // The count guard makes a second context callback harmless, because the latch is released
        // only once.
        if (surfaceLatch != null && surfaceLatch.getCount() > 0) {
            surfaceLatch.countDown();
        }
    }

    @Override
    public void onDrawFrame(SurfaceTexture texture) {
        if (!surfaceReady) {
            return;
        }
        Filter filter = filterState.currentFilter;
        // With no filter the source texture goes straight to the screen; a null filter is treated
        // the same way as the none filter.
        if (filter == null || filter.id == -1) {
            screenRenderer.draw(null, null, GlUtils.textureCoordBuffer, null, filterState.sourceTextureId);
        } else {
            // The shader takes the filter kind as its enum ordinal, with 0 when no type is set.
            int type = filter.type == null ? 0 : filter.type.ordinal();
            if (!filterState.textureCache.hasTexture(filter)) {
                filter.tmpLutPercent = filter.lutPercent;
            }
            float percent = filter.tmpLutPercent;
            int lutId = filterState.textureCache.loadTexture(filter.getImagePath(), surfaceView.getWidth(), surfaceView.getHeight(), false);
            float grain = filter.lutGrain;
            // The filter is rendered into an offscreen buffer at the bitmap's size, then copied to
            // the screen.
            filterState.renderer.setSize(filterState.cachedBitmap.getWidth(), filterState.cachedBitmap.getHeight());
            GLES20.glViewport(0, 0, filterState.cachedBitmap.getWidth(), filterState.cachedBitmap.getHeight());
            filterRenderer.draw(null, null, GlUtils.textureCoordBuffer, null, filterState.sourceTextureId, lutId, percent, grain, type, true);
            filterState.renderer.unbind();
            // The viewport is set back to the view size before the copy to the screen; without
            // this the on-screen image would use the bitmap's dimensions.
            GLES20.glViewport(0, 0, surfaceView.getWidth(), surfaceView.getHeight());
            screenRenderer.draw(null, null, null, null, filterState.renderer.getTexture());
            // Capture: the filtered texture is drawn again into compareRenderer at bitmap size,
            // and its pixels are read back.
            if (captureRequested) {
                captureRequested = false;
                compareRenderer.setSize(filterState.cachedBitmap.getWidth(), filterState.cachedBitmap.getHeight());
                GLES20.glViewport(0, 0, filterState.cachedBitmap.getWidth(), filterState.cachedBitmap.getHeight());
                screenRenderer.draw(null, null, null, null, filterState.renderer.getTexture());
                int w = filterState.cachedBitmap.getWidth();
                int h = filterState.cachedBitmap.getHeight();
                // RGBA with unsigned bytes uses 4 bytes per pixel; for example a 1000 x 800 bitmap
                // needs 3,200,000 bytes.
                ByteBuffer buffer = TextBuilder.allocateBuffer(w, h, 4, 0);
                GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(buffer);
                // glReadPixels returns rows from the bottom up; a 180-degree turn followed by a
                // horizontal flip adds up to one vertical flip, which puts the image upright.
                Bitmap temp = ImageUtils.rotateBitmap(bitmap, 180);
                Bitmap result = ImageUtils.flipHorizontal(temp);
                if (!temp.isRecycled()) {
                    temp.recycle();
                }
                // A null result leaves the user on this screen with a toast instead of returning.
                if (result == null) {
                    ThreadHelper.runOnMainThreadDelayed(() -> {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        ToastUtil.show(R.string.MemoryLimited, Toast.LENGTH_SHORT);
                    }, 0);
                } else {
                    // Back on the main thread: when not saving, the bitmap becomes the EditHistory
                    // current bitmap and the screen returns with the redraw flags; when saving,
                    // the project is saved from it, the bitmap is recycled, and the ad and result
                    // steps follow.
                    ThreadHelper.runOnMainThreadDelayed(() -> {
                        if (!saving) {
                            EditHistory.instance.setCurrentBitmap(result);
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            Intent intent = new Intent(this, EditActivity.class);
                            intent.putExtra("redraw", redraw);
                            intent.putExtra("drawAgain", drawAgain);
                            Log.d("FilterActivity", "onDone: 传结果 "+redraw+"  "+drawAgain);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            this.saving = false;
                            project.saveProject(result);
                            project.saved = true;
                            if (!result.isRecycled()) {
                                result.recycle();
                            }
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            showAdThenResult();
                        }
                    }, 0);
                }
                compareRenderer.unbind();
            }
        }
    }

    @Override
    public void onSizeChanged2(int width, int height) {
    }

    @Override
    public void onFrameEnd() {

    }

    @Override
    protected void showPurchaseDialog() {
        // Festival state 0 shows the in-app purchase dialog, and state 1 opens a separate purchase
        // screen tagged with this class's name; any other state shows nothing.
        FestivalManager.getInstance().loadFestivalState(state -> {
            switch (state) {
                case 0:
                    Analytics.logEvent("主编辑页面_滤镜_内购弹窗");
                    PurchaseDialog purchaseDialog = new PurchaseDialog(this);
                    purchaseDialog.show();
                    purchaseDialog.setOkListener(new PurchaseDialogListener(this, purchaseDialog));
                    purchaseDialog.setCancelListener(() -> {
                        Analytics.logEvent("主编辑页面_滤镜_内购弹窗_关闭");
                        purchaseDialog.dismiss();
                    });
                    break;
                case 1:
                    Intent intent = new Intent(this, ChristmasPurchaseActivity.class);
                    intent.putExtra("from", FilterActivity.class.getName());
                    startActivity(intent);
                    break;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back works like the confirm button: it logs the current group's category, if any, then
        // runs the exit flow.
        if (filterState.currentGroup != null) {
            Analytics.logEvent("主编辑页面_滤镜_" + filterState.currentGroup.category + "_确定");
        }
        handleExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        ButterKnife.bind(this);
        // Moves the top bar below any display cutout reported in the insets.
        WindowInsetsHelper.getInstance().attach(this);
        WindowInsetsHelper.getInstance().addListener(this, new NotchScreen.ResizeListener() {
            @Override
            public void onResize(NotchScreen.ResizeResult result) {
                Log.i("FilterActivity",TextBuilder.start("Is this screen notch? ") .append( result.hasNotch).toString());
                if (result.hasNotch) {
                    int maxBottom = 0;
                    for (Rect rect : result.rects) {
                        Log.i("FilterActivity", TextBuilder.start("notch screen Rect =  ").append( rect.toShortString()).toString());
                        RelativeLayout.LayoutParams layoutParams =  (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
                        // The top bar is pushed below each cutout rect; with several rects, the
                        // largest bottom wins.
                        maxBottom = Math.max(maxBottom, rect.bottom);
                        layoutParams.topMargin = maxBottom;
                        topLayout.setLayoutParams(layoutParams);
                    }
                }
            }
        });
        surfaceView.setRenderCallback(this);
        // The singleton is reset on each open; -1 means no texture, and the none filter is
        // selected at the start.
        filterState = FilterHistory.instance;
        filterState.textureCache = new TextureCache();
        filterState.renderer = new FrameBuffer();
        filterState.currentFilter = Filter.getNoneFilter();
        filterState.sourceTextureId = -1;
        filterState.selectedFilterIndex = -1;
        filterState.redoStack = new Stack<>();
        filterState.undoStack = new Stack<>();
        compareRenderer = new FrameBuffer();
        imagePath = EditHistory.instance.currentPath;
        adProbability = ConfigManager.getInstance().getConfig().getFilterAdProbabilityByVersion();
        // The project comes from the launching intent, with id 0 when it is missing; type is
        // passed on to the result page.
        long id = getIntent().getLongExtra("projectId", 0);
        project = DataManager.getInstance().findProjectById(id);
        type = getIntent().getIntExtra("type", 0);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        // Example: with a 1080 px screen and 50 dp equal to 150 px, (1080 - 150) / 4.5 gives 206
        // px per item, so about four and a half items show at once.
        float dpWidth = MyApplication.screenWidth - DisplayUtil.dpToPx(50);
        float scale = 4.5f;
        this.itemWidth = (int) (dpWidth / scale);
        filterState.filterGroups = new ArrayList<>(ConfigManager.getInstance().getFilterGroups());
        List<Filter> list = new ArrayList<>();
        // Flattens the groups in order, so the first filter of a group sits at the sum of the
        // sizes of the groups before it.
        for (FilterGroup group : filterState.filterGroups) {
            list.addAll(group.filters);
        }
        filterGroupAdapter = new FilterGroupAdapter();
        filterGroupAdapter.setOnGroupClickListener(group -> {
            // Example: with groups of 5, 8 and 6 filters, tapping the third group gives count 13
            // and scrolls the list to that item.
            int count = 0;
            for (FilterGroup fg : filterState.filterGroups) {
                if (fg == group) {
                    break;
                }
                count += fg.filters.size();
            }
            LinearLayoutManager llm = (LinearLayoutManager) rvList.getLayoutManager();
            llm.scrollToPositionWithOffset(count, 0);
        });
        filterGroupAdapter.setGroups(filterState.filterGroups);
        filterState.filters = new ArrayList<>();
        filterState.filters.addAll(list);
        filterListAdapter = new FilterListAdapter(itemWidth);
        filterListAdapter.setOnFilterSelectedListener(new FilterSelectListener(this));
        filterListAdapter.setFilters(filterState.filters);
        rvGroups.setHasFixedSize(true);
        rvGroups.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvList.setHasFixedSize(true);
        rvList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvGroups.setAdapter(filterGroupAdapter);
        rvList.setAdapter(filterListAdapter);
        // 关闭列表项变化动画
        ((SimpleItemAnimator) rvList.getItemAnimator()).setSupportsChangeAnimations(false);
        rvList.addOnScrollListener(new FilterGroupScrollListener(this));
        // Posted so that the container has been measured before layoutPreview reads its size.
        container.post(() -> layoutPreview());
    }

    @Override
    protected void onDestroy() {
        // Empties the shared singleton and releases the GL objects and buffers, so the next open
        // starts from a clean state; lists are cleared and then set to null.
        if (filterState.textureCache != null) {
            filterState.textureCache.release();
        }
        if (filterState.sourceTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{filterState.sourceTextureId}, 0);
            filterState.sourceTextureId = -1;
        }
        if (filterState.selectedFilterIndex != -1) {
            GLES20.glDeleteTextures(1, new int[]{filterState.selectedFilterIndex}, 0);
            filterState.selectedFilterIndex = -1;
        }
        if (filterState.redoStack != null) {
            filterState.redoStack.clear();
        }
        if (filterState.undoStack != null) {
            filterState.undoStack.clear();
        }
        filterState.currentFilter = null;
        filterState.currentGroup = null;
        if (filterState.renderer != null) {
            filterState.renderer.release();
        }
        if (filterState.filterGroups != null) {
            filterState.filterGroups.clear();
        }
        filterState.filterGroups = null;
        if (filterState.filters != null) {
            filterState.filters.clear();
        }
        filterState.filters = null;
        if (filterRenderer != null) {
            filterRenderer.release();
        }
        if (compareRenderer != null) {
            compareRenderer.release();
        }
        // Rendering is stopped before the SurfaceTexture and screenRenderer are released.
        if (surfaceView != null) {
            surfaceView.stopRendering();
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        if (screenRenderer != null) {
            screenRenderer.release();
        }
        super.onDestroy();
    }

    @OnClick({
            R.id.ivUndo, R.id.ivRedo, R.id.ivReDraw, R.id.ivTutorial,
            R.id.ivHome, R.id.ivSave, R.id.ivLast})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivLast:
                if (filterState.currentGroup != null) {
                    Analytics.logEvent("主编辑页面_滤镜_" + filterState.currentGroup.category + "_确定");
                }
                handleExit();
                break;
            case R.id.ivTutorial:   // 教程
                startActivity(new Intent(this, GuideActivity.class));
                break;
            case R.id.ivReDraw:   // 重画
                TipsDialog redrawDialog = new TipsDialog(this, getString(R.string.give_up), getString(R.string.yes_tip), getString(R.string.no_tip));
                redrawDialog.show();
                redrawDialog.setConfirmListener(() -> onRedrawConfirmed(redrawDialog));
                break;
            case R.id.ivHome:    // 首页
                // Leaving an unsaved project asks for confirmation first; a saved project goes
                // straight to MainActivity.
                if (!project.saved) {
                    TipsDialog tipsDialog = new TipsDialog(FilterActivity.this, getString(R.string.give_up),
                            getString(R.string.yes_tip), getString(R.string.no_tip));
                    tipsDialog.setConfirmListener(() -> {
                        Intent intent = new Intent(FilterActivity.this, MainActivity.class);
                        tipsDialog.dismiss();
                        startActivity(intent);
                    });
                    tipsDialog.show();
                    return;
                }
                startActivity(new Intent(FilterActivity.this, MainActivity.class));
                break;
            case R.id.ivUndo:   // 撤销
                // Undo and redo work on the FilterHistory stacks; its listener, set in
                // setupSurface, reports how they change.
                filterState.undo();
                break;
            case R.id.ivRedo:   // 重做
                filterState.redo();
                break;
            case R.id.ivSave:   // 存储
                // The flag is set before handleExit so that it takes the save branch, either a
                // direct save or a capture followed by a save.
                this.saving = true;
                handleExit();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void updateVipState(BaseEvent event) {
        super.updateVipState(event);
        // Event type 1000 together with VIP access rebinds every filter item; the success event is
        // logged only when purchaseSource is not 1.
        if (event.getEventType() == 1000 && VipManager.canUseVipFeatures()) {
            if (purchaseSource != 1) {
                Analytics.logEvent("主编辑页面_滤镜_内购弹窗_成功");
            }
            filterListAdapter.notifyDataSetChanged();
        }
    }

}
