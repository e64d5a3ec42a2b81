/*
 * Shows the list of labels and lets the user add, rename and delete them. A LabelListModel does
 * the loading and the changes, and the fragment hands it to the layout through data binding.
 * onAttach registers the fragment with the model and starts a load, and the model calls back into
 * showItemMenu when a row's more button is tapped. The popup menu opens a rename or delete dialog,
 * and each dialog ends in a call to the model. AddLabelFragment reports new labels back through
 * onLabelAdded.
 */
package com.soldetra.soldetra.ui.wirelessdisk.labels;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.binding.FragmentFileLabelsBinding;
import com.soldetra.soldetra.ui.BaseFragment;
import com.soldetra.soldetra.ui.MainActivity;
import com.soldetra.soldetra.ui.entity.a.LabelMessage;
import com.soldetra.soldetra.ui.widget.CommonDialog;
import com.soldetra.soldetra.ui.widget.InputDialog;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.ui.widget.WrapLinearLayoutManager;
import com.soldetra.soldetra.ui.wirelessdisk.adapter.EmptyState;
import com.soldetra.soldetra.ui.wirelessdisk.adapter.MultiTypeAdapter;
import com.soldetra.soldetra.ui.wirelessdisk.labels.model.LabelListModel;
import com.soldetra.soldetra.ui.wirelessdisk.labels.model.LabelNode;
import com.soldetra.soldetra.ui.wirelessdisk.popup.ChooserSingleton;
import com.soldetra.soldetra.ui.wirelessdisk.popup.PopupHelper;
import com.soldetra.soldetra.utils.DisplayUtils;
import com.soldetra.soldetra.utils.KeyboardUtils;
import com.soldetra.soldetra.utils.StatusBarUtils;

import java.util.HashMap;
import java.util.Map;

public class LabelFragment extends BaseFragment implements AddLabelFragment.LabelAddListener {
    /**
     * Created once in onCreateView and kept, so the same view tree is returned each time the view
     * is recreated.
     */
    private FragmentFileLabelsBinding binding;
    private LabelListModel viewModel;

