/*
 * Shows a selectable list built from the languages in ConfigManager plus a final Others row. A
 * submit button is marked selected only while a real language is chosen. Rows and their check
 * icons sit in parallel lists, so index i is languages.get(i) for every row except the last, which
 * is the Others row. Tapping Others selects it and asks SettingActivity to open the next dialog,
 * and tapping a language just selects it. Submit passes the selected Language to SettingActivity,
 * and each show resets the selection to none.
 */
package com.brivolia.touchretouch.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.activity.SettingActivity;
import com.brivolia.touchretouch.bean.Language;
import com.brivolia.touchretouch.data.ConfigManager;
import com.brivolia.touchretouch.support.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class LanguageDialog2 extends BaseDialog implements View.OnClickListener {
    @BindView(R.id.tabLanguages)
    LinearLayout tabLanguages;
    @BindView(R.id.tvSubmit)
    TextView tvSubmit;

    /**
     * Cast to SettingActivity when used, so callers have to pass that activity.
     */
    public LanguageSubmitListener listener;
    private List<ViewGroup> itemLayouts;
    private List<ImageView> checkIcons;

    /**
     * -1 means nothing is selected. Values 0 to languages.size() - 1 are languages, and
     * languages.size() is the Others row.
     */
    private int selectedIndex;

    private List<Language> languages;

    public LanguageDialog2(Context context, LanguageSubmitListener listener) {
        super(context, R.style.Dialog);

        this.listener = listener;

        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = DisplayUtil.dp(264.0f);
        attributes.height = DisplayUtil.dp(464.0f);
        getWindow().setAttributes(attributes);

        setCanceledOnTouchOutside(true);

        // Read once here; onCreate builds the rows from this list.
        languages = ConfigManager.getInstance().getLanguages();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_language2);
        ButterKnife.bind(this);

        // Starts with no row selected, so every icon is off and submit is inactive.
        selectedIndex = -1;

        checkIcons = new ArrayList<>(languages.size());
        itemLayouts = new ArrayList<>(languages.size());

        int margin1 = DisplayUtil.dp(10.0f);
        for (Language language : languages) {
            LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_languages_choose2, null);
            LinearLayout.LayoutParams tpLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView tvLanguage = itemLayout.findViewById(R.id.tvLanguage);
            tvLanguage.setText(language.getFullName());
            ImageView ivLanguage = itemLayout.findViewById(R.id.ivLanguage);

            LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lineLayoutParams.height = DisplayUtil.dp(0.5f);
            // Dividers start 28 dp in from the left edge.
            lineLayoutParams.setMargins(DisplayUtil.dp(28.0f), 0, 0, 0);
            View line = LayoutInflater.from(getContext()).inflate(R.layout.dividing_line, null);

            checkIcons.add(ivLanguage);
            itemLayouts.add(itemLayout);
            itemLayout.setOnClickListener(this);
            tabLanguages.addView(itemLayout, tpLayoutParams);
            tabLanguages.addView(line, lineLayoutParams);

            itemLayout.setPadding(0, margin1, 0, margin1);
        }
        // The Others row is appended after the loop, so it sits at index languages.size(), the
        // last position in both lists.
        LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_languages_choose2, null);
        LinearLayout.LayoutParams tpLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tvLanguage = itemLayout.findViewById(R.id.tvLanguage);
        tvLanguage.setText(getContext().getString(R.string.Others));
        ImageView ivLanguage = itemLayout.findViewById(R.id.ivLanguage);

        LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lineLayoutParams.height = DisplayUtil.dp(0.5f);
        lineLayoutParams.setMargins(DisplayUtil.dp(28.0f), 0, 0, 0);
        View line = LayoutInflater.from(getContext()).inflate(R.layout.dividing_line, null);

        checkIcons.add(ivLanguage);
        itemLayouts.add(itemLayout);
        itemLayout.setOnClickListener(this);
        tabLanguages.addView(itemLayout, tpLayoutParams);
        tabLanguages.addView(line, lineLayoutParams);

        itemLayout.setPadding(0, margin1, 0, margin1);

        // Applies the initial no-selection state to the icons and the submit button.
        updateSelection();
    }

    private void updateSelection(){
        for (int i = 0; i < checkIcons.size(); i++) {
            // An icon's look comes from its selected state rather than from visibility.
            if (i == selectedIndex) {
                checkIcons.get(i).setSelected(true);
            } else {
                checkIcons.get(i).setSelected(false);
            }
        }

        // Submit is active only for a real language; -1 and the last index (Others) both leave it
        // off. For example, with 3 languages there are 4 icons, and only indices 0 to 2 enable it.
        if(selectedIndex<0||selectedIndex>=checkIcons.size()-1){
            tvSubmit.setSelected(false);
        }else{
            tvSubmit.setSelected(true);
        }
    }

    @Override
    public void onClick(View view) {
        // A row's position equals its language index because rows were added in list order.
        int index = itemLayouts.indexOf(view);

        // the last item is "Others"
        if(index==itemLayouts.size()-1){
            // Others is handled even when it is already selected, so each tap on it calls
            // showLanguageDialog3 again.
            selectedIndex=index;

            updateSelection();

            // This dialog is not dismissed before the next one is requested.
            if(listener!=null){
                ((SettingActivity) listener).showLanguageDialog3();
            }
            return;
        }
        // Re-tapping the selected language changes nothing.
        if (selectedIndex != index) {
            selectedIndex = index;

            updateSelection();
        }
    }

    @OnClick(R.id.tvSubmit)
    public void onSubmit() {
        // Uses the same range check as updateSelection, so submit does nothing while it appears
        // inactive.
        if(selectedIndex<0||selectedIndex>=checkIcons.size()-1){

            return;
        }

        // This dialog does not dismiss itself after submitting; that is left to the listener.
        if(listener!=null){
            Language language = languages.get(selectedIndex);
            ((SettingActivity) listener).onLanguageSelected(language);
        }
    }

    @Override
    public void show() {
        // The reset follows super.show, so on the first display the views created by onCreate
        // already exist when updateSelection runs.
        super.show();

        selectedIndex=-1;

        updateSelection();
    }

    /**
     * Both callbacks are invoked through a SettingActivity cast rather than through this interface
     * type.
     */
    public interface LanguageSubmitListener{
        void showLanguageDialog3();

        void onLanguageSelected(Language language);
    }
}
