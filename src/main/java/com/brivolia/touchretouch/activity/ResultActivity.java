/*
 * Shows the edited project image, overlays a watermark for users without trial or VIP access, and
 * lets them save, share or try to remove that watermark. onCreate loads the Project by id and
 * posts layoutResultViews, which sizes the result and watermark views to the free area. Removal
 * goes through handleRemoveWatermark, which picks a rating prompt, an ad dialog or a purchase flow
 * and records that choice in dialogState, firstPopup and removeWatermarkSource for the listeners
 * and analytics. Save and share decode the image in the background and add the watermark unless
 * access allows a clean copy; refreshVipState and an EventBus handler keep the views current.
 */
package com.brivolia.touchretouch.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.image.ImageUtils;

import lib.common.ads.AdManager;
import app.callback.ActionCallback;
import app.banner.BannerAdActivity;
import com.prilaren.analytics.Analytics;
import app.util.FileUtil;
import lib.common.share.ShareHelper;
import lib.notch.WindowInsetsHelper;
import lib.notch.NotchScreen.ResizeListener;
import lib.notch.NotchScreen.ResizeResult;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivolia.touchretouch.AppState;
import com.brivolia.touchretouch.MyApplication;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.bean.BaseEvent;
import com.brivolia.touchretouch.bean.Config;
import com.brivolia.touchretouch.bean.Project;
import com.brivolia.touchretouch.billing.VipManager;
import com.brivolia.touchretouch.callback.ValueCallback;
import com.brivolia.touchretouch.data.ConfigManager;
import com.brivolia.touchretouch.data.DataManager;
import com.brivolia.touchretouch.data.StoragePaths;
import com.brivolia.touchretouch.dialog.FreeRateDialog;
import com.brivolia.touchretouch.dialog.LoadingDialog;
import com.brivolia.touchretouch.dialog.PurchaseDialog;
import com.brivolia.touchretouch.dialog.StarRateDialog;
import com.brivolia.touchretouch.dialog.TipsDialog;
import com.brivolia.touchretouch.dialog.WatermarkVIPDialog;
import com.brivolia.touchretouch.festival.FestivalManager;
import com.brivolia.touchretouch.history.ThreadHelper;
import com.brivolia.touchretouch.support.DisplayRect;
import com.brivolia.touchretouch.support.DisplayUtil;
import com.brivolia.touchretouch.support.LocaleManager;
import com.brivolia.touchretouch.support.ToastUtil;
import com.brivolia.touchretouch.ui.remote.PrefsManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.prilaren.feedback.FeedbackManager;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResultActivity extends BannerAdActivity implements StarRateDialog.RatingListener {

    private static final String TAG = "ResultActivity";

    @BindView(R.id.container)
    View container;

    @BindView(R.id.topBar)
    RelativeLayout topBar;

    @BindView(R.id.ivResult)
    ImageView ivResult;
    @BindView(R.id.ivGiftBox)
    ImageView ivGiftBox;

    @BindView(R.id.tabContent)
    View tabContent;

    @BindView(R.id.ivWatermark)
    ImageView ivWatermark;
    @BindView(R.id.ivWatermarkDelete)
    ImageView ivWatermarkDelete;
    @BindView(R.id.btnSave)
    View btnSave;
    @BindView(R.id.btnRemoveWatermark)
    View btnRemoveWatermark;
    @BindView(R.id.ivVip)
    ImageView ivVip;

    /**
     * Project found from the "projectId" extra; its image path and temp width and height drive
     * display, save and share.
     */
    private Project project;
    /**
     * Decoded once in onCreate; scaleWatermarkBitmap only reads it, and callers recycle a scaled
     * copy only when that copy is a different object.
     */
    private Bitmap watermarkBitmap;
    /**
     * Fitted rectangle of the result inside tabContent, set by layoutResultViews; clickSave
     * divides by its size, so a save relies on the layout having run.
     */
    private DisplayRect resultSize;

    /**
     * True after a successful save; clickHome prompts while it is false, and a VIP event resets it
     * so the clean version is saved again.
     */
    private boolean saved;
    /**
     * True when refreshVipState found watermark-free access; layoutResultViews reads it to hide or
     * show the watermark views.
     */
    private boolean adShown;


    private StarRateDialog starRateDialog;

    /**
     * Branch chosen by handleRemoveWatermark: 0 plain purchase flow, 1 free-rating dialog shown, 2
     * purchase first from the random roll, 3 ad dialog from the roll. The dialog listeners read it
     * at click time to pick analytics events.
     */
    int dialogState;
    /**
     * True only when the random roll picks the purchase branch; both purchase listeners and
     * updateVipState read it for first-popup analytics.
     */
    boolean firstPopup;
    /**
     * Entry path from the "type" extra; only 1, 2 and 3 log an entry event.
     */
    int entryType = 0;
    int removeWatermarkSource = 0; //0位初始态 1为预览水印 2为主动去除水印
    private WatermarkVIPDialog watermarkVipDialog;
    private FreeRateDialog freeRateDialog;

    /**
     * Lets the first onResume update VIP state without touching watermark visibility, which
     * layoutResultViews sets once the views are sized.
     */
    private boolean firstResume = true;
    /**
     * Loop flag for the gift-box replay thread; onPause clears it, so the loop ends after its
     * current 5-second sleep.
     */
    private boolean giftAnimating = true;

    /**
     * Opens this app's store listing through the market scheme, falling back to the store's web
     * page when no app handles that scheme; the new-task flag lets the intent start from any
     * context.
     */
    private void openMarket(Activity context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Uri webUri = Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName());
            Intent webIntent = new Intent(Intent.ACTION_VIEW, webUri);
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(webIntent);
        }
    }

    /**
     * Null and already recycled bitmaps are skipped, so callers can pass whatever they hold
     * without their own checks.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }


    /**
     * The "onRemoveWatermark" counter is read before it is incremented, so count is 0 only on the
     * very first call. A dirty AppState goes straight to the ad dialog. Otherwise the free-rating
     * dialog is tried while "FreeRateCancelCount" is at most 1 and not -1; any other value, such
     * as the 100 stored on confirm, goes to the plain purchase flow.
     */
    private void handleRemoveWatermark() {
        int count = PrefsManager.getInstance().getDefault().get("onRemoveWatermark", 0);
        PrefsManager.getInstance().getDefault().put("onRemoveWatermark", count + 1);
        int freeRateCancelTime = PrefsManager.getInstance().getDefault().get("FreeRateCancelCount", 0);
        // Cleared on every call so that only a fresh random purchase roll marks the next purchase
        // dialog as the first popup.
        firstPopup = false;

        if (AppState.isDirty) {
            // 直接唤起广告弹窗，无需进行概率计算
            if (dialogState == 2) {
                Analytics.event("\u5185\u8d2d\u548c\u5e7f\u544a\u89e3\u9501_\u5e7f\u544a\u5f39\u7a97");
            }
            showWatermarkVipDialog();
        } else if (freeRateCancelTime != -1
                && freeRateCancelTime <= 1
        ) {
            // 免费引导
            freeRateDialog = new FreeRateDialog(this);
            // Confirming sends the user to the store and stores 100 so this dialog is not offered
            // again. After 5 seconds it starts a 7-day free trial, refreshes the watermark views
            // and opens the thank-you screen through the application context, which needs the
            // new-task flag set below.
            freeRateDialog.setListener(new FreeRateDialog.RateDialogListener() {
                @Override
                public void onConfirm() {
                    freeRateDialog.dismiss();
                    openMarket(ResultActivity.this);
                    PrefsManager.getInstance().getDefault().put("FreeRateCancelCount", 100);
                    ThreadHelper.runOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            VipManager.startFreeTrial(7);
                            refreshVipState(true);
                            Intent intent = new Intent(MyApplication.appContext, GlobalDialogActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("type", "ThanksRating");
                            MyApplication.appContext.startActivity(intent);
                            Analytics.event("\u4fdd\u5b58\u9875_\u6fc0\u52b1\u6027\u8bc4\u661f_\u786e\u5b9a_\u89e3\u9501\u6210\u529f");
                        }
                    }, 5000);
                }

                @Override
                public void cancel() {

                }
            });
            freeRateDialog.show();
            // The roll below runs only when isShowing() reports false right after show().
            if (freeRateDialog.isShowing()) {
                dialogState = 1;
            } else {
                // The random split happens only on the first tap ever (count 0); later taps go to
                // the plain purchase flow.
                if (count == 0) {
                    Random random = new Random();
                    final Config config = ConfigManager.getInstance().getConfig();
                    // The draw ranges from 0 to 99 minus the base probability and is split in
                    // order: below the purchase share gives state 2, the next ad-share values give
                    // state 3, the rest give state 0. With base 20, purchase 30 and ad 40,
                    // nextInt(80) maps 0..29 to purchase, 30..69 to ad and 70..79 to plain. The
                    // bound must stay positive, so the base must be below 100.
                    int randomInt = random.nextInt(100 - config.getProbabilityByVersion());
                    if (randomInt < config.getPurchaseProbabilityByVersion()) {
                        dialogState = 2;
                        firstPopup = true;
                        checkPurchaseFlow();
                    } else if (randomInt - config.getPurchaseProbabilityByVersion() < config.getAdProbabilityByVersion()) {
                        dialogState = 3;
                        Analytics.event("\u76f4\u63a5\u5e7f\u544a\u89e3\u9501_\u5e7f\u544a\u5f39\u7a97");
                        showWatermarkVipDialog();
                    } else {
                        dialogState = 0;
                        checkPurchaseFlow();
                    }
                } else {
                    dialogState = 0;
                    checkPurchaseFlow();
                }
            }
        } else {
            dialogState = 0;
            checkPurchaseFlow();
        }
    }

    /**
     * Created once and reused; later calls only show it again. The listener reads dialogState when
     * a button is clicked, so it sees the most recent branch.
     */
    private void showWatermarkVipDialog() {
        if (watermarkVipDialog == null) {
            watermarkVipDialog = new WatermarkVIPDialog(this);

            watermarkVipDialog.setListener(new WatermarkVIPDialog.WatermarkVipListener() {
                @Override
                public void onConfirm() {
                    if (dialogState == 2) {
                        Analytics.event("\u5185\u8d2d\u548c\u5e7f\u544a\u89e3\u9501_\u5e7f\u544a\u5f39\u7a97_\u770b\u5e7f\u544a");
                    } else if (dialogState == 3) {
                        Analytics.event("\u76f4\u63a5\u5e7f\u544a\u89e3\u9501_\u5e7f\u544a\u5f39\u7a97_\u770b\u5e7f\u544a");
                    }
                    watermarkVipDialog.dismiss();

                    // Without a network the ad is not tried, and isDirty makes the next removal
                    // tap reopen this dialog directly.
                    if (!ImageUtils.isNetworkConnected()) {
                        if (dialogState == 2) {
                            Analytics.event("\u5185\u8d2d\u548c\u5e7f\u544a\u89e3\u9501_\u5e7f\u544a\u5f39\u7a97_\u5931\u8d25");
                        } else if (dialogState == 3) {
                            Analytics.event("\u76f4\u63a5\u5e7f\u544a\u89e3\u9501_\u5e7f\u544a\u5f39\u7a97_\u5931\u8d25");
                        }
                        ToastUtil.showToast(R.string.Network_connection_failed, Toast.LENGTH_SHORT);
                        AppState.isDirty = true;
                        return;
                    }
                    // 看广告
                    boolean result = AdManager.getInstance().showPopAd(container, null, new ActionCallback() {
                        @Override
                        public void onDone() {
                            android.util.Log.d(TAG, "onPopAdWindowClose: 关闭广告");
                            AppState.hasChanged = true;
                            refreshVipState(true);
                        }
                    });
                    android.util.Log.d(TAG, "requestDone: 弹出广告 " + result);
                    // If no ad could be shown, a loading dialog appears for about 500 ms, after
                    // which hasChanged is set on the main thread and the views refresh.
                    if (!result) {
                        android.util.Log.d(TAG, "requestDone: 广告弹出失败 ");

                        ThreadHelper.runOnMainThreadDelayed(() -> {
                            final LoadingDialog loadingDialog = new LoadingDialog(ResultActivity.this);
                            loadingDialog.show();
                            ThreadHelper.runBackgroundDelayed(() -> {
                                ThreadHelper.runOnMainThread(() -> {
                                    loadingDialog.dismiss();
                                    AppState.hasChanged = true;
                                    refreshVipState(true);
                                });
                            }, 500);
                        }, 0);
                    }
                }

                @Override
                public void cancel() {
                    if (dialogState == 2) {
                        Analytics.event("\u5185\u8d2d\u548c\u5e7f\u544a\u89e3\u9501_\u5e7f\u544a\u5f39\u7a97_\u5173\u95ed");
                    } else if (dialogState == 3) {
                        Analytics.event("\u76f4\u63a5\u5e7f\u544a\u89e3\u9501_\u5e7f\u544a\u5f39\u7a97_\u5173\u95ed");
                    }
                    watermarkVipDialog.dismiss();
                    // Closing clears isDirty, so the next tap runs the full branch selection
                    // again.
                    AppState.isDirty = false;
                }
            });
        }
        watermarkVipDialog.show();
    }

    /**
     * Loads festival data, then asks for the festival type: 0 shows the regular purchase dialog,
     * logging the first-popup event when the roll chose it; 1 opens the Christmas purchase screen
     * with a "from" tag of this class name plus "_watermark". No other value has a case.
     */
    private void checkPurchaseFlow() {
        FestivalManager.getInstance().loadFestival(loaded -> FestivalManager.notifyFestivalType((ValueCallback<Integer>) festival -> {
            switch (festival) {
                case 0:
                    if (firstPopup) {
                        //内购和广告解锁_第一次弹窗
                        Analytics.event("\u5185\u8d2d\u548c\u5e7f\u544a\u89e3\u9501_\u7b2c\u4e00\u6b21\u5f39\u7a97");
                    }
                    showPurchaseDialog();
                    break;
                case 1:
                {
                    Intent intent = new Intent(ResultActivity.this, ChristmasPurchaseActivity.class);
                    intent.putExtra("from", ResultActivity.class.getName() + "_watermark");
                    startActivity(intent);
                    break;
                }
            }
        }, loaded));
    }

    /**
     * Listeners are attached after show(); each one gets the dialog so it can dismiss it.
     */
    private void showPurchaseDialog() {
        final PurchaseDialog purchaseDialog = new PurchaseDialog(ResultActivity.this);
        purchaseDialog.show();
        purchaseDialog.setOkListener(new PurchaseBuyListener(ResultActivity.this, purchaseDialog));
        purchaseDialog.setCancelListener(new PurchaseCloseListener(ResultActivity.this, purchaseDialog));
    }

    /**
     * The VIP badge is hidden only with full VIP access. Trial access or hasChanged counts as
     * watermark-free: the banner container is emptied, adShown is set and the remove button is
     * hidden. The show flag gates only the watermark image views; onResume passes false on its
     * first run and leaves them to layoutResultViews.
     */
    private void refreshVipState(boolean show) {
        if (VipManager.canUseVipFeatures()) {
            ivVip.setVisibility(View.GONE);
        } else {
            ivVip.setVisibility(View.VISIBLE);
        }

        if (VipManager.canUseTrialFeatures() || AppState.hasChanged) {
            FrameLayout frameLayout = findViewById(R.id.adBanner);
            if (frameLayout != null)
                frameLayout.removeAllViews();
            adShown = true;

            if (show) {
                ivWatermark.setVisibility(View.INVISIBLE);
                ivWatermarkDelete.setVisibility(View.INVISIBLE);
            }
            btnRemoveWatermark.setVisibility(View.GONE);
        } else {
            adShown = false;
            if (show) {
                forwardEvent(0);
                ivWatermark.setVisibility(View.VISIBLE);
                ivWatermarkDelete.setVisibility(View.VISIBLE);
            }
            btnRemoveWatermark.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts calls in "ShowRateUsTimes"; the star dialog appears only on the first call, which
     * follows the first save, and only while "FreeRateCancelCount" is still 0.
     */
    private void showRateDialogIfNeeded() {
        int count = PrefsManager.getInstance().getDefault().get("ShowRateUsTimes", 0);
        int freeRateCancelTime = PrefsManager.getInstance().getDefault().get("FreeRateCancelCount", 0);
        count++;
        PrefsManager.getInstance().getDefault().put("ShowRateUsTimes", count);

        if (count == 1 && freeRateCancelTime == 0) {
            starRateDialog = new StarRateDialog(this, this);
            starRateDialog.show();
            Analytics.event("\u4fdd\u5b58\u9875_\u975e\u6fc0\u52b1\u6027\u8bc4\u661f");
        }
    }

    /**
     * scaleX and scaleY compare the result view with the watermark view. Images smaller than half
     * the watermark bitmap in either dimension get null. Images under half of the view-scaled size
     * get the bitmap at one third. Larger ones get the image size divided by the view ratio, so
     * the watermark covers the same share of the image as in the preview. For example, a result
     * view of 1000 and a watermark view of 200 give scaleX 5, and a 4000-wide image gets an
     * 800-wide watermark. Both views must be laid out with non-zero sizes.
     */
    private Bitmap scaleWatermarkBitmap(int width, int height) {
        Bitmap watermark = null;
        int szx = watermarkBitmap.getWidth();
        int szy = watermarkBitmap.getHeight();
        float scaleX = 1f * ivResult.getWidth() / ivWatermark.getWidth();
        float scaleY = 1f * ivResult.getHeight() / ivWatermark.getHeight();
        if (width < 0.5f * szx || height < 0.5f * szy) {
            // 图片过小时不加水印
            return null;
        } else if (width < 0.5f * szx * scaleX || height < 0.5f * szy * scaleY) {
            watermark = Bitmap.createScaledBitmap(watermarkBitmap, ((int) (szx / 3f)), ((int) (szy / 3f)), true);
        } else {
            watermark = Bitmap.createScaledBitmap(watermarkBitmap, (int) ((1f * width / scaleX)), (int) ((1f * height / scaleY)), true);
        }
        return watermark;
    }

    /**
     * Wraps the base context in the app's chosen locale before the activity uses it to load
     * resources.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Context context = LocaleManager.createLocalizedContext(newBase);
        super.attachBaseContext(context);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.fontScale = 1.0f;
        resources.updateConfiguration(null, null);
        return resources;
    }

    /**
     * Unsaved work brings up a prompt: Save runs clickSave and stays on this screen, cancel goes
     * home. Once the image is saved, home opens directly.
     */
    @OnClick(R.id.btnHome)
    void clickHome() {
        Analytics.event("\u4fdd\u5b58\u9875_\u9996\u9875");
        if (!saved) {
            TipsDialog tipsDialog = new TipsDialog(this);
            tipsDialog.setNoTipText(getString(R.string.no_tip));
            tipsDialog.setSaveText(getString(R.string.Save));
            tipsDialog.setMessage(getString(R.string.You_have_not_saved_your_work));
            tipsDialog.setConfirmListener(() -> {
                tipsDialog.dismiss();
                Analytics.event("\u4fdd\u5b58\u9875_\u9996\u9875_\u4fdd\u5b58\u5f39\u7a97_\u4fdd\u5b58");
                clickSave();
            });
            tipsDialog.setCancelListener(() -> {
                Analytics.event("\u4fdd\u5b58\u9875_\u9996\u9875_\u4fdd\u5b58\u5f39\u7a97_\u53d6\u6d88");
                tipsDialog.dismiss();
                startActivity(new Intent(ResultActivity.this, MainActivity.class));
            });
            Analytics.event("\u4fdd\u5b58\u9875_\u9996\u9875_\u4fdd\u5b58\u5f39\u7a97");
            tipsDialog.show();
        } else {
            startActivity(new Intent(ResultActivity.this, MainActivity.class));
        }
    }

    /**
     * Logs whether the watermark preview is visible, then builds the share file off the main
     * thread; shareImage dismisses the loading dialog itself.
     */
    @OnClick(R.id.btnInstagram)
    void clickIns() {
        if (ivWatermark.getVisibility() == View.VISIBLE) {
            Analytics.event("\u4fdd\u5b58\u9875_Instagram_\u6709\u6c34\u5370");
        } else {
            Analytics.event("\u4fdd\u5b58\u9875_Instagram_\u65e0\u6c34\u5370");
        }
        Analytics.event("\u4fdd\u5b58\u9875_Instagram");

        final LoadingDialog loadingDialog = new LoadingDialog(ResultActivity.this);
        loadingDialog.show();
        ThreadHelper.runBackground(() -> shareImage(loadingDialog));
    }

    /**
     * Source 2 marks the remove button as the entry point, for the success event in
     * updateVipState.
     */
    @OnClick(R.id.btnRemoveWatermark)
    void clickRemoveWatermark() {
        removeWatermarkSource = 2;
        Analytics.event("\u4fdd\u5b58\u9875_\u53bb\u6c34\u5370");
        handleRemoveWatermark();
    }

    /**
     * Logs watermark and algorithm analytics, then decodes the image, adds the watermark if needed
     * and writes it on a background thread.
     */
    @OnClick(R.id.btnSave)
    void clickSave() {
        if (ivWatermark.getVisibility() == View.VISIBLE) {
            Analytics.event("\u4fdd\u5b58\u9875_\u4fdd\u5b58_\u6709\u6c34\u5370");
        } else {
            Analytics.event("\u4fdd\u5b58\u9875_\u4fdd\u5b58_\u65e0\u6c34\u5370");
        }

        Analytics.event("\u4fdd\u5b58\u9875_\u4fdd\u5b58");

        // The remainder picks the algorithm label, and abs keeps negative indices in 0..2: -4 % 3
        // is -1, which becomes 1. The -1 value is excluded below.
        int curAlgorithmPart = Math.abs(AppState.pendingIndex % 3);
        if (AppState.needsRefresh) {
            Analytics.event("\u4fdd\u5b58\u9875_\u9a6c\u8d5b\u514b");
        }
        if (AppState.mode > 0) {
            if (AppState.isLocked) {
                Analytics.event("\u4fdd\u5b58\u9875_\u5feb\u901f\u4fee\u590d_\u65b0\u7b97\u6cd5\u4fdd\u5b58");
            } else {
                Analytics.event("\u4fdd\u5b58\u9875_\u5feb\u901f\u4fee\u590d_\u65e7\u7b97\u6cd5\u4fdd\u5b58");
            }
        }
        if (AppState.pendingIndex != -1) {
            if (curAlgorithmPart == 0) {
                Analytics.event("\u4fdd\u5b58\u9875_\u65b0\u7b97\u6cd5");
            } else if (curAlgorithmPart == 1) {
                Analytics.event("\u4fdd\u5b58\u9875_\u65e7\u7b97\u6cd54");
            } else if (curAlgorithmPart == 2) {
                Analytics.event("\u4fdd\u5b58\u9875_\u65e7\u7b97\u6cd52");
            }
        }


        final LoadingDialog loadingDialog = new LoadingDialog(ResultActivity.this);
        loadingDialog.show();
        ThreadHelper.runBackground(() -> {
            // Current millis are placed between the camera directory and lastFilePath, so saves
            // made at different moments get different files.
            String path = StoragePaths.getInstance().getCameraDir() + System.currentTimeMillis() + AppState.lastFilePath;
            try {
                Bitmap result = ImageUtils.decodeScaledBitmap(project.getImagePath(), project.tempWidth, project.tempHeight, false);
                // Trial access or a session unlocked by an ad saves the decoded image unchanged.
                if (VipManager.canUseTrialFeatures() || AppState.hasChanged) {
                    ImageUtils.saveAndScanBitmap(ResultActivity.this, result, path);
                } else {
                    Bitmap watermark = scaleWatermarkBitmap(result.getWidth(), result.getHeight());
                    if (watermark != null) {
                        Bitmap before = result;
                        // 10dp of padding as a fraction of the displayed result size, e.g. 30 px
                        // on a 1080-wide view is about 0.028.
                        float paddingX = DisplayUtil.dp(10f) * 1f / resultSize.wInt();
                        float paddingY = DisplayUtil.dp(10f) * 1f / resultSize.hInt();
                        result = ImageUtils.overlayAt(result, watermark, paddingX, paddingY);
                        ImageUtils.saveAndScanBitmap(ResultActivity.this, result, path);
                        // The source bitmap is recycled only after the overlaid copy has been
                        // written.
                        recycleBitmap(before);
                    } else {
                        ImageUtils.saveAndScanBitmap(ResultActivity.this, result, path);
                    }
                    // createScaledBitmap can return its source when the size already matches, so
                    // this check keeps the shared watermarkBitmap alive.
                    if (watermark != watermarkBitmap) {
                        recycleBitmap(watermark);
                    }
                }
                // Not reached when anything above throws; the catch then copies the original
                // project file to the same path, and saved stays false.
                saved = true;
                recycleBitmap(result);
            } catch (Throwable e) {
                e.printStackTrace();
                ImageUtils.copyAndScanFile(ResultActivity.this, project.getImagePath(), path);
            }
            // Runs after success or the fallback copy alike: rating prompt, loading dismissal and
            // success toast.
            ThreadHelper.runOnMainThread(() -> {
                showRateDialogIfNeeded();
                loadingDialog.dismiss();
                ToastUtil.showSuccess(R.string.Successfully_Saved);
            });
        });
    }

    /**
     * Tapping either the preview watermark or its delete icon counts as source 1.
     */
    @OnClick({R.id.ivWatermark, R.id.ivWatermarkDelete})
    void clickWatermarkDelete() {
        removeWatermarkSource = 1;
        Analytics.event("\u4fdd\u5b58\u9875_\u9884\u89c8\u6c34\u5370");
        handleRemoveWatermark();
    }

    /**
     * Registers with EventBus for VIP events (unregistered in onDestroy) and for window-inset
     * updates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        WindowInsetsHelper.getInstance().register(this);
        WindowInsetsHelper.getInstance().addResizeListener(this, new ResizeListener() {
            @Override
            public void onResize(ResizeResult result) {
                Log.i(TAG, "Is this screen notch? " + result.notch);
                // On notched screens the top bar's top margin follows the lowest cutout bottom
                // seen so far; rects ending at 80 and 120 give 120.
                if (result.notch) {
                    int maxBottom = 0;
                    for (Rect s : result.rects) {
                        Log.i(TAG, "notch screen Rect =  " + s.toShortString());
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
                        maxBottom = Math.max(maxBottom, s.bottom);
                        lp.topMargin = maxBottom;
                        android.util.Log.d(TAG, "onResult: 調整大小 " + s.bottom);
                        topBar.setLayoutParams(lp);
                    }
                }
            }
        });

        // A missing id reads as 0; if no project matches, an error toast shows and the activity
        // finishes before any view setup.
        long projectId = getIntent().getLongExtra("projectId", 0);
        getIntent().removeExtra("projectId");
        project = DataManager.getInstance().findProjectById(projectId);
        if (project == null) {
            ToastUtil.showToast(com.brivolia.touchretouch.R.string.error, Toast.LENGTH_SHORT);
            finish();
            return;
        }
        entryType = getIntent().getIntExtra("type", 0);
        if (entryType == 1) {
            Analytics.event("\u4fdd\u5b58\u9875_\u8fdb\u5165_\u76f8\u673a");
        } else if (entryType == 2) {
            Analytics.event("\u4fdd\u5b58\u9875_\u8fdb\u5165_\u76f8\u518c");
        } else if (entryType == 3) {
            Analytics.event("\u4fdd\u5b58\u9875_\u8fdb\u5165_\u6700\u8fd1\u9879\u76ee");
        }
        // The temp size is stored in AppState and written back to the project through
        // updateWidthHeight.
        AppState.lastWidth = project.tempWidth;
        AppState.lastHeight = project.tempHeight;
        project.updateWidthHeight(AppState.lastWidth, AppState.lastHeight);
        watermarkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watermark_photoretouch);
        Glide.with(this)
                .load(project.getImagePath())
                .apply(new RequestOptions().signature(new ObjectKey(project.editTime)));

        // Posted to tabContent so the layout runs after the view has been measured and has a real
        // width and height.
        tabContent.post(this::layoutResultViews);
    }

    /**
     * Fits the image's aspect ratio into tabContent, scales the watermark view and its margins to
     * match, puts a sampled bitmap into ivResult at the fitted size, and sets watermark visibility
     * from adShown.
     */
    public void layoutResultViews() {
        ThreadHelper.runOnMainThreadDelayed(() -> {
            resultSize = ImageUtils.fitRect(tabContent.getWidth(),
                    tabContent.getHeight(),
                    project.tempWidth * 1.f / project.tempHeight);

            // 缩放水印资源
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivWatermark.getLayoutParams();
            float scaleX = 1f * resultSize.width / tabContent.getWidth();
            float scaleY = 1f * resultSize.height / tabContent.getHeight();
            // The smaller axis ratio keeps the watermark in proportion, and the factor 2 doubles
            // it. With tabContent 1080×1600 and a fit of 1080×810, scaleY is about 0.506, so a
            // 200×100 view becomes about 202×101.
            float scale = Math.min(scaleX, scaleY);
            lp.height = ((int) (ivWatermark.getHeight() * scale * 2));
            lp.width = ((int) (ivWatermark.getWidth() * scale * 2));


            // Each margin shrinks by its own axis ratio; the compound assignment truncates the
            // result back to an int.
            lp.bottomMargin *= scaleY;
            lp.rightMargin *= scaleX;

            ivWatermark.setLayoutParams(lp);

            Bitmap result = ImageUtils.decodeSampledBitmap(project.getImagePath(), project.tempWidth, project.tempHeight);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivResult.getLayoutParams();
            params.width = resultSize.wInt();
            params.height = resultSize.hInt();
            ivResult.setLayoutParams(params);

            ivResult.setImageBitmap(result);

            // Same rule as refreshVipState, except that the views here become GONE rather than
            // INVISIBLE.
            if (adShown) {
                ivWatermark.setVisibility(View.GONE);
                ivWatermarkDelete.setVisibility(View.GONE);
                btnRemoveWatermark.setVisibility(View.GONE);
            } else {
                forwardEvent(0);
                ivWatermark.setVisibility(View.VISIBLE);
                ivWatermarkDelete.setVisibility(View.VISIBLE);
                btnRemoveWatermark.setVisibility(View.VISIBLE);
            }
        }, 0);
    }

    /**
     * Main-thread EventBus handler; only event type 1000 is handled. With VIP access it logs
     * success by entry source and clears saved, so the now watermark-free result counts as
     * unsaved. The views refresh in every case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateVipState(BaseEvent event) {
        if (event.getEventType() == 1000) {
            if (VipManager.canUseVipFeatures()) {
                if (firstPopup) {
                    Analytics.event("\u5185\u8d2d\u548c\u5e7f\u544a\u89e3\u9501_\u7b2c\u4e00\u6b21\u5f39\u7a97_\u6210\u529f");
                }

                if (removeWatermarkSource == 2) {
                    Analytics.event("\u4fdd\u5b58\u9875_\u53bb\u6c34\u5370_\u5185\u8d2d\u6210\u529f");
                } else if (removeWatermarkSource == 1) {
                    Analytics.event("\u4fdd\u5b58\u9875_\u9884\u89c8\u6c34\u5370_\u5185\u8d2d\u6210\u529f");
                } else if (removeWatermarkSource == 3) {
                    Analytics.event("内购_完成页顶部栏入口_购买_成功");
                }

                saved = false;
            }
            refreshVipState(true);
        }
    }

    /**
     * A rating of 2 or below opens feedback, anything higher opens the store; the star dialog is
     * dismissed 200 ms later on the main thread.
     */
    @Override
    public void onRateResult(int rating) {
        if (rating <= 2) {
            //反馈
            Analytics.event("\u4fdd\u5b58\u9875_\u975e\u6fc0\u52b1\u6027\u8bc4\u661f_\u53cd\u9988");
            FeedbackManager.getInstance().showFeedback(this);
        } else {
            //应用市场
            Analytics.event("\u4fdd\u5b58\u9875_\u975e\u6fc0\u52b1\u6027\u8bc4\u661f_\u5e94\u7528\u5e02\u573a");
            openMarket(ResultActivity.this);
        }
        ThreadHelper.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                starRateDialog.dismiss();
            }
        }, 200);
    }

    /**
     * Runs on a background thread. It writes the share copy to the app's external "share" folder,
     * adding the watermark under the same rules as clickSave but with overlayBottomRight. Back on
     * the main thread it shows a toast when canShare returns false. If anything fails, it tries
     * the original project file instead, and the finally block always dismisses the loading
     * dialog.
     */
    public void shareImage(LoadingDialog loadingDialog) {
        try {
            // The path has no timestamp, so each share with the same lastFilePath reuses one file.
            String path = getExternalFilesDir("share") + "/share" + AppState.lastFilePath;

            Bitmap result = ImageUtils.decodeScaledBitmap(project.getImagePath(), project.tempWidth, project.tempHeight, false);
            if (VipManager.canUseTrialFeatures() || AppState.hasChanged) {
                FileUtil.saveBitmap(result, path);
                ThreadHelper.runOnMainThreadDelayed(() -> {
                    if (!new ShareHelper(ResultActivity.this).canShare(path)) {
                        ToastUtil.showToast(R.string.unable_to_find_application_action, Toast.LENGTH_SHORT);
                    }
                }, 0);
            } else {
                Bitmap watermark = scaleWatermarkBitmap(result.getWidth(), result.getHeight());
                if (watermark != null) {
                    Bitmap before = result;
                    result = ImageUtils.overlayBottomRight(result, watermark);
                    FileUtil.saveBitmap(result, path);
                    ThreadHelper.runOnMainThreadDelayed(() -> {
                        if (!new ShareHelper(ResultActivity.this).canShare(path)) {
                            ToastUtil.showToast(R.string.unable_to_find_application_action, Toast.LENGTH_SHORT);
                        }
                    }, 0);
                    recycleBitmap(before);
                } else {
                    FileUtil.saveBitmap(result, path);
                    ThreadHelper.runOnMainThreadDelayed(() -> {
                        if (!new ShareHelper(ResultActivity.this).canShare(path)) {
                            ToastUtil.showToast(R.string.unable_to_find_application_action, Toast.LENGTH_SHORT);
                        }
                    }, 0);
                }
                if (watermark != watermarkBitmap) {
                    recycleBitmap(watermark);
                }
            }
            recycleBitmap(result);
        } catch (Throwable e) {
            e.printStackTrace();
            ThreadHelper.runOnMainThreadDelayed(() -> {
                if (!new ShareHelper(ResultActivity.this).canShare(project.getImagePath())) {
                    ToastUtil.showToast(R.string.unable_to_find_application_action, Toast.LENGTH_SHORT);
                }
            }, 0);
        } finally {
            ThreadHelper.runOnMainThreadDelayed(loadingDialog::dismiss, 0);
        }
    }

    /**
     * Works like shareImage, but the watermarked copy is written as PNG to the project's watermark
     * path and passed to shareFile; unlocked access and undersized images share the project's own
     * image path.
     */
    public void saveWatermarkCopy(LoadingDialog loadingDialog) {
        try {
            Bitmap result = ImageUtils.decodeScaledBitmap(project.getImagePath(), project.tempWidth, project.tempHeight, false);
            if (VipManager.canUseTrialFeatures() || AppState.hasChanged) {
                new ShareHelper(ResultActivity.this).shareFile(project.getImagePath());
            } else {
                Bitmap watermark = scaleWatermarkBitmap(result.getWidth(), result.getHeight());
                if (watermark != null) {
                    // The overlaid bitmap is recycled after sharing; the decoded source is
                    // recycled after the branch.
                    Bitmap bitmap = ImageUtils.overlayBottomRight(result, watermark);
                    ImageUtils.saveBitmapPng(bitmap, project.getWatermarkImagePath());
                    new ShareHelper(ResultActivity.this).shareFile(project.getWatermarkImagePath());
                    recycleBitmap(bitmap);
                } else {
                    new ShareHelper(ResultActivity.this).shareFile(project.getImagePath());
                }
                if (watermark != watermarkBitmap) {
                    recycleBitmap(watermark);
                }
            }
            recycleBitmap(result);
        } catch (Throwable e) {
            e.printStackTrace();
            new ShareHelper(ResultActivity.this).shareFile(project.getImagePath());
        }
        // Outside the try, so it also runs after the fallback share in the catch block.
        ThreadHelper.runOnMainThreadDelayed(loadingDialog::dismiss, 0);
    }

    @Override
    protected void onDestroy() {
        // Balances the EventBus registration made in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the gift-box replay loop.
        giftAnimating = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Later resumes pass true so that access changes made while away, such as on the purchase
        // screen, update the watermark views.
        if (firstResume) {
            refreshVipState(false);
            firstResume = false;
        } else {
            refreshVipState(true);
        }


        // Posted so the banner's height is known. Without trial access the save button sits 10dp
        // above the banner; otherwise it sits at a fixed 56dp.
        FrameLayout frameLayout = findViewById(R.id.adBanner);
        frameLayout.post(() -> {
            if (!VipManager.canUseTrialFeatures()) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btnSave.getLayoutParams();
                lp.bottomMargin = frameLayout.getHeight() + DisplayUtil.dp(10f);
                btnSave.requestLayout();
            } else {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btnSave.getLayoutParams();
                lp.bottomMargin = DisplayUtil.dp(56f);
                btnSave.requestLayout();
            }
        });

        // The gift box appears only for users without VIP access, and the festival type decides
        // through onGiftBoxStateChanged.
        if (!VipManager.canUseVipFeatures()) {
            FestivalManager.getInstance().loadFestival(loaded -> FestivalManager.notifyFestivalType((ValueCallback<Integer>) this::onGiftBoxStateChanged, loaded));
        } else {
            ivGiftBox.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * @param state 0 隐藏礼盒，1 显示礼盒并每 5 秒重播动画
     */
    public void onGiftBoxStateChanged(Integer state) {
        switch (state) {
            case 0:
                ivGiftBox.setVisibility(View.INVISIBLE);
                break;
            case 1:
                ivGiftBox.setVisibility(View.VISIBLE);
                giftAnimating = true;
                // Relies on ivGiftBox holding an AnimationDrawable.
                AnimationDrawable animationDrawable = ((AnimationDrawable) ivGiftBox.getDrawable());
                ThreadHelper.runBackground(() -> {
                    while (giftAnimating) {
                        // Stopping before starting rewinds the animation to its first frame, since
                        // start() alone does not restart a running animation.
                        ThreadHelper.runOnMainThread(() -> {
                            animationDrawable.stop();
                            animationDrawable.start();
                        });
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
        }
    }
}
