/*
 * Runs the mosaic editing screen for one project. It looks up the project from the launching
 * intent and waits for layout. Then, on a background thread, it fits the current edit bitmap into
 * the container and hands it to MosaicView as the layer source. Zoom from zoomBy is applied to
 * mosaicView and ivImage together and mirrored into AppState, while convertTouchPoint maps screen
 * points back into unscaled view coordinates. Leaving merges the original bitmap with a capture of
 * the mosaic layer, stores it in EditHistory and returns a result; saving merges the same way,
 * writes the project and moves on to ResultActivity, sometimes after an interstitial.
 */
package com.brivolia.touchretouch.activity;

import app.image.ImageUtils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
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
import com.brivolia.touchretouch.history.ThreadHelper;
import com.brivolia.touchretouch.history.VibrateHelper;
import com.brivolia.touchretouch.support.DisplayRect;
import com.brivolia.touchretouch.support.ToastUtil;
import com.brivolia.touchretouch.ui.remote.PrefsManager;
import com.brivolia.touchretouch.view.CircleColorView;
import com.brivolia.touchretouch.view.MosaicView;
import com.brivolia.touchretouch.view.RepeatToast;
import com.brivolia.touchretouch.view.TouchPointView;

import java.util.ArrayList;
import java.util.List;

public class MosaicActivity extends EditVipActivity {
    private static final String TAG = "MosaicActivity";


    @BindView(R.id.mainContainer)
    RelativeLayout mainContainer;
    @BindView(R.id.container)
    View container;
    @BindView(R.id.tabContent)
    RelativeLayout tabContent;
    @BindView(R.id.ivImage)
    ImageView ivImage;
    @BindView(R.id.ivSource)
    ImageView ivSource;
    @BindView(R.id.mosaicView)
    MosaicView mosaicView;
    @BindView(R.id.tvToast)
    RepeatToast tvToast;
    @BindView(R.id.ivUndo)
    View ivUndo;
    @BindView(R.id.ivRedo)
    View ivRedo;
    @BindView(R.id.seekBar)
    SeekBar seekBar;
    @BindView(R.id.ivCompare)
    ImageView ivCompare;
    @BindView(R.id.ivMosaicSelect1)
    ImageView ivMosaicSelect1;
    @BindView(R.id.tvMosaic1)
    TextView tvMosaic1;

    @BindView(R.id.viewRadius)
    CircleColorView radiusView;
    @BindView(R.id.ivReset)
    ImageView ivReset;
    @BindView(R.id.topLayout)
    View topLayout;
    @BindView(R.id.touchPointView)
    TouchPointView touchPointView;

    //原始图片的bitmap
    private Bitmap originalBitmap;
    /**
     * Last capture of mosaicView taken by createMergedBitmap; each merge replaces the reference,
     * and onDestroy recycles whichever one is held at the end.
     */
    private Bitmap mosaicBitmap;
    /**
     * Parallel lists indexed by tab number for selectTab; onCreate adds one entry to each, so
     * index 0 is the only tab that can show as selected.
     */
    private List<TextView> tabTextViews;
    private List<ImageView> mosaicSelectViews;

    /**
     * Display rectangle of the image inside container, from ImageUtils.fitRect; convertTouchPoint
     * reads its origin and size, and redraw recomputes it for the source bitmap's ratio.
     */
    private DisplayRect imageSize;
    private int type;
    private String imagePath;

    Project project;
    /**
     * Both flags are sent back by finishWithResult; redraw() sets redraw to true and drawAgain to
     * false.
     */
    private boolean redraw = false;
    boolean drawAgain = false;


    private LoadingDialog loadingDialog;  //加载进程对话框
    /**
     * Shown while a save runs; dismissed on the merge-failure path in onClick or after the project
     * is written in saveBitmap.
     */
    private LoadingDialog saveDialog;   //保存loading


    boolean atFullScale;

