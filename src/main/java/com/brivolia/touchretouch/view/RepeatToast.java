/*
 * Shows a centred text message that hides itself about two seconds after the most recent show
 * call. The first show makes the view visible and starts one background waiter. Later shows made
 * while it is up only replace the text and push the shared deadline forward. hide sets the
 * deadline to zero, so the waiter finishes when it next wakes.
 */
package com.brivolia.touchretouch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.history.ThreadHelper;

public class RepeatToast extends RelativeLayout {
    public boolean isShowing;
    private TextView textView;
    /**
     * Deadline in epoch milliseconds, written on the caller's thread and read by the waiter
     * thread, hence volatile; 0 means there is no deadline.
     */
    public volatile long hideAtMillis = 0;

    public RepeatToast(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        isShowing = false;

        View toastView = LayoutInflater.from(getContext()).inflate(R.layout.toast_view, null);
        textView = toastView.findViewById(R.id.tvToast);
        // -2 is WRAP_CONTENT and rule 13 centres the inflated view in this layout; visibility 4 is
        // INVISIBLE and 0 is VISIBLE.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams.addRule(13);
        addView(toastView, layoutParams);
        setVisibility(4);
    }

    public void hide() {
        hideAtMillis = 0;
        this.isShowing = false;
        setVisibility(4);
    }

    public void show(String str) {
        hideAtMillis = (System.currentTimeMillis() + ((long) 2000));
        if (!isShowing) {
            isShowing = true;
            setVisibility(0);
            textView.setText(str);
            // Sleep until the deadline, which later calls may push further out
            ThreadHelper.runBackground(() -> {
                long relativeTime = System.currentTimeMillis();
                // The deadline is read again after every sleep, so a show that moved it forward
                // keeps the waiter asleep; an interrupt just checks the clock again.
                while (relativeTime < hideAtMillis) {
                    try {
                        Thread.sleep(hideAtMillis - relativeTime);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    relativeTime = System.currentTimeMillis();
                }
                ThreadHelper.runOnMainThread(() -> {
                    // Reset on the main thread; a show that came after the loop ended starts a new waiter.
                    isShowing = false;
                    if (System.currentTimeMillis() < hideAtMillis) {
                        show(textView.getText().toString());
                    } else {
                        setVisibility(4);
                    }
                });
            });
            return;
        }
        textView.setText(str);
    }
}
