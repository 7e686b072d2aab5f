/*
 * Shows a small window where the user types a custom language name. The window is fixed at 250 by
 * 193 dp, and a touch outside it closes it. The submit button's selected state follows whether the
 * text field is empty. Tapping the root view takes focus from the field and hides the keyboard.
 * Each show clears the previous input. Submit clicks are handled by LanguageDialog3_ViewBinding,
 * which ignores empty input and passes the typed text to submitCustomLanguage.
 */
package com.brivolia.touchretouch.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.support.DisplayUtil;

public class LanguageDialog3 extends BaseDialog {
  /**
   * Public so the binding class can reach it from its submit click handler.
   */
  public SubmitListener listener;

  @BindView(R.id.tvSubmit) TextView tvSubmit;
  @BindView(R.id.etContent) EditText etContent;
  @BindView(R.id.rootView) View rootView;

  public LanguageDialog3(Context context,
                         SubmitListener listener) {
    super(context, R.style.Dialog);
    this.listener = listener;

    // The window size is set here rather than in onCreate; DisplayUtil.dp converts
    // density-independent units into the pixel values the layout params expect.
    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.width = DisplayUtil.dp(250);
    params.height = DisplayUtil.dp(193);
    getWindow().setAttributes(params);
    setCanceledOnTouchOutside(true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_language3);
    ButterKnife.bind(this);
    etContent.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Because the watcher runs on every edit, the button is selected exactly when the field
        // holds at least one character.
        if (etContent.length() == 0) {
          tvSubmit.setSelected(false);
        } else {
          tvSubmit.setSelected(true);
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    etContent.setPadding(DisplayUtil.dp(3), DisplayUtil.dp(10), DisplayUtil.dp(3), DisplayUtil.dp(10));
    // Tapping anywhere on the background dismisses the keyboard instead of closing the dialog.
    rootView.setOnClickListener(v -> {
      etContent.clearFocus();
      InputMethodManager systemService = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      // getSystemService can return null, so hiding the keyboard is skipped rather than throwing.
      if (systemService != null) {
        systemService.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
      }
    });
  }

  @Override
  public void show() {
    super.show();
    // The dialog object can be shown more than once, so each show starts from an empty field with
    // the button deselected and no focus.
    etContent.setText("");
    tvSubmit.setSelected(false);
    etContent.clearFocus();
  }

  /**
   * Receives the text the user entered once submit is pressed with non-empty input.
   */
  public interface SubmitListener {
    void submitCustomLanguage(String language);
  }
}
