/*
 * RecyclerView that, when it holds header or footer views, wraps each adapter passed to setAdapter
 * in a WrapAdapter and remembers the adapter actually installed.
 */
package com.brivolia.touchretouch.view.WrapRecycleView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class WrapRecyclerView extends RecyclerView {
    private ArrayList<View> headerViews = new ArrayList<>();
    private ArrayList<View> footerViews = new ArrayList<>();
    /**
     * The adapter last installed: the one given, or the WrapAdapter built around it.
     */
    private Adapter lastAdapter;

    public WrapRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Adapter getLastAdapter() {
        return lastAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (headerViews.isEmpty() && footerViews.isEmpty()) {
            super.setAdapter(adapter);
        } else {
            WrapAdapter adapter1 = new WrapAdapter(headerViews, footerViews, adapter);
            super.setAdapter(adapter1);
            adapter = adapter1;
        }
        lastAdapter = adapter;
    }
}
