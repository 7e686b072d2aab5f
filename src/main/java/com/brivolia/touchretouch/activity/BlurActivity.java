/*
 * Blurs an image with OpenGL in three ways, shown by blurType: 0 normal, 1 a movable circle or bar
 * shape, and 2 smart, which draws a segmentation result over the blur. -1 means no blur is chosen.
 * A second mode (mode 1) paints an eraser/restore mask over the blurred image. Setup runs in
 * steps: onCreate posts delayedInit, loadBitmaps sizes the layout on a background thread, and
 * initSubviews wires the listeners once onContextReady has built the GL objects, then queues
 * texture creation. Seek bars and gestures call applyBlurPass, which queues renderBlurPasses on
 * the GL thread; that stores its output in currentTextureId, which onDrawFrame draws. requestDone
 * sets saving, so the next frame reads pixels back and readPixelsAndSave chooses between entering
 * the eraser, returning the bitmap to the caller, or saving the project.
 */
package com.brivolia.touchretouch.activity;

import static android.graphics.Bitmap.createBitmap;
import static android.opengl.GLES20.GL_RGBA;
import static android.opengl.GLES20.GL_UNSIGNED_BYTE;
import static android.opengl.GLES20.glDeleteTextures;
import static android.opengl.GLES20.glReadPixels;
import static android.opengl.GLES20.glViewport;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.image.ImageUtils;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.brivolia.touchretouch.AppState;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.bean.Project;
import com.brivolia.touchretouch.billing.VipManager;
import com.brivolia.touchretouch.data.DataManager;
import com.brivolia.touchretouch.dialog.LoadingDialog;
import com.brivolia.touchretouch.dialog.TipsDialog;
import com.brivolia.touchretouch.history.EditHistory;
import com.brivolia.touchretouch.history.EraserHelper;
import com.brivolia.touchretouch.history.TextureHistory;
import com.brivolia.touchretouch.history.ThreadHelper;
import com.brivolia.touchretouch.history.VibrateHelper;
import com.brivolia.touchretouch.retouch.model.layer.LayerStep;
import com.brivolia.touchretouch.retouch.model.step.ToolStep;
import com.brivolia.touchretouch.retouch.model.step.EditStep;
import com.brivolia.touchretouch.retouch.model.step.LabelStep;
import com.brivolia.touchretouch.retouch.model.step.PointStep;
import com.brivolia.touchretouch.retouch.model.step.DualPointStep;
import com.brivolia.touchretouch.opengl.VideoTextureView;
import com.brivolia.touchretouch.opengl.core.FrameBuffer;
import com.brivolia.touchretouch.opengl.core.GLContext;
import com.brivolia.touchretouch.opengl.core.GlUtils;
import com.brivolia.touchretouch.opengl.core.OverlayRenderer;
import com.brivolia.touchretouch.opengl.filter.EraserFilter;
import com.brivolia.touchretouch.opengl.filter.MaskCompositeFilter;
import com.brivolia.touchretouch.opengl.filter2.ImageRotation;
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
import com.prilaren.ncnn4j.SegHelper;

import guide.lib.core.GuideBuilder;
import guide.lib.core.highlight.OffsetHighlight;
import guide.lib.core.highlight.PointHighlight;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import lib.common.ads.AdManager;
import app.callback.ActionCallback;
import com.prilaren.analytics.Analytics;
import lib.common.graphics.gl.base.BaseFilter;
import lib.common.graphics.gl.blur.BlurBlendFilter;
import lib.common.graphics.gl.blur.BlurStepOneFilter;
import lib.common.graphics.gl.blur.BlurStepTwoFilter;
import lib.common.graphics.gl.blur.ShapeMaskFilter;
import lib.common.graphics.gl.blur.ShapePreviewFilter;
import app.text.TextBuilder;
import lib.notch.NotchScreen;
import lib.notch.WindowInsetsHelper;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

public class BlurActivity extends EditVipActivity implements VideoTextureView.RenderCallback {
	private static final String TAG = "BlurActivity";
	/**
	 * Eraser touch positions. onPinchStart measures the distance between them to tell whether the
	 * stroke the first finger began before the pinch was shorter than 10dp.
	 */
	PointF downPoint;
	PointF lastPoint;
	/**
	 * Set on the UI thread one second after initSubviews queues texture creation; until then
	 * onDrawFrame returns at once, because the textures it reads are not yet made.
	 */
	boolean surfaceReady = false;
	/**
	 * Set by requestDone so the next frame renders at full bitmap size and reads the pixels back.
	 * readPixelsAndSave clears it, and so does the eraser branch of onDrawFrame, so each request
	 * is read back once.
	 */
	boolean saving = false;
	/**
	 * Counts the one-second waits in initSubviews for onContextReady to create eraserFilter. The
	 * check is retryCount > 3, so the fifth attempt, after four waits, gives up with the memory
	 * error.
	 */
	private int retryCount = 0;

	private SurfaceTexture surfaceTexture;
	/**
	 * displaySize sizes the image views, containerSize gives the origin and size for
	 * convertCoordinate and the GL surface size, and baseSize sets brush sizes and the mask bitmap
	 * size; all three come from the same fitRect call.
	 */
	private DisplayRect displaySize;
	private DisplayRect containerSize;
	private DisplayRect baseSize;

	/**
	 * 0 shows the blur tools and draws currentTextureId; 1 shows the eraser tools and draws the
	 * eraser composite.
	 */
	private int mode;
	/**
	 * Also the index of the selected entry in blurIvList and blurTvList, so the button order in
	 * those lists must match the values 0, 1 and 2.
	 */
	private int blurType;
	/**
	 * Blur strength in percent passed to applyBlurPass. Every formula that derives it clamps it to
	 * at least 5, except that 0 is set for "no blur" and after a reload.
	 */
	private int brushSize = 40;
	private int intensity;
	/**
	 * Intensity seek bar value taken at the start of a drag, passed as the first blur argument of
	 * the history step.
	 */
	private int blurIntensityValue;
	/**
	 * Shape index before the last shape-button tap, stored as the old value of the shape history
	 * step.
	 */
	private int previousShape;
	/**
	 * 0 selects the circle drawable and uType 0 in the shaders; 1 selects the rect drawable and
	 * uType 1.
	 */
	private int shapeIndex;
	/**
	 * Sent to the shape mask pass as uReverse, only while shape blur is active; reverseBackup
	 * holds the prior value for the history step.
	 */
	private boolean reverse;
	private boolean reverseBackup;
	private int smoothness;
	/**
	 * Transition value when a smooth-bar drag starts, recorded as the old value of the history
	 * step.
	 */
	private int smoothnessBackup;
	/**
	 * Turns on the compositing into fboSwapA and the shape preview overlay in onDrawFrame, and
	 * uDebug in the first blur pass, but only for shape blur outside saving.
	 */
	private boolean useSmartMask = true;
	/**
	 * True while the compare button is held in blur mode; onDrawFrame then draws
	 * history.originalTexture instead of the blur result.
	 */
	private boolean showingOriginal;
	/**
	 * A single throttle shared by the seek bars and shape gestures: live redraws happen at most
	 * once every 100 ms, and the final call on release is not throttled.
	 */
	private long lastUpdateTime;
	/**
	 * Copy of currentStroke taken when a shape gesture starts, kept as the old value of the
	 * history step.
	 */
	private PointStep strokeStart;
	/**
	 * Position, scale and rotation of the blur shape in surface-view pixels, read by the mask and
	 * preview shaders.
	 */
	private PointStep currentStroke;
	private PointF centerPoint;

	/**
	 * Set by reloadProject and returned to the caller as the "redraw" extra.
	 */
	private boolean redrawRequested = false;
	/**
	 * Set whenever a blur setting changes and returned to the caller as the "drawAgain" extra.
	 */
	private boolean drawAgain = false;
	/**
	 * Set by the Save button. With it, the readback saves the project and opens the result screen
	 * instead of returning the bitmap to the caller.
	 */
	private boolean pendingSave;
	/**
	 * 1 makes the next saving frame read the blur without its mask and hand it to eraser mode;
	 * readPixelsAndSave sets it back to 0.
	 */
	private int exportToErase = 0;

	@BindView(R.id.surfaceView)
	VideoTextureView surfaceView;

	@BindView(R.id.eraserTools)
	LinearLayout eraserTools;
	@BindView(R.id.blurTools)
	View blurTools;
	@BindViews({R.id.ivErase, R.id.ivRestore, R.id.ivSetting})
	List<ImageView> eraserIvList = new ArrayList<>();
	@BindViews({R.id.eraseTextView, R.id.restoreTextView, R.id.settingTextView})
	List<TextView> eraserTvList = new ArrayList<>();
	@BindViews({R.id.blurBtn, R.id.shapeBtn, R.id.smartBtn, R.id.toEraseBtn})
	List<ImageView> blurIvList;
	@BindViews({R.id.blurTextView, R.id.shapeTextView, R.id.smartTextView, R.id.toEraseTextView})
	List<TextView> blurTvList;

	@BindView(R.id.backImageView)
	MyImageView backImageView;
	@BindView(R.id.portraitView)
	MyImageView portraitView;
	@BindView(R.id.container)
	RelativeLayout container;
	@BindView(R.id.eraseBtn)
	View eraseBtn;
	@BindView(R.id.eraseTextView)
	TextView eraseTextView;
	@BindView(R.id.restoreTextView)
	TextView restoreTextView;
	@BindView(R.id.toEraseBtn)
	View toEraseBtn;
	@BindView(R.id.settingTextView)
	TextView settingTextView;
	@BindView(R.id.restoreBtn)
	View restoreBtn;
	@BindView(R.id.settingBtn)
	View settingBtn;
	@BindView(R.id.ivRestore)
	ImageView ivRestore;
	@BindView(R.id.ivErase)
	ImageView ivErase;
	@BindView(R.id.ivSetting)
	ImageView ivSetting;
	@BindView(R.id.swReverse)
	Switch swReverse;
	@BindView(R.id.intensitySeekBar)
	SeekBar intensitySeekBar;
	@BindView(R.id.smoothSeekBar)
	SeekBar smoothSeekBar;
	@BindView(R.id.btnShape)
	View btnShapeView;
	@BindView(R.id.shapeBtn)
	ImageView btnShape;
	@BindView(R.id.btnToErase)
	View btnToErase;
	@BindView(R.id.blurMenu)
	View blurMenu;
	@BindView(R.id.tvBlurIntensity)
	TextView tvBlurIntensity;
	@BindView(R.id.tvBlurSmooth)
	TextView tvBlurSmooth;
	@BindView(R.id.blurSmoothMenu)
	View blurSmoothMenu;
	@BindView(R.id.tabReverse)
	View tabReverse;

	@BindView(R.id.touchBlurView)
	TouchEventView touchBlurView;
	@BindView(R.id.tabContent)
	RelativeLayout tabContent;
	@BindView(R.id.offsetSmallView)
	CircleColorView offsetSmallView;
	@BindView(R.id.offsetBigView)
	CircleGradientColorView offsetBigView;
	@BindView(R.id.mainContainer)
	RelativeLayout mainContainer;
	@BindView(R.id.tvToast)
	RepeatToast tvToast;
	@BindView(R.id.toEraseTextView)
	View tvErase;
	@BindView(R.id.topLayout)
	View topLayout;

	@BindView(R.id.imageView)
	MyImageView imageView;
	@BindView(R.id.touchEraserView)
	TouchEventView touchEraserView;
	@BindView(R.id.ivReset)
	ImageView ivReset;
	@BindView(R.id.ivUndo)
	View ivUndo;
	@BindView(R.id.ivRedo)
	View ivRedo;

	private String tempPath;

	private long projectId;
	private Project project;
	private int entryType;

	private LoadingDialog loadingDialog;
	private LoadingDialog smartLoadingDialog;
	private LoadingDialog saveLoadingDialog;

	private Bitmap originalBitmap;
	private Bitmap editBitmap;
	private Bitmap portraitBitmap;
	/**
	 * Pipeline stages: A builds the shape mask, B and C are the two blur steps, D blends with the
	 * source, and E draws the shape preview alone.
	 */
	private BaseFilter blurPassA;
	private BaseFilter blurPassB;
	private BaseFilter blurPassC;
	private BaseFilter blurPassD;
	private BaseFilter blurPassE;
	/**
	 * Render targets for renderBlurPasses. fboA holds both the first and the final pass, which
	 * works because pass D does not sample fboA.
	 */
	private FrameBuffer fboA;
	private FrameBuffer fboB;
	private FrameBuffer fboC;
	/**
	 * Offscreen copy of the composited blur frame, used as the input texture of renderBlurFrame's
	 * shape preview.
	 */
	private FrameBuffer fboSwapA;
	private TextureHistory history;
	private MaskCompositeFilter compositeFilter;
	/**
	 * Texture that onDrawFrame shows in blur mode, written by renderBlurPasses,
	 * renderBlurFrame(true) and reloadProject.
	 */
	private int currentTextureId;
	/**
	 * Target of the current eraser stroke. Each new stroke hands the old buffer to EraserHelper as
	 * eraseTarget and starts a fresh one, so undo can go back to the old texture.
	 */
	private FrameBuffer refreshFbo;

	private EraserFilter eraserFilter;
	/**
	 * Pixels by which the eraser brush sits above the finger, from 0 to 20% of baseSize height;
	 * both the preview circle and convertCoordinate subtract it.
	 */
	private float verticalOffset;
	private OverlayRenderer overlayRenderer;

