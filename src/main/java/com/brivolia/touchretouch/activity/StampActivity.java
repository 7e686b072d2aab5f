/*
 * Runs a clone-stamp editing screen with an eraser sub-mode, drawing through GL framebuffers
 * behind a zoomable texture view. Startup is ordered: onCreate posts scheduleResize,
 * resizeViewSize runs in the background and waits on readyLatch until onContextReady and
 * surfaceCreated have both counted it down, then initEditorViews runs on the main thread and
 * queues onSurfaceReady, and surfaceReady finally lets onDrawFrame draw. In each frame, stamp mode
 * (editMode 0) renders brush strokes into stampBufferA and blends them over the source into
 * stampBufferB. Eraser mode (editMode 1) renders a mask into eraseBuffer and composites it over
 * the stamp preview. Back, save and the eraser hand-off all set a flag that the next frame reads,
 * and the frame then reads the image back with captureBitmap and passes it to onBitmapReady.
 */
package com.brivolia.touchretouch.activity;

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
import com.brivolia.touchretouch.history.StampHelper;
import com.brivolia.touchretouch.history.ThreadHelper;
import com.brivolia.touchretouch.history.VibrateHelper;
import com.brivolia.touchretouch.retouch.model.texture.TextureState;
import com.brivolia.touchretouch.support.DisplayRect;
import com.brivolia.touchretouch.support.Dimension;
import com.brivolia.touchretouch.support.DisplayUtil;
import com.brivolia.touchretouch.support.ToastUtil;
import com.brivolia.touchretouch.ui.remote.PrefsManager;
import com.brivolia.touchretouch.opengl.VideoTextureView;
import com.brivolia.touchretouch.opengl.core.GLContext;
import com.brivolia.touchretouch.opengl.core.GlUtils;
import com.brivolia.touchretouch.opengl.core.FrameBuffer;
import com.brivolia.touchretouch.opengl.core.OverlayRenderer;
import com.brivolia.touchretouch.opengl.filter.CloneShowFilter;
import com.brivolia.touchretouch.opengl.filter.CloneStampFilter;
import com.brivolia.touchretouch.opengl.filter.EraserFilter;
import com.brivolia.touchretouch.opengl.filter.MagnifierFilter;
import com.brivolia.touchretouch.opengl.filter.MaskCompositeFilter;
import com.brivolia.touchretouch.view.CircleColorView;
import com.brivolia.touchretouch.view.CircleGradientColorView;
import com.brivolia.touchretouch.view.MagnifierView;
import com.brivolia.touchretouch.view.MyImageView;
import com.brivolia.touchretouch.view.RepeatToast;
import com.brivolia.touchretouch.view.TouchPointView;
import com.brivolia.touchretouch.view.TouchStampView;

import app.image.ImageUtils;
import app.text.TextBuilder;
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

/**
 * Acts as the render callback of surfaceView, which calls onContextReady, onDrawFrame, onFrameEnd
 * and onSizeChanged2. It also acts as the SurfaceHolder callback of the magnifier view, whose
 * surface creation is the second event readyLatch waits for.
 */
public class StampActivity extends EditVipActivity implements VideoTextureView.RenderCallback, SurfaceHolder.Callback {

    // below defaultAlpha the value follows a cubic curve that starts at maxAlpha
    final float calaProgressAlpha(float progress, float defaultAlpha, float maxAlpha) {
        if (progress > defaultAlpha) {
            return progress;
        }
        // alpha is progress scaled to 0..1 over the curved range. With defaultAlpha 0.3 and
        // maxAlpha 0.2, as every call here passes, progress 0 gives 0.2 and progress 0.15 gives
        // alpha 0.5, so 0.1*0.5*0.25 + 0.2 = 0.2125. Progress 0.3 gives 0.3, so the curve meets
        // the straight part at defaultAlpha, and any progress above it is returned unchanged.
        float alpha = progress / defaultAlpha;
        return ((maxAlpha * 2.0f - defaultAlpha) * alpha + (2.0f * defaultAlpha - 3.0f * maxAlpha)) * alpha * alpha + maxAlpha;
    }
    /**
     * Seek-bar positions kept apart for each mode. setMode(0) loads stampSize and stampOpacity
     * into the two bars, the erase and restore tabs load eraseSize and eraseOffset, and the
     * setting tab loads stampHardness and stampOpacityPending. updateStampRenderer turns the last
     * two into alpha and hardness by dividing by 100.
     */
    int stampSize;
    int stampOpacity;
    int eraseSize;
    int eraseOffset;
    int stampOpacityPending;
    int stampHardness;
    @BindView(R.id.container) RelativeLayout container;
    @BindView(R.id.tabContent) RelativeLayout tabContent;
    @BindView(R.id.mainContainer) RelativeLayout mainContainer;

    @BindView(R.id.topLayout) View topLayout;
    
    @BindView(R.id.cloneBtn) View cloneBtn;
    @BindView(R.id.stampBtn) View stampBtn;
    @BindView(R.id.toEraseBtn) View toEraseBtn;

    @BindView(R.id.stampTools) LinearLayout stampTools;
    @BindView(R.id.ivStampClone) ImageView ivStampClone;
    @BindView(R.id.stampCloneTextView) TextView cloneTextView;
    @BindView(R.id.ivStamp) ImageView ivStamp;
    @BindView(R.id.stampStampTextView) TextView stampTextView;
    @BindView(R.id.ivToErase) ImageView ivToErase;
    @BindView(R.id.toEraseTextView) TextView toEraseTextView;

    @BindView(R.id.bottomLayout) LinearLayout bottomLayout;
    
    @BindView(R.id.eraseBtn) View eraseBtn;

    @BindView(R.id.eraserTools) LinearLayout eraserTools;
    @BindView(R.id.restoreBtn) View restoreBtn;
    @BindView(R.id.settingBtn) View settingBtn;
    @BindView(R.id.ivErase) ImageView ivErase;
    @BindView(R.id.eraseTextView) TextView eraseTextView;
    @BindView(R.id.ivRestore) ImageView ivRestore;
    @BindView(R.id.restoreTextView) TextView restoreTextView;
    @BindView(R.id.ivSetting) ImageView ivSetting;
    @BindView(R.id.settingTextView) TextView settingTextView;

    @BindView(R.id.ivUndo) ImageView ivUndo;
    @BindView(R.id.ivRedo) ImageView ivRedo;
    @BindView(R.id.ivTutorial) ImageView ivTutorial;

    @BindView(R.id.tvSize) TextView tvSize;
    @BindView(R.id.sizeSeekBar) SeekBar sizeSeekBar;
    @BindView(R.id.tvOpacity) TextView tvOpacity;
    @BindView(R.id.opacitySeekBar) SeekBar opacitySeekBar;
    @BindView(R.id.redoContainer) View redoContainer;
    @BindView(R.id.touchEraserView) TouchPointView touchEraserView;
    @BindView(R.id.ivReset) View ivReset;
    @BindView(R.id.surfaceView) VideoTextureView surfaceView;
    @BindView(R.id.imageView) MyImageView imageView;
    @BindView(R.id.backImageView) MyImageView backImageView;
    @BindView(R.id.touchStampView) TouchStampView touchStampView;
    @BindView(R.id.tvToast) RepeatToast tvToast;
    @BindView(R.id.ivClone) ImageView ivClone;

    @BindView(R.id.magnifierView) MagnifierView magnifierView;
    @BindView(R.id.offsetBigView) CircleGradientColorView offsetBigView;
    @BindView(R.id.offsetSmallView) CircleColorView offsetSmallView;
    @BindView(R.id.ivCompare) ImageView ivCompare;

    /**
     * Parallel lists filled in onCreate in the same order. selectTab finds a text by the index of
     * its image, so an image and its label must sit at the same position in both lists.
     */
    List<ImageView> stampToolImages = new ArrayList();
    List<TextView> stampToolTexts = new ArrayList();
    List<ImageView> eraseToolImages = new ArrayList();
    List<TextView> eraseToolTexts = new ArrayList();
    /**
     * Stamp-mode renderers. brushRenderer turns the mask and clone layers into the stroke layer in
     * pass one of onDrawFrame, and blendRenderer composites the source with that layer for the
     * preview, the screen, the magnifier and captures.
     */
    CloneStampFilter brushRenderer;
    CloneShowFilter blendRenderer;
    TipsDialog tipsDialog;
    LoadingDialog loadingDialog;
    LoadingDialog saveLoadingDialog;
    Project project;
    private boolean atFullZoom;
    String imagePath;
    DisplayRect imageBounds;
    long projectId;
    Bitmap currentBitmap;
    /**
     * 0 while the clone (source-picking) tab is active and 1 for the other stamp tabs. onDrawFrame
     * commits a pending stroke through doCloneStamp only when this is 1.
     */
    int   selectedTab=0;
    /**
     * onDrawFrame draws nothing until this turns true, which happens on the main thread one second
     * after onSurfaceReady.
     */
    boolean surfaceReady = false;
    /**
     * Set by beginSave and cleared in onBitmapReady. While it is set, each drawn frame renders the
     * result at full bitmap size and reads it back.
     */
    boolean captureRequested = false;
    /**
     * When set, the next stamp frame adopts the fresh preview texture as the mask texture and
     * clears the flag. onBitmapReady and onActivityResult set it after merging an outside image.
     */
    boolean needsRedraw = false;
    /**
     * True only for an explicit save. It makes beginSave show the dialog in both modes, and it
     * makes onBitmapReady store the project instead of leaving the screen or merging eraser
     * output.
     */
    boolean saving = false;
    /**
     * Both flags are consumed inside onDrawFrame. resetPending hands the current textures and
     * framebuffers to the helper, and applyPending commits the stroke in progress.
     */
    boolean resetPending = false;
    boolean applyPending = false;
    /**
     * Read once in a stamp-mode frame, which then captures the image, seeds StampEraserHelper and
     * opens StampEraserActivity.
     */
    boolean eraserExportRequested = false;
    float[] transformMatrix;
    /**
     * The stamp-mode framebuffers are replaced with new instances whenever their textures are
     * handed to StampHelper as history. Because of that, onDestroy only releases the instances
     * that are current at the time.
     */
    FrameBuffer stampBufferA;
    FrameBuffer stampBufferB;
    FrameBuffer resultBuffer;
    private FrameBuffer overlayBuffer;
    /**
     * 0 means stamp mode and 1 means eraser mode. setMode writes it only for those two values, and
     * onDrawFrame, onFrameEnd, onBitmapReady and the undo and redo buttons all branch on it.
     */
    int editMode;
    SurfaceTexture surfaceTexture;
    int entryType = 0;
    MagnifierFilter frameRenderer;
    boolean showMagnifier;
    private boolean magnifierOnLeft =true;
    private boolean firstSurface =true;
    private boolean redraw =false;
    boolean drawAgain=false;
    /**
     * Counts two events, onContextReady and the first surfaceCreated. resizeViewSize blocks on it,
     * and both countDown calls check getCount first, so later calls do nothing.
     */
    private CountDownLatch   readyLatch = new CountDownLatch(2);
    private Bitmap scaledBitmap;
    /**
     * -1 means no magnifier background texture is loaded. onFrameEnd loads one lazily in eraser
     * mode, and resetEditor deletes the old one and resets this field so the next frame reloads
     * it.
     */
    private int overlayTextureId =-1;
    PointF offsetPoint= new PointF();
    PointF lastTouchPoint= new PointF();
    PointF currentTouchPoint= new PointF();
    /**
     * Vertical lift between the finger and the point being painted. mapToImageCoord subtracts it,
     * and updateOffsetViews draws the large circle this far above the small dot.
     */
    float offsetY;
    /**
     * Last scale set by zoomBy, or 1 after resetZoom. onFrameEnd derives the magnifier zoom from
     * it.
     */
    private float zoomScale=1.0f;

