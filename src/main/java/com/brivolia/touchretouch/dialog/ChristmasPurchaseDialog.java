/*
 * Shows a festival sale popup with a countdown and a purchase button. onCreate binds views,
 * applies a cached typeface to the countdown text and shows the price, then asks FestivalManager
 * for the festival, which arrives in showFestival; every show also requests it through
 * refreshFestival. Both paths run refreshCountdown, which picks a day display or an hour/minute
 * display from the festival's remaining days, and refreshCountdownImage, then start a background
 * loop that restarts the background animation every five seconds. These loops and the
 * countdown-refresh thread run while the volatile stopped flag is false, and hide sets it to true.
 * Each user action sends an analytics event whose name depends on the countdown phase and the
 * region check.
 */
package com.brivolia.touchretouch.dialog;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaren.analytics.Analytics;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.bean.Festival;
import com.brivolia.touchretouch.billing.VipManager;
import com.brivolia.touchretouch.data.UsageStatus;
import com.brivolia.touchretouch.festival.FestivalManager;
import com.brivolia.touchretouch.history.ThreadHelper;
import com.brivolia.touchretouch.support.ToastUtil;
import com.brivolia.touchretouch.support.TypefaceCache;

public class ChristmasPurchaseDialog extends BaseDialog {
    @BindView(R.id.hrsView)
    View hrsView;
    @BindView(R.id.dayView)
    View dayView;
    @BindView(R.id.ivSaleBg)
    ImageView ivSaleBg;
    @BindView(R.id.ivCountDown)
    ImageView ivCountDown;
    @BindView(R.id.tvTime1)
    TextView tvTime1;
    @BindView(R.id.tvTime2)
    TextView tvTime2;
    @BindView(R.id.tvTimeStr1)
    TextView tvTimeStr1;
    @BindView(R.id.tvTimeStr2)
    TextView tvTimeStr2;
    @BindView(R.id.tvFinalDays)
    TextView tvFinalDays;
    @BindView(R.id.tvDay1)
    TextView tvDay1;
    @BindView(R.id.tvDay2)
    TextView tvDay2;
    @BindView(R.id.tvPrice)
    TextView tvPrice;
    @BindView(R.id.reciprocalView)
    View reciprocalView;
    /**
     * Shared with the background loops; it is volatile so that a true written by hide on the main
     * thread is seen by them and ends their while loops.
     */
    private volatile boolean stopped;
    private Activity activity;
    private Festival festival;
    /**
     * Set at the end of onCreate. Because show checks it after super.show has already run
     * onCreate, the reload through refreshFestival happens on every show, including the first.
     */
    private boolean created;

    public ChristmasPurchaseDialog(Activity activity) {
        super(activity, R.style.Dialog);
        this.activity = activity;
    }

    /**
     * Chooses among four banner images: the region group comes from isUsOrMx, then the countdown
     * or plain variant depends on whether the remaining days are below the festival's countdown
     * threshold.
     */
    private void refreshCountdownImage() {
        int days = festival.getNowReciprocalDays();
        if (UsageStatus.getInstance().isUsOrMx()) {
            if (days < festival.getReciprocalDays()) {
                ivCountDown.setImageResource(R.drawable.pop_sale_countdown_banner_image_40);
            } else {
                ivCountDown.setImageResource(R.drawable.pop_sale_banner_image_40);
            }
        } else {
            if (days < festival.getReciprocalDays()) {
                ivCountDown.setImageResource(R.drawable.pop_sale_countdown_banner_image_33);
            } else {
                ivCountDown.setImageResource(R.drawable.pop_sale_banner_image_33);
            }
        }
    }

