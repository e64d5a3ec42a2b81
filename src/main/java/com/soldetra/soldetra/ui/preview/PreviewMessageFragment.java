/*
 * Shows a data-bound preview page for a PreviewViewModel, with a RecyclerView of files below it.
 * The view model is handed in through newInstance and bound to the layout in onCreateView. It is
 * told to init once the activity exists and to release when the view goes away, so those two calls
 * bracket the view's life.
 */
package com.soldetra.soldetra.ui.preview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldetra.soldetra.ActivityPreviewBinding;
import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.BaseFragment;
import com.soldetra.soldetra.ui.preview.adapter.FileItemRecyclerAdapter;
import com.soldetra.soldetra.ui.preview.viewmodel.PreviewViewModel;
import com.soldetra.soldetra.ui.widget.WrapLinearLayoutManager;
import com.soldetra.soldetra.ui.wirelessdisk.decoration.ListDividerDecoration;

public class PreviewMessageFragment extends BaseFragment {

    private ActivityPreviewBinding binding;

    private PreviewViewModel listener;
    public static PreviewMessageFragment newInstance(PreviewViewModel listener) {
        Bundle args = new Bundle();
        //set viewmodel
        PreviewMessageFragment fragment = new PreviewMessageFragment();
        // The view model is kept in a field, not in the arguments bundle.
        fragment.listener = listener;
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = (ActivityPreviewBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.fragment_preview_message, container, false);
        binding.setItem(listener);
        // The app bar's back button goes to the view model rather than straight to the activity.
        binding.appBar.setOnClickBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickBack();
            }
        });

        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the binding already holds this view model when init is
        // called.
        listener.init(getActivity());
        setupRecyclerView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listener.release(getActivity());
    }

    private void setupRecyclerView() {
        WrapLinearLayoutManager manager = new  WrapLinearLayoutManager(getContext());
        binding.listView.setLayoutManager(manager);
        FileItemRecyclerAdapter adapter = new FileItemRecyclerAdapter();
        binding.listView.setAdapter(adapter);
        binding.listView.addItemDecoration(new ListDividerDecoration(getContext(),0));
        // A null animator turns off item change animations for the list.
        binding.listView.setItemAnimator(null);
    }
}
