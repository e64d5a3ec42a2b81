/*
 * Header views take positions 0 to headerCount-1, and the wrapped adapter's items follow them, so
 * every position is translated by the header count in both directions. Each header has its own
 * view type, so onCreateViewHolder can find the header view from the type alone and wrap it in a
 * bare ViewHolder. All other types go to the wrapped adapter. An observer registered in the
 * constructor relays the wrapped adapter's change events.
 */
package com.soldetra.soldetra.ui.wirelessdisk.adapter2;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts header views in front of the items of another adapter. The wrapped adapter keeps its own
 * positions; changes it reports are passed on shifted by the number of headers.
 */
public class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header view types count up from here, far below any type the wrapped adapter uses (layout ids
     * and small non-negative numbers).
     */
    private static final int HEADER_TYPE_BASE = Integer.MIN_VALUE;

    /**
     * Raw type, so the bind calls below are unchecked.
     */
    private final RecyclerView.Adapter wrappedAdapter;
    /**
     * The list order is the header order. Each view can be the itemView of only one ViewHolder.
     */
    private final List<View> headerViews = new ArrayList<>();

    public WrapperAdapter(RecyclerView.Adapter adapter) {
        this.wrappedAdapter = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + getHeadersCount(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + getHeadersCount(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + getHeadersCount(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + getHeadersCount(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // RecyclerView reports moves one item at a time.
                for (int i = 0; i < itemCount; i++) {
                    // With 2 headers, a move of 2 items from 3 to 7 is passed on as 5→9 and 6→10.
                    notifyItemMoved(fromPosition + i + getHeadersCount(), toPosition + i + getHeadersCount());
                }
            }
        });
    }

    public RecyclerView.Adapter getWrappedAdapter() {
        return wrappedAdapter;
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        // The new header goes after the existing headers, so every wrapped item shifts down by one
        // position.
        notifyItemInserted(headerViews.size() - 1);
    }

    public int getHeadersCount() {
        return headerViews.size();
    }

    /**
     * Any position below the header count is a header.
     */
    private boolean isHeader(int position) {
        return position < headerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            // Header 2 gets the type MIN_VALUE + 2.
            return HEADER_TYPE_BASE + position;
        }
        return wrappedAdapter.getItemViewType(position - headerViews.size());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // For any non-negative type the subtraction overflows to a negative number. For example, 0
        // - MIN_VALUE wraps to MIN_VALUE. So layout ids and small wrapped types fail the range
        // check and fall through.
        int headerIndex = viewType - HEADER_TYPE_BASE;
        if (headerIndex >= 0 && headerIndex < headerViews.size()) {
            // ViewHolder is abstract, so an empty anonymous subclass is enough to hold the header
            // view.
            return new RecyclerView.ViewHolder(headerViews.get(headerIndex)) {
            };
        }
        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header views are given whole when they are added, so there is nothing to bind.
        if (isHeader(position)) {
            return;
        }
        // Maps the position back into the wrapped adapter's range; with 3 headers, position 5 is
        // item 2.
        wrappedAdapter.onBindViewHolder(holder, position - headerViews.size());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (isHeader(position)) {
            return;
        }
        wrappedAdapter.onBindViewHolder(holder, position - headerViews.size(), payloads);
    }

    @Override
    public int getItemCount() {
        // Headers come first in the count, matching the position mapping above.
        return headerViews.size() + wrappedAdapter.getItemCount();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // RecyclerView only sees the wrapper, so attach and detach are forwarded to let the
        // wrapped adapter's own hooks run.
        wrappedAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
    }
}
