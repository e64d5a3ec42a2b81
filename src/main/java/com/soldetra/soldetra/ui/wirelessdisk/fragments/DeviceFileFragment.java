/*
 * Shows a friends list in a bound layout whose view model is a FileActions presenter. The
 * presenter gets this fragment in onAttach and follows resume, pause and detach. The nested
 * Presenter class is an observable base with empty lifecycle hooks. Back navigation is left to the
 * hosting activity.
 */
package com.soldetra.soldetra.ui.wirelessdisk.fragments;

import android.content.Context;
import android.databinding.BaseObservable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldetra.soldetra.FragmentShareToFriendsBinding;
import com.soldetra.soldetra.ui.BaseFragment;
import com.soldetra.soldetra.ui.widget.WrapLinearLayoutManager;
import com.soldetra.soldetra.ui.wirelessdisk.adapter2.FriendsAdapter;
import com.soldetra.soldetra.ui.wirelessdisk.chat.FileActions;

public class DeviceFileFragment extends BaseFragment {
    private FragmentShareToFriendsBinding binding;
    private FileActions presenter;

    /**
     * No arguments Bundle is set; the presenter is held only on the instance.
     */
    public static DeviceFileFragment newInstance(FileActions presenter) {
        DeviceFileFragment fragment = new DeviceFileFragment();
        fragment.presenter = presenter;
        return fragment;
    }

    /**
     * Every hook is a no-op, so a subclass overrides only the ones it needs. Extending
     * BaseObservable lets it serve as a data-binding variable that can notify property changes.
     */
    public static abstract class Presenter extends BaseObservable {

        public void attachView(DeviceFileFragment view) {
        }

        public void onResume() {
        }

        public void onPause() {
        }

        public void onDetach() {
        }

        public void onClickBack() {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentShareToFriendsBinding.inflate(inflater, container, false);
        binding.setViewModel(presenter);
        setupList();
        return binding.getRoot();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hands this fragment to the presenter before any view exists; it can call back, for
        // example to onClickBack.
        presenter.attachView(this);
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
        // Unbinds after the presenter has detached, so the binding stops updating views that
        // belong to a detached fragment.
        binding.unbind();
    }

    private void setupList() {
        FriendsAdapter adapter = new FriendsAdapter();
        binding.friendsList.setLayoutManager(new WrapLinearLayoutManager(getContext()));
        binding.friendsList.setAdapter(adapter);
    }

    /**
     * Delegates to the activity, so back handling follows the host's normal back stack.
     */
    public void onClickBack() {
        getActivity().onBackPressed();
    }

}
