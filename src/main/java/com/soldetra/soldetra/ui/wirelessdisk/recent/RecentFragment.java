/*
 * Shows the recently visited file list under date headers and lets the user refresh, page, clear
 * all records or delete selected ones. The SelectionManager presenter, set only in newInstance,
 * owns the items and the database work; the fragment binds it to the layout, feeds its item list
 * to a MultiTypeAdapter and forwards gestures to it. The binding and adapter survive view
 * recreation: onCreateView inflates only once and setupList runs only while the list has no
 * adapter, whereas refresh runs on every onViewCreated.
 */
package com.soldetra.soldetra.ui.wirelessdisk.recent;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.binding.RecentVisitedBinding;
import com.soldetra.soldetra.ui.BaseFragment;
import com.soldetra.soldetra.ui.DeviceConnectionController;
import com.soldetra.soldetra.ui.widget.CommonDialog;
import com.soldetra.soldetra.ui.widget.WrapLinearLayoutManager;
import com.soldetra.soldetra.ui.wirelessdisk.decoration.ListDividerDecoration;
import com.soldetra.soldetra.ui.wirelessdisk.adapter.EmptyState;
import com.soldetra.soldetra.ui.wirelessdisk.adapter.MultiTypeAdapter;
import com.soldetra.soldetra.ui.wirelessdisk.filelist2.DateGroup;
import com.soldetra.soldetra.ui.wirelessdisk.filelist2.DiskFileItem;
import com.soldetra.soldetra.ui.wirelessdisk.filelist2.SelectionManager;
import com.soldetra.soldetra.utils.DisplayUtils;

import java.util.HashMap;
import java.util.Map;

public class RecentFragment extends BaseFragment {

    public static RecentFragment newInstance(DeviceConnectionController connectDevice) {
        RecentFragment fragment = new RecentFragment();
        fragment.presenter = new SelectionManager(connectDevice);
        return fragment;
    }

    private SelectionManager presenter;

    private RecentVisitedBinding binding;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Reusing the binding returns the same root view, so the adapter and listeners attached
        // earlier stay on it.
        if (binding == null) {
            binding = RecentVisitedBinding.inflate(inflater, container, false);
            binding.setModel(presenter);
        }
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.topToolsBar.setOnClickBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // Guards against adding a second divider decoration and scroll listener when the kept view
        // is created again.
        if (binding.recyclerView.getAdapter() == null) {
            setupList();
        }
        binding.groupSelectHint.setOnClickListener(this);
        binding.groupDeleteAll.setOnClickListener(this);
        binding.swipeRefresh.setColorSchemeColors(DisplayUtils.getColor(R.color.color_primary));
        binding.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refresh();
                // The spinner is cleared after a fixed 300 ms, whether or not the refresh has
                // finished.
                binding.swipeRefresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        binding.swipeRefresh.setRefreshing(false);
                    }
                }, 300L);
            }
        });
        // Runs every time the view is created, so the list reloads even when the adapter was kept.
        presenter.refresh();
    }

    private void setupList() {
        RecyclerView recyclerView = binding.recyclerView;
        // item class -> (layout, data binding variable id)
        Map<Class<?>, Pair<Integer, Integer>> bindManager =
            new HashMap<Class<?>, Pair<Integer, Integer>>();
        // DateGroup rows use the time-header layout and DiskFileItem rows the message layout; each
        // Pair's second value is the binding variable id used for that item class.
        bindManager.put(DateGroup.class, Pair.create(R.layout.item_recented_visited_time,
            47));
        bindManager.put(DiskFileItem.class, Pair.create(R.layout.item_recented_visited_msg,
            46));
        MultiTypeAdapter adapter = new MultiTypeAdapter<>(bindManager, presenter.getItems());
        adapter.setEmptyState(EmptyState.ofRecord());
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new ListDividerDecoration(getContext()));
        // onScrolled casts this manager to LinearLayoutManager, so WrapLinearLayoutManager must
        // stay a subclass of it.
        recyclerView.setLayoutManager(new WrapLinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                // No paging while the first row is visible, so a list that fits on screen never
                // asks for more.
                if (firstVisibleItemPosition == 0) {
                    return;
                }
                // Loads the next page once the last visible row is within 10 of the end: with 50
                // items, first visible 38 and 5 visible, 43 > 40 triggers it. It can fire on every
                // scroll event inside that zone.
                if ((firstVisibleItemPosition + visibleItemCount) > (totalItemCount - 10)) {
                    presenter.loadNextPage();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Clearing all records needs confirmation; only the OK button calls clearAll, and both
            // buttons close the dialog.
            case R.id.id_recent_del_all: {
                final CommonDialog.Builder builder = new CommonDialog.Builder(getContext());
                builder.setTitle(R.string.msg_disk_visit_delete_confirm_all);
                builder.setOkButton(R.string.btn_common_clear_all, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.clearAll();
                        builder.dismiss();
                    }
                });
                builder.setCancelButton(R.string.btn_common_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                    }
                });
                builder.create();
                break;
            }
            case R.id.id_recent_del_info: {
                final CommonDialog.Builder builder = new CommonDialog.Builder(getContext());
                // Exactly one selected item picks the single-item message; zero or several pick
                // the multi-item one.
                int titleResId = presenter.getSelectedItems().size() == 1 ?
                    R.string.msg_disk_visit_delete_confirm_single :
                    R.string.msg_disk_recent_visit_delete_confirm_multi;
                builder.setTitle(titleResId);
                builder.setOkButton(R.string.btn_common_clear_single, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only OK removes the selected records from the database; cancel just
                        // closes the dialog.
                        presenter.removeSelectedFromDb();
                        builder.dismiss();
                    }
                });
                builder.setCancelButton(R.string.btn_common_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                    }
                });
                builder.create();
                break;
            }
        }
    }
}
