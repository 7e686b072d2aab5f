/*
 * Forwards a click on a file row to the adapter's item listener, passing the FileItem bound when
 * this listener was created. Nothing happens while no listener is registered.
 */
package com.brivolia.touchretouch.adapter;

import android.view.View;

import com.brivolia.touchretouch.bean.FileItem;

class FileItemClickListener implements View.OnClickListener {

    final FileItemAdapter.ViewHolder holder;
    final FileItem item;


    FileItemClickListener(FileItemAdapter.ViewHolder holder, FileItem item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (holder.adapter.listener != null) {
            holder.adapter.listener.onItemClick(item);
        }
    }
}
