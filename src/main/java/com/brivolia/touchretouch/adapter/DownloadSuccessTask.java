/*
 * Completion step for a successful filter download, posted by FilterDownloadCallback: it marks the
 * clicked filter SUCCESS, copies that state onto every filter with the same id in ConfigManager's
 * groups, and then redraws the clicked row.
 */
package com.brivolia.touchretouch.adapter;

import com.brivolia.touchretouch.bean.Filter;
import com.brivolia.touchretouch.bean.FilterGroup;
import com.brivolia.touchretouch.data.ConfigManager;
import com.brivolia.touchretouch.support.download.DownloadState;

import java.util.Iterator;

class DownloadSuccessTask implements Runnable {

    final FilterDownloadCallback callback;

    DownloadSuccessTask(FilterDownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // download success
        callback.clickListener.filter.downloadState = DownloadState.SUCCESS;

        ConfigManager configManager = ConfigManager.getInstance();
        Filter filter = callback.clickListener.filter;
        // mark every configured copy of this filter with the new state
        Iterator<FilterGroup> iterator = configManager.getFilterGroups().iterator();
        // Matching is by id, not by reference, so separate Filter objects that share the id also
        // leave the not-downloaded state.
        while (iterator.hasNext()) {
            for (Filter groupFilter : iterator.next().filters) {
                if (groupFilter.id == filter.id) {
                    groupFilter.downloadState = filter.downloadState;
                }
            }
        }

        callback.clickListener.holder.updateDownloadState(callback.clickListener.filter);
    }

}
