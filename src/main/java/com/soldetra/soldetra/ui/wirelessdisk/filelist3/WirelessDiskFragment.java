/*
 * Shows the recycle list. It creates or reuses a FileListViewModel, inflates the data-binding
 * layout bound to it, and in onViewCreated sets up the RecyclerView over viewModel.items before
 * starting loadFiles. Clicks on delete, recover and delete-all each open a confirmation
 * CommonDialog whose OK button calls the matching view-model method and dismisses at once, leaving
 * the file work to the view model's executor. The status bar turns white when the view is created
 * and returns to the primary colour on destroy only when the activity's pager is on item 3.
 */
package com.soldetra.soldetra.ui.wirelessdisk.filelist3;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.binding.RecyclerFileBinding;
import com.soldetra.soldetra.ui.BaseFragment;
import com.soldetra.soldetra.ui.MainActivity;
import com.soldetra.soldetra.ui.widget.CommonDialog;
import com.soldetra.soldetra.ui.widget.WrapLinearLayoutManager;
import com.soldetra.soldetra.ui.wirelessdisk.decoration.ListDividerDecoration;
import com.soldetra.soldetra.ui.wirelessdisk.adapter.EmptyState;
import com.soldetra.soldetra.ui.wirelessdisk.adapter.MultiTypeAdapter;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.model.FileItemModel;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.model.FileListViewModel;
import com.soldetra.soldetra.utils.StatusBarUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 回收站（无线网盘）Fragment.
 */
public class WirelessDiskFragment extends BaseFragment {
    /**
     * Inflated once and kept, so a later onCreateView returns the same root view bound to the same
     * view model.
     */
    private RecyclerFileBinding binding;
    private FileListViewModel viewModel;
    /**
     * Kept so the decoration is added only once, even though initList runs on every view creation.
     */
    private ListDividerDecoration divider;

    /**
     * The view model is attached here; a fragment recreated by the system gets one in
     * onCreateView.
     */
    public static WirelessDiskFragment create() {
        WirelessDiskFragment fragment = new WirelessDiskFragment();
        fragment.viewModel = new FileListViewModel();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        StatusBarUtils.setStatusBarColor(getActivity(), true, R.color.color_white);
        if (viewModel == null) {
            viewModel = new FileListViewModel();
        }
        if (binding == null) {
            binding = RecyclerFileBinding.inflate(inflater, container, false);
            binding.setViewModel(viewModel);
        }
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Casts the host to MainActivity, so any other host activity throws ClassCastException
        // here.
        if(((MainActivity)getActivity()).viewPager.getCurrentItem() == 3){
            StatusBarUtils.setStatusBarColor(getActivity(), false, R.color.color_primary);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initList runs before loadFiles, so the adapter is already built over viewModel.items
        // when the loaded rows are posted into it.
        initList();
        // The fragment listens to these three views. onClick below dispatches on the clicked
        // view's id and does nothing further for ids it does not list.
        binding.recentDelAllButton.setOnClickListener(this);
        binding.rightActionLayout.setOnClickListener(this);
        binding.leftActionLayout.setOnClickListener(this);
        binding.topToolsBar.setOnClickBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });


        // Runs on every view creation, and each run appends its rows to items.
        viewModel.loadFiles();
    }

    private void initList() {
        // Only FileItemModel rows are registered, with item_recycler_file as their layout.
        Map<Class<?>, Pair<Integer, Integer>> map = new HashMap<>();
        map.put(FileItemModel.class, Pair.create(R.layout.item_recycler_file, 48));

        MultiTypeAdapter adapter = new MultiTypeAdapter<>(map, viewModel.items);
        adapter.setEmptyState(EmptyState.ofRecycler());

        RecyclerView view = binding.recyclerView;
        if (divider == null) {
            divider = new ListDividerDecoration(getContext());
            view.addItemDecoration(divider);
        }
        // A fresh layout manager, animator and adapter are set on each call, replacing those of
        // the previous view.
        view.setLayoutManager(new WrapLinearLayoutManager(getContext()));
        view.setItemAnimator(new DefaultItemAnimator());
        view.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the switch then acts only on the three
        // confirm-dialog ids.
        super.onClick(v);

        int id = v.getId();
        switch (id) {
            // Each case builds a new dialog. The OK handler calls the view model and dismisses
            // without waiting, since deleteSelected only queues its work on the executor.
            case R.id.id_recycler_del_files: {
                final CommonDialog.Builder deleteDialog = new CommonDialog.Builder(getContext());
                deleteDialog.setTitle(R.string.text_recycler_delete_it_delete_title);
                deleteDialog.setMessage(R.string.text_recycler_delete_it_delete_tips);
                deleteDialog.setOkButton(R.string.btn_common_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewModel.deleteSelected();
                        deleteDialog.dismiss();
                    }
                });
                deleteDialog.setCancelButton(R.string.btn_common_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                });

                deleteDialog.create();
                break;
            }
            // Recovery confirms with a title only, and OK queues recoverSelected for the current
            // selection.
            case R.id.id_recycler_recovery_files: {
                final CommonDialog.Builder recoverDialog = new CommonDialog.Builder(getContext());
                recoverDialog.setTitle(R.string.text_recycler_recovery_file_tips);
                recoverDialog.setOkButton(R.string.btn_common_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewModel.recoverSelected();
                        recoverDialog.dismiss();
                    }
                });
                recoverDialog.setCancelButton(R.string.btn_common_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recoverDialog.dismiss();
                    }
                });

                recoverDialog.create();
                break;
            }
            // Delete-all confirms first; deleteAll then acts on every row in the list, whatever is
            // selected.
            case R.id.id_recent_del_all: {
                final CommonDialog.Builder deleteAllDialog = new CommonDialog.Builder(getContext());
                deleteAllDialog.setTitle(R.string.text_recycler_delete_it_delete_all_title);
                deleteAllDialog.setMessage(R.string.text_recycler_delete_it_clear_tips);
                deleteAllDialog.setOkButton(R.string.btn_common_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewModel.deleteAll();
                        deleteAllDialog.dismiss();
                    }
                });
                deleteAllDialog.setCancelButton(R.string.btn_common_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteAllDialog.dismiss();
                    }
                });

                deleteAllDialog.create();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }
}
