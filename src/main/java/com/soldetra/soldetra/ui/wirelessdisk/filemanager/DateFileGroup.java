/*
 * Header item that groups the files of one date in the file list. It takes the full row width,
 * keeps its own list of child items and its own selected flag, and shows a relative date label as
 * secondary text. Whether it can be selected follows the owning model's checkbox switch rather
 * than any stored value.
 */
package com.soldetra.soldetra.ui.wirelessdisk.filemanager;

import android.text.format.DateUtils;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.db.util.TimeFormatter;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileListModel;
import com.soldetra.soldetra.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class DateFileGroup extends FileItem {

    @Override
    public void setSelectable(boolean selectable) {
        super.setSelectable(selectable);
    }

    @Override
    public boolean isSelectable() {
        // This reads the owner's showCheckbox, so a value passed to setSelectable does not change
        // what this getter returns.
        return owner.showCheckbox.get();
    }

    private boolean selected;

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        // Observers are notified so views bound to this item pick up the new selection state.
        notifyPropertyChanged(86);
    }

    @Override
    public boolean isFullWidth() {
        return true;
    }

    /**
     * Filled through addChild. getChildren hands out this same list, so callers that change it
     * change the group.
     */
    private List<FileItem> children = new ArrayList<>();

    public void addChild(FileItem child) {
        children.add(child);
    }

    public List<FileItem> getChildren() {
        return children;
    }

    public DateFileGroup(FileListModel fileListModel, U9AbstractFile file) {
        super(fileListModel, file);
    }

    @Override
    public String getSecondaryText() {
        // The checks run from most to least specific. A file modified today reads as "today", not
        // as a weekday date. A date earlier in the current year gets the week-date format, and
        // anything older also gets the year.
        long lastModified = file.getLastModified();

        if (DateUtils.isToday(lastModified)) {
            return DisplayUtils.getString(R.string.text_time_today);
        } else if (TimeFormatter.isYesterday(lastModified)) {
            return DisplayUtils.getString(R.string.text_time_last_day);
        }
        if (TimeFormatter.isSameYear(lastModified)) {
            return TimeFormatter.formatWeekDate(lastModified);
        }
        return TimeFormatter.formatWeekYearDate(lastModified);
    }
}