    /**
     * Returns pan and zoom to identity on both the mosaic layer and the image beneath it so the
     * two stay aligned, and zeroes the shared AppState offsets and scale; used by the reset
     * button, redraw and onResume after the result page.
     */
    private void resetView() {
        tvToast.hide();

        AppState.translationY = AppState.scaleX = AppState.translationX = 0;
        ivReset.setVisibility(View.INVISIBLE);

        mosaicView.setTranslationX(0);
        mosaicView.setTranslationY(0);
        ivImage.setTranslationX(0);
        ivImage.setTranslationY(0);

        mosaicView.setScaleX(1);
        mosaicView.setScaleY(1);
        ivImage.setScaleX(1);
        ivImage.setScaleY(1);

    }

    //按增量缩放，范围0.1到8倍
    static void zoomBy(MosaicActivity activity, float delta) {
        if (!Float.isNaN(delta)) {
            // Adds delta to the current scale and clamps it to [0.1, 8]. From 1.0 with delta 0.25
            // the scale is 1.25 and percent is 125; from 0.2 with delta -0.5 the sum of -0.3
            // clamps to 0.1, giving 10. The int cast truncates, so 0.999 shows as 99%.
            float scale = Math.min(Math.max(0.1f, activity.mosaicView.getScaleX() + delta), 8.0f);
            activity.ivReset.setVisibility(View.VISIBLE);
            int percent = (int) (100.0f * scale);
            // ivReset is drawn selected at 100% or below and unselected only when zoomed in.
            if (percent > 100) {
                activity.ivReset.setSelected(false);
            } else {
                activity.ivReset.setSelected(true);
            }
            activity.tvToast.show("Zoom " + percent + "%");
            // AppState.translationY stores scale-1, so 0 means 100%. atFullScale makes the vibration
            // fire once on reaching 100%, not on every step while it stays there.
            if (percent == 100) {
                AppState.translationY = 0;
                if (!activity.atFullScale) {
                    activity.atFullScale = true;
                    VibrateHelper.vibrate();
                }
            } else {
                AppState.translationY = scale - 1;
                activity.atFullScale = false;
            }
            // Both views get the same scale so strokes on the mosaic layer stay over the same
            // pixels of the image.
            activity.mosaicView.setScaleX(scale);
            activity.mosaicView.setScaleY(scale);
            activity.ivImage.setScaleX(scale);
            activity.ivImage.setScaleY(scale);
        }
    }

    //把触摸点转换成图片上的坐标
    static void convertTouchPoint(MosaicActivity activity, PointF point) {
        // Mutates point in place, turning a screen point into coordinates in the unscaled view of
        // size imageSize by undoing the container offset, the pan and the centre-pivot scale. With
        // rect x=0, y=100, size 400x600, no pan, scale 2 and touch (300, 400): subtracting the
        // origin gives (300, 300), subtracting half size gives (100, 0), adding scale times half
        // size gives (500, 600), and dividing by scale gives (250, 300).
        DisplayRect rect = activity.imageSize;
        point.x -= rect.x;
        point.y -= rect.y;
        point.x -= rect.width / 2.0f;
        point.y -= rect.height / 2.0f;
        point.x -= activity.mosaicView.getTranslationX();
        point.y -= activity.mosaicView.getTranslationY();
        point.x = (float) (activity.mosaicView.getScaleX() * activity.imageSize.width / 2.0 + point.x);
        point.y = (float) (activity.mosaicView.getScaleY() * activity.imageSize.height / 2.0 + point.y);
        point.x /= activity.mosaicView.getScaleX();
        point.y /= activity.mosaicView.getScaleY();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mosaic);

        ButterKnife.bind(this);

        WindowInsetsHelper.getInstance().attach(this);