    /**
     * Remaining days give three cases: a negative count shows the hour view; a count from 0 to
     * below getReciprocalDays shows reciprocalView, with exactly 0 showing hours and other values
     * showing two day digits; at or above the threshold, nothing here changes. reRun is true only
     * from the festival loaders, and the thread's own calls pass false, so the thread never spawns
     * more threads.
     */
    private void refreshCountdown(boolean reRun) {
        int reciprocalDays = festival.getNowReciprocalDays();
        if (reciprocalDays < 0) {
            stopped = false;
            showHours();
        } else if (reciprocalDays < festival.getReciprocalDays()) {
            reciprocalView.setVisibility(View.VISIBLE);
            if (reciprocalDays == 0) {
                showHours();
                if (reRun) {
                    stopped = false;
                    // Keeps refreshing the hour/minute countdown until the dialog is hidden
                    new Thread(() -> {
                        while (!stopped) {
                            ThreadHelper.runOnMainThread(() -> {
                                refreshCountdown(false);
                            });
                            try {
                                // Sleeps for getNowReciprocalSecs seconds, or for one second when
                                // that is 0, before the next refresh; for example, 30 gives 30000
                                // ms.
                                Thread.sleep((festival.getNowReciprocalSecs() == 0 ? 1 : festival.getNowReciprocalSecs()) * 1000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            } else {
                tvFinalDays.setText(R.string.final_days);
                hrsView.setVisibility(View.GONE);
                dayView.setVisibility(View.VISIBLE);
                // The day count is shown plus one and split into tens and units. For example, 4
                // remaining becomes 5 and shows 0 and 5; 12 becomes 13 and shows 1 and 3.
                int remainDay = festival == null ? 0 : festival.getNowReciprocalDays();
                remainDay++;
                int d1 = remainDay / 10;
                int d2 = remainDay % 10;
                tvDay1.setText(d1 + "");
                tvDay2.setText(d2 + "");
            }
        }
    }

    private void showHours() {
        tvFinalDays.setText(R.string.final_hours);
        dayView.setVisibility(View.GONE);
        hrsView.setVisibility(View.VISIBLE);
        // A null festival shows 0 hours and 0 minutes, and any non-positive value also shows as 0.
        int h = festival == null ? 0 : festival.getNowReciprocalHrs();
        int m = festival == null ? 0 : festival.getNowReciprocalMins();
        tvTime1.setText((h > 0 ? h + "" : "0"));
        tvTime2.setText((m > 0 ? m + "" : "0"));
    }

    /**
     * Callback for the load requested in onCreate. It sends an impression event for the phase and
     * region; a null festival is only stored, leaving the views as laid out.
     */
    public void showFestival(Festival festival) {
        this.festival = festival;
        if (festival != null) {
            if (festival.getNowReciprocalDays() < festival.getReciprocalDays()) {
                Analytics.sendEvent("首页_倒计时弹窗_" + (!UsageStatus.getInstance().isUsOrMx() ? "其他地区" : "双区"));
            } else {
                Analytics.sendEvent("首页_普通活动弹窗_" + (!UsageStatus.getInstance().isUsOrMx() ? "其他地区" : "双区"));
            }
            refreshCountdown(true);
            refreshCountdownImage();
            // The cast requires the ImageView's drawable to be an AnimationDrawable. The loop
            // stops and restarts it on the main thread every five seconds so the animation
            // replays.
            AnimationDrawable animationDrawable = (AnimationDrawable) ivSaleBg.getDrawable();
            ThreadHelper.runBackground(() -> {
                while (!stopped) {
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
        }
    }

    /**
     * Callback for the load requested in show; unlike showFestival, it sends no impression event
     * and shows a zero hour view when the festival is null.
     */
    public void refreshFestival(Festival festival) {
        this.festival = festival;
        if (festival == null) {
            showHours();
        } else {
            refreshCountdown(true);
            refreshCountdownImage();
            AnimationDrawable animationDrawable = (AnimationDrawable) ivSaleBg.getDrawable();
            ThreadHelper.runBackground(() -> {
                while (!stopped) {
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
        }
    }

    /**
     * Sends a purchase-success event for the current phase and region if a festival is loaded,
     * then shows the success toast and closes.
     */
    public void onPurchaseSuccess() {
        if (festival != null) {
            if (festival.getNowReciprocalDays() < festival.getReciprocalDays()) {
                Analytics.sendEvent("首页_倒计时弹窗_购买成功_" + (!UsageStatus.getInstance().isUsOrMx() ? "其他地区" : "双区"));
            } else {
                Analytics.sendEvent("首页_普通活动弹窗_购买成功_" + (!UsageStatus.getInstance().isUsOrMx() ? "其他地区" : "双区"));
            }
        }
        ToastUtil.show(R.string.You_have_successfully_unlocked_all_features, 0);
        dismiss();
    }

    @Override
    public void hide() {
        // Setting stopped ends the countdown and animation loops after their current sleep.
        super.hide();
        stopped = true;
    }

    @OnClick(R.id.ivClose)
    void onClose() {
        // The dialog is dismissed first; the event is then sent using the festival still held in
        // the field.
        dismiss();
        if (festival != null) {
            if (festival.getNowReciprocalDays() < festival.getReciprocalDays()) {
                Analytics.sendEvent("首页_倒计时弹窗_关闭_" + (!UsageStatus.getInstance().isUsOrMx() ? "其他地区" : "双区"));
            } else {
                Analytics.sendEvent("首页_普通活动弹窗_关闭_" + (!UsageStatus.getInstance().isUsOrMx() ? "其他地区" : "双区"));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_christmas_purchase);
        ButterKnife.bind(this);
        // Each countdown text view gets the same typeface from the cache.
        tvTime1.setTypeface(TypefaceCache.getInstance().loadBalooTypeface());
        tvTime2.setTypeface(TypefaceCache.getInstance().loadBalooTypeface());
        tvTimeStr1.setTypeface(TypefaceCache.getInstance().loadBalooTypeface());
        tvTimeStr2.setTypeface(TypefaceCache.getInstance().loadBalooTypeface());
        tvDay1.setTypeface(TypefaceCache.getInstance().loadBalooTypeface());
        tvDay2.setTypeface(TypefaceCache.getInstance().loadBalooTypeface());
        tvFinalDays.setTypeface(TypefaceCache.getInstance().loadBalooTypeface());
        tvPrice.setText(VipManager.getPrice(1));
        FestivalManager.getInstance().loadFestival(this::showFestival);
        created = true;
    }

    @OnClick(R.id.tabPurchase)
    void onPurchase() {
        // Purchase proceeds only when VIP features are not already usable, a festival is loaded
        // and FestivalManager still reports it active; otherwise the tap does nothing.
        if (VipManager.canUseVipFeatures()) return;
        if (festival == null) return;
        if (!FestivalManager.getInstance().isActive(festival)) return;
        if (festival.getNowReciprocalDays() < festival.getReciprocalDays()) {
            Analytics.sendEvent("首页_倒计时弹窗_去购买_" + (!UsageStatus.getInstance().isUsOrMx() ? "其他地区" : "双区"));
        } else {
            Analytics.sendEvent("首页_普通活动弹窗_去购买_" + (!UsageStatus.getInstance().isUsOrMx() ? "其他地区" : "双区"));
        }
        VipManager.showPurchaseOptions(activity);
    }

    @Override
    public void show() {
        super.show();
        if (created) {
            // Because created is already true after the first super.show, this runs on every
            // showing and refreshes the countdown from a fresh festival.
            FestivalManager.getInstance().loadFestival(this::refreshFestival);
        }
    }
}
