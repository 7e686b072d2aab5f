/*
 * Receives progress reports for one filter download started by a FilterItemClickListener. It turns
 * the two final states into tasks handed to ThreadHelper.runOnMainThreadDelayed with zero delay.
 * The success and fail tasks reach the filter and its row through this object's clickListener.
 */
package com.brivolia.touchretouch.adapter;

import android.util.Log;

import com.brivolia.touchretouch.history.ThreadHelper;
import com.brivolia.touchretouch.support.download.DownloadHelper;
import com.brivolia.touchretouch.support.download.DownloadState;

class FilterDownloadCallback implements DownloadHelper.ProgressListener {

    final FilterItemClickListener clickListener;

    FilterDownloadCallback(FilterItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onProgress(String url, long progress, long total, DownloadState state) {

        // Other states change nothing here; the row keeps the in-progress look set when it was
        // tapped.
        if (state == DownloadState.SUCCESS) {
            ThreadHelper.runOnMainThreadDelayed(new DownloadSuccessTask(FilterDownloadCallback.this), 0L);
        } else if (state == DownloadState.FAIL) {
            Log.e("download failed", clickListener.filter.getImageUrl());

            ThreadHelper.runOnMainThreadDelayed(new DownloadFailTask(FilterDownloadCallback.this), 0L);
        }
    }
}
