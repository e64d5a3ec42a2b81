/*
 * Shows favorites as a browsable list. Clicking a folder favorite (type 1) pushes its path and
 * refreshes. An item favorite (type 2) opens either through the file manager or as a file.
 * updateList rebuilds `files` on a background thread from one of three sources, restores selection
 * flags by path, then calls notifyDataChanged, which sorts the files and wraps each in a
 * FavoriteItem. Selection mode is mode 5. Entering or leaving it toggles checkboxes, notifies each
 * item with property 84, and starts or exits the file manager's move mode.
 */
package com.soldetra.soldetra.ui.wirelessdisk.filemanager.browse;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.sharefiles.service.FileShareTasks;
import com.soldetra.soldetra.ui.MyApplication;
import com.soldetra.soldetra.ui.adapter.FavoriteManager;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.entity.U9Favorite;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.widget.InputDialog;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.view.FileListView;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileListModel;
import com.soldetra.soldetra.utils.FileUtils2;
import com.soldetra.soldetra.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a special presenter which doesn't contain any tabs. <br>
 * Favorites are managed by {@link FavoriteManager}.
 */
public class FavoritePage extends AbstractFileManagerPresenter {
    /**
     * Set in the constructor from the application context. Used to list, check, create and delete
     * favorites.
     */
    private FavoriteManager favoriteManager;

    @Override
    public void attachView(FileListView contentView) {
        super.attachView(contentView);
        refreshAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, not only the first one.
        reload(false);
    }

    @Override
    public void onItemClick(U9AbstractFile file) {
        if (file instanceof U9Favorite) {
            U9Favorite fav = (U9Favorite) file;
            // A folder favorite is pushed onto the path stack as a remote directory entry before
            // the refresh.
            if (fav.getFavoriteType() == 1) {
                pushPath(com.soldetra.soldetra.ui.entity.FileItem.remoteDirectory(fav.getPath(), fav.getName()));
                refreshAll();
            } else if (fav.getFavoriteType() == 2) {
                // The file is built from getItemPath, not getPath. Unknown types go to
                // fileManager.openFavorite with the whole favorite; the others open as a file.
                final U9File file1 = new U9File(fav.getItemPath());
                if (file1.isUnknownType()) {
                    fileManager.openFavorite(fav);
                } else {
                    onFileOpened(file1);
                }
            }
        }
    }

    public boolean canCreateFolder() {
        // Folders can be created only below the root, where the path stack holds more than one
        // entry.
        return pathStack.size() > 1;
    }

