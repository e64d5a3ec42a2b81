/*
 * Edits which labels are attached to one file, identified by fileKey. The LabelViewModel created
 * in newInstance starts loading in onAttach, owns the item list shown in the RecyclerView, and has
 * this fragment set as its listener; onLabelAdded and onLabelRemoved keep the chip row in step
 * with item changes. The selected labels appear as removable chips in a FlowLayout inside a header
 * row that also holds an input for new labels. Tapping the action bar title saves the selection,
 * goes back and then passes the saved labels with fileKey to every LabelChangeListener.
 * onDestroyView clears the model's items and detaches its listener and the loaded callback.
 */
package com.soldetra.soldetra.ui.wirelessdisk.labels;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.Observable;
import android.databinding.ObservableBoolean;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.binding.FragmentFileLabelsActionBarBinding;
import com.soldetra.soldetra.binding.ItemFileLabelsEditBinding;
import com.soldetra.soldetra.ui.BaseFragment;
import com.soldetra.soldetra.ui.MainActivity;
import com.soldetra.soldetra.ui.entity.a.LabelMessage;
import com.soldetra.soldetra.ui.wirelessdisk.adapter.EmptyState;
import com.soldetra.soldetra.ui.wirelessdisk.adapter.MultiTypeAdapter;
import com.soldetra.soldetra.ui.wirelessdisk.adapter2.WrapperAdapter;
import com.soldetra.soldetra.ui.wirelessdisk.labels.model.LabelItem;
import com.soldetra.soldetra.ui.wirelessdisk.labels.model.LabelViewModel;
import com.soldetra.soldetra.ui.widget.CommonDialog;
import com.soldetra.soldetra.ui.widget.FlowLayout;
import com.soldetra.soldetra.ui.widget.WrapLinearLayoutManager;
import com.soldetra.soldetra.utils.DisplayUtils;
import com.soldetra.soldetra.utils.KeyboardUtils;
import com.soldetra.soldetra.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LabelsFragment extends BaseFragment {

    /**
     * A null listener is skipped, so notifyListeners never calls through null.
     */
    public static LabelsFragment newInstance(String fileKey, LabelChangeListener listener) {
        LabelsFragment fragment = new LabelsFragment();
        fragment.viewModel = new LabelViewModel();
        fragment.fileKey = fileKey;
        // The file key is also passed to the view model as its label name.
        fragment.viewModel.setLabelName(fileKey);
        if (listener != null) {
            fragment.listeners.add(listener);
        }
        return fragment;
    }

    private LayoutInflater inflater;
    private FragmentFileLabelsActionBarBinding binding;
    private ItemFileLabelsEditBinding headerBinding;
    private LabelViewModel viewModel;
    private String fileKey;
    private List<LabelChangeListener> listeners = new ArrayList<>();
    private Observable.OnPropertyChangedCallback loadedCallback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The status bar is switched to white each time the view is created; onDestroyView
        // switches it back only under its own condition.
        StatusBarUtils.setStatusBarColor(getActivity(), true, R.color.color_white);
        // An existing binding is reused and its root returned, so the view built earlier is handed
        // back instead of being inflated again.
        if (binding == null) {
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_labels_file, container, false);
            binding.setViewModel(viewModel);
        }
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the primary status bar colour only when the main activity's pager is on page 3
        // and the back stack is empty; the host activity must be a MainActivity for this cast.
        if (((MainActivity) getActivity()).viewPager.getCurrentItem() == 3 && getActivity()
                .getSupportFragmentManager().getBackStackEntryCount() == 0) {
            StatusBarUtils.setStatusBarColor(getActivity(), false, R.color.color_primary);
        }
        // The items and the view model's listener are released with the view, and the loaded
        // callback is removed so a later load cannot call refreshLabels against a destroyed view.
        viewModel.items.clear();
        viewModel.releaseListener();
        if (loadedCallback != null) {
            viewModel.loaded.removeOnPropertyChangedCallback(loadedCallback);
            loadedCallback = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so loading starts before the view exists;
        // onViewCreated therefore has to handle both a finished and an unfinished load.
        viewModel.setListener(this);
        viewModel.loadLabelsAsync(fileKey);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar();
        // Must be set before initLabelList and any addLabelView, since both inflate through this
        // field rather than the onCreateView parameter.
        inflater = LayoutInflater.from(getContext());
        // Builds headerBinding, which refreshLabels needs, so it has to run before either refresh
        // path.
        initLabelList();
        if (!viewModel.loaded.get()) {
            loadedCallback = new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    // Only a change to true triggers a refresh, and the refresh is posted to the
                    // UI thread in case the flag is set from another thread.
                    if (((ObservableBoolean) sender).get()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshLabels();
                            }
                        });
                    }
                }
            };
            viewModel.loaded.addOnPropertyChangedCallback(loadedCallback);
        } else {
            refreshLabels();
        }
        binding.actionBarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The selection is saved first so listeners get the stored labels; the back press
                // happens before they are notified.
                List<LabelMessage> labels = viewModel.saveSelection();
                getActivity().onBackPressed();
                notifyListeners(labels, fileKey);
            }
        });
    }

    private void notifyListeners(List<LabelMessage> labels, String key) {
        for (LabelChangeListener listener : listeners) {
            listener.onLabelsChanged(labels, key);
        }
    }

    private void refreshLabels() {
        // Adds a chip to the header's flow layout for every currently selected item; chips already
        // in the layout are left in place.
        List<LabelItem> selections = viewModel.getSelectedItems();
        for (LabelItem item : selections) {
            addLabelView(item, headerBinding.flowLayout);
        }
    }

    private void initLabelList() {
        HashMap<Class<?>, Pair<Integer, Integer>> holderInfoMap = new HashMap<>();
        // Registers LabelItem rows with their layout resource and an integer the adapter takes
        // along with it.
        holderInfoMap.put(LabelItem.class, Pair.create(
                R.layout.item_layout_file_labels, 41));
        // The adapter uses viewModel.items directly, so changes to that list are what the
        // RecyclerView shows.
        MultiTypeAdapter adapter = new MultiTypeAdapter(holderInfoMap, viewModel.items);
        // Wrapped so the input header can sit above the label rows.
        WrapperAdapter wrapperAdapter = new WrapperAdapter(adapter);
        adapter.setEmptyState(EmptyState.ofNoFile());
        RecyclerView recyclerView = binding.recyclerView;
        recyclerView.setLayoutManager(new WrapLinearLayoutManager(getContext()));
        // Inflated without attaching to the RecyclerView; the wrapper adapter places it as the
        // header.
        headerBinding = ItemFileLabelsEditBinding.inflate(inflater, recyclerView, false);
        final FlowLayout flowLayout = headerBinding.flowLayout;
        final EditText labelInputEditText = headerBinding.labelInputEditText;
        final Button labelInputButton = headerBinding.labelInputButton;
        labelInputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String labelStr = labelInputEditText.getText().toString().trim();
                if (TextUtils.isEmpty(labelStr)) {
                    return;
                }
                // A name the view model already knows shows the warning and leaves the input
                // untouched.
                if (viewModel.containsLabel(labelStr)) {
                    showLabelExistsDialog(labelStr);
                    return;
                }
                // The item returned by the view model gets its chip right away.
                LabelItem item = viewModel.addLabel(labelStr);
                addLabelView(item, flowLayout);
                // Clearing the text fires the watcher, which disables the button again.
                labelInputEditText.setText("");
                KeyboardUtils.hideKeyboard(labelInputEditText);
            }
        });
        labelInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                labelInputButton.setEnabled(
                        !TextUtils.isEmpty(s.toString().trim()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        wrapperAdapter.addHeaderView(headerBinding.getRoot());
        recyclerView.setAdapter(wrapperAdapter);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
    }

    /**
     * headerBinding must already exist, so this only works after onViewCreated has run
     * initLabelList.
     */
    public void onLabelAdded(LabelItem item) {
        addLabelView(item, headerBinding.flowLayout);
    }

    /**
     * Finds the chip by its displayed text, not by its tag, and removes only the first match: with
     * chips "a", "b", "a", removing "a" drops the first one.
     */
    public void onLabelRemoved(LabelItem item) {
        FlowLayout flowLayout = headerBinding.flowLayout;
        int childCount = flowLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = flowLayout.getChildAt(i);
            TextView labelName = (TextView) child.findViewById(R.id.id_label_text);
            if (TextUtils.equals(labelName.getText().toString(),
                    item.getEntity().getText())) {
                flowLayout.removeView(child);
                return;
            }
        }
    }

    private void addLabelView(LabelItem item, final FlowLayout flowLayout) {
        // Inflated with the flow layout as parent but not attached, so it gets the flow layout's
        // layout params before addView.
        final LinearLayout labelView = (LinearLayout) inflater.inflate(R.layout.item_file_labels, flowLayout, false);
        ((TextView) labelView.findViewById(R.id.id_label_text)).setText(item.getEntity().getText());
        // The delete handler reads the item back from this tag.
        labelView.setTag(item);
        flowLayout.addView(labelView);
        labelView.findViewById(R.id.id_label_iv_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = labelView.getTag();
                if (tag != null) {
                    LabelItem item = (LabelItem) tag;
                    // The view model drops the selection first, then the chip is removed from the
                    // row.
                    viewModel.unselectItem(item);
                    flowLayout.removeView(labelView);
                }
            }
        });
    }

    private void showLabelExistsDialog(String labelStr) {
        // Final so the OK handler can capture the builder and dismiss the dialog it created.
        final CommonDialog.Builder builder = new CommonDialog.Builder(getContext());
        builder.setTitle(R.string.title_label_tips);
        builder.setMessage(DisplayUtils.getString(R.string.title_label_tips_exist, labelStr));
        builder.setOkButton(R.string.title_label_action_sure,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                    }
                });
        builder.create();
    }

    private void initTitleBar() {
        binding.appBarLayout.setOnClickBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        binding.appBarLayout.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    public interface LabelChangeListener {
        void onLabelsChanged(List<LabelMessage> labels, String fileId);
    }
}
