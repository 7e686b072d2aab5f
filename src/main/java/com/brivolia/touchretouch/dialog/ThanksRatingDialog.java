package com.brivolia.touchretouch.dialog;

import android.app.Activity;
import android.os.Bundle;

import com.brivolia.touchretouch.R;

/**
 * Thanks the user for rating and tells that the free trial is on. However it closes (OK, back),
 * the listener hears of it once the dialog is gone.
 */
public class ThanksRatingDialog extends BaseDialog {
    private ThanksRatingDialogListener listener;

    public ThanksRatingDialog(Activity activity) {
        super(activity, R.style.Dialog);
        setCanceledOnTouchOutside(false);
        setOnDismissListener(dialog -> {
            if (listener != null) {
                listener.onDialogClosed();
            }
        });
    }

    public void setListener(ThanksRatingDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_thanks_rating);
        findViewById(R.id.tvSure).setOnClickListener(v -> dismiss());
    }

    public interface ThanksRatingDialogListener {
        void onDialogClosed();
    }
}
