/*
 * Screen for typing a new label name and saving it to the label database. The text watcher keeps
 * the submit button enabled only while the trimmed input is non-empty. Pressing it goes through
 * submitLabel, which either shows a duplicate warning and stays open, or creates the label through
 * DbManager, notifies each registered LabelAddListener and goes back. Listeners are supplied only
 * through newInstance and kept in a plain field.
 */
package com.soldetra.soldetra.ui.wirelessdisk.labels;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.binding.FragmentLabelInputBinding;
import com.soldetra.soldetra.db.cache.DbManager;
import com.soldetra.soldetra.ui.BaseFragment;
import com.soldetra.soldetra.ui.entity.a.LabelMessage;
import com.soldetra.soldetra.ui.widget.CommonDialog;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.utils.DisplayUtils;
import com.soldetra.soldetra.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

public class AddLabelFragment extends BaseFragment {

    public static AddLabelFragment newInstance(LabelAddListener listener) {
        AddLabelFragment fragment = new AddLabelFragment();
        // listeners is set by its field initializer during construction, so the list exists before
        // this add.
        fragment.listeners.add(listener);
        return fragment;
    }

    private FragmentLabelInputBinding binding;
    private List<LabelAddListener> listeners = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_layout_label_add, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.appBarLayout.setOnClickBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        final EditText labelInputEditText = binding.labelInputEditText;
        final Button labelInputButton = binding.labelInputButton;
        labelInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input leaves the button disabled, matching the trim done on
                // submit.
                labelInputButton.setEnabled(
                        !TextUtils.isEmpty(s.toString().trim()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        labelInputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitLabel(labelInputEditText);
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

    /**
     * Works on the trimmed text, so input " work " is checked and stored as "work".
     */
    private void submitLabel(EditText labelInputEditText) {
        String labelStr = labelInputEditText.getText().toString().trim();
        // Repeats the button's enabled check, so a submit with blank text does nothing.
        if (TextUtils.isEmpty(labelStr)) {
            return;
        }
        // A duplicate name keeps the fragment and keyboard open so the user can edit the text.
        if (labelExists(labelStr)) {
            showLabelExistsDialog(labelStr);
        } else {
            createLabel(labelStr);
            // The keyboard is hidden before leaving, while the input view still exists.
            KeyboardUtils.hideKeyboard(labelInputEditText);
            getActivity().onBackPressed();
        }
    }

    private void createLabel(String labelStr) {
        // The database returns the stored label, and that object, not the raw string, is what
        // listeners receive.
        LabelMessage label = DbManager.getInstance().createLabel(labelStr);
        ToastHelper.getInstance().showMessage(R.string.title_label_add_label_success);
        notifyLabelAdded(label);
    }

    private void notifyLabelAdded(LabelMessage label) {
        // Called in registration order, after the success toast has been requested.
        for(LabelAddListener listener : listeners) {
            listener.onLabelAdded(label);
        }
    }

    private boolean labelExists(String labelStr) {
        return DbManager.getInstance().hasLabel(labelStr);
    }

    public interface LabelAddListener {
        void onLabelAdded(LabelMessage label);
    }
}
