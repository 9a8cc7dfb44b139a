/*
 * Wraps another RecyclerView adapter and shows fixed header views before its items and footer
 * views after them. Positions fall into three ranges: headers from 0 to headerCount-1, then the
 * inner items, then the footers. Every adapter call maps its position into one of these ranges.
 * Each header and footer has its own view type, which onCreateViewHolder uses to hand back the
 * stored View. All other types and positions go to the inner adapter, with the header count
 * subtracted from the position.
 */
package com.cymerio.widget.recyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.RecyclerView;

public class HeaderAndFooterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * A view type is the base plus the insertion index, so headers take 100000, 100001 and so on,
     * and footers take 200000, 200001 and so on. The inner adapter's own types must avoid these
     * values, or onCreateViewHolder would return a header or footer view for them.
     */
    private static final int BASE_ITEM_TYPE_HEADER = 100000;
    private static final int BASE_ITEM_TYPE_FOOTER = 200000;

    /**
     * 实际的Adapter
     */
    public RecyclerView.Adapter innerAdapter;

    public SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();
    public SparseArrayCompat<View> footerViews = new SparseArrayCompat<>();

    public HeaderAndFooterWrapper(RecyclerView.Adapter adapter) {
        this.innerAdapter = adapter;
    }

    //添加头布局
    public void addHeaderView(View view) {
        // Keys grow with the size, so keyAt(i) returns the i-th added header, in the order added.
        headerViews.put(headerViews.size() + BASE_ITEM_TYPE_HEADER, view);
    }

    //添加尾布局
    public void addFooterView(View view) {
        footerViews.put(footerViews.size() + BASE_ITEM_TYPE_FOOTER, view);
    }

    public final boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    public final boolean isFooterPosition(int position) {
        // Example: with 2 headers and 3 inner items, positions 5 and up are footers.
        return position >= (getHeaderCount() + getInnerItemCount());
    }

    //获取尾布局的数量
    public int getFooterCount()  {
        return footerViews.size();
    }
    public final int getHeaderCount() {
        return headerViews.size();
    }

    public final int getInnerItemCount() {
        return innerAdapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getFooterCount() + getInnerItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return headerViews.keyAt(position);
        } else if (isFooterPosition(position)) {
            // Converts to a footer index: with 2 headers and 3 inner items, position 5 is footer 0
            // and gets type 200000.
            return footerViews.keyAt(position - getHeaderCount() - getInnerItemCount());
        }
        return innerAdapter.getItemViewType(position - getHeaderCount());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer views are supplied ready-made, so there is nothing to bind.
        if (isHeaderPosition(position)) {
            return;
        }
        if (isFooterPosition(position)) {
            return;
        }
        innerAdapter.onBindViewHolder(holder, position - getHeaderCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        if (headerViews.get(viewType) != null) {
            return new MyViewHolder(headerViews.get(viewType));
        }
        if (footerViews.get(viewType) != null) {
            return new MyViewHolder(footerViews.get(viewType));
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        public MyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
