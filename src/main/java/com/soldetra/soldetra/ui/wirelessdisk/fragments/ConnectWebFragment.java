/*
 * Shows the connect-through-web screen, with a WifiDiskPresenter as its binding item.
 * enableWithoutApp in onCreate and disableWithoutApp in onDestroy span the fragment's whole life.
 * attach and onPause follow each resume and pause inside that span. The header icon sends back
 * presses to the presenter.
 */
package com.soldetra.soldetra.ui.wirelessdisk.fragments;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.FileItemBinding;
import com.soldetra.soldetra.ui.ActivityFragment;
import com.soldetra.soldetra.ui.wirelessdisk.chat.WifiDiskPresenter;

public class ConnectWebFragment extends ActivityFragment {
    private FileItemBinding binding;
    private WifiDiskPresenter presenter;

    public static ConnectWebFragment newInstance(WifiDiskPresenter presenter) {
        Bundle args = new Bundle();
        ConnectWebFragment fragment = new ConnectWebFragment();
        // The presenter is held only by this instance, not in the empty arguments Bundle.
        fragment.presenter = presenter;
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with disableWithoutApp in onDestroy. Both are called once per fragment instance,
        // outside the view's create and destroy cycle.
        presenter.enableWithoutApp(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_connect_use_web, container, false);
        binding.setItem(presenter);
        setupListeners();
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called again on every resume, with the current context.
        presenter.attach(getContext());
    }

    @Override
    public void onPause() {
        // The presenter pauses before the base class does.
        presenter.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        presenter.disableWithoutApp(getContext());
        super.onDestroy();
    }

    private void setupListeners() {
        this.binding.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onBackPressed();
            }
        });
    }

}
