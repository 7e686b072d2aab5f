/*
 * Shows the restore guide as swipeable pages above a row of dot indicators. onCreate inflates and
 * binds the layout, sets up window-inset handling and asks RestoreGuide for the guide list. Pages
 * are built only if that list is not null. Each page is a RestoreGuideView with this activity as
 * its listener, and previousPage and nextPage step the pager by one. currentIndex, the pager's
 * item and the selected dot move together, because both the page methods and swipes go through
 * setSelectedTab.
 */
package com.brivolia.touchretouch.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.adapter.ViewListPagerAdapter;
import com.brivolia.touchretouch.bean.RestoreGuide;
import lib.notch.WindowInsetsHelper;
import lib.notch.NotchScreen;
import com.brivolia.touchretouch.support.DisplayUtil;
import com.brivolia.touchretouch.view.RestoreGuideView;

import java.util.ArrayList;
import java.util.List;

public class RestoreGuideActivity extends Activity implements RestoreGuideView.RestoreGuideListener {
    private List<RestoreGuide> guides;

    private List<ImageView> tabImages;

    private List<View> pageViews;

    @BindView(R.id.viewPager)
    ViewPager viewPager;

    @BindView(R.id.tabPointsView)
    LinearLayout tabPointsView;

    private int currentIndex;

    @BindView(R.id.rootView)
    ViewGroup rootView;

    /**
     * For an index inside the list, exactly one dot is selected; an index outside it leaves every
     * dot unselected.
     */
    private void setSelectedTab(int index) {
        for(int i = 0; i < this.tabImages.size(); ++i) {
            if (i == index) {
                this.tabImages.get(i).setSelected(true);
            } else {
                this.tabImages.get(i).setSelected(false);
            }
        }

    }

    private void initPages() {
        // Both lists are sized to the guide count, and page i and dot i share the same index.
        this.pageViews = new ArrayList<>(this.guides.size());
        this.tabImages = new ArrayList<>(this.guides.size());
        // One layout params object serves every dot: 5 dp square with a 7 dp margin on each side.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(5.0F), DisplayUtil.dpToPx(5.0F));
        params.leftMargin = DisplayUtil.dpToPx(7.0F);
        params.rightMargin = DisplayUtil.dpToPx(7.0F);

        for(int i = 0; i < this.guides.size(); ++i) {
            RestoreGuideView restoreGuideView = new RestoreGuideView(this, this.rootView);
            // Each page view gets the whole guide list plus its own index.
            restoreGuideView.bindGuide(this.guides, i);
            restoreGuideView.setListener(this);
            this.pageViews.add(restoreGuideView.getView());
            this.tabImages.add(new ImageView(this));
            this.tabImages.get(i).setImageResource(R.drawable.selector_tab_points);
            this.tabPointsView.addView(this.tabImages.get(i), params);
        }

        this.viewPager.setAdapter(new ViewListPagerAdapter<>(this.pageViews));
        this.viewPager.setPageMargin(DisplayUtil.dpToPx(10.0F));
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionPx, int positionPxOffset) {
            }

            @Override
            public void onPageSelected(int position) {
                RestoreGuideActivity.this.currentIndex = position;
                RestoreGuideActivity.this.setSelectedTab(position);
            }
        });
        // The first dot is selected directly here instead of being left to the page listener.
        this.viewPager.setCurrentItem(0);
        this.setSelectedTab(0);
    }

    public void previousPage() {
        // The activity's index changes first, and then the pager and the dots are set from it.
        --this.currentIndex;
        this.viewPager.setCurrentItem(this.currentIndex);
        this.setSelectedTab(this.currentIndex);
    }

    public void nextPage() {
        ++this.currentIndex;
        this.viewPager.setCurrentItem(this.currentIndex);
        this.setSelectedTab(this.currentIndex);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before ButterKnife.bind, which looks up the bound views in it.
        this.setContentView(R.layout.activity_restore_guide);
        ButterKnife.bind(this);
        WindowInsetsHelper.getInstance().init(this);
        // The resize listener does nothing; only the init and the registration take effect.
        WindowInsetsHelper.getInstance().setResizeListener(this, new NotchScreen.ResizeListener() {
            @Override
            public void onResize(NotchScreen.ResizeResult result) {
            }
        });
        RestoreGuide.getGuideFromJson((guides) -> {
            this.guides = guides;
            // With a null list, guides is still assigned, but the pager gets no adapter and no
            // dots are added.
            if (guides != null) {
                this.initPages();
            }

        });
    }
}
