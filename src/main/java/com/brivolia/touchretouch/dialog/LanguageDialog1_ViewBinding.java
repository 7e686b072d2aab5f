/*
 * Binds LanguageDialog1's container field and attaches a debounced listener to the other-languages
 * view. That listener asks the dialog's listener to show the language selection. unbind clears
 * both and throws if repeated.
 */
package com.brivolia.touchretouch.dialog;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.activity.SettingActivity;

public class LanguageDialog1_ViewBinding implements Unbinder {
    private LanguageDialog1 target;

    /**
     * Kept so unbind can remove the listener from the other-languages view.
     */
    private View otherView;

    public LanguageDialog1_ViewBinding(LanguageDialog1 target, View source) {
        this.target = target;

        target.tabLanguages = Utils.findRequiredViewAsType(source, R.id.tabLanguages, "field 'tabLanguages'", LinearLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.tvOtherLanguages, "method 'onOtherClicked'");
        otherView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The listener is read at tap time, so it reflects the dialog's current field.
                // With none set the tap does nothing, and a non-null listener must be a
                // SettingActivity for the cast to succeed.
                LanguageDialog1.LanguageSelectListener listener = target.listener;
                if (listener != null) {
                    ((SettingActivity) listener).showLanguageSelection();
                }
            }
        });
    }

    @Override
    public void unbind() {
        LanguageDialog1 target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling the target first makes any later unbind throw.
        this.target = null;

        target.tabLanguages = null;

        otherView.setOnClickListener(null);
        otherView = null;
    }
}
