/*
 * Presenter-driven file list screen, implementing FileListView so the presenter can switch modes,
 * reapply layout and scroll. The data binding is inflated once per fragment instance and reused,
 * and the presenter is attached after the views are set up. Lifecycle is forwarded: resume also
 * triggers a reload, and pause is passed on before the fragment pauses. One GridLayoutManager
 * serves both modes. Switching mode swaps the adapter, span-size lookup, span count, item
 * decorations and fast-scroller wiring on the main RecyclerView.
 */
package com.soldetra.soldetra.ui.wirelessdisk.filemanager.view;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.adapter.PreferenceStore;
import com.soldetra.soldetra.ui.AlbumListBinding;
import com.soldetra.soldetra.ui.BaseFragment;
import com.soldetra.soldetra.ui.adapter.ImageLoader;
import com.soldetra.soldetra.ui.widget.WrapLinearLayoutManager;
import com.soldetra.soldetra.ui.widget.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.soldetra.soldetra.ui.wirelessdisk.decoration.GridItemDecoration;
import com.soldetra.soldetra.ui.wirelessdisk.decoration.ListDividerDecoration;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.CategoryAdapter;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileAdapter;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileListAdapter;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.AlbumSectionTitleIndicator;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.browse.AbstractFileManagerPresenter;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.browse.CategoryPage;

/**
 * Shows one presenter's files either as a 4-column thumbnail grid with a fast scroller or in the
 * list layouts chosen by the view mode in PreferenceStore.
 */
public class FileListFragment extends BaseFragment implements FileListView {

    /**
     * The presenter is handed over by reference and kept in a field. The arguments bundle carries
     * nothing.
     */
    public static FileListFragment newInstance(AbstractFileManagerPresenter fileGroup) {
        Bundle bundle = new Bundle();
        FileListFragment fragment = new FileListFragment();
        fragment.setFileGroup(fileGroup);
        fragment.setArguments(bundle);
        return fragment;
    }

    // ========== private fields ================
    private AbstractFileManagerPresenter fileGroup;
    /**
     * Both decorations are built in initViews and removed before either is added again, so neither
     * ends up on the list twice.
     */
    private RecyclerView.ItemDecoration listDecoration;
    private GridItemDecoration gridDecoration;
    private GridLayoutManager gridLayoutManager;

    /**
     * Stays false until initViews finishes, so the first setThumbnailMode call always applies,
     * even when it asks for the current mode.
     */
    private boolean initialized = false;

    private AlbumListBinding binding;

