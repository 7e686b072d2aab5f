/*
 * Lets the user erase or restore parts of an image with a GPU brush over a background image, then
 * either save the composite as a project or return the edited mask to the caller. onCreate reads
 * the intent extras, shows a loading dialog and posts scheduleLoad. loadImages then decodes and
 * fits the bitmaps on a background thread, and initSubviews lays out the views on the main thread
 * and uploads textures on the surface's event queue. Each onDrawFrame runs the eraser filter into
 * a framebuffer, chaining its output through EraserHelper.instance.prevTextureId, and draws the
 * composite on screen. startSave sets a flag that the next frame acts on by reading pixels back
 * and writing files. EraserHelper.instance is the shared holder of bitmaps and texture ids that
 * both the UI code and the GL code read and write.
 */
package com.brivolia.touchretouch.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Bundle;
import android.util.Log;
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
import com.brivolia.touchretouch.history.EditHistory;
import com.brivolia.touchretouch.history.EraserHelper;
import com.brivolia.touchretouch.history.ThreadHelper;
import com.brivolia.touchretouch.opengl.VideoTextureView;
import com.brivolia.touchretouch.opengl.core.FrameBuffer;
import com.brivolia.touchretouch.opengl.core.GLContext;
import com.brivolia.touchretouch.opengl.core.GlUtils;
import com.brivolia.touchretouch.opengl.filter.EraserFilter;
import com.brivolia.touchretouch.opengl.filter.MaskCompositeFilter;
import com.brivolia.touchretouch.support.Dimension;
import com.brivolia.touchretouch.support.DisplayRect;
import com.brivolia.touchretouch.support.DisplayUtil;
import com.brivolia.touchretouch.support.ToastUtil;
import com.brivolia.touchretouch.ui.remote.PrefsManager;
import com.brivolia.touchretouch.view.CircleColorView;
import com.brivolia.touchretouch.view.CircleGradientColorView;
import com.brivolia.touchretouch.view.MyImageView;
import com.brivolia.touchretouch.view.RepeatToast;
import com.brivolia.touchretouch.view.TouchEventView;
import lib.common.ads.AdManager;
import lib.notch.WindowInsetsHelper;
import lib.notch.NotchScreen.ResizeListener;
import lib.notch.NotchScreen.ResizeResult;
import app.image.ImageUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class BlurEraserActivity extends BaseActivity implements VideoTextureView.RenderCallback {

    /**
     * Set only by redrawWithOriginal and sent back as the "redraw" extra when this screen returns
     * its mask to the caller, so the caller can tell the original image was restored.
     */
    private boolean redraw = false;
    /**
     * toolIcons and toolLabels are filled in the same order in onCreate, so the label at
     * indexOf(iv) belongs to iv; an icon that is not in the list gives index -1 and get throws.
     * The settings tool shows the second seek-bar group and every other tool shows the first.
     */
    private void selectTool(ImageView iv) {
        for (int i = 0; i < toolIcons.size(); i++) {
            toolIcons.get(i).setSelected(false);
            toolLabels.get(i).setSelected(false);
        }
        iv.setSelected(true);
        toolLabels.get(toolIcons.indexOf(iv)).setSelected(true);

        if (iv == settingBtn) {
            llSeekBar2.setVisibility(View.VISIBLE);
            llSeekBar1.setVisibility(View.GONE);
        } else {
            llSeekBar2.setVisibility(View.GONE);
            llSeekBar1.setVisibility(View.VISIBLE);
        }
    }

    @BindView(R.id.imageView)
    MyImageView imageView;
    @BindView(R.id.backImageView)
    MyImageView backImageView;
    @BindView(R.id.touchPointView)
    TouchEventView touchPointView;
    @BindView(R.id.radiusSeekBar)
    SeekBar radiusSeekBar;
    @BindView(R.id.hardnessSeekBar)
    SeekBar hardnessSeekBar;
    @BindView(R.id.opacitySeekBar)
    SeekBar opacitySeekBar;

    @BindView(R.id.offsetBigView)
    CircleGradientColorView offsetBigView;
    @BindView(R.id.offsetSmallView)
    CircleColorView offsetSmallView;
    @BindView(R.id.tabContent)
    RelativeLayout tabContent;
    @BindView(R.id.container)
    RelativeLayout container;

    @BindView(R.id.ivCompare)
    ImageView ivCompare;
    @BindView(R.id.ivErase)
    ImageView eraseBtn;
    @BindView(R.id.ivRestore)
    ImageView restoreBtn;

    @BindView(R.id.ivReset)
    ImageView ivReset;
    @BindView(R.id.tvToast)
    RepeatToast tvToast;
    @BindView(R.id.ivUndo)
    ImageView ivUndo;
    @BindView(R.id.ivRedo)
    ImageView ivRedo;

    @BindView(R.id.settingTextView)
    TextView settingTextView;
    @BindView(R.id.eraseTextView)
    TextView eraseTextView;
    @BindView(R.id.restoreTextView)
    TextView restoreTextView;
    @BindView(R.id.llSeek1)
    View llSeekBar1;
    @BindView(R.id.llSeek2)
    View llSeekBar2;
    @BindView(R.id.mainContainer)
    RelativeLayout mainContainer;
    @BindView(R.id.topLayout)
    LinearLayout topLayout;
    @BindView(R.id.surfaceView)
    VideoTextureView surfaceView;
    @BindView(R.id.ivSetting)
    ImageView settingBtn;
    @BindView(R.id.offsetSeekBar)
    SeekBar offsetSeekBar;
    /**
     * A new dialog is created for each save in startSave and is dismissed from main-thread tasks
     * that onDrawFrame posts.
     */
    LoadingDialog saveDialog;
    /**
     * Decoded in loadImages at the fitted project size and drawn behind the erased layer when a
     * project is saved.
     */
    Bitmap backBitmap;
    /**
     * Eraser image decoded at imageRect size; its size times EraserHelper.memoryScale sets the
     * size of the GL working buffer.
     */
    Bitmap sourceBitmap;
    /**
     * Parallel lists that selectTool matches by index.
     */
    List<ImageView> toolIcons = new ArrayList<>();
    List<TextView> toolLabels = new ArrayList<>();
    /**
     * imageRect is fitted to the eraser image's aspect ratio, while backRect and surfaceRect are
     * fitted to the project image's ratio, all inside the container.
     */
    DisplayRect backRect;
    DisplayRect imageRect;
    /**
     * Stays false until initSubviews has uploaded the textures; onDrawFrame does nothing while it
     * is false.
     */
    boolean surfaceReady = false;
    /**
     * Set by startSave and cleared by onDrawFrame once the save has finished or failed.
     */
    boolean saving = false;
    private String eraserPath;
    String projectImagePath;
    long projectId;
    Project project;
    SurfaceTexture surfaceTexture;
    EraserFilter eraserRenderer;
    MaskCompositeFilter overlayRenderer;
    /**
     * True only for the save button: the next saving frame then writes a project and opens the
     * result screen instead of returning the mask to the caller.
     */
    private boolean saveRequested;
    /**
     * frameBuffer holds the latest brush result; tempFrameBuffer receives the full-size composite
     * during a save.
     */
    FrameBuffer frameBuffer;
    FrameBuffer tempFrameBuffer;
    FrameBuffer offscreenBuffer;
    /**
     * Vertical shift that is subtracted both when touch points are mapped to the surface and when
     * the large brush circle is placed.
     */
    float yOffset;
    String imagePath;

    private int projectType;

    DisplayRect surfaceRect;

    PointF startPoint;
    PointF endPoint;
    /**
     * Both flags are consumed and cleared in onDrawFrame: pendingSwap moves the current buffer
     * aside, and pendingApply records the change in the edit history.
     */
    boolean pendingApply;
    boolean pendingSwap;
    /**
     * Puts zoom, pan and rotation back to identity on both stacked views and the touch view, and
     * hides the reset button and the zoom toast.
     */
    private void resetView() {
        tvToast.hide();

        AppState.scaleX = 0;
        AppState.translationX = 0;
        AppState.translationY = 0;
        ivReset.setVisibility(View.INVISIBLE);
        surfaceView.setTranslationX(0);
        surfaceView.setTranslationY(0);
        backImageView.setTranslationX(0);
        backImageView.setTranslationY(0);

        touchPointView.setScale(1);
        surfaceView.setScaleX(1);
        surfaceView.setScaleY(1);
        backImageView.setScaleX(1);
        backImageView.setScaleY(1);
        surfaceView.setRotation(0);
        backImageView.setRotation(0);
        // The renderer is updated on the surface's event queue, the same queue this file uses for
        // every renderer call; the null checks cover a reset that happens before the GL objects
        // exist.
        surfaceView.queueEvent(() -> {
            if (eraserRenderer != null) {
                if (surfaceView != null) {
                    eraserRenderer.setScale(surfaceView.getScaleX());
                }
            }
        });
    }

    /**
     * Sets saving and then queues updateTexture on the surface; the read-back and file writing
     * happen in onDrawFrame when it next runs with saving set. The dialog cannot be cancelled, so
     * the user waits for that frame.
     */
    private void startSave() {
        saving = true;

        saveDialog = new LoadingDialog(this);
        saveDialog.show();
        saveDialog.setCancelable(false);
        surfaceView.queueEvent(() -> surfaceView.updateTexture(surfaceTexture));
    }

    /**
     * Called through tabContent.post, so the container has been measured before loadImages reads
     * its size 160 ms later on a background thread.
     */
    private void scheduleLoad() {
        ThreadHelper.runBackgroundDelayed(this::loadImages, 160);
    }

    /**
     * Called from onContextReady and from a queued surface event. It replaces the SurfaceTexture
     * with one bound to the base texture and resets the brush state.
     */
    private void setGlParams(boolean initial) {
        Log.e("EraserActivity", "setGLParamsOnGLThread: " + initial);
        if (surfaceTexture != null) {
            // The previous texture is released first, so only one SurfaceTexture is alive at a
            // time.
            surfaceTexture.release();
        }
        surfaceTexture = new SurfaceTexture(EraserHelper.instance.baseTextureId);
        eraserRenderer.resetCurrPoint();
        eraserRenderer.setAlpha(1);
        eraserRenderer.setHardness(0.7f);
        float width = surfaceView.getWidth();
        float height = surfaceView.getHeight();
        // The aspect ratio of the surface view, which the renderer uses for the round brush shape;
        // for example, 1080x1440 gives 0.75.
        float ratio = width / height;
        eraserRenderer.setRatio(ratio);

        // First setup: the radius is 7.5% of the image width, given as a fraction of the surface
        // width. For example, imageRect width 1000 on a 1000 px surface gives 0.075, which matches
        // the offsetBigView size set in initSubviews.
        if (initial) {
            float radius = imageRect.width * 0.075f / surfaceView.getWidth();
            eraserRenderer.setRadius(radius);
            eraserRenderer.setMode(0);
        } else {
            // Rebuild after a context loss: the radius comes from the seek bar. For example,
            // progress 45 gives 45/800 + 0.01 = 0.06625, then times imageRect width over surface
            // width. The current zoom and tool are applied again as well.
            float progress = radiusSeekBar.getProgress() / 800f + 0.01f;
            float radius = (progress * imageRect.width) / surfaceView.getWidth();
            eraserRenderer.setRadius(radius);
            eraserRenderer.setScale(surfaceView.getScaleX());
            // Mode 0 erases and mode 1 restores, chosen by which tool button is selected.
            eraserRenderer.setMode(eraseBtn.isSelected()? 0 : 1);
        }


    }

    /**
     * A renderer that already exists means the context was recreated. In that case the filters and
     * buffers are rebuilt and setGlParams(false) restores the brush from the current UI controls.
     * On the first call the parameters are left for initSubviews to apply.
     */
    @Override
    public void onContextReady(GLContext context) {
        Log.e("EraserActivity", "onGLSurfaceCreated: ");
        boolean initial = eraserRenderer != null;

        eraserRenderer = new EraserFilter();
        overlayRenderer = new MaskCompositeFilter();
        frameBuffer = new FrameBuffer();
        tempFrameBuffer = new FrameBuffer();
        offscreenBuffer = new FrameBuffer();
        if (initial) {
            setGlParams(false);
        }
    }

    @Override
    public void onSizeChanged2(int width, int height) {
        Log.e("EraserActivity", "onGLSurfaceChanged: " + width + ", " + height);
    }

    @Override
    public void onBackPressed() {
        startSave();
    }

    Bitmap resultBitmap = null;
    /**
     * Draws one frame: the brush pass, an optional save read-back, history recording, and the
     * composite on screen. Returns at once until surfaceReady is set.
     */
    @Override
    public void onDrawFrame(SurfaceTexture surfaceTexture) {
        if (!surfaceReady) {
            return;
        }



        EraserHelper helper = EraserHelper.instance;
        // Working size of the brush buffers; for example, a 1000x800 source with memoryScale 0.5
        // gives 500x400.
        int width = (int) (sourceBitmap.getWidth() * helper.memoryScale);
        int height = (int) (sourceBitmap.getHeight() * helper.memoryScale);

        // Keeps the old buffer and its texture as the "before" state and allocates a fresh buffer
        // for the new stroke, so both can be handed to the history when pendingApply fires.
        if (pendingSwap) {
            pendingSwap = false;
            helper.pendingTextureId = helper.prevTextureId;
            helper.eraseTarget = frameBuffer;

            frameBuffer = new FrameBuffer();
        }
        // Initialised every frame at the working size, before the eraser pass draws into it.
        frameBuffer.init(width, height);

        GLES20.glViewport(0, 0, width, height);

        // Combines the base texture with the previous result, so strokes build up from frame to
        // frame.
        eraserRenderer.render(helper.baseTextureId, helper.prevTextureId, GlUtils.vertexBuffer, GlUtils.texCoordBuffer,
                GlUtils.texCoordBuffer);

        Bitmap saveBitmap = null;

        if (saving) {
            int offWidth = (int) (sourceBitmap.getWidth() * helper.memoryScale);
            int offHeight = (int) (sourceBitmap.getHeight() * helper.memoryScale);
            // RGBA read-back needs width × height × 4 bytes; for example, 500x400 needs 800,000
            // bytes.
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(offWidth * offHeight * 4);
            byteBuffer.order(ByteOrder.nativeOrder());
            byteBuffer.position(0);
            // glReadPixels reads the framebuffer that is currently bound, so this has to run
            // before frameBuffer.unbind below.
            GLES20.glReadPixels(0, 0, offWidth, offHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, byteBuffer);
            saveBitmap = Bitmap.createBitmap(offWidth, offHeight, Bitmap.Config.ARGB_8888);
            saveBitmap.copyPixelsFromBuffer(byteBuffer);
            // The mask image is stored at the surface view's size, not at the working size.
            saveBitmap = ImageUtils.scaleBitmap(saveBitmap, surfaceView.getWidth(), surfaceView.getHeight());
            saveBitmap = ImageUtils.flipHorizontal(saveBitmap);
            saveBitmap = ImageUtils.flipHorizontal(saveBitmap);
        }
        frameBuffer.unbind();
        // This frame's output becomes the input for the next render, which is how strokes
        // accumulate.
        helper.prevTextureId = frameBuffer.getTextureId();

        // The history gets the old buffer and texture from the pendingSwap step together with the
        // new ones; eraserRenderer.mode chooses whether the change is recorded as an erase or a
        // restore.
        if (pendingApply) {
            if (eraserRenderer.mode == 0) {
                EraserHelper.instance.recordErase(helper.eraseTarget, frameBuffer, helper.pendingTextureId, helper.prevTextureId);
            } else {
                EraserHelper.instance.recordRestore(helper.eraseTarget, frameBuffer, helper.pendingTextureId, helper.prevTextureId);
            }
            pendingApply = false;
        }

        // The overlay composite is drawn into tempFrameBuffer at the full source size for the
        // project read-back below.
        if (saving) {
            tempFrameBuffer.init(sourceBitmap.getWidth(), sourceBitmap.getHeight());

            GLES20.glViewport(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());

            overlayRenderer.render(helper.baseTextureId, helper.prevTextureId, GlUtils.vertexBuffer,
                    GlUtils.texCoordBuffer, GlUtils.texCoordBuffer);
            // Without a mask bitmap the save is abandoned: the dialog is closed and a memory-limit
            // toast is shown on the main thread.
            if (saveBitmap == null) {
                saving = false;
                ThreadHelper.runOnMainThreadDelayed(() -> {
                    if (saveDialog != null) {
                        saveDialog.dismiss();
                    }
                    ToastUtil.show(R.string.MemoryLimited, Toast.LENGTH_SHORT);

                }, 0);
            } else {
                // The mask is always written to a timestamped file in the ".temp" retouch folder;
                // the back path returns this file to the caller.
                String diskPath = ImageUtils.getRetouchDir(".temp")
                        + ImageUtils.formatTimestamp();
                String thumnailPath = diskPath + "-eraser.png";
                ImageUtils.saveBitmapPng(saveBitmap, thumnailPath);
                if (!saveBitmap.isRecycled()) {
                    saveBitmap.recycle();
                }
                if (saveRequested) {
                    int projectWidth = sourceBitmap.getWidth();
                    int projectHeight = sourceBitmap.getHeight();
                    ByteBuffer postByteBuffer = ByteBuffer.allocateDirect(projectWidth * projectHeight * 4);
                    postByteBuffer.order(ByteOrder.nativeOrder());
                    postByteBuffer.position(0);
                    // Reads the full-size composite while tempFrameBuffer is still bound.
                    GLES20.glReadPixels(0, 0, projectWidth, projectHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
                            postByteBuffer);
                    Bitmap resultBitmap2 = Bitmap.createBitmap(projectWidth, projectHeight, Bitmap.Config.ARGB_8888);
                    resultBitmap2.copyPixelsFromBuffer(postByteBuffer);
                    // glReadPixels returns rows from the bottom up. Rotating by 180 degrees and
                    // then flipping horizontally amounts to a vertical flip, which puts the rows
                    // in top-down bitmap order.
                    resultBitmap = ImageUtils.rotateBitmap(resultBitmap2, 180);
                    resultBitmap = ImageUtils.flipHorizontal(resultBitmap);
                    Bitmap bitmap = Bitmap.createBitmap(resultBitmap.getWidth(), resultBitmap.getHeight(),
                    resultBitmap.getConfig());

                    // Draw the background image first, then the erased layer on top of it
                    Canvas canvas = new Canvas(bitmap);
                    // The background is stretched to the result's size even if its own size
                    // differs, so both layers cover the same area.
                    Rect rect1 = new Rect(0, 0, backBitmap.getWidth(), backBitmap.getHeight());
                    Rect rect2 = new Rect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight());
                    canvas.drawBitmap(backBitmap, rect1, rect2, null);
                    canvas.drawBitmap(resultBitmap, rect2, rect2, null);
                    saveRequested = false;
                    // The composite is handed to the project before the bitmaps are recycled
                    // below.
                    project.saveProject(bitmap);
                    saving = false;
                    if (resultBitmap == null) {
                        ThreadHelper.runOnMainThreadDelayed(() -> {
                            if (saveDialog != null) {
                                saveDialog.dismiss();
                            }
                            ToastUtil.show(R.string.MemoryLimited, Toast.LENGTH_SHORT);
                        }, 0);
                    }
                    if (!resultBitmap.isRecycled()) {
                        resultBitmap.recycle();
                    }


                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    // Dialog handling, ad logic and navigation must run on the main thread, not on
                    // the render thread that calls this method.
                    ThreadHelper.runOnMainThreadDelayed(() -> {
                        if (saveDialog != null) {
                            saveDialog.dismiss();
                        }

                        // Users for whom canUseTrialFeatures is true go straight to the result
                        // screen; everyone else goes through the ad counter.
                        if (VipManager.canUseTrialFeatures()) {
                            openResult();
                        } else {
                            boolean showAd = false;
                            long now = System.currentTimeMillis();
                            // When no time is stored, 0 makes the gap look longer than a day, so
                            // the first save starts a new window and stores the current time.
                            long historyTime = PrefsManager.getInstance().getDefault().getLong("lastPopAdTime", 0L);
                            long duration = now - historyTime;

                            // The save counter starts over once a day has passed
                            if (duration > 1000 * 60 * 60 * 24) {
                                PrefsManager.getInstance().getDefault().putLong("lastPopAdTime", now);
                                PrefsManager.getInstance().getDefault().putInt("saveTime", 0);
                            }
                            // The counter counts saves within the current window: the first save
                            // of a new day makes it 1 and shows an ad, saves 2 and 3 do not, save
                            // 4 does, and so on.
                            int saveTime = PrefsManager.getInstance().getDefault().getInt("saveTime", 0);
                            saveTime++;
                            PrefsManager.getInstance().getDefault().putInt("saveTime", saveTime);

                            if (saveTime == 1 || saveTime ==  4 || saveTime == 7) {
                                if (AdManager.getInstance().show(mainContainer, null, new BlurEraserCallback(this))) {
                                    showAd = true;
                                }
                            }
                            // If no ad is due, or AdManager.show returns false, the result screen
                            // opens directly.
                            if (!showAd) {
                                openResult();
                            }
                        }
                    }, 0);
                } else {

                    // Back path: the mask file path and the redraw flag go back to the caller as
                    // RESULT_OK, and this screen closes.
                    ThreadHelper.runOnMainThreadDelayed(() -> {
                        if (saveDialog != null) {
                            saveDialog.dismiss();
                        }
                        Intent intent = new Intent(BlurEraserActivity.this, BlurActivity.class);
                        intent.putExtra("eraserPath", thumnailPath);
                        intent.putExtra("redraw", redraw);
                        setResult(Activity.RESULT_OK, intent);
                        finish();

                    }, 0);
                }
            }
            tempFrameBuffer.unbind();
        }

        // The viewport returns to the view size so the composite is drawn on screen for this
        // frame.
        GLES20.glViewport(0, 0, surfaceView.getWidth(), surfaceView.getHeight());

        overlayRenderer.render(helper.baseTextureId, helper.prevTextureId, GlUtils.vertexBuffer, GlUtils.texCoordBuffer,
                GlUtils.texCoordBuffer);

    }

    @Override
    public void onFrameEnd() {
    }

    /**
     * Waits for onContextReady to create the renderers, trying again every second. retryCount goes
     * from 0 to 4 and the call that sees 4 stops with the memory error, so there are up to four
     * retries.
     */
    private void initSubviews() {
        if (retryCount > 3) {
            finishWithMemoryError();
            return;
        }
        if (eraserRenderer == null) {
            ThreadHelper.runOnMainThreadDelayed(()-> {
                retryCount++;
                initSubviews();
            }, 1000);
            return;
        }
        // backImageView and surfaceView get the same LayoutParams object, which keeps the GL layer
        // exactly on top of the background.
        RelativeLayout.LayoutParams imageViewMargin2 = (RelativeLayout.LayoutParams) backImageView.getLayoutParams();
        imageViewMargin2.leftMargin = backRect.xInt();
        imageViewMargin2.topMargin = backRect.yInt();
        imageViewMargin2.width = backRect.wInt();
        imageViewMargin2.height = backRect.hInt();
        backImageView.setLayoutParams(imageViewMargin2);
        surfaceView.setLayoutParams(imageViewMargin2);

        backImageView.setImageBitmap(backBitmap);




        // imageView is sized to fit the current history bitmap's aspect ratio inside the
        // container.
        float ratio = (float) EditHistory.instance.getCurrentBitmap().getWidth() / EditHistory.instance.getCurrentBitmap().getHeight();
        DisplayRect workingRect = ImageUtils.fitRect(container.getWidth(), container.getHeight(), ratio);
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = (int)workingRect.width;
        lp.height = (int)workingRect.height;
        imageView.setLayoutParams(lp);
        imageView.setImageBitmap(EditHistory.instance.getSourceBitmap());
        Log.e("EraserActivity", "initSubviews: 修改了backImageView的锚点");

        RelativeLayout.LayoutParams offsetSmallViewMargin = new RelativeLayout.LayoutParams((int) (imageRect.width * 0.4f),
                (int) (imageRect.width * 0.4f));
        offsetSmallViewMargin.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The large brush circle is 7.5% of the image width, the same as the initial GL radius in
        // setGlParams.
        offsetBigView.setSize((int) (imageRect.width * 0.075));
        offsetSmallView.setSize(DisplayUtil.dp2px(3) * 2);
        // The brush indicator starts at the centre of the image.
        updateOffsetViews(imageRect.width / 2, imageRect.height / 2);
        // Texture upload runs on the surface's event queue after 48 ms. The mask bitmap is
        // uploaded too, although its id is not kept here.
        surfaceView.queueEventDelayed(() -> {
            EraserHelper helper = EraserHelper.instance;
            helper.baseTextureId = ImageUtils.uploadTexture(helper.sourceBitmap, -1, false);
            helper.activeTextureId = ImageUtils.uploadTexture(helper.baseBitmap, -1, false);
            ImageUtils.uploadTexture(helper.maskBitmap, -1, false);
            // The first brush pass starts from the base bitmap, which is either a previously saved
            // mask or a newly built one.
            helper.prevTextureId = helper.activeTextureId;
            Log.e("EraserActivity", "initSubviews:1 surfaceView" + Thread.currentThread());

            setGlParams(true);


            surfaceView.onSurfaceTextureSizeChanged(surfaceTexture, surfaceRect.wInt(), surfaceRect.hInt());
            surfaceView.updateTexture(surfaceTexture);
            // surfaceReady is set one second later on the main thread; the frame update and
            // dismissal of the loading dialog happen at the same time.
            ThreadHelper.runOnMainThreadDelayed(() -> {
                surfaceReady = true;
                surfaceView.updateTexture(surfaceTexture);
                initDialog.dismiss();
            }, 1000);

        },48);
        // One-finger input drives the brush and two-finger input drives zoom and pan through
        // touchPointView.
        touchPointView.twoTouchListener = new EraserGestureListener(this);
        touchPointView.oneTouchListener = new EraserTouchListener(this);



        // The listeners are attached before the default values are set, so SeekBar.setProgress
        // reports each default that differs from the current value to its listener.
        radiusSeekBar.setOnSeekBarChangeListener(new BlurEraserZoomListener(this));
        radiusSeekBar.setProgress(45);

        offsetSeekBar.setOnSeekBarChangeListener(new BlurEraserRadiusListener(this));
        offsetSeekBar.setProgress(0);
        hardnessSeekBar.setOnSeekBarChangeListener(new BlurEraserStrengthListener(this));
        hardnessSeekBar.setProgress(70);

        opacitySeekBar.setOnSeekBarChangeListener(new BlurEraserOpacityListener(this));
        opacitySeekBar.setProgress(100);
        ivCompare.setOnTouchListener(new BlurEraserTouchListener(this));
        // The history helper reports erase, restore and undo/redo state changes back to this
        // activity.
        EraserHelper.instance.eraseListener = new BlurEraserListener2(this);
        EraserHelper.instance.restoreListener = new BlurEraserListener(this);
        EraserHelper.instance.changeListener = new UndoRedoStateListener(this);
    }

    /**
     * Places the small dot centred on (x, y) and the large circle centred on (x, y - yOffset). For
     * example, a 60 px circle at (300, 400) with yOffset 0 gets margins (270, 370).
     */
    final void updateOffsetViews(float x, float y) {
        int radius = DisplayUtil.dp2px(3);
        int diameter = radius * 2;
        int diameter2 = offsetBigView.width;
        RelativeLayout.LayoutParams offsetSmallViewMargin = new RelativeLayout.LayoutParams(diameter, diameter);
        offsetSmallViewMargin.leftMargin = (int) (x - radius);
        offsetSmallViewMargin.topMargin = (int) (y - radius);
        offsetSmallView.setLayoutParams(offsetSmallViewMargin);

        RelativeLayout.LayoutParams offsetBigViewMargin = new RelativeLayout.LayoutParams(diameter2, diameter2);
        offsetBigViewMargin.leftMargin = (int) (x - diameter2 / 2);
        offsetBigViewMargin.topMargin = (int) (y - diameter2 / 2 - yOffset);
        offsetBigView.setLayoutParams(offsetBigViewMargin);
    }

    /**
     * Applies the same zoom to the surface and the background, updates the zoom toast and the
     * reset button, and passes the scale to the renderer.
     */
    static void applyScale(BlurEraserActivity activity, float scale) {
        // The smallest scale keeps 30dp on the shorter side of the surface
        float minScale = (float) DisplayUtil.dp2px(30) / (activity.surfaceView.getWidth() > activity.surfaceView.getHeight()
                ? activity.surfaceView.getHeight() : activity.surfaceView.getWidth());
        activity.touchPointView.minScale = minScale;
        // For example, if 30dp is 90 px on a surface 1080 px wide and 1440 px tall, the minimum
        // scale is 90/1080 ≈ 0.083.
        if (scale < minScale) {
            scale = minScale;
        }
        // NaN is never smaller than minScale, so it reaches this check and becomes 1. A zero-sized
        // surface gives an infinite minScale, which is also reset to 1 here.
        if (Float.isNaN(scale) || Float.isInfinite(scale) || scale <= 0) {
            scale = 1;
        }
        // For example, scale 1.5 shows "Zoom 150%" and deselects the reset button; any value of
        // 100% or less selects it.
        int percent = (int) (100 * scale);
        if (percent > 100) {
            activity.ivReset.setSelected(false);
        } else {
            activity.ivReset.setSelected(true);
        }
        activity.tvToast.show("Zoom " + percent + "%");
        activity.ivReset.setVisibility(View.VISIBLE);
        activity.surfaceView.setScaleX(scale);
        activity.surfaceView.setScaleY(scale);
        activity.backImageView.setScaleX(scale);
        activity.backImageView.setScaleY(scale);
        // The renderer reads the scale again on the surface's event queue so the brush size
        // follows the zoom.
        activity.surfaceView.queueEvent(() -> activity.eraserRenderer.setScale(activity.surfaceView.getScaleX()));
    }

    /**
     * Maps a touch point in container coordinates to coordinates normalized to the
     * surface, undoing its translation, rotation and scale.
     */
    static PointF convertCoordinate(BlurEraserActivity activity, PointF point) {
        // Worked case with no rotation, translation 0, scale 1, rect (0, 100, 1000, 800) and
        // yOffset 0: point (750, 500) centres to (250, 0), shifts back to (750, 400) and
        // normalises to (0.75, 0.5).
        PointF result = new PointF(point.x, point.y);
        // Inverse rotation, in radians
        double angle = activity.surfaceView.getRotation() * -0.017453292519943295;
        DisplayRect rect = activity.surfaceRect;
        // Moves the point to surface-local coordinates and then centres it, because rotation and
        // scale act about the view's centre.
        result.x = result.x - rect.x;
        result.y = result.y - rect.y - activity.yOffset;
        result.x = result.x - rect.width / 2.0F;
        result.y = result.y - rect.height / 2.0F;
        result.x = result.x - activity.surfaceView.getTranslationX();
        result.y = result.y - activity.surfaceView.getTranslationY();
        double dx = result.x;
        double dy = result.y;
        // Undoes the view's rotation around the centre.
        result.x = (float) (Math.cos(angle) * dx - Math.sin(angle) * dy);
        result.y = (float) (Math.cos(angle) * dy + Math.sin(angle) * dx);
        // Adds back half the scaled size so that 0..1 spans the zoomed surface. At scale 2, a
        // point 250 px right of centre on a 1000 px surface maps to 1250/1000/2 = 0.625.
        result.x = (float) (activity.surfaceView.getScaleX() * activity.surfaceRect.width / 2.0 + result.x);
        result.y = (float) (activity.surfaceView.getScaleY() * activity.surfaceRect.height / 2.0 + result.y);
        Log.d("EraserActivity", "coordinateConvert: x  " + result.x / activity.surfaceView.getScaleX());
        Log.d("EraserActivity", "coordinateConvert: y  " + result.y / activity.surfaceView.getScaleY());
        result.x = result.x / activity.surfaceRect.width / activity.surfaceView.getScaleX();
        result.y = result.y / activity.surfaceRect.height / activity.surfaceView.getScaleY();
        return result;
    }

    /**
     * Up to the limit, maps the value onto a cubic curve that starts at the minimum
     * and meets the limit; larger values pass through unchanged.
     */
    static float interpolateCubic(BlurEraserActivity activity, float value, float limit, float minimum) {
        // For example, value 0.5, limit 1 and minimum 0.2 give t = 0.5 and ((0.4 - 1) × 0.5 + 1.4)
        // × 0.25 + 0.2 = 0.475; value 0 gives the minimum.
        if (!(value > limit)) {
            float t = value / limit;
            value = ((minimum * 2.0F - limit) * t + (2.0F * limit - 3.0F * minimum)) * t * t + minimum;
        }
        return value;
    }

    /**
     * Marks the project as saved, which lets the home button skip its confirmation. resetOnResume
     * makes onResume clear the zoom when the user comes back.
     */
    final void openResult() {
        project.saved = true;
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("type", projectType);
        startActivity(intent);
        resetOnResume = true;
    }

    /**
     * Runs on a background thread. Only the bounds of both files are read first, so the fitted
     * display sizes are known before any full decode.
     */
    public void loadImages() {
        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inJustDecodeBounds = true;



        BitmapFactory.decodeFile(imagePath, ops);
        float ratio = ops.outWidth * 1f / ops.outHeight;
        // An EXIF rotation of 90 or 270 degrees swaps the ratio; for example, a 4000x3000 file
        // rotated 90 degrees gives 0.75 instead of 1.33.
        if (ImageUtils.readExifRotation(imagePath) % 180 != 0) {
            ratio = ops.outHeight * 1f / ops.outWidth;
        }

        BitmapFactory.Options projectOps = new BitmapFactory.Options();
        projectOps.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(projectImagePath, projectOps);
        float projectRatio = projectOps.outWidth * 1f / projectOps.outHeight;
        if (ImageUtils.readExifRotation(projectImagePath) % 180 != 0) {
            projectRatio = projectOps.outHeight * 1f / projectOps.outWidth;
        }



        // backRect and surfaceRect both come from the project ratio, which keeps the GL layer
        // aligned with the background.
        Dimension con = new Dimension(container.getWidth(), container.getHeight());
        imageRect = ImageUtils.fitRect(con.width, con.height, ratio);
        backRect = ImageUtils.fitRect(con.width, con.height, projectRatio);
        surfaceRect = ImageUtils.fitRect(con.width, con.height, projectRatio);

        // Either decode returning null ends the screen with the memory-limit message.
        sourceBitmap = ImageUtils.decodeScaledBitmap(imagePath, (int)imageRect.width, (int)imageRect.height, false);
        backBitmap = ImageUtils.decodeScaledBitmap(projectImagePath, (int)backRect.width, (int)backRect.height, false);

        if (sourceBitmap == null || backBitmap == null) {
            finishWithMemoryError();
            return;
        }

        Log.e("EraserActivity", "resize: " + sourceBitmap.getWidth() + ", " + sourceBitmap.getHeight()
                + " / " + backBitmap.getWidth()+ ", " + backBitmap.getHeight() + " / "
                + imageRect.width+ ", " + imageRect.height + " / "
                + backRect.width+ ", " + backRect.height);

        // With an earlier mask path the helper reuses that mask as its base; without one,
        // initBitmaps builds new bitmaps from the source.
        if (eraserPath != null) {
            EraserHelper.instance.sourceBitmap = sourceBitmap;
            EraserHelper.instance.baseBitmap = ImageUtils.decodeFile(eraserPath);

        } else {
            EraserHelper.instance.initBitmaps(sourceBitmap, imageRect.width, imageRect.height);
        }
        // A missing or zero-width base bitmap would leave nothing to erase, so the screen closes.
        if (EraserHelper.instance.baseBitmap == null || EraserHelper.instance.baseBitmap.getWidth() == 0) {
            finishWithMemoryError();
            return;
        }




        // Layout work and view access must run on the main thread.
        ThreadHelper.runOnMainThread(this::initSubviews);


    }

    /**
     * Counts initSubviews retries while it waits for the GL renderers.
     */
    int retryCount = 0;
    /**
     * Posted to the UI thread because it is called both from the background loader and from
     * main-thread code; the caller receives RESULT_CANCELED.
     */
    private void finishWithMemoryError() {
        runOnUiThread(() -> {
            if (initDialog != null) {
                initDialog.dismiss();
            }
            ToastUtil.show(R.string.MemoryLimited, Toast.LENGTH_LONG);

            setResult(Activity.RESULT_CANCELED);
            finish();
        });
    }

    /**
     * Tool buttons change the brush mode on the surface's event queue; save, back, redraw,
     * undo/redo and home handle saving, history and navigation.
     */
    @OnClick({R.id.eraseBtn, R.id.restoreBtn, R.id.settingBtn, R.id.ivSave, R.id.ivBack, R.id.ivTutorial, R.id.ivReDraw, R.id.ivReset, R.id.ivUndo, R.id.ivRedo, R.id.ivHome})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.eraseBtn:
                selectTool(eraseBtn);
                // The renderer's current point is cleared before the mode changes.
                surfaceView.queueEvent(()-> {
                    eraserRenderer.resetCurrPoint();
                    eraserRenderer.setMode(0);
                });
                break;
            case R.id.restoreBtn:
                selectTool(restoreBtn);
                surfaceView.queueEvent(()-> {
                    eraserRenderer.resetCurrPoint();
                    Log.e("EraserActivity", "onClick: mode=1");
                    eraserRenderer.setMode(1);
                });
                break;
            case R.id.settingBtn:
                selectTool(settingBtn);
                break;
            // Save goes to the project-save branch of onDrawFrame; back (and onBackPressed) leaves
            // saveRequested alone, so it returns the mask to the caller instead.
            case R.id.ivSave:
                saveRequested = true;
                startSave();
                break;
            case R.id.ivBack:
                startSave();
                break;
            // The confirm button restores the original image through redrawWithOriginal.
            case R.id.ivReDraw:
                tipsDialog = new TipsDialog(BlurEraserActivity.this, getString(R.string.give_up), getString(R.string.yes_tip), getString(R.string.no_tip));
                tipsDialog.show();
                tipsDialog.setConfirmListener(()-> redrawWithOriginal());
                break;
            case R.id.ivTutorial:
                startActivity(new Intent(this, GuideActivity.class));
                break;
            case R.id.ivReset:
                resetView();
                break;
            case R.id.ivUndo:
                EraserHelper.instance.undo();
                break;
            case R.id.ivRedo:
                EraserHelper.instance.redo();
                break;
            // Nothing happens without a project; an unsaved project asks for confirmation before
            // going to the main screen.
            case R.id.ivHome:
                if (project != null) {
                    if (!project.saved) {
                        tipsDialog = new TipsDialog(BlurEraserActivity.this, getString(R.string.give_up), getString(R.string.yes_tip), getString(R.string.no_tip));
                        tipsDialog.show();
                        tipsDialog.setConfirmListener(()-> {
                            Intent intent = new Intent(this, MainActivity.class);
                            tipsDialog.dismiss();
                            startActivity(intent);
                        });
                    } else {
                        startActivity(new Intent(this, MainActivity.class));
                    }
                }
                break;
        }
    }

    /**
     * Set by openResult and cleared by the next onResume.
     */
    boolean resetOnResume = false;
    private TipsDialog tipsDialog;
    LoadingDialog initDialog;
    /**
     * Binds views, reads the intent extras, prepares the tool lists and starts loading after the
     * first layout pass.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blur_eraser);
        ButterKnife.bind(this);
        WindowInsetsHelper.getInstance().attach(this);
        // The top bar is moved below the lowest notch cutout; each rectangle raises the margin to
        // the largest bottom edge seen so far.
        WindowInsetsHelper.getInstance().addResizeListener(this, new ResizeListener() {
            @Override
            public void onResize(ResizeResult resizeResult) {
                Log.i("EraserActivity", "Is this screen notch? " + resizeResult.hasNotch);
                if (resizeResult.hasNotch) {
                    int maxBottom = 0;
                    for (Rect rect : resizeResult.notchRects) {
                        Log.i("EraserActivity", "notch screen Rect =  " + rect.toShortString());
                        RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
                        maxBottom = Math.max(maxBottom, rect.bottom);
                        llp.topMargin = maxBottom;
                        topLayout.setLayoutParams(llp);
                    }
                }
            }
        });

        // The helper is set up with no bitmap and -1 sizes before any image is loaded.
        EraserHelper.instance.initBitmaps(null, -1, -1);

        // The icons and labels are added in the same order so that selectTool can pair them by
        // index.
        toolIcons.add(eraseBtn);
        toolIcons.add(restoreBtn);
        toolIcons.add(settingBtn);

        toolLabels.add(eraseTextView);
        toolLabels.add(restoreTextView);
        toolLabels.add(settingTextView);

        selectTool(eraseBtn);

        // A non-opaque TextureView lets whatever is behind it show through where the rendered
        // frame is transparent.
        surfaceView.setOpaque(false);
        surfaceView.setRenderCallback(this);

        imagePath = getIntent().getStringExtra("imagePath");
        projectImagePath = getIntent().getStringExtra("projectImagePath");
        projectId = getIntent().getLongExtra("projectId", 0);
        projectType = getIntent().getIntExtra("type", 0);
        project = DataManager.getInstance().findProjectById(projectId);
        eraserPath = getIntent().getStringExtra("eraserPath");

        offsetSmallView.fillColor = 0xAADDFF00;
        offsetSmallView.selected = false;

        // Posting waits for layout, so the container size is known when loading starts.
        tabContent.post(this::scheduleLoad);



        // Dismissed either by initSubviews once the surface is ready or by finishWithMemoryError.
        initDialog = new LoadingDialog(this);
        initDialog.show();
    }

    /**
     * Releases bitmaps, GL buffers and filters. Bitmaps that EditHistory holds are not recycled,
     * because they are shared with other screens.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (backImageView != null) {
            backImageView.setImageBitmap(null);
        }
        if (imageView != null) {
            imageView.setImageBitmap(null);
        }
        if (backBitmap != EditHistory.instance.getSourceBitmap()) {
            if (backBitmap != null && !backBitmap.isRecycled()) {
                backBitmap.recycle();
            }
        }
        if (sourceBitmap != EditHistory.instance.sourceBitmap) {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
            }
        }
        // Rendering is stopped before the texture, buffers and filters are released.
        if (surfaceView != null) {
            surfaceView.stopRendering();
        }
        EraserHelper.instance.release(true);
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        if (frameBuffer != null) {
            frameBuffer.release();
        }
        if (tempFrameBuffer != null) {
            tempFrameBuffer.release();
        }
        if (offscreenBuffer != null) {
            offscreenBuffer.release();
        }
        if (eraserRenderer != null) {
            eraserRenderer.release();
        }
        if (overlayRenderer != null) {
            overlayRenderer.release();
        }
    }

    /**
     * Clears the zoom after a visit to the result screen and asks the surface to refresh with the
     * current texture.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (resetOnResume) {
            resetView();
            resetOnResume = false;
        }
        tvToast.hide();
        if (surfaceView != null && surfaceTexture != null){
            surfaceView.updateTexture(surfaceTexture);
        }



    }


    /**
     * Throws away the project state and starts again from EditHistory's original bitmap, which
     * from now on is used as both source and background.
     */
    public void redrawWithOriginal() {
        AppState.applyProject(project);
        resetView();
        redraw = true;

        EditHistory history = EditHistory.instance;
        // The history's background becomes a mutable copy, so later edits to it leave the original
        // unchanged.
        history.setBackBitmap(history.sourceBitmap.copy(history.sourceBitmap.getConfig(), true));

        Bitmap originalBitmap = history.sourceBitmap;

        float originalRatio = originalBitmap.getWidth() * 1f / originalBitmap.getHeight();

        Dimension con = new Dimension(container.getWidth(), container.getHeight());


        // All three rectangles now use the original's ratio because both layers show the same
        // image.
        imageRect = ImageUtils.fitRect(con.width, con.height, originalRatio);
        backRect = ImageUtils.fitRect(con.width, con.height, originalRatio);
        surfaceRect = ImageUtils.fitRect(con.width, con.height, originalRatio);

        // Old bitmaps are recycled only when they are not the original itself; afterwards both
        // fields point to it, and onDestroy skips recycling sourceBitmap because it matches
        // EditHistory.sourceBitmap.
        if (sourceBitmap != originalBitmap && sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        sourceBitmap = originalBitmap;

        if (backBitmap != originalBitmap && backBitmap != null && !backBitmap.isRecycled()) {
            backBitmap.recycle();
        }
        backBitmap = originalBitmap;


        // The background, surface and image views all share the same bounds.
        RelativeLayout.LayoutParams imageViewMargin2 = (RelativeLayout.LayoutParams) backImageView.getLayoutParams();

        imageViewMargin2.leftMargin = backRect.xInt();
        imageViewMargin2.topMargin = backRect.yInt();
        imageViewMargin2.width = backRect.wInt();
        imageViewMargin2.height = backRect.hInt();
        backImageView.setLayoutParams(imageViewMargin2);
        surfaceView.setLayoutParams(imageViewMargin2);
        backImageView.setImageBitmap(backBitmap);
        imageView.setLayoutParams(imageViewMargin2);
        // BlurEraserImageLoader is queued on the surface's event queue to rebuild the GL state for
        // the new bitmaps.
        surfaceView.queueEvent(new BlurEraserImageLoader(this));
        tipsDialog.dismiss();
    }
}
