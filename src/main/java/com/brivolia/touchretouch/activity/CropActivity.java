/*
 * Activity for cropping, rotating in 90° steps, flipping and finely rotating the current image,
 * then exporting the result. onCreate loads the project by id and wires the ratio buttons, ruler,
 * compare button and shared CropHistory, then posts loadImages. loadImages copies the current and
 * back bitmaps from EditHistory on a background thread and lays them out. The shared Matrix
 * transform, together with flipX, flipY, rotation and fineRotation, defines what ivSource shows.
 * applyMatrix adds the fine rotation and cover zoom for display, and the create*CropBitmap methods
 * replay the same matrix in image pixels and cut out the crop rect. finishCrop runs saveCrop in
 * the background, which either saves into the project and opens the result screen, or writes
 * temporary PNGs and returns their paths to the caller.
 */
package com.brivolia.touchretouch.activity;

import app.image.ImageUtils;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import lib.common.ads.AdManager;
import app.callback.ActionCallback;
import com.prilaren.analytics.Analytics;
import lib.notch.WindowInsetsHelper;
import lib.notch.NotchScreen.ResizeListener;
import lib.notch.NotchScreen.ResizeResult;

import com.brivolia.touchretouch.AppState;
import com.brivolia.touchretouch.MyApplication;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.bean.Project;
import com.brivolia.touchretouch.billing.VipManager;
import com.brivolia.touchretouch.data.DataManager;
import com.brivolia.touchretouch.dialog.LoadingDialog;
import com.brivolia.touchretouch.dialog.TipsDialog;
import com.brivolia.touchretouch.history.CropHistory;
import com.brivolia.touchretouch.history.EditHistory;
import com.brivolia.touchretouch.history.ThreadHelper;
import com.brivolia.touchretouch.retouch.model.TransformState;
import com.brivolia.touchretouch.support.DisplayRect;
import com.brivolia.touchretouch.support.ToastUtil;
import com.brivolia.touchretouch.ui.remote.PrefsManager;
import com.brivolia.touchretouch.view.MyImageView;
import com.brivolia.touchretouch.view.TouchPointView;
import com.brivolia.touchretouch.view.ruler.RulerView;
import com.edmodo.cropper.CropImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Crop screen state: the bound views, the private bitmap copies, the display transform and the
 * counters that feed analytics and the returned extras.
 */
public class CropActivity extends EditVipActivity {

	// index 0 (free) is not used; then 1:1, 1:2, 3:2, 3:4, 4:3, 4:5, 5:4, 9:16, 16:9
	private static final int[] ratioWidths = {1, 1, 1, 3, 3, 4, 4, 5, 9, 16};
	/**
	 * Parallel to ratioWidths, indexed in the order scaleViews is filled in onCreate; for example
	 * index 3 gives 3:2 and index 2 gives 1:2.
	 */
	private static final int[] ratioHeights = {1, 1, 2, 2, 4, 3, 5, 4, 16, 9};

	private static final String TAG = "CropActivity";

	@BindView(R.id.cropImageView)
	CropImageView cropImageView;
	@BindView(R.id.container)
	RelativeLayout container;
	@BindView(R.id.ivSource)
	MyImageView ivSource;
	@BindView(R.id.ivBackImage)
	ImageView ivBackImage;

	@BindView(R.id.ivUndo)
	ImageView ivUndo;
	@BindView(R.id.ivRedo)
	ImageView ivRedo;
	@BindView(R.id.ivScaleFree)
	ImageView ivScaleFree;
	@BindView(R.id.ivScale11)
	ImageView ivScale11;
	@BindView(R.id.ivScale12)
	ImageView ivScale12;
	@BindView(R.id.ivScale32)
	ImageView ivScale32;
	@BindView(R.id.ivScale34)
	ImageView ivScale34;
	@BindView(R.id.ivScale43)
	ImageView ivScale43;
	@BindView(R.id.ivScale45)
	ImageView ivScale45;
	@BindView(R.id.ivScale54)
	ImageView ivScale54;
	@BindView(R.id.ivScale916)
	ImageView ivScale916;
	@BindView(R.id.ivScale169)
	ImageView ivScale169;
	@BindViews({R.id.ivRotate1, R.id.ivRotate2, R.id.ivRotate3, R.id.ivRotate4})
	List<ImageView> ivRotateViewList;

	@BindView(R.id.rulerView)
	RulerView rulerView;

	@BindView(R.id.ivCompare)
	ImageView ivCompare;
	@BindView(R.id.mainContainer)
	LinearLayout mainContainer;

	@BindView(R.id.topLayout)
	LinearLayout topLayout;

	@BindView(R.id.tvValue)
	TextView tvValue;