    @Override
    public void updateList(boolean clean, List<? extends U9AbstractFile> selectedFiles) {
        // editable marks the page busy; notifyDataChanged clears it when the new items are
        // applied.
        if (clean) editable.set(true);

        final List<? extends U9AbstractFile> selectedList = selectedFiles;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reload the list and restore the selected state
                com.soldetra.soldetra.ui.entity.FileItem currentDir = getCurrentDir();
                // The source depends on the current directory. Remote entries list from
                // favoriteManager, file entries list the local path (honouring the show-all
                // setting), and directory entries use searchResults. If none of these match, files
                // keeps its previous value.
                if (currentDir.isRemote()) {
                    files = favoriteManager.listChildren(currentDir.getPath());
                } else if (currentDir.isFile()) {
                    final boolean showHidden = fileManager.isShowAllFiles();
                    // This local list shadows the field, which is why the assignment below goes
                    // through FavoritePage.this.
                    final List<U9AbstractFile> files = new ArrayList<U9AbstractFile>();
                    for (String tmp : FileShareTasks.listFiles2(getCurrentPath(), showHidden)) {
                        U9File file = new U9File(tmp);
                        files.add(file);
                    }
                    FavoritePage.this.files = files;
                } else if (currentDir.isDirectory()) {
                    files = searchResults;
                }
                // Uses the same monitor as the synchronized notifyDataChanged and selectAll, so
                // these steps don't interleave with them. For each previously selected entry, the
                // first new file with the same path takes its flag. For example, a selected "/a"
                // marks the new "/a" as selected; paths with no match are skipped.
                synchronized (FavoritePage.this) {
                    if (selectedList != null) {
                        for (U9AbstractFile selected : selectedList) {
                            for (U9AbstractFile file : files) {
                                if (TextUtils.equals(selected.getPath(), file.getPath())) {
                                    file.setSelected(selected.isSelected());
                                    break;
                                }
                            }
                        }
                    }

                    // Notify data changed
                    notifyDataChanged();
                }
            }
        }).start();
    }

    @Override
    public synchronized void notifyDataChanged() {
        // Runs on the caller's thread, which is the background thread when called from updateList.
        // Items follow the order set by getSortMode.
        FileUtils2.sortFiles(files, getSortMode());
        final List<FileItem> newItems = new ArrayList<FileItem>();
        for (U9AbstractFile file : files) {
            FileItem item = new FavoriteItem(this, file);
            newItems.add(item);
        }
        items = newItems;
        notifyPropertyChanged(26);
        notifyPropertyChanged(32);
        editable.set(false);
    }

    @Override
    public void enterSelectionMode() {
        // Only mode 0 switches to mode 5 and shows checkboxes. Move mode is started even when
        // already in another mode.
        if (getMode() == 0) {
            setMode(5);
            showCheckbox.set(true);
            for (FileItem item : items) {
                item.notifyPropertyChanged(84);
            }
        }

        if (fileManager != null) {
            fileManager.startMoveMode();
        }
    }

    @Override
    public void onItemSelected(FileItem fileItem) {
        // The count is adjusted before the toggle. Selecting the first item enters selection mode,
        // and the new count is passed to setSelectedCount.
        int selectedCount = this.selectedCount.get();
        // Worked example: with a count of 2, tapping an unselected item gives 3 and tapping a
        // selected one gives 1. From 0, selecting first enters selection mode, then the count
        // becomes 1.
        if (fileItem.isSelected()) {
            --selectedCount;
        } else {
            if (selectedCount == 0) enterSelectionMode();
            ++selectedCount;
        }
        fileItem.setSelected(!fileItem.isSelected());
        this.selectedCount.set(selectedCount);
        fileManager.setSelectedCount(selectedCount);
    }

    @Override
    public synchronized void selectAll() {
        // canSelectAll picks the direction. Selecting sets the count to files.size() and clearing
        // sets it to 0, then every item gets the same flag.
        final boolean select = canSelectAll();
        final int selectedCount = select ? files.size() : 0;
        this.selectedCount.set(selectedCount);
        fileManager.setSelectedCount(selectedCount);
        for (FileItem item : items) {
            item.setSelected(select);
        }
    }

    @Override
    public void exitSelectionMode() {
        // Returns early unless in mode 5, so repeated calls leave state and move mode alone.
        if (getMode() != 5) {
            return;
        }
        setMode(0);
        clearSelection();
        showCheckbox.set(false);
        for (FileItem item : items) {
            item.notifyPropertyChanged(84);
        }

        if (fileManager != null) {
            fileManager.exitMoveMode();
        }
    }

    /**
     * Only U9Favorite entries are deleted; other selected entries are ignored. The selection is
     * read before exitSelectionMode clears it.
     */
    public void deleteSelectedFavorites() {
        List<U9AbstractFile> selectedFiles = getSelectedFiles();
        for (U9AbstractFile file : selectedFiles) {
            if (file instanceof U9Favorite) {
                favoriteManager.deleteFavorite((U9Favorite) file);
            }
        }
        reload(false);

        exitSelectionMode();
    }

    /**
     * Shows a dialog to create a favorite folder under the current path. The
     * user must enter a valid, unused name.
     */
    void showNewFolderDialog(final Context context) {
        final InputDialog.InputDialogBuilder dialog = new InputDialog.InputDialogBuilder(context);
        dialog.setTitle(R.string.title_file_manager_new_favorite_dialog);
        dialog.setNegativeButton(R.string.btn_common_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setPositiveButton(R.string.btn_disk_new_folder_create, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed name is checked in order: empty, length, legal characters, then an
                // existing path. Each failure shows a toast and keeps the dialog open.
                String name = dialog.getInput().trim();
                // Error detection
                if (name.isEmpty()) {
                    ToastHelper.getInstance().showMessage(R.string.label_file_manager_new_favorite_folder_error_empty_name);
                    return;
                }
                if (!FileUtils2.isNameWithinLimit(name)) {
                    ToastHelper.getInstance().showMessage(
                            R.string.label_file_manager_new_favorite_folder_error_too_long_remote);
                    return;
                }
                if (!FileUtils2.isValidFileName(name)) {
                    ToastHelper.getInstance().showMessage(R.string.label_file_manager_new_favorite_folder_error_illegal_remote);
                    return;
                }
                // For example, current path "/work" and name "docs" give "/work/docs".
                String path = getCurrentPath() + "/" + name;
                if (favoriteManager.exists(path)) {
                    ToastHelper.getInstance().showMessage(R.string.label_file_manager_new_favorite_folder_error_existed_remote);
                    return;
                }
                // The dialog closes before the create call. The result is reported by toast, and
                // the list reloads in both cases.
                dialog.dismiss();

                // Create folder
                boolean createResult = favoriteManager.createFavorite(path, name);
                if (createResult) ToastHelper.getInstance().showMessage(R.string.label_file_manager_new_favorite_folder_success);
                else ToastHelper.getInstance().showMessage(R.string.label_file_manager_new_favorite_folder_failed);
                reload(false);
            }
        });
        dialog.showDialog();
    }

    @Override
    public void research(String word) {
    }

    public boolean isFavoriteRoot() {
        // Always true, so a FavoriteItem long click on this page always selects the item.
        return true;
    }

    @Override
    public boolean canNavigateUp() {
        return true;
    }

    @Override
    public boolean isSearchActive() {
        return true;
    }

    @Override
    public boolean isSelectionActive() {
        return false;
    }

    public void beforeSearchStart() {
    }

    @Override
    public void stopSearchUi() {
    }

    protected FavoritePage() {
        // The base is built with a null context and manager and category 0. That is why
        // fileManager is null-checked before use in the selection-mode methods.
        super(null, null, 0);
        favoriteManager = FavoriteManager.getInstance(MyApplication.getAppContext());
    }

    private static class FavoriteItem extends FileItem {

        FavoriteItem(FileListModel owner, U9AbstractFile favorite) {
            super(owner, favorite);
        }

        @Override
        public CharSequence getFileInfo(Context context) {
            // Only folder favorites show a size in the folder-size format; other entries use the
            // base info.
            if (file instanceof U9Favorite && ((U9Favorite) file).getFavoriteType() == 1) {
                return StringUtils.format(context.getString(R.string.msg_send_file_folder_size), file.getSize());
            } else {
                return super.getFileInfo(context);
            }
        }

        @Override
        public boolean isSelectable() {
            // Items can be selected only while checkboxes are shown.
            if (!owner.showCheckbox.get()) return false;
            return super.isSelectable();
        }

        @Override
        public boolean handleLongClick() {
            if (owner instanceof FavoritePage && ((FavoritePage) owner).isFavoriteRoot()) {
                ((FavoritePage) owner).onItemSelected(this);
                return true;
            } else {
                return false;
            }
        }
    }
}