    private OverlayRenderer overlayRenderer;
    private MaskCompositeFilter eraseRenderer;
    private FrameBuffer magnifierBuffer;
    FrameBuffer eraseBuffer;
    EraserFilter stampRenderer;
    /**
     * Set when the result page opens, so the next onResume resets the zoom once.
     */
    boolean resetOnResume =false;

    static void centerCloneAt(StampActivity activity, float x, float y) {
        // Subtracting half the marker size makes (x, y) the marker's center rather than its
        // top-left corner.
        activity.ivClone.setX(x - (float) (activity.ivClone.getWidth() / 2));
        activity.ivClone.setY(y - (float) (activity.ivClone.getHeight() / 2));
    }

    /**
     * Maps a container point to the scaled surface's on-screen top-left, in screen pixels, using
     * view scale and translation. With width 1000, scale 2 and no translation, a point 500 px into
     * the image bounds gives centered 0, then scaled 1000, then result 1000, which is the middle
     * of the 2000 px scaled view.
     */
    static PointF mapTouchToSurface(StampActivity activity, PointF point) {
        if (activity == null) {
            throw null;
        } else {
            PointF relative = new PointF();
            relative.set(point.x - activity.imageBounds.x, point.y - activity.imageBounds.y);
            PointF centered = new PointF();
            centered.set(relative.x - activity.surfaceView.getWidth() / 2.0f, relative.y - activity.surfaceView.getHeight() / 2.0f);
            float width = (float) activity.surfaceView.getWidth();
            float scaledWidth = width * activity.surfaceView.getScaleX();
            float height = (float) activity.surfaceView.getHeight();
            float scaledHeight = height * activity.surfaceView.getScaleY();
            PointF scaled = new PointF();
            scaled.set(centered.x + (scaledWidth / 2.0f), centered.y + (scaledHeight / 2.0f));
            PointF result = new PointF();
            result.set(scaled.x - activity.surfaceView.getTranslationX(), scaled.y - activity.surfaceView.getTranslationY());
            Log.e("StampActivity", "onConvert: " + relative.toString() + result.toString());
            return result;
        }
    }

    /**
     * Hit test for a circle of radius 50dp centered 67dp below the top. The center is 67dp from
     * the left edge when the magnifier is on the left and 67dp from the right edge otherwise. That
     * center is 50dp past the x position toggleMagnifierSide gives the magnifier, 17dp from the
     * left or 117dp from the right.
     */
    static boolean isInsideToggleArea(StampActivity activity, PointF point) {
        if (activity == null) {
            throw null;
        } else {
            float dpToPx = DisplayUtil.dpToPx(67.0f);
            return ((float) Math.sqrt(Math.pow((double) (point.x - (activity.magnifierOnLeft ? DisplayUtil.dpToPx(67.0f) : ((float) activity.container.getWidth()) - DisplayUtil.dpToPx(67.0f))), 2.0d) + Math.pow((double) (point.y - dpToPx), 2.0d))) <= DisplayUtil.dpToPx(50.0f);
        }
    }

    static void reselectTab(StampActivity activity, ImageView imageView) {
        activity.selectTab(imageView, activity.editMode);
    }

    /**
     * dx and dy are added to the marker's current position. When unbounded is false, each axis is
     * clamped on its own so the center stays inside tabContent. For example, with tabContent 1000
     * px wide and a 100 px marker at x 940 moving by 20, the center would be 1010, so x becomes
     * 950 and the center sits at 1000.
     */
    static void moveClone(StampActivity activity, int dx, int dy, boolean unbounded) {
        float x = activity.ivClone.getX() + ((float) dx);
        float y = activity.ivClone.getY() + ((float) dy);
        float centerX = activity.ivClone.getWidth() / 2.0f + x;
        float centerY = activity.ivClone.getHeight() / 2.0f + y;
        // keep the clone marker's center inside tabContent
        if (!unbounded) {
            if (centerX <= 0.0f) {
                x = -activity.ivClone.getWidth() / 2.0f;
            }
            if (centerX >= activity.tabContent.getWidth()) {
                x = activity.tabContent.getWidth() - activity.ivClone.getWidth() / 2.0f;
            }
            if (centerY <= 0.0f) {
                y = -activity.ivClone.getHeight() / 2.0f;
            }
            if (centerY >= activity.tabContent.getHeight()) {
                y = activity.tabContent.getHeight() - activity.ivClone.getHeight() / 2.0f;
            }
        }
        activity.ivClone.setX(x);
        activity.ivClone.setY(y);
    }

    /**
     * The small dot is 2 × 3dp wide and centered on (x, y). The large circle uses
     * offsetBigView.width as its size, is centered horizontally on x and is raised by offsetY.
     * Both are placed through new RelativeLayout margins rather than setX and setY.
     */
    static void updateOffsetViews(StampActivity activity, float x, float y) {
        float offset = activity.offsetY;
        int smallSize = DisplayUtil.dpToPx(3.0f) * 2;
        int bigSize = activity.offsetBigView.width;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(smallSize, smallSize);
        float halfSmall = (float) (smallSize / 2);
        layoutParams.leftMargin = (int) (x - halfSmall);
        layoutParams.topMargin = (int) (y - halfSmall);
        activity.offsetSmallView.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(bigSize, bigSize);
        layoutParams2.leftMargin = (int) (x - ((float) (bigSize / 2)));
        layoutParams2.topMargin = (int) ((y - bigSize / 2.0f) - offset);
        activity.offsetBigView.setLayoutParams(layoutParams2);
    }

    /**
     * Returns normalized 0..1 image coordinates under the lifted point, undoing the scale the view
     * applies about its center and its translation. With bounds 1000×800, scale 2, no translation
     * and no lift, the bounds center maps to (0.5, 0.5). The bounds top-left gives centered (-500,
     * -400), then (500, 400) after adding half the scaled size, and finally (0.25, 0.25).
     */
    static PointF mapToImageCoord(StampActivity activity, PointF point) {
        if (activity == null) {
            throw null;
        } else {
            PointF relative = new PointF();
            relative.set(point.x, point.y);
            relative.set(point.x - activity.imageBounds.x, point.y - activity.imageBounds.y);
            PointF lifted = new PointF();
            lifted.set(relative.x, relative.y - activity.offsetY);
            PointF centered = new PointF();
            centered.set(lifted.x - (activity.imageBounds.width / 2.0f), lifted.y - (activity.imageBounds.height / 2.0f));
            PointF translated = new PointF();
            translated.set(centered.x - activity.surfaceView.getTranslationX(), centered.y - activity.surfaceView.getTranslationY());
            translated.set((float) (((double) translated.x) + ((double) (activity.surfaceView.getScaleX() * activity.imageBounds.width)) / 2.0d), (float) (((double) translated.y) + ((double) (activity.surfaceView.getScaleY() * activity.imageBounds.height)) / 2.0d));
            PointF result = new PointF();
            result.set(translated.x / activity.imageBounds.width / activity.surfaceView.getScaleX(), translated.y / activity.imageBounds.height / activity.surfaceView.getScaleY());
            return result;
        }
    }

    static void toggleMagnifierSide(StampActivity activity) {
        // Each call flips the side and moves the magnifier 17dp in from the new edge, assuming a
        // 100dp width as the 117dp right-side offset implies. isInsideToggleArea reads the same
        // flag, so the hit circle follows the magnifier.
        activity.magnifierOnLeft = !activity.magnifierOnLeft;
        if (activity.magnifierOnLeft) {
            activity.magnifierView.setX(DisplayUtil.dpToPx(17.0f));
        } else {
            activity.magnifierView.setX(((float) activity.container.getWidth()) - DisplayUtil.dpToPx(117.0f));
        }
    }

    // Instance forms of the static helpers above, as the Stamp* listeners call them.
    void centerCloneAt(float x, float y) { centerCloneAt(this, x, y); }
    PointF mapTouchToSurface(PointF point) { return mapTouchToSurface(this, point); }
    boolean isInsideToggleArea(PointF point) { return isInsideToggleArea(this, point); }
    void reselectTab(ImageView imageView) { reselectTab(this, imageView); }
    void moveClone(int dx, int dy, boolean unbounded) { moveClone(this, dx, dy, unbounded); }
    void updateOffsetViews(float x, float y) { updateOffsetViews(this, x, y); }
    PointF mapToImageCoord(PointF point) { return mapToImageCoord(this, point); }
    void toggleMagnifierSide() { toggleMagnifierSide(this); }