	/**
	 * A CropTouchPointView built in onCreate; loadImages adds it to container at the container's
	 * full size.
	 */
	TouchPointView touchView;

	/**
	 * List order is the index used for ratioWidths/ratioHeights and stored as selectedScale in
	 * history steps.
	 */
	private List<ImageView> scaleViews = new ArrayList<>();
	private Project project;

	/**
	 * Mutable copy owned by this activity; recycled in onDestroy and replaced in resetToOriginal.
	 */
	private Bitmap sourceBitmap; //原图
	/**
	 * Copy of the EditHistory back layer, drawn through the same matrix as sourceBitmap so both
	 * crops line up.
	 */
	private Bitmap backBitmap;

	/**
	 * Set to lp.width / imageWidth, so a 1080 px wide view over a 4000 px image gives 0.27.
	 */
	float displayScale;  //屏幕坐标缩放比例
	/**
	 * Swapped by swapSizeAndLayout, so these follow the image's current 90° orientation.
	 */
	private int imageWidth;    //图片原始宽高
	private int imageHeight;

	/**
	 * Only tested for non-zero in finishCrop, to decide whether the confirm analytics events are
	 * sent.
	 */
	int cropCount;
	/**
	 * Set only by resetToOriginal and passed to EditActivity as the "redraw" extra.
	 */
	private boolean redrawFlag;
	int rotateCount;
	/**
	 * Set true by every crop or rotate step and false by a reset; returned as the "drawAgain"
	 * extra.
	 */
	boolean drawAgain = true;
	private LoadingDialog loadingDialog;
	private int editType;

	/**
	 * Runs from container.post in onCreate, so the container already has its size. The heavy
	 * copying happens off the main thread, and view work is posted back to it.
	 */
	public void loadImages() {
		// The ruler is a view, so its scope is set here on the main thread.
		rulerView.setScope(-45, 45, 1);
		ThreadHelper.runBackground(() -> {
			ThreadHelper.runOnMainThread(() -> {
				// Touch overlay covers the whole container, using the size measured by the time
				// this post runs.
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(container.getWidth(), container.getHeight());
				container.addView(touchView, layoutParams);
			});

			Bitmap src = EditHistory.instance.getCurrentBitmap();
			if (src == null) {
				onMemoryLimited();
				return;
			}

			Bitmap back = EditHistory.instance.getBackBitmap();

			// Copies are made mutable and the originals are released right after, so only these
			// copies stay alive here.
			sourceBitmap = src.copy(src.getConfig(), true);
			backBitmap = back.copy(back.getConfig(), true);
			ImageUtils.recycleBitmap(src);
			ImageUtils.recycleBitmap(back);

			// Bitmap.copy returns null when allocation fails, which is treated like a missing
			// current bitmap.
			if (sourceBitmap == null) {
				onMemoryLimited();
				return;
			}

			// Layout is applied on the main thread after a 50 ms delay, and the loading dialog is
			// dismissed at the same time.
			ThreadHelper.runOnMainThreadDelayed(() -> {
				setupSourceImage(EditHistory.instance.getCurrentBitmap());
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}, 50);
		});
	}

	/**
	 * May be called from a background thread, so dismissing, the toast and finishing with
	 * RESULT_CANCELED all hop to the UI thread.
	 */
	private void onMemoryLimited() {
		runOnUiThread(() -> {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			ToastUtil.showRes(R.string.MemoryLimited, Toast.LENGTH_LONG);
			setResult(RESULT_CANCELED);
			finish();
		});
	}

	/**
	 * Draws the source at full image size through the display matrix, then divides by displayScale
	 * to turn view coordinates into image pixels. The crop rect is converted the same way: with
	 * displayScale 0.5, a rect at left 100 and 300 wide becomes left 200 and 600 px wide. saveCrop
	 * treats a null result as out of memory.
	 */
	private Bitmap createCropBitmap() {
		Bitmap cropBitmap          = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas              = new Canvas(cropBitmap);
		Matrix sourceToBitmapMatrix = new Matrix(transform);
		float fixZoom = computeFitScale();
		// Same fine rotation and cover zoom about the view centre as applyMatrix, applied before
		// the final 1/displayScale, so the export matches what is on screen.
		sourceToBitmapMatrix.postRotate(fineRotation, ivSource.getWidth() / 2f, ivSource.getHeight() / 2f);
		sourceToBitmapMatrix.postScale(fixZoom, fixZoom, ivSource.getWidth() / 2f, ivSource.getHeight() / 2f);
		sourceToBitmapMatrix.postScale(1f / displayScale, 1f / displayScale);
		canvas.drawBitmap(sourceBitmap, sourceToBitmapMatrix, null);
		RectF cropRect = cropImageView.getCropRect();

		Bitmap dst = ImageUtils.cropBitmap(cropBitmap, (int)  (cropRect.left / displayScale),
				(int) (cropRect.top / displayScale),
				(int) (cropRect.width() / displayScale),
				(int) (cropRect.height() / displayScale));
		return dst;
	}

