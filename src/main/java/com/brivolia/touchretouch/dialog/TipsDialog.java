/*
 * Texts can come from the constructor or the setters, and they are pushed to the views only once
 * ButterKnife has bound them in onCreate. Each button either hands control to its listener, which
 * must close the dialog itself, or dismisses the dialog when no listener is set.
 */
package com.brivolia.touchretouch.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivolia.touchretouch.R;

/**
 * Message with a confirm and a cancel button. With a listener set, a button leaves closing the
 * dialog to that listener; without one, the button just dismisses.
 */
public class TipsDialog extends BaseDialog {
    /**
     * Null until ButterKnife binds the fields during the first show.
     */
    @BindView(R.id.tvMessage)
    TextView tvMessage;
    @BindView(R.id.tvConfirm)
    TextView tvConfirm;
    @BindView(R.id.tvCancel)
    TextView tvCancel;
    private String message;
    private String confirmText;
    private String cancelText;
    private ConfirmListener confirmListener;
    private CancelListener cancelListener;

    /**
     * Taps outside don't close it.
     */
    public TipsDialog(Context context) {
        super(context, R.style.Dialog);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Chains to the single-argument constructor so that the theme and the outside-touch rule still
     * apply.
     */
    public TipsDialog(Context context, String message, String confirmText, String cancelText) {
        this(context);
        this.message = message;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
    }

    /**
     * Safe to call before show: refreshViews returns early, and onCreate applies the stored value
     * later.
     */
    public void setMessage(String message) {
        this.message = message;
        refreshViews();
    }

    public void setSaveText(String confirmText) {
        this.confirmText = confirmText;
        refreshViews();
    }

    public void setNoTipText(String cancelText) {
        this.cancelText = cancelText;
        refreshViews();
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Views are bound only after the first show, so texts set before that are applied in onCreate.
     */
    private void refreshViews() {
        // The three fields are bound together, so a null tvMessage means none of them is bound
        // yet.
        if (tvMessage == null) {
            return;
        }
        // A null text leaves the layout's default. For example, calling only setMessage keeps the
        // layout's own button labels.
        if (message != null) {
            tvMessage.setText(message);
        }
        if (confirmText != null) {
            tvConfirm.setText(confirmText);
        }
        if (cancelText != null) {
            tvCancel.setText(cancelText);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tips);
        // Must run before refreshViews, which otherwise returns early and would leave the stored
        // texts unapplied.
        ButterKnife.bind(this);
        refreshViews();
    }

    @OnClick({R.id.tvConfirm, R.id.tvCancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tvConfirm:
                // With a listener set, the dialog stays open until that listener dismisses it.
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                } else {
                    dismiss();
                }
                break;
            case R.id.tvCancel:
                // The same rule applies to the cancel side. The back key bypasses both listeners.
                if (cancelListener != null) {
                    cancelListener.onCancel();
                } else {
                    dismiss();
                }
                break;
        }
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CancelListener {
        void onCancel();
    }
}
