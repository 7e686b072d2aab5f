/*
 * The texts are fixed at construction, and there are no setters for them.
 */
package com.brivolia.touchretouch.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.brivolia.touchretouch.R;

/**
 * Title, message and one action button (e.g. "Settings"), plus a cancel button. Either button
 * reports to the callback and then dismisses.
 */
public class MessageDialog extends BaseDialog {
    private final String title;
    private final String message;
    private final String buttonText;
    private final MessageDialogCallback callback;

    public MessageDialog(Activity activity, String title, String message, String buttonText, MessageDialogCallback callback) {
        super(activity, R.style.Dialog);
        this.title = title;
        this.message = message;
        this.buttonText = buttonText;
        this.callback = callback;
        // Taps outside don't close it. Back still cancels it, and that calls neither callback
        // method, since no cancel listener is set.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message);
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        ((TextView) findViewById(R.id.tvMessage)).setText(message);
        TextView tvButton = findViewById(R.id.tvButton);
        tvButton.setText(buttonText);
        tvButton.setOnClickListener(v -> {
            if (callback != null) {
                // onSettings runs for the action button whatever its label says.
                callback.onSettings();
            }
            // Dismisses even when there is no callback, so the dialog never stays open after a
            // button tap.
            dismiss();
        });
        findViewById(R.id.tvCancel).setOnClickListener(v -> {
            if (callback != null) {
                callback.cancel();
            }
            dismiss();
        });
    }

    public interface MessageDialogCallback {
        void onSettings();

        void cancel();
    }
}
