/*
 * Wraps one file path as a row for a label's file list. The constructor builds a U9File from the
 * path and fills the observable fields from it once, with no later refresh. A click toggles
 * selection in select mode and otherwise opens the file through the WirelessDiskPreviewViewModel.
 * toggleSelected keeps the row's own flag and the view model's selection in step.
 */
package com.soldetra.soldetra.ui.wirelessdisk.labels.files;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ObservableLong;

import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.wirelessdisk.labels.model.WirelessDiskPreviewViewModel;
import com.soldetra.soldetra.utils.FileUtils;

public class LabelFileItem {
    private final U9File file;
    private final WirelessDiskPreviewViewModel listener;
    public ObservableInt fileType;
    public ObservableLong size;
    public ObservableField<CharSequence> sizeText;
    public ObservableField<String> name;
    public ObservableField<String> fileName;
    public ObservableBoolean selectMode;
    public ObservableBoolean selected;

    public LabelFileItem(String path, WirelessDiskPreviewViewModel listener) {
        file = new U9File(path);
        // Holds the full path given in, while fileName holds the name the U9File reports.
        name = new ObservableField<>(path);
        fileType = new ObservableInt(file.getType());
        size = new ObservableLong(file.getSize());
        sizeText = new ObservableField<>(FileUtils.getFileDetails(file));
        fileName = new ObservableField<>(file.getName());
        selectMode = new ObservableBoolean(false);
        selected = new ObservableBoolean(false);
        this.listener = listener;
    }

    public U9File getFile() {
        return file;
    }

    public void onItemClick(){
        // In select mode a click toggles selection and never opens the file.
        if (selectMode.get()) {
            toggleSelected();
        } else {
            listener.openFile(file);
        }
    }

    public void toggleSelected() {
        // The flag flips first, and then the row is added to or removed from the view model's
        // selection to match the new value.
        boolean select = !selected.get();
        selected.set(select);
        if (select) {
            listener.addSelected(this);
        } else {
            listener.removeSelected(this);
        }
    }
}
