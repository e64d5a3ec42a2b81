/*
 * A RecyclerView adapter that shows each PreviewViewModel.FileItem from the inherited items list
 * in a preview_item_file row. onCreateViewHolder always builds a FileItemViewHolder, which binds
 * the row through PreviewItemFileBinding. onBindViewHolder passes the item at the position to that
 * holder.
 */
package com.soldetra.soldetra.ui.preview.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldetra.soldetra.PreviewItemFileBinding;
import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.adapter.BaseListAdapter;
import com.soldetra.soldetra.ui.adapter.BaseViewHolder;
import com.soldetra.soldetra.ui.preview.viewmodel.PreviewViewModel;

/**
 * 预览文件列表{@link android.support.v7.widget.RecyclerView}的adapter
 */
public class FileItemRecyclerAdapter extends BaseListAdapter {
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every row uses the same layout and holder.
        BaseViewHolder holder = createItemHolder(parent, viewType);
        return holder;
    }

    public BaseViewHolder createItemHolder(ViewGroup container, int viewType) {
        View itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.preview_item_file, container, false);
        return new FileItemViewHolder(itemView);
    }

    public void bindItemHolder(BaseViewHolder holder, int position) {
        if (holder instanceof FileItemViewHolder) {
            // Every element of items must be a FileItem, or this cast throws ClassCastException.
            PreviewViewModel.FileItem previewItem = (PreviewViewModel.FileItem) items.get(position);
            ((FileItemViewHolder) holder).bindItem(previewItem);
        }
    }

    @Override
    public int getItemCount() {
        // Yields 0 for a null list as well as an empty one.
        return items != null && !items.isEmpty() ? items.size() : 0;
    }


    /**
     * {@link FileItemRecyclerAdapter}专用的{@link ViewHolder}
     */
    private static class FileItemViewHolder extends BaseViewHolder {

        private PreviewItemFileBinding binder;

        private FileItemViewHolder(View itemView) {
            super(itemView);
            binder = PreviewItemFileBinding.bind(itemView);
        }

        /**
         * 绑定{@link PreviewViewModel.FileItem}到页面
         */
        private void bindItem(PreviewViewModel.FileItem item) {
            binder.setPreviewItem(item);
            // Applies the new item at once instead of on the next frame, so a recycled row does
            // not briefly show its previous file.
            binder.executePendingBindings();
        }

    }
}
