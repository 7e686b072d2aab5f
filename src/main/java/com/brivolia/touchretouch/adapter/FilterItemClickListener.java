/*
 * Click handler for one filter row. It ignores the row that is already selected. For a downloaded
 * filter it selects the row and tells the adapter's listener; for a failed one it restarts the
 * download and shows the in-progress state until FilterDownloadCallback reports back.
 */
package com.brivolia.touchretouch.adapter;

import android.view.View;

import com.brivolia.touchretouch.bean.Filter;
import com.brivolia.touchretouch.support.download.DownloadHelper;
import com.brivolia.touchretouch.support.download.DownloadState;

class FilterItemClickListener implements View.OnClickListener {

    final FilterListAdapter.ViewHolder holder;
    final Filter filter;
    final int position;

    FilterItemClickListener(FilterListAdapter.ViewHolder holder, Filter filter, int position) {
        this.holder = holder;
        this.filter = filter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // Comparing ids means a second tap on the current filter fires no selection callback.
        if (holder.adapter.selectedFilter != null && filter.id == holder.adapter.selectedFilter.id) {
            return;
        }

        if (filter.downloadState == DownloadState.SUCCESS) {
            holder.adapter.selectPosition(position);

            if (holder.adapter.listener != null) {
                holder.adapter.listener.onFilterSelected(filter);
            }
        } else if (filter.downloadState == DownloadState.FAIL){
            DownloadHelper.getInstance().download(filter.tag, filter.getImageUrl(), filter.getImagePath(),
                    new FilterDownloadCallback(this));

            // The state is set to ING right after the download starts, so further taps during the
            // download match neither branch and start no second download.
            filter.downloadState = DownloadState.ING;
            holder.updateDownloadState(filter);
        }

        if (filter.downloadState != DownloadState.SUCCESS) {

        }
    }

}
