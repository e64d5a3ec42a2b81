package com.soldetra.soldetra.ui.wirelessdisk.filelist2;

import android.databinding.BaseObservable;
import android.databinding.ObservableField;

import com.soldetra.soldetra.ui.wirelessdisk.recent.DiskViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as a date header row: its title is the timestamp formatted by DiskViewUtils, and it keeps
 * the file items that SelectionManager.buildItems places under it.
 */
public class DateGroup extends BaseObservable {
    public ObservableField<String> title = new ObservableField<>();
    private List<DiskFileItem> items = new ArrayList<>();
    private final long timestamp;

    public DateGroup(SelectionManager manager, long timestamp) {
        this.title.set(DiskViewUtils.formatTimestamp(timestamp));
        this.timestamp = timestamp;
    }

    public void addItem(DiskFileItem item) {
        items.add(item);
    }
}
