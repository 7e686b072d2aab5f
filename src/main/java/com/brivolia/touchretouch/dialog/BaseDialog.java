package com.brivolia.touchretouch.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Common base of the app's dialogs: a plain framework Dialog built with one of the app's dialog
 * themes (R.style.Dialog or R.style.TransparentDialog).
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
