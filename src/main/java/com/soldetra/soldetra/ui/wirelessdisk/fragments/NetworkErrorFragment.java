/*
 * Shows a network error screen whose app-bar back action asks the supplied
 * DeviceConnectionController to hide the disk panel.
 */
package com.soldetra.soldetra.ui.wirelessdisk.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.ActivityFragment;
import com.soldetra.soldetra.ui.DeviceConnectionController;
import com.soldetra.soldetra.ui.widget.AppBarLayout;

public class NetworkErrorFragment extends ActivityFragment {
    private DeviceConnectionController callback;

    public static NetworkErrorFragment newInstance(DeviceConnectionController callback) {
        Bundle args = new Bundle();
        NetworkErrorFragment fragment = new NetworkErrorFragment();
        fragment.callback = callback;
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView, a field of the base class, is assigned before the app bar is looked up. The
        // view actually returned comes from super.onCreateView.
        rootView = inflater.inflate(R.layout.fragment_network_error, container, false);
        ((AppBarLayout)findClickableView(R.id.group_app_bar)).setOnClickBack(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back hides the whole disk panel instead of popping this fragment.
                callback.hideDiskPanel();
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
