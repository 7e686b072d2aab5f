package com.brivolia.touchretouch.activity;

import android.os.Bundle;

import com.brivolia.touchretouch.dialog.ThanksRatingDialog;

/**
 * Translucent host that shows a dialog from outside any screen, chosen by the "type" extra. It
 * finishes when that dialog closes.
 */
public class GlobalDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("ThanksRating".equals(getIntent().getStringExtra("type"))) {
            ThanksRatingDialog dialog = new ThanksRatingDialog(this);
            dialog.setListener(new GlobalDialogCloseListener(this));
            dialog.show();
        } else {
            finish();
        }
    }
}
