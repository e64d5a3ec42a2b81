/*
 * Shows a connected device's details, with a DeviceItemViewModel as the binding item. The view
 * model gets a context each time the view is created, and it follows the fragment's resume and
 * pause.
 */
package com.soldetra.soldetra.ui.wirelessdisk.fragments;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.binding.ConnectedDeviceBinding;
import com.soldetra.soldetra.ui.BaseFragment;
import com.soldetra.soldetra.ui.wirelessdisk.chat.DeviceItemViewModel;

public class ConnectedDeviceFragment extends BaseFragment {
    private ConnectedDeviceBinding binding;
    private DeviceItemViewModel presenter;


    public static ConnectedDeviceFragment newInstance(DeviceItemViewModel presenter) {
        Bundle args = new Bundle();
        ConnectedDeviceFragment fragment = new ConnectedDeviceFragment();
        fragment.setPresenter(presenter);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public, so a caller can swap the view model; it has to be set before onCreateView, which
     * binds it and gives it a context.
     */
    public void setPresenter(DeviceItemViewModel presenter) {
        this.presenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_connected_device, container, false);
        binding.setItem(presenter);
        // The context is supplied after binding, so binding expressions evaluated during inflate
        // run before the view model has one.
        presenter.setContext(getContext());
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onPause() {
        // The view model pauses before the base class does.
        presenter.onPause();
        super.onPause();
    }
}
