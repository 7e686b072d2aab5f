/*
 * Runs the stamp eraser screen: the background photo is shown in an ImageView, and a transparent
 * VideoTextureView on top renders the erase/restore mask with OpenGL, plus a magnifier view.
 * onCreate reads the intent extras and posts scheduleLoadImage. loadImage decodes the photo on a
 * background thread, then waits on readyLatch, which onContextReady and surfaceCreated each count
 * down, before initSubviews runs on the main thread to lay out views, upload textures through
 * surfaceView.queueEvent and install listeners. onDrawFrame renders each brush pass and composites
 * the result. startSave flags the next frame to read pixels back and either save the project or
 * hand a temporary PNG back. The zoom and pan values are shared through the static AppState
 * fields, and the textures through StampEraserHelper.instance.
 */
package com.brivolia.touchretouch.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import app.image.ImageUtils;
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
import com.brivolia.touchretouch.support.Dimension;
import com.brivolia.touchretouch.support.DisplayRect;
import com.brivolia.touchretouch.support.DisplayUtil;
import com.brivolia.touchretouch.support.ToastUtil;
import com.brivolia.touchretouch.ui.remote.PrefsManager;
import com.brivolia.touchretouch.view.CircleColorView;
import com.brivolia.touchretouch.view.CircleGradientColorView;
import com.brivolia.touchretouch.view.MagnifierView;
import com.brivolia.touchretouch.view.MyImageView;
import com.brivolia.touchretouch.view.RepeatToast;
import com.brivolia.touchretouch.view.TouchPointView;
import lib.notch.NotchScreen;
import lib.notch.WindowInsetsHelper;
import lib.common.ads.AdManager;
import com.prilaren.analytics.Analytics;
import app.text.TextBuilder;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class StampEraserActivity
extends BaseActivity
implements VideoTextureView.RenderCallback,
SurfaceHolder.Callback {
    /**
     * Looked up from the "projectId" extra in onCreate; the activity finishes at once when no
     * project matches.
     */
    Project project;
    long projectId;
    /**
     * Makes zoomBy vibrate only once on reaching exactly 100%; it is cleared again as soon as the
     * zoom leaves 100%.
     */
    private boolean zoomedToFit;
    PointF touchDownPoint;
    PointF touchCurrentPoint;
    @BindView(R.id.backImageView)
    MyImageView backImageView;
    @BindView(R.id.bottomLayout)
    LinearLayout bottomLayout;
    @BindView(R.id.container)
    RelativeLayout container;
    /**
     * Created in setupGlParams around StampEraserHelper's maskTexture and passed to
     * surfaceView.updateTexture to request a frame. The previous instance is released before it is
     * replaced, and the last one is released in onDestroy.
     */
    SurfaceTexture surfaceTexture;
    private MagnifierFilter magnifierRenderer;
    @BindView(R.id.eraseBtn)
    View eraseBtn;
    @BindView(R.id.eraseTextView)
    TextView eraseTextView;
    private QuadRenderer textureRenderer;
    /**
     * Null until the first onContextReady, which uses that null to tell a first GL context from a
     * recreated one. Mode 0 erases and mode 1 restores; onDrawFrame reads the mode to choose
     * between doErase and doRestore.
     */
    EraserFilter brushRenderer;
    MaskCompositeFilter overlayRenderer;
    /**
     * Target of the brush pass in onDrawFrame. When renderTargetReset is set, this buffer is
     * handed to StampEraserHelper as its renderer and a fresh one takes its place.
     */
    FrameBuffer frameBuffer;
    @BindView(R.id.imageView)
    MyImageView imageView;
    @BindView(R.id.ivCompare)
    ImageView ivCompare;
    @BindView(R.id.ivErase)
    ImageView ivErase;
    @BindView(R.id.ivRedo)
    ImageView ivRedo;
    @BindView(R.id.ivReset)
    View ivReset;
    @BindView(R.id.ivRestore)
    ImageView ivRestore;
    @BindView(R.id.ivSetting)
    ImageView ivSetting;
    @BindView(R.id.ivUndo)
    ImageView ivUndo;
    /**
     * Sized to the full source bitmap only while a save is pending, so glReadPixels returns the
     * image at its decoded resolution, not at the screen size.
     */
    FrameBuffer saveFrameBuffer;
    /**
     * While true, onDrawFrame also captures the composite into magnifierFrameBuffer, and
     * onFrameEnd draws the magnifier from it.
     */
    boolean magnifierEnabled;
    @BindView(R.id.magnifierView)
    MagnifierView magnifierView;
    @BindView(R.id.mainContainer)
    RelativeLayout mainContainer;
    @BindView(R.id.offsetBigView)
    CircleGradientColorView offsetBigView;
    @BindView(R.id.offsetSeekBar)
    SeekBar offsetSeekBar;
    @BindView(R.id.offsetSmallView)
    CircleColorView offsetSmallView;
    String backImagePath;
    /**
     * Decoded at the project's temp size in loadImage. After reDraw it is the same object as
     * EditHistory.instance.sourceBitmap, so reDraw and onDestroy compare identities before
     * recycling it.
     */
    Bitmap sourceBitmap;
    @BindView(R.id.radiusSeekBar)
    SeekBar radiusSeekBar;
    @BindView(R.id.redoContainer)
    View redoContainer;
    @BindView(R.id.restoreBtn)
    View restoreBtn;
    @BindView(R.id.restoreTextView)
    TextView restoreTextView;
    /**
     * The source scaled to exactly imageRect's size. onFrameEnd uploads it once as the magnifier's
     * background texture.
     */
    Bitmap editBitmap;
    @BindView(R.id.settingBtn)
    View settingBtn;
    @BindView(R.id.settingTextView)
    TextView settingTextView;
    @BindView(R.id.surfaceView)
    VideoTextureView surfaceView;
    /**
     * Rectangle in which the image fits inside the container. It gives the margins and size of
     * backImageView and surfaceView, and mapToImage uses it to normalise touches.
     */
    DisplayRect imageRect;
    @BindView(R.id.tabContent)
    RelativeLayout tabContent;
    @BindView(R.id.topLayout)
    View topLayout;
    @BindView(R.id.touchPointView)
    TouchPointView touchPointView;
    @BindView(R.id.tvOffset)
    TextView tvOffset;
    @BindView(R.id.tvSize)
    TextView tvSize;
    @BindView(R.id.tvToast)
    RepeatToast tvToast;
    /**
     * Subtracted from touch Y in mapToImage and from the big offset circle's top margin, so both
     * line up with view coordinates.
     */
    float statusBarOffset;
    LoadingDialog loadingDialog;
    LoadingDialog saveLoadingDialog;
    TipsDialog tipsDialog;
    /**
     * onDrawFrame does nothing until this is set, one second after initSubviews has uploaded the
     * textures and created the SurfaceTexture.
     */
    boolean surfaceReady = false;
    boolean savePending = false;
    /**
     * Set only by the save button. In onDrawFrame it picks between saving the project and opening
     * ResultActivity, or writing a temp PNG and returning it to the caller.
     */
    boolean saveOnExit = false;
    Bitmap resultBitmap = null;
    /**
     * -1 means the magnifier's background texture has not been uploaded yet; onFrameEnd uploads
     * editBitmap once and stores the id here.
     */
    int textureId = -1;
    /**
     * When set, the next frame keeps the current brush buffer and result texture as
     * StampEraserHelper's renderer and previewTexture, then starts a new FrameBuffer.
     */
    boolean renderTargetReset = false;
    /**
     * When set, the next frame records the finished stroke through doErase or doRestore, then
     * clears the flag, so each stroke is recorded once.
     */
    boolean brushDirty = false;
    /**
     * tabIcons and tabTexts are parallel lists filled in the order erase, restore, setting;
     * selectTab pairs them by index.
     */
    List<ImageView> tabIcons = new ArrayList<ImageView>();
    List<TextView> tabTexts = new ArrayList<TextView>();
    /**
     * Chooses the magnifier's X position and which top corner isInOffsetCircle tests.
     */
    private boolean magnifierOnLeft = true;
    int editType = 0;
    /**
     * The first surfaceCreated skips rebinding the render surface because onContextReady binds it.
     * Later calls come from a recreated surface and rebind it.
     */
    private boolean firstSurface = true;
    /**
     * Set by reDraw and sent back to the caller as the "redraw" extra.
     */
    private boolean redrawFlag = false;
    /**
     * Count 2: one countdown comes from onContextReady and one from surfaceCreated. loadImage
     * waits for both before touching GL state. Both callbacks count down only while the count is
     * above zero, so repeat callbacks are harmless.
     */
    private CountDownLatch readyLatch = new CountDownLatch(2);
    /**
     * Kept in step with the view scale so the GL-side magnifier can read the zoom in onFrameEnd
     * without querying the view.
     */
    private float zoomScale = 1.0f;
    /**
     * Set by openResult so that the next onResume, after ResultActivity, resets zoom and pan.
     */
    boolean resumeReset = false;
    /**
     * Receives a copy of the composite at surface size while the magnifier is on; onFrameEnd draws
     * the magnifier from its texture.
     */
    private FrameBuffer magnifierFrameBuffer = new FrameBuffer();
    /**
     * Holds editBitmap drawn at surface size; the magnifier uses it as the background behind the
     * mask.
     */
    private FrameBuffer magnifierSourceBuffer = new FrameBuffer();

    /**
     * Zeroes the AppState zoom and pan fields, where a scale of 0 means 100%, and resets
     * surfaceView and backImageView together so the photo stays aligned under the mask. The brush
     * scale is queued to the renderer instead of being set directly.
     */
    final void resetTransform() {
        this.tvToast.hide();
        AppState.scaleX = 0.0f;
        AppState.translationX = 0.0f;
        AppState.translationY = 0.0f;
        this.zoomScale = 1.0f;
        this.ivReset.setVisibility(View.INVISIBLE);
        this.surfaceView.setTranslationX(0.0f);
        this.surfaceView.setTranslationY(0.0f);
        this.backImageView.setTranslationX(0.0f);
        this.backImageView.setTranslationY(0.0f);
        this.surfaceView.setScaleX(1.0f);
        this.surfaceView.setScaleY(1.0f);
        this.backImageView.setScaleX(1.0f);
        this.backImageView.setScaleY(1.0f);
        // Reads the scale after it has been reset, so the brush scale is 1.
        this.surfaceView.queueEvent(() -> this.brushRenderer.setScale(this.surfaceView.getScaleX()));
    }

    /**
     * Adds delta to the current scale and clamps it to 0.1–8. For example 1.5 + 0.3 gives 1.8,
     * shown as "Zoom 180%", and AppState.scaleX becomes 0.8. At 1.004 the percentage truncates to
     * 100, which counts as fit: AppState.scaleX is set to 0 and the device vibrates once.
     * initSubviews calls this after resetTransform with the stored scale − 1, so 1 + delta
     * rebuilds the saved scale.
     */
    final void zoomBy(float delta) {
        float newScale = Math.min(Math.max(0.1f, this.surfaceView.getScaleX() + delta), 8.0f);
        this.zoomScale = newScale;
        int percent = (int)(newScale * 100.0f);
        // The reset icon is shown as selected while the zoom is at or below 100% and unselected
        // above it.
        if (percent > 100) {
            this.ivReset.setSelected(false);
        } else {
            this.ivReset.setSelected(true);
        }
        this.tvToast.show("Zoom " + percent + "%");
        if (percent == 100) {
            AppState.scaleX = 0.0f;
            if (!this.zoomedToFit) {
                this.zoomedToFit = true;
                VibrateHelper.vibrate();
            }
        } else {
            AppState.scaleX = newScale - 1.0f;
            this.zoomedToFit = false;
        }
        this.surfaceView.setScaleX(newScale);
        this.surfaceView.setScaleY(newScale);
        this.backImageView.setScaleX(newScale);
        this.backImageView.setScaleY(newScale);
        this.surfaceView.queueEvent(() -> this.brushRenderer.setScale(this.surfaceView.getScaleX()));
    }

    // Returns 2 when snapped vertically to the center, else 1 when snapped horizontally, else 0.
    final int moveBy(float dx, float dy) {
        // The new offset adds dx and dy to the current translation; the snap test below measures
        // the view's centre against tabContent's centre.
        float newX = this.surfaceView.getTranslationX() + dx;
        float newY = this.surfaceView.getTranslationY() + dy;
        int centerX = this.tabContent.getWidth() / 2;
        int centerY = this.tabContent.getHeight() / 2;
        // Snaps each axis separately when the view's centre comes within 10dp of tabContent's
        // centre. Example: width 600, left 40, new X 10, so centre 350; if tabContent is 700 wide
        // its centre is 350 and newX becomes 350 − 300 − 40 = 10.
        float snapThreshold = DisplayUtil.dp(10.0f);
        boolean snappedX = false;
        // Starts at 2 so a vertical snap returns 2 whatever happened on X; only a missed vertical
        // snap falls back to 1 or 0.
        int result = 2;
        float currentCenterX = this.surfaceView.getWidth() / 2 + this.surfaceView.getLeft() + newX;
        float currentCenterY = this.surfaceView.getHeight() / 2 + this.surfaceView.getTop() + newY;
        if (Math.abs(currentCenterX - (float)centerX) < snapThreshold) {
            newX = centerX - this.surfaceView.getWidth() / 2 - this.surfaceView.getLeft();
            snappedX = true;
        }
        if (Math.abs(currentCenterY - (float)centerY) < snapThreshold) {
            newY = centerY - this.surfaceView.getHeight() / 2 - this.surfaceView.getTop();
        } else {
            result = snappedX ? 1 : 0;
        }
        // The same translation goes to both views so the photo and the mask move as one.
        this.surfaceView.setTranslationX(newX);
        this.surfaceView.setTranslationY(newY);
        this.backImageView.setTranslationX(newX);
        this.backImageView.setTranslationY(newY);
        return result;
    }

    /**
     * Sets savePending and then queues a texture update to make sure a frame runs, because the
     * pixel read-back happens inside onDrawFrame. The dialog is not cancelable, so the user waits
     * until that frame's main-thread callback dismisses it.
     */
    private void startSave() {
        this.savePending = true;
        this.saveLoadingDialog = new LoadingDialog(this);
        this.saveLoadingDialog.show();
        this.saveLoadingDialog.setCancelable(false);
        this.surfaceView.queueEvent(() -> this.surfaceView.updateTexture(this.surfaceTexture));
    }

    private void scheduleLoadImage() {
        // Runs loadImage off the main thread after a 160ms delay. It is reached through
        // tabContent.post in onCreate, so the container has sizes when fitRect reads them.
        ThreadHelper.runBackgroundDelayed(this::loadImage, 160L);
    }

    /**
     * Reached through queued events (initSubviews) and onContextReady. It makes a new
     * SurfaceTexture for the helper's maskTexture, so that texture must already exist.
     */
    private void setupGlParams(boolean isFirstTime) {
        Log.e("StampEraserActivity", "setGLParamsOnGLThread: " + isFirstTime);
        if (this.surfaceTexture != null) {
            this.surfaceTexture.release();
        }
        this.surfaceTexture = new SurfaceTexture(StampEraserHelper.instance.maskTexture);
        this.brushRenderer.resetCurrPoint();
        float maxBrushSize = AppState.maxBrushSize;
        // Brush alpha comes from the opacity slider value mapped through computeHardness; brush
        // hardness is the strength slider value divided by 100.
        float hardness = this.computeHardness(maxBrushSize / 100.0f, 0.3f, 0.2f);
        this.brushRenderer.setAlpha(hardness);
        this.brushRenderer.setHardness(AppState.defaultStrength / 100.0f);
        float aspectRatio = (float)this.surfaceView.getWidth() / (float)this.surfaceView.getHeight();
        this.brushRenderer.setRatio(aspectRatio);
        if (isFirstTime) {
            // Radius is (defaultBrushSize / 800 + 0.01) scaled by imageRect width over surface
            // width. Example: size 40 gives 0.05 + 0.01 = 0.06, and after layout the two widths
            // are equal, so the radius is 0.06.
            float radius = (AppState.defaultBrushSize / 800.0f + 0.01f) * this.imageRect.width / this.surfaceView.getWidth();
            this.brushRenderer.setRadius(radius);
            // The first setup starts in erase mode. A recreated context keeps the current mode and
            // only reapplies the view's zoom.
            this.brushRenderer.setMode(0);
        } else {
            float radius = (AppState.defaultBrushSize / 800.0f + 0.01f) * this.imageRect.width / this.surfaceView.getWidth();
            this.brushRenderer.setRadius(radius);
            this.brushRenderer.setScale(this.surfaceView.getScaleX());
        }
    }

    /**
     * Marks the project as saved before opening the result screen, so the home button later skips
     * its discard prompt. resumeReset makes the return trip reset zoom and pan.
     */
    final void openResult() {
        this.project.saved = true;
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("projectId", this.projectId);
        intent.putExtra("type", this.editType);
        this.startActivity(intent);
        this.resumeReset = true;
    }

    /**
     * Centres a 6dp dot at (x, y) and a circle of offsetBigView's width at the same x. The circle
     * is also raised by statusBarOffset. Example: x = 200 with a 6px dot gives leftMargin 197.
     */
    static void updateOffsetViews(StampEraserActivity activity, float x, float y) {
        float statusOffset = activity.statusBarOffset;
        int smallSize = DisplayUtil.dp(3.0f) * 2;
        int maxBigSize = activity.offsetBigView.width;
        RelativeLayout.LayoutParams smallParams = new RelativeLayout.LayoutParams(smallSize, smallSize);
        smallParams.leftMargin = (int)(x - (float)(smallSize / 2));
        smallParams.topMargin = (int)(y - (float)(smallSize / 2));
        activity.offsetSmallView.setLayoutParams(smallParams);

        RelativeLayout.LayoutParams bigParams = new RelativeLayout.LayoutParams(maxBigSize, maxBigSize);
        bigParams.leftMargin = (int)(x - (float)(maxBigSize / 2));
        bigParams.topMargin = (int)(y - maxBigSize / 2.0f - statusOffset);
        activity.offsetBigView.setLayoutParams(bigParams);
    }

    /**
     * Turns a touch point into coordinates normalised to the zoomed and panned image, where 0..1
     * spans the image. Example: rect x 0, y 100, 1000×800, scale 2, no pan, statusBarOffset 0.
     * Touch (750, 500) becomes (750, 400), then (250, 0) about the centre, then (1250, 800) from
     * the scaled corner, then (0.625, 0.5).
     */
    static PointF mapToImage(StampEraserActivity activity, PointF touchPoint) {
        if (activity == null) {
            // throw null raises a NullPointerException.
            throw null;
        }
        PointF converted = new PointF(touchPoint.x, touchPoint.y);
        converted.x -= activity.imageRect.x;
        converted.y -= activity.imageRect.y;
        converted.y -= activity.statusBarOffset;
        converted.x -= activity.imageRect.width / 2.0f;
        converted.y -= activity.imageRect.height / 2.0f;
        converted.x -= activity.surfaceView.getTranslationX();
        converted.y -= activity.surfaceView.getTranslationY();
        converted.x = (float)(activity.surfaceView.getScaleX() * activity.imageRect.width / 2.0 + (double)converted.x);
        converted.y = (float)(activity.surfaceView.getScaleY() * activity.imageRect.height / 2.0 + (double)converted.y);
        converted.x = converted.x / activity.imageRect.width / activity.surfaceView.getScaleX();
        converted.y = converted.y / activity.imageRect.height / activity.surfaceView.getScaleY();
        return converted;
    }

    static boolean isInOffsetCircle(StampEraserActivity activity, PointF point) {
        if (activity == null) {
            throw null;
        }
        // The circle is centred 67dp below the top and 67dp from the left or right edge of the
        // container, following magnifierOnLeft. A point counts as inside up to and including 50dp
        // from that centre.
        float centerY = DisplayUtil.dp(67.0f);
        float centerX = activity.magnifierOnLeft ? (float)DisplayUtil.dp(67.0f) : (float)(activity.container.getWidth() - DisplayUtil.dp(67.0f));
        float distance = (float)Math.sqrt(Math.pow(point.x - centerX, 2.0) + Math.pow(point.y - centerY, 2.0));
        return distance <= (float)DisplayUtil.dp(50.0f);
    }

    static void toggleMagnifierSide(StampEraserActivity activity) {
        // The flag flips before the view moves, so later isInOffsetCircle calls already test the
        // new corner.
        activity.magnifierOnLeft = !activity.magnifierOnLeft;
        if (activity.magnifierOnLeft) {
            activity.magnifierView.setX(DisplayUtil.dp(17.0f));
        } else {
            activity.magnifierView.setX((float)(activity.container.getWidth() - DisplayUtil.dp(117.0f)));
        }
    }

    // Instance forms of the static helpers above, as the StampEraser* listeners call them.
    void updateOffsetViews(float x, float y) { updateOffsetViews(this, x, y); }
    PointF mapToImage(PointF touchPoint) { return mapToImage(this, touchPoint); }
    boolean isInOffsetCircle(PointF point) { return isInOffsetCircle(this, point); }
    void toggleMagnifierSide() { toggleMagnifierSide(this); }

    /**
     * Clears every tab and then selects the given icon and the text at the same index. An icon
     * missing from tabIcons gives index −1, and the get call then throws.
     */
    private void selectTab(ImageView selectedIcon) {
        int i = 0;
        while (i < this.tabIcons.size()) {
            this.tabIcons.get(i).setSelected(false);
            this.tabTexts.get(i).setSelected(false);
            ++i;
        }
        selectedIcon.setSelected(true);
        int index = this.tabIcons.indexOf(selectedIcon);
        this.tabTexts.get(index).setSelected(true);
    }

    /**
     * Called from the background loadImage thread, so the work is posted to the UI thread. The
     * code in the log (1 decode failed, 2 empty mask, 3 latch timeout) is the only thing that
     * differs; the user always sees the MemoryLimited toast and the activity finishes as
     * cancelled.
     */
    private void exitWithError(int errorCode) {
        this.runOnUiThread(() -> {
            if (this.loadingDialog != null) {
                this.loadingDialog.dismiss();
            }
            Log.e("StampEraserActivity", "exitWithMemoryLimited: " + errorCode);
            ToastUtil.showResource(R.string.MemoryLimited, Toast.LENGTH_LONG);
            this.setResult(RESULT_CANCELED);
            this.finish();
        });
    }

    private void initSubviews() {
        // backImageView and surfaceView get the same position and size from imageRect, so the mask
        // covers the photo exactly.
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams)this.backImageView.getLayoutParams();
        imageParams.leftMargin = this.imageRect.xInt();
        imageParams.topMargin = this.imageRect.yInt();
        imageParams.width = this.imageRect.wInt();
        imageParams.height = this.imageRect.hInt();
        this.backImageView.setLayoutParams(imageParams);
        
        RelativeLayout.LayoutParams surfaceParams = new RelativeLayout.LayoutParams(this.imageRect.wInt(), this.imageRect.hInt());
        surfaceParams.leftMargin = this.imageRect.xInt();
        surfaceParams.topMargin = this.imageRect.yInt();
        this.surfaceView.setLayoutParams(surfaceParams);
        
        this.imageView.setImageBitmap(EditHistory.instance.sourceBitmap);
        this.backImageView.setImageBitmap(this.sourceBitmap);
        
        // The stored zoom and pan are read before resetTransform zeroes them. They are then
        // replayed only when a non-zero scale was saved.
        float savedScale = AppState.scaleX;
        float savedTranslationX = AppState.translationX;
        float savedTranslationY = AppState.translationY;
        this.resetTransform();
        if (savedScale != 0.0f) {
            this.zoomBy(savedScale);
            this.ivReset.setVisibility(View.VISIBLE);
            this.moveBy(savedTranslationX, savedTranslationY);
        }
        
        // The offset circle is 3.5% of the image width, for example 35px for a 1000px-wide rect.
        this.offsetBigView.setSize((int)(this.imageRect.width * 0.035));
        this.offsetSmallView.setSize(DisplayUtil.dp(3.0f) * 2);
        this.offsetBigView.setHardness(AppState.defaultStrength);
        float maxBrushSize = AppState.maxBrushSize;
        // Uses the same hardness curve that setupGlParams applies to the brush alpha, so the
        // preview circle matches the brush.
        float brushHardness = this.computeHardness(maxBrushSize / 100.0f, 0.3f, 0.2f);
        this.offsetBigView.setHardness(brushHardness);

        float aspectRatio = (float)EditHistory.instance.getCurrentBitmap().getWidth() / (float)EditHistory.instance.getCurrentBitmap().getHeight();
        DisplayRect displayRect = ImageUtils.fitRect(this.container.getWidth(), this.container.getHeight(), aspectRatio);
        ViewGroup.LayoutParams imageViewParams = this.imageView.getLayoutParams();
        imageViewParams.width = (int)displayRect.width;
        imageViewParams.height = (int)displayRect.height;
        this.imageView.setLayoutParams(imageViewParams);
        
        // Queued 48ms later on surfaceView. The helper's bitmaps are uploaded first because
        // setupGlParams builds the SurfaceTexture on maskTexture. resultTexture starts as
        // overlayTexture, so the first brush pass reads the initial mask.
        this.surfaceView.queueEventDelayed(() -> {
            StampEraserHelper helper = StampEraserHelper.instance;
            
            helper.maskTexture = ImageUtils.uploadTexture(helper.sourceBitmap, -1, false);
            helper.overlayTexture = ImageUtils.uploadTexture(helper.maskBitmap, -1, false);
            helper.sourceTexture = ImageUtils.uploadTexture(helper.blankBitmap, -1, false);
            helper.resultTexture = StampEraserHelper.instance.overlayTexture;
            
            Log.e("StampEraserActivity", TextBuilder.start("initSubviews:1 surfaceView").append(Thread.currentThread()).toString());
            this.setupGlParams(true);
            this.surfaceView.onSurfaceTextureSizeChanged(this.surfaceTexture, this.imageRect.wInt(), this.imageRect.hInt());
            this.surfaceView.updateTexture(this.surfaceTexture);
            
            // Frames are allowed only a second later, and the request is repeated then so a first
            // frame appears once surfaceReady is true. Dismissing the loading dialog at the same
            // time keeps the screen hidden until rendering starts.
            ThreadHelper.runOnMainThreadDelayed(() -> {
                this.surfaceReady = true;
                this.surfaceView.updateTexture(this.surfaceTexture);
                this.loadingDialog.dismiss();
            }, 1000L);
        }, 48L);
        
        // Listeners are installed last, after layout and the GL queue, so touch and slider
        // handlers find imageRect and the renderers set up.
        this.touchPointView.twoTouchListener = new StampEraserTouchListener(this);
        this.touchPointView.oneTouchListener = new StampEraserTouchListener2(this);
        this.radiusSeekBar.setOnSeekBarChangeListener(new StampEraserSeekBarListener(this));
        this.radiusSeekBar.setProgress(AppState.defaultBrushSize);
        this.offsetSeekBar.setOnSeekBarChangeListener(new StampEraserSizeSeekBarListener(this));
        this.offsetSeekBar.setProgress(AppState.brushSize);
        this.ivCompare.setOnTouchListener(new StampEraserCompareTouchListener(this));
        StampEraserHelper.instance.eraseHandler = new StampEraserUndoRedoListener(this);
        StampEraserHelper.instance.restoreHandler = new StampEraserHistoryListener(this);
        StampEraserHelper.instance.reverseHandler = new StampEraserResultListener(this);
        StampEraserHelper.instance.stateListener = new StampEraserUndoCallback(this);
    }

    // Above the threshold the value is used as is; below it a cubic curve eases it towards scale.
    final float computeHardness(float value, float threshold, float scale) {
        if (value > threshold) {
            return value;
        }
        float ratio = value / threshold;
        float secondaryRatio = 2.0f * threshold - 3.0f * scale;
        float thirdParam = 2.0f * scale - threshold;
        return (thirdParam * ratio + secondaryRatio) * ratio * ratio + scale;
    }

    /**
     * Runs when the redo dialog is confirmed. It reloads the project into AppState, resets zoom,
     * and gives EditHistory a mutable copy of its source as the back bitmap. It then rebuilds
     * imageRect, editBitmap and the layout from that source.
     */
    public void reDraw() {
        AppState.applyProject(this.project);
        this.resetTransform();
        EditHistory history = EditHistory.instance;
        history.setBackBitmap(history.sourceBitmap.copy(history.sourceBitmap.getConfig(), true));
        Bitmap sourceBitmap = history.sourceBitmap;
        float aspectRatio = (float)sourceBitmap.getWidth() / (float)sourceBitmap.getHeight();
        Dimension dimension = new Dimension(this.container.getWidth(), this.container.getHeight());
        this.imageRect = ImageUtils.fitRect(dimension.width, dimension.height, aspectRatio);
        // The old bitmap is recycled only when it is a different object from EditHistory's source,
        // which this activity adopts next.
        if (this.sourceBitmap != sourceBitmap && this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
            this.sourceBitmap.recycle();
        }
        this.sourceBitmap = sourceBitmap;
        if (this.editBitmap != null && !this.editBitmap.isRecycled()) {
            this.editBitmap.recycle();
        }
        this.editBitmap = Bitmap.createBitmap((int)this.imageRect.width, (int)this.imageRect.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(this.editBitmap);
        Paint paint = new Paint();
        canvas.drawBitmap(this.sourceBitmap, new Rect(0, 0, this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight()), new RectF(0.0f, 0.0f, this.imageRect.width, this.imageRect.height), paint);
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams)this.backImageView.getLayoutParams();
        imageParams.leftMargin = this.imageRect.xInt();
        imageParams.topMargin = this.imageRect.yInt();
        imageParams.width = this.imageRect.wInt();
        imageParams.height = this.imageRect.hInt();
        this.backImageView.setLayoutParams(imageParams);
        RelativeLayout.LayoutParams surfaceParams = new RelativeLayout.LayoutParams(this.imageRect.wInt(), this.imageRect.hInt());
        surfaceParams.leftMargin = this.imageRect.xInt();
        surfaceParams.topMargin = this.imageRect.yInt();
        
        this.surfaceView.setLayoutParams(surfaceParams);
        // Here imageView gets the surface's own layout params, so it shares surfaceView's position
        // and size.
        this.imageView.setLayoutParams(surfaceParams);
        this.imageView.setImageBitmap(EditHistory.instance.sourceBitmap);
        this.backImageView.setImageBitmap(this.sourceBitmap);
        this.offsetBigView.setSize((int)(this.imageRect.width * 0.035));
        // Marks the session as redrawn so the save path reports it to the caller. The texture
        // refresh is queued on surfaceView rather than run here.
        this.redrawFlag = true;
        this.surfaceView.queueEvent(new StampEraserTextureRefresher(this));
        this.tipsDialog.dismiss();
    }

    /**
     * Runs on a background thread. A bounds-only decode gives the aspect ratio without loading
     * pixels. An EXIF rotation of 90 or 270 swaps it: a 4000×3000 photo rotated 90 gives 0.75.
     */
    public void loadImage() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(this.backImagePath, options);

        float aspectRatio = (float)options.outWidth / (float)options.outHeight;
        if (ImageUtils.readExifRotation(this.backImagePath) % 180 != 0) {
            aspectRatio = (float)options.outHeight / (float)options.outWidth;
        }
        Dimension dimension = new Dimension(this.container.getWidth(), this.container.getHeight());
        this.imageRect = ImageUtils.fitRect(dimension.width, dimension.height, aspectRatio);
        // Decodes at the project's temp size; a null result ends the screen with error 1.
        this.sourceBitmap = ImageUtils.decodeScaledBitmap(this.backImagePath, this.project.tempWidth, this.project.tempHeight, false);
        if (this.sourceBitmap == null) {
            this.exitWithError(1);
            return;
        }

        this.editBitmap = Bitmap.createBitmap((int)this.imageRect.width, (int)this.imageRect.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(this.editBitmap);
        Paint paint = new Paint();
        canvas.drawBitmap(this.sourceBitmap, new Rect(0, 0, this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight()), 
            new RectF(0.0f, 0.0f, this.imageRect.width, this.imageRect.height), paint);
        // The helper's mask must already exist and be non-empty, since initSubviews uploads it as
        // a texture.
        if (StampEraserHelper.instance.maskBitmap == null || StampEraserHelper.instance.maskBitmap.getWidth() == 0) {
            this.exitWithError(2);
            return;
        }
        try {
            // Blocks up to ten seconds for both the GL context and the magnifier surface. An
            // interrupt or any other exception ends the method without calling initSubviews or
            // exitWithError.
            if (!this.readyLatch.await(10L, TimeUnit.SECONDS)) {
                this.exitWithError(3);
                return;
            }
            ThreadHelper.runOnMainThread(() -> this.initSubviews());
        }
        catch (Exception exception) {}
    }

    @Override
    public void onContextReady(GLContext gLContext) {
        Log.e("StampEraserActivity", "onGLSurfaceCreated: ");
        // Binds rendering to the magnifier's surface; surfaceCreated does the same on later
        // surfaces.
        this.surfaceView.setSurface(this.magnifierView.getSurface());
        // Checked before the renderers are replaced: non-null means the context was recreated, and
        // then the brush must be set up again here because initSubviews will not run again.
        boolean renderersCreated = this.brushRenderer != null;
        this.textureRenderer = new QuadRenderer();
        this.magnifierRenderer = new MagnifierFilter();
        this.brushRenderer = new EraserFilter();
        this.overlayRenderer = new MaskCompositeFilter();
        this.frameBuffer = new FrameBuffer();
        this.saveFrameBuffer = new FrameBuffer();
        new FilterRenderer();
        if (renderersCreated) {
            this.setupGlParams(false);
        }
        // One of the two countdowns loadImage waits for.
        if (this.readyLatch != null && this.readyLatch.getCount() > 0L) {
            this.readyLatch.countDown();
        }
    }

    @Override
    public void onDrawFrame(SurfaceTexture surfaceTexture) {
        if (!this.surfaceReady) {
            return;
        }
        StampEraserHelper helper = StampEraserHelper.instance;
        // Working size is the source size times memoryScale; for example 4000×3000 at 0.5 gives a
        // 2000×1500 buffer.
        float scale = helper.memoryScale;
        int width = (int)((float)this.sourceBitmap.getWidth() * scale);
        int height = (int)((float)this.sourceBitmap.getHeight() * scale);
        if (this.renderTargetReset) {
            this.renderTargetReset = false;
            // The old buffer and its result are handed to the helper as renderer and preview; a
            // new FrameBuffer takes its place for the next pass.
            helper.previewTexture = helper.resultTexture;
            helper.renderer = this.frameBuffer;
            this.frameBuffer = new FrameBuffer();
        }
        this.frameBuffer.setSize(width, height);
        GLES20.glViewport(0, 0, width, height);
        // Draws the brush into frameBuffer from the mask and the current result. The buffer's
        // texture then becomes the new result that the composite and the next frame read.
        this.brushRenderer.render(helper.maskTexture, helper.resultTexture, GlUtils.vertexBuffer, GlUtils.texCoordBuffer, GlUtils.texCoordBuffer);
        this.frameBuffer.end();
        helper.resultTexture = this.frameBuffer.getTexture();
        if (this.brushDirty) {
            if (this.brushRenderer.mode == 0) {
                StampEraserHelper.instance.doErase(helper.renderer, this.frameBuffer, helper.previewTexture, helper.resultTexture);
            } else {
                StampEraserHelper.instance.doRestore(helper.renderer, this.frameBuffer, helper.previewTexture, helper.resultTexture);
            }
            this.brushDirty = false;
        }
        Log.e("StampEraserActivity", TextBuilder.start("onDrawFrame: ").append(helper.maskTexture).append(", ").append(helper.resultTexture).append(", ").append(this.surfaceView.getWidth()).append(", ").append(this.surfaceView.getHeight()).toString());
        // The viewport goes back to surface size before compositing; the brush pass left it at
        // working size.
        GLES20.glViewport(0, 0, this.surfaceView.getWidth(), this.surfaceView.getHeight());
        if (this.magnifierEnabled) {
            this.magnifierFrameBuffer.setSize(this.surfaceView.getWidth(), this.surfaceView.getHeight());
            this.overlayRenderer.render(helper.maskTexture, helper.resultTexture, GlUtils.vertexBuffer, GlUtils.texCoordBuffer, GlUtils.texCoordBuffer);
            this.magnifierFrameBuffer.end();
        }
        this.overlayRenderer.render(helper.maskTexture, helper.resultTexture, GlUtils.vertexBuffer, GlUtils.texCoordBuffer, GlUtils.texCoordBuffer);
        if (this.savePending) {
            this.saveFrameBuffer.setSize(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight());
            GLES20.glViewport(0, 0, this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight());
            this.overlayRenderer.render(helper.maskTexture, helper.resultTexture, GlUtils.vertexBuffer, GlUtils.texCoordBuffer, GlUtils.texCoordBuffer);
            int saveWidth = this.sourceBitmap.getWidth();
            int saveHeight = this.sourceBitmap.getHeight();
            // Four bytes per pixel, sized to the full source.
            ByteBuffer buffer = TextBuilder.allocateBuffer(saveWidth, saveHeight, 4, 0);
            // GL_RGBA and GL_UNSIGNED_BYTE give four bytes per pixel, which matches
            // the 4 passed to allocateBuffer above.
            GLES20.glReadPixels(0, 0, saveWidth, saveHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
            Bitmap bitmap = Bitmap.createBitmap(saveWidth, saveHeight, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            // glReadPixels returns rows bottom-up, so a 180° rotation followed by a horizontal
            // flip amounts to a vertical flip that puts the image upright.
            Bitmap tempBitmap = ImageUtils.rotateBitmap(bitmap, 180);
            Bitmap intermediateBitmap = ImageUtils.flipHorizontal(tempBitmap);
            // The intermediate bitmap is recycled only when flipHorizontal returned a new object.
            if (tempBitmap != intermediateBitmap && !tempBitmap.isRecycled()) {
                tempBitmap.recycle();
            }
            this.resultBitmap = intermediateBitmap;
            // Cleared before the null check, so a failed read-back is not retried on the next
            // frame.
            this.savePending = false;
            if (intermediateBitmap == null) {
                ThreadHelper.runOnMainThreadDelayed(() -> {
                    if (this.saveLoadingDialog != null) {
                        this.saveLoadingDialog.dismiss();
                    }
                    ToastUtil.showResource(R.string.MemoryLimited, Toast.LENGTH_SHORT);
                }, 0L);
                this.saveFrameBuffer.end();
                return;
            }
            // The source is drawn first and the read-back result over it, at the source's size and
            // config.
            Bitmap finalBitmap = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), this.sourceBitmap.getConfig());
            Canvas canvas = new Canvas(finalBitmap);
            canvas.drawBitmap(this.sourceBitmap, 0.0f, 0.0f, null);
            canvas.drawBitmap(this.resultBitmap, 0.0f, 0.0f, null);
            if (this.saveOnExit) {
                this.saveOnExit = false;
                this.project.saveProject(finalBitmap);
                if (!this.resultBitmap.isRecycled()) {
                    this.resultBitmap.recycle();
                }
                if (!finalBitmap.isRecycled()) {
                    finalBitmap.recycle();
                }
                ThreadHelper.runOnMainThreadDelayed(() -> {
                    if (this.saveLoadingDialog != null) {
                        this.saveLoadingDialog.dismiss();
                    }
                    boolean vipCheck = VipManager.canUseTrialFeatures();
                    if (!vipCheck) {
                        long currentTime = System.currentTimeMillis();
                        long lastPopAdTime = PrefsManager.getInstance().getDefault().getLong("lastPopAdTime", 0L);
                        // Outside the ad-free tier, the save counter resets when more than 24
                        // hours (86400000ms) have passed since the stored time. A popup is then
                        // tried on the 1st, 4th and 7th save in the window; if showPopup returns
                        // false, the result screen opens at once.
                        if (currentTime - lastPopAdTime > 86400000L) {
                            PrefsManager.getInstance().getDefault().putLong("lastPopAdTime", currentTime);
                            PrefsManager.getInstance().getDefault().putInt("saveTime", 0);
                        }
                        int saveTime = PrefsManager.getInstance().getDefault().getInt("saveTime", 0) + 1;
                        PrefsManager.getInstance().getDefault().putInt("saveTime", saveTime);
                        if (saveTime == 1 || saveTime == 4 || saveTime == 7) {
                            if (!AdManager.getInstance().showPopup(this.mainContainer, null, new StampEraserFinishListener(this))) {
                                this.openResult();
                            }
                        } else {
                            this.openResult();
                        }
                    } else {
                        this.openResult();
                    }
                }, 0L);
            } else {
                // Back or non-save exit: the composite is written to a timestamped PNG in the
                // ".temp" retouch folder, and its path goes back to the caller as "imagePath".
                String tempPath = ImageUtils.getRetouchDir(".temp") + ImageUtils.formatTimestamp() + ".png";
                ImageUtils.saveBitmapPng(finalBitmap, tempPath);
                if (!this.resultBitmap.isRecycled()) {
                    this.resultBitmap.recycle();
                }
                if (!finalBitmap.isRecycled()) {
                    finalBitmap.recycle();
                }
                ThreadHelper.runOnMainThreadDelayed(() -> {
                    if (this.saveLoadingDialog != null) {
                        this.saveLoadingDialog.dismiss();
                    }
                    // Scale is stored as scale − 1, the same form zoomBy writes. The X and Y
                    // translations go into AppState.translationX and AppState.translationY.
                    AppState.scaleX = this.surfaceView.getScaleX() - 1.0f;
                    AppState.translationX = this.surfaceView.getTranslationX();
                    AppState.translationY = this.surfaceView.getTranslationY();
                    Intent intent = new Intent(this, StampActivity.class);
                    intent.putExtra("imagePath", tempPath);
                    intent.putExtra("redraw", this.redrawFlag);
                    this.setResult(RESULT_OK, intent);
                    this.finish();
                }, 0L);
            }
            // Ends the save buffer on the successful paths; the null path ends it before
            // returning.
            this.saveFrameBuffer.end();
        }
    }

    @Override
    public void onFrameEnd() {
        Log.d("StampEraserActivity", "onDrawMagnifier: ");
        if (this.magnifierEnabled) {
            Log.d("StampEraserActivity", "onDrawMagnifier: 1 ");
            GLES20.glViewport(0, 0, this.magnifierView.getWidth(), this.magnifierView.getHeight());
            CursorRect cursorRect = CursorRect.instance;
            // Uploads editBitmap once and draws it into magnifierSourceBuffer at surface size.
            // Later frames reuse that buffer as the magnifier's background.
            if (this.textureId == -1 && this.editBitmap != null && !this.editBitmap.isRecycled()) {
                this.textureId = GlUtils.loadTexture(this.editBitmap);
                this.magnifierSourceBuffer.setSize(this.surfaceView.getWidth(), this.surfaceView.getHeight());
                GLES20.glViewport(0, 0, this.surfaceView.getWidth(), this.surfaceView.getHeight());
                this.textureRenderer.draw(this.textureId);
                this.magnifierSourceBuffer.end();
            }
            // The magnifier shows 0.25 more zoom than the view, clamped to 0.1–8; at 100% view
            // zoom it uses 1.25.
            float magnifierOffset = 0.25f;
            float scaledMagnifierSize = Math.min(Math.max(0.1f, this.zoomScale + magnifierOffset), 8.0f);
            cursorRect.updateCorners(this.surfaceView.getWidth(), this.surfaceView.getHeight(), false, scaledMagnifierSize);
            this.magnifierRenderer.drawWithBackground(cursorRect.size, cursorRect.cornerCoords, this.magnifierFrameBuffer.getTexture(), cursorRect.cornerCoords, this.magnifierSourceBuffer.getTexture());
        }
    }

    @Override
    public void onSizeChanged2(int width, int height) {
        Log.e("StampEraserActivity", "onGLSurfaceChanged: " + width + ", " + height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        this.magnifierView.setSurface(surfaceHolder.getSurface());
        if (this.firstSurface) {
            this.firstSurface = false;
        } else {
            this.surfaceView.setSurface(this.magnifierView.getSurface());
        }
        if (this.readyLatch != null && this.readyLatch.getCount() > 0L) {
            this.readyLatch.countDown();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void onBackPressed() {
        this.startSave();
    }

    @OnClick(value={R.id.eraseBtn, R.id.ivBack, R.id.ivSave, R.id.ivTutorial, R.id.ivHome, R.id.ivRedo, R.id.ivUndo, R.id.restoreBtn, R.id.settingBtn, R.id.ivReDraw, R.id.ivReset})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.eraseBtn: {
                Analytics.track("主编辑页面_印章_橡皮擦_擦除");
                boolean isEraseSelected = this.ivErase.isSelected();
                if (isEraseSelected)
                    return;
                boolean isSettingSelected = this.ivSetting.isSelected();
                if (isSettingSelected) {
                    this.tvSize.setText(R.string.Size);
                    this.tvOffset.setText(R.string.Offset);
                    AppState.defaultStrength = this.radiusSeekBar.getProgress();
                    AppState.maxBrushSize = this.offsetSeekBar.getProgress();
                    this.selectTab(this.ivErase);
                    this.radiusSeekBar.setProgress(AppState.defaultBrushSize);
                    this.offsetSeekBar.setProgress(AppState.brushSize);
                } else {
                    this.selectTab(this.ivErase);
                }
                // The brush's current point is cleared and the mode set through the render queue.
                // Mode 0 makes onDrawFrame record strokes with doErase.
                this.surfaceView.queueEvent(() -> {
                    this.brushRenderer.resetCurrPoint();
                    this.brushRenderer.setMode(0);
                });
                return;
            }
            case R.id.ivBack: {
                this.startSave();
                return;
            }
            case R.id.ivReDraw: {
                tipsDialog = new TipsDialog(this, this.getString(R.string.give_up), this.getString(R.string.yes_tip), this.getString(R.string.no_tip));
                this.tipsDialog.show();
                // Confirming runs reDraw, which also dismisses this dialog.
                this.tipsDialog.setConfirmListener(this::reDraw);
                return;
            }
            case R.id.ivHome: {
                Analytics.track("主编辑页面_首页");
                // Leaving for the home screen without a saved result asks for confirmation first;
                // once openResult has marked the project saved, it goes straight there.
                if (!project.saved) {
                    this.tipsDialog = new TipsDialog(this, this.getString(R.string.give_up), this.getString(R.string.yes_tip), this.getString(R.string.no_tip));
                    this.tipsDialog.show();
                    this.tipsDialog.setConfirmListener(() -> {
                        this.startActivity(new Intent(this, MainActivity.class));
                        tipsDialog.dismiss();
                    });
                    return;
                }
                this.startActivity(new Intent(this, MainActivity.class));
                return;
            }
            case R.id.ivTutorial: {
                Analytics.track("主编辑页面_教程");
                this.startActivity(new Intent(this, GuideActivity.class));
                return;
            }
            case R.id.ivUndo: {
                Analytics.track("主编辑页面_撤销");
                StampEraserHelper.instance.undo();
                // After undo or redo, each icon shows as selected only while its stack still has
                // entries.
                boolean isRedoStackEmpty = StampEraserHelper.instance.redoStack.isEmpty();
                if (isRedoStackEmpty) {
                    this.ivRedo.setSelected(false);
                } else {
                    this.ivRedo.setSelected(true);
                }
                boolean isUndoStackEmpty = StampEraserHelper.instance.undoStack.isEmpty();
                if (isUndoStackEmpty) {
                    this.ivUndo.setSelected(false);
                } else {
                    this.ivUndo.setSelected(true);
                }
                return;
            }
            case R.id.ivRedo: {
                Analytics.track("主编辑页面_重做");
                StampEraserHelper.instance.redo();
                boolean isRedoStackEmpty = StampEraserHelper.instance.redoStack.isEmpty();
                if (isRedoStackEmpty) {
                    this.ivRedo.setSelected(false);
                } else {
                    this.ivRedo.setSelected(true);
                }
                boolean isUndoStackEmpty = StampEraserHelper.instance.undoStack.isEmpty();
                if (isUndoStackEmpty) {
                    this.ivUndo.setSelected(false);
                } else {
                    this.ivUndo.setSelected(true);
                }
                return;
            }
            case R.id.settingBtn: {
                Analytics.track("主编辑页面_印章_橡皮擦_设置");
                boolean isSettingSelected = this.ivSetting.isSelected();
                if (isSettingSelected) {
                    return;
                }
                this.selectTab(this.ivSetting);
                this.tvSize.setText(R.string.Hardness);
                this.tvOffset.setText(R.string.Opacity);
                // The size and offset values are saved before the sliders switch to hardness and
                // opacity. This tab queues no brush change.
                AppState.defaultBrushSize = this.radiusSeekBar.getProgress();
                AppState.brushSize = this.offsetSeekBar.getProgress();
                this.radiusSeekBar.setProgress(AppState.defaultStrength);
                this.offsetSeekBar.setProgress(AppState.maxBrushSize);
                return;
            }
            case R.id.restoreBtn: {
                Analytics.track("主编辑页面_印章_橡皮擦_恢复");
                boolean isRestoreSelected = this.ivRestore.isSelected();
                if (isRestoreSelected)
                    return;
                boolean isSettingSelected = this.ivSetting.isSelected();
                if (isSettingSelected) {
                    this.tvSize.setText(R.string.Size);
                    this.tvOffset.setText(R.string.Offset);
                    AppState.defaultStrength = this.radiusSeekBar.getProgress();
                    AppState.maxBrushSize = this.offsetSeekBar.getProgress();
                    this.selectTab(this.ivRestore);
                    this.radiusSeekBar.setProgress(AppState.defaultBrushSize);
                    this.offsetSeekBar.setProgress(AppState.brushSize);
                } else {
                    this.selectTab(this.ivRestore);
                }
                // Same as the erase tab but sets mode 1, so strokes are recorded with doRestore.
                this.surfaceView.queueEvent(() -> {
                    this.brushRenderer.resetCurrPoint();
                    this.brushRenderer.setMode(1);
                });
                return;
            }
            case R.id.ivSave: {
                Analytics.track("主编辑页面_保存");
                // Marks this save as final, so onDrawFrame saves the project instead of returning
                // a temp file.
                this.saveOnExit = true;
                this.startSave();
                return;
            }
            case R.id.ivReset: {
                Analytics.track("主编辑页面_缩放_恢复尺寸");
                this.resetTransform();
                return;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_stamp_eraser);
        ButterKnife.bind(this);
        WindowInsetsHelper.getInstance().init(this);
        // On notched screens the top bar's top margin is set to the largest bottom edge among the
        // cutout rects.
        WindowInsetsHelper.getInstance().register(this, new NotchScreen.ResizeListener(){

            @Override
            public void onResize(NotchScreen.ResizeResult resizeResult) {
                Log.i("StampEraserActivity", TextBuilder.start("Is this screen notch? ").append(resizeResult.isNotch).toString());
                if (resizeResult.isNotch) {
                    int maxBottom = 0;
                    for (Rect rect : resizeResult.rects) {
                        Log.i("StampEraserActivity", TextBuilder.start("notch screen Rect =  ").append(rect.toShortString()).toString());
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)StampEraserActivity.this.topLayout.getLayoutParams();
                        maxBottom = Math.max(maxBottom, rect.bottom);
                        layoutParams.topMargin = maxBottom;
                        StampEraserActivity.this.topLayout.setLayoutParams(layoutParams);
                    }
                }
            }
        });
        // The order here must match tabTexts below, since selectTab pairs them by index.
        this.tabIcons.add(this.ivErase);
        this.tabIcons.add(this.ivRestore);
        this.tabIcons.add(this.ivSetting);
        this.tabTexts.add(this.eraseTextView);
        this.tabTexts.add(this.restoreTextView);
        this.tabTexts.add(this.settingTextView);
        this.selectTab(this.ivErase);
        // The surface is not opaque, so backImageView shows through wherever the mask is clear.
        this.surfaceView.setOpaque(false);
        this.surfaceView.setRenderCallback(this);
        // Registers this activity for the magnifier's surface callbacks; surfaceCreated supplies
        // readyLatch's second countdown.
        this.magnifierView.getSurfaceHolder().addCallback(this);
        this.backImagePath = this.getIntent().getStringExtra("backImagePath");
        this.projectId = this.getIntent().getLongExtra("projectId", -1L);
        this.editType = this.getIntent().getIntExtra("type", 0);
        this.project = DataManager.getInstance().findProjectById(this.projectId);
        if (this.project == null) {
            ToastUtil.show("Project error.", Toast.LENGTH_SHORT);
            this.finish();
            return;
        }
        this.offsetSmallView.fillColor = -1428291840;
        this.offsetSmallView.selected = false;
        this.offsetSmallView.setVisibility(View.INVISIBLE);
        this.offsetBigView.setVisibility(View.INVISIBLE);
        this.ivErase.setSelected(true);
        this.eraseTextView.setSelected(true);
        // Posting to tabContent waits until layout, so loadImage can read the container size; the
        // loading dialog stays until initSubviews or exitWithError dismisses it.
        this.tabContent.post(() -> this.scheduleLoadImage());
        this.loadingDialog = new LoadingDialog(this);
        this.loadingDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Skips recycling when sourceBitmap is EditHistory's own bitmap, which reDraw adopts.
        if (this.sourceBitmap != EditHistory.instance.sourceBitmap && this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
            this.sourceBitmap.recycle();
        }
        if (this.editBitmap != null && !this.editBitmap.isRecycled()) {
            this.editBitmap.recycle();
        }
        if (this.resultBitmap != null && !this.resultBitmap.isRecycled()) {
            this.resultBitmap.recycle();
        }
        GLES20.glDeleteTextures(1, new int[]{this.textureId}, 0);
        StampEraserHelper.instance.release(true);
        // Each GL object is null-checked because onCreate can finish before loading, and
        // onContextReady may never have created them.
        if (this.surfaceView != null) {
            this.surfaceView.stopRendering();
        }
        if (this.surfaceTexture != null) {
            this.surfaceTexture.release();
        }
        if (this.frameBuffer != null) {
            this.frameBuffer.release();
        }
        if (this.saveFrameBuffer != null) {
            this.saveFrameBuffer.release();
        }
        if (this.magnifierFrameBuffer != null) {
            this.magnifierFrameBuffer.release();
        }
        if (this.magnifierSourceBuffer != null) {
            this.magnifierSourceBuffer.release();
        }
        if (this.brushRenderer != null) {
            this.brushRenderer.release();
        }
        if (this.overlayRenderer != null) {
            this.overlayRenderer.release();
        }
        if (this.textureRenderer != null) {
            this.textureRenderer.release();
        }
        if (this.magnifierRenderer != null) {
            this.magnifierRenderer.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After returning from ResultActivity, zoom and pan go back to 100%. A new frame is
        // requested only when the SurfaceTexture already exists.
        if (this.resumeReset) {
            this.resetTransform();
            this.resumeReset = false;
        }
        this.tvToast.hide();
        if (this.surfaceView != null && this.surfaceTexture != null) {
            this.surfaceView.updateTexture(this.surfaceTexture);
        }
    }
}