        // Pushes topLayout below the lowest notch: with notch rects whose bottoms are 80 and 120
        // the final topMargin is 120, since the running maximum is reapplied on each iteration.
        WindowInsetsHelper.getInstance().addResizeListener(this, new NotchScreen.ResizeListener() {
            @Override
            public void onResize(NotchScreen.ResizeResult resizeResult) {
                Log.i(TAG, "Is this screen notch? " + resizeResult.hasNotch);
                if (resizeResult.hasNotch) {
                    List<Rect> rects = resizeResult.notchRects;
                    int maxBottom = 0;
                    for (Rect rect : rects) {
                        Log.i(TAG, "notch screen Rect =  " + rect.toShortString());
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
                        maxBottom = Math.max(maxBottom, rect.bottom);
                        lp.topMargin = maxBottom;
                        topLayout.setLayoutParams(lp);

                    }
                }
            }
        });


        // projectId defaults to -1, which skips the lookup and leaves project null; the null check
        // below then finishes, so later code can rely on project being set. imagePath is captured
        // here and returned unchanged by finishWithResult.
        long id = getIntent().getLongExtra("projectId", -1L);
        type = getIntent().getIntExtra("type", 0);
        imagePath = EditHistory.instance.currentPath;
        if (id != -1L) {
            project = DataManager.getInstance().findProjectById(id);
        }

        if (project == null) {
            ToastUtil.showText("Project error.", Toast.LENGTH_SHORT);
            finish();
            return;
        }
        ivSource.setImageBitmap(EditHistory.instance.getSourceBitmap());

        //等界面初始化完毕之后再更新图片
        container.post(() -> ThreadHelper.runBackground(() -> {

            // The image area follows the project's temp aspect ratio, while ivSource is fitted to
            // the source bitmap's own ratio, so the two views can differ in size.
            float tempRatio = project.tempWidth * 1f / project.tempHeight;  //获取比例
            imageSize = ImageUtils.fitRect(container.getWidth(), container.getHeight(), tempRatio); //缩放到屏幕大小

            float sourceRatio = EditHistory.instance.getSourceBitmap().getWidth() * 1f / EditHistory.instance.getSourceBitmap().getHeight();
            DisplayRect sourceSize = ImageUtils.fitRect(container.getWidth(), container.getHeight(), sourceRatio); //缩放到屏幕大小
            ViewGroup.LayoutParams layoutParams = ivSource.getLayoutParams();
            layoutParams.width = (int) sourceSize.width;
            layoutParams.height = (int) sourceSize.height;


            // ivImage and mosaicView share one LayoutParams object, keeping the mosaic layer
            // exactly over the image.
            ThreadHelper.runOnMainThread(() -> {
                ViewGroup.LayoutParams params = ivImage.getLayoutParams();
                params.width = (int) imageSize.width;
                params.height = (int) imageSize.height;
                ivImage.setLayoutParams(params);
                ivSource.setLayoutParams(layoutParams);
                mosaicView.setLayoutParams(params);
            });

            originalBitmap = EditHistory.instance.getCurrentBitmap();

            // Without a current bitmap there is nothing to mosaic; showMemoryError dismisses the
            // loading dialog, cancels and finishes.
            if (originalBitmap == null) {

                showMemoryError();
                return;
            }
            // The mosaic source is sized to the displayed image, not to the bitmap's pixel size;
            // createMergedBitmap stretches the captured layer back up.
            mosaicView.setMosaicSource(originalBitmap, (int) imageSize.width, (int) imageSize.height); //设置马赛克原图

            //更新图片，隐藏加载对话框
            ThreadHelper.runOnMainThread(() -> {
                if (ivImage != null) {
                    ivImage.setImageBitmap(originalBitmap);
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            });
        }));

        // Created during onCreate, before the posted work can run, so the callback above finds it
        // set.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        saveDialog = new LoadingDialog(this);


        mosaicSelectViews = new ArrayList<>(3);
        tabTextViews = new ArrayList<>(3);

        mosaicSelectViews.add(ivMosaicSelect1);

        tabTextViews.add(tvMosaic1);

        seekBar.setOnSeekBarChangeListener(new MosaicSizeListener(this));

        seekBar.setProgress(50);

        radiusView.setVisibility(View.INVISIBLE);
        // radiusView starts hidden and unselected with a fixed fill colour, sized to the mosaic
        // view's current draw width.
        radiusView.fillColor = 0xAADDFF00;
        radiusView.selected = false;
        radiusView.setSize(mosaicView.getDrawWidth());
        ivUndo.setSelected(false);
        ivRedo.setSelected(false);
        mosaicView.setListener(new MosaicViewListener(this));


        //观察触摸
        ivCompare.setOnTouchListener(new MosaicTouchListener(this));
        touchPointView.twoTouchListener = new TouchPointScrollListener(this);
        touchPointView.oneTouchListener = new MosaicTouchPointListener(this);
        selectTab(0);
    }


