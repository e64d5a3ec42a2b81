/*
 * Fragment that hosts a presenter's file list, switching one RecyclerView between a linear list
 * with dividers and a four-column thumbnail grid with a fast scroller. The presenter is handed in
 * through newInstance and held only in a field, and the arguments bundle carries nothing. Views
 * are inflated and set up once. When its view is created, the fragment attaches itself to the
 * presenter as its FileListView; it then forwards resume and pause, and detaches in onDetach. The
 * presenter chooses the layout by calling setThumbnailMode.
 */
package com.soldetra.soldetra.ui.wirelessdisk.browse;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.BaseFragment;
import com.soldetra.soldetra.ui.FileListBinding;
import com.soldetra.soldetra.ui.adapter.ImageLoader;
import com.soldetra.soldetra.ui.widget.WrapLinearLayoutManager;
import com.soldetra.soldetra.ui.widget.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.soldetra.soldetra.ui.wirelessdisk.decoration.ListDividerDecoration;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.CategoryAdapter;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileAdapter;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.AlbumSectionTitleIndicator;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.view.FileListView;

public class FileListFragment extends BaseFragment implements FileListView {
    private FileListBinding binding;
    private FileListAdapter listAdapter;
    private FileAdapter gridAdapter;
    private BaseFileBrowser presenter;
    private RecyclerView.ItemDecoration itemDecoration;

    private boolean initialized = false;
    /**
     * Current layout mode. It starts as true, so the first setThumbnailMode(false) from setupViews
     * counts as a change.
     */
    private boolean gridMode = true;

    public static FileListFragment newInstance(BaseFileBrowser presenter) {
        Bundle args = new Bundle();
        FileListFragment fragment = new FileListFragment();
        fragment.setPresenter(presenter);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The binding is kept across view recreation, so a later onCreateView returns the same
        // root without rebuilding the adapters.
        if (binding == null) {
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_file_list_choose, container, false);
            binding.setSelectedModel(presenter);
            binding.setListModel(presenter.getHost());

            setupViews();
        }
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attaching comes first, so the presenter rebuilds its listing against this view before
        // selection mode is entered.
        presenter.attachFileManager(this);
        presenter.enterSelectionMode();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    public void onPause() {
        if (presenter != null) {
            presenter.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void refreshLayout() {
    }

    @Override
    public void scrollToBottom() {
        RecyclerView secondRecyclerView = binding.secondRecyclerView;
        if (secondRecyclerView != null && secondRecyclerView.getAdapter() != null) {
            secondRecyclerView.scrollToPosition(secondRecyclerView.getAdapter().getItemCount() - 1);
        }
    }

    @Override
    public void setThumbnailMode(boolean isThumbnailMode) {
        // Acts on the first call before setup finishes or when the mode actually changes; repeated
        // calls with the same mode do nothing.
        if (!initialized || gridMode != isThumbnailMode) {
            gridMode = isThumbnailMode;
            if (isThumbnailMode) {
                binding.contentLayout.setVisibility(View.GONE);
                // 画廊
                AlbumSectionTitleIndicator indicator = binding.albumSectionIndicator;
                VerticalRecyclerViewFastScroller fastScroller = binding.fastScroller;
                indicator.setVisibility(View.VISIBLE);
                fastScroller.setVisibility(View.VISIBLE);
                // The fast scroller's own listener is added to the list so it tracks scrolling;
                // list mode removes that same listener.
                RecyclerView.OnScrollListener scrollListener = fastScroller.getOnScrollListener();
                fastScroller.setRecyclerView(binding.recyclerView);
                fastScroller.setSectionIndicator(indicator);
                binding.recyclerView.addOnScrollListener(scrollListener);

                // The divider is dropped in grid mode and added again in list mode, so at most one
                // copy is attached.
                binding.recyclerView.removeItemDecoration(itemDecoration);

                final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
                binding.recyclerView.setLayoutManager(layoutManager);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Span sizes for each position are delegated to the grid adapter.
                        return gridAdapter.getSpanSize(position, layoutManager);
                    }
                });
                binding.recyclerView.setAdapter(gridAdapter);

            } else {
                // Category presenters keep contentLayout hidden in list mode too; other presenters
                // show it.
                if (presenter instanceof CategoryFilePresenter) {
                    binding.contentLayout.setVisibility(View.GONE);
                } else {
                    binding.contentLayout.setVisibility(View.VISIBLE);
                }
                // 其它分类
                binding.fastScroller.setVisibility(View.GONE);
                binding.recyclerView.removeOnScrollListener(binding.fastScroller.getOnScrollListener());

                binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                binding.recyclerView.addItemDecoration(itemDecoration);
                binding.recyclerView.setAdapter(listAdapter);
            }
        }
    }

    @Override
    public void onDetach() {
        presenter.detachFileManager();
        super.onDetach();
    }


    private void setPresenter(BaseFileBrowser presenter) {
        this.presenter = presenter;
    }

    private void setupViews() {
        CategoryAdapter secondAdapter = new CategoryAdapter();
        binding.secondRecyclerView.setAdapter(secondAdapter);
        binding.secondRecyclerView.setLayoutManager(new WrapLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        binding.secondRecyclerView.setItemAnimator(null);
        binding.recyclerView.setItemAnimator(null);

        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Image loading pauses while a fling settles and resumes when the list is idle or
                // dragged, which saves work on rows that only scroll past.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    ImageLoader.getInstance().pause();
                } else {
                    ImageLoader.getInstance().resume();
                }
            }
        });

        itemDecoration = new ListDividerDecoration(getContext(), 1);
        gridAdapter = new FileAdapter(presenter);
        listAdapter = new FileListAdapter(presenter);
        // The list adapter is set before the first mode switch; setThumbnailMode(false) below then
        // installs the linear layout and the divider.
        binding.recyclerView.setAdapter(listAdapter);

        setThumbnailMode(false);

        binding.refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.color_primary));

        // Set last, so the setThumbnailMode call above passes its guard even without a mode
        // change.
        initialized = true;
    }

}
