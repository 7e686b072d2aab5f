/*
 * Moves the home screen's ivHelper indicator in step with horizontal scrolling of the project
 * list. selectedTab adds up every dx into a total scroll offset. That offset is then divided by
 * the ratio of the content width to the visible width.
 */
package com.brivolia.touchretouch.activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivolia.touchretouch.MyApplication;
import com.brivolia.touchretouch.data.DataManager;
import com.brivolia.touchretouch.support.DisplayUtil;

class MainScrollListener extends RecyclerView.OnScrollListener {
    final MainActivity activity;

    MainScrollListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The offset is summed even while the project list is null, so it stays in step with the
        // list's real scroll position.
        this.activity.selectedTab += dx;
        if (DataManager.getInstance().getSavedProjects() != null) {
            float selectedWidth = (float) DisplayUtil.dpToPx(90.0f);
            // allW_ is the content width over the visible width. For example, at density 1, 10
            // projects of 90 px give 900, and a 1080 px screen minus 25 px gives 1055. That makes
            // allW_ about 0.853, so an offset of 100 moves the indicator about 117 px.
            float allW_ = ((DataManager.getInstance().getSavedProjects().size() * 1.0f) * selectedWidth) / ((float) (MyApplication.screenWidth - DisplayUtil.dpToPx(25.0f)));
            this.activity.ivHelper.setTranslationX(((float) this.activity.selectedTab) / allW_);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
    }
}
