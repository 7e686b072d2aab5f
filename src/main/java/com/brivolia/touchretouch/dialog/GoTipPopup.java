package com.brivolia.touchretouch.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.brivolia.touchretouch.R;

/**
 * Tip bubble shown above the object-removal "Go" button. A tap on the tip, outside it or the back
 * key closes it, and the listener then hears of it.
 */
public class GoTipPopup {
    private final View anchor;
    private final View contentView;
    private final PopupWindow popupWindow;
    private OnDismissListener listener;

    public GoTipPopup(Context context, View anchor) {
        this.anchor = anchor;
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_go_tip, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        contentView.setOnClickListener(v -> popupWindow.dismiss());
        popupWindow.setOnDismissListener(() -> {
            if (listener != null) {
                listener.dismiss();
            }
        });
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.listener = listener;
    }

    /**
     * Shown once the anchor is laid out: right-aligned with it, just above it.
     */
    public void show() {
        anchor.post(() -> {
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int xOff = anchor.getWidth() - contentView.getMeasuredWidth();
            int yOff = -anchor.getHeight() - contentView.getMeasuredHeight();
            popupWindow.showAsDropDown(anchor, xOff, yOff);
        });
    }

    public interface OnDismissListener {
        void dismiss();
    }
}
