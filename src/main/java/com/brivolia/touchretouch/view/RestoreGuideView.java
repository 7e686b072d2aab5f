/*
 * Inflates one page of a step-by-step restore guide, fills its text from a RestoreGuide item, and
 * sets up navigation buttons according to where the page sits in the list. ButterKnife binds the
 * three buttons and the failure label and routes their clicks to onViewClicked, which asks the
 * listener to move to the next or previous page. The listener must be a RestoreGuideActivity,
 * because every click path casts it to that type.
 */
package com.brivolia.touchretouch.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.activity.RestoreGuideActivity;
import com.brivolia.touchretouch.bean.RestoreGuide;

import java.util.List;

public class RestoreGuideView {
    @BindView(R.id.btnLeft)
    ImageView btnLeft;
    @BindView(R.id.btnCenter)
    ImageView btnCenter;
    @BindView(R.id.btnRight)
    ImageView btnRight;
    @BindView(R.id.tvFailed)
    TextView tvFailed;
    private RestoreGuide guide;
    private int position;
    private int count;
    private RestoreGuideListener listener;
    private View rootView;

    public RestoreGuideView(Context context, ViewGroup viewGroup) {
        super();
        // Inflated against the parent for its layout params but not attached; the caller adds
        // getView to its container.
        this.rootView = LayoutInflater.from(context).inflate(R.layout.viewpager_restore_guide, viewGroup, false);
        ButterKnife.bind(this, rootView);
    }

    public View getView() {
        return rootView;
    }

    public void setListener(RestoreGuideListener restoreGuideListener) {
        listener = restoreGuideListener;
    }

    /**
     * index must be valid for list, since list.get throws otherwise; a null entry still records
     * position and count but touches no views.
     */
    public void bindGuide(List<RestoreGuide> list, int index) {
        guide = list.get(index);
        position = index;
        count = list.size();
        if (guide != null) {
            // Empty or null text hides the view with GONE (8) so it takes no space; otherwise it
            // is made VISIBLE (0) with the text.
            if (TextUtils.isEmpty(guide.head)) {
                tvFailed.setVisibility(8);
            } else {
                tvFailed.setVisibility(0);
                tvFailed.setText(guide.head);
            }
            TextView textView = (TextView) rootView.findViewById(R.id.tvTitle);
            if (TextUtils.isEmpty(guide.title)) {
                textView.setVisibility(8);
            } else {
                textView.setVisibility(0);
                textView.setText(guide.title);
            }
            TextView textView2 = rootView.findViewById(R.id.tvTitle1);
            if (TextUtils.isEmpty(guide.title1)) {
                textView2.setVisibility(8);
            } else {
                textView2.setVisibility(0);
                textView2.setText(guide.title1);
            }
            TextView textView3 = (TextView) rootView.findViewById(R.id.tvContent);
            // Unlike the fields above, content and ps are only made visible here; when empty they
            // keep whatever visibility they already had.
            if (!TextUtils.isEmpty(guide.content)) {
                textView3.setVisibility(0);
                textView3.setText(guide.content);
            }
            TextView textView4 = (TextView) rootView.findViewById(R.id.tvPs);
            if (!TextUtils.isEmpty(guide.ps)) {
                textView4.setVisibility(0);
                textView4.setText(guide.ps);
            }
            // The first page shows restore_btn_next in the centre, the last page shows
            // restore_btn_last there, and middle pages show both side buttons. A one-page list
            // counts as the first page, so its only button moves forward.
            if (position == 0) {
                btnCenter.setVisibility(0);
                btnCenter.setImageResource(R.drawable.restore_btn_next);
            } else if (position == count - 1) {
                btnCenter.setVisibility(0);
                btnCenter.setImageResource(R.drawable.restore_btn_last);
            } else {
                btnLeft.setVisibility(0);
                btnRight.setVisibility(0);
                btnLeft.setImageResource(R.drawable.restore_btn_last);
                btnRight.setImageResource(R.drawable.restore_btn_next);
            }
        }
    }

    @OnClick({R.id.btnLeft, R.id.btnCenter, R.id.btnRight})
    public void onViewClicked(View view) {
        // The centre button moves forward on the first page and back on any other, and left moves
        // back. Right breaks out to the nextPage call below, which left also reaches when no
        // listener is set, and then nothing happens.
        switch (view.getId()) {
            case R.id.btnCenter:
                if (listener != null) {
                    if (position == 0) {
                        ((RestoreGuideActivity) listener).nextPage();
                        return;
                    } else {
                        ((RestoreGuideActivity) listener).previousPage();
                        return;
                    }
                } else {
                    return;
                }
            case R.id.btnLeft:
                if (listener != null) {
                    ((RestoreGuideActivity) listener).previousPage();
                    return;
                }
                break;
            case R.id.btnRight:
                break;
            default:
                return;
        }
        if (listener != null) //listener获取了activity，通知activity
        {
            ((RestoreGuideActivity) listener).nextPage();
        }
    }

    public interface RestoreGuideListener {

    }
}