    /**
     * With toolIndex 0 it updates the stamp tool row, and with 1 the eraser row; any other value
     * does nothing. imageView must be in the matching list, because otherwise indexOf returns -1
     * and the following get throws.
     */
    private void selectTab(ImageView imageView, int toolIndex) {
        if (toolIndex == 0) {
            for (int i = 0; i < this.stampToolImages.size(); i++) {
                this.stampToolImages.get(i).setSelected(false);
                this.stampToolTexts.get(i).setSelected(false);
            }

            imageView.setSelected(true);
            this.stampToolTexts.get(this.stampToolImages.indexOf(imageView)).setSelected(true);
            // Choosing the clone tab recenters the source marker in tabContent and deselects it.
            // Choosing either of the other stamp images sets selectedTab to 1 and marks the marker
            // selected.
            if (imageView == this.ivStampClone){
                selectedTab=0;

                ivClone.setX((float)(tabContent.getWidth()/2-ivClone.getWidth()/2));
                ivClone.setY((float)(tabContent.getHeight()/2-ivClone.getHeight()/2));
                ivClone.setSelected(false);
            }else {
                selectedTab=1;
                ivClone.setSelected(true);
            }
        } else if (toolIndex == 1) {
            for (int i2 = 0; i2 < this.eraseToolImages.size(); i2++) {
                this.eraseToolImages.get(i2).setSelected(false);
                this.eraseToolTexts.get(i2).setSelected(false);
            }

            imageView.setSelected(true);
            this.eraseToolTexts.get(this.eraseToolImages.indexOf(imageView)).setSelected(true);
        }
    }

    private void showMemoryLimitAndFinish() {
        // Posted to the UI thread because resizeViewSize calls this from its background thread.
        // Toast and finish must run on the main thread, and the result is RESULT_CANCELED so the
        // caller can tell that no edit came back.
        runOnUiThread(() -> {
            if (StampActivity.this.loadingDialog != null) {
                StampActivity.this.loadingDialog.dismiss();
            }
            ToastUtil.showToast(R.string.MemoryLimited, Toast.LENGTH_LONG);
            StampActivity.this.setResult(RESULT_CANCELED);
            StampActivity.this.finish();
        });
    }

    /**
     * Maps a 0..100 progress to a marker radius between 22dp and 44dp. At density 3, progress 50
     * gives 66 + 0.5 × 66 = 99 px and a 198 px marker. The margins move back by half the size
     * change so the center stays put. The return value is the radius as a share of surface width,
     * for example 99/1080 ≈ 0.092, which initEditorViews passes to onSurfaceReady as the brush
     * radius.
     */
    final float applyCloneSize(int progress) {
        float maxRadius = DisplayUtil.dpToPx(44.0f);
        float minRadius = DisplayUtil.dpToPx(22.0f);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivClone.getLayoutParams();
        int radius = (int) (minRadius + (((float) progress) / 100.0f * (maxRadius - minRadius)));
        int oldLeft = layoutParams.leftMargin;
        int oldTop = layoutParams.topMargin;
        int oldWidth = layoutParams.width;
        layoutParams.width = radius * 2;
        layoutParams.height = radius * 2;
        int delta = (layoutParams.width - oldWidth) / 2;
        layoutParams.leftMargin = oldLeft - delta;
        layoutParams.topMargin = oldTop - delta;
        ivClone.setLayoutParams(layoutParams);
        return ((float) radius) / ((float) surfaceView.getWidth());
    }

