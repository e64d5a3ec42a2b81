/*
 * Lists device items for the wireless-disk header, or one empty-state row when there are none.
 * getItemViewType picks type 1 for device rows and 2 for the empty row, and createHolder inflates
 * the matching layout. bindHolder dispatches on the holder class: device rows get their
 * DeviceItemModel set on a ShareDeviceBinding, while the empty row shows a guest or signed-in
 * variant chosen through UserManager. The WirelessDiskViewModel passed in is used only to dismiss
 * the dialog from the guest empty view.
 */
package com.soldetra.soldetra.ui.wirelessdisk.adapter2;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.binding.ShareDeviceBinding;
import com.soldetra.soldetra.user.UserManager;
import com.soldetra.soldetra.ui.adapter.BaseListAdapter;
import com.soldetra.soldetra.ui.adapter.BaseViewHolder;
import com.soldetra.soldetra.ui.wirelessdisk.chat.DeviceItemModel;
import com.soldetra.soldetra.ui.wirelessdisk.chat.WirelessDiskViewModel;

public class HeaderAdapter extends BaseListAdapter {

    /**
     * Receives the dismiss call from the guest empty view's click listener.
     */
    private WirelessDiskViewModel actions;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public HeaderAdapter(WirelessDiskViewModel actions) {
        this.actions = actions;
    }


    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1: {
                ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                        R.layout.fragment_share_main_header_layout_item,
                        parent,
                        false);
                return new HeaderViewHolder(binding);
            }
            case 2:
                View emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_my_device_empty, parent, false);
                return new EmptyViewHolder(emptyView);
            default:
                return null;
        }
    }

    public void bindHolder(BaseViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            // Only reached when items is non-empty, since type 1 holders are created only then, so
            // position indexes items directly.
            DeviceItemModel viewModel = (DeviceItemModel) items.get(position);
            ((HeaderViewHolder) holder).bindItem(viewModel);
        } else if (holder instanceof EmptyViewHolder) {
            View itemView = ((EmptyViewHolder) holder).itemView;
            // For a local user the guest layout is shown and the signed-in message hidden,
            // otherwise the reverse, so exactly one of the two is visible after each bind.
            if (UserManager.getInstance().isLocalUser()) {
                itemView.findViewById(R.id.empty_guest_no_device_layout).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.empty_user_no_device).setVisibility(View.GONE);
                // The listener is set again on every bind; a click closes the dialog through the
                // view model given to the constructor.
                itemView.findViewById(R.id.empty_guest_no_device).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actions.dismissDialog();
                    }
                });
            } else {
                itemView.findViewById(R.id.empty_guest_no_device_layout).setVisibility(View.GONE);
                itemView.findViewById(R.id.empty_user_no_device).setVisibility(View.VISIBLE);
            }
        }
    }

    // a single empty-state item is shown when there are no devices
    @Override
    public int getItemCount() {
        return items == null || items.isEmpty() ? 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items == null || items.isEmpty()) {
            // Type 2 is the empty row, which createHolder matches to the no-device layout.
            return 2;
        }
        return 1;
    }

    private class HeaderViewHolder extends BaseViewHolder {
        private ViewDataBinding binding;

        private HeaderViewHolder(ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bindItem(DeviceItemModel viewModel) {
            ((ShareDeviceBinding) binding).setDevice(viewModel);
        }

    }

    private class EmptyViewHolder extends BaseViewHolder {

        /**
         * Holds the same view as itemView; bindHolder reads itemView instead.
         */
        private final View view;

        private EmptyViewHolder(View itemView) {
            super(itemView);
            view = itemView;
        }
    }
}