	/**
	 * Same pipeline as createCropBitmap, but over backBitmap, so the back layer is cropped to
	 * exactly the same region.
	 */
	private Bitmap createBackCropBitmap() {
		Bitmap backCropBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas         = new Canvas(backCropBitmap);
		Matrix m              = new Matrix(transform);
		float fixZoom = computeFitScale();
		m.postRotate(fineRotation, ivSource.getWidth() / 2f, ivSource.getHeight() / 2f);
		m.postScale(fixZoom, fixZoom, ivSource.getWidth() / 2f, ivSource.getHeight() / 2f);
		m.postScale(1f / displayScale, 1f / displayScale);
		canvas.drawBitmap(backBitmap, m, null);
		RectF cropRect = cropImageView.getCropRect();

		Bitmap dst = ImageUtils.cropBitmap(backCropBitmap,
				(int) (cropRect.left / displayScale),
				(int) (cropRect.top / displayScale),
				(int) (cropRect.width() / displayScale),
				(int) (cropRect.height() / displayScale));
		return dst;
	}

	// Zoom that keeps the finely rotated image covering the whole crop view
	private float computeFitScale() {
		// pointAxis is the reference direction; minDegrees is the angle of the image diagonal from
		// it, as measured by ImageUtils.angleDegrees.
		pointAxis.set(-1f, 0f);
		pointP1.set(-imageWidth, -imageHeight);
		float width = imageWidth * displayScale;
		float height = imageHeight * displayScale;
		width = width * Math.abs(flipX);
		height = height * Math.abs(flipY);

		// Diagonal of the crop view in view pixels; it must fit inside the rotated image.
		double distance = Math.sqrt(cropImageView.getWidth() * cropImageView.getWidth()
				+ cropImageView.getHeight() * cropImageView.getHeight());
		double minDegrees = ImageUtils.angleDegrees(pointP1) - ImageUtils.angleDegrees(pointAxis);
		pointP1.set(-cropImageView.getWidth(), cropImageView.getHeight());
		pointP2.set(-cropImageView.getWidth(), -cropImageView.getHeight());
		// Angles of the crop view's two diagonals, shifted by fineRotation so they are measured in
		// the rotated image's frame.
		double degree1 = ImageUtils.angleDegrees(pointP1) - ImageUtils.angleDegrees(pointAxis);
		double degree2 = ImageUtils.angleDegrees(pointP2) - ImageUtils.angleDegrees(pointAxis);
		float diffDegree = fineRotation;
		degree1 -= diffDegree;
		degree2 -= diffDegree;

		double fitWidth = edgeLengthAtAngle(minDegrees, (float) degree1, width, height);
		double fitHeight = edgeLengthAtAngle(minDegrees, (float) degree2, width, height);
		// The shorter chord limits coverage, so zoom = view diagonal / shorter chord; a 1500 px
		// chord against an 1800 px diagonal gives 1.2.
		double cropPixel = Math.min(fitWidth, fitHeight);
		float scale = (float) (distance / cropPixel);

		return scale;
	}

	// Length of a line through the image centre at the given angle until it meets the image border
	private double edgeLengthAtAngle(double minDegrees, float degrees, float imageWidth, float imageHeight) {
		// Folds any angle into [0, 360), for example -30 becomes 330 and 725 becomes 5.
		while (!(degrees >= 0 && degrees < 360)) {
			if (degrees >= 360) {
				degrees -= 360;
			} else if (degrees < 0) {
				degrees += 360;
			}
		}

		double length;
		// Eight sectors split at minDegrees and its mirrors. Near 0° and 180° the line leaves
		// through a vertical edge, so width is divided by the cosine from horizontal; otherwise
		// height is divided by the cosine from vertical. With minDegrees 30, 20° gives width/cos
		// 20 ≈ 1.064 × width, and 60° gives height/cos 30 ≈ 1.155 × height.
		if (degrees < minDegrees) {
			length = imageWidth / Math.cos(Math.toRadians(degrees));
		} else if (degrees < 90) {
			length = imageHeight / Math.cos(Math.toRadians(90 - degrees));
		} else if (degrees < 180 - minDegrees) {
			length = imageHeight / Math.cos(Math.toRadians(degrees - 90));
		} else if (degrees < 180) {
			length = imageWidth / Math.cos(Math.toRadians(180 - degrees));
		} else if (degrees < 180 + minDegrees) {
			length = imageWidth / Math.cos(Math.toRadians(degrees - 180));
		} else if (degrees < 270) {
			length = imageHeight / Math.cos(Math.toRadians(270 - degrees));
		} else if (degrees < 360 - minDegrees) {
			length = imageHeight / Math.cos(Math.toRadians(degrees - 270));
		} else {
			length = imageWidth / Math.cos(Math.toRadians(360 - degrees));
		}
		return length;
	}