	/**
	 * Remembers that the zoom has already snapped to 100%, so the vibration fires once per
	 * crossing and not on every scale event.
	 */
	private boolean zoomedIn;

	/**
	 * Eraser seek bar values, kept here because the two seek bars are reused for size/offset and
	 * hardness/opacity depending on the selected tab.
	 */
	private int eraseBrushProgress;
	private int eraseOffsetProgress;
	private int eraseOpacityProgress;
	private int eraseHardnessProgress;
	/**
	 * Logs a successful OpenCV load; for any other status it leaves handling to
	 * BaseLoaderCallback.
	 */
	private BaseLoaderCallback openCvCallback = new BaseLoaderCallback(this) {
		@Override
		public void onManagerConnected(int status) {
			switch (status) {
				case LoaderCallbackInterface.SUCCESS: {
					Log.i(TAG, "OpenCV loaded successfully");
				}
				break;
				default: {
					super.onManagerConnected(status);
				}
				break;
			}
		}
	};
	/**
	 * tempFbo is bound at full bitmap size for readbacks. reloadFbo holds the source image redrawn
	 * by reloadProject.
	 */
	private FrameBuffer tempFbo = new FrameBuffer();
	private FrameBuffer reloadFbo = new FrameBuffer();
	private String imagePath;
	private TipsDialog tipsDialog;
	/**
	 * Set by eraser finger-down; the next eraser frame clears it and starts a new stroke target.
	 */
	private boolean touchingDown;
	/**
	 * Set by eraser finger-up; the next eraser frame records the finished stroke in EraserHelper's
	 * history and clears it.
	 */
	private boolean guideRequested;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blur);
		ButterKnife.bind(this);
		WindowInsetsHelper.getInstance().applyFullScreen(this);
		// Moves topLayout down by the lowest notch bottom among the reported cutouts; for example
		// rects ending at 80 and 120 give a top margin of 120.
		WindowInsetsHelper.getInstance().requestNotchInfo(this, new NotchScreen.ResizeListener() {
			@Override
			public void onResult(NotchScreen.ResizeResult resizeResult) {
				Log.i(TAG, "Is this screen notch? " + resizeResult.hasNotch);

				if (resizeResult.hasNotch) {
					int maxBottom = 0;
					for (Rect rect : resizeResult.notchRects) {
						Log.i(TAG, "notch screen Rect =  " + rect.toShortString());
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topLayout
								.getLayoutParams();
						maxBottom = Math.max(maxBottom, rect.bottom);
						layoutParams.topMargin = maxBottom;
						topLayout.setLayoutParams(layoutParams);

					}
				}
			}
		});
		surfaceView.setRenderCallback(this);
		// Shared history singleton; initSubviews sets its textures and listeners.
		history = TextureHistory.instance;
		// Starts with no blur chosen, which disables the eraser entry and hides the blur menu.
		setBlurType(-1, true);
		// Read only for the EXIF rotation check in loadBitmaps.
		imagePath = EditHistory.instance.currentPath;

		projectId = getIntent().getLongExtra("projectId", 0);
		project = DataManager.getInstance().findProjectById(projectId);
		if (project != null) {
			// Marks the project as unsaved, so Home asks for confirmation until openResultActivity
			// sets it back.
			project.saved = false;
		}
		entryType = getIntent().getIntExtra("type", 0);

		// Posting to tabContent defers setup until layout has run, so container reports its real
		// size to loadBitmaps.
		tabContent.post(this::delayedInit);

		loadingDialog = new LoadingDialog(this);
		// This dialog is dismissed after the first blur pass in initSubviews, or by one of the
		// failure paths.
		loadingDialog.show();
	}

	@Override
	protected void onDestroy() {
		// Views are cleared before any bitmap is recycled, so they never draw a recycled bitmap.
		if (backImageView != null) {
			backImageView.setImageBitmap(null);
		}
		if (portraitView != null) {
			portraitView.setImageBitmap(null);
		}
		// originalBitmap and editBitmap are recycled only when EditHistory does not also hold
		// them, since that shared history keeps using its own bitmaps.
		if (originalBitmap != EditHistory.instance.getSourceBitmap()
				&& originalBitmap != EditHistory.instance.getCurrentBitmap())
			if (originalBitmap != null && !originalBitmap.isRecycled()) {
				originalBitmap.recycle();
			}
		if (editBitmap != EditHistory.instance.currentBitmap && originalBitmap != EditHistory.instance.getCurrentBitmap())
			if (editBitmap != null && !editBitmap.isRecycled()) {
				editBitmap.recycle();
			}
		if (portraitBitmap != null && !portraitBitmap.isRecycled()) {
			portraitBitmap.recycle();
		}
		history.release();

		if (surfaceView != null) {
			surfaceView.release();
		}
		if (fboSwapA != null) {
			fboSwapA.release();
		}
		// Deletes the current blur texture, then releases every FBO, filter and texture created on
		// the GL thread.
		glDeleteTextures(1, new int[]{currentTextureId}, 0);
		if (reloadFbo != null) {
			reloadFbo.release();
		}
		if (eraserFilter != null) {
			eraserFilter.release();
		}
		if (compositeFilter != null) {
			compositeFilter.release();
		}
		if (overlayRenderer != null) {
			overlayRenderer.release();
		}
		if (surfaceTexture != null) {
			surfaceTexture.release();
		}
		if (blurPassA != null) {
			blurPassA.release();
		}
		if (blurPassB != null) {
			blurPassB.release();
		}
		if (blurPassC != null) {
			blurPassC.release();
		}
		if (blurPassD != null) {
			blurPassD.release();
		}
		if (blurPassE != null) {
			blurPassE.release();
		}
		if (refreshFbo != null) {
			refreshFbo.release();
		}
		if (fboA != null) {
			fboA.release();
		}
		if (fboB != null) {
			fboB.release();
		}
		if (fboC != null) {
			fboC.release();
		}
		if (tempFbo != null) {
			tempFbo.release();
		}
		// Drops the eraser masks and textures held by the shared EraserHelper.
		EraserHelper.instance.release(true);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Uses the OpenCV library bundled in the app when it loads; otherwise asks the OpenCV
		// Manager, and both paths end in openCvCallback.
		if (!OpenCVLoader.initDebug()) {
			Log.d(TAG, "Internal OpenCV library not found. Using OpenCV Manager for initialization");
			OpenCVLoader
					.initAsync("3.0.0", this, openCvCallback);
		} else {
			Log.d(TAG, "OpenCV library found inside package. Using it!");
			openCvCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
		}
	}

	private void delayedInit() {
		// Loads on a background thread after 160 ms; loadBitmaps moves back to the UI thread for
		// the view work.
		ThreadHelper.runInBackgroundDelayed(this::loadBitmaps, 160);
	}

	public void loadBitmaps() {
		// Aspect ratio of the project image. An EXIF rotation of 90 or 270 swaps the sides, so
		// 4000x3000 rotated 90 gives 0.75 instead of 1.33.
		float imageRatio = (float) project.tempWidth / project.tempHeight;
		if (ImageUtils.readExifRotation(imagePath) % 180 != 0) {
			imageRatio = (float) project.tempHeight / project.tempWidth;
		}
		Dimension containerSize = new Dimension(container.getWidth(), container.getHeight());
		// fitRect fits that ratio inside the container; the three rects are equal at this point.
		baseSize = ImageUtils.fitRect(containerSize.width, containerSize.height, imageRatio);
		displaySize = ImageUtils.fitRect(containerSize.width, containerSize.height, imageRatio);
		this.containerSize = ImageUtils.fitRect(containerSize.width, containerSize.height, imageRatio);
		centerPoint = new PointF(baseSize.width / 2f, baseSize.height / 2f);
		// The shape starts at the centre of the fitted image.
		currentStroke = new PointStep(new PointF(centerPoint.x, centerPoint.y), 1, 0);
		originalBitmap = EditHistory.instance.getCurrentBitmap();
		editBitmap = originalBitmap;
		// A missing current bitmap is treated as an out-of-memory case and closes the screen.
		if (originalBitmap == null) {
			finishWithMemoryError();
			return;
		}
		ThreadHelper.runOnUi(this::initSubviews);
	}

	private void finishWithMemoryError() {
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
	 * Runs on the GL thread. It rebuilds surfaceTexture on the eraser base texture and resets the
	 * brush; the brush size is a fraction of the surface width.
	 */
	private void setGLParamsOnGLThread(boolean first) {
		Log.e(TAG, "setGLParamsOnGLThread: " + first);
		if (surfaceTexture != null) {
			surfaceTexture.release();
		}
		surfaceTexture = new SurfaceTexture(EraserHelper.instance.baseTextureId);
		eraserFilter.endPath();
		eraserFilter.setOpacity(1f);
		eraserFilter.setHardness(0.7f);
		float aspectRatio = surfaceView.getWidth() / (float) surfaceView.getHeight();
		//设置图片展示比例的的拉伸
		eraserFilter.setAspectRatio(aspectRatio);
		// The first call uses 7.5% of baseSize width. Later calls use eraseBrushProgress/800 +
		// 0.01, so progress 35 gives 0.054 of the width.
		if (first) {
			float pixelValueX = baseSize.width * 0.075f / surfaceView.getWidth();
			eraserFilter.setBrushSize(pixelValueX);
			eraserFilter.setMode(0);
		} else {
			float offset = eraseBrushProgress / 800f + 0.01f;
			float pixelValueX = baseSize.width * offset / surfaceView.getWidth();
			eraserFilter.setBrushSize(pixelValueX);

			eraserFilter.setScale(surfaceView.getScaleX());
			// Restore mode (1) unless the erase tab is selected.
			int blurMode = !eraseBtn.isSelected() ? 1 : 0;
			eraserFilter.setMode(blurMode);
		}
	}

	@Override
	public void onSizeChanged2(int width, int height) {
		Log.e(TAG, "onGLSurfaceChanged: " + width + ", " + height);
	}

	/**
	 * Runs on the GL thread when a context exists. It creates each GL object once; the null checks
	 * keep a context re-creation from allocating twice. initSubviews waits for eraserFilter to
	 * know this has run.
	 */
	@Override
	public void onContextReady(GLContext eglCore) {
		Log.e(TAG, "onGLSurfaceCreated: ");
		if (fboSwapA == null) {
			fboSwapA = new FrameBuffer();
		}
		if (eraserFilter == null) {
			eraserFilter = new EraserFilter();
		}
		if (compositeFilter == null) {
			compositeFilter = new MaskCompositeFilter();
		}
		if (overlayRenderer == null) {
			overlayRenderer = new OverlayRenderer();
		}
		if (refreshFbo == null) {
			refreshFbo = new FrameBuffer();
		}
		eraserFilter.setOpacity(1f);
		eraserFilter.setHardness(0.7f);
		if (blurPassA == null) {
			blurPassA = new ShapeMaskFilter();
			blurPassA.init();
		}
		if (blurPassB == null) {
			blurPassB = new BlurStepOneFilter();
			blurPassB.init();
		}
		if (blurPassC == null) {
			blurPassC = new BlurStepTwoFilter();
			blurPassC.init();
		}
		if (blurPassD == null) {
			blurPassD = new BlurBlendFilter();
			blurPassD.init();
		}
		if (blurPassE == null) {
			blurPassE = new ShapePreviewFilter();
			blurPassE.init();
		}
		if (fboA == null) {
			fboA = new FrameBuffer();
		}
		if (fboB == null) {
			fboB = new FrameBuffer();
		}
		if (fboC == null) {
			fboC = new FrameBuffer();
		}
	}

	@Override
	public void onFrameEnd() {
	}

	public void onGLSurfaceDestroyed() {
	}

	@Override
	public void onDrawFrame(SurfaceTexture surfaceTexture) {
		// Nothing is drawn until initSubviews has created the source textures.
		if (!surfaceReady) {
			return;
		}
		if (mode == 0) {
			// While the compare button is held, the untouched original texture replaces the blur
			// result.
			int textureId = showingOriginal ? history.originalTexture : currentTextureId;
			glViewport(0, 0, surfaceView.getWidth(), surfaceView.getHeight());
			// Only shape blur draws the extra preview overlay, and the compositing into fboSwapA
			// is skipped while saving so the readback gets a plain frame.
			boolean blurReady = blurType == 1;
			boolean enableSmart = blurReady && useSmartMask && !saving;

			if (showingOriginal) {
				drawTexture(textureId, false, true);
			} else {
				// getMaskTexture returns -1 when no eraser mask exists for this blur type;
				// otherwise compositeFilter blends the image with that mask.
				if (history.getMaskTexture(blurType) != -1) {
					if (enableSmart) {
						fboSwapA.bind(surfaceView.getWidth(), surfaceView.getHeight());
						compositeFilter.draw(textureId, history.getMaskTexture(blurType), GlUtils.vertexBuffer,
								GlUtils.maskTextureBuffer, GlUtils.textureBuffer);
						fboSwapA.unbind();
					} else {
						compositeFilter.draw(textureId, history.getMaskTexture(blurType), GlUtils.vertexBuffer,
								GlUtils.maskTextureBuffer, GlUtils.textureBuffer);
					}
				} else {
					// When not saving, drawTexture also copies the frame into fboSwapA for the
					// shape preview.
					drawTexture(textureId, !saving, false);
				}
				boolean needUsePortrait;
				// Saving redraws the same frame into tempFbo at full bitmap size so
				// readPixelsAndSave reads the image at its real resolution.
				if (saving) {
					tempFbo.bind(originalBitmap.getWidth(), originalBitmap.getHeight());
					glViewport(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
					// Export to the eraser reads the blur alone, with no mask, because the mask
					// becomes the eraser's editable layer.
					if (exportToErase == 1) {
						drawTexture(textureId, false, false);
						readPixelsAndSave();
						tempFbo.unbind();
						return;
					}
					if (history.getMaskTexture(blurType) != -1) {
						if (enableSmart) {
							fboSwapA.bind(surfaceView.getWidth(), surfaceView.getHeight());
							compositeFilter.draw(textureId, history.getMaskTexture(blurType), GlUtils.vertexBuffer,
									GlUtils.maskTextureBuffer, GlUtils.textureBuffer);
							fboSwapA.unbind();
						} else {
							compositeFilter.draw(textureId, history.getMaskTexture(blurType), GlUtils.vertexBuffer,
									GlUtils.maskTextureBuffer, GlUtils.textureBuffer);
						}
					} else {
						drawTexture(textureId, !saving, false);
					}
					// readPixelsAndSave clears saving; its result decides whether the shape
					// preview is drawn once more after the readback.
					needUsePortrait = readPixelsAndSave();
					tempFbo.unbind();
				} else {
					// Normal screen frames draw the shape preview whenever shape blur is active.
					needUsePortrait = true;
				}
				if (blurReady && useSmartMask && !saving && needUsePortrait) {
					// Draws the shape preview on the screen over the frame that was composited
					// into fboSwapA.
					renderBlurFrame(false, fboSwapA.getTextureId());
				}
			}
		} else if (mode == 1) {
			// Eraser mode: strokes go into refreshFbo at the reduced memory scale, then the
			// composite is drawn to the screen.
			EraserHelper eraserHelper = EraserHelper.instance;
			// memoryScale shrinks the mask; for example a 4000-pixel-wide image at 0.5 gives a
			// 2000-pixel mask.
			int fromWidth = (int) (editBitmap.getWidth() * eraserHelper.memoryScale);
			int fromHeight = (int) (editBitmap.getHeight() * eraserHelper.memoryScale);
			// First frame of a new stroke: the mask from before the stroke becomes
			// pendingTextureId and the old target goes to EraserHelper, so undo and a pinch
			// rollback can go back to it.
			if (touchingDown) {
				touchingDown = false;
				//开始涂抹后
				eraserHelper.pendingTextureId = eraserHelper.prevTextureId;
				eraserHelper.eraseTarget = refreshFbo;
				refreshFbo = new FrameBuffer();
			}
			refreshFbo.bind(fromWidth, fromHeight);
			glViewport(0, 0, fromWidth, fromHeight);
			// Draws the base image, the previous mask and the current path into the new mask.
			eraserFilter.draw(eraserHelper.baseTextureId, eraserHelper.prevTextureId, GlUtils.vertexBuffer, GlUtils.textureBuffer,
					GlUtils.textureBuffer);
			Bitmap bitmap = null;
			if (saving) {
				// Saving without pendingSave: the mask is read at memory size and scaled to the
				// view size, and becomes the new mask file for the blur.
				if (!pendingSave) {
					fromWidth = (int) (editBitmap.getWidth() * EraserHelper.instance.memoryScale);
					fromHeight = (int) (editBitmap.getHeight() * EraserHelper.instance.memoryScale);
					ByteBuffer buffer = TextBuilder.allocateBuffer(fromWidth, fromHeight, 4, 0);
					glReadPixels(0, 0, fromWidth, fromHeight, GL_RGBA, GL_UNSIGNED_BYTE, buffer);
					bitmap = createBitmap(fromWidth, fromHeight, Bitmap.Config.ARGB_8888);
					bitmap.copyPixelsFromBuffer(buffer);
					bitmap = ImageUtils.scaleBitmap(bitmap, surfaceView.getWidth(), surfaceView.getHeight());
					bitmap = ImageUtils.flipHorizontal(bitmap);
					bitmap = ImageUtils.flipHorizontal(bitmap);
				}
			}
			refreshFbo.unbind();
			// The new mask becomes the input for the next frame, which is how strokes build up.
			eraserHelper.prevTextureId = refreshFbo.getTextureId();
			// After finger-up, the stroke goes to the erase or restore history depending on the
			// filter mode.
			if (guideRequested) {
				if (eraserFilter.mode == 0) {
					EraserHelper.instance.recordErase(eraserHelper.eraseTarget, refreshFbo, eraserHelper.pendingTextureId, eraserHelper.prevTextureId);
				} else {
					EraserHelper.instance.recordRestore(eraserHelper.eraseTarget, refreshFbo, eraserHelper.pendingTextureId, eraserHelper.prevTextureId);
				}
				guideRequested = false;
			}
			if (saving) {
				// The final composite is rendered at full bitmap size for the readback.
				tempFbo.bind(editBitmap.getWidth(), editBitmap.getHeight());
				glViewport(0, 0, editBitmap.getWidth(), editBitmap.getHeight());
				compositeFilter.draw(eraserHelper.baseTextureId, eraserHelper.prevTextureId, GlUtils.vertexBuffer, GlUtils.textureBuffer,
						GlUtils.textureBuffer);
				// Cleared here so this frame is read back only once.
				saving = false;
				if (pendingSave) {
					int width = editBitmap.getWidth();
					int height = editBitmap.getHeight();
					ByteBuffer buffer = TextBuilder.allocateBuffer(width, height, 4, 0);
					glReadPixels(0, 0, width, height, GL_RGBA, GL_UNSIGNED_BYTE, buffer);
					bitmap = createBitmap(width, height, Bitmap.Config.ARGB_8888);
					bitmap.copyPixelsFromBuffer(buffer);
					// A 180-degree turn plus a horizontal flip flips the rows vertically, turning
					// GL's bottom-up rows into bitmap order.
					bitmap = ImageUtils.rotateBitmap(bitmap, 180);
					Bitmap reverse = ImageUtils.flipHorizontal(bitmap);
					Bitmap merge = createBitmap(reverse.getWidth(), reverse
							.getHeight(), reverse.getConfig());
					Canvas canvas = new Canvas(merge);
					// editBitmap is drawn under the composite so transparent pixels show the image
					// instead of black.
					canvas.drawBitmap(editBitmap, new Rect(0, 0, editBitmap.getWidth(), editBitmap.getHeight()),
							new Rect(0, 0, reverse.getWidth(), reverse.getHeight()), null);
					canvas.drawBitmap(reverse, new Rect(0, 0, reverse.getWidth(), reverse.getHeight()),
							new Rect(0, 0, reverse.getWidth(), reverse.getHeight()), null);
					pendingSave = false;
					project.saveProject(merge);

					if (!reverse.isRecycled()) {
						reverse.recycle();
					}
					if (!merge.isRecycled()) {
						merge.recycle();
					}
					// Back on the UI thread. VIP users go straight to the result; others see an ad
					// on the 1st, 4th and 7th save of each 24-hour window, and the counter resets
					// once the window has passed.
					ThreadHelper.runOnUiDelayed(() -> {
						if (saveLoadingDialog != null) {
							saveLoadingDialog.dismiss();
						}
						if (VipManager.isVip()) {
							openResultActivity();
							return;
						}
						long now = System.currentTimeMillis();
						long lastTime = PrefsManager.getInstance().getPrefs().getLong("lastPopAdTime", 0);
						// 24 * 60 * 60 * 1000 is one day in milliseconds; once more than a day has
						// passed, the window restarts with a save count of 0.
						if ((now - lastTime) > 24 * 60 * 60 * 1000) {
							PrefsManager.getInstance().getPrefs().putLong("lastPopAdTime", now);
							PrefsManager.getInstance().getPrefs().putInt("saveTime", 0);
						}
						int saveTime = PrefsManager.getInstance().getPrefs().getInt("saveTime", 0);
						saveTime++;
						PrefsManager.getInstance().getPrefs().putInt("saveTime", saveTime);
						if (saveTime == 1 || saveTime == 4 || saveTime == 7) {
							if (!AdManager.getInstance().showInterstitial(mainContainer, null,
									new BlurFinishListener(this))) {
								openResultActivity();
							}
						} else {
							openResultActivity();
						}
					}, 0);
				} else if (bitmap != null) {
					// The new mask is stored as a timestamped PNG, and a step holding the old and
					// new mask paths goes on the undo stack.
					tempPath = ImageUtils.getRetouchDir(".temp") + ImageUtils.formatTimestamp() + "-eraser"
							+ ".png";
					ImageUtils.saveBitmap(bitmap, tempPath);
					int t = blurType;
					String prev = history.getMaskPath(t);
					LabelStep step = new LabelStep(t, prev, tempPath);
					history.undoStack.add(step);
					history.notifyStackChanged();
					Bitmap b = bitmap;
					// Switches back to blur mode first, then applies the mask file on a background
					// thread.
					ThreadHelper.runOnUiDelayed(() -> {
						setMode(0);
						ThreadHelper.runInBackground(() -> onEraseResult(b));
					}, 0);
				} else {
					// Shown when no mask bitmap was produced.
					ThreadHelper.runOnUiDelayed(() -> {
						if (saveLoadingDialog != null) {
							saveLoadingDialog.dismiss();
						}
						ToastUtil.show(R.string.MemoryLimited, Toast.LENGTH_SHORT);
					}, 0);
				}
				tempFbo.unbind();
			}
			// Draws the composite to the screen at view size, whether or not this frame saved.
			glViewport(0, 0, surfaceView.getWidth(), surfaceView.getHeight());
			compositeFilter.draw(eraserHelper.baseTextureId, eraserHelper.prevTextureId, GlUtils.vertexBuffer, GlUtils.textureBuffer,
					GlUtils.textureBuffer);
		}
	}

	/**
	 * Switches the visible tools and touch handler between blur (0) and eraser (1); any other
	 * value changes nothing.
	 */
	private void setMode(int mode) {
		if (mode == 0) {
			this.mode = mode;
			blurTools.setVisibility(View.VISIBLE);
			eraserTools.setVisibility(View.GONE);
			touchBlurView.setVisibility(View.VISIBLE);
			touchEraserView.setVisibility(View.GONE);
			tvBlurIntensity.setText(R.string.Blur);
			tvBlurSmooth.setText(R.string.Transition);
			// Normal and smart blur have no transition control.
			if (blurType == 0 || blurType == 2) {
				blurSmoothMenu.setVisibility(View.GONE);
			}
			intensitySeekBar.setProgress(intensity);
			smoothSeekBar.setProgress(smoothness);
			// Leaving the eraser frees its textures on the GL thread, where they were created.
			surfaceView.queueEvent(() -> {
				EraserHelper.instance.release(true);
			});
			// The undo and redo buttons show the blur history again.
			ivUndo.setSelected(!history.undoStack.empty());
			ivRedo.setSelected(!history.redoStack.empty());
			tabReverse.setVisibility(blurType == 1 ? View.VISIBLE : View.INVISIBLE);
			resetZoom();
		} else if (mode == 1) {
			this.mode = mode;
			blurTools.setVisibility(View.GONE);
			eraserTools.setVisibility(View.VISIBLE);
			touchBlurView.setVisibility(View.GONE);
			touchEraserView.setVisibility(View.VISIBLE);

			intensitySeekBar.setVisibility(View.VISIBLE);
			blurSmoothMenu.setVisibility(View.VISIBLE);

			// Eraser defaults each time the eraser opens: size 35, offset 0, opacity 100, hardness
			// 70.
			eraseBrushProgress = 35;
			eraseOffsetProgress = 0;
			eraseOpacityProgress = 100;
			eraseHardnessProgress = 70;

			// easeCurve(1, ...) returns 1, so the preview circle starts fully opaque.
			offsetBigView.setOpacity(easeCurve(1f, 0.3f, 0.2f));
			verticalOffset = 0;
			// Preview circle diameter is (35/800 + 0.01) of baseSize width; at 1000 px that is 53
			// px.
			offsetBigView.setSize((int) ((eraseBrushProgress / 800f + 0.01f) * baseSize.width));
			offsetBigView.setHardness(eraseHardnessProgress / 100f);
			switchToErase(true);
			// The eraser history starts empty, so both buttons are shown off.
			ivUndo.setSelected(false);
			ivRedo.setSelected(false);
			tabReverse.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Selects the erase tab. A repeat tap returns early unless first is true, which setMode uses
	 * to force the labels and seek bar values.
	 */
	private void switchToErase(boolean first) {
		if (ivErase.isSelected() && !first) {
			return;
		}
		// The seek bars hold hardness and opacity while the settings tab is open, so their labels
		// and values are put back to size and offset.
		if (ivSetting.isSelected() || first) {
			tvBlurIntensity.setText(R.string.Size);
			tvBlurSmooth.setText(R.string.Offset);
			selectEraserTab(ivErase);
			intensitySeekBar.setProgress(eraseBrushProgress);
			smoothSeekBar.setProgress(eraseOffsetProgress);
		} else {
			selectEraserTab(ivErase);
		}
		// Ending the path keeps the new mode from continuing the previous stroke; mode 0 erases.
		surfaceView.queueEvent(() -> {
			eraserFilter.endPath();
			eraserFilter.setMode(0);
		});
	}

	/**
	 * Builds the screen once the GL objects exist. It sizes the overlaid views, installs every
	 * listener, makes sure the eraser bitmaps exist, and queues creation of the source textures.
	 */
	private void initSubviews() {
		if (retryCount > 3) {
			runOnUiThread(() -> {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				ToastUtil.show(R.string.MemoryLimited, Toast.LENGTH_LONG);
				setResult(RESULT_CANCELED);
				finish();
			});
			return;
		}
		// onContextReady has not run yet, so this tries again in one second.
		if (eraserFilter == null) {
			ThreadHelper.runOnUiDelayed(() -> {
				retryCount++;
				initSubviews();
			}, 1000);
			return;
		}
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceView
				.getLayoutParams();
		// The surface, the back image, the portrait overlay, the blur touch view and the compare
		// image share one layout, so their pixels line up.
		lp.width = displaySize.wInt();
		lp.height = displaySize.hInt();
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);

		backImageView.setLayoutParams(lp);
		surfaceView.setLayoutParams(lp);
		portraitView.setLayoutParams(lp);
		touchBlurView.setLayoutParams(lp);
		imageView.setLayoutParams(lp);
		imageView.setImageBitmap(this.editBitmap);
		backImageView.setImageBitmap(this.originalBitmap);
		blurIntensityValue = 40;
		intensity = 40;
		intensitySeekBar.setProgress(intensity);
		intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// True when this drag started the smart segmentation; the rest of that drag's
			// callbacks do nothing.
			boolean smartStarted = false;
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Blur mode: shape blur skips live updates and redraws on release; the others
				// redraw at most every 100 ms without recording history.
				if (mode == 0) {
					if (smartStarted) {
						return;
					}
					if (!fromUser) {
						return;
					}
					drawAgain = true;
					intensity = progress;
					smoothness = smoothSeekBar.getProgress();

					long currentTime = System.currentTimeMillis();
					if (blurType == 1) {
						return;
					}
					if (currentTime - lastUpdateTime > 100) {
						// doBlurOperate takes its blur strength from the third argument, here the
						// new intensity.
						doBlurOperate(blurType, blurIntensityValue, intensity, smoothness, smoothness, shapeIndex,
								shapeIndex, reverse, reverse, currentStroke, currentStroke, false);
						lastUpdateTime = currentTime;
					}
				} else {
					if (!fromUser) {
						return;
					}
					// Eraser settings tab: the bar sets hardness from 0 to 1, and the preview
					// circle is shown at the centre of tabContent.
					if (ivSetting.isSelected()) {
						eraseHardnessProgress = progress;
						float f = progress / 100f;
						offsetBigView.setHardness(f);
						updateOffsetPosition(tabContent.getWidth() / 2f, tabContent.getHeight() / 2f);

						surfaceView.queueEvent(() -> eraserFilter.setHardness(f));
					} else {
						eraseBrushProgress = progress;
						// Brush width as a fraction of the image: progress 80 gives 0.11, that is
						// 110 px on a 1000-px-wide image, and 0.11 of the surface width when it is
						// also 1000 px.
						float offset = progress / 800f + 0.01f;
						offsetBigView.setSize((int) (baseSize.width * offset));
						updateOffsetPosition(tabContent.getWidth() / 2f, tabContent.getHeight() / 2f);
						float pixelValueX = baseSize.width * offset / surfaceView.getWidth();
						surfaceView.queueEvent(() -> eraserFilter.setBrushSize(pixelValueX));
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (mode == 0) {
					tvErase.setEnabled(true);
					toEraseBtn.setEnabled(true);
					btnToErase.setEnabled(true);
					smartStarted = false;
					// Smart blur with no segmentation result yet: dragging the bar starts
					// segmentation again and records a smart step, like tapping the smart button.
					if (blurType == 2 && (portraitBitmap == null || portraitBitmap.isRecycled())) {
						intensity = intensitySeekBar.getProgress();
						smoothness = smoothSeekBar.getProgress();
						drawAgain = true;
						Analytics.logEvent("主编辑页面_模糊_智能模糊");
						smartLoadingDialog = new LoadingDialog(BlurActivity.this);
						smartLoadingDialog.setCancelable(false);
						smartLoadingDialog.show();
						history.addSmartStep(blurType, intensity, 40, smoothness, 60);
						setBlurType(2, true);
						loadPortraitBitmap();
						smartStarted = true;
					} else {
						// Remembers the value at drag start as the first blur argument for the
						// history step.
						blurIntensityValue = seekBar.getProgress();
						if (blurIvList.size() > 3) {
							blurIvList.get(3)
									.setEnabled(true);
							blurTvList.get(3)
									.setEnabled(true);
						}
					}
				} else {
					offsetBigView.setVisibility(View.VISIBLE);
					offsetSmallView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mode == 0) {
					if (smartStarted) {
						return;
					}
					// Release records one history step and redraws at the final value.
					doBlurOperate(blurType, blurIntensityValue, intensity, smoothness, smoothness, shapeIndex,
							shapeIndex, reverse, reverse, currentStroke, currentStroke, true);
				} else {
					offsetBigView.setVisibility(View.INVISIBLE);
					offsetSmallView.setVisibility(View.INVISIBLE);
				}
			}
		});

		smoothness = 60;
		smoothSeekBar.setProgress(smoothness);
		smoothSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (mode == 0) {
					if (!fromUser) {
						return;
					}
					drawAgain = true;
					smoothness = progress;
					intensity = intensitySeekBar.getProgress();
					// Shape blur previews the transition alone: renderBlurFrame(true) draws into
					// fboB and makes that the displayed texture.
					if (blurType == 1) {
						surfaceView.queueEvent(() -> renderBlurFrame(true, fboA.getTextureId()));
						return;
					}
					long currentTime = System.currentTimeMillis();
					if (currentTime - lastUpdateTime > 100) {
						doBlurOperate(blurType, intensity, intensity, smoothnessBackup, smoothness, shapeIndex,
								shapeIndex, reverse, reverse, currentStroke, currentStroke, false);
						lastUpdateTime = currentTime;
					}
				} else {
					if (ivSetting.isSelected()) {
						eraseOpacityProgress = progress;
						// Opacity eases below 0.3 so it never drops under 0.2.
						float f = easeCurve(progress / 100f, 0.3f, 0.2f);
						offsetBigView.setOpacity(f);
						updateOffsetPosition(tabContent.getWidth() / 2f, tabContent.getHeight() / 2f);

						surfaceView.queueEvent(() -> eraserFilter.setOpacity(f));
					} else {
						eraseOffsetProgress = progress;
						// Vertical brush offset: progress 50 on a 1000-px-high image gives 1000 *
						// 0.5 * 0.2 = 100 px.
						verticalOffset = baseSize.height * (progress / 100f * 0.2f);
						updateOffsetPosition(tabContent.getWidth() / 2f, tabContent.getHeight() / 2f);
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (mode == 0) {
					tvErase.setEnabled(true);
					toEraseBtn.setEnabled(true);
					btnToErase.setEnabled(true);
					smoothnessBackup = seekBar.getProgress();
					if (blurIvList.size() > 3) {
						blurIvList.get(3)
								.setEnabled(true);
						blurTvList.get(3)
								.setEnabled(true);
					}
				} else {
					offsetBigView.setVisibility(View.VISIBLE);
					offsetSmallView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mode == 0) {
					doBlurOperate(blurType, intensity, intensity, smoothnessBackup, smoothness, shapeIndex,
							shapeIndex, reverse, reverse, currentStroke, currentStroke, true);
				} else {
					offsetBigView.setVisibility(View.INVISIBLE);
					offsetSmallView.setVisibility(View.INVISIBLE);
				}
			}
		});
		// For each blur kind, undo goes back to the step's previous blur type with its old values,
		// and redo to that kind with its new values.
		history.blurListener = new TextureHistory.OperationListener() {
			@Override
			public void onRedo(EditStep step) {
				setBlurType(0, false);
				setMaskBlurState((ToolStep) step, false);
			}

			@Override
			public void onUndo(EditStep step) {
				ToolStep blurStep = (ToolStep) step;
				setBlurType(blurStep.prevBlurType, false);
				setMaskBlurState(blurStep, true);
			}
		};
		history.smartBlurListener = new TextureHistory.OperationListener() {
			@Override
			public void onRedo(EditStep step) {
				setBlurType(2, false);
				setMaskBlurState((ToolStep) step, false);
			}

			@Override
			public void onUndo(EditStep step) {
				ToolStep blurStep = (ToolStep) step;
				setBlurType(blurStep.prevBlurType, false);
				setMaskBlurState(blurStep, true);
			}
		};
		// Mask steps: redo applies label.text and undo applies label.key as the mask path for blur
		// type label.count.
		history.eraseListener = new TextureHistory.OperationListener() {
			@Override
			public void onRedo(EditStep step) {
				LabelStep label = (LabelStep) step;
				setLabelAndRefresh(label.count, label.text);
			}

			@Override
			public void onUndo(EditStep step) {
				LabelStep label = (LabelStep) step;
				setLabelAndRefresh(label.count, label.key);
			}
		};
		history.shapeBlurListener = new TextureHistory.OperationListener() {
			@Override
			public void onRedo(EditStep step) {
				setBlurType(1, false);
				setMaskBlurState((ToolStep) step, false);
			}

			@Override
			public void onUndo(EditStep step) {
				ToolStep blurStep = (ToolStep) step;
				setBlurType(blurStep.prevBlurType, false);
				setMaskBlurState(blurStep, true);
			}
		};
		history.changeListener = this::onSmartResult;
		// Eraser two-finger pan moves the three stacked views together. It snaps the image centre
		// to the tabContent centre within 10dp and returns 1 when X snaps and 2 when Y snaps; Y
		// wins when both snap.
		touchEraserView.twoTouchListener = new TouchEventView.TwoTouchListener() {
			@Override
			public int onPan(float deltaX, float deltaY) {
				int result = 0;
				float finalTranslationX = surfaceView.getTranslationX() + deltaX;
				float finalTranslationY = surfaceView.getTranslationY() + deltaY;
				float centerX = tabContent.getWidth() / 2;
				float centerY = tabContent.getHeight() / 2;
				float snap = DisplayUtil.dp2px(10.0F);

				int left = surfaceView.getLeft();
				float surfaceViewCenterX = surfaceView.getWidth() / 2 + left + finalTranslationX;
				int top = surfaceView.getTop();
				float surfaceViewCenterY = surfaceView.getHeight() / 2 + top + finalTranslationY;
				if (Math.abs(surfaceViewCenterX - centerX) < snap) {
					finalTranslationX = centerX - surfaceView.getWidth() / 2 - surfaceView.getLeft();
					result = 1;
				}
				if (Math.abs(surfaceViewCenterY - centerY) < snap) {
					finalTranslationY = centerY - surfaceView.getHeight() / 2 - surfaceView.getTop();
					result = 2;
				}
				surfaceView.setTranslationX(finalTranslationX);
				surfaceView.setTranslationY(finalTranslationY);
				backImageView.setTranslationX(finalTranslationX);
				backImageView.setTranslationY(finalTranslationY);
				portraitView.setTranslationX(finalTranslationX);
				portraitView.setTranslationY(finalTranslationY);
				return result;
			}

			@Override
			public void onScale(float scale) {
				// The smallest zoom keeps the shorter side at least 30dp; at a 1000-px side and
				// 90-px 30dp the minimum is 0.09.
				float minScale = (float) DisplayUtil.dp2px(30.0F) / (surfaceView.getWidth() > surfaceView.getHeight() ?
						surfaceView.getHeight() : surfaceView.getWidth());
				touchEraserView.minScale = minScale;
				float realScale = scale < minScale ? minScale : scale;
				if (Float.isNaN(realScale) || Float.isInfinite(realScale) || realScale <= 0) {
					realScale = 1;
				}
				int percent = (int) (realScale * 100);
				if (percent > 100) {
					ivReset.setSelected(false);
				} else {
					ivReset.setSelected(true);
				}
				tvToast.show("Zoom " + percent + "%");

				// AppState.scaleX stores zoom minus 1, so 0 means no zoom; reaching exactly 100%
				// vibrates once.
				if (percent == 100) {
					AppState.scaleX = 0;
					if (!zoomedIn) {
						zoomedIn = true;
						VibrateHelper.vibrate();
					}
				} else {
					AppState.scaleX = realScale - 1;
					zoomedIn = false;
				}
				ivReset.setVisibility(View.VISIBLE);
				surfaceView.setScaleX(realScale);
				surfaceView.setScaleY(realScale);
				backImageView.setScaleX(realScale);
				backImageView.setScaleY(realScale);
				portraitView.setScaleY(realScale);
				portraitView.setScaleX(realScale);

				// The brush is scaled on the GL thread so strokes keep their on-screen size.
				surfaceView.queueEvent(BlurActivity.this::updateZoomScale);
			}

			@Override
			public void onPinchEnd() {
				// A pinch that ends at 100% puts the translations back to zero as well.
				if (AppState.scaleX != 0) {
					ivReset.setVisibility(View.VISIBLE);
				} else {
					resetZoom();
				}
			}

			@Override
			public boolean onRotate(float deltaDeg) {
				return false;
			}

			@Override
			public void onPinchStart() {
				offsetBigView.setVisibility(View.INVISIBLE);
				offsetSmallView.setVisibility(View.INVISIBLE);
				touchingDown = false;
				surfaceView.queueEvent(() -> {
					double dis = Math.pow(downPoint.x - lastPoint.x, 2) + Math.pow
							(downPoint.y - lastPoint.y, 2);
					dis = Math.pow(dis, 0.5);
					Log.e(TAG, "onDoubleDown: " + downPoint.toString() + lastPoint.toString() + dis);
					if (dis < DisplayUtil.dp2px(10.0F)) {
						EraserHelper eraserHelper = EraserHelper.instance;
						eraserHelper.prevTextureId = eraserHelper.pendingTextureId;
					}
					eraserFilter.endPath();
					surfaceView.requestRender(surfaceTexture);
				});
			}
		};
		touchEraserView.oneTouchListener = new TouchEventView.OneTouchListener() {
			@Override
			public void onDown(PointF touchPoint) {
				offsetBigView.setVisibility(View.VISIBLE);
				offsetSmallView.setVisibility(View.VISIBLE);

				downPoint = touchPoint;
				lastPoint = touchPoint;
				touchingDown = true;
				updateOffsetPosition(touchPoint.x, touchPoint.y);
				surfaceView.queueEvent(() -> {
					eraserFilter.addPoint(convertCoordinate(BlurActivity.this, touchPoint));
					surfaceView.requestRender(surfaceTexture);
				});
			}

			@Override
			public void onMove(PointF touchPoint) {
				lastPoint = touchPoint;
				updateOffsetPosition(touchPoint.x, touchPoint.y);
				PointF transfer = convertCoordinate(BlurActivity.this, touchPoint);
				Log.d(TAG, "onTouchMove: " + transfer);
				surfaceView.queueEvent(() -> {
					eraserFilter.addPoint(transfer);
					surfaceView.requestRender(surfaceTexture);
				});
			}

			@Override
			public void onUp(PointF touchPoint) {
				offsetBigView.setVisibility(View.INVISIBLE);
				offsetSmallView.setVisibility(View.INVISIBLE);
				touchingDown = false;
				guideRequested = true;
				surfaceView.queueEvent(() -> {
					eraserFilter.endPath();
					surfaceView.requestRender(surfaceTexture);
				});
			}
		};
		// Blur-mode single touch. With no blur chosen the gesture does nothing and finger-up shows
		// a hint; shape blur moves the shape centre and records a step on release.
		touchBlurView.oneTouchListener = new TouchEventView.OneTouchListener() {
			boolean noFunction;

			@Override
			public void onDown(PointF touchPoint) {
				if (blurType == -1) {
					noFunction = true;
					return;
				}
				Log.e(TAG, "onTouchDown: " + touchPoint.x + "," + touchPoint.y);
				if (blurType == 1) {
					strokeStart = new PointStep(currentStroke);
				}
			}

			@Override
			public void onMove(PointF touchPoint) {
				if (noFunction) {
					return;
				}
				Log.e(TAG, "onTouchDown: " + touchPoint.x + "," + touchPoint.y);
				if (blurType == 1) {
					// touchBlurView shares the surface layout, so its coordinates are surface
					// pixels, as the shaders expect.
					currentStroke.center = touchPoint;
					long time = System.currentTimeMillis();
					if (time - lastUpdateTime > 100) {
						applyBlurPass(brushSize);
						lastUpdateTime = time;
					}
				}
			}

			@Override
			public void onUp(PointF touchPoint) {
				if (noFunction) {
					ToastUtil.show(getString(R.string.selectFunction));
					noFunction = false;
					return;
				}
				Log.e(TAG, "onTouchDown: " + touchPoint.x + "," + touchPoint.y);
				if (blurType == 1) {
					currentStroke.center = touchPoint;
					applyBlurPass(brushSize);
					history.addShapeStep(blurType, intensity, intensity, smoothness, smoothness, shapeIndex,
							shapeIndex, reverse, reverse, strokeStart, currentStroke);
				}
			}
		};

		// Two-finger blur gestures: scale sets the shape scale, rotation adds degrees, and pinch
		// end records the step from strokeStart to currentStroke.
		touchBlurView.twoTouchListener = new TouchEventView.TwoTouchListener() {
			@Override
			public int onPan(float deltaX, float deltaY) {
				Log.e(TAG, "onDoubleTranslation: " + deltaX + "," + deltaY);
				return 0;
			}

			@Override
			public void onScale(float scale) {
				Log.e(TAG, "onDoubleScale: " + scale);
				if (blurType == 1) {
					currentStroke.scale = scale;
					long time = System.currentTimeMillis();
					if (time - lastUpdateTime > 100) {
						applyBlurPass(brushSize);
						lastUpdateTime = time;
					}
				}
			}

			@Override
			public void onPinchEnd() {
				Log.e(TAG, "onDoubleUp: ");
				if (blurType == 1) {
					applyBlurPass(brushSize);
					history.addShapeStep(blurType, intensity, intensity, smoothness, smoothness, shapeIndex,
							shapeIndex, reverse, reverse, strokeStart, currentStroke);
				}
			}

			@Override
			public boolean onRotate(float deltaDeg) {
				if (blurType == 1) {
					currentStroke.rotation += deltaDeg;
					Log.e(TAG, "onDoubleRotate: " + currentStroke.rotation);
					long time = System.currentTimeMillis();
					if (time - lastUpdateTime > 100) {
						applyBlurPass(brushSize);
						lastUpdateTime = time;
					}
				}
				return false;
			}

			@Override
			public void onPinchStart() {
				Log.e(TAG, "onDoubleDown: ");
				if (blurType == 1) {
					strokeStart = new PointStep(currentStroke);
				}
			}
		};
		// Eraser undo moves the mask back to the step's originY texture and target buffer; redo
		// moves it to originX and the source buffer. Both run on the GL thread.
		EraserHelper.instance.eraseListener = new EraserHelper.OnUndoRedoListener() {
			@Override
			public void onUndo(LayerStep step) {
				surfaceView.queueEvent(() -> {
					EraserHelper.instance.prevTextureId = step.originY;
					Log.e(TAG, "onUndo: " + step.originY);
					refreshFbo = step.targetTexture;
					if (fboSwapA == null) {
						fboSwapA = new FrameBuffer();
					}
					surfaceView.requestRender(surfaceTexture);
				});
			}

			@Override
			public void onRedo(LayerStep step) {
				surfaceView.queueEvent(() -> {
					EraserHelper.instance.prevTextureId = step.originX;
					refreshFbo = step.sourceTexture;
					surfaceView.requestRender(surfaceTexture);
				});
			}
		};
		EraserHelper.instance.restoreListener = new EraserHelper.OnUndoRedoListener() {
			@Override
			public void onUndo(LayerStep step) {
				Log.e(TAG, "onUndo: " + step.originY + "," + step.originX);
				surfaceView.queueEvent(() -> {
					EraserHelper.instance.prevTextureId = step.originY;
					refreshFbo = step.targetTexture;
					if (fboSwapA == null) {
						fboSwapA = new FrameBuffer();
					}
					surfaceView.requestRender(surfaceTexture);
				});
			}

			@Override
			public void onRedo(LayerStep step) {
				surfaceView.queueEvent(() -> {
					EraserHelper.instance.prevTextureId = step.originX;
					refreshFbo = step.sourceTexture;
					surfaceView.requestRender(surfaceTexture);
				});
			}
		};
		// Only eraser mode shows the eraser history on the undo and redo buttons.
		EraserHelper.instance.changeListener = new EraserHelper.OnHistoryChangedListener() {
			@Override
			public void onHistoryChanged() {
				if (mode == 1) {
					ThreadHelper.runOnUiDelayed(() -> {
						EraserHelper eraserHelper = EraserHelper.instance;
						ivRedo.setSelected(eraserHelper.redoStack != null && !eraserHelper.redoStack.empty());
						ivUndo.setSelected(eraserHelper.undoStack != null && !eraserHelper.undoStack.empty());
					}, 0);
				}
			}
		};
		EraserHelper eraserHelper = EraserHelper.instance;
		float width = baseSize.width;
		float height = baseSize.height;
		Bitmap maskBitmap = eraserHelper.maskBitmap;
		// Create a fully black eraser mask when none exists yet
		if (maskBitmap == null || maskBitmap.getWidth() <= 0) {
			Log.e("EraserHelper", "init: 重新创建了橡皮擦");
			int maskWidth = (int) width;
			int maskHeight = (int) height;
			eraserHelper.maskBitmap = createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(eraserHelper.maskBitmap);
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setColor(Color.BLACK);
			canvas.drawRect(new Rect(0, 0, maskWidth, maskHeight), paint);
			canvas.save();
		}
		// A transparent bitmap of the same size, made once and kept in EraserHelper.
		if (eraserHelper.blankBitmap == null && width != -1 && height != -1) {
			eraserHelper.blankBitmap = createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(eraserHelper.blankBitmap);
			canvas.drawColor(Color.TRANSPARENT);
			canvas.save();
		}
		// About three frames later, on the GL thread, the original and source textures are made
		// from editBitmap and the surface is sized; one second after that a pass at strength 0
		// draws the first image.
		surfaceView.queueEventDelayed(() -> {
			history.originalTexture = ImageUtils.createTexture(editBitmap, -1, false);
			history.sourceTexture = ImageUtils.createTexture(editBitmap, -1, false);
			surfaceTexture = new SurfaceTexture(history.originalTexture);
			surfaceView.onSurfaceTextureSizeChanged(surfaceTexture, containerSize.wInt(), containerSize.hInt());
			surfaceView.requestRender(surfaceTexture);
			Log.d(TAG, "initSubviews: surfaceview大小  " + surfaceView.getWidth() + "  " + surfaceView.getHeight());
			Log.d(TAG, "initSubviews: originalRect  " + containerSize.wInt() + "  " + containerSize.hInt());
			ThreadHelper.runOnUiDelayed(() -> {
				surfaceReady = true;
				applyBlurPass(0);
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}, 1000);
		}, 3 * 16);
	}

	/**
	 * Starts over from the source bitmap. It swaps in a copy of it, lays out again if the size
	 * changed, clears the segmentation and all settings, and rebuilds the GL textures and eraser
	 * state.
	 */
	private void reloadProject() {
		redrawRequested = true;
		drawAgain = false;
		EditHistory editHistory = EditHistory.instance;
		// A copy, so later edits do not change the source bitmap.
		editHistory.setCurrentBitmap(editHistory.getSourceBitmap().copy(editHistory.getSourceBitmap().getConfig(), true));

		if (originalBitmap != editHistory.currentBitmap) {
			if (originalBitmap != null && !originalBitmap.isRecycled()) {
				originalBitmap.recycle();
			}
		}
		originalBitmap = editHistory.currentBitmap;
		if (editBitmap != editHistory.currentBitmap) {
			if (editBitmap != null && !editBitmap.isRecycled()) {
				editBitmap.recycle();
			}
		}
		editBitmap = originalBitmap;
		// A size different from AppState means the image changed shape, so layout and the shape
		// centre are computed again from the bitmap.
		if ((project.tempHeight != AppState.imageHeight) || (project.tempWidth != AppState.imageWidth)) {
			Bitmap current = editHistory.currentBitmap;
			float imageRatio = current.getWidth() * 1.0f / current.getHeight();
			Dimension containerSize = new Dimension(container.getWidth(), container.getHeight());
			baseSize = ImageUtils.fitRect(containerSize.width, containerSize.height, imageRatio);
			displaySize = ImageUtils.fitRect(containerSize.width, containerSize.height, imageRatio);
			this.containerSize = ImageUtils.fitRect(containerSize.width, containerSize.height, imageRatio);
			centerPoint = new PointF(baseSize.width / 2f, baseSize.height / 2f);
			currentStroke = new PointStep(new PointF(centerPoint.x, centerPoint.y), 1, 0);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView
					.getLayoutParams();
			layoutParams.width = displaySize.wInt();
			layoutParams.height = displaySize.hInt();
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			backImageView.setLayoutParams(layoutParams);
			surfaceView.setLayoutParams(layoutParams);
			portraitView.setLayoutParams(layoutParams);
			touchBlurView.setLayoutParams(layoutParams);
			imageView.setLayoutParams(layoutParams);
		}
		if (this.portraitBitmap != null && !this.portraitBitmap.isRecycled()) {
			this.portraitBitmap.recycle();
		}
		portraitView.setVisibility(View.INVISIBLE);

		AppState.applyProject(project);
		resetZoom();
		setToolsEnabled(false);
		backImageView.setImageBitmap(editHistory.currentBitmap);
		// On the GL thread the source is drawn through the flipped buffer into reloadFbo, and that
		// becomes the displayed texture with zero blur.
		surfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				history.release();
				history.sourceTexture = ImageUtils.createTexture(editHistory.currentBitmap, -1, false);
				history.originalTexture = ImageUtils.createTexture(editHistory.currentBitmap, -1, false);
				reloadFbo.bind(surfaceView.getWidth(), surfaceView.getHeight());
				glViewport(0, 0, surfaceView.getWidth(), surfaceView.getHeight());
				overlayRenderer.draw(null, null, GlUtils.flippedTextureBuffer, null, history.sourceTexture);
				reloadFbo.unbind();
				currentTextureId = reloadFbo.getTextureId();
				resetSeekBars();
				intensity = 0;
				brushSize = 0;
				EraserHelper eraserHelper = EraserHelper.instance;
				eraserHelper.release(false);
				eraserHelper.baseTextureId = ImageUtils.createTexture(editHistory.currentBitmap, -1, false);
				eraserHelper.prevTextureId = ImageUtils.createTexture(eraserHelper.maskBitmap, -1, false);
				surfaceView.requestRender(surfaceTexture);
			}
		});
	}

	private void setToolsEnabled(boolean enabled) {
		tvErase.setEnabled(enabled);
		toEraseBtn.setEnabled(enabled);
		btnToErase.setEnabled(enabled);
	}

	/**
	 * Press-and-hold compare. Blur mode swaps in the original texture; eraser mode shows
	 * editBitmap in imageView over the surface. Returning true keeps the gesture events coming
	 * until release.
	 */
	@OnTouch(R.id.ivContrast)
	boolean touchContrast(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (mode == 0) {
					showingOriginal = true;
					surfaceView.requestRender(surfaceTexture);
				} else {
					imageView.setVisibility(View.VISIBLE);
					surfaceView.setVisibility(View.INVISIBLE);
					backImageView.setVisibility(View.INVISIBLE);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (mode == 0) {
					showingOriginal = false;
					if (blurType == 1) {
						// Shape blur runs the passes again on release, which also redraws the
						// preview.
						applyBlurPass(brushSize);
					} else {
						surfaceView.requestRender(surfaceTexture);
					}
				} else {
					imageView.setVisibility(View.INVISIBLE);
					surfaceView.setVisibility(View.VISIBLE);
					backImageView.setVisibility(View.VISIBLE);
				}
				break;
		}

		return true;
	}

	public void updateZoomScale() {
		// GL thread only, because it touches eraserFilter.
		eraserFilter.setScale(surfaceView.getScaleX());
	}

	/**
	 * Places the small dot (6dp) under the finger and the brush circle above it by verticalOffset.
	 * At x=500, y=800, a 110-px circle and a 100-px offset the circle lands at left 445, top 645.
	 */
	void updateOffsetPosition(float x, float y) {
		float offset = verticalOffset;
		int smallSize = DisplayUtil.dp2px(3.0F) * 2;
		int bigViewSize = offsetBigView.width;
		RelativeLayout.LayoutParams smallParams = new RelativeLayout.LayoutParams(smallSize, smallSize);
		float smallHalf = smallSize / 2;
		smallParams.leftMargin = (int) (x - smallHalf);
		smallParams.topMargin = (int) (y - smallHalf);
		offsetSmallView.setLayoutParams(smallParams);
		RelativeLayout.LayoutParams bigParams = new RelativeLayout.LayoutParams(bigViewSize, bigViewSize);
		float bigHalf = bigViewSize / 2;
		bigParams.leftMargin = (int) (x - bigHalf);
		bigParams.topMargin = (int) (y - bigHalf - offset);
		offsetBigView.setLayoutParams(bigParams);
	}

	// Eases values below the threshold so that the curve starts at start
	private float easeCurve(float x, float threshold, float start) {
		// Values above the threshold pass through, so full opacity 1 stays 1.
		if (x > threshold) {
			return x;
		}
		// The cubic equals start at 0 and threshold at the threshold, so the curve joins the linear
		// part there. With threshold 0.3 and start 0.2, 0.15 maps to 0.2125.
		x = x / threshold;
		return start + (x * (2 * start - threshold) + (2 * threshold - 3 * start)) * x * x;
	}

	/**
	 * Resets pan and zoom on every stacked view and on touchEraserView, so the next pinch starts
	 * from 1, and sends scale 1 to the eraser brush.
	 */
	private void resetZoom() {
		tvToast.hide();
		AppState.scaleX = 0;
		AppState.translationX = 0;
		AppState.translationY = 0;
		ivReset.setVisibility(View.INVISIBLE);
		surfaceView.setTranslationX(0);
		surfaceView.setTranslationY(0);
		backImageView.setTranslationX(0);
		backImageView.setTranslationY(0);
		touchEraserView.setScale(1);
		surfaceView.setScaleX(1);
		surfaceView.setScaleY(1);
		backImageView.setScaleX(1);
		backImageView.setScaleY(1);
		portraitView.setScaleY(1);
		portraitView.setScaleX(1);
		portraitView.setTranslationX(0);
		portraitView.setTranslationY(0);
		surfaceView.queueEvent(() -> {
			if (eraserFilter != null && surfaceView != null) {
				eraserFilter.setScale(surfaceView.getScaleX());
			}
		});
	}

	/*
    模糊设置UI
     */
	private void setBlurType(int type, boolean reset) {
		blurType = type;
		if (type == -1) {
			setToolsEnabled(false);
		} else {
			setToolsEnabled(true);
		}
		// Selection is by position, so type -1 selects no button and type 3 is never set.
		for (int i = 0; i < blurIvList.size(); i++) {
			boolean selected = i == type;
			blurIvList.get(i)
					.setSelected(selected);
		}
		for (int i = 0; i < blurTvList.size(); i++) {
			boolean selected = i == type;
			blurTvList.get(i)
					.setSelected(selected);
		}
		tabReverse.setVisibility(type == 1 ? View.VISIBLE : View.INVISIBLE);
		// Only shape blur has the transition bar and the reverse switch.
		blurSmoothMenu.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
		portraitView.setVisibility(View.INVISIBLE);

		blurMenu.setVisibility(type == -1 ? View.INVISIBLE : View.VISIBLE);

		if (reset) {
			resetSeekBars();
		}

		if (type == -1) {
			brushSize = 0;
			intensity = 0;
		}
	}

	/**
	 * Restores the blur defaults of 40 and 60. The bars are moved only in blur mode, since in
	 * eraser mode they hold eraser values; brushSize becomes 40.
	 */
	private void resetSeekBars() {
		intensity = 40;
		if (mode == 0) {
			intensitySeekBar.setProgress(40);
		}
		smoothness = 60;
		if (mode == 0) {
			smoothSeekBar.setProgress(60);
		}
		this.brushSize = intensity * 100 / 100;
		if (this.brushSize < 5) {
			this.brushSize = 5;
		}
	}

	private void selectEraserTab(ImageView selectView) {
		for (int i = 0; i < eraserIvList.size(); i++) {
			eraserIvList.get(i)
					.setSelected(false);
			eraserTvList.get(i)
					.setSelected(false);
		}
		selectView.setSelected(true);
		// eraserIvList and eraserTvList are bound in the same tab order, so one index selects the
		// matching label.
		int index = eraserIvList.indexOf(selectView);
		eraserTvList.get(index)
				.setSelected(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A returned "redraw" reloads everything. Otherwise the returned mask path is recorded
		// against its previous path and applied to the current blur type.
		if (resultCode == RESULT_OK) {
			String path = data.getStringExtra("eraserPath");
			boolean redraw = data.getBooleanExtra("redraw", false);
			if (redraw) {
				reloadProject();
				return;
			}
			int t = blurType;
			String prev = history.getMaskPath(t);
			LabelStep step = new LabelStep(t, prev, path);
			history.undoStack.add(step);
			history.notifyStackChanged();

			setLabelAndRefresh(blurType, path);
		} else {
			// When cancelled, shape blur is redrawn with its preview.
			if (blurType == 1) {
				applyBlurPass(brushSize);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back confirms and leaves through the same save path as the confirm button.
		requestDone();
	}

	@OnClick({R.id.ivHome, R.id.btnLast, R.id.ivReDraw, R.id.ivTutorial, R.id.ivSave, R.id.ivReset, R.id.btnBlur
			, R.id.btnShape, R.id.btnSmart, R.id.btnToErase, R.id.eraseBtn, R.id.restoreBtn, R.id.settingBtn,
			R.id.swReverse, R.id.ivUndo, R.id.ivRedo})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ivHome:
				Analytics.logEvent("主编辑页面_首页");
				// Unsaved work asks before going home.
				if (!project.saved) {
					tipsDialog = new TipsDialog(this, getString(R.string.give_up), getString(R.string.yes_tip),
							getString(R.string.no_tip));
					tipsDialog.show();
					tipsDialog.setConfirmListener(() -> {
						Intent intent = new Intent(this, MainActivity.class);
						tipsDialog.dismiss();
						startActivity(intent);
					});
				} else {
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.ivReDraw:
				tipsDialog = new TipsDialog(this, getString(R.string.give_up), getString(R.string.yes_tip),
						getString(R.string.no_tip));
				tipsDialog.show();
				tipsDialog.setConfirmListener(() -> {
					reloadProject();
					tipsDialog.dismiss();
				});
				break;
			case R.id.ivSave:
				pendingSave = true;
				requestDone();
				break;
			case R.id.ivTutorial:
				Intent intent = new Intent(this, GuideActivity.class);
				startActivity(intent);
				break;
			case R.id.ivUndo:

				if (mode == 0) {
					history.undo();
				} else {
					EraserHelper.instance.undo();
				}
				break;
			case R.id.ivRedo:
				if (mode == 0) {
					history.redo();
				} else {
					EraserHelper.instance.redo();
				}
				break;
			case R.id.ivReset:
				resetZoom();
				break;
			case R.id.btnBlur:
				// Tapping the active normal blur does nothing; otherwise the step holds the old
				// type and values and the defaults 40 and 60.
				if (blurType == 0) {
					return;
				}
				drawAgain = true;

				Analytics.logEvent("主编辑页面_模糊_普通模糊");
				history.addNormalStep(blurType, intensity, 40, smoothness, 60);
				setBlurType(0, true);
				applyBlurPass(brushSize);
				break;
			case R.id.btnShape:
				drawAgain = true;

				Analytics.logEvent("主编辑页面_模糊_形状模糊");
				// A tap while shape blur is already selected toggles circle and bar. The first
				// selection keeps the current shape and resets the bars, and the step records both
				// shapes and values.
				boolean selected = btnShape.isSelected();
				previousShape = shapeIndex == 1 ? 1 : 0;
				if (selected) {
					shapeIndex = shapeIndex == 0 ? 1 : 0;
				} else {
					shapeIndex = shapeIndex == 1 ? 1 : 0;
				}
				if (shapeIndex == 0) {
					Analytics.logEvent("主编辑页面_模糊_形状模糊_圆形");
				} else if (shapeIndex == 1) {
					Analytics.logEvent("主编辑页面_模糊_形状模糊_长条");
				}
				history.addShapeStep(blurType, intensity, selected ? intensity : 40, smoothness, selected ? smoothness : 60, previousShape, shapeIndex, reverse,
						reverse, currentStroke, currentStroke);
				setBlurType(1, !selected);
				setShape(shapeIndex);
				applyBlurPass(brushSize);
				break;
			case R.id.btnSmart:
				// Segmentation runs in the background under a dialog that cannot be cancelled;
				// onSmartResult closes it.
				if (blurType == 2) {
					return;
				}
				drawAgain = true;

				Analytics.logEvent("主编辑页面_模糊_智能模糊");
				smartLoadingDialog = new LoadingDialog(BlurActivity.this);
				smartLoadingDialog.setCancelable(false);
				smartLoadingDialog.show();
				history.addSmartStep(blurType, intensity, 40, smoothness, 60);
				setBlurType(2, true);
				loadPortraitBitmap();
				break;
			case R.id.btnToErase:
				Analytics.logEvent("主编辑页面_模糊_橡皮擦");
				// Sends the blur through the save readback, which then opens eraser mode on it.
				exportToErase = 1;
				requestDone();
				break;
			case R.id.eraseBtn:
				Analytics.logEvent("主编辑页面_模糊_橡皮擦_擦除");
				switchToErase(false);
				break;
			case R.id.restoreBtn:
				Analytics.logEvent("主编辑页面_模糊_橡皮擦_恢复");
				if (ivRestore.isSelected()) {
					return;
				}
				if (ivSetting.isSelected()) {
					tvBlurIntensity.setText(R.string.Size);
					tvBlurSmooth.setText(R.string.Offset);
					selectEraserTab(ivRestore);
					intensitySeekBar.setProgress(eraseBrushProgress);
					smoothSeekBar.setProgress(eraseOffsetProgress);
				} else {
					selectEraserTab(ivRestore);
				}
				surfaceView.queueEvent(() -> {
					eraserFilter.endPath();
					eraserFilter.setMode(1);
				});
				break;
			case R.id.settingBtn:
				Analytics.logEvent("主编辑页面_模糊_橡皮擦_设置");
				if (ivSetting.isSelected()) {
					return;
				}
				selectEraserTab(ivSetting);
				tvBlurIntensity.setText(R.string.Hardness);
				tvBlurSmooth.setText(R.string.Opacity);
				intensitySeekBar.setProgress(eraseHardnessProgress);
				smoothSeekBar.setProgress(eraseOpacityProgress);
				break;
			case R.id.swReverse:
				intensity = intensitySeekBar.getProgress();
				smoothness = smoothSeekBar.getProgress();
				drawAgain = true;

				if (blurIvList.size() > 3) {
					blurIvList.get(3)
							.setEnabled(true);
					blurTvList.get(3)
							.setEnabled(true);
				}
				// The switch's selected state is the old value; the step records old and new, and
				// the switch then shows the new value.
				reverseBackup = swReverse.isSelected();
				reverse = !swReverse.isSelected();
				history.addShapeStep(blurType, intensity, intensity, smoothness, smoothness, shapeIndex, shapeIndex,
						reverseBackup, reverse, currentStroke, currentStroke);
				setBlurType(1, false);
				swReverse.setSelected(reverse);
				applyBlurPass(brushSize);
				break;
			case R.id.btnLast:
				// Logs only in eraser mode, then confirms like Back.
				if (mode == 1) {
					switch (blurType) {
						case 0:
							Analytics.logEvent("主编辑页面_普通模糊_确定");
							break;
						case 1:
							Analytics.logEvent(shapeIndex == 1 ? "主编辑页面_形状模糊_长条_确定" : "主编辑页面_形状模糊_圆形_确定");
							break;
						case 2:
							Analytics.logEvent("主编辑页面_智能模糊_确定");
							break;
					}
				}
				requestDone();
				break;
		}
	}

	/**
	 * Starts a readback. Shape blur runs the passes again with saving set, so no preview masking
	 * is drawn; the other types only need one more frame. onDrawFrame does the rest.
	 */
	private void requestDone() {
		Log.d(TAG, "requestDone: ");
		saving = true;
		saveLoadingDialog = new LoadingDialog(BlurActivity.this);
		saveLoadingDialog.show();
		saveLoadingDialog.setCancelable(false);
		if (blurType == 1) {
			applyBlurPass(brushSize);
		} else {
			surfaceView.queueEvent(() -> surfaceView.requestRender(surfaceTexture));
		}
	}

	/**
	 * 选择形状
	 */
	private void setShape(int shapeIndex) {
		this.shapeIndex = shapeIndex;
		if (shapeIndex == 0) {
			btnShape.setImageResource(R.drawable.selector_btn_blur_shape_circle);
		} else if (shapeIndex == 1) {
			btnShape.setImageResource(R.drawable.selector_btn_blur_shape_rect);
		}
	}

	/**
	 * The strength is taken from the third argument, blurIntensityValue, and the switch uses the
	 * field blurType; the blurType argument and the rest go only into the history step when
	 * saveHistory is true.
	 */
	void doBlurOperate(int blurType, int brushSize, int blurIntensityValue, int transitionIntensityValue,
					   int transitionIntensity, int shape, int shape2, boolean reverse, boolean reverse2,
					   PointStep start, PointStep end, boolean saveHistory) {
		this.brushSize = blurIntensityValue * 100 / 100;
		if (this.brushSize < 5) {
			this.brushSize = 5;
		}
		Log.d(TAG, "doBlurOperate: " + this.brushSize);
		switch (this.blurType) {
			case 0:
				if (saveHistory) {
					history.addNormalStep(blurType, brushSize, blurIntensityValue, transitionIntensityValue,
							transitionIntensity);
				}
				applyBlurPass(this.brushSize);
				break;
			case 1:
				if (saveHistory) {
					history.addShapeStep(blurType, brushSize, blurIntensityValue, transitionIntensityValue,
							transitionIntensity, shape, shape2, reverse, reverse2,
							start, end);
				}
				applyBlurPass(this.brushSize);
				break;
			case 2:
				if (saveHistory) {
					history.addSmartStep(blurType, brushSize, blurIntensityValue, transitionIntensityValue,
							transitionIntensity);
				}
				applyBlurPass(this.brushSize);
				break;
		}
	}

	/**
	 * Draws the shape outline alone, with blur strength 0, over textureId. With drawToFbo it draws
	 * into fboB and that becomes the displayed texture, which the transition bar uses.
	 */
	private void renderBlurFrame(boolean drawToFbo, int textureId) {
		int width = surfaceView.getWidth();
		int height = surfaceView.getHeight();
		if (drawToFbo) {
			fboB.bind();
		}
		glViewport(0, 0, width, height);
		blurPassE.setTexture(0, textureId);
		blurPassE.setFloatVec("uSize", new float[]{width, height});
		blurPassE.setFloat("uIndensity", 0);
		blurPassE.setFloat("uSmooth", smoothness / 100f);

		if (currentStroke != null && currentStroke.center != null) {
			// Surface pixels become 0..1 with y turned upward: centre (300,400) on 600x800 gives
			// (0.5, 0.5).
			blurPassE.setFloatVec("uCenter", new float[]{currentStroke.center.x / surfaceView.getWidth(),
					1 - (currentStroke.center.y / surfaceView.getHeight())});
		}
		blurPassE.setFloat("uScaleX", currentStroke != null ? currentStroke.scale : 0);
		blurPassE.setFloat("uScaleY", currentStroke != null ? currentStroke.scale : 0);
		// Rotation enters as a turn fraction plus 0.5: 0 degrees gives 0.5, and 90 degrees gives
		// 0.75.
		blurPassE.setFloat("uRotate", currentStroke != null ? (currentStroke.rotation / 360f + 0.5f) : 0);
		blurPassE.setFloat("uType", shapeIndex != 0 ? 1 : 0);
		blurPassE.setRotation(ImageRotation.NORMAL, false, true);
		blurPassE.draw(false, false);
		if (drawToFbo) {
			fboB.unbind();
			currentTextureId = fboB.getTextureId();
			surfaceView.requestRender(surfaceTexture);
		}
		// Shows the shape guide once, 500 ms later, and clears the preference flag so it does not
		// show again.
		ThreadHelper.runOnUiDelayed(() -> {
			if (PrefsManager.getInstance().getPrefs().getBoolean("guideFirstUseShape", true)) {
				showShapeGuide();
				PrefsManager.getInstance().getPrefs().putBoolean("guideFirstUseShape", false);
			}
		}, 500);
	}

	// Draws the texture, optionally rendering it into fboSwapA first
	private void drawTexture(int textureId, boolean fromOriginal, boolean showOnScreen) {
		if (fromOriginal) {
			fboSwapA.bind(surfaceView.getWidth(), surfaceView.getHeight());
			overlayRenderer.draw(null, null, null, null, textureId);
			fboSwapA.unbind();
		}
		// The on-screen path uses the flipped texture coordinates; the offscreen copy does not.
		if (showOnScreen) {
			overlayRenderer.draw(null, null, GlUtils.flippedTextureBuffer, null, textureId);
		} else {
			overlayRenderer.draw(null, null, null, null, textureId);
		}
	}

	/**
	 * Runs on the GL thread with tempFbo bound at the size of originalBitmap. It turns the frame
	 * into a bitmap over the original and then enters the eraser, returns to the caller, or saves
	 * the project.
	 */
	private boolean readPixelsAndSave() {
		// Cleared first so the frame that follows is an ordinary one.
		saving = false;
		int width = originalBitmap.getWidth();
		int height = originalBitmap.getHeight();
		ByteBuffer buffer = TextBuilder.allocateBuffer(width, height, 4, 0);
		glReadPixels(0, 0, width, height, GL_RGBA, GL_UNSIGNED_BYTE, buffer);
		Bitmap result = createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.copyPixelsFromBuffer(buffer);
		// Rotating 180 degrees and then flipping horizontally flips the rows vertically, matching
		// GL's bottom-up readback.
		Bitmap bitmap = ImageUtils.rotateBitmap(result, 180);
		Bitmap reverse = ImageUtils.flipHorizontal(bitmap);
		Bitmap merge = createBitmap(reverse.getWidth(), reverse
				.getHeight(), reverse.getConfig());
		Canvas canvas = new Canvas(merge);
		// The original is drawn first so transparent blur pixels show it.
		canvas.drawBitmap(originalBitmap, new Rect(0, 0, originalBitmap.getWidth(), originalBitmap
						.getHeight()),
				new Rect(0, 0, reverse.getWidth(), reverse.getHeight()), null);
		canvas.drawBitmap(reverse, 0f, 0f, null);
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
		}
		if (!reverse.isRecycled()) {
			reverse.recycle();
		}
		if (merge == null) {
			ThreadHelper.runOnUiDelayed(() -> {
				if (saveLoadingDialog != null) {
					saveLoadingDialog.dismiss();
				}
				ToastUtil.show(R.string.MemoryLimited, Toast.LENGTH_SHORT);
			}, 0);
			return true;
		}
		// Smart blur draws the segmentation bitmap over the whole image, as portraitView does on
		// screen.
		if (blurType == 2) {
			if (portraitBitmap != null && !portraitBitmap.isRecycled()) {
				Canvas canvas2 = new Canvas(merge);
				canvas2.drawBitmap(portraitBitmap, new Rect(0, 0, portraitBitmap.getWidth(), portraitBitmap.getHeight()),
						new RectF(0, 0, merge.getWidth(), merge.getHeight()),
						null);
			}
		}
		// Export to the eraser makes the result the eraser's base texture and loads the stored
		// mask file for this blur type, if there is one, as the starting mask.
		if (exportToErase != 0) {
			if (exportToErase == 1) {
				exportToErase = 0;
				surfaceView.queueEvent(() -> {
					EraserHelper eraserHelper = EraserHelper.instance;
					eraserHelper.baseTextureId = ImageUtils.createTexture(merge, -1, true);
					if (history.getMaskPath(blurType) != null) {
						EraserHelper.instance.maskBitmap = ImageUtils.decodeFile(history.getMaskPath(blurType));
					}
					eraserHelper.activeTextureId = ImageUtils.createTexture(EraserHelper.instance.maskBitmap, -1, false);
					int blankTextureId = ImageUtils.createTexture(eraserHelper.blankBitmap, -1, false);
					glDeleteTextures(1, new int[]{blankTextureId}, 0);
					eraserHelper.prevTextureId = EraserHelper.instance.activeTextureId;

					Log.e(TAG, "initSubviews:1 surfaceView" + Thread.currentThread());
					// Brush settings use first = true, so the brush starts at 7.5% of the width in
					// erase mode.
					setGLParamsOnGLThread(true);
				});
				ThreadHelper.runOnUiDelayed(() -> {
					setMode(1);
					surfaceView.requestRender(surfaceTexture);
					if (saveLoadingDialog != null) {
						saveLoadingDialog.dismiss();
					}
				}, 0);
			}
			// Returning false skips the shape preview, because the screen is switching modes.
			return false;
		} else if (!pendingSave) {
			// Without Save, the result goes to EditHistory and the screen closes, returning the
			// redraw and drawAgain flags.
			EditHistory.instance.setCurrentBitmap(merge);
			ThreadHelper.runOnUiDelayed(() -> {
				if (saveLoadingDialog != null) {
					saveLoadingDialog.dismiss();
				}
				Intent intent = new Intent(this, EditActivity.class);
				intent.putExtra("redraw", redrawRequested);
				intent.putExtra("drawAgain", drawAgain);
				setResult(RESULT_OK, intent);
				finish();
			}, 0);
			return false;
		} else {
			// Save stores the project, frees the bitmap, and goes on to the ad and result screen.
			pendingSave = false;
			project.saveProject(merge);
			if (!merge.isRecycled()) {
				merge.recycle();
			}

			ThreadHelper.runOnUiDelayed(() -> {
				if (saveLoadingDialog != null) {
					saveLoadingDialog.dismiss();
				}
				showAdThenFinish();
			}, 0);
			// Returning true lets onDrawFrame draw the shape preview again, since saving is now
			// false.
			return true;
		}
	}

	final void openResultActivity() {
		// Marks the project saved, so Home no longer asks before leaving.
		project.saved = true;
		Intent intent = new Intent(this, ResultActivity.class);
		intent.putExtra("projectId", projectId);
		intent.putExtra("type", entryType);
		startActivity(intent);
	}

	private void loadPortraitBitmap() {
		// A segmentation result that is still valid is reused without running segmentation again.
		if (portraitBitmap != null && !portraitBitmap.isRecycled()) {
			portraitView.setImageBitmap(portraitBitmap);
			portraitView.setVisibility(View.VISIBLE);
			smartLoadingDialog.dismiss();
			applyBlurPass(brushSize);
		} else {
			ThreadHelper.runInBackgroundDelayed(() -> {
				requestPortrait(originalBitmap);
			}, 16);
		}

	}

	private void requestPortrait(Bitmap bitmap) {
		// Gives up when the dialog has already closed.
		if (smartLoadingDialog == null || !smartLoadingDialog.isShowing()) {
			return;
		}
		SegHelper.getInstance()
				.segment(bitmap, BlurActivity.this::onSmartCallback);
	}

	private void showAdThenFinish() {
		// Same ad schedule as the eraser save: VIP users skip it, and others see it on the 1st,
		// 4th and 7th save in each 24-hour window, with the result opened directly when no ad
		// shows.
		if (VipManager.isVip()) {
			openResultActivity();
			return;
		}
		long now = System.currentTimeMillis();
		long lastTime = PrefsManager.getInstance().getPrefs().getLong("lastPopAdTime", 0);
		if ((now - lastTime) > 24 * 60 * 60 * 1000) {
			PrefsManager.getInstance().getPrefs().putLong("lastPopAdTime", now);
			PrefsManager.getInstance().getPrefs().putInt("saveTime", 0);
		}
		int saveTime = PrefsManager.getInstance().getPrefs().getInt("saveTime", 0);
		saveTime++;
		PrefsManager.getInstance().getPrefs().putInt("saveTime", saveTime);
		if (saveTime == 1 || saveTime == 4 || saveTime == 7) {
			if (!AdManager.getInstance().showInterstitial(container, null, new ActionCallback() {
				@Override
				public void onDone() {
					openResultActivity();
				}
			})) {
				openResultActivity();
			}
		} else {
			openResultActivity();
		}
	}

	/**
	 * Runs on a background thread after an eraser save: applies the temporary mask file, frees the
	 * bitmap, and closes the dialog on the UI thread.
	 */
	public void onEraseResult(Bitmap bitmap) {
		setLabelAndRefresh(blurType, tempPath);
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
		}
		ThreadHelper.runOnUiDelayed(() -> {
			if (saveLoadingDialog != null) {
				saveLoadingDialog.dismiss();
			}
		}, 0);
	}

	/**
	 * History change listener: updates undo/redo buttons only in blur mode.
	 */
	public void onSmartResult() {
		if (mode == 0) {
			ThreadHelper.runOnUiDelayed(() -> {
				ivRedo.setSelected(history.redoStack != null && !history.redoStack.empty());
				ivUndo.setSelected(history.undoStack != null && !history.undoStack.empty());
			}, 0);
		}
	}

	public void onSmartResult(Bitmap bitmap, int code) {
		// Results that arrive after the dialog closed are ignored. Code -1 means a network error,
		// and any other failure shows a general error.
		if (smartLoadingDialog != null && smartLoadingDialog.isShowing()) {
			smartLoadingDialog.dismiss();
			if (bitmap != null) {
				applyBlurPass(brushSize);
				portraitBitmap = bitmap;
				portraitView.setImageBitmap(portraitBitmap);
				portraitView.setVisibility(View.VISIBLE);
			} else if (code == -1) {
				ToastUtil.show(R.string.Network_error);
			} else {
				ToastUtil.show(R.string.Something_went_wrong);
			}
		}
	}

	public void onSmartCallback(Bitmap bitmap, SegHelper.SegResult result, int code) {
		// Segmentation answers off the UI thread, so the handling is posted back to it.
		ThreadHelper.runOnUiDelayed(() -> {
			onSmartResult(bitmap, code);
		}, 0);
	}

	private void applyBlurPass(int intensity) {
		// All blur rendering is queued to the GL thread.
		surfaceView.queueEvent(() -> renderBlurPasses(intensity));
	}

	public void renderBlurPasses(int intensity) {
		int width = surfaceView.getWidth();
		int height = surfaceView.getHeight();
		// Strength is scaled to the surface: 1080x1440 gives a maximum radius of 14.4, and
		// strength 40 gives 5.76.
		float maxRadius = Math.min(20f, Math.max(width, height) / 100f);
		float finalIntensity = (intensity / 100f) * maxRadius;
		boolean isShape = blurType == 1;
		// The mask debug flag is on only for shape blur on screen, never during a readback.
		boolean doMask = isShape && useSmartMask && !saving;
		fboA.bind(width, height);
		glViewport(0, 0, width, height);
		blurPassA.setTexture(0, history.sourceTexture);
		blurPassA.setFloatVec("uSize", new float[]{width, height});
		blurPassA.setFloat("uIndensity", finalIntensity);
		blurPassA.setFloat("uSmooth", smoothness / 100f);

		// Only shape blur sets the centre; for other types the scale and rotation are set to 0.
		if (isShape) {
			if (currentStroke != null && currentStroke.center != null) {
				blurPassA.setFloatVec("uCenter", new float[]{currentStroke.center.x / surfaceView.getWidth(),
						1 - (currentStroke.center.y / surfaceView.getHeight())});
			}
		}
		blurPassA.setFloat("uScaleX", isShape && currentStroke != null ? currentStroke.scale : 0);
		blurPassA.setFloat("uScaleY", isShape && currentStroke != null ? currentStroke.scale : 0);
		blurPassA.setFloat("uRotate", isShape && currentStroke != null ? (currentStroke.rotation / 360f + 0.5f) : 0);
		blurPassA.setFloat("uDebug", doMask ? 1 : 0);
		if (blurType == 1) {
			blurPassA.setFloat("uReverse", reverse ? 1 : 0);
		} else {
			blurPassA.setFloat("uReverse", 0);
		}

		blurPassA.setFloat("uType", shapeIndex == 0 ? 0 : 1);
		blurPassA.draw(true, false);
		fboA.unbind();

		// Pass B blurs the masked image from fboA into fboB.
		fboB.bind(width, height);
		glViewport(0, 0, width, height);
		blurPassB.setTexture(0, fboA.getTextureId());
		blurPassB.setFloatVec("uSize", new float[]{width, height});
		blurPassB.setFloat("uIndensity", finalIntensity);
		blurPassB.setFloat("uAngle", 0);
		blurPassB.draw(true, false);
		fboB.unbind();

		// Pass C blurs fboB again into fboC, using fboA as a second input.
		fboC.bind(width, height);
		glViewport(0, 0, width, height);
		blurPassC.setTexture(0, fboB.getTextureId());
		blurPassC.setTexture(1, fboA.getTextureId());
		blurPassC.setFloatVec("uSize", new float[]{width, height});
		blurPassC.setFloat("uIndensity", finalIntensity);
		blurPassC.setFloat("uAngle", 0);
		blurPassC.draw(true, false);
		fboC.unbind();

		// Pass D blends the source with both blur results back into fboA. fboA can be reused
		// because none of D's inputs is fboA.
		fboA.bind(width, height);
		glViewport(0, 0, width, height);
		blurPassD.setTexture(0, history.sourceTexture);
		blurPassD.setTexture(1, fboB.getTextureId());
		blurPassD.setTexture(2, fboC.getTextureId());
		blurPassD.setFloatVec("uSize", new float[]{width, height});
		blurPassD.setFloat("uIndensity", finalIntensity);
		blurPassD.setFloat("uAngle", 0);
		blurPassD.setRotation(ImageRotation.NORMAL, false, true);
		blurPassD.draw(true, false);
		fboA.unbind();
		setTextureIdAndDraw(fboA.getTextureId());
	}

	/**
	 * Runs on the GL thread. It loads a mask file into that blur type's mask texture, or sets -1
	 * for a null path so onDrawFrame draws no mask, then resets the eraser path and renders.
	 */
	public void applyLabelResult(String path, int type) {
		if (path != null) {
			Bitmap bitmap = ImageUtils.decodeFile(path);
			switch (type) {
				case 0:
					history.blurTexture =
							ImageUtils.updateTexture(bitmap, history.blurTexture, true);
					break;
				case 1:
					history.shapeTexture =
							ImageUtils.updateTexture(bitmap, history.shapeTexture, true);
					break;
				case 2:
					history.smartBlurTexture =
							ImageUtils.updateTexture(bitmap, history.smartBlurTexture, true);
					break;
			}
		} else {
			switch (type) {
				case 0:
					history.blurTexture = -1;
					break;
				case 1:
					history.shapeTexture = -1;
					break;
				case 2:
					history.smartBlurTexture = -1;
					break;
			}
		}
		if (eraserFilter != null) {
			eraserFilter.endPath();
			eraserFilter.setMode(0);
		}
		surfaceView.requestRender(surfaceTexture);
	}

	private void setTextureIdAndDraw(int texture) {
		currentTextureId = texture;
		surfaceView.requestRender(surfaceTexture);
	}

	private void setLabelAndRefresh(int blurType, String path) {
		// The path is recorded first so getMaskPath matches the texture that follows.
		history.setMaskPath(blurType, path);
		surfaceView.queueEvent(() -> applyLabelResult(path, blurType));
	}

	/**
	 * apply true restores the step's old values (undo), false the new ones (redo). An undo to a
	 * previous blur type of -1 sets the brush to 0, meaning no blur.
	 */
	private void setMaskBlurState(ToolStep step, boolean apply) {
		if (apply) {
			intensity = step.oldIntensity;
			smoothness = step.oldSmooth;
		} else {
			intensity = step.newIntensity;
			smoothness = step.newSmooth;
		}
		// brushSize is computed again after the shape and bar updates, with the same rule, so it
		// ends up the same whichever branch ran.
		this.brushSize = intensity * 100 / 100;
		if (this.brushSize < 5) {
			this.brushSize = 5;
		}
		boolean showSmartMenu = false;
		if (step.prevBlurType == -1 && apply) {
			this.brushSize = 0;
		}
		switch (blurType) {
			case -1:
			case 0:
				applyBlurPass(this.brushSize);
				break;
			case 1:
				// For shape steps, width and height hold the old and new shape, flipX and flipY
				// the old and new reverse, and startPoint and endPoint the shape positions.
				if (step instanceof DualPointStep) {
					DualPointStep d = (DualPointStep) step;
					int index = apply ? d.width : d.height;
					setShape(index);
					reverse = apply ? d.flipX : d.flipY;
					swReverse.setSelected(reverse);
					if ((apply ? d.startPoint
							: d.endPoint) != null) {
						currentStroke = new PointStep((apply ? d.startPoint
								: d.endPoint));
					}
				}
				applyBlurPass(this.brushSize);
				break;

			case 2:
				applyBlurPass(this.brushSize);
				showSmartMenu = true;
				break;
		}
		intensitySeekBar.setProgress(intensity);
		smoothSeekBar.setProgress(smoothness);
		// The segmentation overlay is shown only for smart blur.
		portraitView.setVisibility(showSmartMenu ? View.VISIBLE : View.INVISIBLE);

		this.brushSize = intensity * 100 / 100;
		if (this.brushSize < 5) {
			this.brushSize = 5;
		}
		if (step.prevBlurType == -1 && apply) {
			this.brushSize = 0;
		}
	}

	/**
	 * Highlights the shape region: the radius is a third of the shorter side, enlarged by
	 * smoothness. For 900 px at 60 that is 300 * 1.6 = 480 px, and the tip sits under the hole.
	 */
	private void showSmoothGuide() {
		float maxMinRatio = 3.0f;
		int windowLength = Math.min(surfaceView.getWidth(), surfaceView.getHeight());
		float windowRadius = windowLength / maxMinRatio;

		float textureRadius = windowRadius * (1 + smoothness / 100f);

		GuideBuilder guideBuilder = new GuideBuilder(this);
		guideBuilder.setAutoDismiss(true);
		guideBuilder.enableOverlay();
		guideBuilder.addComponent(surfaceView, R.layout.blur_shape_guide_2, (offsetX, offsetY, holeRec
				, position) -> {
			position.topMargin = textureRadius / 2 + (holeRec.height() / 2 + holeRec.top);
		}, new OffsetHighlight((surfaceView.getWidth() - textureRadius) / 2,
				(surfaceView.getHeight() - textureRadius) / 2));
		guideBuilder.show();
	}

	/**
	 * Same radius and tip as showSmoothGuide, with the highlight held at the left edge.
	 */
	private void showSmoothGuideAlt() {
		float maxMinRatio = 3.0f;
		int windowLength = Math.min(surfaceView.getWidth(), surfaceView.getHeight());
		float windowRadius = windowLength / maxMinRatio;

		float textureRadius = windowRadius * (1 + smoothness / 100f);

		GuideBuilder guideBuilder = new GuideBuilder(this);
		guideBuilder.setAutoDismiss(true);
		guideBuilder.enableOverlay();
		guideBuilder.addComponent(surfaceView, R.layout.blur_shape_guide_2, (offsetX, offsetY, holeRec
				, position) -> {
			position.topMargin = textureRadius / 2 + (holeRec.height() / 2 + holeRec.top);
		}, new PointHighlight(0, (surfaceView.getHeight() - textureRadius) / 2));
		guideBuilder.show();
	}

	/**
	 * Points at the shape button and puts a full-screen mask view on top. Tapping its target runs
	 * the shape click and moves to the alternate transition guide; tapping elsewhere goes to the
	 * normal transition guide.
	 */
	private void showShapeGuide() {
		GuideBuilder guideBuilder = new GuideBuilder(this);
		guideBuilder.setAutoDismiss(false);
		guideBuilder.enableOverlay();
		guideBuilder.addComponent(R.id.btnShape, R.layout.blur_shape_guide_1, (offsetX, offsetY, holeRec,
																	position) -> {
			position.x = holeRec.width() / 2f + offsetX;
			position.y = holeRec.height() + offsetY;
		}, new OffsetHighlight());
		guideBuilder.show();

		ViewGroup maskView = (ViewGroup) LayoutInflater.from(this)
				.inflate(R.layout.view_instead_mask, null);
		mainContainer.addView(maskView, -1, -1);
		maskView.findViewById(R.id.insteadView)
				.setOnClickListener(v -> {
					onClick(btnShapeView);
					mainContainer.removeView(maskView);
					guideBuilder.dismiss();
					showSmoothGuideAlt();
				});
		maskView.setOnClickListener(v -> {
			mainContainer.removeView(maskView);
			guideBuilder.dismiss();
			showSmoothGuide();
		});
	}

	/**
	 * Maps a touch to 0..1 image coordinates for the eraser. With a 1000x800 rect at (0,0) and no
	 * pan, rotation, offset or zoom, (250,200) gives (0.25, 0.25); at zoom 2 the centre (500,400)
	 * gives (0.5, 0.5).
	 */
	static PointF convertCoordinate(BlurActivity context, PointF eventDown) {
		PointF point = new PointF(eventDown.x, eventDown.y);
		double rotation = context.surfaceView.getRotation();
		rotation = rotation * (-Math.PI / 180);
		// Puts the origin at the image centre and removes the brush offset and pan before undoing
		// the view rotation.
		point.x -= context.containerSize.x;
		point.y -= context.containerSize.y;
		// 屏幕顶部坐标偏移量
		point.y -= context.verticalOffset;
		point.x -= context.containerSize.width / 2;
		point.y -= context.containerSize.height / 2;
		point.x -= context.surfaceView.getTranslationX();
		point.y -= context.surfaceView.getTranslationY();
		// 以切图中心为旋转原点
		double xResult = point.x * Math.cos(rotation) - point.y * Math.sin(rotation);
		double yResult = point.x * Math.sin(rotation) + point.y * Math.cos(rotation);
		point.x = (float) xResult;
		point.y = (float) yResult;
		// Shifts back by the zoomed half-size, then divides by the zoomed size to get 0..1.
		point.x += context.containerSize.width * context.surfaceView.getScaleX() / 2.0;
		point.y += context.containerSize.height * context.surfaceView.getScaleY() / 2.0;
		Log.d(TAG, "coordinateConvert: x  " + point.x / context.surfaceView.getScaleX());
		Log.d(TAG, "coordinateConvert: y  " + point.y / context.surfaceView.getScaleY());
		point.x = point.x / context.containerSize.width / context.surfaceView.getScaleX();
		point.y = point.y / context.containerSize.height / context.surfaceView.getScaleY();
		return point;
	}
}