    @Override
    protected void onDestroy() {
        // Only the last mosaic capture is recycled here; merged bitmaps are handed to EditHistory
        // or recycled in saveBitmap.
        if (mosaicBitmap != null && !mosaicBitmap.isRecycled()) {
            mosaicBitmap.recycle();
        }
        mosaicView.release();
        super.onDestroy();
    }

    @OnClick({R.id.btnBack, R.id.btnMosaic1, R.id.ivHome, R.id.ivReset, R.id.ivUndo, R.id.ivReDraw, R.id.ivRedo, R.id.ivTutorial, R.id.ivSave})
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ivReset:
                resetView();
                break;
            case R.id.btnMosaic1: //打马赛克
                selectTab(0);
                break;
            case R.id.ivHome://退出，重新去到首页
                // Unsaved work asks for confirmation before going home; after openResultPage sets
                // saved, home opens directly.
                if (!project.saved) {
                    TipsDialog tipsDialog = new TipsDialog(this, getString(R.string.give_up), getString(R.string.yes_tip), getString(R.string.no_tip));
                    tipsDialog.show();
                    tipsDialog.setConfirmListener(() -> {
                        Intent intent = new Intent(MosaicActivity.this, MainActivity.class);
                        tipsDialog.dismiss();
                        startActivity(intent);
                    });
                } else {
                    startActivity(new Intent(this, MainActivity.class));
                }
                break;
            case R.id.ivUndo:
                mosaicView.undo();
                break;
            case R.id.ivRedo:
                // Redo marks the edit as changed for the analytics checks on save and exit; undo
                // leaves the flag as it is.
                AppState.needsRefresh = true;
                mosaicView.redo();

                break;
            case R.id.ivReDraw: //重画
                TipsDialog dialog = new TipsDialog(this, getString(R.string.give_up), getString(R.string.yes_tip), getString(R.string.no_tip));
                dialog.show();
                // redraw runs only on confirm and dismisses the dialog itself.
                dialog.setConfirmListener(() -> redraw(dialog));
                break;
            case R.id.ivSave: //保存图片

                if (saveDialog != null)
                    saveDialog.show();

                if (AppState.needsRefresh) {
                    Analytics.logEvent("主编辑页面_马赛克");
                }
                // The merge runs on the main thread here, and only the project write moves to the
                // background. On a null merge the dialog is closed through a posted runnable with
                // no delay.
                Bitmap bitmap = createMergedBitmap(); //保存合并图片
                if (bitmap == null) {
                    ThreadHelper.runOnMainThreadDelayed(() -> {
                        if (saveDialog != null) {
                            saveDialog.dismiss();
                        }
                        ToastUtil.show(R.string.MemoryLimited, Toast.LENGTH_SHORT);
                    }, 0);
                    break;
                }
                ThreadHelper.runBackground(() -> saveBitmap(bitmap));
                break;
            case R.id.ivTutorial:
                startActivity(new Intent(MosaicActivity.this, GuideActivity.class));
                break;
            case R.id.btnBack:

                // Same flow as onBackPressed: merge in the background, store the result as the
                // current EditHistory bitmap, then return it with finishWithResult; if the merge
                // yields nothing the activity finishes without setting a result.
                if (AppState.needsRefresh) {
                    Analytics.logEvent("主编辑页面_马赛克_确定");
                }