    /**
     * Use this factory. It assigns viewModel, and onAttach creates one when the system recreated
     * the fragment without it.
     */
    public static LabelFragment newInstance() {
        LabelFragment fragment = new LabelFragment();
        fragment.viewModel = new LabelListModel();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (viewModel == null) {
            viewModel = new LabelListModel();
        }
        // Registering here lets the model route item menus back to this fragment. onDetach clears
        // it, and after that the model's showItemMenu does nothing.
        viewModel.setListener(this);
        // Loads on every attach, so labels changed while the fragment was detached appear again.
        viewModel.loadLabels();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // As the main screen's page 3 it is attached only once, so it reloads each time it shows.
        if (isVisibleToUser && viewModel != null) {
            viewModel.loadLabels();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        viewModel.releaseListener();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs on every view creation. onDestroyView sets the primary color back.
        StatusBarUtils.setStatusBarColor(getActivity(), true, R.color.color_white);
        if (binding == null) {
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_label, container, false);
            binding.setViewModel(viewModel);
        }
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecyclerView();
        binding.addLabelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this fragment as the LabelAddListener, so the new label comes back
                // through onLabelAdded.
                ChooserSingleton.getInstance().showFragment(AddLabelFragment.newInstance(LabelFragment.this));
            }
        });
        binding.appBarLayout.setOnClickBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = binding.recyclerView;
        recyclerView.setLayoutManager(new WrapLinearLayoutManager(getContext()));
        HashMap<Class<?>, Pair<Integer, Integer>> mapping = new HashMap<>();
        // Maps LabelNode rows to the item layout. The adapter receives the second number
        // unchanged.
        mapping.put(LabelNode.class, Pair.create(R.layout.item_layout_label, 42));
        // The adapter is handed viewModel.items itself, which is the same list object that
        // loadLabels, addItem and deleteItem change.
        MultiTypeAdapter<LabelNode> adapter = new MultiTypeAdapter<>(mapping, viewModel.items);
        adapter.setEmptyState(EmptyState.ofLabel());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cast requires a MainActivity host. The primary status bar color comes back only when
        // the pager is on page 3.
        if (((MainActivity) getActivity()).viewPager.getCurrentItem() == 3){
            StatusBarUtils.setStatusBarColor(getActivity(), false, R.color.color_primary);
        }
    }

    /**
     * Reuses the photo-select popup layout and relabels its rows. tv_select_phone becomes rename,
     * and tv_select_take_photo becomes delete in the warning color.
     */
    public void showItemMenu(final LabelNode item) {
        final PopupWindow popup = PopupHelper.createSelectPhotoMenu(getActivity());
        View rootView = popup.getContentView();
        TextView cancel = rootView.findViewById(R.id.tv_select_cancel);
        TextView rename = rootView.findViewById(R.id.tv_select_phone);
        TextView delete = rootView.findViewById(R.id.tv_select_take_photo);
        delete.setText(R.string.title_label_action_delete);
        delete.setTextColor(DisplayUtils.getColor(R.color.color_warning));
        rename.setText(R.string.title_label_action_rename);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment may have been detached while the popup was open, and the dialogs
                // need its context. The popup is closed either way.
                if (isAdded()) {
                    showRenameDialog(item);
                }
                popup.dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded()) {
                    showDeleteDialog(item);
                }
                popup.dismiss();
            }
        });
        popup.showAtLocation(binding.getRoot(), Gravity.BOTTOM, 0, 0);
        // Called after showAtLocation, so the dimming applies to a popup that is already on
        // screen.
        PopupHelper.dimWindowWhileShowing(getActivity(), popup);
    }

    /**
     * Prefills the dialog with the current title and selects all of it, so typing replaces the old
     * name.
     */
    private void showRenameDialog(final LabelNode item) {
        final InputDialog.InputDialogBuilder builder = new InputDialog.InputDialogBuilder(getContext());
        builder.setTitle(R.string.title_disk_file_rename_dialog);
        String text = item.title.get();
        builder.setInputText(text);
        builder.setInputText(text);
        builder.selectAllOnShow();
        builder.setPositiveButton(R.string.btn_common_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: an empty name gives an error toast, and a name that already
                // exists gives a toast that names it. In both cases the dialog stays open.
                // Example: "  Work " trims to "Work"; if "Work" already exists, the toast shows
                // and nothing is renamed.
                final String name = builder.getInput().trim();
                // Hidden before any outcome, including the ones that leave the dialog open.
                KeyboardUtils.hideSoftInput(getContext());
                if (TextUtils.isEmpty(name)) {
                    ToastHelper.getInstance().showMessage(R.string.title_label_action_rename_error);
                } else if (viewModel.labelExists(name)) {
                    ToastHelper.getInstance().showMessage(DisplayUtils.getString(R.string.title_label_action_rename_exist, name));
                } else {
                    viewModel.renameItem(item, name);
                    builder.dismiss();
                }
            }
        });
        builder.setNegativeButton(R.string.btn_common_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.showDialog();
    }

    private void showDeleteDialog(final LabelNode item) {
        final CommonDialog.Builder builder = new CommonDialog.Builder(getContext());
        builder.setTitle(R.string.title_label_tips);
        builder.setMessage(DisplayUtils.getString(R.string.title_label_delete_tips));
        builder.setOkButton(R.string.btn_common_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the delete, so the success toast from deleteItem
                // appears after it.
                builder.dismiss();
                viewModel.deleteItem(item);
            }
        });
        builder.setCancelButton(R.string.msg_permission_sd_card_dialog_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.create();
    }

    @Override
    public void onLabelAdded(LabelMessage label) {
        viewModel.addItem(label);
    }
}
