/*
 * A confirm dialog whose tip, confirm and cancel texts are set through chainable setters.
 * refreshViews copies those texts into the bound views and hides any view whose text is empty or
 * null. It runs in onCreate and again after every show, so texts changed between showings appear.
 * Clicks go to AskCallback if one is set; without a callback, either button just dismisses.
 */
package com.brivolia.touchretouch.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivolia.touchretouch.R;

public class AskDialog extends BaseDialog {
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvTips)
    TextView tvTips;
    @BindView(R.id.tvSure)
    TextView tvSure;
    @BindView(R.id.tvCancel)
    TextView tvCancel;
    private String tipsText;
    private String sureText;
    private String cancelText;
    /**
     * When null, both buttons dismiss the dialog; when set, dismissing is left to the callback.
     */
    private AskCallback callback = null;

    public AskDialog(Context context) {
        super(context, R.style.Dialog);
        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Hidden views use INVISIBLE rather than GONE, so they keep their place in the layout and the
     * other views do not shift.
     */
    private void refreshViews() {
        if (tvTitle != null) {
            String title = null;
            if (TextUtils.isEmpty(title)) {
                tvTitle.setVisibility(View.INVISIBLE);
            } else {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(title);
            }
        }

        if (tvTips != null) {
            if (TextUtils.isEmpty(tipsText)) {
                tvTips.setVisibility(View.INVISIBLE);
            } else {
                tvTips.setVisibility(View.VISIBLE);
                tvTips.setText(tipsText);
            }
        }

        if (tvSure != null) {
            if (TextUtils.isEmpty(sureText)) {
                tvSure.setVisibility(View.INVISIBLE);
            } else {
                tvSure.setVisibility(View.VISIBLE);
                tvSure.setText(sureText);
            }
        }

        if (tvCancel != null) {
            if (TextUtils.isEmpty(cancelText)) {
                tvCancel.setVisibility(View.INVISIBLE);
            } else {
                tvCancel.setVisibility(View.VISIBLE);
                tvCancel.setText(cancelText);
            }
        }
    }

    /**
     * The setters store the text and return this for chaining; a change becomes visible at the
     * next refreshViews call, from onCreate or show.
     */
    public AskDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public AskDialog setCallback(AskCallback callback) {
        this.callback = callback;
        return this;
    }

    public AskDialog setSureText(String sureText) {
        this.sureText = sureText;
        return this;
    }

    public AskDialog setTipsText(String tipsText) {
        this.tipsText = tipsText;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ask);
        ButterKnife.bind(this);
        refreshViews();
    }

    @OnClick({R.id.tvCancel, R.id.tvSure})
    public void onViewClicked(View view) {
        // With a callback, a button only reports the choice, and the dialog stays open unless the
        // callback dismisses it.
        switch (view.getId()) {
            case R.id.tvCancel:
                if (callback != null) {
                    callback.onCancel();
                } else {
                    dismiss();
                }
                break;
            case R.id.tvSure:
                if (callback != null) {
                    callback.onSure();
                } else {
                    dismiss();
                }
                break;
        }
    }

    @Override
    public void show() {
        // The first super.show runs onCreate, which already refreshes; this refresh also covers
        // texts set between later showings.
        super.show();
        refreshViews();
    }

    public interface AskCallback {
        void onCancel();

        void onSure();
    }
}
