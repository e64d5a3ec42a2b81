/*
 * Shows a list of CategoryItem entries in a RecyclerView, where the last entry uses a different
 * layout from all earlier ones. getItemViewType picks the type from the position, createHolder
 * inflates the matching holder, and bindHolder pushes the item into that holder's data binding.
 * updateItems replaces the shared items list and reports the difference to the RecyclerView
 * through DiffUtil. Given null, it clears the list and redraws everything.
 */
package com.soldetra.soldetra.ui.wirelessdisk.filelist;

import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.support.v7.util.ListUpdateCallback;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldetra.soldetra.ItemFileBinding;
import com.soldetra.soldetra.ItemFileNameBinding;
import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.adapter.BaseListAdapter;
import com.soldetra.soldetra.ui.adapter.BaseViewHolder;
import com.soldetra.soldetra.ui.adapter.ListDiffCallback;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter<T extends CategoryItem> extends BaseListAdapter<CategoryItem> {

    /**
     * Holder for every row except the last; it binds the item through the ItemFileNameBinding
     * created from the inflated view.
     */
    private static class PathHolder extends BaseViewHolder {

        private ItemFileNameBinding binding;

        PathHolder(View itemView) {
            super(itemView);
            binding = (ItemFileNameBinding) android.databinding.DataBindingUtil.bind(itemView);
        }

        /**
         * executePendingBindings applies the new item at once, so a recycled row does not keep
         * showing the previous item's values until the next frame.
         */
        private void bind(CategoryItem item) {
            binding.setFileItem(item);
            binding.executePendingBindings();
        }
    }

    /**
     * Holder for the final row, bound through ItemFileBinding.
     */
    private static class PathEndHolder extends BaseViewHolder {

        private ItemFileBinding binding;

        PathEndHolder(View itemView) {
            super(itemView);
            binding = (ItemFileBinding) android.databinding.DataBindingUtil.bind(itemView);
        }

        private void bind(CategoryItem item) {
            binding.setFileItem(item);
            binding.executePendingBindings();
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Type 0 inflates recycler_item_path and type 1 inflates recycler_item_path_end. Any other
     * type leaves the holder null, but getItemViewType only returns 0 or 1.
     */
    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new PathHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recycler_item_path, parent, false));
                break;
            case 1:
                holder = new PathEndHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recycler_item_path_end, parent, false));
                break;
        }
        return (BaseViewHolder) holder;
    }

    /**
     * Dispatches on the holder's runtime class rather than on the view type, so the item goes to
     * whichever holder createHolder built for this row.
     */
    public void bindHolder(BaseViewHolder holder, int position) {
        CategoryItem item = items.get(position);
        if (holder instanceof PathHolder) {
            ((PathHolder) holder).bind(item);
        } else if(holder instanceof PathEndHolder){
            ((PathEndHolder) holder).bind(item);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView asks for no positions and getItemViewType
        // is not reached while items is null.
        return items == null || items.isEmpty() ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position gets type 1. For example, with three items, positions 0 and 1 are
        // type 0 and position 2 is type 1.
        return position == items.size() - 1 ? 1 : 0;
    }

    @Override
    public void updateItems(@Nullable List items) {
        if (items != null) {
            // Copies the input, so later changes to the caller's list do not alter the adapter's
            // data without a notification.
            List newItems = new ArrayList(items);
            // The diff is computed against the old list before the field is replaced, and it runs
            // on the calling thread.
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                    new ListDiffCallback(this.items, newItems));
            // The new list is stored before dispatching, so the RecyclerView reads the new data
            // when it handles the range notifications.
            this.items = newItems;
            diffResult.dispatchUpdatesTo(new ListUpdateCallback() {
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
        } else {
            // With no list to diff against, the data is dropped and every row is redrawn.
            this.items = null;
            notifyDataSetChanged();
        }
    }
}
