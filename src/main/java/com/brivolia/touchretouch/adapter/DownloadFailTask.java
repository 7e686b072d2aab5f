/*
 * Follow-up to a failed filter download, posted by FilterDownloadCallback through ThreadHelper: it
 * shows a short error toast, marks the clicked filter FAIL so a later tap on it retries, and
 * refreshes that row so the download badge comes back.
 */
package com.brivolia.touchretouch.adapter;

import android.widget.Toast;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.support.ToastUtil;
import com.brivolia.touchretouch.support.download.DownloadState;

class DownloadFailTask implements Runnable {

    final FilterDownloadCallback callback;

    DownloadFailTask(FilterDownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ToastUtil.show(R.string.Something_went_wrong,
                Toast.LENGTH_SHORT);

        // download failed
        callback.clickListener.filter.downloadState = DownloadState.FAIL;

        callback.clickListener.holder.updateDownloadState(callback.clickListener.filter);
    }

}
