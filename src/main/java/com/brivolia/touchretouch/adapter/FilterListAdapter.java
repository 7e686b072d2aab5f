/*
 * RecyclerView adapter for the filter list. Each row shows either the special none entry (id -1)
 * or a filter thumbnail with its name, selection mark and download state. The selection lives in
 * selectedFilter and selectedIndex: rows read selectedFilter while binding, and selectPosition and
 * selectFilter change it through applyPosition, which redraws the old and new rows. Taps on real
 * filters go to FilterItemClickListener, which uses the holder's updateDownloadState and may call
 * the adapter's OnFilterSelectedListener.
 */
package com.brivolia.touchretouch.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.text.TextBuilder;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.bean.Filter;
import com.brivolia.touchretouch.support.download.DownloadState;
import com.bumptech.glide.Glide;

import java.util.List;

public class FilterListAdapter extends RecyclerView.Adapter<FilterListAdapter.ViewHolder> {

    private List<Filter> filters;

    /**
     * Package-private so FilterItemClickListener can compare against it; bind matches rows to it
     * by id.
     */
    Filter selectedFilter;

    /**
     * Adapter position of selectedFilter, used to redraw the previously selected row when the
     * selection moves.
     */
    private int selectedIndex;
    private int itemWidth;


    public interface OnFilterSelectedListener {
        void onFilterSelected(Filter filter);
    }

    OnFilterSelectedListener listener;

    public FilterListAdapter(int itemWidth) {
        this.itemWidth = itemWidth;

        // Starts with the none filter selected and selectedIndex 0 as its position.
        selectedFilter = Filter.getNoneFilter();
        selectedIndex = 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        // owning adapter, used by the item click listener
        final FilterListAdapter adapter = FilterListAdapter.this;

        @BindView(R.id.ivShow)
        ImageView ivShow;
        @BindView(R.id.ivSelect)
        ImageView ivSelect;
        @BindView(R.id.ivIcon)
        ImageView ivIcon;
        @BindView(R.id.ivProcess)
        ImageView ivProcess;
        @BindView(R.id.ivDownload)
        ImageView ivDownload;
        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.noNoneView)
        View noNoneView;
        @BindView(R.id.noneView)
        View noneView;
        @BindView(R.id.ivNone)
        View ivNone;
        @BindView(R.id.ivNoneSelect)
        ImageView ivNoneSelect;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * Shows the download badge for FAIL, the progress icon for ING, and neither for SUCCESS;
         * any other state leaves both views as they were.
         */
        final void updateDownloadState(Filter filter) {
            if (filter.downloadState == DownloadState.SUCCESS) {
                ivDownload.setVisibility(View.GONE);
                ivProcess.setVisibility(View.GONE);
            } else if (filter.downloadState == DownloadState.FAIL) {
                ivDownload.setVisibility(View.VISIBLE);
                ivProcess.setVisibility(View.GONE);
            } else if (filter.downloadState == DownloadState.ING) {
                ivDownload.setVisibility(View.GONE);
                ivProcess.setVisibility(View.VISIBLE);
            }
        }

        void bind(int position) {
            Filter filter = filters.get(position);
            if (filter == null) {
                return;
            }

            // Both selection marks are cleared first, because a recycled holder may still show
            // marks from another row.
            ivSelect.setVisibility(View.INVISIBLE);
            ivNoneSelect.setVisibility(View.INVISIBLE);

            if (filter.id == -1) {
                //none
                noNoneView.setVisibility(View.INVISIBLE);
                noneView.setVisibility(View.VISIBLE);

                tvName.setText(R.string.None);

                // A null selection also counts as the none entry being selected.
                if (selectedFilter == null || selectedFilter.id == filter.id) {
                    ivNone.setSelected(true);
                    tvName.setSelected(true);
                    ivNoneSelect.setVisibility(View.VISIBLE);
                } else {
                    ivNone.setSelected(false);
                    tvName.setSelected(false);
                }

                // The none row needs no download, so its click selects it directly instead of
                // going through FilterItemClickListener.
                itemView.setOnClickListener(view -> {
                    selectPosition(position);

                    if (listener != null) {
                        listener.onFilterSelected(filter);
                    }
                });

                return;
            }

            noNoneView.setVisibility(View.VISIBLE);
            noneView.setVisibility(View.INVISIBLE);

            Glide.with(itemView.getContext())
                    .load(filter.getThumbnailPath())
                    .into(ivShow);

            if (filter.getShowState() != 1) {
                ivIcon.setVisibility(View.GONE);
            } else {
                ivIcon.setVisibility(View.VISIBLE);
            }

            if (selectedFilter != null && filter.id == selectedFilter.id) {
                ivSelect.setVisibility(View.VISIBLE);
                tvName.setSelected(true);
            } else {
                ivSelect.setVisibility(View.INVISIBLE);
                tvName.setSelected(false);
            }

            tvName.setText(filter.tag);
            updateDownloadState(filter);

            // A new listener is made on each bind so that it captures this row's filter and
            // position.
            itemView.setOnClickListener(new FilterItemClickListener(this, filter, position));
        }

    }

    @Override
    public int getItemCount() {
        return filters == null ? 0 : filters.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        viewHolder.bind(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = TextBuilder.inflate(parent, R.layout.item_filter_list, parent, false);
        // Set before the holder is created, so every row gets the fixed itemWidth whatever width
        // the layout itself gives.
        view.getLayoutParams().width = itemWidth;
        view.requestLayout();

        return new ViewHolder(view);
    }

    public List<Filter> getFilters() {
        return filters;
    }

    public void setFilters(List<Filter> filters) {
        this.filters = filters;

        notifyDataSetChanged();
    }

    public void setOnFilterSelectedListener(OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    public void selectPosition(int position) {
        if (position == selectedIndex) {
            return;
        }

        applyPosition(position);
    }

    public void selectFilter(Filter filter) {
        // Reference comparison. A null filter selects index 0, and a filter not in the list gives
        // indexOf -1, which applyPosition clamps to 0.
        if (filter == selectedFilter) {
            return;
        }

        if (filter == null) {
            selectPosition(0);
        } else {
            applyPosition(filters.indexOf(filter));
        }
    }

    private void applyPosition(int position) {
        // Clamps into range: with 5 filters, position 7 becomes 4 and -1 becomes 0. With an empty
        // list the result is -1, get throws, and the catch leaves the selection unchanged.
        if (position < 0) {
            position = 0;
        }
        if (position >= filters.size()) {
            position = filters.size() - 1;
        }

        Filter filter;
        try {
            filter = filters.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        selectedFilter = filter;
        // Both rows are notified before selectedIndex is overwritten; after that the old index
        // would be lost and its mark would stay drawn.
        notifyItemChanged(position);
        notifyItemChanged(selectedIndex);
        selectedIndex = position;
    }

}
