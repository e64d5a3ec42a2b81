/*
 * Hosts the main share and migrate screen. In onCreate it gets a WirelessDiskViewModel from the
 * host controller, binds that view model to this fragment, and takes the device list view model
 * from it. Both view models are bound to the layout in onCreateView, which relies on onCreate
 * having set them. Their onCreate calls follow in onActivityCreated. The list is a WrapperAdapter
 * that puts a header, holding a horizontal HeaderAdapter list, in front of the ColloquyAdapter
 * rows.
 */
package com.soldetra.soldetra.ui.wirelessdisk.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ShareMainBinding;
import com.soldetra.soldetra.ShareMainHeaderBinding;
import com.soldetra.soldetra.ui.ActivityFragment;
import com.soldetra.soldetra.ui.DeviceConnectionController;
import com.soldetra.soldetra.ui.adapter.TransferSessionManager;
import com.soldetra.soldetra.ui.widget.WrapLinearLayoutManager;
import com.soldetra.soldetra.ui.wirelessdisk.detail.MigrateDetailFragment;
import com.soldetra.soldetra.ui.wirelessdisk.popup.ChooserSingleton;
import com.soldetra.soldetra.ui.wirelessdisk.adapter2.ColloquyAdapter;
import com.soldetra.soldetra.ui.wirelessdisk.adapter2.HeaderAdapter;
import com.soldetra.soldetra.ui.wirelessdisk.adapter2.WrapperAdapter;
import com.soldetra.soldetra.ui.wirelessdisk.chat.DeviceListViewModel2;
import com.soldetra.soldetra.ui.wirelessdisk.chat.WirelessDiskViewModel;
import com.soldetra.soldetra.utils.DisplayUtils;

public class ShareMigrateFragment extends ActivityFragment {
    private ShareMainBinding binding;
    /**
     * Supplied by the factory and used in onCreate, so instances have to come from newInstance.
     */
    private DeviceConnectionController host;
    private DeviceListViewModel2 presenter;
    private WirelessDiskViewModel controller;

    public static ShareMigrateFragment newInstance(DeviceConnectionController host) {
        ShareMigrateFragment fragmentImpl = new ShareMigrateFragment();
        fragmentImpl.host = host;
        return fragmentImpl;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = ShareMainBinding.inflate(inflater, container, false);
        // Both fields are set in onCreate, which the framework runs before onCreateView.
        this.binding.setMainModel(this.controller);
        this.binding.setListModel(this.presenter);
        setupViews();
        return this.binding.getRoot();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.controller = host.getFileListView();
        // Hands the controller a reference to this fragment before the device view model is read
        // from it.
        this.controller.bindController(this);
        this.presenter = this.controller.getDeviceViewModel();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The device view model's onCreate runs before the controller's own.
        this.presenter.onCreate();
        this.controller.onCreate();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host resumes before the controller does.
        this.host.onResume();
        this.controller.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the device view model is paused here; it is also the only one destroyed, in
        // onDestroy.
        this.presenter.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.presenter.onDestroy();
    }

    private void setupViews() {
        this.binding.mRecyclerView.setLayoutManager(new WrapLinearLayoutManager(this.getContext()));

        // The header is inflated with the outer RecyclerView as parent but not attached to it. The
        // WrapperAdapter adds it below.
        ShareMainHeaderBinding mainHeaderBinding = ShareMainHeaderBinding.inflate(LayoutInflater.from(getContext()), this.binding.mRecyclerView, false);

        mainHeaderBinding.mRecyclerView.setLayoutManager(new WrapLinearLayoutManager(getContext(), LinearLayout.HORIZONTAL, false));
        HeaderAdapter headerAdapter = new HeaderAdapter(this.controller);
        mainHeaderBinding.mRecyclerView.setAdapter(headerAdapter);
        mainHeaderBinding.mRecyclerView.setItemAnimator(null);

        // The header binds to the same controller as its HeaderAdapter.
        mainHeaderBinding.setItem(controller);

        ColloquyAdapter viewRenderable = new ColloquyAdapter();
        WrapperAdapter wrapperAdapter = new WrapperAdapter(viewRenderable);
        // The header view is shown ahead of the ColloquyAdapter rows.
        wrapperAdapter.addHeaderView(mainHeaderBinding.getRoot());
        this.binding.mRecyclerView.setAdapter(wrapperAdapter);

        this.binding.mRefreshLayout.setColorSchemeColors(DisplayUtils.getColor(R.color.color_primary));
        // Title clicks go to this fragment's onClick.
        this.binding.mTitleLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Only the detail-info view opens MigrateDetailFragment, with the controller and the
        // current transfer status; other views get only the base handling.
        if (view.getId() == R.id.id_share_migrate_detail_info) {
            ChooserSingleton.getInstance().show(MigrateDetailFragment.newInstance(controller, TransferSessionManager.getInstance().currentStatus()));
        }
    }

    /**
     * Shows the start page through the inherited mainActivity field.
     */
    public void refresh() {
        mainActivity.showStartPage();
    }
}
