/*
 * Holds any view-model object inside a fragment that retains itself across configuration changes,
 * so the object outlives activity re-creation. findViewModelFragment finds such a fragment by
 * checking its held object's class.
 */
package com.soldetra.soldetra.ui.adapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

public class ViewModelFragment<VM> extends Fragment {
    public static <VM> ViewModelFragment newInstance(@Nullable VM viewModel) {
        ViewModelFragment<VM> fragment = new ViewModelFragment<>();
        fragment.setViewModel(viewModel);
        return fragment;
    }

    @Nullable
    public static<VM> ViewModelFragment<VM> findViewModelFragment(Fragment fragment, Class<VM> viewModelClass) {
        // Returns null for other fragment types, for a held object of another class, or when the
        // class check throws.
        if (fragment instanceof ViewModelFragment) {
            ViewModelFragment<?> viewModelFragment = (ViewModelFragment<?>) fragment;
            boolean isTheClass;
            try {
                isTheClass = viewModelClass.isInstance(viewModelFragment.getViewModel());
            } catch (Exception ex) {
                return null;
            }
            if (isTheClass) {
                return (ViewModelFragment<VM>)fragment;
            }
        }

        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance, and with it the held object, when the activity is
        // re-created.
        setRetainInstance(true);
    }

    @Nullable
    public VM getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable VM viewModel) {
        this.viewModel = viewModel;
    }

    private VM viewModel;
}
