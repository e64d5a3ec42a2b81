/*
 * Shows FileItem rows in a RecyclerView as a list or a grid, followed by one blank end row, or
 * shows a single placeholder when the list is empty. getItemViewType returns layout resource ids,
 * which createItemViewHolder inflates directly and bindViewHolder tells apart by holder class.
 * Until the first non-empty updateItems call the adapter reports no rows, so not even the
 * placeholder appears before data arrives. The attached GridLayoutManager's span count picks the
 * list or grid form, and getSpanSize lets full-width items and the extra row fill a whole line.
 */
package com.soldetra.soldetra.ui.wirelessdisk.filelist;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.RecyclerItemFileBinding;
import com.soldetra.soldetra.binding.RecyclerItemFileGrideBinding;
import com.soldetra.soldetra.ui.adapter.BaseListAdapter;
import com.soldetra.soldetra.ui.adapter.BaseViewHolder;

import java.util.List;

public class FileListAdapter<T extends FileItem> extends BaseListAdapter {

    private boolean noResults;
    private boolean searching;
    /**
     * -1 means no non-empty list has been seen yet; the first non-empty size is kept, and later
     * updates leave it alone.
     */
    private int itemTotal = -1;
    /**
     * Used only for its span count; while it is null, rows use the list layout.
     */
    private GridLayoutManager layoutManager;
    private FileListModel callbacks;
    private String keyword;
    private boolean noData;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }


    public FileListAdapter(FileListModel callbacks) {
        this.callbacks = callbacks;
    }

    public void setSearching(boolean searching) {
        this.searching = searching;
    }

    public void setNoResults(boolean noResults) {
        this.noResults = noResults;
        // Only switching the flag on refreshes the list; switching it off, like setSearching,
        // waits for the next refresh.
        if (noResults) {
            notifyDataSetChanged();
        }
    }

    public void setLayoutManager(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void updateItems(@Nullable List items) {
        // For example, updates with an empty list, then 5 items, then 3 items leave itemTotal at
        // -1, then 5, then still 5.
        if (itemTotal == -1 && items != null && items.size() != 0) {
            itemTotal = items.size();
        }
        super.updateItems(items);
    }

    @NonNull
    public BaseViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is a layout id and is inflated as it is; the placeholder type falls to the
        // default branch, which replaces this first view with the placeholder layout.
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        BaseViewHolder viewHolder;
        switch (viewType) {
            case R.layout.recycler_item_file:
                viewHolder = new ListItemViewHolder(v);
                break;
            case R.layout.recycler_item_file_end_blank:
                // The blank end row gets an anonymous holder that bindViewHolder leaves untouched.
                viewHolder = new BaseViewHolder(v) {
                };
                break;
            case R.layout.recycler_item_file_gride:
                viewHolder = new GridItemViewHolder(v);
                break;
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_file_item_search_empty, parent, false);
                viewHolder = new EmptyViewHolder(v) {
                };
                break;
        }
        return viewHolder;
    }


    public void bindViewHolder(@NonNull BaseViewHolder holder, int position) {
        if (holder instanceof ListItemViewHolder) {
            // Item holders only occur at positions below items.size(), because the position just
            // past the end gets the blank layout.
            FileItem fileItem = (FileItem) items.get(position);
            ((ListItemViewHolder) holder).bind(callbacks, fileItem);
        } else if (holder instanceof GridItemViewHolder) {
            FileItem fileItem = (FileItem) items.get(position);
            ((GridItemViewHolder) holder).bind(callbacks, fileItem);
        } else if (holder instanceof EmptyViewHolder) {
            View v = ((EmptyViewHolder) holder).itemView;
            // While searching, the search-empty panel shows unless noResults is set, which hides
            // both panels; otherwise the file-empty panel shows once itemTotal is set.
            if (searching) {
                if (!noResults) {
                    v.findViewById(R.id.search_empty_content_layout).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.file_empty_content_layout).setVisibility(View.GONE);
                } else {
                    v.findViewById(R.id.search_empty_content_layout).setVisibility(View.GONE);
                    v.findViewById(R.id.file_empty_content_layout).setVisibility(View.GONE);

                }
            } else {
                if (itemTotal != -1) {
                    v.findViewById(R.id.search_empty_content_layout).setVisibility(View.GONE);
                    v.findViewById(R.id.file_empty_content_layout).setVisibility(View.GONE);
                    v.findViewById(R.id.search_empty_content_layout).setVisibility(View.GONE);
                    v.findViewById(R.id.file_empty_content_layout).setVisibility(View.VISIBLE);
                }
            }

        }

    }

    public int getSpanSize(int position, GridLayoutManager gridLayoutManager) {
        // Missing items and positions at or past the end take the whole line. For example, with 4
        // spans and 6 items, positions 0 to 5 take 1 cell each unless they are full width, and
        // position 6 takes all 4.
        if (items == null)
            return gridLayoutManager.getSpanCount();
        int size = items.size();
        if (size == position || size <= position)
            return gridLayoutManager.getSpanCount();
        FileItem fileItem = (FileItem) items.get(position);
        if (fileItem.isFullWidth()) {
            return gridLayoutManager.getSpanCount();
        } else {
            return 1;
        }
    }

    static class EmptyViewHolder extends BaseViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        // For example, 5 items give 6 rows including the blank end row, an empty or null list
        // gives 1 placeholder row, and before any data the count is 0.
        if (itemTotal != -1) {
            return (items != null && !items.isEmpty()) ? items.size() + 1 : 1;
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Each row is first classed as placeholder (0), item (1) or end row (2), then mapped to
        // its layout id.
        int _type = 1;
        if (items == null || items.isEmpty()) {
            if (items == null) {
                noData = true;
            }
            _type = 0;
        } else {
            _type = position >= items.size() ? 2 : 1;
        }
        switch (_type) {

            case 0:
                _type = R.layout.fragment_file_item_search_empty;
                break;
            case 1:
                // More than one span selects the grid layout; a missing layout manager or a single
                // span selects the list layout.
                if (layoutManager != null && layoutManager.getSpanCount() > 1) {
                    _type = R.layout.recycler_item_file_gride;
                } else {
                    _type = R.layout.recycler_item_file;
                }
                break;
            case 2:
                _type = R.layout.recycler_item_file_end_blank;
                break;
        }

        return _type;
    }

    private static class ListItemViewHolder extends BaseViewHolder {
        private RecyclerItemFileBinding binding;

        private ListItemViewHolder(View view) {
            super(view);
            binding = RecyclerItemFileBinding.bind(view);
        }

        private void bind(FileListModel status, FileItem viewModel) {
            binding.setStatus(status);
            binding.setViewModel(viewModel);
            // executePendingBindings applies the new values at once, so a recycled view is not
            // drawn with the previous item's data.
            binding.executePendingBindings();
        }
    }

    private static class GridItemViewHolder extends BaseViewHolder {
        private RecyclerItemFileGrideBinding binding;

        private GridItemViewHolder(View view) {
            super(view);
            binding = RecyclerItemFileGrideBinding.bind(view);
        }

        private void bind(FileListModel status, FileItem viewModel) {
            // The grid binding calls the model viewModel and the row item, whereas the list
            // binding calls them status and viewModel.
            binding.setViewModel(status);
            binding.setItem(viewModel);
            binding.executePendingBindings();
        }
    }
}
