/*
 * View model for choosing labels for one name set through setLabelName. loadLabelsAsync reads all
 * labels and the ones linked to a file path, then builds a checked or unchecked LabelItem for
 * each. Selection is kept in three places that must stay in step: selectedLabels (the entities
 * that get saved), selectedItems (the rows) and each row's checked flag. selectItem and
 * deselectItem report to the LabelsFragment set through setListener and mark the model dirty.
 * saveSelection writes selectedLabels for labelName.
 */
package com.soldetra.soldetra.ui.wirelessdisk.labels.model;

import android.databinding.ObservableArrayList;
import android.databinding.ObservableBoolean;
import android.os.Handler;
import android.os.Looper;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.core.AppConfig;
import com.soldetra.soldetra.db.cache.DbManager;
import com.soldetra.soldetra.ui.entity.a.LabelMessage;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.ui.wirelessdisk.labels.LabelsFragment;

import java.util.ArrayList;
import java.util.List;

public class LabelViewModel {
    private String labelName;
    private LabelsFragment parent;
    public ObservableArrayList items = new ObservableArrayList<>();
    public ObservableBoolean loaded = new ObservableBoolean(false);

    private List<LabelMessage> allLabels = new ArrayList<>();
    private List<LabelMessage> selectedLabels = new ArrayList<>();
    private List<LabelItem> selectedItems = new ArrayList<>();

    public ObservableBoolean dirty = new ObservableBoolean(false);

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public void setListener(LabelsFragment parent) {
        this.parent = parent;
    }

    public void releaseListener() {
        this.parent = null;
    }

    public List<LabelItem> getSelectedItems() {
        return selectedItems;
    }

    public LabelItem addLabel(String label) {
        // The database insert runs on the calling thread.
        LabelMessage message = DbManager.getInstance().createLabel(label);
        LabelItem labelItem = LabelItem.create(this, message);
        // The new label is created already selected. Unlike selectItem, it does not call the
        // parent.
        labelItem.checked.set(true);
        dirty.set(true);
        items.add(labelItem);
        selectedItems.add(labelItem);
        allLabels.add(message);
        selectedLabels.add(message);
        return labelItem;
    }

    public List<LabelMessage> saveSelection() {
        // The toast appears only when the save reports success. The same list object is returned
        // either way.
        if (DbManager.getInstance().saveLabelItems(selectedLabels, labelName)) {
            ToastHelper.getInstance().showMessage(R.string.title_label_save_success);
        }
        return selectedLabels;
    }

    public boolean containsLabel(String name) {
        // The match depends on how LabelMessage defines equality.
        LabelMessage message = LabelMessage.create(name);
        return allLabels.contains(message);
    }

    /**
     * Loads all labels in the background and checks the ones attached to the given file.
     */
    public void loadLabelsAsync(final String filePath) {
        AppConfig mainExecutor = AppConfig.getInstance();
        mainExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the AppConfig executor. The fields are replaced there, and items is
                // appended to on the main thread without being cleared first.
                selectedLabels = DbManager.getInstance().getLabelsByFile(filePath);
                allLabels = DbManager.getInstance().getAllLabels();
                final List<LabelItem> newItems = new ArrayList<>();
                for (LabelMessage item : allLabels) {
                    LabelItem labelItem = LabelItem.create(LabelViewModel.this, item);
                    // Checked when the file's labels contain this label under LabelMessage
                    // equality.
                    boolean checked = selectedLabels.contains(item);
                    labelItem.checked.set(checked);
                    if (checked) {
                        selectedItems.add(labelItem);
                    }
                    newItems.add(labelItem);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        items.addAll(newItems);
                        loaded.set(true);
                    }
                });
            }
        });
    }

    public void selectItem(LabelItem item) {
        LabelMessage message = item.getEntity();
        // The check stops duplicate entries when an item is selected twice. The parent is still
        // told in that case.
        if (!selectedLabels.contains(message)){
            selectedLabels.add(message);
            selectedItems.add(item);
        }
        notifySelection(true, item);
    }

    public void deselectItem(LabelItem item) {
        LabelMessage message = item.getEntity();
        // Removal also matches by equality, and a label that is absent changes nothing. The parent
        // is still notified.
        selectedLabels.remove(message);
        selectedItems.remove(item);
        notifySelection(false, item);
    }

    /**
     * Needs parent to be set. After releaseListener a selection change would reach a null parent.
     */
    private void notifySelection(boolean selection, LabelItem item) {
        if (selection) {
            parent.onLabelAdded(item);
        } else {
            parent.onLabelRemoved(item);
        }
        if (!dirty.get()) {
            dirty.set(true);
        }
    }

    /**
     * Unlike deselectItem, this clears the row's checked flag itself and does not notify the
     * parent.
     */
    public void unselectItem(LabelItem item) {
        LabelMessage message = item.getEntity();
        selectedLabels.remove(message);
        selectedItems.remove(item);
        dirty.set(true);
        item.checked.set(false);
    }
}
