/*
 * Feeds a RecyclerView grid with FileItem rows, where each item's isFullWidth flag decides both
 * its layout and how many columns it spans. getItemViewType returns a layout resource id,
 * onCreateViewHolder passes that id straight to createItemViewHolder to inflate the view and pick
 * a holder, and onBindViewHolder hands the position to the holder's own bind. The FileListModel
 * given at construction is shared with every ordinary cell's binding, while full-width rows bind
 * only their item. getSpanSize, getItem and getSection all read the same inherited items list.
 */
package com.soldetra.soldetra.ui.wirelessdisk.filelist;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.RecyclerItemFilePhotoBinding;
import com.soldetra.soldetra.binding.FileTimeItemBinding;
import com.soldetra.soldetra.ui.adapter.BaseListAdapter;
import com.soldetra.soldetra.ui.adapter.BaseViewHolder;
import com.soldetra.soldetra.ui.widget.recyclerviewfastscroller.section.indexer.SectionProvider;

public class FileAdapter<T extends FileItem> extends BaseListAdapter implements SectionProvider {

    /**
     * Handed to every photo-cell binding as its file info; time rows never receive it.
     */
    private FileListModel listener;

    public FileAdapter(FileListModel listener) {
        super();
        this.listener = listener;
    }

    public BaseViewHolder createItemViewHolder(ViewGroup parent, int layoutId) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                layoutId, parent, false);
        // The view type is the layout id itself, so comparing against the time layout is enough to
        // choose the holder; every other id, including the photo layout, gets a FileItemHolder.
        if (layoutId == R.layout.recycler_item_file_time) {
            return new TimeItemHolder(view);
        } else {
            return new FileItemHolder(view);
        }
    }

    public void bindItemViewHolder(BaseViewHolder holder, int position) {
        // Branches on the holder class chosen at creation, so each holder binds through the method
        // that matches the layout it was inflated for.
        if (holder instanceof FileAdapter.FileItemHolder) {
            FileItem item = (FileItem) items.get(position);
            ((FileItemHolder) holder).bind(listener,item);
        } else if (holder instanceof TimeItemHolder) {
            ((TimeItemHolder) holder).bind((FileItem) items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid shows no rows instead of throwing before data
        // arrives.
        if (items == null || items.isEmpty()) {
            return 0;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (((FileItem) items.get(position)).isFullWidth()) {
            return R.layout.recycler_item_file_time;
        } else {
            return R.layout.recycler_item_file_photo;
        }
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Full-width items fill the whole row and other items take one column. A position equal to or
     * beyond the list size also gets the full span count: with 4 spans and 10 items, position 10
     * returns 4.
     */
    public int getSpanSize(int position, GridLayoutManager layoutManager) {
        int size = items.size();
        if (size == position) {
            return layoutManager.getSpanCount();
        } else if (size > position) {
            if (((FileItem) (items.get(position))).isFullWidth()) {
                return layoutManager.getSpanCount();
            } else {
                return 1;
            }
        } else {
            return layoutManager.getSpanCount();
        }
    }

    /**
     * Returns null when there is no list or when position equals the size, so callers of
     * getSection must handle null.
     */
    public FileItem getItem(int position) {
        if (items == null) {
            return null;
        }

        if (items.size() != position) {
            return (FileItem) items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public Object getSection(int position) {
        return getItem(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItemViewHolder((BaseViewHolder)viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewModel) {
        return createItemViewHolder(parent, viewModel);
    }

    /**
     * Grid cell for ordinary items, bound to both the shared FileListModel and its own item.
     */
    private static class FileItemHolder extends BaseViewHolder {

        private RecyclerItemFilePhotoBinding binding;

        private FileItemHolder(View itemView) {
            super(itemView);
            binding = RecyclerItemFilePhotoBinding.bind(itemView);
        }

        private void bind(FileListModel listener, FileItem item) {
            binding.setFileInfo(listener);
            binding.setSelectableItem(item);
            // Applies the new values right away, so a recycled view does not keep showing the
            // previous item's data until the next frame.
            binding.executePendingBindings();
        }
    }

    /**
     * Full-width row that binds only the item.
     */
    private static class TimeItemHolder extends BaseViewHolder {

        private FileTimeItemBinding binding;

        private TimeItemHolder(View itemView) {
            super(itemView);
            binding = FileTimeItemBinding.bind(itemView);
        }

        private void bind(FileItem item) {
            binding.setItem(item);
            binding.executePendingBindings();
        }
    }
}