                LoadingDialog loadingDialog = new LoadingDialog(MosaicActivity.this);
                loadingDialog.show();

                ThreadHelper.runBackground(() -> {
                    Bitmap mergedBitmap = createMergedBitmap();

                    if (mergedBitmap != null) {
                        EditHistory.instance.setCurrentBitmap(mergedBitmap);
                        ThreadHelper.runOnMainThread(() -> {
                            ivImage.setImageBitmap(mergedBitmap);
                            loadingDialog.dismiss();

                            finishWithResult(imagePath);
                        });
                    } else {
                        ThreadHelper.runOnMainThread(() -> {
                            loadingDialog.dismiss();

                            finish();
                        });
                    }
                });


                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        tvToast.hide();

        // Set by openResultPage, so returning from the result page starts at identity zoom and
        // pan.
        if (resetOnResume) {

            resetView();
            resetOnResume = false;

        }
    }

    boolean resetOnResume = false;

    /**
     * Does nothing when project is null; otherwise the caller gets RESULT_OK with the path
     * captured in onCreate plus the redraw and drawAgain flags.
     */
    private void finishWithResult(String imagePath) {
        if (project != null) {
            Intent intent = new Intent();
            intent.putExtra("imagePath", imagePath);
            intent.putExtra("redraw", redraw);
            intent.putExtra("drawAgain", drawAgain);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    final void openResultPage() {
        // Marking the project saved makes the home button skip its give-up confirmation.
        project.saved = true;
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("projectId", project.id);
        intent.putExtra("type", type);
        startActivity(intent);
        resetOnResume = true;
    }


    /**
     * Shows the selector image and selects the label at index, hiding and deselecting every other
     * entry; an index outside the lists leaves all of them off.
     */
    private void selectTab(int index) {
        for (int i = 0; i < mosaicSelectViews.size(); i++) {
            if (i == index) {
                mosaicSelectViews.get(i).setVisibility(View.VISIBLE);
            } else {
                mosaicSelectViews.get(i).setVisibility(View.INVISIBLE);
            }
        }
        for (int i = 0; i < tabTextViews.size(); i++) {
            if (i == index) {
                tabTextViews.get(i).setSelected(true);
            } else {
                tabTextViews.get(i).setSelected(false);
            }
        }
    }


    /**
     * Discards the mosaic and restarts from EditHistory's source bitmap. The flags report a
     * redraw, and a mutable copy of the source becomes the back bitmap. imageSize is refitted to
     * the source's own ratio rather than the project's temp ratio, and all three views get the
     * same new size.
     */
    public void redraw(TipsDialog dialog) {
        redraw = true;
        drawAgain = false;
        AppState.applyProject(project);
        resetView();
        EditHistory editHistory = EditHistory.instance;
        editHistory.setBackBitmap(editHistory.sourceBitmap.copy(editHistory.sourceBitmap.getConfig(), true));
        Bitmap sourceBitmap = editHistory.sourceBitmap;
        float ratio = sourceBitmap.getWidth() * 1f / sourceBitmap.getHeight();
        imageSize = ImageUtils.fitRect(container.getWidth(), container.getHeight(), ratio); //缩放到屏幕大小
        ViewGroup.LayoutParams params = ivImage.getLayoutParams();
        params.width = (int) imageSize.width;
        params.height = (int) imageSize.height;
        ivImage.setLayoutParams(params);
        ivSource.setLayoutParams(params);
        mosaicView.setLayoutParams(params);
        // The old working bitmap is recycled only when it is a different, live bitmap; if it
        // already is the source, recycling would destroy the image about to be shown.
        if (originalBitmap != null && originalBitmap != sourceBitmap && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
        }
        originalBitmap = sourceBitmap;
        mosaicView.setMosaicSource(sourceBitmap, (int) imageSize.width, (int) imageSize.height);
        ivImage.setImageBitmap(originalBitmap);
        ivSource.setImageBitmap(originalBitmap);
        mosaicView.clear();
        dialog.dismiss();

    }

    /**
     * Posted to the UI thread because the background loader reaches it; it cancels the result and
     * closes the screen.
     */
    private void showMemoryError() {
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
     * Draws originalBitmap onto a new bitmap of the same size and config, then paints a capture of
     * mosaicView over it, stretched to the full bitmap. With a 400x600 view over a 1200x1800
     * bitmap the layer is scaled by 3 on both axes. Returns null when originalBitmap is absent or
     * recycled.
     */
    private Bitmap createMergedBitmap() { //保存合并图片
        if (originalBitmap == null || originalBitmap.isRecycled()) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(originalBitmap, 0, 0, null);
        // The capture is kept in mosaicBitmap, replacing any earlier reference, so onDestroy can
        // recycle it.
        mosaicBitmap = ImageUtils.captureView(mosaicView); //截取马赛克层
        canvas.drawBitmap(mosaicBitmap, new Rect(0, 0, mosaicBitmap.getWidth(), mosaicBitmap.getHeight()), new RectF(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight()), null);
        return bitmap;
    }


    /**
     * The parameter is the merged bitmap and shadows the field of the same name; it is recycled
     * once the project is written, so callers must not use it afterwards. Runs on a background
     * thread, and the UI follow-up is posted to the main thread.
     */
    public void saveBitmap(Bitmap originalBitmap) {
        project.saveProject(originalBitmap);
        if (!originalBitmap.isRecycled()) {
            originalBitmap.recycle();
        }
        ThreadHelper.runOnMainThreadDelayed(() -> {
            if (saveDialog != null) {
                saveDialog.dismiss();
            }
            // When VipManager.canUseTrialFeatures() is true the ad logic is skipped entirely.
            if (VipManager.canUseTrialFeatures()) {
                openResultPage();

            } else {
                //插屏广告
                long now = System.currentTimeMillis();
                long lastPopTime = PrefsManager.getInstance().getDefault().getLong("lastPopAdTime", 0L);
                // 86400000 ms is 24 hours. Once that much time has passed since the stored stamp,
                // the stamp moves to now and the save count restarts, so the window counts from
                // the first save after a reset rather than rolling.
                if (now - lastPopTime > 86400000L) {
                    PrefsManager.getInstance().getDefault().putLong("lastPopAdTime", now);
                    PrefsManager.getInstance().getDefault().putInt("saveTime", 0);
                }
                int time = PrefsManager.getInstance().getDefault().getInt("saveTime", 0);
                time += 1;
                PrefsManager.getInstance().getDefault().putInt("saveTime", time);
                // An interstitial is tried on the 1st, 4th and 7th save in a window; saves 1
                // through 8 try it only on 1, 4 and 7. If showInterstitial returns false the
                // result page opens at once; otherwise the flow continues through MosaicCallback.
                if (time == 1 || time == 4 || time == 7) {
                    if (!AdManager.getInstance().showInterstitial(mainContainer, null, new MosaicCallback(this))) {
                        openResultPage();
                    }
                } else {
                    openResultPage();
                }

            }
        }, 0);
    }

    @Override
    public void onBackPressed() {
        if (AppState.needsRefresh) {
            Analytics.logEvent("主编辑页面_马赛克_确定");
        }

        LoadingDialog loadingDialog = new LoadingDialog(MosaicActivity.this);
        loadingDialog.show();

        ThreadHelper.runBackground(() -> {
            Bitmap mergedBitmap = createMergedBitmap();

            if (mergedBitmap != null) {
                EditHistory.instance.setCurrentBitmap(mergedBitmap);
                ThreadHelper.runOnMainThread(() -> {
                    ivImage.setImageBitmap(mergedBitmap);
                    loadingDialog.dismiss();

                    finishWithResult(imagePath);
                });
            } else {
                ThreadHelper.runOnMainThread(() -> {
                    loadingDialog.dismiss();

                    finish();
                });
            }
        });
    }
}
