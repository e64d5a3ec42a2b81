/*
 * One row in the label chooser: it wraps a LabelMessage with an observable text and checked flag,
 * and reports taps to its LabelViewModel.
 */
package com.soldetra.soldetra.ui.wirelessdisk.labels.model;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;

import com.soldetra.soldetra.ui.entity.a.LabelMessage;

public class LabelItem {
    public ObservableField<String> text;
    public ObservableBoolean checked;
    private LabelMessage entity;
    private LabelViewModel viewModel;

    /**
     * Use this rather than the bare constructor, which leaves viewModel null so onCheckedChange
     * would fail.
     */
    public static LabelItem create(LabelViewModel viewModel, LabelMessage entity) {
        LabelItem labelItem = new LabelItem(entity);
        labelItem.viewModel = viewModel;
        return labelItem;
    }

    public LabelItem(LabelMessage label) {
        text = new ObservableField<>(label.getText());
        entity = label;
        checked = new ObservableBoolean(false);
    }

    public LabelMessage getEntity() {
        return entity;
    }

    public void onCheckedChange() {
        // Reads the state from before the tap. An unchecked row is reported as selected, then the
        // flag is flipped.
        boolean checked = this.checked.get();
        if (!checked) {
            viewModel.selectItem(this);
        } else {
            viewModel.deselectItem(this);
        }
        this.checked.set(!checked);
    }
}
