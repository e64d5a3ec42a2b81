package com.soldetra.soldetra.ui.wirelessdisk.adapter2;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.adapter.BaseListAdapter;
import com.soldetra.soldetra.ui.adapter.BaseViewHolder;
import com.soldetra.soldetra.ui.wirelessdisk.chat.DeviceItemViewModel2;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows come from mList, not the base class items. updateItems is routed into setList so both entry
 * points feed the same list.
 */
public class FriendsAdapter extends BaseListAdapter {

    private List<DeviceItemViewModel2> mList = new ArrayList<>();
    private LayoutInflater mInflater;
    private final int defaultViewType = 0;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public FriendsAdapter() {
        super();
    }


    /**
     * Keeps a copy of the given list, so the caller's list (often the same one again) is never
     * changed here. A null list is accepted and shows the empty row.
     */
    public void setList(List<DeviceItemViewModel2> list) {
        this.mList = list == null ? null : new ArrayList<>(list);
        // The empty row may turn into rows or back, so every row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public void updateItems(@Nullable List items) {
        setList((List<DeviceItemViewModel2>) items);
    }

    // the view type is the layout resource to inflate
    public FriendViewHolder createHolder(ViewGroup parent, int viewType) {
        // The inflater is taken from the first parent's context and reused for every later holder.
        if (mInflater == null) {
            mInflater = LayoutInflater.from(parent.getContext());
        }


        ViewDataBinding binding =
                DataBindingUtil.inflate(
                        mInflater,
                        viewType,
                        parent,
                        false);
        return new FriendViewHolder(binding);
    }

    public void bindHolder(BaseViewHolder holder, int position) {
        // The empty row is also a FriendViewHolder but has no item, so nothing is bound to it.
        if (mList == null || mList.size() == 0) {
            return;
        }
        FriendViewHolder viewHolder = (FriendViewHolder) holder;
        DeviceItemViewModel2 itemViewModel = mList.get(position);
        // 89 is the generated id of the layout's item variable
        viewHolder.binding.setVariable(89, itemViewModel);
    }

    @Override
    public int getItemViewType(int position) {
        return mList == null || mList.size() == 0 ? R.layout.fragment_share_main_content_layout_empty : R.layout.fragment_share_friends_item;
    }

    @Override
    public int getItemCount() {
        // One row is kept for the empty layout, matching getItemViewType.
        return mList == null || mList.size() == 0 ? 1 : mList.size();
    }

    private static class FriendViewHolder extends BaseViewHolder {
        private final ViewDataBinding binding;

        FriendViewHolder(ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }


}
