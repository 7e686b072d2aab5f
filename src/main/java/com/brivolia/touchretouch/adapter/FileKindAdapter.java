/*
 * Lists FileKind groups in a RecyclerView. Each row shows the first file as a thumbnail, the kind
 * name, the number of files, and a flag if it is the selected row. The selected index lives in
 * selectedPosition, starting at the first row, and changeSelection moves it and asks both affected
 * rows to rebind. Each row with files gets a click listener built from its holder, position and
 * kind. The OnKindClickListener set on the adapter is kept for those listeners.
 */
package com.brivolia.touchretouch.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.bean.FileKind;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class FileKindAdapter extends RecyclerView.Adapter<FileKindAdapter.ViewHolder> {
    private List<FileKind> kinds;

    /**
     * Index of the row that shows ivFlag; it is not checked against the list size.
     */
    int selectedPosition = 0;

    // Refreshes the old and new selected items and stores the new selection
    static void changeSelection(FileKindAdapter adapter, int oldPosition, int newPosition) {
        // Rebinding happens on a later layout pass, so both rows already read the new
        // selectedPosition even though it is assigned after these calls. Example: moving from 0 to
        // 2 redraws row 0 without the flag and row 2 with it.
        adapter.notifyItemChanged(oldPosition);
        adapter.notifyItemChanged(newPosition);
        adapter.selectedPosition = newPosition;
    }

    @Override
    public FileKindAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_file_kind_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return kinds == null ? 0 : kinds.size();
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        FileKind kind = kinds.get(position);
        // Only kinds with at least one file are drawn, since the thumbnail and the count both come
        // from the file list.
        if (kind != null && kind.getFileItems() != null && !kind.getFileItems().isEmpty()) {
            Glide
                    .with(holder.itemView.getContext())
                    .load(kind.getFileItems().get(0).getFilePath())
                    .placeholder(R.drawable.pop_bg_normal)
                    .centerCrop()
                    .into(holder.ivShow);
            if (selectedPosition == position) {
                holder.ivFlag.setVisibility(View.VISIBLE);
            } else {
                holder.ivFlag.setVisibility(View.GONE);
            }

            holder.tvName.setText(kind.getKindName());
            // The count shown is the list size, so a kind with 12 files shows 12.
            holder.tvCount.setText(String.valueOf(kind.getFileItems().size()));
            holder.itemView.setOnClickListener(new FileKindClickListener(holder, position, kind));
        } else {
            // Rows are recycled, so a null or empty kind must clear the old image, flag, texts and
            // listener, or it would show another kind's data and respond to clicks.
            Glide.with(holder.itemView.getContext()).clear(holder.ivShow);
            holder.ivFlag.setVisibility(View.GONE);
            holder.tvName.setText(null);
            holder.tvCount.setText(null);
            holder.itemView.setOnClickListener(null);
        }
    }

    public void setKinds(List<FileKind> kinds) {
        // Copies the list; a null argument throws. selectedPosition is not reset when the list
        // changes.
        this.kinds = new ArrayList<>(kinds);
        notifyDataSetChanged();
    }

    public void setOnKindClickListener(OnKindClickListener listener) {
        this.listener = listener;
    }

    OnKindClickListener listener;

    public interface OnKindClickListener {
        void onKindClick(FileKind item);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        // owning adapter, used by the item click listeners
        final FileKindAdapter adapter = FileKindAdapter.this;

        @BindView(R.id.ivShow)
        ImageView ivShow;
        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.tvCount)
        TextView tvCount;
        @BindView(R.id.ivFlag)
        ImageView ivFlag;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
