/*
 * Runs a festival purchase screen that shows a regional banner and price, a countdown to the
 * festival's end and a pulsing logo, and sends analytics events for entry, purchase taps and
 * successful purchases. onCreate binds the views, registers with EventBus and loads the festival
 * through FestivalManager twice: once to fill in the price and once to start the countdown. A
 * background loop restarts the logo animation every five seconds while the volatile stopped flag
 * is false. onStop sets that flag, and every later onStart reloads the festival and starts the
 * loop again. A VIP-change event of type 1000 closes the screen once VIP features are usable.
 */
package com.brivolia.touchretouch.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import lib.notch.WindowInsetsHelper;
import com.prilaren.analytics.Analytics;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.bean.BaseEvent;
import com.brivolia.touchretouch.bean.Festival;
import com.brivolia.touchretouch.billing.VipManager;
import com.brivolia.touchretouch.callback.ValueCallback;
import com.brivolia.touchretouch.data.UsageStatus;
import com.brivolia.touchretouch.festival.FestivalManager;
import com.brivolia.touchretouch.history.ThreadHelper;
import com.brivolia.touchretouch.support.LocaleManager;
import com.brivolia.touchretouch.support.ToastUtil;
import com.brivolia.touchretouch.support.TypefaceCache;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChristmasPurchaseActivity extends BaseActivity {

    

    @BindView(R.id.ivPurchaseBanner)
    ImageView ivPurchaseBanner;
    @BindView(R.id.messageView)
    LinearLayout messageView;
    @BindView(R.id.ivLimitedLogo)
    ImageView ivLimitedLogo;
    @BindView(R.id.ivOldPrice)
    ImageView ivOldPrice;
    @BindView(R.id.tvNewPrice)
    TextView tvNewPrice;
    @BindView(R.id.tvTime1)
    TextView tvTime1;
    @BindView(R.id.tvTime2)
    TextView tvTime2;
    @BindView(R.id.tvTime3)
    TextView tvTime3;
    @BindView(R.id.tvTimeStr1)
    TextView tvTimeStr1;
    @BindView(R.id.tvTimeStr2)
    TextView tvTimeStr2;
    @BindView(R.id.tvTimeStr3)
    TextView tvTimeStr3;
    @BindView(R.id.tvLimitedTime)
    TextView tvLimitedTime;
    @BindView(R.id.countdownView)
    View countdownView;
    /**
     * Holds the "from" intent extra and may be null; substring matches on it choose which
     * analytics events are sent.
     */
    private String fromSource;

    /**
     * Set by the loadFestival callbacks and may be null.
     */
    Festival festival;

    /**
     * Read by the background logo loop and written on the main thread, hence volatile; true ends
     * the loop at its next check.
     */
    volatile boolean stopped;

    /**
     * False until the first onStart ends, so the first start does not repeat the loading onCreate
     * already did.
     */
    private boolean started;
    /**
     * True while the days/hrs/mins layout is shown, false in the last-day hrs/mins/secs layout.
     */
    volatile boolean countingDown;

    /**
     * Picks the display from getNowReciprocalDays. A negative value sets stopped and shows
     * hrs/mins/secs. A value from 0 up to, but not including, getReciprocalDays shows the
     * countdown view, and any higher value leaves the view alone. For example, 3 days left of a
     * 7-day window shows labels days/hrs/mins with values 3, hrs and mins. With startThread true,
     * a new ChristmasCountdownRunnable thread is started in both visible cases.
     */
    final void updateCountdown(boolean startThread) {
        int reciprocalDays = festival.getNowReciprocalDays();
        if (reciprocalDays < 0) {
            // calculate h-m-s
            stopped = true;
            updateCountdownHms();
        } else if (reciprocalDays < festival.getReciprocalDays()) {
            countdownView.setVisibility(View.VISIBLE);

            if (reciprocalDays != 0) {
                countingDown = true;
                tvTimeStr1.setText(R.string.days);
                tvTimeStr2.setText(R.string.hrs);
                tvTimeStr3.setText(R.string.mins);

                reciprocalDays = festival.getNowReciprocalDays();
                int reciprocalHrs = festival.getNowReciprocalHrs();
                int reciprocalMinutes = festival.getNowReciprocalMins();
                // Non-positive values are shown as "0", so a negative remainder never shows a
                // minus sign.
                tvTime1.setText(reciprocalDays <= 0 ? "0" : reciprocalDays + "");
                tvTime2.setText(reciprocalHrs <= 0 ? "0" : reciprocalHrs + "");
                tvTime3.setText(reciprocalMinutes > 0 ? (reciprocalMinutes + "") : "0");
                if (startThread) {
                    // Clears a stop flag left by onStop or an earlier expiry before the new
                    // countdown thread starts.
                    stopped = false;
                    new Thread(new ChristmasCountdownRunnable(this)).start();
                }

            } else {
                // reciprocalDays == 0
                countingDown = false;
                updateCountdownHms();
                if (startThread) {
                    stopped = false;
                    new Thread(new ChristmasCountdownRunnable(this)).start();
                }
            }
        }
    }

    /**
     * Switches the labels to hrs/mins/secs and fills in the festival's remaining hours, minutes
     * and seconds, each clamped to "0" when not positive. It reads festival directly, so festival
     * must be set.
     */
    private void updateCountdownHms() {
        tvTimeStr1.setText(R.string.hrs);
        tvTimeStr2.setText(R.string.mins);
        tvTimeStr3.setText(R.string.sec);

        int reciprocalHrs = festival.getNowReciprocalHrs();
        int reciprocalMinutes = festival.getNowReciprocalMins();
        int reciprocalSec = festival.getNowReciprocalSecs();
        tvTime1.setText(reciprocalHrs <= 0 ? "0" : reciprocalHrs + "");
        tvTime2.setText(reciprocalMinutes <= 0 ? "0" : reciprocalMinutes + "");
        tvTime3.setText(reciprocalSec > 0 ? (reciprocalSec + "") : "0");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_christmas_purchase);
        // Binding must come before any use of the annotated view fields below.
        ButterKnife.bind(this);
        // Needed for updateVipState to receive events; it is paired with the unregister call in
        // onDestroy.
        EventBus.getDefault()
                .register(this);

        WindowInsetsHelper.getInstance().apply(this);
        fromSource = getIntent().getStringExtra("from");

        tvTime1.setTypeface(TypefaceCache.getInstance().getTypeface());
        tvTime2.setTypeface(TypefaceCache.getInstance().getTypeface());
        tvTime3.setTypeface(TypefaceCache.getInstance().getTypeface());
        tvTimeStr1.setTypeface(TypefaceCache.getInstance().getTypeface());
        tvTimeStr2.setTypeface(TypefaceCache.getInstance().getTypeface());
        tvTimeStr3.setTypeface(TypefaceCache.getInstance().getTypeface());
        tvLimitedTime.setTypeface(TypefaceCache.getInstance().getTypeface());

        final String language = LocaleManager.getCurrentLanguage();
        // Only "es" gets the Spanish message background; "en" and every other language use the
        // default one.
        switch (language) {
            case "en":
                messageView.setBackgroundResource(R.drawable.purchases_message_bg);
                break;
            case "es":
                messageView.setBackgroundResource(R.drawable.purchases_message_bg_spanish);
                break;
            default:
                messageView.setBackgroundResource(R.drawable.purchases_message_bg);
                break;
        }
        // Formats the Integer price through VipManager.getPrice and writes it into tvNewPrice.
        ValueCallback<Integer> priceCallback = price -> tvNewPrice.setText(VipManager.getPrice(price));
        FestivalManager.getInstance().loadFestival(loaded -> FestivalManager.notifyFestivalType(priceCallback, loaded));

        // The region check picks both the set of event names and the banner and old-price images.
        if (UsageStatus.getInstance().isUsOrMx()) {
            Analytics.sendEvent("双区内购页_进入总次数");
            if (fromSource != null) {
                if (fromSource.contains("FilterActivity")) {
                    Analytics.sendEvent("主编辑页面_滤镜_内购页_双区");
                } else if (fromSource.contains("ResultActivity_watermark")) {
                    Analytics.sendEvent("完成页_去水印_内购页_双区");
                }
            }
            ivPurchaseBanner.setImageResource(R.drawable.purchases_banner_40);
            ivOldPrice.setImageResource(R.drawable.purchases_image_4_99);
        } else {
            Analytics.sendEvent("其他地区内购页_进入总次数");
            if (fromSource != null) {
                if (fromSource.contains("FilterActivity")) {
                    Analytics.sendEvent("主编辑页面_滤镜_内购页_其他地区");
                } else if (fromSource.contains("ResultActivity_watermark")) {
                    Analytics.sendEvent("完成页_去水印_内购页_其他地区");
                }
            }
            ivPurchaseBanner.setImageResource(R.drawable.purchases_banner_33);
            ivOldPrice.setImageResource(R.drawable.purchases_image_2_99);
        }

        // The countdown starts only when a festival was loaded; a null result leaves the countdown
        // view as it is.
        FestivalManager.getInstance().loadFestival(festival -> {
            this.festival = festival;
            if (this.festival != null) {
                updateCountdown(true);
            }
        });

        // Stops before starting because AnimationDrawable.start has no effect on an animation that
        // is already running. The cast assumes ivLimitedLogo holds an AnimationDrawable. The flag
        // is checked once every five seconds, so one more restart can happen after onStop.
        ThreadHelper.runBackground(() -> {
            while (!stopped) {
                ThreadHelper.runOnMainThread(() -> {
                    AnimationDrawable animationDrawable = (AnimationDrawable) ivLimitedLogo.getDrawable();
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
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault()
                .unregister(this);
    }

    @OnClick(R.id.tabPurchase)
    void onPurchase() {
        // Nothing happens when VIP features are already usable or the festival is not active.
        if (VipManager.canUseVipFeatures() || !FestivalManager.getInstance().isActive(festival)) {
            return;
        }
        if (fromSource != null) {
            if (fromSource.contains("MainActivity")) {
                if (UsageStatus.getInstance().isUsOrMx()) {
                    Analytics.sendEvent("首页_礼物盒_去购买_双区");
                } else {
                    Analytics.sendEvent("首页_礼物盒_去购买_其他地区");
                }
            } else if (fromSource.contains("ResultActivity_watermark")) {
            } else if (fromSource.contains("ResultActivity")) {
                if (UsageStatus.getInstance().isUsOrMx()) {
                    Analytics.sendEvent("完成页_礼物盒_去购买_双区");
                } else {
                    Analytics.sendEvent("完成页_礼物盒_去购买_其他地区");
                }
            }
        }
        VipManager.showPurchaseOptions(this);
    }

    /**
     * Static, so the delayed task posted after finish holds no reference to the activity.
     */
    static void showUnlockedToast() {
        ToastUtil.show(R.string.You_have_successfully_unlocked_all_features, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs only on restarts after an onStop. It reloads the festival and restarts the
        // countdown and the logo loop.
        if (started) {
            FestivalManager.getInstance().loadFestival(festival -> {
                this.festival = festival;
                if (this.festival == null) {
                    updateCountdownHms();
                } else {
                    updateCountdown(true);
                }
            });
            // This loop runs only while stopped is false. onStop set it to true, and only
            // updateCountdown(true) clears it again, inside the loadFestival callback.
            ThreadHelper.runBackground(() -> {
                while (!stopped) {
                    ThreadHelper.runOnMainThread(() -> {
                        AnimationDrawable animationDrawable = (AnimationDrawable) ivLimitedLogo.getDrawable();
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
        }
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the logo loop at its next check.
        stopped = true;
    }

    @OnClick({R.id.btnClose, R.id.tvRestore})
    public void onViewClicked(View view) {
        // Close finishes the screen; restore sends an event and opens RestoreGuideActivity.
        switch (view.getId()) {
            case R.id.btnClose:
                finish();
                break;
            case R.id.tvRestore:
                Analytics.sendEvent("内购页_恢复购买失败");
                startActivity(new Intent(this, RestoreGuideActivity.class));
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateVipState(BaseEvent baseEvent) {
        if (baseEvent.getEventType() == 1000 && VipManager.canUseVipFeatures()) {
            if (fromSource != null) {
                if (fromSource.contains("MainActivity")) {
                    if (UsageStatus.getInstance().isUsOrMx()) {
                        Analytics.sendEvent("首页_礼物盒_购买成功_双区");
                        Analytics.sendEvent("双区内购页_购买成功总次数");
                    } else {
                        Analytics.sendEvent("首页_礼物盒_购买成功_其他地区");
                        Analytics.sendEvent("其他地区内购页_购买成功总次数");
                    }
                } else if (fromSource.contains("ResultActivity_watermark")) {
                    if (UsageStatus.getInstance().isUsOrMx()) {
                        Analytics.sendEvent("完成页_去水印_内购页_购买成功_双区");
                        Analytics.sendEvent("双区内购页_购买成功总次数");
                    } else {
                        Analytics.sendEvent("完成页_去水印_内购页_购买成功_其他地区");
                        Analytics.sendEvent("其他地区内购页_购买成功总次数");
                    }
                } else if (fromSource.contains("ResultActivity")) {
                    if (UsageStatus.getInstance().isUsOrMx()) {
                        Analytics.sendEvent("完成页_礼物盒_购买成功_双区");
                        Analytics.sendEvent("双区内购页_购买成功总次数");
                    } else {
                        Analytics.sendEvent("完成页_礼物盒_购买成功_其他地区");
                        Analytics.sendEvent("其他地区内购页_购买成功总次数");
                    }
                } else if (fromSource.contains("FilterActivity")) {
                    if (UsageStatus.getInstance().isUsOrMx()) {
                        Analytics.sendEvent("主编辑页面_滤镜_内购页_购买成功_双区");
                        Analytics.sendEvent("双区内购页_购买成功总次数");
                    } else {
                        Analytics.sendEvent("主编辑页面_滤镜_内购页_购买成功_其他地区");
                        Analytics.sendEvent("其他地区内购页_购买成功总次数");
                    }
                }
            }

            finish();
            // Shown 500 ms after finish through a static reference, so no activity is captured.
            ThreadHelper.runOnMainThreadDelayed(ChristmasPurchaseActivity::showUnlockedToast, 500);
        }
    }
}