    /**
     * Starts true, but initViews switches to list mode before the screen is shown.
     */
    private boolean thumbnailMode = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On later view creations the existing binding and its root are reused, so views are set
        // up and the presenter attached once.
        if (binding == null) {
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_file_list, container, false);
            binding.setSelectionListener(fileGroup);
            binding.setAlbumModel(fileGroup.getFileManager());
            initViews();
            // Attaching happens after initViews, so any call the presenter makes on this view
            // finds the adapter and layout manager in place.
            fileGroup.attachView(this);
        }
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fileGroup != null) {
            fileGroup.onResume();
            fileGroup.reload(false);
        }
    }

    @Override
    public void onPause() {
        if (fileGroup != null) {
            fileGroup.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void scrollToBottom() {
        RecyclerView recyclerView = binding.secondRecyclerView;
        if (recyclerView == null || recyclerView.getAdapter() == null) return;
        recyclerView.scrollToPosition(recyclerView.getAdapter()
                .getItemCount() - 1);
    }

    @Override
    public void setThumbnailMode(boolean enabled) {
        // Once initialized, asking for the mode already shown is ignored and the adapter is not
        // rebuilt.
        if (initialized && thumbnailMode == enabled) return;
        this.thumbnailMode = enabled;
        if (enabled) {
            // image mode
            binding.contentLayout.setVisibility(View.GONE);

            AlbumSectionTitleIndicator sectionIndicator = binding.albumSectionIndicator;
            VerticalRecyclerViewFastScroller fastScroller = binding.fastScroller;

            sectionIndicator.setVisibility(View.VISIBLE);
            fastScroller.setVisibility(View.VISIBLE);

            // The fast scroller's listener keeps its thumb in step with the list. List mode
            // removes the same listener again.
            RecyclerView.OnScrollListener scrollListener = fastScroller.getOnScrollListener();

            fastScroller.setRecyclerView(binding.recyclerView);
            fastScroller.setSectionIndicator(sectionIndicator);

            binding.recyclerView.addOnScrollListener(scrollListener);
            final FileAdapter adapter = new FileAdapter<>(fileGroup);
            // Thumbnail mode uses no item decoration, so both are cleared.
            binding.recyclerView.removeItemDecoration(listDecoration);
            binding.recyclerView.removeItemDecoration(gridDecoration);
            binding.recyclerView.setAdapter(adapter);
            // The adapter decides per position how many of the four columns an item spans.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return adapter.getSpanSize(position, gridLayoutManager);
                }
            });
            gridLayoutManager.setSpanCount(4);
        } else {
            // list mode
            final FileListAdapter listAdapter = new FileListAdapter<>(fileGroup);
            binding.recyclerView.setAdapter(listAdapter);
            listAdapter.setLayoutManager(gridLayoutManager);
            if (fileGroup instanceof CategoryPage) {
                binding.contentLayout.setVisibility(View.GONE);
            } else {
                binding.contentLayout.setVisibility(View.VISIBLE);
            }
            binding.fastScroller.setVisibility(View.GONE);
            // Removing a listener that was never added leaves the list unchanged, so this is
            // harmless on the first switch.
            binding.recyclerView.removeOnScrollListener(binding.fastScroller.getOnScrollListener());
            binding.recyclerView.removeItemDecoration(listDecoration);
            binding.recyclerView.removeItemDecoration(gridDecoration);

            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return listAdapter.getSpanSize(position,gridLayoutManager);
                }
            });

            // Category pages always use a one-column list, whatever the view mode.
            if (fileGroup instanceof CategoryPage) {
                gridLayoutManager.setSpanCount(1);
                binding.recyclerView.addItemDecoration(listDecoration);
                return;
            }
            // View mode 1 gives a 3-column grid with grid spacing, and mode 0 a single-column list
            // with dividers. Any other value leaves the previous span count and no decoration,
            // since both were removed above.
            if (PreferenceStore.getInstance().getViewMode() == 1) {
                gridLayoutManager.setSpanCount(3);
                binding.recyclerView.addItemDecoration(gridDecoration);
            } else if (PreferenceStore.getInstance().getViewMode() == 0) {
                gridLayoutManager.setSpanCount(1);
                binding.recyclerView.addItemDecoration(listDecoration);
            }
        }
    }

    /**
     * Reapplies span count and decoration from the current view mode (PreferenceStore), using the same rules as
     * list mode.
     */
    private void refreshDecorations() {
        // Decorations are cleared first so the branch below adds exactly one of them.
        binding.recyclerView.removeItemDecoration(listDecoration);
        binding.recyclerView.removeItemDecoration(gridDecoration);
        if (fileGroup instanceof CategoryPage) {
            gridLayoutManager.setSpanCount(1);
            binding.recyclerView.addItemDecoration(listDecoration);
            return;
        }
        if (PreferenceStore.getInstance().getViewMode() == 1) {
            gridLayoutManager.setSpanCount(3);
            binding.recyclerView.addItemDecoration(gridDecoration);
        } else if (PreferenceStore.getInstance().getViewMode() == 0) {
            gridLayoutManager.setSpanCount(1);
            binding.recyclerView.addItemDecoration(listDecoration);
        }
        // The span lookup is rebuilt around the adapter currently set. In thumbnail mode the
        // adapter is not a FileListAdapter, so every item spans 1 column.
        final RecyclerView.Adapter adapter = binding.recyclerView.getAdapter();
        final FileListAdapter listAdapter = adapter instanceof FileListAdapter ? (FileListAdapter) adapter : null;
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (listAdapter != null) {
                    return listAdapter.getSpanSize(position,gridLayoutManager);
                }
                return 1;
            }
        });
    }

    @Override
    public void refreshLayout() {
        // Category pages keep the one-column list that setThumbnailMode gave them.
        if (fileGroup instanceof CategoryPage) return;
        refreshDecorations();
    }

    private void setFileGroup(AbstractFileManagerPresenter fileGroup) {
        this.fileGroup = fileGroup;
    }

    private void initViews() {

        // Horizontal strip of categories on the secondary RecyclerView. scrollToBottom scrolls
        // this strip.
        CategoryAdapter adapter = new CategoryAdapter<>();
        binding.secondRecyclerView.setAdapter(adapter);
        binding.secondRecyclerView.setLayoutManager(new WrapLinearLayoutManager(getContext(), WrapLinearLayoutManager.HORIZONTAL, false));
        binding.secondRecyclerView.setItemAnimator(null);

        binding.recyclerView.setItemAnimator(null);

        // pause image loading while a fling settles
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Image loading pauses only while a fling settles. Idle and dragging both resume
                // it.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    ImageLoader.getInstance().pause();
                } else {
                    ImageLoader.getInstance().resume();
                }
            }
        });

        listDecoration = new ListDividerDecoration(getContext(), 1);
        gridDecoration = new GridItemDecoration(getContext(), 1);


        // Starts with one column. setThumbnailMode sets the real span count right after.
        gridLayoutManager = new GridLayoutManager(getContext(), 1);
        binding.recyclerView.setLayoutManager(gridLayoutManager);
        // Runs before initialized is set, so the early-return check cannot skip it.
        setThumbnailMode(false);
        binding.refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.color_primary));
        initialized = true;
    }
}
