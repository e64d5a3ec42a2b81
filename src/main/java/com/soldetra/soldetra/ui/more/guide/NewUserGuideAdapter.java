/*
 * Lists the user guide topics, binding each row's generated data binding to one
 * UserGuideViewModel.UserGuideItem from the inherited items list. As in the detailed adapter, the
 * view type is the row layout id and is inflated directly.
 */
package com.soldetra.soldetra.ui.more.guide;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.binding.UserGuideItemBinding;
import com.soldetra.soldetra.ui.adapter.BaseListAdapter;
import com.soldetra.soldetra.ui.adapter.BaseViewHolder;
import com.soldetra.soldetra.ui.more.settings.UserGuideViewModel;

public class NewUserGuideAdapter extends BaseListAdapter {

    private LayoutInflater inflater;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((BaseViewHolder) holder, position);
    }

    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        View view = inflater.inflate(viewType, parent, false);
        return new NewUserGuideViewHolder(view);
    }

    public void bindItemViewHolder(BaseViewHolder holder, int position) {
        // Holders of any other type are left unbound, since only this holder carries the binding.
        if (holder instanceof NewUserGuideViewHolder) {
            NewUserGuideViewHolder vh = (NewUserGuideViewHolder) holder;
            vh.binding.setViewModel((UserGuideViewModel.UserGuideItem) items.get(position));
            // Applies the new item now instead of on the next frame, so a recycled row does not
            // show the previous item's title while it is laid out.
            vh.binding.executePendingBindings();
        }
    }

    @Override
    public int getItemCount() {
        // A null items list counts as empty, so the list shows nothing until items are set.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_layout_new_user_guide;
    }

    private static class NewUserGuideViewHolder extends BaseViewHolder {

        /**
         * Created once per holder and reused on every bind.
         */
        private final UserGuideItemBinding binding;

        private NewUserGuideViewHolder(View view) {
            super(view);
            binding = UserGuideItemBinding.inflate(view);
        }
    }
}