    /**
     * Reads pixels from the framebuffer bound at the time of the call, so the caller must have
     * bound a buffer of currentBitmap's size, as onDrawFrame does with resultBuffer before calling
     * end. GL rows start at the bottom. Rotating 180 degrees and then flipping horizontally gives
     * a vertical flip, which puts the image right side up.
     */
    private Bitmap captureBitmap() {
        int width = currentBitmap.getWidth();
        int height = currentBitmap.getHeight();
        ByteBuffer allocateBuffer = TextBuilder.allocateBuffer(width, height, 4, 0);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, allocateBuffer);
        Bitmap createBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        createBitmap.copyPixelsFromBuffer(allocateBuffer);
        Bitmap rotateBitmap = ImageUtils.rotateBitmap(createBitmap, 180);
        Bitmap flipHorizontal = ImageUtils.flipHorizontal(rotateBitmap);
        if (rotateBitmap != flipHorizontal && !rotateBitmap.isRecycled()) {
            rotateBitmap.recycle();
        }
        return flipHorizontal;
    }

    /**
     * Called from onDrawFrame, so it runs where GL calls work. It clears captureRequested first so
     * the next frame does not capture again. A null bitmap ends any save and shows the memory
     * toast on the main thread.
     */
    private void onBitmapReady(Bitmap bitmap) {
        captureRequested = false;
        if (bitmap == null) {
            ThreadHelper.runOnMainThreadDelayed(() -> {
                if (StampActivity.this.saveLoadingDialog != null) {
                    StampActivity.this.saveLoadingDialog.dismiss();
                }

                ToastUtil.showToast(R.string.MemoryLimited, Toast.LENGTH_SHORT);
            }, 0);
            saving = false;
            return;
        }
        Bitmap saveBitmap = bitmap;
        // In eraser mode the composited frame is drawn over a copy of currentBitmap, so any pixels
        // it leaves transparent show the base image in the saved file.
        if (editMode == 1 && saving) {
            saveBitmap = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(), currentBitmap.getConfig());
            Canvas canvas = new Canvas(saveBitmap);
            canvas.drawBitmap(currentBitmap, 0.0f, 0.0f, null);
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        if (saving) {
            saving = false;

            // The saved bitmap is recycled right after saveProject, so saveProject must finish
            // using it before it returns.
            project. saveProject(saveBitmap);
            if (!saveBitmap.isRecycled()) {
                saveBitmap.recycle();
            }
            ThreadHelper.runOnMainThreadDelayed(()->{
                if(saveLoadingDialog != null) {
                    saveLoadingDialog.dismiss();
                }

                // Callers for whom VipManager.canUseTrialFeatures returns true go straight to the
                // result page with no ad check.
                if (VipManager.canUseTrialFeatures()) {
                    openResultPage();
                    return;
                }
                long currentTimeMillis = System.currentTimeMillis();
                // the save counter restarts once a day
                if (currentTimeMillis - PrefsManager.getInstance().getDefault().getLong("lastPopAdTime", 0) > 86400000L) {
                    PrefsManager.getInstance().getDefault().putLong("lastPopAdTime", currentTimeMillis);
                    PrefsManager.getInstance().getDefault().putInt("saveTime", 0);
                }

                // Counts saves since the last daily reset. After a reset the first save is count 1
                // and can show an ad; counts 2 and 3 do not; 4 and 7 can; and from 8 on no ad is
                // tried until the next reset.
                int saveCount = PrefsManager.getInstance().getDefault().getInt("saveTime", 0) + 1;
                PrefsManager.getInstance().getDefault().putInt("saveTime", saveCount);
                if (saveCount == 1 || saveCount == 4 || saveCount == 7) {
                    // When show returns false the result page opens here. Otherwise the activity
                    // is handed to StampCallback with the ad.
                    if (!AdManager.getInstance().show(mainContainer, null, new StampCallback(this))) {
                        openResultPage();
                    }
                    return;
                }
                openResultPage();
            },0);
        } else {
            // On back without saving: in stamp mode the capture becomes EditHistory's current
            // bitmap and the activity returns RESULT_OK. In eraser mode the capture is merged back
            // as a new stamp layer.
            int mode = editMode;
            if (mode == 0) {
                EditHistory.instance.setCurrentBitmap(saveBitmap);
                ThreadHelper.runOnMainThreadDelayed(()->{
                    if (saveLoadingDialog != null) {
                        saveLoadingDialog.dismiss();
                    }

                    // AppState.scaleX holds scale minus 1 (0 means unzoomed), AppState.translationX
                    // and AppState.translationY hold the translations. initEditorViews
                    // and onActivityResult read them back in these roles.
                    AppState.scaleX = surfaceView.getScaleX() - 1.0f;
                    AppState.translationX = surfaceView.getTranslationX();
                    AppState.translationY = surfaceView.getTranslationY();
                    AppState.defaultBrushSize = sizeSeekBar.getProgress();
                    Intent intent = new Intent(this, EditActivity.class);
                    intent.putExtra("redraw", redraw);
                    intent.putExtra("drawAgain", drawAgain);
                    // EditActivity receives the redraw and drawAgain flags.
                    setResult(RESULT_OK, intent);
                    finish();
                },0);

            } else if (mode == 1) {
                // The current preview and clone textures, with the two framebuffers that own them,
                // become StampHelper's undo snapshot. New framebuffers are then created so the
                // next frame draws elsewhere and leaves those textures intact. onActivityResult
                // runs the same hand-off.
                needsRedraw = true;
                try {
                    brushRenderer.setPoints(null);
                    StampHelper.instance.brushTexture = StampHelper.instance.previewTexture;
                    StampHelper.instance.auxTexture = StampHelper.instance.cloneTexture;
                    StampHelper.instance.renderer = stampBufferA;
                    StampHelper.instance.secondaryRenderer = stampBufferB;
                    stampBufferA = new FrameBuffer();
                    stampBufferB = new FrameBuffer();
                    StampHelper cloneStampHelper = StampHelper.instance;
                    // The captured eraser result is uploaded as the new clone layer here,
                    // directly, because onBitmapReady already runs inside onDrawFrame.
                    cloneStampHelper.cloneTexture = ImageUtils.uploadTexture(bitmap, -1, false);
                    cloneStampHelper.doCloneStampVariant(cloneStampHelper.renderer, stampBufferA, cloneStampHelper.secondaryRenderer, stampBufferB, cloneStampHelper.auxTexture, cloneStampHelper.cloneTexture, cloneStampHelper.brushTexture, cloneStampHelper.brushTexture);
                    // Both outcomes switch back to stamp mode on the main thread. The catch branch
                    // does the same so a failed merge does not leave the eraser tools showing.
                    ThreadHelper.runOnMainThreadDelayed(()->{
                        setMode(0);
                        surfaceView.updateTexture(StampActivity.this.surfaceTexture);
                    },0);
                } catch (Exception ex) {
                    Log.e("StampActivity", "onBitmapReady: ", ex);
                    ThreadHelper.runOnMainThreadDelayed(()->{
                        setMode(0);
                        surfaceView.updateTexture(StampActivity.this.surfaceTexture);
                    },0);
                }
            }
        }
    }

    /**
     * Does nothing when erase is already selected unless force is true; setMode(1) passes true to
     * reload the bars. Labels and bar values go back to size and offset only when coming from the
     * setting tab or when forced. Renderer mode 0 means erase, and restoreBtn uses 1.
     */
    private void selectEraseTool(boolean force) {
        if (!ivErase.isSelected() || force) {
            if (ivSetting.isSelected() || force) {
                tvSize.setText(R.string.Size);
                tvOpacity.setText(R.string.Offset);
                selectTab(ivErase, 1);
                sizeSeekBar.setProgress(eraseSize);
                opacitySeekBar.setProgress(eraseOffset);
            } else {
                selectTab(ivErase, 1);
            }
            surfaceView.queueEvent(() -> {
                stampRenderer.resetCurrPoint();
                stampRenderer.setMode(0);
            });
        }
    }

    /**
     * Clears the zoom stored in AppState as well, so a later hand-off to another screen carries no
     * zoom. backImageView gets the same identity transform so it stays aligned with the surface.
     * The brush scale is updated on the surface view's event queue because the renderer is used
     * there.
     */
    final void resetZoom() {
        tvToast.hide();
        AppState.scaleX = 0.0f;
        AppState.translationX = 0.0f;
        AppState.translationY = 0.0f;
        this.zoomScale = 1.0f;
        ivReset.setVisibility(View.INVISIBLE);
        surfaceView.setTranslationX(0.0f);
        surfaceView.setTranslationY(0.0f);
        surfaceView.setScaleX(1.0f);
        surfaceView.setScaleY(1.0f);
        backImageView.setTranslationX(0.0f);
        backImageView.setTranslationY(0.0f);
        backImageView.setScaleX(1.0f);
        backImageView.setScaleY(1.0f);
        surfaceView.queueEvent(() -> {
            if (surfaceView != null && brushRenderer != null) {
                brushRenderer.setScale(surfaceView.getScaleX());
            }
        });
    }

    final void zoomBy(float delta) {
        // delta is added to the current scale and the result is clamped to 0.1..8. From scale 1,
        // delta 0.25 gives 1.25, the toast shows Zoom 125% and AppState.scaleX becomes 0.25.
        // Because AppState keeps scale minus 1, calling this with the stored value right after
        // resetZoom brings back the scale that was saved.
        float newScale = Math.min(Math.max(0.1f, surfaceView.getScaleX() + delta), 8.0f);
        this.zoomScale = newScale;
        int percent=(int) (newScale * 100.0f);
        if (percent >100){
            ivReset.setSelected(false);
        }else {
            ivReset.setSelected(true);
        }
        tvToast.show("Zoom " + (int)(newScale * 100.0f) + "%");
        // At exactly 100% the stored offset is 0. The vibration fires once when reaching 100%, and
        // atFullZoom stops it repeating until the scale moves off 100%.
        if ((int) (newScale * 100.0f) == 100) {
            AppState.scaleX = 0.0f;
            if (!atFullZoom) {
                atFullZoom = true;
                VibrateHelper.vibrate();
            }
        } else {
            AppState.scaleX = newScale - 1.0f;
            atFullZoom = false;
        }
        surfaceView.setScaleX(newScale);
        surfaceView.setScaleY(newScale);
        backImageView.setScaleX(newScale);
        backImageView.setScaleY(newScale);
        surfaceView.queueEvent(() -> brushRenderer.setScale(surfaceView.getScaleX()));
    }

    // snaps the view to the center when it is close; returns 1 or 2 when snapped horizontally or vertically
    final int clampTranslation(float dx, float dy) {
        // dx and dy are added to the current translation, so callers that restore a saved
        // translation call this just after the translation was reset to 0. Snapping pulls the view
        // center onto the tabContent center when it is within 10dp, 30 px at density 3. When both
        // axes snap the result is 2, because the vertical test runs last.
        float translationX = surfaceView.getTranslationX() + dx;
        float translationY = surfaceView.getTranslationY() + dy;
        float centerX = (float) (tabContent.getWidth() / 2);
        float centerY =  (float) (tabContent.getHeight() / 2);
        float snapDistance =(float) (DisplayUtil.dpToPx(10.0f));
        float viewCenterX = (float) surfaceView.getLeft() + (float) (surfaceView.getWidth() / 2) + translationX;
        float viewCenterY = (float) surfaceView.getTop() + (float) (surfaceView.getHeight() / 2) + translationY;
        int res = 0;
        if (Math.abs(viewCenterX - centerX) < snapDistance) {
            translationX = (centerX - (float) (surfaceView.getWidth() / 2)) - (float) surfaceView.getLeft();
            res = 1;
        }
        if (Math.abs(viewCenterY - centerY) < snapDistance) {
            translationY = (centerY - (float) (surfaceView.getHeight() / 2)) - (float) surfaceView.getTop();
            res = 2;
        }


        surfaceView.setTranslationX(translationX);
        surfaceView.setTranslationY(translationY);
        backImageView.setTranslationX(translationX);
        backImageView.setTranslationY(translationY);

        return res;
    }

    private void beginSave() {
        // The flag is read by the next drawn frame, so the queued updateTexture is what lets that
        // frame run. The loading dialog shows for back in stamp mode and for every save. Back in
        // eraser mode shows none, because it only merges and returns to stamp mode.
        captureRequested = true;
        if (editMode == 0 || saving) {
            saveLoadingDialog = new LoadingDialog(this);
            saveLoadingDialog.show();
            saveLoadingDialog.setCancelable(false);
        }
        surfaceView.queueEvent(()->{
            surfaceView.updateTexture(surfaceTexture);
        });

    }

    private void resetEditor() {
        // Discards all stamping: the zoom is reset, the clone tab is selected and the back bitmap
        // becomes a fresh mutable copy of the source. The views are laid out again, the brush is
        // reset, the helper bitmaps are rebuilt and the GL textures are uploaded again. redraw is
        // set to true, and the next return to EditActivity passes it on.
        AppState. applyProject(project);
        resetZoom();
        selectTab(ivStampClone, 0);

        EditHistory.instance. setBackBitmap(EditHistory.instance. getSourceBitmap().copy(EditHistory.instance.getSourceBitmap().getConfig(), true));
        Bitmap bitmap= EditHistory.instance.backBitmap;
        float ratio = ((float) bitmap.getWidth()) / ((float) bitmap.getHeight());
        int orientation = ImageUtils.readExifRotation(imagePath);
        if (orientation % 180 != 0) {
            ratio = ((float) bitmap.getWidth()) / ((float) bitmap.getHeight());
        }
        Dimension dimension = new Dimension(container. getWidth(), container.getHeight());
        imageBounds = ImageUtils.fitRect(dimension.width, dimension.height, ratio);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageBounds.wInt(), imageBounds.hInt());
        // 13 is RelativeLayout.CENTER_IN_PARENT. surfaceView, imageView and backImageView share
        // these params, so all three stay centered at the same bounds.
        layoutParams.addRule(13);
        surfaceView.setLayoutParams(layoutParams);
        imageView.setLayoutParams(layoutParams);
        backImageView.setLayoutParams(layoutParams);
        ivClone.setX((float)(tabContent.getWidth()/2-ivClone.getWidth()/2));
        ivClone.setY((float)(tabContent.getHeight()/2-ivClone.getHeight()/2));
        surfaceView.queueEvent(() -> {
            brushRenderer.setOffset(null);
            brushRenderer.setPoints(null);
            brushRenderer.setRatio(((float) currentBitmap.getHeight()) / ((float) currentBitmap.getWidth()));
            brushRenderer.setOpacity(1.0f);
            brushRenderer.setHardness(0.4f);
        });

        // The old working bitmap is recycled only when it is not the new back bitmap, because the
        // next line makes that back bitmap the working bitmap.
        if (currentBitmap != bitmap) {
            if (currentBitmap != null && !currentBitmap.isRecycled()) {
                currentBitmap.recycle();
            }
        }
        currentBitmap = EditHistory.instance.backBitmap;
        StampHelper cloneStampHelper = StampHelper.instance;
        if (cloneStampHelper.sourceBitmap != null && !cloneStampHelper.sourceBitmap.isRecycled()) {
            cloneStampHelper.sourceBitmap.recycle();
        }

        if (cloneStampHelper.maskBitmap != null && !cloneStampHelper.maskBitmap.isRecycled()) {
            cloneStampHelper.maskBitmap.recycle();
        }

        cloneStampHelper.sourceBitmap = currentBitmap.copy(currentBitmap.getConfig(), true);
        // The clone mask starts fully transparent, because color 0 has zero alpha, so no stamp
        // strokes exist until the user paints.
        cloneStampHelper.maskBitmap = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cloneStampHelper.maskBitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(0);
        canvas.drawRect(new Rect(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight()),paint);
        canvas.save();

        imageView.setImageBitmap(EditHistory.instance.backBitmap);
        backImageView.setImageBitmap(EditHistory.instance.backBitmap);

        // scaledBitmap is the image at display size. onFrameEnd turns it into the magnifier
        // background in eraser mode.
        ImageUtils.recycleBitmap(this.scaledBitmap);
        this.scaledBitmap = Bitmap.createBitmap((int) this.imageBounds.width, (int) this.imageBounds.height, Bitmap.Config.ARGB_8888);
        Canvas scaledCanvas = new Canvas(this.scaledBitmap);
        scaledCanvas.drawBitmap(this.currentBitmap, new Rect(0, 0, this.currentBitmap.getWidth(), this.currentBitmap.getHeight()), new RectF(0.0f, 0.0f, this.imageBounds.width, this.imageBounds.height), new Paint());
        // The old id is copied into a final local because the field is set to -1 straight after.
        // The delete is queued on the surface view's event queue, where the texture's GL context
        // is used.
        final int oldOverlayTextureId = this.overlayTextureId;
        if (oldOverlayTextureId != -1) {
            this.surfaceView.queueEvent(() -> GLES20.glDeleteTextures(1, new int[]{oldOverlayTextureId}, 0));
        }
        this.overlayTextureId = -1;
        this.redraw = true;
        this.drawAgain = false;
        this.surfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                Log.d("StampActivity", "run: resetOperate");
                StampHelper cloneStampHelper = StampHelper.instance;
                cloneStampHelper.release(false);
                cloneStampHelper.sourceTexture = ImageUtils.uploadTexture(EditHistory.instance.backBitmap, -1, false);
                cloneStampHelper.resultTexture = ImageUtils.uploadTexture(cloneStampHelper.maskBitmap, -1, false);
                // Right after a reset the preview and mask both point at the source texture, and
                // the clone and result both point at the transparent mask. The first frame
                // therefore shows the plain image.
                cloneStampHelper.previewTexture = cloneStampHelper.sourceTexture;
                cloneStampHelper.maskTexture = cloneStampHelper.sourceTexture;
                cloneStampHelper.cloneTexture = cloneStampHelper.resultTexture;
                StampEraserHelper.instance.release(false);
                // Queued again rather than run inline, so the eraser textures are rebuilt after
                // StampEraserHelper.release has finished within this event.
                surfaceView.queueEvent(() -> StampActivity. this. syncEraserBuffers());
                surfaceView.updateTexture(surfaceTexture);
            }
        });

    }

    private void scheduleResize() {
        // The delay gives the posted layout pass time to settle. The work runs off the main thread
        // because resizeViewSize blocks on readyLatch for up to 10 seconds.
        ThreadHelper.runBackgroundDelayed(this::resizeViewSize, 160);
    }

    private void updateStampRenderer(boolean keepTransform) {
        // Pushes the eraser settings into stampRenderer. Opacity 100 gives alpha 1.0, and hardness
        // 70 gives 0.7. The radius is (0.01 + eraseSize/800) of the image width as a share of
        // surface width. For eraseSize 35 that is 0.05375 of the width, since the surface is laid
        // out at imageBounds' size. keepTransform true also resets the renderer to erase mode, and
        // false copies the current zoom scale instead.
        stampRenderer.resetCurrPoint();
        stampRenderer.setAlpha(calaProgressAlpha(((float) stampOpacityPending) / 100.0f, 0.3f, 0.2f));
        stampRenderer.setHardness(((float) stampHardness) / 100.0f);
        stampRenderer.setRatio(((float) surfaceView.getWidth()) / ((float) surfaceView.getHeight()));
        if (keepTransform) {
            stampRenderer.setRadius((((0.01f + (((float) eraseSize) / 800.0f)) * imageBounds.width) / ((float) surfaceView.getWidth())));
            stampRenderer.setMode(0);
            return;
        }
        stampRenderer.setRadius((((0.01f + (((float) eraseSize) / 800.0f)) * imageBounds.width) / ((float) surfaceView.getWidth())));
        stampRenderer.setScale(surfaceView.getScaleX());
    }

    /**
     * Only 0 and 1 are handled. Entering stamp mode brings back the stamp bar values and frees the
     * eraser's GL state. The undo and redo icons are selected exactly when StampHelper's stacks
     * have entries.
     */
    private void setMode(int mode) {
        if (mode == 0) {
            editMode = mode;
            stampTools.setVisibility(View.VISIBLE);
            eraserTools.setVisibility(View.GONE);
            touchStampView.setVisibility(View.VISIBLE);
            touchEraserView.setVisibility(View.GONE);
            ivClone.setVisibility(View.VISIBLE);
            tvSize.setText(R.string.Size);
            tvOpacity.setText(R.string.Opacity);
            sizeSeekBar.setProgress(stampSize);
            opacitySeekBar.setProgress(stampOpacity);
            surfaceView.queueEvent(() -> StampEraserHelper.instance.release(false));
            ivUndo.setSelected(!StampHelper.instance.undoStack.empty());
            ivRedo.setSelected(!StampHelper.instance.redoStack.empty());
        } else if (mode == 1) {
            editMode = mode;
            stampTools.setVisibility(View.GONE);
            eraserTools.setVisibility(View.VISIBLE);
            touchStampView.setVisibility(View.GONE);
            touchEraserView.setVisibility(View.VISIBLE);
            ivClone.setVisibility(View.GONE);
            // Entering eraser mode always restores defaults: offset 0, size 35, opacity 100 and
            // hardness 70. The big circle is sized with the same formula as updateStampRenderer,
            // for example (int)(0.05375 × 1080) = 58 px. Undo and redo icons are cleared because
            // the eraser has its own history.
            eraseOffset = 0;
            eraseSize=35;
            stampOpacityPending=100;
            stampHardness=70;
            offsetBigView.setOpacity(calaProgressAlpha(1.0f, 0.3f, 0.2f));
            offsetY = 0.0f;
            offsetBigView.setSize((int) (((0.01f + (((float) eraseSize) / 800.0f)) * imageBounds.width)));
            offsetBigView.setHardness(((float) stampHardness) / 100.0f);
            selectEraseTool(true);
            ivUndo.setSelected(false);
            ivRedo.setSelected(false);
        }
    }


    final void openResultPage() {
        // Marking the project saved lets the home button skip its discard dialog. resetOnResume
        // makes the return from the result page start unzoomed.
        project.saved=true;
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("type", entryType);
        startActivity(intent);
        resetOnResume =true;
    }

    /**
     * Must run where GL uploads work; the callers queue it with surfaceView.queueEvent. The result
     * texture starts as the same texture as the overlay, so the first eraser frame begins from the
     * mask uploaded from maskBitmap, with blankBitmap as the source layer.
     */
    public void syncEraserBuffers() {
        StampEraserHelper eraserHelper=StampEraserHelper.instance;
        eraserHelper.overlayTexture = ImageUtils.uploadTexture(eraserHelper.maskBitmap, -1, false);
        eraserHelper.sourceTexture = ImageUtils.uploadTexture(StampEraserHelper.instance.blankBitmap, -1, false);
        eraserHelper.resultTexture = StampEraserHelper.instance.overlayTexture;
        updateStampRenderer(true);
    }

    /**
     * Runs on the surface view's event queue, 48 ms after initEditorViews. radius is the share of
     * surface width from applyCloneSize. The source bitmap is uploaded once and shared as the
     * preview, mask and source textures, while the helper's mask bitmap becomes the clone and
     * result textures.
     */
    public void onSurfaceReady(float radius) {
        StampHelper cloneStampHelper =  StampHelper.instance;
        cloneStampHelper.sourceBitmap=currentBitmap;
        cloneStampHelper.previewTexture = cloneStampHelper.maskTexture =cloneStampHelper.sourceTexture=ImageUtils.uploadTexture(cloneStampHelper.sourceBitmap, -1, false);
        cloneStampHelper.cloneTexture = cloneStampHelper.resultTexture = ImageUtils.uploadTexture(cloneStampHelper.maskBitmap, -1, false);


        StampEraserHelper eraStampHelper=StampEraserHelper.instance;
        int width=this.currentBitmap.getWidth();
        int height=this.currentBitmap.getHeight();
        eraStampHelper.maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(eraStampHelper.maskBitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The eraser mask is filled opaque black across the whole image, and the blank bitmap is
        // filled fully transparent. syncEraserBuffers uploads both later.
        paint.setColor(0xff000000);
        canvas.drawRect(new Rect(0, 0, width, height),paint);
        canvas.save();
        eraStampHelper.blankBitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
        Canvas blankCanvas = new Canvas(eraStampHelper.blankBitmap);
        Paint blankPaint = new Paint();
        blankPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        blankPaint.setColor(0);
        blankCanvas.drawRect(new Rect(0, 0, width, height),blankPaint);
        blankCanvas.save();

        this.surfaceTexture = new SurfaceTexture(cloneStampHelper.sourceTexture  );
        this.brushRenderer.setOffset(null);
        this.brushRenderer.setPoints(null);
        this.brushRenderer.setRatio(((float) this.currentBitmap.getHeight()) / ((float) this.currentBitmap.getWidth()));
        this.brushRenderer.setOpacity(1.0f);
        this.brushRenderer.setHardness(0.4f);
        this.brushRenderer.setRadius(radius);
        this.surfaceView.onSurfaceTextureSizeChanged(this.surfaceTexture, this.imageBounds.wInt(), this.imageBounds.hInt());
        this.surfaceView.updateTexture(this.surfaceTexture);
        // surfaceReady turns on only after a 1000 ms delay, and in the meantime imageView keeps
        // showing the source bitmap. When the flag turns on, imageView is hidden and the clone
        // marker is shown.
        ThreadHelper.runOnMainThreadDelayed(()->{
            StampActivity.this.surfaceReady = true;
            StampActivity.this.surfaceView.updateTexture(StampActivity.this.surfaceTexture);
            if (StampActivity.this.loadingDialog != null) {
                StampActivity.this.loadingDialog.dismiss();
            }

            StampActivity.this.imageView.setVisibility(View.INVISIBLE);
            StampActivity.this.ivClone.setVisibility(View.VISIBLE);
        }
        , 1000);
    }

    @Override
    public void onContextReady(GLContext context) {
        Log.e("StampActivity", "onGLSurfaceCreated: ");
        surfaceView.setSurface(this.magnifierView.getSurface());
        boolean hadRenderer=stampRenderer != null ;

        frameRenderer = new MagnifierFilter();
        brushRenderer = new CloneStampFilter();
        blendRenderer = new CloneShowFilter();
        stampBufferA = new FrameBuffer();
        stampBufferB = new FrameBuffer();
        resultBuffer = new FrameBuffer();
        overlayBuffer = new FrameBuffer();
        eraseRenderer = new MaskCompositeFilter();
        stampRenderer = new EraserFilter();
        overlayRenderer = new OverlayRenderer();
        eraseBuffer = new FrameBuffer();
        magnifierBuffer = new FrameBuffer();
        if (hadRenderer){
            updateStampRenderer(false);
        }
        if (this.readyLatch != null && this.readyLatch.getCount() > 0) {
            this.readyLatch.countDown();
        }
    }

    @Override
    public void onDrawFrame(SurfaceTexture surfaceTexture) {
        if (this.surfaceReady) {
            if (this.editMode == 0) {
                int width = (int) (((float) surfaceView.getWidth()) * StampHelper.instance.memoryScale);
                int height = (int) (((float) surfaceView.getHeight()) * StampHelper.instance.memoryScale);
                // The same hand-off as in onBitmapReady. The preview, clone and both framebuffers
                // go to StampHelper, and new buffers take their place, before this frame draws.
                if (resetPending) {
                    resetPending = false;
                    StampHelper.instance.brushTexture = StampHelper.instance.previewTexture;
                    StampHelper.instance.auxTexture = StampHelper.instance.cloneTexture;
                    StampHelper.instance.renderer = stampBufferA;
                    StampHelper.instance.secondaryRenderer = stampBufferB;
                    stampBufferA = new FrameBuffer();
                    stampBufferB = new FrameBuffer();
                }


                StampHelper brush = StampHelper.instance;
                Log.e("StampActivity", "onDrawFrame: " + brush.maskTexture+ ", "+brush.cloneTexture + ", "+ this.surfaceView.getWidth()+ ", "+ this.surfaceView.getHeight());

                this.stampBufferA.begin(width, height);
                GLES20.glViewport(0, 0, width, height);
                this.brushRenderer.render(brush.maskTexture, brush.cloneTexture, GlUtils.vertexBuffer, GlUtils.textureBuffer, GlUtils.textureBuffer);
                this.stampBufferA.end();
                brush.cloneTexture = this.stampBufferA.getTextureId();
                this.stampBufferB.begin(width, height);
                GLES20.glViewport(0, 0, width, height);
                this.blendRenderer.renderWithFlip(brush.sourceTexture, brush.cloneTexture, false);
                this.stampBufferB.end();
                brush.previewTexture = this.stampBufferB.getTextureId();
                // A finished stroke is committed only in the stamp tab; the flag stays set while
                // the clone tab is active.
                if (applyPending && selectedTab==1) {
                    applyPending = false;
                    brush.doCloneStamp(brush.renderer, stampBufferA, brush.secondaryRenderer, stampBufferB, brush.auxTexture, brush.cloneTexture, brush.brushTexture, brush.previewTexture);
                }
                GLES20.glViewport(0, 0, surfaceView.getWidth(), surfaceView.getHeight());
                this.blendRenderer.render(brush.sourceTexture, brush.cloneTexture);
                // With the magnifier on, the same blend is also drawn into overlayBuffer, which
                // onFrameEnd draws into the magnifier.
                if (showMagnifier) {
                    this.overlayBuffer.begin(surfaceView.getWidth(), surfaceView.getHeight());
                    this.blendRenderer.render(brush.sourceTexture, brush.cloneTexture);
                    this.overlayBuffer.end();
                }
                if (needsRedraw) {
                    needsRedraw = false;
                    brush.maskTexture = brush.previewTexture;
                }
                // captureRequested is cleared in onBitmapReady, not here. captureBitmap must run
                // before resultBuffer.end, while resultBuffer is still the bound read target.
                if (captureRequested) {
                    resultBuffer.begin(currentBitmap.getWidth(), currentBitmap.getHeight());
                    GLES20.glViewport(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight());
                    blendRenderer.render(brush.sourceTexture, brush.cloneTexture);
                    onBitmapReady(captureBitmap());
                    resultBuffer.end();
                }
                if (eraserExportRequested) {
                    eraserExportRequested = false;
                    resultBuffer.begin(currentBitmap.getWidth(), currentBitmap.getHeight());
                    GLES20.glViewport(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight());
                    blendRenderer.render(brush.sourceTexture, brush.cloneTexture);
                    Bitmap captureBitmap = captureBitmap();
                    // The stamped image at full size seeds the eraser helper. StampEraserActivity
                    // opens 500 ms later with request 1001, and onActivityResult takes in its
                    // result.
                    StampEraserHelper eraserHelper=StampEraserHelper.instance;
                    eraserHelper.initBitmaps(captureBitmap, currentBitmap.getWidth(), currentBitmap.getHeight());
                    ThreadHelper.runOnMainThreadDelayed(()->{
                        AppState.scaleX = StampActivity.this.surfaceView.getScaleX() - 1.0f;
                        AppState.translationX = StampActivity.this.surfaceView.getTranslationX();
                        AppState.translationY = StampActivity.this.surfaceView.getTranslationY();
                        AppState.defaultBrushSize = StampActivity.this.sizeSeekBar.getProgress();
                        Intent intent = new Intent(StampActivity.this, StampEraserActivity.class);
                        intent.putExtra("backImagePath", imagePath);
                        intent.putExtra("projectId", projectId);
                        intent. putExtra("type", entryType);
                        startActivityForResult(intent, 1001);
                    }
                    ,500);
                    resultBuffer.end();
                }
            } else if (editMode == 1) {
                // Eraser mode sizes its buffer from currentBitmap × memoryScale, not from the
                // surface. stampRenderer paints the mask onto the previous result with the stamp
                // preview as input, and eraseRenderer composites preview and mask on screen.
                StampEraserHelper eraserHelper=StampEraserHelper.instance;
                int eraseWidth = (int) (((float) currentBitmap.getWidth()) * eraserHelper.memoryScale);
                int eraseHeight = (int) (((float) currentBitmap.getHeight()) * eraserHelper.memoryScale);
                if (resetPending) {
                    resetPending = false;
                    eraserHelper.previewTexture = eraserHelper.resultTexture;
                    eraserHelper.renderer = eraseBuffer;
                    eraseBuffer = new FrameBuffer();
                }
                Log.d("StampActivity", "onDrawFrameEraser: "+eraseWidth+"  "+surfaceView.getWidth());
                eraseBuffer.begin(eraseWidth, eraseHeight);
                GLES20.glViewport(0, 0, eraseWidth, eraseHeight);

                this.stampRenderer.render(StampHelper.instance.previewTexture, eraserHelper.resultTexture, GlUtils.vertexBuffer, GlUtils.textureBuffer, GlUtils.textureBuffer);
                eraseBuffer.end();
                eraserHelper.resultTexture = eraseBuffer.getTextureId();


                // A pending stroke is committed as erase when the renderer mode is 0 and as
                // restore otherwise. The flag is cleared after the commit.
                if (applyPending) {
                    if(stampRenderer.mode==0) {
                        eraserHelper.doErase(eraserHelper.renderer, eraseBuffer, eraserHelper.previewTexture, eraserHelper.resultTexture);
                    }else {
                        eraserHelper.doRestore(eraserHelper.renderer, eraseBuffer, eraserHelper.previewTexture, eraserHelper.resultTexture);
                    }
                    applyPending=false;
                }
                GLES20.glViewport(0, 0, surfaceView.getWidth(), surfaceView.getHeight());
                if (showMagnifier) {
                    overlayBuffer.begin(surfaceView.getWidth(), surfaceView.getHeight());
                    this.eraseRenderer.render(StampHelper.instance.previewTexture, eraserHelper.resultTexture, GlUtils.vertexBuffer, GlUtils.textureBuffer, GlUtils.textureBuffer);
                    overlayBuffer.end();
                }
                this.eraseRenderer.render(StampHelper.instance.previewTexture, eraserHelper.resultTexture, GlUtils.vertexBuffer, GlUtils.textureBuffer, GlUtils.textureBuffer);
                if (captureRequested) {
                    resultBuffer.begin(currentBitmap.getWidth(), currentBitmap.getHeight());
                    GLES20.glViewport(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight());
                    this.eraseRenderer.render(StampHelper.instance.previewTexture, eraserHelper.resultTexture, GlUtils.vertexBuffer, GlUtils.textureBuffer, GlUtils.textureBuffer);
                    onBitmapReady(captureBitmap());
                    resultBuffer.end();
                }

            }
        }
    }

    @Override
    public void onFrameEnd() {

        // the magnifier is only drawn while it is shown
        if (this.showMagnifier) {
            GLES20.glViewport(0, 0, magnifierView.getWidth(), magnifierView.getHeight());

            // In eraser mode the display-size image is loaded once per reset into magnifierBuffer.
            // Later frames skip this until resetEditor sets overlayTextureId back to -1.
            if (this.editMode == 1 && this.overlayTextureId == -1 && this.scaledBitmap != null && !this.scaledBitmap.isRecycled()) {
                this.overlayTextureId = GlUtils.loadTexture(this.scaledBitmap);
                this.magnifierBuffer.begin(this.surfaceView.getWidth(), this.surfaceView.getHeight());
                GLES20.glViewport(0, 0, this.surfaceView.getWidth(), this.surfaceView.getHeight());
                this.overlayRenderer.render(null, null, GlUtils.flippedTexCoords, null, this.overlayTextureId);
                this.magnifierBuffer.end();
            }
            CursorRect cursorRect= CursorRect.instance;
            // The magnifier shows a quarter step more zoom than the view, clamped to 0.1..8, so at
            // zoom 1 it uses 1.25.
            float newScale=Math.min(Math.max(0.1f, zoomScale+0.25f), 8.0f);
            cursorRect.updateCorners(surfaceView.getWidth() , surfaceView.getHeight() , false, newScale);

            int  editMode = this.editMode;
            if (editMode == 1) {
                // Eraser mode passes magnifierBuffer's texture as a second layer under the
                // overlay, while stamp mode draws the overlay alone.
                frameRenderer.drawWithBackground(cursorRect.size, cursorRect.cornerCoords, overlayBuffer.getTextureId() , cursorRect.cornerCoords, this.magnifierBuffer.getTextureId());
            } else if (editMode == 0) {
                frameRenderer.draw(cursorRect.size, cursorRect.cornerCoords, overlayBuffer.getTextureId());
            }
        }
    }

    @Override
    public void onSizeChanged2(int width, int height) {
        Log.e("StampActivity", "onGLSurfaceChanged: " + width +", "+ height);
    }

    /**
     * Runs on the background thread from scheduleResize. When EXIF rotation is 90 or 270 degrees,
     * the width-to-height ratio is inverted before the image is fitted into the container. A
     * missing working or source bitmap ends the screen with the memory message.
     */
    public void resizeViewSize() {
        float ratio = ((float) project.tempWidth) / ((float) project.tempHeight);
        int orientation = ImageUtils.readExifRotation(imagePath);
        if (orientation % 180 != 0) {
            ratio = ((float) project.tempHeight) / ((float) project.tempWidth);
        }
        Log.d("StampActivity", "resizeViewSize: "+container.getWidth() +"  "+ container.getHeight()+"  "+ ratio);
        Dimension dimension = new Dimension(container.getWidth(), container.getHeight());
        imageBounds = ImageUtils.fitRect(dimension.width, dimension.height, ratio);
        currentBitmap = EditHistory.instance.getCurrentBitmap();
        if (currentBitmap == null || EditHistory.instance. getSourceBitmap() == null || EditHistory.instance. getSourceBitmap().isRecycled()) {
            showMemoryLimitAndFinish();
            return;
        }
        this.scaledBitmap = Bitmap.createBitmap((int) imageBounds.width, (int) imageBounds.height, Bitmap.Config.ARGB_8888);
        Canvas scaledCanvas = new Canvas(scaledBitmap);
        scaledCanvas.drawBitmap(currentBitmap, new Rect(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight()), new RectF(0.0f, 0.0f, imageBounds.width, imageBounds.height), new Paint());

        StampHelper cloneStampHelper = StampHelper.instance;
        cloneStampHelper. initBitmaps(currentBitmap);
        try {
            // waits until both the GL context and the magnifier surface are ready
            boolean isReady = this.readyLatch.await(10L, TimeUnit.SECONDS);
            if (!isReady) {
                showMemoryLimitAndFinish();
            } else {
                ThreadHelper.runOnMainThread(()->{
                    initEditorViews();
                });
            }
        } catch (Exception ex) {
        }


    }

    private void initEditorViews() {
        // Runs on the main thread once GL and the magnifier surface are ready. The marker is
        // centered in a post so that its own width is known. A stored zoom is restored with zoomBy
        // and clampTranslation while the view is still at scale 1 and translation 0.
        imageView.setImageBitmap(EditHistory.instance.getSourceBitmap());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageBounds.wInt(),imageBounds.hInt());
        layoutParams.addRule(13);
        surfaceView.setLayoutParams(layoutParams);
        backImageView.setLayoutParams(layoutParams);
        backImageView.setImageBitmap(currentBitmap);

        ivClone.post(()->{
            ivClone.setX((float)(tabContent.getWidth()/2-ivClone.getWidth()/2));
            ivClone.setY((float)(tabContent.getHeight()/2-ivClone.getHeight()/2));
        });
        float savedScale = AppState.scaleX;
        if (savedScale != 0.0f) {
            zoomBy(savedScale);
            clampTranslation(AppState.translationX, AppState.translationY);
            this.ivReset.setVisibility(View.VISIBLE);
        }

        float r = ((float) EditHistory.instance.getSourceBitmap().getWidth()) / ((float) EditHistory.instance.getSourceBitmap().getHeight());
        DisplayRect rect = ImageUtils.fitRect(container.getWidth(),container.getHeight(),r);
        ViewGroup.LayoutParams layoutParams2 = imageView.getLayoutParams();
        layoutParams2.width = (int) rect.width;
        layoutParams2.height = (int) rect.height;
        imageView.setLayoutParams(layoutParams2);

        // The stamp and eraser touch views each get their own two-finger and one-finger listeners.
        // Each listener receives this activity and calls the instance helpers above.
        this.touchStampView.twoTouchListener = new StampGestureListener(this);

        this.touchStampView.oneTouchListener = new StampZoomListener(this);
        this.touchEraserView.twoTouchListener = new StampTouchPointListener(this);
        this.touchEraserView.oneTouchListener = new StampPointListener(this);

        this.sizeSeekBar.setOnSeekBarChangeListener(new StampSeekBarListener(this));
        this.opacitySeekBar.setOnSeekBarChangeListener(new StampOpacitySeekBarListener(this));
        this.ivCompare.setOnTouchListener(new StampTouchListener(this));


        // History callbacks for both helpers point back here. The redo and undo buttons in onClick
        // call these handlers for stamp mode.
        StampHelper stampHelper= StampHelper.instance;
        stampHelper.restoreHandler=new StampStateCallback(this);
        stampHelper.eraseHandler=new StampDataListener(this);
        stampHelper.stateListener=new StampHistoryListener(this);

        StampEraserHelper eraserHelper = StampEraserHelper.instance;
        eraserHelper.eraseHandler = new StampUndoListener(this);
        eraserHelper.restoreHandler = new StampRedoListener(this);
        eraserHelper.stateListener = new EraserStateListener(this);
        // The brush radius comes from the stored brush size. onSurfaceReady is queued 48 ms later
        // on the surface view's event queue.
        float newScale=applyCloneSize(AppState.defaultBrushSize);
        surfaceView.queueEventDelayed(()-> {
            StampActivity.this.onSurfaceReady(newScale);
        },48);


    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode,resultCode,data);
            return ;
        }
        if (requestCode == 1001) {
            try {
                String resultPath = data.getStringExtra("imagePath");
                boolean redrawResult = data.getBooleanExtra("redraw",false);
                sizeSeekBar.setProgress(AppState.defaultBrushSize);
                float savedScale = AppState.scaleX;
                float savedTranslationX = AppState.translationX;
                float savedTranslationY = AppState.translationY;
                resetZoom();
                if (savedScale!=0.0f){
                    zoomBy(savedScale);
                    clampTranslation(savedTranslationX,savedTranslationY);
                    ivReset.setVisibility(View.VISIBLE);
                }
                // A redraw result discards all stamping through resetEditor instead of merging the
                // returned image.
                if (redrawResult){
                    resetEditor();
                    return;
                }
                // The returned image is decoded at the working bitmap's size on the main thread.
                // It then goes through the same layer hand-off as the eraser merge in
                // onBitmapReady, on the surface view's event queue.
                Bitmap bitmap=ImageUtils.decodeScaledBitmap(resultPath,currentBitmap.getWidth(),currentBitmap.getHeight(),false);
                this.needsRedraw = true;
                this.surfaceView.queueEvent(()->{
                    try {
                        this.brushRenderer.setPoints(null);
                        StampHelper.instance.brushTexture = StampHelper.instance.previewTexture;
                        StampHelper.instance.auxTexture = StampHelper.instance.cloneTexture;
                        StampHelper.instance.renderer = this.stampBufferA;
                        StampHelper.instance.secondaryRenderer = this.stampBufferB;
                        this.stampBufferA = new FrameBuffer();
                        this.stampBufferB = new FrameBuffer();
                        StampHelper.instance.cloneTexture = ImageUtils.uploadTexture(bitmap, -1,false);
                        StampHelper.instance.doCloneStampVariant(StampHelper.instance.renderer, this.stampBufferA, StampHelper.instance.secondaryRenderer, this.stampBufferB, StampHelper.instance.auxTexture, StampHelper.instance.cloneTexture, StampHelper.instance.brushTexture, StampHelper.instance.brushTexture);
                        surfaceView.updateTexture(StampActivity.this.surfaceTexture);
                    } catch (Exception e) {
                        Log.e("StampActivity", "onActivityResult: ", e);
                        ThreadHelper.runOnMainThreadDelayed(() -> ToastUtil.showToast(R.string.MemoryLimited, Toast.LENGTH_SHORT), 0);
                    }
                });
            }catch (Exception e){
                Log.e("StampActivity", "onActivityResult: ", e);
                ToastUtil.showToast(R.string.MemoryLimited, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back saves nothing. beginSave with saving false captures the image and returns to
        // EditActivity, or in eraser mode merges back into stamp mode.
        beginSave();
    }

    @OnClick({R.id.ivBack,R.id.ivReDraw,R.id.cloneBtn,R.id.stampBtn,R.id.ivToErase,R.id.eraseBtn,R.id.restoreBtn,
            R.id.settingBtn,R.id.ivUndo,R.id.ivRedo,R.id.ivReset,R.id.ivSave,R.id.ivTutorial,R.id.ivHome})
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivHome:
                Analytics.logEvent("主编辑页面_首页");
                // Leaving for the home screen asks for confirmation only while the project is
                // unsaved, and openResultPage sets saved.
                if (!project.saved) {
                    this.tipsDialog = new TipsDialog(this, getString(R.string.give_up), getString(R.string.yes_tip), getString(R.string.no_tip));
                    this.tipsDialog.show();
                    this.tipsDialog.setConfirmListener(()->{
                        Intent intent = new Intent(this, MainActivity.class);
                        this.tipsDialog.dismiss();
                        startActivity(intent);
                    });
                    return;
                }
                startActivity(new Intent(this, MainActivity.class));
                return;
            case R.id.eraseBtn:
                Analytics.logEvent("主编辑页面_印章_橡皮擦_擦除");
                selectEraseTool(false);
                return;
            case R.id.ivBack:
                beginSave();
                return;
            case R.id.ivReDraw:
                this.tipsDialog = new TipsDialog(this,this.getString(R.string.give_up),this.getString(R.string.yes_tip),this.getString(R.string.no_tip));
                this.tipsDialog.show();
                this.tipsDialog.setConfirmListener(()->{
                    resetEditor();
                    this.tipsDialog.dismiss();
                });
                return;
            case R.id.ivRedo:
                Analytics.logEvent("主编辑页面_重做");

                // Stamp-mode redo moves the top of the redo stack onto the undo stack. The state
                // goes to restoreHandler for type 1 and eraseHandler for type 2; other types move
                // without a handler. Eraser mode uses StampEraserHelper's own redo.
                if (editMode==0){
                    StampHelper stampHelper = StampHelper.instance;

                    if (stampHelper.redoStack.isEmpty()) {
                        ToastUtil.showToast(R.string.No_more_redos, Toast.LENGTH_SHORT);
                        return;
                    }
                    TextureState state = stampHelper.redoStack.pop();
                    stampHelper.undoStack.push(state);
                    switch (state.type) {
                        case 1:
                            stampHelper.restoreHandler.undo(state);
                            ToastUtil.showToast(R.string.Redo, Toast.LENGTH_SHORT);
                            break;
                        case 2:
                            stampHelper.eraseHandler.undo(state);
                            ToastUtil.showToast(R.string.Redo, Toast.LENGTH_SHORT);
                            break;
                    }
                    if (stampHelper.stateListener != null) {
                        boolean empty = (stampHelper.undoStack == null || stampHelper.undoStack.isEmpty());
                        stampHelper.stateListener.setUndoEnabled(empty);
                        stampHelper.stateListener.setRedoEnabled(stampHelper.redoStack == null || stampHelper.redoStack.isEmpty());
                    }
                    Log.e("StampHelper", "redo: undos=" + stampHelper.undoStack.size() + ",redos =" + stampHelper.redoStack.size());

                }else {
                    StampEraserHelper eraserHelper=StampEraserHelper.instance;
                    eraserHelper.redo();
                }
                return;
            case R.id.ivReset:
                Analytics.logEvent("主编辑页面_缩放_恢复尺寸");
                resetZoom();
                return;
            case R.id.ivSave:
                Analytics.logEvent("主编辑页面_保存");
                // saving is set before beginSave so that beginSave shows the dialog and
                // onBitmapReady stores the project.
                this.saving = true;
                beginSave();
                return;
            case R.id.ivTutorial:
                Analytics.logEvent("主编辑页面_教程");
                Analytics.logEvent("主编辑页面_印章_教程");
                Intent intent=new Intent(this,GuideActivity.class);
                intent.putExtra("type",7);
                startActivity(intent);
                return;
            case R.id.ivUndo:
                Analytics.logEvent("主编辑页面_撤销");
                // The mirror of redo. The top of the undo stack moves onto the redo stack and goes
                // to the handler chosen by its type.
                if (editMode==0){
                    StampHelper stampHelper = StampHelper.instance;
                    if (stampHelper.undoStack.isEmpty()) {
                        ToastUtil.showToast(R.string.No_more_undos, Toast.LENGTH_SHORT);
                        return;
                    }
                    TextureState state = stampHelper.undoStack.pop();
                    stampHelper.redoStack.push(state);
                    switch (state.type) {
                        case 1:
                            stampHelper.restoreHandler.redo(state);
                            ToastUtil.showToast(R.string.Undo, Toast.LENGTH_SHORT);
                            break;
                        case 2:
                            stampHelper.eraseHandler.redo(state);
                            ToastUtil.showToast(R.string.Undo, Toast.LENGTH_SHORT);
                            break;
                    }
                    if (stampHelper.stateListener != null) {
                        boolean empty = (stampHelper.undoStack == null || stampHelper.undoStack.isEmpty());
                        stampHelper.stateListener.setUndoEnabled(empty);
                        stampHelper.stateListener.setRedoEnabled(stampHelper.redoStack == null || stampHelper.redoStack.isEmpty());
                    }
                    Log.e("StampHelper", "undo: undos=" + stampHelper.undoStack.size() + ",redos =" + stampHelper.redoStack.size());

                }else {
                    StampEraserHelper eraserHelper=StampEraserHelper.instance;
                    eraserHelper.undo();
                }
                return;
            case R.id.restoreBtn:
                Analytics.logEvent("主编辑页面_印章_橡皮擦_恢复");
                // Mirrors selectEraseTool, but switches the renderer to mode 1 (restore). Nothing
                // happens when restore is already selected.
                if (!ivRestore.isSelected()){
                    if (ivSetting.isSelected()){
                        tvSize.setText(R.string.Size);
                        tvOpacity.setText(R.string.Offset);
                        selectTab(ivRestore,1);
                        sizeSeekBar.setProgress(eraseSize);
                        opacitySeekBar.setProgress(eraseOffset);
                    }else {
                        selectTab(ivRestore,1);
                    }
                    surfaceView.queueEvent(()->{
                        stampRenderer.resetCurrPoint();
                        stampRenderer.setMode(1);
                    });
                }
                return;
            case R.id.settingBtn:
                Analytics.logEvent("主编辑页面_印章_橡皮擦_设置");
                // The setting tab puts hardness and eraser opacity on the two bars, with their
                // labels changed to match.
                if (!ivSetting.isSelected()){
                    selectTab(ivSetting,1);
                    tvSize.setText(R.string.Hardness);
                    tvOpacity.setText(R.string.Opacity);
                    sizeSeekBar.setProgress(stampHardness);
                    opacitySeekBar.setProgress(stampOpacityPending);
                }
                return;
            case R.id.stampBtn:
                selectTab(ivStamp,editMode);

                return;
            case R.id.cloneBtn:
                selectTab(ivStampClone,editMode);

                return;
            case R.id.ivToErase:
                Analytics.logEvent("主编辑页面_印章_橡皮擦");
                // setMode(1) resets the eraser settings on the main thread first; the texture
                // upload queued on the GL thread then hands those settings to the renderer.
                setMode(1);
                surfaceView.queueEvent(()->syncEraserBuffers());
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no project for the given id the screen shows an error and finishes. All later
        // setup, including the loading dialog and the resize, runs only when a project exists.
        setContentView(R.layout.activity_stamp);
        ButterKnife.bind(this);
        WindowInsetsHelper.getInstance().attach(this);

        WindowInsetsHelper.getInstance().addListener(this, new ResizeListener() {
            @Override
            public void onResult(ResizeResult resizeResult) {
                // moves the top bar below the notch
                Log.i("StampActivity", "Is this screen notch? " + resizeResult.isNotch);
                if (resizeResult.isNotch) {
                    // With several notch rects, the largest bottom sets the margin.
                    int maxBottom = 0;
                    for (Rect notchRect : resizeResult.notchRects) {
                        Log.i("StampActivity", "notch screen Rect =  " + notchRect.toShortString());
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
                        maxBottom = Math.max(maxBottom, notchRect.bottom);
                        layoutParams.topMargin = maxBottom;
                        topLayout.setLayoutParams(layoutParams);
                        Log.d("StampActivity", "resizeViewSize  onResult: " + notchRect.bottom);
                    }
                }
            }
        });
        this.imagePath = EditHistory.instance.currentPath;
        this.projectId = getIntent().getLongExtra("projectId", -1);
        this.entryType = getIntent().getIntExtra("type", 0);
        this.project = DataManager.getInstance().findProjectById(this.projectId);
        if (this.project == null) {
            ToastUtil.showToast("Project error.", Toast.LENGTH_SHORT);
            finish();
        } else {
            StampHelper.instance.initBitmaps(null);
            this.stampToolImages.add(this.ivStampClone);
            this.stampToolImages.add(this.ivStamp);
            this.stampToolImages.add(this.ivToErase);
            this.stampToolTexts.add(this.cloneTextView);
            this.stampToolTexts.add(this.stampTextView);
            this.stampToolTexts.add(this.toEraseTextView);
            this.eraseToolImages.add(this.ivErase);
            this.eraseToolImages.add(this.ivRestore);
            this.eraseToolImages.add(this.ivSetting);
            this.eraseToolTexts.add(this.eraseTextView);
            this.eraseToolTexts.add(this.restoreTextView);
            this.eraseToolTexts.add(this.settingTextView);
            selectTab(this.ivStampClone,0);
            this.stampSize =35;
            this.stampOpacity = 100;
            // backImageView shares the surface's layout and gets every scale and translation
            // applied to it. It therefore stays exactly under the surface when that surface is
            // drawn non-opaque.
            this.surfaceView.setOpaque(false);
            this.surfaceView.setRenderCallback(this);
            this.magnifierView.getSurfaceHolder().addCallback(this);
            // The resize is posted on tabContent so it starts after the container has been
            // measured. resizeViewSize reads the container's width and height.
            this.tabContent.post(() -> scheduleResize());
            this.loadingDialog = new LoadingDialog(this);
            this.loadingDialog.show();
        }


    }

    @Override
    protected void onDestroy() {
        // The working bitmap is recycled unless it is the shared source bitmap in EditHistory,
        // which other screens still read.
        if(currentBitmap != EditHistory.instance.getSourceBitmap()){
            if(currentBitmap != null && !currentBitmap.isRecycled()){
                currentBitmap.recycle();
            }
        }
        StampHelper.instance.release(true);
        if (surfaceView!=null){
            surfaceView.stopRendering();
        }
        if (surfaceTexture!=null){
            surfaceTexture.release();
        }

        if (stampBufferA !=null){
            stampBufferA.release();
        }
        if (stampBufferB !=null){
            stampBufferB.release();
        }
        if (overlayBuffer !=null){
            overlayBuffer.release();
        }
        if (resultBuffer !=null){
            resultBuffer.release();
        }
        if (brushRenderer != null){
            brushRenderer.release();
        }
        if (blendRenderer != null){
            blendRenderer.release();
        }
        StampEraserHelper helper=StampEraserHelper.instance;
        helper.release(true);

        if (scaledBitmap!=null && !scaledBitmap.isRecycled()){
            scaledBitmap.recycle();
        }
        GLES20.glDeleteTextures(1,new int[]{overlayTextureId},0);

        if (eraseBuffer!=null){
            eraseBuffer.release();
        }
        if (stampRenderer!=null){
            stampRenderer.release();
        }
        if (eraseRenderer!=null){
            eraseRenderer.release();
        }
        if (overlayRenderer!=null){
            overlayRenderer.release();
        }
        if (frameRenderer!=null){
            frameRenderer.release();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the result page starts unzoomed. The texture is refreshed so the view
        // redraws after coming back.
        if (resetOnResume){
            resetZoom();
            resetOnResume =false;
        }
        this.tvToast.hide();
        if (this.surfaceView != null && this.surfaceTexture != null) {
            this.surfaceView.updateTexture(this.surfaceTexture);
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The magnifier's new surface is stored every time it is created. The first time,
        // onContextReady attaches it to surfaceView. Each later time it is attached again here,
        // and only the first creation counts down readyLatch.
        this.magnifierView.setSurface(surfaceHolder.getSurface());
        if (firstSurface){
            firstSurface =false;
        }else {
            this.surfaceView.setSurface(this.magnifierView.getSurface());
        }
        if (this.readyLatch != null && this.readyLatch.getCount() > 0) {
            this.readyLatch.countDown();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder,int format,int width,int height) {


    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }
}
