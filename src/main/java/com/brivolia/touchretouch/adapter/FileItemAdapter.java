/*
 * Shows a list of FileItem images in a RecyclerView, one cell per item whose width and height are
 * both set through setImageSize. onBindViewHolder loads each file path as a bitmap with Glide into
 * the row's image view and attaches a click listener built from the holder and the item. The
 * listener given to setOnItemClickListener is kept on the adapter for those row listeners.
 * setItems copies the given list and redraws all rows.
 */
package com.brivolia.touchretouch.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.bean.FileItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class FileItemAdapter extends RecyclerView.Adapter<FileItemAdapter.ViewHolder> {
    private List<FileItem> items;
    private Context context;
    /**
     * Used for both width and height of every cell; -2 is ViewGroup.LayoutParams.WRAP_CONTENT,
     * which applies until setImageSize is called.
     */
    private int imageSize = -2;

    public FileItemAdapter(Context context) {
        this.context = context;
    }


    @Override
    public FileItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_file_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FileItem item = items.get(position);
        // A null entry leaves the recycled row's layout, image and listener as they were.
        if (item != null) {
            // New layout params are applied on each bind, so a size changed after rows were drawn
            // reaches a row only when it is bound again.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(imageSize, imageSize);
            holder.itemView.setLayoutParams(params);
            RequestBuilder<Bitmap> load = Glide.with(context).asBitmap();
            load.load(item.getFilePath());
            load.into(holder.ivShow);

            holder.itemView.setOnClickListener(new FileItemClickListener(holder, item));
        }
    }

    public void setItems(List<FileItem> items) {
        // The caller's list is copied, so later changes to it do not reach the adapter without
        // another setItems; a null list throws here.
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(FileItem item);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        // owning adapter, used by the item click listeners
        final FileItemAdapter adapter = FileItemAdapter.this;

        @BindView(R.id.ivShow)
        ImageView ivShow;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Returns the adapter so the call can be chained after the constructor. It does not refresh
     * rows itself, so call it before items are shown.
     */
    public FileItemAdapter setImageSize(int imageSize) {
        this.imageSize = imageSize;
        return this;
    }
}
