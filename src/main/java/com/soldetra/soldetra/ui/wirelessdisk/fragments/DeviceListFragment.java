/*
 * Shows the devices or friends a file transfer can be forwarded to. The factory builds a
 * DeviceListViewModel around a shared DeviceChatViewModel and configures it with the transfer task
 * and an offline flag. Lifecycle callbacks from attach to detach are forwarded to that view model.
 * The list and toolbar are wired in onViewCreated. The toolbar's back action goes through
 * ChooserSingleton, not the activity.
 */
package com.soldetra.soldetra.ui.wirelessdisk.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldetra.soldetra.binding.FragmentMsgForwardingBinding;
import com.soldetra.soldetra.ui.BaseFragment;
import com.soldetra.soldetra.ui.entity.transfer.FileTransferItem;
import com.soldetra.soldetra.ui.widget.WrapLinearLayoutManager;
import com.soldetra.soldetra.ui.wirelessdisk.popup.ChooserSingleton;
import com.soldetra.soldetra.ui.wirelessdisk.adapter2.FriendsAdapter;
import com.soldetra.soldetra.ui.wirelessdisk.chat.DeviceChatViewModel;
import com.soldetra.soldetra.ui.wirelessdisk.chat.DeviceListViewModel;

public class DeviceListFragment extends BaseFragment {
    private FragmentMsgForwardingBinding binding;
    protected DeviceListViewModel presenter;

    /**
     * createGroup is passed on as the view model's offline-allowed setting. Each call builds a new
     * view model, and only the controller is shared.
     */
    public static DeviceListFragment newInstance(DeviceChatViewModel controller, FileTransferItem task, boolean createGroup) {
        DeviceListFragment fragment = new DeviceListFragment();
        fragment.presenter = new DeviceListViewModel(controller);
        fragment.presenter.setTransferTask(task);
        fragment.presenter.setOfflineAllowed(createGroup);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        presenter.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        presenter.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentMsgForwardingBinding.inflate(inflater, container, false);
        // The layout variable named fragment receives the view model.
        binding.setFragment(presenter);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs in onViewCreated, after onCreateView has created the binding these lines use.
        FriendsAdapter adapter = new FriendsAdapter();
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.setLayoutManager(new WrapLinearLayoutManager(getContext()));
        binding.toolsBar.setOnClickBack(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back from the toolbar goes through the chooser singleton's own navigation.
                ChooserSingleton.getInstance().goBack();
            }
        });
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }
}
