/*
 * Keeps the guide screen in step with its ViewPager. On each page selection it sets the arrow
 * buttons for the first, a middle or the last page and moves the tab indicators. It restarts the
 * new page's video from the beginning, pauses the previous one and updates the title and step
 * text. It also decides whether the loading view shows. currentPosition holds the previously
 * selected page until the end of onPageSelected.
 */
package com.brivolia.touchretouch.activity;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
    final GuideActivity activity;

    GuidePageChangeListener(GuideActivity guideActivity) {
        this.activity = guideActivity;
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageSelected(int position) {
        // With a single page, position 0 is also the last page, and this first branch wins: left
        // is hidden and right is visible.
        if (position == 0) {
            this.activity.btnLeft.setVisibility(View.GONE);
            this.activity.btnRight.setVisibility(View.VISIBLE);
        } else if (position == this.activity.videoViews.size() - 1) {
            this.activity.btnLeft.setVisibility(View.VISIBLE);
            this.activity.btnRight.setVisibility(View.GONE);
        } else {
            this.activity.btnLeft.setVisibility(View.VISIBLE);
            this.activity.btnRight.setVisibility(View.VISIBLE);
        }
        GuideActivity.updateTabIndicators(this.activity, position);
        // The new video starts before the old one pauses, and currentPosition changes only
        // afterwards, because the pause needs the old index.
        this.activity.videoViews.get(position).seekTo(0);
        this.activity.videoViews.get(position).start();
        this.activity.videoViews.get(this.activity.currentPosition).pause();
        this.activity.currentPosition = position;
        this.activity.tvName.setText(this.activity.guides.get(position).getTitle());
        this.activity.tvStep.setText(this.activity.guides.get(position).getDescribe());
        // The loading view shows only when downloadFailed is set for the page and timedOut is not.
        if (!this.activity.downloadFailed[position] || this.activity.timedOut) {
            this.activity.loadingView.setVisibility(View.GONE);
        } else {
            this.activity.loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Any scroll hides the loading view. Once the pager settles it shows again if the page
        // needs it.
        if (positionOffset == 0 && this.activity.downloadFailed[position] && !this.activity.timedOut) {
            this.activity.loadingView.setVisibility(View.VISIBLE);
        } else {
            this.activity.loadingView.setVisibility(View.GONE);
        }
    }
}
