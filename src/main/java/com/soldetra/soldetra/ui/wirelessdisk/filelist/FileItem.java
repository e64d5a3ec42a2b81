/*
 * Wraps one U9AbstractFile as a data-bound row that acts through its owning FileListModel. The
 * selectable and selected state live on the wrapped file, and each setter raises a property id so
 * that bound views refresh. handleClick chooses an action from the owner's mode and calls
 * whichever listener interfaces the owner implements, skipping any that it lacks. Date getters
 * split the last-modified time into calendar fields.
 */
package com.soldetra.soldetra.ui.wirelessdisk.filelist;

import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableFloat;
import android.support.annotation.ColorRes;
import android.widget.ImageView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.entity.U9Favorite;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.entity.U9RemoteFile;
import com.soldetra.soldetra.ui.entity.U9VirtualFolder;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.DateFileGroup;
import com.soldetra.soldetra.ui.wirelessdisk.browse.BaseFileBrowser;
import com.soldetra.soldetra.ui.wirelessdisk.chat.FileChooser;
import com.soldetra.soldetra.utils.DisplayUtils;
import com.soldetra.soldetra.utils.FileUtils;

import java.util.Calendar;

public abstract class FileItem extends BaseObservable {
    protected U9AbstractFile file;
    /**
     * Starts at 15 dp, converted to pixels once when the item is created.
     */
    public final ObservableFloat iconSize = new ObservableFloat(DisplayUtils.dpToPx(15));
    public final ObservableBoolean checked = new ObservableBoolean(false);
    protected FileListModel owner;
    private DateFileGroup fileManager;

    public FileItem(FileListModel owner, U9AbstractFile file) {
        super();
        this.owner = owner;
        this.file = file;
    }


    /**
     * The context is not used here; only leading and trailing whitespace is stripped from the
     * name.
     */
    public CharSequence getName(Context context) {
        return file.getName().trim();
    }

    public CharSequence getFileInfo(Context context) {
        return FileUtils.getFileDetails(file);
    }

    public void loadIcon(ImageView imageView) {
        // The corner radius is a dimension resource in pixels; only the four listed types reach
        // bindIcon, so any other file type leaves the ImageView as it was.
        int cornerRadius = imageView.getContext().getResources().getDimensionPixelSize(R.dimen.size_file_icon);
        if (file instanceof U9File) {
            owner.bindIcon(imageView, file, cornerRadius);
        } else if (file instanceof U9VirtualFolder) {
            owner.bindIcon(imageView, file, cornerRadius);
        } else if (file instanceof U9RemoteFile) {
            owner.bindIcon(imageView, file, cornerRadius);
        } else if (file instanceof U9Favorite) {
            owner.bindIcon(imageView, file, cornerRadius);
        }
    }

    public boolean isSelectable() {
        return file.isSelectable();
    }

    public void setSelectable(boolean selectable) {
        // Because the flag is stored on the file, another item wrapping the same file object reads
        // the same value; id 84 makes bound views re-read it.
        file.setSelectable(selectable);
        notifyPropertyChanged(84);
    }

    public boolean isSelected() {
        return file.isSelected();
    }

    public void setSelected(boolean selected) {
        file.setSelected(selected);
        notifyPropertyChanged(86);
    }

    public boolean isHidden() {
        return file.isFlagged();
    }

    @ColorRes
    public int getBackgroundColor() {
        // Highlighting needs both the owner's switch and the file's flag; with highlightEnabled
        // false, every row stays white.
        if (owner.highlightEnabled.get() && isHidden()) {
            return R.color.background_tip;
        }
        return R.color.background_white;
    }

    public U9AbstractFile getFile() {
        return file;
    }

