/*
 * Runs a folder picker that chooses where a set of source paths should go. A stack of directory
 * entries forms the breadcrumb trail: init pushes the root at the bottom, and the top entry is the
 * folder on screen. Each navigation pushes onto or trims this stack, then refreshAll rebuilds the
 * crumbs, clears the selection and reloads the listing. With action 3 listings come from
 * FavoriteManager; otherwise they come from the file system, behind a virtual root that lists
 * storage locations. Confirming validates the chosen folder against every source and reports an
 * Intent through ResultCallback before closing the chooser.
 */
package com.soldetra.soldetra.ui.wirelessdisk.choosepath;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.ObservableArrayList;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableList;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.sharefiles.model.FileStore;
import com.soldetra.soldetra.sharefiles.service.FileShareTasks;
import com.soldetra.soldetra.ui.adapter.FavoriteManager;
import com.soldetra.soldetra.ui.adapter.ImageLoader;
import com.soldetra.soldetra.ui.adapter.PreferenceStore;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.entity.U9Favorite;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.manager.FileQueryManager;
import com.soldetra.soldetra.ui.widget.InputDialog;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.ui.widget.ViewBindingAdapters;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.CategoryItem;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileListModel;
import com.soldetra.soldetra.ui.wirelessdisk.popup.ChooserSingleton;
import com.soldetra.soldetra.ui.wirelessdisk.popup.RenameDialog;
import com.soldetra.soldetra.ui.wirelessdisk.server.ShareFileItem;
import com.soldetra.soldetra.utils.FileUtils2;
import com.soldetra.soldetra.utils.MediaFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ChoosePathViewModel extends FileListModel implements FileListModel.FileActionListener, FileListModel.ItemSelectListener {

    private Context mContext;

    public final ObservableBoolean loading = new ObservableBoolean(false);

    /**
     * Operation code: 1 and 2 choose copy and move titles, and 3 switches all listings to
     * favorites. The constructor overwrites this default.
     */
    private int action = 2;
    private List<String> sourcePaths;
    /**
     * Breadcrumb stack. Index 0 is the root pushed by init and the last entry is the folder shown,
     * so it must not be empty once init has run.
     */
    private List<com.soldetra.soldetra.ui.entity.FileItem> pathStack = new ArrayList<>();
    /**
     * Raw entries of the shown folder; selection state is read from these, not from fileItems.
     */
    private List<? extends U9AbstractFile> files = new ArrayList<>();
    private List<CategoryItem> items = new ArrayList<>();
    /**
     * Row wrappers built from files by refreshFiles, one per entry in the same sorted order.
     */
    private List<? extends FileItem> fileItems = new ArrayList<>();
    private boolean hasSdcard = false;
    private String sdcardRoot;
    private String externalRoot;
    private ImageLoader imageLoader;
    private ResultCallback resultCallback;
    private ChoosePathView view;
    private FavoriteManager diskManager;

    /**
     * Scroll position saved per folder path, so going back to a folder restores where its list
     * was.
     */
    private Map<String, ViewBindingAdapters.ScrollPosition> pageStates = new HashMap<>();

    public ChoosePathViewModel(int action, List<String> sourcePaths, ResultCallback resultCallback) {
        this.action = action;
        this.sourcePaths = sourcePaths;
        files = new ArrayList<>();
        pathStack = new ArrayList<>();
        this.resultCallback = resultCallback;
    }

    /**
     * Must run before any method that reads the current path. In local mode, the mounted volume at
     * index 1, if there is one, is taken as the card. The pushed root "/" is virtual: loadFileList
     * builds its listing instead of reading the disk.
     */
    public void init(Context context, ChoosePathView v) {
        mContext = context;
        view = v;
        if (this.action == 3) {
            diskManager = FavoriteManager.getInstance(mContext);
            files = diskManager.listChildren("/");
            pushPath(com.soldetra.soldetra.ui.entity.FileItem.remoteDirectory("/", mContext.getString(R.string.label_file_manager_favorite)));
        } else {
            externalRoot = Environment.getExternalStorageDirectory().getPath();
            List<String> paths = MediaFileUtils.getMountedVolumes(mContext);
            if (paths.size() > 1) {
                hasSdcard = true;
                sdcardRoot = paths.get(1);
            } else {
                hasSdcard = false;
            }
            pushPath(com.soldetra.soldetra.ui.entity.FileItem.fromPathAndName("/", mContext.getString(R.string.btn_file_manager_phone)));
        }
        refreshAll();
    }

    /**
     * Reloads without the spinner, carrying the current selection over to the fresh entries.
     */
    public void onResume() {
        loadFiles(false);
    }

    public void onPause() {
    }

    /**
     * Each source is checked in turn, and the first failure shows a toast and returns without
     * answering or closing. A target equal to a source's own parent folder is refused first.
     * sourcePaths must be non-null and an ArrayList, since it is cast for the extras.
     */
    public void confirmChoose() {
        File target = new File(currentPath());
        String targetPath = target.getPath();
        for (String path : sourcePaths) {
            File src = new File(path);
            if (TextUtils.equals(src.getParent(), targetPath)) {
                ToastHelper.getInstance().showMessage(R.string.msg_choose_path_choose_same_path);
                return;
            }
            // the target must not lie inside a chosen source directory
            if (src.isDirectory() && (targetPath + "/").startsWith(src.getPath() + "/")){
                ToastHelper.getInstance().showMessage(R.string.msg_choose_path_choose_child);
                return;
            }
        }
        // With no callback nothing is reported, but the chooser still closes below.
        if (resultCallback != null) {
            Intent data = new Intent();
            data.putExtra("Action", action);
            data.putExtra("ChosenPath", targetPath);
            data.putStringArrayListExtra("SourcePath", (ArrayList<String>)sourcePaths);
            resultCallback.onResult(Activity.RESULT_OK, data);
        }
        // The picker is the top page of the main screen's stack; it closes once it has answered.
        ChooserSingleton.getInstance().close();
    }

    /**
     * Reports RESULT_CANCELED with no data, then closes the chooser the same way confirmChoose
     * does.
     */
    public void cancelChoose() {
        if (resultCallback != null) {
            resultCallback.onResult(Activity.RESULT_CANCELED, null);
        }
        ChooserSingleton.getInstance().close();
    }

    public boolean canGoBack() {
        return pathStack.size() > 1;
    }

    /**
     * Pops one level through onCountChanged. With three entries it passes position 1, which
     * removes index 2 and leaves two. With only the root left it cancels the whole picker instead.
     */
    public void goBack() {
        if (pathStack.size() > 1) {
            onCountChanged(pathStack.size() - 2);
        } else {
            cancelChoose();
        }
    }

    public void onClickBack() {
        if (canGoBack()) {
            goBack();
        } else {
            cancelChoose();
        }
    }

    public void onConfirmClick() {
        confirmChoose();
    }

    public void onCancelClick() {
        cancelChoose();
    }

    /**
     * Any code other than 1, 2 or 3 falls back to the generic choose title.
     */
    public int getTitleRes() {
        switch (action) {
            case 1:
                return R.string.title_disk_file_action_copy_to;
            case 2:
                return R.string.title_disk_file_action_move_to;
            case 3:
                return R.string.title_disk_file_action_favorite_to;
            default:
                return R.string.title_disk_file_action_choose_to;
        }
    }

    /**
     * Only copy has its own success text; move and every other code share the move message.
     */
    public int getSuccessRes() {
        switch (action) {
            case 1:
                return R.string.label_file_copy_ok;
            case 2:
                return R.string.label_file_move_ok;
            default:
                return R.string.label_file_move_ok;
        }
    }

    /**
     * Called with a breadcrumb index; keeps entries 0 through position, removing from the top
     * down. A position at or past the last index removes nothing but still reloads.
     */
    @Override
    public void onCountChanged(int position) {
        for (int i = pathStack.size() - 1; i > position; i--) {
            pathStack.remove(i);
        }
        refreshAll();
    }

    /**
     * Opening a folder row pushes its path and name as the new top of the stack.
     */
    @Override
    public void onItemClick(U9AbstractFile item) {
        pushPath(com.soldetra.soldetra.ui.entity.FileItem.fromPathAndName(item.getPath(), item.getName()));
        refreshAll();
    }

    public void pushPath(com.soldetra.soldetra.ui.entity.FileItem root) {
        pathStack.add(root);
    }

    /**
     * Breadcrumbs are rebuilt first, the old rows are then deselected, and only after that is the
     * new folder listed with the spinner shown.
     */
    public void refreshAll() {
        refreshPath();
        clearSelection();
        loadFiles(true);
        notifyPropertyChanged(31);
        notifyPropertyChanged(15);
    }

    /**
     * Rebuilds the whole breadcrumb list, giving each entry its stack index, then asks the screen
     * to scroll to the last crumb. Before init the view is null and the scroll is skipped.
     */
    public void refreshPath() {
        int count = pathStack.size();
        ObservableList<CategoryItem> tmp = new ObservableArrayList<>();
        for (int i = 0; i < count; i++) {
            ShareFileItem item = new ShareFileItem(this, pathStack.get(i), i);
            tmp.add(item);
        }
        items = tmp;

        if (view != null) {
            view.scrollToBottom();
        }

        notifyPropertyChanged(73);
    }

    public List<CategoryItem> getItems() {
        return items;
    }

    /**
     * Sorts files in place by the fixed type from getSortType, then wraps each entry so rows get
     * picker-specific details, icons and enabled state.
     */
    private void refreshFiles() {
        FileUtils2.sortFiles(files, getSortType());
        ArrayList<FileItem> tmp = new ArrayList<>();
        for (U9AbstractFile file : files) {
            FileItem item = new ChooseFileItem(this, file);
            tmp.add(item);
        }
        fileItems = tmp;
        notifyPropertyChanged(26);
        notifyPropertyChanged(32);
    }

    public List<? extends FileItem> getFileItems() {
        return fileItems;
    }

    /**
     * Snapshots the selected entries before the listing is replaced, so loadFileList can copy
     * their flags onto the fresh entries.
     */
    public void loadFiles(boolean loading) {
        List<? extends U9AbstractFile> selected = getSelectedFiles();
        loadFileList(loading, selected);
    }

    /**
     * The spinner flag is raised and cleared only when loading is true, so silent reloads leave it
     * alone.
     */
    public void loadFileList(boolean loading, List<? extends U9AbstractFile> selected) {
        if (loading) {
            this.loading.set(true);
        }
        if (this.action == 3) {
            files = diskManager.listChildren(currentPath());
        } else {
            List<U9AbstractFile> temp = new ArrayList<>();
            // At the virtual root no directory is read. Four fixed entries are built instead, or
            // three without a card; each is tagged so ChooseFileItem can pick its details and
            // icon, and none is selectable.
            if (currentPath().equals("/")) {
                U9File externalStorage = new U9File(externalRoot, mContext.getString(R.string.label_file_chooser_internal_storage));
                externalStorage.setTag("External");
                externalStorage.setSelectable(false);
                temp.add(externalStorage);
                if (hasSdcard) {
                    U9File sdcardStorage = new U9File(sdcardRoot, mContext.getString(R.string.label_file_chooser_sdcard_storage));
                    sdcardStorage.setTag("Sdcard");
                    sdcardStorage.setSelectable(false);
                    temp.add(sdcardStorage);
                }
                U9File u9Disk = new U9File(FileStore.currentDir, mContext.getString(R.string.label_my_disk_name));
                u9Disk.setTag("U9Disk");
                u9Disk.setSelectable(false);
                temp.add(u9Disk);
                // A fixed download folder under external storage; the same path is rebuilt below
                // to recognise when the user is inside it.
                String chatFilePath = Environment.getExternalStorageDirectory()+"/Tencent/MicroMsg/Download";
                U9File fileOther = new U9File(chatFilePath, mContext.getString(R.string.label_disk_category_other_app));
                fileOther.setTag("TAG_OTHER_APP");
                fileOther.setSelectable(false);
                temp.add(fileOther);
            } else {
                boolean showHidden = PreferenceStore.getInstance().isShowAllFiles();
                String chatFilePath = Environment.getExternalStorageDirectory()+"/Tencent/MicroMsg/Download";
                if (currentPath().equals(chatFilePath)) {
                    // Inside that folder the show-hidden preference applies as elsewhere, but some
                    // empty folders are filtered out.
                    for (String item : FileShareTasks.listFiles2(currentPath(), showHidden)) {
                        File file = new File(item);
                        // skip empty folders whose names are long digit strings
                        if (file.isDirectory() && (file.listFiles() == null || file.listFiles().length == 0)
                                && file.getName().length() >= 8 && Pattern.matches("\\d+", file.getName())) {
                            continue;
                        }
                        U9File item2 = new U9File(item);
                        // Selection is carried over by path. The matched entry is removed from the
                        // snapshot so later names scan fewer entries, and the loop breaks at once
                        // so the removal does not disturb the iteration. The snapshot is a fresh
                        // list, so files is untouched.
                        if (selected != null) {
                            for (U9AbstractFile u9AbstractFile : selected) {
                                if (TextUtils.equals(item, u9AbstractFile.getPath())) {
                                    item2.setSelected(u9AbstractFile.isSelected());
                                    selected.remove(u9AbstractFile);
                                    break;
                                }
                            }
                        }
                        temp.add(item2);
                    }
                } else {
                    for (String item : FileShareTasks.listFiles2(currentPath(), showHidden)) {
                        U9File item2 = new U9File(item);
                        if (selected != null) {
                            for (U9AbstractFile u9AbstractFile : selected) {
                                if (TextUtils.equals(item, u9AbstractFile.getPath())) {
                                    item2.setSelected(u9AbstractFile.isSelected());
                                    selected.remove(u9AbstractFile);
                                    break;
                                }
                            }
                        }
                        temp.add(item2);
                    }
                }

            }
            files = temp;
        }
        // Recounted from the new entries, so selections whose paths are gone drop out of the
        // count.
        selectedCount.set(getSelectedFiles().size());
        refreshFiles();
        if (loading) {
            this.loading.set(false);
        }
    }

    /**
     * Tapping a selected row deselects it. Tapping another row first clears all rows when anything
     * is selected, so at most one row stays selected.
     */
    @Override
    public void onItemSelected(FileItem item) {
        int count = selectedCount.get();
        if (item.isSelected()) {
            item.setSelected(false);
        } else {
            if (!getSelectedFiles().isEmpty()) {
                for (FileItem item2 : fileItems) {
                    item2.setSelected(false);
                }
            }
            item.setSelected(true);
        }
        selectedCount.set(count);
        notifyPropertyChanged(82);
    }

    /**
     * Clears the flags on the current rows and zeroes the count; refreshAll calls it before
     * listing a new folder.
     */
    public void clearSelection() {
        selectedCount.set(0);
        for (FileItem item : fileItems) {
            item.setSelected(false);
        }
        notifyPropertyChanged(82);
    }

    /**
     * Builds a new list on each call, which lets loadFileList remove matches from it freely.
     */
    public List<? extends U9AbstractFile> getSelectedFiles() {
        List<U9AbstractFile> files = new ArrayList<>();
        for (U9AbstractFile f : this.files) {
            if (f.isSelected()) {
                files.add(f);
            }
        }
        return files;
    }

    public int getSortType() {
        return 3;
    }

    /**
     * Favorites mode asks for a new favorite name; local mode opens RenameDialog on the current
     * folder.
     */
    public void onAddClick(Context context) {
        if (action == 3) {
            showNewFavoriteDialog(context);
        } else {
            onOpenPreview(context);
        }
    }

    /**
     * In favorites mode a back control is offered even at the root.
     */
    public boolean hasBack() {
        if (action == 3) {
            return true;
        }
        return pathStack.size() > 1;
    }

    private String currentPath() {
        return currentItem().getPath();
    }

    /**
     * Top of the stack; an empty stack makes this throw, which is why init must run first.
     */
    private com.soldetra.soldetra.ui.entity.FileItem currentItem() {
        return pathStack.get(pathStack.size() - 1);
    }

    @Override
    public void onOpenPreview(Context context) {
        RenameDialog.show(context, this, currentItem().getPath());
    }

    /**
     * Existence is checked before length, so a taken name reports the exists message even if it is
     * also too long. Each failure shows one toast and returns false.
     */
    @Override
    public boolean isValidName(String dir, String name) {
        File file = new File(dir + "/" + name);

        if (file.exists()) {
            ToastHelper.getInstance().showMessage(R.string.msg_disk_new_folder_error_exist);
            return false;
        } else if (!FileUtils2.isNameWithinLimit(file.getPath())) {
            ToastHelper.getInstance().showMessage(R.string.msg_disk_file_rename_error_too_long);
            return false;
        } else {
            return true;
        }
    }

    /**
     * mkdirs also creates any missing parent folders; on success the parent folder is rescanned.
     * The list reloads silently whether or not creation worked.
     */
    @Override
    public void onNameChanged(String dir, String name) {
        File target = new File(dir + "/" + name);
        if (target.mkdirs()) {
            FileQueryManager.getInstance().scanPath(dir);
            ToastHelper.getInstance().showMessage(R.string.msg_disk_new_folder_success);
        } else {
            ToastHelper.getInstance().showMessage(R.string.msg_disk_new_folder_failed);
        }
        loadFiles(false);
    }

    /**
     * The ImageLoader singleton is fetched on first use and then reused.
     */
    @Override
    public void bindIcon(ImageView icon, U9AbstractFile file, int position) {
        if (this.imageLoader == null) {
            this.imageLoader = ImageLoader.getInstance();
        }
        imageLoader.display(icon, file, position);
    }

    /**
     * Returns the stored position for the current folder. An empty path or an unvisited folder
     * gets a fresh position 0, which is not stored.
     */
    public ViewBindingAdapters.ScrollPosition getScrollPosition() {
        if (TextUtils.isEmpty(currentPath())) {
            return new ViewBindingAdapters.ScrollPosition(0);
        }
        ViewBindingAdapters.ScrollPosition state = null;
        String path = currentPath();
        if (pageStates != null && path != null && pageStates.containsKey(path)) {
            state = pageStates.get(path);
        }
        if (state == null) {
            state = new ViewBindingAdapters.ScrollPosition(0);
        }
        return state;
    }

    /**
     * Stores the list position under the current folder path, replacing any earlier value.
     */
    public void setScrollPosition(ViewBindingAdapters.ScrollPosition state) {
        if (currentPath() == null) {
            return;
        }
        pageStates.put(currentPath(), state);
    }

    /**
     * The create button checks the trimmed name in order: empty, too long, illegal, already
     * present. Each failure shows a toast and keeps the dialog open; only a free name dismisses it
     * before creating. For example, path /Work with input " Docs " gives /Work/Docs. The list
     * reloads after success or failure.
     */
    public void showNewFavoriteDialog(Context context) {
        final InputDialog.InputDialogBuilder builder = new InputDialog.InputDialogBuilder(context);
        builder.setTitle(R.string.title_file_manager_new_favorite_dialog);
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.btn_common_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.cancel();
            }
        });
        builder.setPositiveButton(R.string.btn_disk_new_folder_create, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = builder.getInput().trim();
                if (name.isEmpty()) {
                    ToastHelper.getInstance().showMessage(R.string.label_file_manager_new_favorite_folder_error_empty_name);
                } else {
                    if (!FileUtils2.isNameWithinLimit(name)) {
                        ToastHelper.getInstance().showMessage(R.string.label_file_manager_new_favorite_folder_error_too_long_remote);
                        return;
                    }
                    if (!FileUtils2.isValidFileName(name)) {
                        ToastHelper.getInstance().showMessage(R.string.label_file_manager_new_favorite_folder_error_illegal_remote);
                        return;
                    }
                    String path = currentPath() + "/" + name;
                    if (diskManager.exists(path)) {
                        ToastHelper.getInstance().showMessage(R.string.label_file_manager_new_favorite_folder_error_existed_remote);
                    } else {
                        builder.dismiss();
                        if (diskManager.createFavorite(path, name)) {
                            ToastHelper.getInstance().showMessage(R.string.label_file_manager_new_favorite_folder_success);
                        } else {
                            ToastHelper.getInstance().showMessage(R.string.label_file_manager_new_favorite_folder_failed);
                        }
                        loadFiles(false);
                    }
                }
            }
        });
        builder.showDialog();
    }

    /**
     * Row wrapper that swaps in custom details and a folder icon for the tagged virtual-root
     * entries.
     */
    public static class ChooseFileItem extends FileItem {
        ChooseFileItem(FileListModel model, U9AbstractFile file) {
            super(model, file);
        }

        /**
         * Storage roots show used and free space from StatFs. Block size 4096 with 1000 blocks,
         * 250 of them available, gives used 750 × 4096 = 3,072,000 bytes and free 1,024,000 bytes.
         * The disk and other-app roots show their folder size, and untagged entries use the
         * parent's text.
         */
        @Override
        public CharSequence getFileInfo(Context context) {
            if (this.file.getTag() != null) {
                if (this.file.getTag().equals("External") || this.file.getTag().equals("Sdcard")) {
                    File file = new File(this.file.getPath());
                    StatFs statFs = new StatFs(file.getPath());
                    long blockSize = statFs.getBlockSize();
                    long totalBlocks = statFs.getBlockCount();
                    long availableBlocks = statFs.getAvailableBlocks();
                    return context.getString(R.string.label_disk_file_details_root_folder_info, new Object[]{FileUtils2.formatSize((totalBlocks - availableBlocks) * blockSize), FileUtils2.formatSize(availableBlocks * blockSize)});
                } else if (this.file.getTag().equals("U9Disk")) {
                    long size = FileUtils2.getDirectorySize(new File(file.getPath()));
                    return context.getString(R.string.label_disk_file_details_disk_folder_info, FileUtils2.formatSize(size));
                } else if (this.file.getTag().equals("TAG_OTHER_APP")) {
                    long size = FileUtils2.getDirectorySize(new File(file.getPath()));
                    return context.getString(R.string.label_disk_file_details_disk_folder_info, FileUtils2.formatSize(size));
                }
            }
            return super.getFileInfo(context);
        }

        /**
         * Entries with any of the four tags get the folder icon; all others load their icon
         * normally.
         */
        @Override
        public void loadIcon(ImageView icon) {
            if (this.file.getTag() == null || (!this.file.getTag().equals("External") && !this.file.getTag().equals("Sdcard") && !this.file.getTag().equals("TAG_OTHER_APP") && !this.file.getTag().equals("U9Disk"))) {
                super.loadIcon(icon);
            } else {
                icon.setImageResource(R.drawable.icon_file_folder);
            }
        }

        /**
         * Favorites are enabled only when their favorite type is 1; other entries follow
         * isUnknownType.
         */
        @Override
        public boolean isEnabled() {
            if (file instanceof U9Favorite) {
                return ((U9Favorite) file).getFavoriteType() == 1;
            }
            return file.isUnknownType();
        }

        /**
         * Rows never offer a selection control in this picker.
         */
        @Override
        public boolean isSelectable() {
            return false;
        }
    }

    /**
     * Receives an Activity result code and, on success, an Intent carrying the Action, ChosenPath
     * and SourcePath extras.
     */
    public interface ResultCallback {
        void onResult(int code, Intent data);
    }
}
