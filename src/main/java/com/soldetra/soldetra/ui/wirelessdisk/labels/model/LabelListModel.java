/*
 * View model for the label list screen. loadLabels reads every label from DbManager on the
 * AppConfig executor, wraps each in a LabelNode and swaps the rows in on the main thread. It keeps
 * allLabels so a proposed name can be checked for a duplicate. Add, rename and delete write to the
 * database and update items directly. Item menus go to the attached LabelFragment, and as the
 * LabelChangeListener for a label's file screen the model reloads whenever labels change.
 */
package com.soldetra.soldetra.ui.wirelessdisk.labels.model;

import android.databinding.ObservableArrayList;
import android.os.Handler;
import android.os.Looper;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.core.AppConfig;
import com.soldetra.soldetra.db.cache.DbManager;
import com.soldetra.soldetra.ui.entity.a.LabelMessage;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.ui.wirelessdisk.labels.LabelFragment;
import com.soldetra.soldetra.ui.wirelessdisk.labels.LabelsFragment;
import com.soldetra.soldetra.ui.wirelessdisk.labels.files.LabelFilesFragment;
import com.soldetra.soldetra.ui.wirelessdisk.popup.ChooserSingleton;

import java.util.ArrayList;
import java.util.List;

public class LabelListModel implements LabelsFragment.LabelChangeListener {
    public ObservableArrayList items = new ObservableArrayList<>();
    /**
     * Set in LabelFragment.onAttach and cleared in onDetach.
     */
    private LabelFragment listener;
    private List<LabelMessage> allLabels = new ArrayList<>();

    public void loadLabels() {
        AppConfig mainExecutor = AppConfig.getInstance();
        mainExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the background executor; the rows are replaced on the main thread. The clear
                // comes before addAll, so repeat loads replace the rows rather than duplicate them.
                allLabels = DbManager.getInstance().getAllLabels();
                final List<LabelNode> parentItems = wrapItems(allLabels);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        items.clear();
                        items.addAll(parentItems);
                    }
                });
            }
        });
    }

    private List<LabelNode> wrapItems(List<LabelMessage> allLabels) {
        List<LabelNode> list = new ArrayList<>();
        for (LabelMessage item : allLabels) {
            list.add(LabelNode.create(this, item));
        }
        return list;
    }

    /**
     * allLabels is replaced by loadLabels; addItem also adds to it.
     */
    public boolean labelExists(String name) {
        // The match depends on how LabelMessage defines equality, comparing a new message built
        // from the name.
        LabelMessage message = LabelMessage.create(name);
        return allLabels.contains(message);
    }

    public void deleteItem(LabelNode item) {
        // Deletes by row id, then removes the node from the rows.
        DbManager.getInstance().deleteLabelMessage(item.getEntity().getRowId());
        ToastHelper.getInstance().showMessage(R.string.title_label_action_success);
        items.remove(item);
    }

    public void addItem(LabelMessage label) {
        LabelNode item = LabelNode.create(this, label);
        // Kept in allLabels as well, so labelExists sees the new name before the next load.
        allLabels.add(label);
        items.add(item);
    }

    public void renameItem(LabelNode item, String name) {
        LabelMessage labelMessage = item.getEntity();
        // This entity is the same object that allLabels holds, because nodes wrap the messages
        // loaded into or added to it, so the rename shows there too.
        labelMessage.setText(name);
        DbManager.getInstance().updateLabelMessage(labelMessage);
        item.title.set(name);
        ToastHelper.getInstance().showMessage(R.string.title_label_action_success);
    }

    public void showItemMenu(LabelNode item) {
        if (listener != null) {
            // Does nothing while no fragment is attached.
            listener.showItemMenu(item);
        }
    }

    public void setListener(LabelFragment listener) {
        this.listener = listener;
    }

    public void releaseListener() {
        this.listener = null;
    }

    public void openLabelFiles(LabelNode node) {
        // Passes this model as the change listener, so any label change on the file screen
        // triggers onLabelsChanged.
        ChooserSingleton.getInstance().showFragment(LabelFilesFragment.newInstance(node.getEntity(), this));
    }

    @Override
    public void onLabelsChanged(List<LabelMessage> labels, String file) {
        // Ignores both arguments and reloads every label.
        loadLabels();
    }
}
