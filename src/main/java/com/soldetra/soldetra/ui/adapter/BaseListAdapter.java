/*
 * Keeps an adapter's items in a private copy of the caller's list and tells RecyclerView what
 * changed. updateItems copies the new list, diffs it against the held one through
 * ListDiffCallback, stores the copy, forwards each insert, remove and change to the matching
 * notify call, and then also signals a full data-set change; a null list clears the items.
 */
package com.soldetra.soldetra.ui.adapter;

import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.support.v7.util.ListUpdateCallback;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Null before the first update and after a null one; otherwise the copy made in updateItems,
     * so later edits to the caller's list do not reach it.
     */
    protected List<T> items;

    public void updateItems(@Nullable final List<T> items) {
        if (items != null) {
            final List<T> newItems = new ArrayList<>(items);
            // Move detection is off, so onMoved is not called; a null old list counts as empty, so
            // the first update reports every item as inserted.
            final DiffUtil.DiffResult result = DiffUtil.calculateDiff(
                    new ListDiffCallback<>(this.items, newItems), false);
            this.items = newItems;
            result.dispatchUpdatesTo(new ListUpdateCallback() {
                @Override
                public void onInserted(int position, int count) {
                    notifyItemRangeInserted(position, count);
                }

                @Override
                public void onRemoved(int position, int count) {
                    notifyItemRangeRemoved(position, count);
                }

                @Override
                public void onMoved(int fromPosition, int toPosition) {
                    notifyItemMoved(fromPosition, toPosition);
                }

                @Override
                public void onChanged(int position, int count, Object payload) {
                    notifyItemRangeChanged(position, count, payload);
                }
            });
            this.items = newItems;
            notifyDataSetChanged();
        } else {
            // A null list clears the items and notifies that the data set changed.
            this.items = null;
            notifyDataSetChanged();
        }
    }
}
