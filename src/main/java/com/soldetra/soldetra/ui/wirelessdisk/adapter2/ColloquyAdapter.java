/*
 * Shows a list of DeviceViewModel rows in a RecyclerView, or a single empty-state row when the
 * inherited items list is null or empty. getItemViewType returns a layout resource id, which
 * createHolder inflates directly through data binding. bindHolder then casts the item and hands it
 * to the holder, which sets it on the ItemDeviceBinding and applies it at once.
 */
package com.soldetra.soldetra.ui.wirelessdisk.adapter2;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.soldetra.soldetra.ItemDeviceBinding;
import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.adapter.BaseListAdapter;
import com.soldetra.soldetra.ui.adapter.BaseViewHolder;
import com.soldetra.soldetra.ui.wirelessdisk.chat.DeviceViewModel;

public class ColloquyAdapter extends BaseListAdapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    // the view type is the layout resource to inflate
    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                viewType, parent, false);
        return new ColloquyViewHolder(binding);
    }

    public void bindHolder(BaseViewHolder holder, int position) {
        // The empty-state row still reaches here at position 0, so returning early keeps it from
        // being cast and bound as a device.
        if (items == null || items.size() == 0)
            return;
        DeviceViewModel viewModel = (DeviceViewModel) items.get(position);
        // The first row's checked state is set to true each time it is bound; other rows keep
        // whatever state their view model holds.
        if (position == 0) {
            viewModel.checkedState.set(true);
        }
        ((ColloquyViewHolder) holder).bindItem(viewModel);
    }

    @Override
    public int getItemCount() {
        // A null or empty list still reports one row, the empty-state row, so the count never
        // drops to zero.
        return items == null || items.size() == 0 ? 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items == null || items.size() == 0 ? R.layout.fragment_share_main_content_layout_empty : R.layout.item_recent_colloquy;
    }

    private class ColloquyViewHolder extends BaseViewHolder {
        ViewDataBinding binding;

        public ColloquyViewHolder(ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bindItem(DeviceViewModel viewModel) {
            ((ItemDeviceBinding) binding).setItem(viewModel);
            // Applies the new item at once rather than on the next frame, so a recycled row does
            // not briefly show its previous device.
            binding.executePendingBindings();
        }
    }
}
