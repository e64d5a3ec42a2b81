/*
 * One row of the label list. Its title and file count are formatted from a LabelMessage when the
 * row is built. Clicks and the more button go to the LabelListModel, which opens the label's files
 * or shows the item menu.
 */
package com.soldetra.soldetra.ui.wirelessdisk.labels.model;

import android.databinding.BaseObservable;
import android.databinding.ObservableField;
import android.view.View;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.entity.a.LabelMessage;
import com.soldetra.soldetra.utils.DisplayUtils;

public class LabelNode extends BaseObservable {
    private final LabelListModel listModel;
    public ObservableField<String> title;
    public ObservableField<String> childrenCount;
    private final LabelMessage entity;

    public LabelNode(LabelListModel listModel, LabelMessage label) {
        title = new ObservableField<>("");
        // Starts at a count of 0, and the constructor replaces it with the real count a few lines
        // below.
        childrenCount = new ObservableField<>(DisplayUtils.getString(R.string.title_label_item_children_count, 0));
        entity = label;
        title.set(label.getText());
        // The count is fixed at creation and changes only when loadLabels builds a new node.
        childrenCount.set(DisplayUtils.getString(R.string.title_label_item_children_count, label.getLabelFiles().size()));
        this.listModel = listModel;
    }

    public static LabelNode create(LabelListModel listModel, LabelMessage entity) {
        return new LabelNode(listModel, entity);
    }

    /**
     * Opens the label's file list.
     */
    public void onItemClick() {
        listModel.openLabelFiles(this);
    }

    /**
     * The view argument is not used.
     */
    public void onMoreClick(View view) {
        listModel.showItemMenu(this);
    }

    public LabelMessage getEntity() {
        return entity;
    }
}
