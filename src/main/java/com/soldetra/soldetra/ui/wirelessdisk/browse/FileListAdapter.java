/*
 * Adapter for the file list. It shows nothing until the first non-empty list arrives, then renders
 * each FileItem through a data-bound row followed by one blank end row, or a single empty-state
 * row when the list is empty or null. getItemViewType chooses the kind of row, buildViewHolder
 * inflates it, and bindViewHolder either binds file rows to the presenter and item or toggles the
 * empty-state layouts.
 */
package com.soldetra.soldetra.ui.wirelessdisk.browse;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.RecyclerItemFileBinding;
import com.soldetra.soldetra.ui.adapter.BaseListAdapter;
import com.soldetra.soldetra.ui.adapter.BaseViewHolder;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileListModel;

import java.util.List;

public class FileListAdapter<T extends FileItem> extends BaseListAdapter {
    private FileListModel presenter;
    /**
     * Size of the first non-empty list, or -1 before one has arrived. While it is -1 the adapter
     * reports no rows at all, and nothing here resets it once latched.
     */
    private int initialCount = -1;
    private boolean noResults;
    private boolean searching;
    private boolean emptyResultShown;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    public FileListAdapter(FileListModel presenter) {
        this.presenter = presenter;
    }

    @Override
    public void updateItems(@Nullable List items) {
        if (initialCount == -1 && items != null && items.size() != 0) {
            initialCount = items.size();
        }
        super.updateItems(items);
    }

    public BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_file, parent, false);
                return new FileItemViewHolder(view);
            }
            case 2: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_file_end_blank, parent, false);
                return new BaseViewHolder(view) {
                };
            }
            default: {
                // Here viewType is the layout resource id that getItemViewType returns for the
                // empty state.
                View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
                return new EmptyViewHolder(view) {
                };
            }
        }
    }

    public void bindViewHolder(BaseViewHolder viewHolder, int position) {
        if (viewHolder instanceof FileItemViewHolder) {
            T item = (T) items.get(position);
            ((FileItemViewHolder) viewHolder).bind(presenter, item);

        } else if (viewHolder instanceof EmptyViewHolder) {
            View container = ((EmptyViewHolder) viewHolder).itemView;
            // While searching, the search-empty layout shows unless noResults is set, in which
            // case both layouts are hidden. Outside a search, once a list has arrived, the
            // file-empty layout ends up visible and the search one hidden.
            if (searching) {
                if (!noResults) {
                    container.findViewById(R.id.search_empty_content_layout).setVisibility(View.VISIBLE);
                    container.findViewById(R.id.file_empty_content_layout).setVisibility(View.GONE);

                } else {
                    container.findViewById(R.id.search_empty_content_layout).setVisibility(View.GONE);
                    container.findViewById(R.id.file_empty_content_layout).setVisibility(View.GONE);
                }
            } else if (initialCount != -1) {
                container.findViewById(R.id.search_empty_content_layout).setVisibility(View.GONE);
                container.findViewById(R.id.file_empty_content_layout).setVisibility(View.GONE);

                container.findViewById(R.id.search_empty_content_layout).setVisibility(View.GONE);
                container.findViewById(R.id.file_empty_content_layout).setVisibility(View.VISIBLE);

            }
        }
    }

    @Override
    public int getItemCount() {
        // For example, 5 items give 6 rows, the last being the blank end row. An empty or null
        // list after the first load gives 1 empty-state row.
        return initialCount == -1 ? 0 : (items == null || items.isEmpty() ? 1 : (items.size() + 1));
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a file row and type 2 is the trailing blank at position items.size(); the
        // empty state uses its layout id as its type.
        if (items == null || items.isEmpty()) {
            if (items == null) {
                emptyResultShown = true;
            }
            return R.layout.fragment_file_item_search_empty;

        } else if (position >= items.size()) {
            return 2;

        } else {
            return 1;
        }
    }

    private static class FileItemViewHolder extends BaseViewHolder {
        private RecyclerItemFileBinding binding;

        private FileItemViewHolder(View itemView) {
            super(itemView);
            binding = RecyclerItemFileBinding.bind(itemView);
        }

        private void bind(FileListModel presenter, FileItem item) {
            // Each row binds both the shared presenter and its own item, then flushes the bindings
            // so the row draws current values at once.
            binding.setStatus(presenter);
            binding.setViewModel(item);
            binding.executePendingBindings();
        }
    }

    static class EmptyViewHolder extends BaseViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
