/*
 * Holds the observable fields that one recycle-list row binds to, filled once in the constructor
 * from the file path and its passed-day count. Toggling flips the row's selected flag and reports
 * the change to the owning FileListViewModel, which keeps the shared selection. Clicks toggle only
 * while the view model has marked the row selectable.
 */
package com.soldetra.soldetra.ui.wirelessdisk.filelist.model;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ObservableLong;
import android.view.View;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.utils.DisplayUtils;

/**
 * 回收站（无线网盘）文件列表项实体模型.
 */
public class FileItemModel {

    public ObservableField<String> name = new ObservableField<>("");
    public ObservableField<String> deadlineText = new ObservableField<>("");
    public ObservableField<String> path = new ObservableField<>("");
    public ObservableField<String> deadlineLimitText = new ObservableField<>(DisplayUtils.getString(R.string.text_recycler_deadline_limit_text, 30));
    public ObservableBoolean selected = new ObservableBoolean(false);
    public ObservableBoolean selectable = new ObservableBoolean(false);
    public ObservableBoolean exists = new ObservableBoolean(false);
    public ObservableInt depth = new ObservableInt(60);
    public ObservableLong size = new ObservableLong(0);

    private final FileListViewModel listModel;
    private final FileListViewModel viewModel;


    public FileItemModel(FileListViewModel viewModel, String filePath, Integer passedDays){
        this.listModel = this.viewModel = viewModel;
        U9File file = new U9File(filePath);

        // The count shown is 30 minus passedDays and is not clamped, so 12 gives 18 and 31 gives
        // -1. A null passedDays throws NullPointerException on unboxing.
        deadlineText.set(DisplayUtils.getString(R.string.text_recycler_deadline_text, 30 - passedDays));
        path.set(filePath);
        depth.set(file.getType());
        exists.set(file.exists());
        name.set(file.getName());
        size.set(file.getSize());
    }

    /**
     * The flag is flipped first, so select or deselect, which then call refreshState, count the
     * row in its new state.
     */
    public void toggle() {
        boolean oldValue = selected.get();
        selected.set(!oldValue);

        if (selected.get()) {
            viewModel.select(this);
        } else {
            viewModel.deselect(this);
        }
    }

    public void onClick(View v) {
        if (selectable.get())
            toggle();
    }
}