	@Override
	public void onBackPressed() {
		// System back behaves like btnBack: the crop is applied and returned to the editor, not
		// discarded.
		finishCrop(false);
	}

	@OnClick({R.id.ivSave, R.id.btnBack, R.id.ivReDraw, R.id.ivTutorial, R.id.ivUndo,
					R.id.ivRedo, R.id.ivRotate1, R.id.ivRotate2, R.id.ivRotate3,
					R.id.ivRotate4, R.id.ivHome})
	public void onClick(View view) {

		// Rotate buttons map to rotateBy directions 0–3: turn -90°, turn +90°, horizontal flip and
		// vertical flip.
		switch (view.getId()) {
			case R.id.ivTutorial: {
				Intent intent = new Intent(this, GuideActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.btnBack:
				finishCrop(false);
				break;

			case R.id.ivSave: {
				finishCrop(true);
				break;
			}
			case R.id.ivHome:
				// Leaves without asking only when there is nothing to undo or redo.
				if (historyManager.undoStack.empty() && historyManager.redoStack.empty()) {
					Intent i = new Intent(this, MainActivity.class);
					startActivity(i);
				} else {
					TipsDialog tipsDialog = new TipsDialog(this, getString(R.string.give_up), getString(R.string.yes_tip), getString(R.string.no_tip));
					tipsDialog.show();
					tipsDialog.setConfirmListener(() -> {
						Intent i = new Intent(this, MainActivity.class);
						tipsDialog.dismiss();
						startActivity(i);
					});
				}
				break;
			case R.id.ivReDraw: {
				TipsDialog tipsDialog = new TipsDialog(this, getString(R.string.give_up), getString(R.string.yes_tip), getString(R.string.no_tip));
				tipsDialog.show();
				tipsDialog.setConfirmListener(() -> {
					resetToOriginal(tipsDialog);
				});
				break;
			}
			case R.id.ivUndo: {
				historyManager.undo();
				break;
			}
			case R.id.ivRedo: {
				historyManager.redo();
				break;
			}
			case R.id.ivRotate1:
				rotateBy(0);
				break;
			case R.id.ivRotate2:
				rotateBy(1);
				break;
			case R.id.ivRotate3:
				rotateBy(2);
				break;
			case R.id.ivRotate4:
				rotateBy(3);
				break;
		}
	}

	/**
	 * Called on a background thread from finishCrop; every UI step is posted back with zero delay.
	 * When saving to the main page, the project is saved and the result screen follows, possibly
	 * after an ad. Otherwise the crop and back crop are written as PNGs and their paths are
	 * returned to the caller.
	 */
	public void saveCrop(LoadingDialog dialog, boolean isSaveToMainPage) {
		Bitmap bitmap = createCropBitmap();
		if (bitmap == null) {
			ThreadHelper.runOnMainThreadDelayed(() -> {
				if (dialog != null) {
					dialog.dismiss();
				}
				ToastUtil.showRes(R.string.MemoryLimited, Toast.LENGTH_SHORT);
			}, 0);
			return;
		}
		if (isSaveToMainPage) {
			project.saveProject(bitmap);
			project.saved = true;
			project.updateTmpWidthHeight(bitmap.getWidth(), bitmap.getHeight());

			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}

			ThreadHelper.runOnMainThreadDelayed(() -> {
				if (dialog != null) {
					dialog.dismiss();
				}
				showAdThenResult();
			}, 0);
		} else {
			final Bitmap backCropBitmap = createBackCropBitmap();
			// Both names use the .temp retouch directory and a timestamp; the back layer adds a
			// "back_" prefix.
			String fileName = ImageUtils.getRetouchDir(".temp") + ImageUtils.formatTimestamp() + AppState.lastFilePath;
			String backName = ImageUtils.getRetouchDir(".temp") + "back_" + ImageUtils.formatTimestamp() + AppState.lastFilePath;
			ImageUtils.saveBitmapPng(bitmap, fileName);
			ImageUtils.saveBitmapPng(backCropBitmap, backName);
			// The project's temporary size is updated in both branches, so the editor sees the
			// cropped dimensions.
			project.updateTmpWidthHeight(bitmap.getWidth(), bitmap.getHeight());

			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
			ThreadHelper.runOnMainThreadDelayed(() -> {
				if (dialog != null) {
					dialog.dismiss();
				}
				Intent intent = new Intent(CropActivity.this, EditActivity.class);
				intent.putExtra("imagePath", fileName);
				intent.putExtra("backPath", backName);
				intent.putExtra("redraw", redrawFlag);
				intent.putExtra("drawAgain", drawAgain);
				// Results go back through setResult, so the caller must have started this activity
				// for a result to receive the paths.
				setResult(RESULT_OK, intent);
				finish();
			}, 0);
		}
	}

	/**
	 * Analytics for confirmed rotate or crop fire only on the editor path and only when that
	 * action happened at least once.
	 */
	private void finishCrop(boolean isSaveToMainPage) {
		if (!isSaveToMainPage) {
			if (rotateCount != 0) {
				Analytics.sendEvent("主编辑页面_旋转确定");
			}
			if (cropCount != 0) {
				Analytics.sendEvent("主编辑页面_裁剪确定");
			}
		}
		LoadingDialog dialog = new LoadingDialog(CropActivity.this);
		dialog.show();
		ThreadHelper.runBackground(() -> saveCrop(dialog, isSaveToMainPage));
	}

	// Non-VIP users see an ad on the 1st, 4th and 7th save since the last daily reset
	private void showAdThenResult() {
		if (VipManager.isVip()) {
			startResultActivity();
			return;
		}
		// 86400000 ms is 24 hours; the first save after that window restarts it and zeroes the
		// counter, so saves 1, 4 and 7 try an ad and later saves do not until the next reset.
		long now = System.currentTimeMillis();
		if (now - PrefsManager.getInstance().getPrefs().getLong("lastPopAdTime", 0L) > 86400000L) {
			PrefsManager.getInstance().getPrefs().putLong("lastPopAdTime", now);
			PrefsManager.getInstance().getPrefs().putInt("saveTime", 0);
		}
		int saveTime = PrefsManager.getInstance().getPrefs().getInt("saveTime", 0) + 1;
		PrefsManager.getInstance().getPrefs().putInt("saveTime", saveTime);
		if (saveTime != 1 && saveTime != 4 && saveTime != 7) {
			startResultActivity();
		} else if (!AdManager.getInstance().showPopAd(container, null, new ActionCallback() {
			@Override
			public void onDone() {
				CropActivity.this.startResultActivity();
			}
		})) {
			startResultActivity();
		}
	}

	/**
	 * Base display matrix: scale, centring, flips and the 90° rotation. Fine rotation and the
	 * cover zoom are never baked in, only applied to copies.
	 */
	Matrix transform = new Matrix();

	/**
	 * Mirrors cropImageView.fixedAspectRatio and is set only by selectScaleView.
	 */
	boolean ratioLocked = false;
	/**
	 * Always ±1; each flip button negates one of them.
	 */
	float flipX = 1;
	float flipY = 1;
	/**
	 * Running sum of ±90° turns; it is not wrapped, so it can exceed 360.
	 */
	float rotation = 0f;
	/**
	 * Ruler angle within the -45..45 scope set in loadImages; it is reset to 0 on each 90° turn
	 * and on a reset.
	 */
	float fineRotation = 0f;

	/**
	 * Only the tapped view stays selected, and its position in scaleViews becomes selectedScale.
	 * The free option unlocks the ratio; every other option locks it to the matching table entry.
	 */
	private void selectScaleView(ImageView view, boolean matrixChanged) {
		for (int i = 0; i < scaleViews.size(); i++) {
			ImageView imageView = scaleViews.get(i);
			imageView.setSelected(false);
		}

		view.setSelected(true);

		int index = scaleViews.indexOf(view);
		this.selectedScale = index;

		if (view == ivScaleFree) {
			cropImageView.fixedAspectRatio = false;
			cropImageView.requestLayout();

			ratioLocked = false;
			return;
		}

		ratioLocked = true;
		// Ratio locking is switched on before setAspectRatio, so the new ratio is applied as a
		// fixed constraint.
		cropImageView.fixedAspectRatio = true;
		cropImageView.requestLayout();
		cropImageView.setAspectRatio(ratioWidths[index], ratioHeights[index]);
	}

	/**
	 * Passes the project id and the edit type read in onCreate; this activity is left running.
	 */
	private void startResultActivity() {
		Intent intent = new Intent(CropActivity.this, ResultActivity.class);
		intent.putExtra("projectId", project.id);
		intent.putExtra("type", editType);
		startActivity(intent);
	}

	// -------2 前景 底图，均需要旋转

	private final static int ROTATION_STEP = 90;

	/**
	 * Clears the fine angle together with its label and ruler text, so display and model stay in
	 * step.
	 */
	final void resetRotation() {
		this.fineRotation = 0f;
		tvValue.setText("0.0");
		rulerView.setCurrentText("0");
	}

	/**
	 * After a 90° turn, fits ivSource and the crop overlay into the container with the swapped
	 * aspect ratio, then rebuilds transform from scratch. For example, a 1080×1600 container with
	 * a 3000×4000 image gives a 1080×1440 view.
	 */
	final void swapSizeAndLayout() {
		int tmp = imageHeight;
		imageHeight = imageWidth;
		imageWidth = tmp;

		aspectRatio = (imageWidth * 1.f / imageHeight);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
				ivSource.getLayoutParams();
		// A container wider than the image ratio fits by height, otherwise by width.
		if (container.getWidth() * 1.f / container.getHeight() > aspectRatio) { //case 1: portrait
			lp.height = container.getHeight();
			lp.width = (int) (container.getHeight() * aspectRatio);
		} else {
			lp.width = container.getWidth();
			lp.height = (int) (container.getWidth() / aspectRatio);
		}

		ivSource.setLayoutParams(lp);
		cropImageView.setLayoutParams(lp);
		ivSource.setImageBitmap(sourceBitmap);
		ivBackImage.setImageBitmap(EditHistory.instance.getSourceBitmap());

		displayScale = (lp.width * 1.0f / imageWidth);
		transform.setScale(displayScale, displayScale, 0, 0);
		// Uses sourceBitmap's own, unswapped size so its centre lands on the view centre; the
		// rotation about that centre then turns it into the swapped frame.
		transform.postTranslate(lp.width / 2f - sourceBitmap.getWidth() * displayScale / 2f,
						lp.height / 2f - sourceBitmap.getHeight() * displayScale / 2f);
		transform.postScale(flipX, flipY, lp.width / 2f, lp.height / 2f);
		transform.postRotate(rotation, lp.width / 2f, lp.height / 2f);
		ivSource.setImageMatrix(transform);

		// A transparent bitmap the size of the view gives the crop overlay the same bounds as the
		// displayed image.
		Bitmap bitmap = Bitmap.createBitmap(lp.width, lp.height, sourceBitmap.getConfig());
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(0);
		cropImageView.setImageBitmap(bitmap);
	}

	private void rotateBy(int direction){

		Analytics.sendEvent("主编辑页面_旋转总次数");

		// The fine angle and crop rect are captured before any change, so the pushed step holds
		// the state being left.
		float oldFineRotation = fineRotation;

		RectF rect = cropImageView.getCropRect();
		int diffRotationImage = 0;
		switch (direction) {
			case 0: {
				// A negative postRotate turns counter-clockwise on Android, so direction 0 is -90°
				// and direction 1 is +90°.
				resetRotation();
				this.rotation = (rotation - ROTATION_STEP);
				diffRotationImage = -ROTATION_STEP;
				swapSizeAndLayout();
				break;
			}

			case 1: {
				resetRotation();
				this.rotation = (rotation + ROTATION_STEP);
				diffRotationImage = ROTATION_STEP;

				swapSizeAndLayout();
				break;
			}
			case 2:
				this.flipX = -1 * flipX;
				// The flip is composed onto the existing transform about the view centre;
				// applyMatrix is posted so fine rotation and zoom are reapplied after.
				transform.postScale(-1, 1, ivSource.getWidth() / 2f, ivSource.getHeight() / 2f);
				ivSource.setImageMatrix(transform);
				diffRotationImage = 2 * ROTATION_STEP;
				ivSource.post(this::applyMatrix);
				break;

			case 3:
				this.flipY = -1 * flipY;
				transform.postScale(1, -1, ivSource.getWidth() / 2f, ivSource.getHeight() / 2f);
				ivSource.setImageMatrix(transform);
				diffRotationImage = -2 * ROTATION_STEP;
				ivSource.post(this::applyMatrix);
				break;

		}

		project.saved = false;
		drawAgain = true;
		rotateCount++;
		// Step values as coded: -90 or +90 for turns, 180 for a horizontal flip and -180 for a
		// vertical flip.
		TransformState step = new TransformState(3, transform, selectedScale, rotation, flipX, flipY, rect, diffRotationImage, oldFineRotation);
		historyManager.undoStack.push(step);
		// Any new action clears the redo stack; the listener is told undo is non-empty and redo is
		// empty.
		historyManager.redoStack.clear();
		CropHistory.StateListener listener = historyManager.stateListener;
		if (listener != null) {
			listener.onStateChanged(false, true);
		}
	}

	// -------2 前景 底图，均需要旋转

	final void applyMatrix() {
		// Works on a copy so fine rotation and zoom never accumulate in transform across calls.
		Matrix m = new Matrix(transform);
		float fixZoom = computeFitScale();
		m.postRotate(fineRotation, ivSource.getWidth() / 2f, ivSource.getHeight() / 2f);
		m.postScale(fixZoom, fixZoom, ivSource.getWidth() / 2f, ivSource.getHeight() / 2f);
		ivSource.setImageMatrix(m);

		// Shows the raw float, for example "12.5".
		tvValue.setText(fineRotation + "");
	}

	static boolean hasCropArea(CropActivity activity) {
		// Converts the crop rect to image pixels; the view-width ratios cancel, so with unit flips
		// this is width / displayScale. A 2 px wide rect at 0.27 gives 7 px (true), and 0.2 px
		// gives 0 (false).
		final RectF cropRect = activity.cropImageView.getCropRect();
		final float cropRatioWidth = cropRect.width() / activity.ivSource.getWidth();
		final float cropRatioHeight = cropRect.height() / activity.ivSource.getHeight();

		final float cropWidth = activity.ivSource.getWidth() * cropRatioWidth / Math.abs(activity.flipX) / activity.displayScale;
		final float cropHeight = activity.ivSource.getHeight() * cropRatioHeight / Math.abs(activity.flipY) / activity.displayScale;

		return ((int) cropWidth > 0) && ((int) cropHeight > 0);
	}

	static void selectScaleByIndex(CropActivity activity, int index, boolean matrixChanged) {
		// index follows scaleViews order, 0 being the free ratio.
		activity.selectScaleView(activity.scaleViews.get(index), matrixChanged);
	}

	/**
	 * Width / height of the image in its current orientation.
	 */
	float aspectRatio;
	int selectedScale;
	/**
	 * Shared CropHistory.INSTANCE, cleared on reset and in onDestroy, so each crop session starts
	 * with empty stacks.
	 */
	CropHistory historyManager;
	/**
	 * Scratch points overwritten on every computeFitScale call.
	 */
	final PointF pointAxis = new PointF();
	final PointF pointP1 = new PointF();
	final PointF pointP2 = new PointF();

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop);
		ButterKnife.bind(this);
		WindowInsetsHelper.getInstance().enableNotch(this);
		WindowInsetsHelper.getInstance().requestNotchInfo(this, new ResizeListener() {
			@Override
			public void onResult(ResizeResult result) {
				// With several notch rects, the largest bottom sets the top margin.
				Log.i(TAG, "Is this screen notch? " + result.hasNotch);
				if (result.hasNotch) {
					int maxBottom = 0;
					for (Rect rect : result.notchRects) {
						Log.i(TAG, "notch screen Rect =  " + rect.toShortString());
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
						maxBottom = Math.max(maxBottom, rect.bottom);
						lp.topMargin = maxBottom;
						topLayout.setLayoutParams(lp);
					}
				}
			}
		});
		loadingDialog = new LoadingDialog(this);
		Intent intent = getIntent();
		// -1 marks a missing id. Without a project the activity finishes before any view or
		// history setup, and the return stops later code from using a null project.
		long projectId = intent.getLongExtra("projectId", -1);
		editType = intent.getIntExtra("type", 0);
		if (projectId != -1) {
			project = DataManager.getInstance().findProjectById(projectId);
		}

