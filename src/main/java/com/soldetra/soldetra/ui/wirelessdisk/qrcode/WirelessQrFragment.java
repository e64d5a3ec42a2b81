/*
 * Hosts the connection screen for a QrCodeViewModel supplied through newInstance. onAttach
 * forwards the context to the view model, which refreshes its state, and onCreateView binds the
 * same model into the inflated layout.
 */
package com.soldetra.soldetra.ui.wirelessdisk.qrcode;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldetra.soldetra.binding.FragmentConnectMainBinding;
import com.soldetra.soldetra.ui.ActivityFragment;
import com.soldetra.soldetra.ui.wirelessdisk.qrcode.viewmodel.QrCodeViewModel;

public class WirelessQrFragment extends ActivityFragment {

    public static WirelessQrFragment newInstance(QrCodeViewModel viewModel) {
        WirelessQrFragment fragment = new WirelessQrFragment();
        // The model is kept in a field, not in arguments, so the fragment works only when built
        // through newInstance; onAttach calls it directly.
        fragment.viewModel = viewModel;
        return fragment;
    }

    private FragmentConnectMainBinding binding;
    private QrCodeViewModel viewModel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        viewModel.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentConnectMainBinding.inflate(inflater,container, false);
        // Sets the model by its numeric binding variable id instead of through a typed setter.
        binding.setVariable(10,viewModel);
        return binding.getRoot();
    }


}
