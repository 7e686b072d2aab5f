/*
 * Presents a fixed list of header views, the items of another adapter and a fixed list of footer
 * views as one RecyclerView list. Positions are split in that order: indices below the header
 * count map to headers, the next run maps to the wrapped adapter after subtracting the header
 * count, and the tail maps to footers. Header and footer rows use view types -1 and -2 and get an
 * empty FrameLayout holder, and showFixedView moves the matching view into it at bind time. Under
 * a GridLayoutManager those rows span the full width.
 */
package com.brivolia.touchretouch.view.WrapRecycleView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class WrapAdapter extends RecyclerView.Adapter {
    /**
     * Shared empty list that stands in for a null header or footer list; nothing in this class
     * adds to it.
     */
    static final ArrayList<View> EMPTY = new ArrayList<>();
    private ArrayList<View> headerViews;
    private ArrayList<View> footerViews;

    /**
     * May be null; then the count, id, type and bind methods treat the list as headers and footers
     * only.
     */
    private RecyclerView.Adapter wrappedAdapter;


    /**
     * The lists are kept by reference, so the counts read them live on every call.
     */
    public WrapAdapter(ArrayList<View> headerViews, ArrayList<View> footerViews, RecyclerView.Adapter adapter) {
        this.wrappedAdapter = adapter;
        if (headerViews == null) {
            this.headerViews = EMPTY;
        } else {
            this.headerViews = headerViews;
        }

        if (footerViews == null) {
            this.footerViews = EMPTY;
        } else {
            this.footerViews = footerViews;
        }
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    @Override
    public int getItemCount() {
        if (wrappedAdapter != null) {
            // Example: 2 headers, 3 wrapped items and 1 footer give 6 rows: 0–1 are headers, 2–4
            // are items 0–2, and 5 is the footer.
            return getHeaderCount() + footerViews.size() + wrappedAdapter.getItemCount();
        } else {
            return getHeaderCount() + footerViews.size();
        }
    }

    @Override
    public long getItemId(int position) {
        int headerCount = getHeaderCount();
        // Only positions inside the wrapped range have ids; headers and footers report -1, the
        // value RecyclerView uses for no id.
        if (wrappedAdapter != null && position >= headerCount) {
            int adjPosition = position - headerCount;
            int adapterCount = wrappedAdapter.getItemCount();
            if (adjPosition < adapterCount) {
                return wrappedAdapter.getItemId(adjPosition);
            }
        }
        return -1L;
    }

    @Override
    public int getItemViewType(int position) {
        int headerCount = getHeaderCount();
        if (position < headerCount) {
            return -1; //表示是头部
        }

        // Positions past the wrapped range fall through to the footer type; the wrapped adapter's
        // own types must differ from -1 and -2, or onCreateViewHolder gives them a fixed-view
        // holder.
        int adjPosition = position - headerCount;
        if (wrappedAdapter != null) {
            int adapterCount = wrappedAdapter.getItemCount();
            if (adjPosition < adapterCount) {
                return wrappedAdapter.getItemViewType(adjPosition);

            }
        }

        return -2; //表示是尾部
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // 网格布局下，头部和尾部占满一整行
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A header or footer takes every span so it fills its row, and an item takes
                    // one; with 3 spans, a header at position 0 gets 3.
                    return isHeaderPosition(position) || isFooterPosition(position) ? gridLayoutManager.getSpanCount() : 1;
                }
            });

        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int headerCount = getHeaderCount();
        // Header and footer rows only place their fixed view in the holder's container.
        if (position < headerCount) {
            showFixedView(holder, headerViews.get(position));
            return;
        }
        if (isFooterPosition(position)) {
            // The footer index is the offset from the first footer position: with 6 rows and 1
            // footer, position 5 gives 5 − (6 − 1) = 0.
            showFixedView(holder, footerViews.get(position - (getItemCount() - footerViews.size())));
            return;
        }

        int adjPosition = position - headerCount;
        if (wrappedAdapter != null) {
            if (adjPosition < wrappedAdapter.getItemCount()) {
                wrappedAdapter.onBindViewHolder(holder, adjPosition);
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -1 || viewType == -2) { // -1 表示头部，-2 表示尾部，视图在绑定时放入容器
            FrameLayout container = new FrameLayout(parent.getContext());
            // Starts at full parent width; showFixedView replaces width and height with the fixed
            // view's own layout params when it has any.
            container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new FixedViewHolder(container);
        }

        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    private static void showFixedView(RecyclerView.ViewHolder holder, View view) {
        ViewGroup container = (ViewGroup) holder.itemView;
        // The view is already shown in this holder, as when the same row is bound again.
        if (view.getParent() == container) {
            return;
        }
        // A view can have only one parent, so a header recycled into another holder is detached
        // from its old container first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            container.getLayoutParams().width = lp.width;
            container.getLayoutParams().height = lp.height;
        }
        // Drops whatever fixed view this recycled container showed before.
        container.removeAllViews();
        container.addView(view);
    }

    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        public FixedViewHolder(View itemView) {
            super(itemView);
        }
    }

    public boolean isHeaderPosition(int position) {
        return position >= 0 && position < headerViews.size();
    }

    public boolean isFooterPosition(int position) {
        // True for the last footerViews.size() positions; with no footers the range is empty.
        return position < getItemCount() && position >= getItemCount() - footerViews.size();
    }
}
