/*
 * Shows chat messages, each a FileMessageViewModel, in a RecyclerView. updateItems diffs the new
 * list against the current one with DiffUtil and passes only the changed ranges on to the
 * RecyclerView. getItemViewType reads each message's TransferBase to pick one of seven types,
 * createHolder inflates the matching layout, and bindHolder sets the view model on the row's data
 * binding. Unlike the empty-state adapters, a null list here shows no rows at all.
 */
package com.soldetra.soldetra.ui.wirelessdisk.adapter2;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.support.v7.util.ListUpdateCallback;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.adapter.BaseListAdapter;
import com.soldetra.soldetra.ui.adapter.BaseViewHolder;
import com.soldetra.soldetra.ui.adapter.ListDiffCallback;
import com.soldetra.soldetra.ui.entity.transfer.FileTransferItem;
import com.soldetra.soldetra.ui.entity.transfer.TransferBase;
import com.soldetra.soldetra.ui.wirelessdisk.chat.FileMessageViewModel;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseListAdapter {
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void updateItems(@Nullable List newItems) {
        if (newItems != null) {
            // Copies the incoming list, so later changes the caller makes to its own list cannot
            // shift items out of step with the rows already shown.
            List<FileMessageViewModel> newFileMessageViewModels = new ArrayList<>(newItems);
            // The diff is computed from the old items and the new copy, so it has to run before
            // items is replaced.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ListDiffCallback(items, newFileMessageViewModels));
            // items is swapped in before the updates are dispatched, so when the RecyclerView
            // reacts to each notification it reads positions from the new list.
            this.items = newFileMessageViewModels;
            // Each diff operation is forwarded to the matching notify call, so rows animate and
            // only the affected rows are rebound.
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
        } else {
            // With no list there is nothing to diff against, so every row is dropped with a full
            // refresh and getItemCount reports zero.
            items = null;
            notifyDataSetChanged();
        }
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_file_message_received, parent, false);
                return new MessageViewHolder(view);
            }
            case 2: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_image_message_received, parent, false);
                return new MessageViewHolder(view);
            }
            case 3: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_file_text_received, parent, false);
                return new MessageViewHolder(view);
            }
            case 4: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_file_message_sent, parent, false);
                return new MessageViewHolder(view);
            }
            case 5: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_image_message_sent, parent, false);
                return new MessageViewHolder(view);
            }
            case 6: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_file_text_sent, parent, false);
                return new MessageViewHolder(view);
            }
            case 7: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_system_message, parent, false);
                return new MessageViewHolder(view);
            }
        }
        return null;
    }

    public void bindHolder(BaseViewHolder holder, int position) {
        // The item is read before the holder check, so items must be non-null for any bound
        // position; getItemCount returns zero when it is null, so nothing is bound then.
        FileMessageViewModel viewModel = (FileMessageViewModel) items.get(position);
        if (holder instanceof MessageViewHolder) {
            ((MessageViewHolder) holder).bindItem(viewModel);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    // 1-3: received file/image/text, 4-6: sent file/image/text, 7: system message
    @Override
    public int getItemViewType(int position) {
        TransferBase messageDetailEntity = ((FileMessageViewModel) items.get(position)).getMessage();
        // Any message whose type is not 1 becomes a system message; only type 1 messages reach the
        // FileTransferItem cast below.
        if (messageDetailEntity.getType() != 1)
            return 7;
        FileTransferItem fileTransferItem = (FileTransferItem) messageDetailEntity;
        // Example: a type 1 message with file type 700 and from 1 returns 6, the sent text layout,
        // and with any other from it returns 3. File type 200 picks the image layouts, and any
        // other file type picks the file layouts.
        if (fileTransferItem.getFileType() == 200) {
            if (fileTransferItem.getFrom() == 1)
                return 5;
            else
                return 2;
        } else if (fileTransferItem.getFileType() == 700) {
            if (fileTransferItem.getFrom() == 1)
                return 6;
            else
                return 3;
        } else {
            if (fileTransferItem.getFrom() == 1) {
                return 4;
            } else {
                return 1;
            }
        }
    }

    private class MessageViewHolder extends BaseViewHolder {
        protected ViewDataBinding binding;

        private MessageViewHolder(View view) {
            super(view);
            // Attaches a binding to the view already inflated in createHolder, because that layout
            // was inflated without DataBindingUtil.
            binding = DataBindingUtil.bind(view);
        }

        private void bindItem(FileMessageViewModel viewModel) {
            // 110 is the generated id of the layout's view model variable
            binding.setVariable(110, viewModel);
            // Applies the view model at once, so a recycled row does not show the previous message
            // until the next frame.
            binding.executePendingBindings();
        }
    }
}