    public void handleClick() {
        // In mode 0 an unknown-type entry goes to onItemClick, while other entries toggle
        // selection under a FileChooser or BaseFileBrowser owner and open as files under any other
        // owner.
        switch (owner.getMode()) {
            case 0:
                if (owner instanceof FileChooser || owner instanceof BaseFileBrowser) {
                    if (file.isUnknownType()) {
                        owner.onItemClick(file);
                    } else {
                        toggleSelection();
                    }
                } else {
                    if (file.isUnknownType()) {
                        owner.onItemClick(file);
                    } else {
                        openFile();
                    }
                }
                break;
            case 1:
                // A selected unknown-type entry is deselected. An unselected one toggles unless
                // the owner is a BaseFileBrowser with nothing selected: with selectedCount 0 it
                // goes to onItemClick, and with selectedCount 2 it joins the selection.
                if (file.isUnknownType()) {
                    if (isSelected()) {
                        toggleSelection();
                    } else {
                        if (owner instanceof BaseFileBrowser) {
                            int selectedCount = ((BaseFileBrowser) owner).selectedCount.get();
                            if (selectedCount > 0) {
                                toggleSelection();
                            } else {
                                owner.onItemClick(file);
                            }
                        } else {
                            toggleSelection();
                        }
                    }
                } else {
                    toggleSelection();
                }
                break;
            case 2:
                // Mode 2 opens every typed entry as a folder.
                if (file.isUnknownType()) {
                    owner.onItemClick(file);
                } else {
                    openFolder();
                }
                break;
            case 3:
                // Mode 3 reacts only to unknown-type entries, and any other mode value ignores the
                // click.
                if (file.isUnknownType()) {
                    owner.onItemClick(file);
                }
                break;
            default:
        }
    }

    public void toggleSelection() {
        // The selection flag is not changed here, because the listener decides it; id 86, the same
        // one setSelected raises, redraws the row either way.
        if (owner instanceof FileListModel.ItemSelectListener) {
            ((FileListModel.ItemSelectListener) owner).onItemSelected(this);
        }
        notifyPropertyChanged(86);
    }

    public void openFolder() {
        // The listener runs before the notifications, so bound properties are re-read after it has
        // handled the open.
        if (owner instanceof FileListModel.FolderOpenListener) {
            ((FileListModel.FolderOpenListener) owner).onFolderOpened(this);
        }
        notifyPropertyChanged(81);
        // property id 0 refreshes all bound properties
        notifyPropertyChanged(0);
    }

    private void openFile() {
        // If the owner is not a FileOpenListener, the click does nothing.
        if (owner instanceof FileListModel.FileOpenListener) {
            ((FileListModel.FileOpenListener) owner).onFileOpened(file);
        }
    }

    public int getYear() {
        long date = file.getLastModified();
        Calendar calendar = Calendar.getInstance();
        // The calendar uses the device's default time zone, so the fields follow local time; a
        // negative timestamp is read by its absolute value.
        calendar.setTimeInMillis(Math.abs(date));
        return calendar.get(Calendar.YEAR);
    }

    public int getMonth() {
        long date = file.getLastModified();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Math.abs(date));
        // Calendar.MONTH counts from 0, so adding 1 gives 1 for January and 12 for December.
        return calendar.get(Calendar.MONTH) + 1;
    }

    public int getDayOfMonth() {
        long date = file.getLastModified();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Math.abs(date));
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public void setFileManager(DateFileGroup fileManager) {
        this.fileManager = fileManager;
    }

    public DateFileGroup getFileManager() {
        return fileManager;
    }

    public String getSecondaryText() {
        return "";
    }

    /**
     * Base items leave a long click unhandled and opt out of share, delete and full width;
     * subclasses override these to enable them.
     */
    public boolean handleLongClick() {
        return false;
    }

    public boolean isFullWidth() {
        return false;
    }

    public boolean canShare() {
        return false;
    }

    public boolean canDelete() {
        return false;
    }


    @Override
    public boolean equals(Object object) {
        // Equality is identity only: two items wrapping the same file compare unequal, and null
        // never matches.
        if (object == null) {
            return false;
        }
        if (object == this) {
            return true;
        }
        return false;
    }

    public boolean isEnabled() {
        return true;
    }
}
