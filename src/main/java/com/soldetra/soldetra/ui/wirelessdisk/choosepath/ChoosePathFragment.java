/*
 * Hosts the destination-folder picker screen. It inflates the data-bound layout and sets up two
 * lists: a horizontal breadcrumb row and a vertical file list. It passes resume, pause and
 * back-key events on to a ChoosePathViewModel, and each hook first checks that the view model is
 * present.
 */
package com.soldetra.soldetra.ui.wirelessdisk.choosepath;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.BaseFragment;
import com.soldetra.soldetra.ui.WirelessDiskBinding;
import com.soldetra.soldetra.ui.adapter.ImageLoader;
import com.soldetra.soldetra.ui.widget.WrapLinearLayoutManager;
import com.soldetra.soldetra.ui.wirelessdisk.decoration.ListDividerDecoration;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.CategoryAdapter;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileListAdapter;

public class ChoosePathFragment extends BaseFragment implements ChoosePathView {

    private ChoosePathViewModel viewModel;
    private WirelessDiskBinding binding;

    /**
     * The arguments bundle stays empty; the view model is stored straight into the field rather
     * than carried in the bundle.
     */
    public static ChoosePathFragment newInstance(ChoosePathViewModel viewModel) {
        Bundle args = new Bundle();
        ChoosePathFragment fragment = new ChoosePathFragment();
        fragment.setViewModel(viewModel);
        fragment.setArguments(args);
        return fragment;
    }

    private void setViewModel(ChoosePathViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * Adapters and layout managers are set before the view model is bound, and the file adapter is
     * handed the view model for its rows.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_choose_path_v2, container, false);

        initRecyclerViews();

        if (viewModel != null) {
            binding.setViewModel(viewModel);
        }
        return binding.getRoot();
    }

    /**
     * init runs here, after onCreateView has built the binding, because init rebuilds the
     * breadcrumbs and calls back into scrollToBottom, which reads that binding.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (viewModel != null) {
            viewModel.init(getContext(), this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (viewModel != null) {
            viewModel.onResume();
        }
    }

    /**
     * The view model is paused before the superclass runs, the reverse of onResume, which resumes
     * it after.
     */
    @Override
    public void onPause() {
        if (viewModel != null) {
            viewModel.onPause();
        }
        super.onPause();
    }

    private void initRecyclerViews() {
        binding.refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.color_primary));
        binding.itemList.setAdapter(new CategoryAdapter<>());
        binding.itemList.setLayoutManager(new WrapLinearLayoutManager(getContext(), WrapLinearLayoutManager.HORIZONTAL, false));
        binding.fileList.setAdapter(new FileListAdapter<>(viewModel));
        binding.fileList.setLayoutManager(new WrapLinearLayoutManager(getContext()));
        binding.fileList.addItemDecoration(new ListDividerDecoration(getContext(), 1));
        // Image loading pauses while a fling settles and resumes once the list is idle or being
        // dragged, so rows that fly past are not loaded.
        binding.fileList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    ImageLoader.getInstance().pause();
                } else {
                    ImageLoader.getInstance().resume();
                }
            }
        });
    }

    /**
     * Scrolls the horizontal breadcrumb row, not the file list, so the newest folder crumb is in
     * view.
     */
    @Override
    public void scrollToBottom() {
        RecyclerView rv = binding.itemList;
        if (rv != null && rv.getAdapter() != null) {
            rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        }
    }

    /**
     * Back is consumed while the view model has a level to pop; at the root it falls through to
     * BaseFragment.
     */
    @Override
    public boolean onBackPressed() {
        if (viewModel != null && viewModel.canGoBack()) {
            viewModel.goBack();
            return true;
        }
        return super.onBackPressed();
    }
}
