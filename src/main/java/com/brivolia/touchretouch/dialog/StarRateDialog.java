/*
 * Shows five tappable stars for rating the app, inside a fixed 265 by 260 dp window that a touch
 * outside does not close. The stars are ImageViews built in the constructor, and onCreate adds
 * them to the starView row with equal widths. Tapping a star first reports its zero-based position
 * to the RatingListener. It then marks that star and every star before it as selected and clears
 * the rest. For example, tapping the third star reports 2 and selects stars 0 to 2 only.
 */
package com.brivolia.touchretouch.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.activity.ResultActivity;
import com.brivolia.touchretouch.support.DisplayUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class StarRateDialog extends BaseDialog {
    @BindView(R.id.starView)
    LinearLayout starView;
    private RatingListener listener;
    /**
     * The activity is read back only in the constructor, while the caller still holds it, to
     * create the star views.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Holds exactly five stars in display order, so each star's index is its rating value.
     */
    private List<ImageView> starViews;

    public StarRateDialog(Activity activity, RatingListener listener) {
        super(activity, R.style.Dialog);
        this.listener = listener;
        activityRef = new WeakReference<>(activity);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = DisplayUtil.dp(265);
        params.height = DisplayUtil.dp(260);
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(false);
        starViews = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            ImageView imageView = new ImageView(activityRef.get());
            imageView.setOnClickListener(v -> {
                if (null != listener) {
                    // indexOf compares by identity for views, so it gives the clicked star's
                    // position, 0 to 4.
                    int index = starViews.indexOf(v);
                    ((ResultActivity) listener).onRateResult(index);
                }
                // select every star up to and including the clicked one
                boolean isBefore = false;
                for (ImageView iv : starViews) {
                    if (isBefore) {
                        iv.setSelected(false);
                    } else {
                        iv.setSelected(true);
                    }
                    if (iv == v) {
                        isBefore = true;
                    }
                }
            });
            // The selector drawable shows a different image when a star's selected state changes.
            imageView.setImageResource(R.drawable.selector_btn_star);
            starViews.add(imageView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_star_rate);
        ButterKnife.bind(this);
        // A width of 0 with weight 1 splits the row into five equal shares, each 30 dp tall and
        // centered vertically.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, DisplayUtil.dp(30), 1);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        for (int i = 0; i < 5; i++) {
            // The stars were created in the constructor, so onCreate only attaches them to the
            // row.
            starView.addView(starViews.get(i), layoutParams);
        }
    }

    public interface RatingListener {
        /**
         * Receives the zero-based index of the tapped star.
         */
        void onRateResult(int index);
    }
}
