/*
 * Shows the connect-to-desktop screen, with a ChooserActions presenter as its binding item. The
 * presenter is attached with the current context on each resume and paused on each pause. The
 * header icon sends back presses to the presenter. When the view is destroyed, the status bar is
 * set back to white.
 */
package com.soldetra.soldetra.ui.wirelessdisk.fragments;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldetra.soldetra.FolderItemBinding;
import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.ActivityFragment;
import com.soldetra.soldetra.ui.wirelessdisk.chat.ChooserActions;
import com.soldetra.soldetra.utils.StatusBarUtils;

public class ConnectDesktopFragment extends ActivityFragment {
    private FolderItemBinding binding;
    private ChooserActions presenter;

    public static ConnectDesktopFragment newInstance(ChooserActions presenter) {
        Bundle args = new Bundle();
        ConnectDesktopFragment fragment = new ConnectDesktopFragment();
        // The presenter is kept only on the instance; the arguments Bundle stays empty.
        fragment.presenter = presenter;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_connect_desktop, container, false);
        binding.setItem(presenter);
        setupListeners();
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attaching in onResume, not onAttach, repeats the call each time the screen comes back to
        // the foreground.
        presenter.attach(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs on every view teardown and sets the status bar to white, with the flag passed as
        // true.
        StatusBarUtils.setStatusBarColor(getActivity(), true, R.color.color_white);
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
