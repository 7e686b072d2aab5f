/*
 * Handles a tap on an album row. It moves the adapter's highlight from its current
 * selectedPosition to this row's position, then reports the bound FileKind to the listener.
 */
package com.brivolia.touchretouch.adapter;

import android.view.View;

import com.brivolia.touchretouch.bean.FileKind;

class FileKindClickListener implements View.OnClickListener {

    final FileKindAdapter.ViewHolder holder;
    final int position;
    final FileKind kind;

    FileKindClickListener(FileKindAdapter.ViewHolder holder, int position, FileKind kind) {
        this.holder = holder;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        // Both steps sit inside the null check, so without a listener the highlight does not move
        // either.
        if (holder.adapter.listener != null) {
            FileKindAdapter.changeSelection(holder.adapter, holder.adapter.selectedPosition, position);
            holder.adapter.listener.onKindClick(kind);
        }
    }
}
