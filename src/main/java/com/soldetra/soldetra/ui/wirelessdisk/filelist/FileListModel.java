/*
 * Holds the state shared by a screen's FileItems: the mode that FileItem.handleClick switches on,
 * observable flags for highlighting, checkboxes and the selected count, and abstract hooks for
 * clicks, count changes and icon binding. The nested listener interfaces are optional; FileItem
 * checks its owner with instanceof and skips the call when one is not implemented.
 */
package com.soldetra.soldetra.ui.wirelessdisk.filelist;

import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;
import android.widget.ImageView;

import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.entity.U9File;

import java.util.List;

public abstract class FileListModel extends BaseObservable {

    /**
     * Starts at 0; FileItem.handleClick acts on modes 0 to 3, and any other value makes clicks do
     * nothing.
     */
    protected int mMode;
    /**
     * FileItem.getBackgroundColor reads this together with each file's flag.
     */
    public final ObservableBoolean highlightEnabled = new ObservableBoolean(false);
    public final ObservableBoolean showCheckbox = new ObservableBoolean(false);
    public final ObservableInt selectedCount = new ObservableInt(0);
    public boolean pendingRefresh = false;

    public abstract void onItemClick(U9AbstractFile file);

    public void setMode(int i) {
        // Only the field changes; no property change is raised, so bound views are not told about
        // the new mode.
        if (mMode != i) {
            mMode = i;
        }
    }

    public int getMode() {
        return mMode;
    }

    public abstract void onCountChanged(final int count);

    /**
     * cornerRadius arrives in pixels, read by FileItem.loadIcon from a dimension resource.
     */
    public abstract void bindIcon(final ImageView view, U9AbstractFile file, int cornerRadius);

    public interface FolderOpenListener {
        public void onFolderOpened(FileItem file);
    }

    public interface FileOpenListener {
        public void onFileOpened(U9AbstractFile file);
    }

    public interface ItemSelectListener {
        public void onItemSelected(FileItem file);
    }

    public interface SelectionModeListener {
        public void onDeleteConfirmed(boolean permanently);
    }

    public interface RenameListener {
        public boolean onRenameCheck(U9AbstractFile file, String newName);

        public void onRename(U9AbstractFile file, String newName);
    }

    public interface SelectionCallback {
        public void onListChanged(List<U9File> list);

        public int getCategoryFilter();

        public void setCategoryFilter(int i);
    }

    public interface FileOperationListener {
        public void onFilesListed(List<U9File> list);

        public void onFilesChosen(U9File... fileArr);
    }

    public interface FileActionListener {
        public boolean isValidName(String newName, String oldName);

        public void onOpenPreview(Context context);

        public void onNameChanged(String newName, String oldName);
    }
}