		if (project == null) {
			ToastUtil.showText("Project error.", Toast.LENGTH_SHORT);
			finish();
			return;
		}

		historyManager = CropHistory.INSTANCE;

		touchView = new CropTouchPointView(this, this);
		// Posted so loadImages runs after layout has given container its size.
		container.post(this::loadImages);

		// Order must match ratioWidths/ratioHeights, since selectScaleView indexes both tables by
		// position here.
		scaleViews.add(ivScaleFree);
		scaleViews.add(ivScale11);
		scaleViews.add(ivScale12);
		scaleViews.add(ivScale32);
		scaleViews.add(ivScale34);
		scaleViews.add(ivScale43);
		scaleViews.add(ivScale45);
		scaleViews.add(ivScale54);
		scaleViews.add(ivScale916);
		scaleViews.add(ivScale169);

		/**
		 * 调整其大小
		 */
		float width = Float.valueOf(MyApplication.screenWidth / 5.5f);
		// Each rotate and ratio button is 1/5.5 of the screen width, for example 196 px on a 1080
		// px screen.
		for (ImageView iv : ivRotateViewList) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv.getLayoutParams();
			params.width = (int) width;
			iv.requestLayout();
		}
		for (ImageView iv : scaleViews) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv.getLayoutParams();
			params.width = (int) width;
			iv.requestLayout();

			iv.setOnClickListener(v -> {
				Analytics.sendEvent("主编辑页面_裁剪总次数");
				selectScaleView(iv, true);
				// Posted so the recorded crop rect is read after the crop overlay has applied the
				// new ratio.
				cropImageView.post(CropActivity.this::recordCropStep);
			});
		}

		// The initial free selection is made directly, so it is not recorded as a history step.
		selectScaleView(ivScaleFree, false);
		cropImageView.listener = new CropListener(this);
		rulerView.setListener(new CropRulerListener(this));
		ivCompare.setOnTouchListener(new CropViewToggleListener(this));

		historyManager.operationListener = new CropHistoryListener(this);
		historyManager.stateListener = (undoStackEmpty, redoStackEmpty) -> {
			// A button is shown selected when its stack has entries.
			ivUndo.setSelected(!undoStackEmpty);
			ivRedo.setSelected(!redoStackEmpty);
		};

	}

	/**
	 * Snapshots the current transform, ratio index, rotation, flips and crop rect into history,
	 * and counts a crop for analytics.
	 */
	public void recordCropStep() {
		drawAgain = true;
		final RectF rect = cropImageView.getCropRect();
		cropCount++;
		historyManager.recordTransform(transform, selectedScale, rotation, flipX, flipY, rect);
	}

	/**
	 * Puts both layers back to EditHistory's source image and makes EditHistory's back bitmap a
	 * fresh copy of it. It then clears history, flips, rotation, the fine angle and the ratio.
	 */
	public void resetToOriginal(TipsDialog tipsDialog) {
		AppState.applyProject(project);

		ImageUtils.recycleBitmap(backBitmap);
		ImageUtils.recycleBitmap(sourceBitmap);

		sourceBitmap = EditHistory.instance.sourceBitmap.copy(EditHistory.instance.sourceBitmap.getConfig(), true);
		EditHistory.instance.setBackBitmap(EditHistory.instance.sourceBitmap.copy(EditHistory.instance.sourceBitmap.getConfig(), true));
		backBitmap = EditHistory.instance.getBackBitmap().copy(EditHistory.instance.getBackBitmap().getConfig(), true);
		// setupSourceImage resets transform to a plain scale, so clearing the flip and rotation
		// fields afterwards keeps model and matrix consistent.
		setupSourceImage(sourceBitmap);
		redrawFlag = true;
		drawAgain = false;
		historyManager.clearHistory();

		this.flipX = 1;
		this.flipY = 1;
		this.rotation = 0;

		resetRotation();
		selectScaleView(scaleViews.get(0), true);

		tipsDialog.dismiss();
	}

	/**
	 * Fits ivSource and the crop overlay to the bitmap's ratio, centres the back image at the
	 * EditHistory source ratio via ImageUtils.fitRect, and resets transform to a pure scale.
	 * sourceBitmap must already be set, because its config is used for the overlay bitmap.
	 */
	public void setupSourceImage(Bitmap bitmap) {
		aspectRatio = (bitmap.getWidth() * 1.f / bitmap.getHeight());
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivSource.getLayoutParams();
		if (container.getWidth() * 1.f / container.getHeight() > aspectRatio) { //case 1: portrait
			lp.height = container.getHeight();
			lp.width = (int) (container.getHeight() * aspectRatio);
		} else {
			lp.width = container.getWidth();
			lp.height = (int) (container.getWidth() / aspectRatio);
		}

		imageWidth = bitmap.getWidth();
		imageHeight = bitmap.getHeight();

		/**
		 * 底图等比例
		 */
		int parentH = container.getWidth();
		int parentV = container.getHeight();
		DisplayRect rect = ImageUtils.fitRect(parentH, parentV, (EditHistory.instance.getSourceBitmap().getWidth() * 1.0f) / EditHistory.instance.getSourceBitmap().getHeight());
		RelativeLayout.LayoutParams backLP = (RelativeLayout.LayoutParams) ivBackImage.getLayoutParams();
		backLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		backLP.height = rect.hInt();
		backLP.width = rect.wInt();
		ivBackImage.setLayoutParams(backLP);

		ivSource.setLayoutParams(lp);
		cropImageView.setLayoutParams(lp);
		ivSource.setImageBitmap(bitmap);
		ivBackImage.setImageBitmap(EditHistory.instance.sourceBitmap);

		// With a view that is 1080 px wide over a 2160 px image, displayScale is 0.5; no
		// translation is needed because the view has the bitmap's ratio.
		displayScale = (lp.width * 1.0f / imageWidth);
		transform.setScale(displayScale, displayScale, 0, 0);
		ivSource.setImageMatrix(transform);

		Bitmap b = Bitmap.createBitmap(lp.width, lp.height, sourceBitmap.getConfig());
		Canvas canvas = new Canvas(b);
		canvas.drawColor(0);
		cropImageView.setImageBitmap(b);
	}

	@Override
	protected void onDestroy() {
		// Releases this activity's bitmap copies; historyManager is null if onCreate finished
		// early for a missing project.
		ImageUtils.recycleBitmap(sourceBitmap);
		ImageUtils.recycleBitmap(backBitmap);
		if (historyManager != null) {
			historyManager.clearHistory();
		}
		super.onDestroy();
	}

}
