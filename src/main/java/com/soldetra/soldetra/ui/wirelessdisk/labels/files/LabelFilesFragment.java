/*
 * Shows the files attached to one label. The public factory builds a WirelessDiskPreviewViewModel
 * with the label's file paths as roots, the label as device, its text as title and an optional
 * change listener. onAttach starts loadRoot, and onCreateView gives the view model the host's
 * controller, so the factory has to be used: without it viewModel is null. The list shows
 * LabelFileItem rows from viewModel.items, and back presses go to the view model first.
 */
package com.soldetra.soldetra.ui.wirelessdisk.labels.files;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.binding.PreviewFilesBinding;
import com.soldetra.soldetra.ui.BaseFragment;
import com.soldetra.soldetra.ui.MainActivity;
import com.soldetra.soldetra.ui.entity.a.LabelFile;
import com.soldetra.soldetra.ui.entity.a.LabelMessage;
import com.soldetra.soldetra.ui.widget.WrapLinearLayoutManager;
import com.soldetra.soldetra.ui.wirelessdisk.decoration.ListDividerDecoration;
import com.soldetra.soldetra.ui.wirelessdisk.adapter.EmptyState;
import com.soldetra.soldetra.ui.wirelessdisk.adapter.MultiTypeAdapter;
import com.soldetra.soldetra.ui.wirelessdisk.labels.LabelsFragment;
import com.soldetra.soldetra.ui.wirelessdisk.labels.model.WirelessDiskPreviewViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LabelFilesFragment extends BaseFragment {
    private PreviewFilesBinding binding;
    private WirelessDiskPreviewViewModel viewModel;

    /**
     * Only sets up the view model and its roots. The public overload adds the label details on
     * top.
     */
    private static LabelFilesFragment newInstance(List<LabelFile> items) {
        LabelFilesFragment fragment = new LabelFilesFragment();
        fragment.viewModel = new WirelessDiskPreviewViewModel();
        fragment.viewModel.setRootPaths(getPaths(items));
        return fragment;
    }
    public static LabelFilesFragment newInstance(LabelMessage label, LabelsFragment.LabelChangeListener labelChangeListener) {
        LabelFilesFragment fragment = newInstance(label.getLabelFiles());
        fragment.viewModel.setDevice(label);
        fragment.viewModel.setTitle(label.getText());
        // A null listener leaves the view model's listener unset rather than clearing it.
        if (labelChangeListener != null) {
            fragment.viewModel.setListener(labelChangeListener);
        }
        return fragment;
    }

    /**
     * Keeps the order of the label's files. An empty list gives an empty list of paths.
     */
    public static List<String> getPaths(List<LabelFile> items) {
        List<String> paths = new ArrayList<>();
        for (LabelFile item : items) {
            paths.add(item.getPath());
        }
        return paths;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Loading starts on attach, before any view exists.
        viewModel.loadRoot();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated once and kept. The view model gets the main screen's controller from the host,
        // which must be a MainActivity; share and preview go through it.
        if (binding == null) {
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_layout_preview_label_files, container, false);
            viewModel.setHost(((MainActivity) getActivity()).getController());
            binding.setVariable(44, viewModel);
        }
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = binding.previewFilesList;
        recyclerView.setLayoutManager(new WrapLinearLayoutManager(getContext()));
        HashMap<Class<?>, Pair<Integer, Integer>> mapping = new HashMap<>();
        // Maps LabelFileItem rows to their layout. The adapter receives the second number
        // unchanged.
        mapping.put(LabelFileItem.class, Pair.create(R.layout.item_layout_label_files, 45));
        MultiTypeAdapter<LabelFileItem> adapter = new MultiTypeAdapter<>(mapping, viewModel.items);
        adapter.setEmptyState(EmptyState.ofNoFile());
        // The binding, and so the RecyclerView, survives view recreation. Adding the divider only
        // while no adapter is set stops a second divider being stacked on later passes.
        if (recyclerView.getAdapter() == null) {
            recyclerView.addItemDecoration(new ListDividerDecoration(getContext()));
        }
        recyclerView.setAdapter(adapter);

        binding.appBar.setOnClickBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Returns whatever the view model's onBack reports, so the view model decides how the
        // press is treated.
        return viewModel.onBack();
    }
}
