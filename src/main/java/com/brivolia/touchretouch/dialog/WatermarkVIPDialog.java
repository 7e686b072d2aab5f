/*
 * Binds no view fields, so ButterKnife only wires the two buttons. The buttons exist only after
 * the first show. tvClose maps to the listener's cancel and tvSure to onConfirm, and in both cases
 * the listener must dismiss the dialog itself.
 */
package com.brivolia.touchretouch.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivolia.touchretouch.R;

/**
 * "Watch an ad to remove the watermark" prompt. With a listener set, both buttons leave closing
 * the dialog to it; without one, either button just dismisses.
 */
public class WatermarkVIPDialog extends BaseDialog {
    private WatermarkVipListener listener;

    public WatermarkVIPDialog(Activity activity) {
        super(activity, R.style.Dialog);
    }

    public void setListener(WatermarkVipListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_watermark_vip);
        // Called after setContentView, because the buttons only exist in the inflated layout.
        ButterKnife.bind(this);
    }

    @OnClick({R.id.tvClose, R.id.tvSure})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tvClose:
                // The listener keeps the dialog open and decides for itself whether to dismiss it.
                if (listener != null) {
                    listener.cancel();
                } else {
                    dismiss();
                }
                break;
            case R.id.tvSure:
                // Confirming doesn't close the dialog by itself either.
                if (listener != null) {
                    listener.onConfirm();
                } else {
                    dismiss();
                }
                break;
        }
    }

    public interface WatermarkVipListener {
        void onConfirm();

        void cancel();
    }
}
