/*
 * Asks the user to rate the app and opens its store listing when OK is tapped. openStore first
 * tries a market: URI. If no app can handle that, it falls back to the Play Store web page. OK
 * checks connectivity first. When offline it shows a toast; when online it opens the store and
 * writes 100 under the ShowRateUsTimes preference. In every case, including any exception, OK
 * dismisses the dialog.
 */
package com.brivolia.touchretouch.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.support.ToastUtil;
import com.brivolia.touchretouch.ui.remote.PrefsManager;

public class RateDialog extends BaseDialog {
  @BindView(R.id.btnCancel) TextView btnCancel;
  /**
   * Kept to start activities and query system services outside the dialog's own context.
   */
  private Context context;

  public RateDialog(Context context) {
    super(context, R.style.Dialog);
    this.context = context;
  }

  public void openStore(String packageName) {
    Uri uri = Uri.parse("market://details?id=" + packageName);
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    // FLAG_ACTIVITY_NEW_TASK allows starting the store even when this context is not an Activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      // no store app installed, fall back to the web page
      Uri webUri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
      Intent webIntent = new Intent(Intent.ACTION_VIEW, webUri);
      webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // No catch wraps this call, so failure to open the web page too propagates to the caller;
      // clickOk logs it.
      context.startActivity(webIntent);
    }
  }

  @OnClick(R.id.btnOk)
  void clickOk() {
    try {
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      // getActiveNetworkInfo returns null when no network is active, which counts as offline here.
      NetworkInfo info = cm.getActiveNetworkInfo();
      if (!(info != null && info.isConnected())) {
        ToastUtil.show("network is not available!", Toast.LENGTH_SHORT);
      } else {
        openStore(context.getPackageName());
        // The preference is written only after the store opens without throwing, because an
        // exception from openStore skips this line.
        PrefsManager.getInstance().getDefault().putInt("ShowRateUsTimes", 100);
      }
    } catch (Exception e) {
      // Any failure, such as no activity being able to handle either intent, is only logged, and
      // the dismiss below still runs.
      Log.e("LikePopupWindow", "moveToGooglePlay error!", e);
    }
    dismiss();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_rate);
    ButterKnife.bind(this);
  }
}
