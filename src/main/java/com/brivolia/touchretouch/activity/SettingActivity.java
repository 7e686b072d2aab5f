/*
 * Settings screen that reacts to VIP state and festival promotions. onCreate binds views,
 * registers with EventBus, pushes the top bar below any notch, fills in version and price labels,
 * and registers a receiver for the package's ".msgReceiver" action. The language tab opens a chain
 * of lazily built dialogs. The dialogs call back into this activity, which dismisses the open
 * dialog, logs an analytics event and shows a thank-you toast. onResume and VIP events of type
 * 1000 both load the current festival and pick which promo tabs and images are visible. onResume
 * also counts AppState.undoLimit down for VIP users and broadcasts "LANGUAGE_END" when it reaches
 * zero.
 */
package com.brivolia.touchretouch.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.text.TextBuilder;
import com.brivolia.touchretouch.support.TypefaceCache;
import com.prilaren.analytics.Analytics;
import lib.notch.WindowInsetsHelper;
import lib.notch.NotchScreen.ResizeListener;
import lib.notch.NotchScreen.ResizeResult;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.AppState;
import com.brivolia.touchretouch.bean.BaseEvent;
import com.brivolia.touchretouch.bean.Language;
import com.brivolia.touchretouch.billing.VipManager;
import com.brivolia.touchretouch.callback.ValueCallback;
import com.brivolia.touchretouch.data.UsageStatus;
import com.brivolia.touchretouch.dialog.LanguageDialog1;
import com.brivolia.touchretouch.dialog.LanguageDialog2;
import com.brivolia.touchretouch.dialog.LanguageDialog3;
import com.brivolia.touchretouch.dialog.RateDialog;
import com.brivolia.touchretouch.festival.FestivalManager;
import com.brivolia.touchretouch.support.LocaleManager;
import com.brivolia.touchretouch.support.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends BaseActivity implements LanguageDialog1.LanguageSelectListener, LanguageDialog2.LanguageSubmitListener, LanguageDialog3.SubmitListener {
    private static final String TAG = "SettingActivity";
    @BindView(R.id.topBar)
    RelativeLayout topBar;
    @BindView(R.id.tvPrice)
    TextView tvPrice;
    @BindView(R.id.tvAppVersion)
    TextView tvAppVersion;
    @BindView(R.id.tvVipTips3)
    TextView tvVipTips3;
    @BindView(R.id.ad_layout)
    RelativeLayout adLayout;
    @BindView(R.id.tvSettings)
    TextView tvSettings;

    @BindView(R.id.tabVip)
    RelativeLayout tabVip;
    @BindView(R.id.tvPro)
    TextView tvPro;
    @BindView(R.id.tvRate)
    TextView tvRate;
    @BindView(R.id.tvShare)
    TextView tvShare;
    @BindView(R.id.tvFeedback)
    TextView tvFeedback;
    @BindView(R.id.tabLanguage)
    LinearLayout tabLanguage;
    @BindView(R.id.tabRate)
    LinearLayout tabRate;
    @BindView(R.id.tabShare)
    LinearLayout tabShare;
    @BindView(R.id.tabFeedback)
    LinearLayout tabFeedback;
    @BindView(R.id.tabOthers)
    LinearLayout tabOthers;
    @BindView(R.id.tabVipChristmasUpdate)
    RelativeLayout tabVipChristmasUpdate;
    @BindView(R.id.tabVipChristmasEnjoy)
    RelativeLayout tabVipChristmasEnjoy;

    @BindView(R.id.ivCountDown)
    ImageView ivCountDown;
    @BindView(R.id.ivChristmasUpdateBg)
    ImageView ivChristmasUpdateBg;
    @BindView(R.id.ivChristmasEnjoyBg)
    ImageView ivChristmasEnjoyBg;

    /**
     * Each dialog is created on first use and reused after that. This activity is passed as both
     * its context and its listener, so the dialog's callbacks land in the overrides below.
     */
    private LanguageDialog1 languageDialog1;
    private LanguageDialog2 languageDialog2;
    private LanguageDialog3 languageDialog3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);
        // Must run before any @BindView field is read; the notch listener and the label setup
        // below dereference topBar, tvAppVersion, tvPrice and tvSettings.
        ButterKnife.bind(this);
        // Paired with unregister in onDestroy; without it updateVipState never receives purchase
        // events.
        EventBus.getDefault().register(this);

        // init is called on the helper before observe registers the resize listener.
        WindowInsetsHelper.getInstance().init(this);
        // The top bar's top margin is set to the largest bottom among the notch rects. The cast requires topBar's parent to be a LinearLayout.
        WindowInsetsHelper.getInstance().observe(this, new ResizeListener() {
            @Override
            public void onResize(ResizeResult result) {
                Log.i(TAG, TextBuilder.create("Is this screen notch? ").append(result.hasNotch).toString());
                // With no notch the top bar keeps its layout margin unchanged.
                if (result.hasNotch) {
                    // Running maximum of the rect bottoms, written to the margin after every rect.
                    // For bottoms 80 then 120 the margin goes 80, then 120, ending at the larger
                    // value whatever the order.
                    int maxBottom = 0;
                    for (Rect r : result.rects) {
                        Log.i(TAG, TextBuilder.create("notch screen Rect =  ").append(r.toShortString()).toString());
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topBar.getLayoutParams();
                        int top = r.bottom;
                        maxBottom = Math.max(maxBottom, top);
                        lp.topMargin = maxBottom;
                        topBar.setLayoutParams(lp);
                    }
                }
            }
        });

        String app_version;
        // If the package lookup throws NameNotFoundException, the label falls back to "1.0", so it
        // reads the Version string, a space, then "1.0".
        try {
            PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            app_version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            app_version = "1.0";
        }
        tvAppVersion.setText(getString(R.string.Version) + " " + app_version);
        tvPrice.setText(VipManager.getVipPrice());
        tvSettings.setTypeface(TypefaceCache.getInstance().loadBalooTypeface());

        // The action string is built from the package name exactly as in onResume's broadcast, so
        // the LANGUAGE_END message sent there reaches this receiver.
        languageReceiver = new LanguageReceiver();
        IntentFilter intentFilter = new IntentFilter(getPackageName() + ".msgReceiver");
        registerReceiver(languageReceiver, intentFilter);
    }

    @OnClick(R.id.tabLanguage)
    void clickLanguage() {
        // The event is logged on every tap, including when the dialog is already built.
        Analytics.logEvent("设置_多语言");
        if (languageDialog1 == null) {
            languageDialog1 = new LanguageDialog1(this, this);
        }
        languageDialog1.show();
    }


    /**
     * Builds a new RateDialog on every tap; unlike the language dialogs it is not kept.
     */
    @OnClick(R.id.tabRate)
    void clickRate() {
        Analytics.logEvent("设置_评星");
        new RateDialog(this).show();
    }

    /**
     * First step of the language flow. The first dialog is dismissed before the second is shown,
     * so only one of them is on screen at a time.
     */
    @Override
    public void showLanguageSelection() {
        Analytics.logEvent("设置_多语言_选择语言");
        if (languageDialog1 != null) {
            languageDialog1.dismiss();
        }
        if (languageDialog2 == null) {
            languageDialog2 = new LanguageDialog2(this, this);
        }
        languageDialog2.show();
    }


    /**
     * Shares the lazy create-then-reuse pattern with the other two dialogs and only shows the
     * third; nothing in this activity dismisses it.
     */
    @Override
    public void showLanguageDialog3() {
        if (languageDialog3 == null) {
            languageDialog3 = new LanguageDialog3(this, this);
        }
        languageDialog3.show();
    }

    /**
     * Called when a listed language is picked. The analytics event name ends with the language's
     * tag, so each choice is counted separately.
     */
    public void onLanguageSelected(Language language) {
        if (languageDialog2 != null) {
            languageDialog2.dismiss();
        }
        Analytics.logEvent(TextBuilder.create("设置_多语言_").append(language.getTag()).toString());
        ToastUtil.show(R.string.thanks_for_language_submit, Toast.LENGTH_SHORT);
    }

    /**
     * Free-text language entry is reduced to an event-name-friendly string. Example: " Old-Norse &
     * Co. " is trimmed, spaces and hyphens become underscores and "&" is dropped, giving
     * "Old_Norse__Co."; the regex then removes the "." for "Old_Norse__Co". Underscores are not in
     * the class and survive.
     */
    @Override
    public void submitCustomLanguage(String language) {
        if (languageDialog2 != null) {
            languageDialog2.dismiss();
        }
        String str = "多语言_用户输入_";
        String normalStr = language.trim().replaceAll(" ", "_")
                .replaceAll("'", "_").replaceAll("-", "_")
                .replaceAll("&", "");
        //去除中英文标点符号
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        // The pattern is compiled again on each submission; the class holds literal ASCII and
        // full-width punctuation, and inside brackets "." and "?" match only themselves.
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(normalStr);

        normalStr = m.replaceAll("");
        // The raw input and the reduced string are logged one after the other so the two can be
        // compared.
        Log.d(TAG, "normalStr: " + " 化简前 " + language);
        Log.d(TAG, "normalStr: " + " 化简后 " + normalStr);
        Analytics.logEvent(TextBuilder.create(str).append(normalStr).toString());
        ToastUtil.show(R.string.thanks_for_language_submit, Toast.LENGTH_SHORT);
    }


    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        // Unregistering before super.onDestroy stops EventBus from delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only VIP users count down. The check is for exactly zero, so the broadcast goes out
        // once, on the resume that brings the limit from 1 to 0; later resumes push it negative
        // without sending again.
        if (AppState.isVip) {
            AppState.undoLimit--;
            if (AppState.undoLimit == 0) {
                Intent intent = new Intent(getPackageName() + ".msgReceiver");
                intent.putExtra("msg", "LANGUAGE_END");
                sendBroadcast(intent);
            }
        }

        // The callback receives the loaded festival. notifyFestivalType then reports a state to
        // stateCallback, and only states 0 and 1 change any view; any other value leaves
        // visibility as it was.
        FestivalManager.getInstance().loadFestival(festival -> {
            ValueCallback<Integer> stateCallback = festivalState -> {
                // State 0 hides both festival tabs. The plain VIP tab and "Pro" label show only
                // when trial features are not usable.
                if (festivalState == 0) {
                    if (VipManager.canUseTrialFeatures()) {
                        tabVip.setVisibility(View.GONE);
                        tvPro.setVisibility(View.GONE);
                    } else {
                        tabVip.setVisibility(View.VISIBLE);
                        tvPro.setVisibility(View.VISIBLE);
                    }
                    tabVipChristmasUpdate.setVisibility(View.GONE);
                    tabVipChristmasEnjoy.setVisibility(View.GONE);
                } else if (festivalState == 1) {
                    // State 1 with VIP features shows the "enjoy" tab. Without them it shows the
                    // "update" tab, whose background and countdown icon depend on region.
                    if (VipManager.canUseVipFeatures()) {
                        tabVipChristmasEnjoy.setVisibility(View.VISIBLE);
                        tabVipChristmasUpdate.setVisibility(View.GONE);
                        // Only "es" gets the Spanish artwork; "en" falls through to default, so
                        // every other language shares the default image.
                        switch (LocaleManager.getCurrentLanguage()) {
                            case "es":
                                ivChristmasEnjoyBg.setImageResource(R.drawable.setting_pro_bg_enjoyit_spanish);
                                break;
                            case "en":
                            default:
                                ivChristmasEnjoyBg.setImageResource(R.drawable.setting_pro_bg_enjoyit);
                        }
                    } else {
                        tabVipChristmasUpdate.setVisibility(View.VISIBLE);
                        tabVipChristmasEnjoy.setVisibility(View.GONE);
                        // The region check picks between two sets of upgrade backgrounds, each
                        // with its own countdown icon, and within each set the language picks the
                        // Spanish or default image.
                        if (UsageStatus.getInstance().isUsOrMx()) {
                            switch (LocaleManager.getCurrentLanguage()) {
                                case "es":
                                    ivChristmasUpdateBg.setImageResource(R.drawable.setting_pro_bg_upgrade_299_spanish);
                                    break;
                                case "en":
                                default:
                                    ivChristmasUpdateBg.setImageResource(R.drawable.setting_pro_bg_upgrade_299);
                            }
                            ivCountDown.setImageResource(R.drawable.setting_icon_40);
                        } else {
                            switch (LocaleManager.getCurrentLanguage()) {
                                case "es":
                                    ivChristmasUpdateBg.setImageResource(R.drawable.setting_pro_bg_upgrade_199_spanish);
                                    break;
                                case "en":
                                default:
                                    ivChristmasUpdateBg.setImageResource(R.drawable.setting_pro_bg_upgrade_199);
                            }
                            ivCountDown.setImageResource(R.drawable.setting_icon_33);
                        }
                    }
                }
            };
            FestivalManager.notifyFestivalType(stateCallback, festival);
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//在ui线程执行
    public void updateVipState(BaseEvent event) {//用于eventbus
        // Only event type 1000 is handled; any other BaseEvent is ignored.
        if (event.getEventType() == 1000) {
            // The success toast and the analytics event appear only if VIP features are now
            // usable. The event name ends in one of two labels, chosen by whether the region check
            // passes.
            if (VipManager.canUseVipFeatures()) {
                Analytics.logEvent(TextBuilder.create("设置_内购成功_").append(UsageStatus.getInstance().isUsOrMx() ? "双区" : "其他地区").toString());
                ToastUtil.show(R.string.You_have_successfully_unlocked_all_features, 0);
            }
            // Repeats onResume's festival and tab logic so the screen updates right away after a
            // purchase without waiting for the next resume; any change to one copy has to be made
            // in the other.
            FestivalManager.getInstance().loadFestival(festival -> {
                ValueCallback<Integer> stateCallback = festivalState -> {
                    if (festivalState == 0) {
                        if (VipManager.canUseTrialFeatures()) {
                            tabVip.setVisibility(View.GONE);
                            tvPro.setVisibility(View.GONE);
                        } else {
                            tabVip.setVisibility(View.VISIBLE);
                            tvPro.setVisibility(View.VISIBLE);
                        }
                        tabVipChristmasUpdate.setVisibility(View.GONE);
                        tabVipChristmasEnjoy.setVisibility(View.GONE);
                    } else if (festivalState == 1) {
                        if (VipManager.canUseVipFeatures()) {
                            tabVipChristmasEnjoy.setVisibility(View.VISIBLE);
                            tabVipChristmasUpdate.setVisibility(View.GONE);
                            switch (LocaleManager.getCurrentLanguage()) {
                                case "es":
                                    ivChristmasEnjoyBg.setImageResource(R.drawable.setting_pro_bg_enjoyit_spanish);
                                    break;
                                case "en":
                                default:
                                    ivChristmasEnjoyBg.setImageResource(R.drawable.setting_pro_bg_enjoyit);
                            }
                        } else {
                            tabVipChristmasUpdate.setVisibility(View.VISIBLE);
                            tabVipChristmasEnjoy.setVisibility(View.GONE);
                            if (UsageStatus.getInstance().isUsOrMx()) {
                                switch (LocaleManager.getCurrentLanguage()) {
                                    case "es":
                                        ivChristmasUpdateBg.setImageResource(R.drawable.setting_pro_bg_upgrade_299_spanish);
                                        break;
                                    case "en":
                                    default:
                                        ivChristmasUpdateBg.setImageResource(R.drawable.setting_pro_bg_upgrade_299);
                                }
                                ivCountDown.setImageResource(R.drawable.setting_icon_40);
                            } else {
                                switch (LocaleManager.getCurrentLanguage()) {
                                    case "es":
                                        ivChristmasUpdateBg.setImageResource(R.drawable.setting_pro_bg_upgrade_199_spanish);
                                        break;
                                    case "en":
                                    default:
                                        ivChristmasUpdateBg.setImageResource(R.drawable.setting_pro_bg_upgrade_199);
                                }
                                ivCountDown.setImageResource(R.drawable.setting_icon_33);
                            }
                        }
                    }
                };
                FestivalManager.notifyFestivalType(stateCallback, festival);
            });
        }
    }


}
