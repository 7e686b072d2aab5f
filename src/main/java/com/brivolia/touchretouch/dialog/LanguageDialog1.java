/*
 * Shows a list with one row per entry in LocaleManager.languages and marks the current language
 * with a visible check icon. onCreate inflates the rows and keeps them and their icons in two
 * parallel lists whose indices follow the languages array, so a row's position identifies its
 * language. Tapping a row other than the selected one dismisses the dialog. When a listener was
 * supplied, that tap also starts the language splash screen with the chosen code as an extra. The
 * listener is cast to SettingActivity, so it has to be that activity.
 */
package com.brivolia.touchretouch.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivolia.touchretouch.MyApplication;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.activity.LanguageSplashActivity;
import com.brivolia.touchretouch.activity.SettingActivity;
import com.brivolia.touchretouch.support.DisplayUtil;
import com.brivolia.touchretouch.support.LocaleManager;

import com.prilaren.analytics.Analytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LanguageDialog1 extends BaseDialog implements View.OnClickListener {
    @BindView(R.id.tabLanguages)
    LinearLayout tabLanguages;

    /**
     * Public so the generated binding can read it for the other-languages button.
     */
    public LanguageSelectListener listener;
    private List<ViewGroup> itemLayouts;
    private List<ImageView> checkIcons;

    /**
     * Index into LocaleManager.languages of the current language, and later of the tapped row;
     * check icon visibility is decided by comparing against it.
     */
    private int selectedIndex;

    public LanguageDialog1(Context context, LanguageSelectListener listener) {
        super(context, R.style.Dialog);

        this.listener = listener;

        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = DisplayUtil.dp(264.0f);
        attributes.height = DisplayUtil.dp(245.0f);
        getWindow().setAttributes(attributes);

        // A tap outside dismisses this dialog.
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_language1);
        ButterKnife.bind(this);

        String currentLanguage = LocaleManager.getCurrentLanguage();
        Log.d("LanguageDialog1", "onCreate: " + currentLanguage);
        // binarySearch requires LocaleManager.languages to be sorted. If the code is absent it
        // returns a negative value, which matches no row and leaves every check icon hidden.
        selectedIndex = Arrays.binarySearch(LocaleManager.languages, currentLanguage);

        checkIcons = new ArrayList<>(LocaleManager.languages.length);
        itemLayouts = new ArrayList<>(LocaleManager.languages.length);

        int margin1 = DisplayUtil.dp(10.0f);
        for (String language : LocaleManager.languages) {
            // Inflated with a null parent, so the row's layout params are supplied in addView
            // below.
            LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_languages_choose1, null);
            LinearLayout.LayoutParams tpLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView tvLanguage = itemLayout.findViewById(R.id.tvLanguage);
            // Only en and es get a label; any other code produces a row with empty text.
            switch (language) {
                case "en":
                    tvLanguage.setText(MyApplication.appContext.getString(R.string.english));
                    break;
                case "es":
                    tvLanguage.setText(MyApplication.appContext.getString(R.string.espa_ol));
                    break;
                default:
                    tvLanguage.setText("");
                    break;
            }
            ImageView ivLanguage = itemLayout.findViewById(R.id.ivLanguage);

            LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The divider is half a dp tall, and the params given here replace whatever the
            // inflated root declared.
            lineLayoutParams.height = DisplayUtil.dp(0.5f);
            View line = LayoutInflater.from(getContext()).inflate(R.layout.dividing_line, null);

            checkIcons.add(ivLanguage);
            itemLayouts.add(itemLayout);
            itemLayout.setOnClickListener(this);
            // Each row is followed by its divider, so the container's children alternate row,
            // line, row, line.
            tabLanguages.addView(itemLayout, tpLayoutParams);
            tabLanguages.addView(line, lineLayoutParams);

            // Adds 10 dp above and below the content of each row.
            itemLayout.setPadding(0, margin1, 0, margin1);
        }

        // Logs an event for the language that was already current when the dialog opens, for index
        // 0 or 1 only.
        if (selectedIndex == 0) {
            Analytics.logEvent("设置_多语言_英语");
        } else if (selectedIndex == 1) {
            Analytics.logEvent("设置_多语言_西语");
        }

        for (int i = 0; i < checkIcons.size(); i++) {
            if (i == selectedIndex) {
                checkIcons.get(i).setVisibility(View.VISIBLE);
            } else {
                checkIcons.get(i).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // indexOf gives the row's position, which equals its language index because both lists
        // were filled in the order of the languages array.
        int index = itemLayouts.indexOf(view);
        // Tapping the row that is already selected does nothing and leaves the dialog open.
        if (selectedIndex != index) {
            // The dialog is dismissed before any navigation, even when no listener is set.
            dismiss();
            selectedIndex = index;

            if (index == 0) {
                Analytics.logEvent("设置_多语言_英语");
            } else if (index == 1) {
                Analytics.logEvent("设置_多语言_西语");
            }
            if (listener != null) {
                // selectedIndex now holds the tapped index; for example, tapping the second row
                // picks languages[1].
                String language = LocaleManager.languages[selectedIndex];
                // restart through the splash screen with the chosen language
                Activity activity = (SettingActivity) listener;
                // The intent carries the chosen code under app_languages; this dialog does not
                // apply the locale itself.
                Intent intent = new Intent(activity, LanguageSplashActivity.class);
                intent.putExtra("app_languages", language);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * The binding class calls showLanguageSelection when the other-languages view is tapped.
     */
    public interface LanguageSelectListener {
        void showLanguageSelection();
    }
}
