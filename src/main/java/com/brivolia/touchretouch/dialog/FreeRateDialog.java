/*
 * Shows a fixed-size rating prompt whose appearance is gated in show by a stored cancel count and
 * a random roll against a configured percentage. show reads the count from preferences before the
 * base dialog is displayed. onCreate then uses that count to choose the cancel button's wording,
 * so the count must be read before onCreate runs. A cancel tap stores count + 1 back. Confirm and
 * cancel taps are reported to analytics and forwarded to the optional listener, and only the
 * cancel path dismisses the dialog itself.
 */
package com.brivolia.touchretouch.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.data.ConfigManager;
import com.brivolia.touchretouch.support.DisplayUtil;
import com.brivolia.touchretouch.ui.remote.PrefsManager;

import com.prilaren.analytics.Analytics;

import java.util.Random;

public class FreeRateDialog extends BaseDialog{
    @BindView(R.id.tvContent)
    TextView tvContent;
    @BindView(R.id.tvCancel)
    TextView tvCancel;

    private RateDialogListener listener;
    private Context context;
    /**
     * Copied from the FreeRateCancelCount preference in show. The values 0 and 1 select the cancel
     * label and analytics event, and -1 keeps the dialog from appearing.
     */
    private int cancelCount;

    private Random random;

    public FreeRateDialog(Context context) {
        super(context, R.style.Dialog);
        this.context = context;

        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // The size is given in dp and converted to pixels, so the dialog is 265 by 260 dp on any
        // screen density.
        attributes.width = DisplayUtil.dp(265.0f);
        attributes.height = DisplayUtil.dp(260.0f);

        getWindow().setAttributes(attributes);
        // Tapping outside does not close it; the user has to use one of the two buttons.
        setCanceledOnTouchOutside(false);

        random = new Random();

        ConfigManager.getInstance().getConfig();
    }

    public void setListener(RateDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_free_rate);
        ButterKnife.bind(this);

        // The string resource is parsed as HTML so that any markup inside it is rendered.
        tvContent.setText(Html.fromHtml(context.getString(R.string.Free_7_Days)));
        // onCreate runs once per dialog instance, so the label reflects the count read by the
        // first show that actually displayed it.
        if (cancelCount == 0) {
            tvCancel.setText(context.getString(R.string.Later));
        } else if (cancelCount == 1) {
            tvCancel.setText(context.getString(R.string.No_thanks));
        }
    }

    @OnClick({R.id.tvCancel, R.id.tvSure})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tvSure:
                Analytics.logEvent("保存页_激励性评星_确定");
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
            case R.id.tvCancel:
                // Stores the next count. For example, 0 becomes 1 after the first cancel, and 1
                // becomes 2, which the gate in show no longer lets through.
                PrefsManager.getInstance().getDefault().put("FreeRateCancelCount", cancelCount + 1);
                if (cancelCount == 0) {
                    Analytics.logEvent("保存页_激励性评星_later");
                } else if (cancelCount == 1) {
                    Analytics.logEvent("保存页_激励性评星_no");
                }
                if (listener != null) {
                    listener.cancel();
                }
                dismiss();
                break;
        }
    }

    @Override
    public void show() {
        cancelCount = PrefsManager.getInstance().getDefault().getInt("FreeRateCancelCount", 0);
        // When the stored count is 0, the preference is set to -1 at once while the local
        // cancelCount stays 0 for this display. A later show then reads -1 and is blocked, unless
        // a cancel tap has meanwhile written 1.
        if (cancelCount == 0) {
            //不是第一次评星
            PrefsManager.getInstance().getDefault().put("FreeRateCancelCount", -1);
        }
        Log.d("FreeRateDialog", "show: 评星概率  " + ConfigManager.getInstance().getConfig().getProbabilityByVersion());
        // Displays only for counts 0 or 1 and when a roll in 0..99 is below the configured
        // probability. For example, a probability of 30 shows it on about 30 of 100 calls, and a
        // probability of 0 never shows it.
        if (cancelCount != -1 && cancelCount <= 1 && random.nextInt(100) < ConfigManager.getInstance().getConfig().getProbabilityByVersion()) {
            Analytics.logEvent("保存页_激励性评星");
            super.show();
        }
    }

    public interface RateDialogListener {
        void onConfirm();
        void cancel();
    }
}
