/*
 * Shows a close-reason survey for a promotional banner: three option rows that can be toggled, an
 * "others" tab that opens a free-text field, and a confirm button that acts only once at least one
 * reason is chosen. toggleOption keeps selectedCount in step with the selected rows and the text
 * field's visibility. That count drives both the confirm button's selected state and whether
 * onViewClicked sends analytics events, reports true to resultCallback and stores a preference
 * that turns the banner off. A global-layout listener is created in onCreate, added in show and
 * removed in dismiss, and it repositions the card when the soft keyboard changes the visible
 * window height.
 */
package com.brivolia.touchretouch.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivolia.touchretouch.MyApplication;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.callback.ValueCallback;
import com.brivolia.touchretouch.support.DisplayUtil;
import com.brivolia.touchretouch.ui.remote.PrefsManager;

import app.image.ImageUtils;
import com.prilaren.analytics.Analytics;

import java.util.List;

public class AdPicskitDialog extends BaseDialog {

    @BindViews({R.id.tvOptions1, R.id.tvOptions2, R.id.tvOptions3})
    List<TextView> options;
    @BindView(R.id.tabOthersEdit)
    LinearLayout tabOthersEdit;
    @BindView(R.id.ivCloseAd)
    TextView ivCloseAd;
    @BindView(R.id.etOthers)
    EditText etOthers;
    @BindView(R.id.rootView)
    View rootView;
    @BindView(R.id.tvOthers)
    TextView tvOthers;

    /**
     * Receives true only after a confirmed close with at least one reason; the cancel button never
     * calls it.
     */
    public ValueCallback<Boolean> resultCallback;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Visible-frame height seen by the previous layout pass; it lets the listener skip passes
     * where the height is unchanged, which includes the pass triggered by its own setLayoutParams
     * call.
     */
    private int lastDisplayHeight;
    /**
     * Reused on every layout callback instead of allocating a new Rect each time.
     */
    private Rect visibleFrame = new Rect();
    /**
     * Number of active reasons: selected option rows plus one while the others text field is
     * shown; every toggle changes it by exactly one, starting from zero.
     */
    private int selectedCount;

    public AdPicskitDialog(Context context) {
        super(context, R.style.Dialog);
    }

    /**
     * Indices below options.size() flip an option row, and any larger index, such as the 100
     * passed from the others tab, toggles the free-text field instead. For example, with rows 0
     * and 2 selected the count is 2; opening the others field makes it 3, and undoing all three
     * returns it to 0, which unselects the confirm button.
     */
    private void toggleOption(int index) {
        if (index < options.size()) {
            boolean isSelected = options.get(index).isSelected();
            options.get(index).setSelected(!isSelected);
            if (isSelected) {
                selectedCount--;
            } else {
                selectedCount++;
            }
            // Tapping a fixed option takes focus from the text field and hides the keyboard.
            etOthers.clearFocus();
            ImageUtils.hideKeyboard(etOthers);
        } else {
            if (tabOthersEdit.getVisibility() == View.GONE) {
                tabOthersEdit.setVisibility(View.VISIBLE);
                etOthers.requestFocus();
                Context context = etOthers.getContext();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Requests the soft keyboard for the field that has just become visible, in forced
                // mode so it appears without the user tapping the field.
                imm.showSoftInput(etOthers, InputMethodManager.SHOW_FORCED);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                selectedCount++;
            } else {
                tabOthersEdit.setVisibility(View.GONE);
                etOthers.clearFocus();
                ImageUtils.hideKeyboard(etOthers);
                selectedCount--;
            }
        }
        // The confirm button's selected state mirrors whether any reason is active; onViewClicked
        // checks the same count before acting.
        if (selectedCount > 0) {
            ivCloseAd.setSelected(true);
        } else {
            ivCloseAd.setSelected(false);
        }
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before the window closes, and the layout listener is removed so
        // it no longer repositions the detached root view.
        ImageUtils.hideKeyboard(etOthers);
        super.dismiss();
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_picskit_ad);
        ButterKnife.bind(this);
        // finalI captures the loop index so each row's click passes its own position to
        // toggleOption.
        for (int i = 0; i < options.size(); i++) {
            int finalI = i;
            options.get(i).setOnClickListener(v -> toggleOption(finalI));
        }
        // Re-centers the dialog, or lifts it above the soft keyboard when the visible area shrinks
        layoutListener = () -> {
            getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
            if (visibleFrame.height() == lastDisplayHeight) return;
            lastDisplayHeight = visibleFrame.height();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootView.getLayoutParams();
            // Above three quarters of the screen height, the keyboard is treated as hidden and the
            // card is centred vertically; otherwise its bottom sits 50dp above the visible area's
            // bottom. For example, with a 2000px screen, a 1200px visible area and a 600px card,
            // 1200 is below 1500, so topMargin is 1200 - 600 - dp2px(50).
            if (visibleFrame.height() > MyApplication.screenHeight * 3f / 4) {
                params.topMargin = (visibleFrame.height() - rootView.getHeight()) / 2;
            } else {
                params.topMargin = visibleFrame.height() - rootView.getHeight() - DisplayUtil.dp2px(50.0F);
            }
            rootView.setLayoutParams(params);
            // If rootView is not yet visible, it is shown on a posted runnable so that it appears
            // after the new margin takes effect.
            if (rootView.getVisibility() != View.VISIBLE) {
                rootView.post(() -> rootView.setVisibility(View.VISIBLE));
            }
        };
        ivCloseAd.setSelected(false);
    }

    @Override
    public void show() {
        super.show();
        // The listener is attached only after super.show(), which runs onCreate the first time,
        // and onCreate is where layoutListener is created.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @OnClick({R.id.ivCloseAd, R.id.ivClose, R.id.tabOthers})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivCloseAd:
                // Confirm does nothing until at least one reason is selected. Each selected row
                // sends its own event, and an open others field sends its typed text appended to
                // the event name, followed by one common confirm event.
                if (selectedCount > 0) {
                    if (options.get(0).isSelected()) {
                        Analytics.sendEvent("首页_导量_关闭_不感兴趣");
                    }
                    if (options.get(1).isSelected()) {
                        Analytics.sendEvent("首页_导量_关闭_被挡住");
                    }
                    if (options.get(2).isSelected()) {
                        Analytics.sendEvent("首页_导量_关闭_已下载");
                    }
                    if (tabOthersEdit.getVisibility() == View.VISIBLE) {
                        Analytics.sendEvent("首页_导量_关闭_" + etOthers.getText().toString());
                    }
                    Analytics.sendEvent("首页_导量_关闭_确定");
                    if (resultCallback != null)
                        resultCallback.accept(true);
                    // Persists showPicskitAd as false so code reading that key can skip the
                    // promotion afterwards.
                    PrefsManager.getInstance().getDefault().putBoolean("showPicskitAd", false);
                    dismiss();
                }
                break;
            case R.id.tabOthers:
                // Any index at or beyond options.size() selects the others branch of toggleOption;
                // 100 is such an index.
                toggleOption(100);
                break;
            case R.id.ivClose:
                // Cancel records its own event and closes without calling resultCallback or
                // changing the preference.
                Analytics.sendEvent("首页_导量_关闭_取消");
                dismiss();
                break;
        }
    }
}
