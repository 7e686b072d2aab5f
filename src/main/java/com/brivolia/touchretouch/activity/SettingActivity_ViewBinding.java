/*
 * Looks up the settings screen's views under a root view, stores them in the activity's fields,
 * and attaches debounced click handlers to seven of them: share, rate, VIP, feedback, holiday VIP,
 * language and back. Some handlers do the work here, logging an analytics event and then opening
 * the share helper, the VIP screen or feedback, while rate and language call back into the
 * activity. The constructor has to run after the layout is inflated, because every lookup is
 * required. unbind reverses it once, clearing the activity's fields and detaching every listener.
 */
package com.brivolia.touchretouch.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.analytics.Analytics;
import lib.common.share.ShareHelper;
import app.text.TextBuilder;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.billing.VipManager;
import com.brivolia.touchretouch.data.UsageStatus;
import com.prilaren.feedback.FeedbackManager;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind, so a null value means the bindings are already
   * gone.
   */
  private SettingActivity target;

  /**
   * This and the six View fields below keep each clicked view so unbind can remove its listener;
   * nothing else reads them.
   */
  private View viewFeedback;

  private View viewRate;

  private View viewVip;

  private View viewChristmasUpdate;

  private View viewShare;

  private View viewLanguage;

  private View viewBack;

  /**
   * Each required lookup fails at once if source lacks the id or the view has another type, so a
   * layout change shows up here rather than as a later null field.
   */
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    // Reused for each view that gets both a field and a click listener, then copied into the
    // matching view field.
    View view;
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", RelativeLayout.class);
    target.tvShare = Utils.findRequiredViewAsType(source, R.id.tvShare, "field 'tvShare'", TextView.class);
    // The description names both the field and the handler method, and it only appears in the
    // failure message for a missing view.
    view = Utils.findRequiredView(source, R.id.tabShare, "field 'tabShare' and method 'clickShare'");
    target.tabShare = Utils.castView(view, R.id.tabShare, "field 'tabShare'", LinearLayout.class);
    viewShare = view;
    // The debouncing listener drops a click that comes right after one it has just accepted, so a
    // quick double tap runs the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // A fixed event name is logged before the share flow starts, so a click is counted even if
        // sharing later fails.
        Analytics.sendEvent("\u8bbe\u7f6e_\u63a8\u8350");
        // A new helper is built on every click, bound to the activity as its context.
        new ShareHelper(target).share();
      }
    });
    target.tvRate = Utils.findRequiredViewAsType(source, R.id.tvRate, "field 'tvRate'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tabRate, "field 'tabRate' and method 'clickRate'");
    target.tabRate = Utils.castView(view, R.id.tabRate, "field 'tabRate'", LinearLayout.class);
    viewRate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Rate is the one tab here that hands its click to an activity method.
        target.clickRate();
      }
    });
    target.tvPro = Utils.findRequiredViewAsType(source, R.id.tvPro, "field 'tvPro'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tabVip, "field 'tabVip' and method 'clickVip'");
    target.tabVip = Utils.castView(view, R.id.tabVip, "field 'tabVip'", RelativeLayout.class);
    viewVip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The plain VIP tab and the holiday tab below open the same VIP screen and differ only in
        // the event they log.
        Analytics.sendEvent("\u8bbe\u7f6e_\u5185\u8d2d\u8fdb\u5165");
        VipManager.openVip(target);
      }
    });
    target.tvFeedback = Utils.findRequiredViewAsType(source, R.id.tvFeedback, "field 'tvFeedback'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tabFeedback, "field 'tabFeedback' and method 'clickFeedback'");
    target.tabFeedback = Utils.castView(view, R.id.tabFeedback, "field 'tabFeedback'", LinearLayout.class);
    viewFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        Analytics.sendEvent("\u8bbe\u7f6e_\u53cd\u9988");
        // Feedback opens through a shared singleton, with the activity passed in as its context.
        FeedbackManager.getInstance().openFeedback(target);
      }
    });
    target.tvAppVersion = Utils.findRequiredViewAsType(source, R.id.tvAppVersion, "field 'tvAppVersion'", TextView.class);
    target.tvSettings = Utils.findRequiredViewAsType(source, R.id.tvSettings, "field 'tvSettings'", TextView.class);
    target.tvVipTips3 = Utils.findRequiredViewAsType(source, R.id.tvVipTips3, "field 'tvVipTips3'", TextView.class);
    target.tabVipChristmasEnjoy = Utils.findRequiredViewAsType(source, R.id.tabVipChristmasEnjoy, "field 'tabVipChristmasEnjoy'", RelativeLayout.class);
    target.ivCountDown = Utils.findRequiredViewAsType(source, R.id.ivCountDown, "field 'ivCountDown'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tabVipChristmasUpdate, "field 'tabVipChristmasUpdate' and method 'clickChristmasVip'");
    target.tabVipChristmasUpdate = Utils.castView(view, R.id.tabVipChristmasUpdate, "field 'tabVipChristmasUpdate'", RelativeLayout.class);
    viewChristmasUpdate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // event name carries the user's region group
        Analytics.sendEvent(TextBuilder.of("\u8bbe\u7f6e_\u5185\u8d2d\u8fdb\u5165_")
            .append(UsageStatus.getInstance().isUsOrMx() ? "\u53cc\u533a" : "\u5176\u4ed6\u5730\u533a").toString());
        VipManager.openVip(target);
      }
    });
    target.ivChristmasUpdateBg = Utils.findRequiredViewAsType(source, R.id.ivChristmasUpdateBg, "field 'ivChristmasUpdateBg'", ImageView.class);
    target.ivChristmasEnjoyBg = Utils.findRequiredViewAsType(source, R.id.ivChristmasEnjoyBg, "field 'ivChristmasEnjoyBg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tabLanguage, "field 'tabLanguage' and method 'clickLanguage'");
    target.tabLanguage = Utils.castView(view, R.id.tabLanguage, "field 'tabLanguage'", LinearLayout.class);
    viewLanguage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The language choice is left to the activity.
        target.clickLanguage();
      }
    });
    target.tabOthers = Utils.findRequiredViewAsType(source, R.id.tabOthers, "field 'tabOthers'", LinearLayout.class);
    // The field name differs from the id ad_layout, so search by the id when matching this against
    // the layout.
    target.adLayout = Utils.findRequiredViewAsType(source, R.id.ad_layout, "field 'adLayout'", RelativeLayout.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tvPrice, "field 'tvPrice'", TextView.class);
    // ivBack gets a listener only and no activity field, so the activity cannot reach this view
    // through a field.
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'clickBack'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Back closes the activity directly and adds no analytics event.
        target.finish();
      }
    });
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the stored target before anything else makes a second call fail at the null check
    // above instead of touching views that are already released.
    this.target = null;

    // Dropping the view references lets the activity outlive its views without holding on to them.
    target.topBar = null;
    target.tvPro = null;
    target.tabVip = null;
    target.tvAppVersion = null;
    target.tvSettings = null;
    target.tabVipChristmasEnjoy = null;
    target.ivCountDown = null;
    target.tabVipChristmasUpdate = null;
    target.ivChristmasUpdateBg = null;
    target.ivChristmasEnjoyBg = null;
    target.tvPrice = null;
    target.tvShare = null;
    target.tabShare = null;
    target.tvRate = null;
    target.tabRate = null;
    target.tvFeedback = null;
    target.tabFeedback = null;
    target.tvVipTips3 = null;
    target.tabLanguage = null;
    target.tabOthers = null;
    target.adLayout = null;

    // Each listener captures the activity, so it is removed before the field is cleared, and that
    // releases the activity from the view. These fields are non-null here because the constructor
    // fails before assigning any of them if a lookup fails.
    viewShare.setOnClickListener(null);
    viewShare = null;
    viewRate.setOnClickListener(null);
    viewRate = null;
    viewVip.setOnClickListener(null);
    viewVip = null;
    viewFeedback.setOnClickListener(null);
    viewFeedback = null;
    viewChristmasUpdate.setOnClickListener(null);
    viewChristmasUpdate = null;
    viewLanguage.setOnClickListener(null);
    viewLanguage = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
