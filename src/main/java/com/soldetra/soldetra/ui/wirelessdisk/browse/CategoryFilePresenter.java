/*
 * Presents the files of one category as a two-level browser: the top level lists virtual folders,
 * and opening a folder lists its files grouped under date headers. The constructor maps the
 * incoming category code to an internal one and pushes a root entry, so pathStack starts at size
 * one and isAtTopLevel holds until a folder is opened. setVirtualFolders, onListChanged,
 * onItemClick and onCountChanged update the shared virtualFolders, currentFolder and files fields,
 * then trigger onPathChanged, which rebuilds the selectable rows on the AppConfig executor.
 * refreshListing switches the attached FileListView to a thumbnail grid only for the gallery
 * category inside a folder.
 */
package com.soldetra.soldetra.ui.wirelessdisk.browse;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.widget.ImageView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.core.AppConfig;
import com.soldetra.soldetra.ui.adapter.ImageLoader;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.entity.U9VirtualFolder;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileListModel;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileSearchTask;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.GatherCategoryFileHelper;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.DateFileGroup;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.DateKey;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.view.FileListView;
import com.soldetra.soldetra.utils.DisplayUtils;
import com.soldetra.soldetra.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CategoryFilePresenter extends BaseFileBrowser implements FileListModel.SelectionCallback {
    /**
     * Set on the first onResume, so the initial reloadFiles(true) runs once per presenter rather
     * than on every resume.
     */
    private boolean initialized = false;
    private U9VirtualFolder currentFolder;
    /**
     * Stamp from System.nanoTime written by each onPathChanged; a background build that finds a
     * different stamp drops its result.
     */
    private long loadToken = 0;
    private FileSearchTask loadTask;

    /**
     * Top-level folders; starts empty and is replaced as a whole by setVirtualFolders.
     */
    private List<U9VirtualFolder> virtualFolders;
    /**
     * Internal category code chosen in the constructor; 8 is the gallery, which turns on
     * thumbnails inside a folder.
     */
    public final int category;

    public CategoryFilePresenter(Context context, ChooseViewModel host, int category) {
        super(context, host, category);

        String label;
        // Maps the caller's code to the internal one: -4 becomes 3 with the music label, -3
        // becomes 4 with the document label, 1 becomes 8 for the gallery, and any unlisted code
        // becomes 0 with the all-files label.
        switch (category) {
            case -1:
                this.category = 1;
                label = context.getString(R.string.label_disk_category_image);
                break;
            case -2:
                this.category = 2;
                label = context.getString(R.string.label_disk_category_video);
                break;
            case -4:
                this.category = 3;
                label = context.getString(R.string.label_disk_category_music);
                break;
            case -3:
                this.category = 4;
                label = context.getString(R.string.label_disk_category_document);
                break;
            case -5:
                this.category = 5;
                label = context.getString(R.string.label_disk_category_apk);
                break;
            case -6:
                this.category = 6;
                label = context.getString(R.string.label_disk_category_zip);
                break;
            case 1:
                this.category = 8;
                label = context.getString(R.string.label_disk_category_gallery);
                break;
            default:
                this.category = 0;
                label = context.getString(R.string.label_disk_category_all);
                break;
        }

        virtualFolders = new ArrayList<>();

        // The root entry gives pathStack a size of one, which isAtTopLevel treats as the top
        // level.
        pushItem(com.soldetra.soldetra.ui.entity.FileItem.fromPathAndName(getRootPath(), label));
    }

    @Override
    public void attachFileManager(FileListView fileManager) {
        super.attachFileManager(fileManager);
        // The listing is rebuilt as soon as a view is attached, so the view reflects the current
        // level.
        refreshListing();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!initialized) {
            initialized = true;
            // 首次加载列表
            reloadFiles(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public String getRootPath() {
        return "/";
    }

    @Override
    public void onCountChanged(int count) {
        // count is the index of the breadcrumb to return to, so the deepest index means nothing
        // changed. With a stack of three and count 0, indices 2 and 1 are removed, leaving only
        // the root.
        if (count == pathStack.size() - 1) {
            return;
        }

        // 更新路径堆栈
        for (int k = pathStack.size() - 1; k > count; k--) {
            pathStack.remove(k);
        }

        if (isAtTopLevel()) {
            files = new ArrayList<>();
        } else {
            // Below the top, the children come from currentFolder, the folder last opened through
            // onItemClick or rebound by setVirtualFolders.
            files = currentFolder.getChildren();
        }

        refreshListing();
    }

    @Override
    public void onItemClick(U9AbstractFile item) {
        // Only virtual folders open; clicks on plain files are ignored here.
        if (item instanceof U9VirtualFolder) {
            pushItem(com.soldetra.soldetra.ui.entity.FileItem.fromPathAndName(item.getPath(), item.getName()));
            currentFolder = (U9VirtualFolder) item;
            files = currentFolder.getChildren();
            refreshListing();
        }
    }

    @Override
    public void exitSelectionMode() {
        super.exitSelectionMode();
        if (!isAtTopLevel()) {
            int category = this.category;
        }
    }

    @Override
    public void enterSelectionMode() {
        super.enterSelectionMode();
        if (!isAtTopLevel()) {
            // In a gallery folder, entering selection clears the host's hasDiskInfo flag.
            if (category == 8) {
                host.hasDiskInfo.set(false);
            }
        }
    }

    @Override
    public void refreshListing() {
        // Rebuilds the rows, leaves selection mode, and starts the asynchronous row build in
        // onPathChanged, in that order, before choosing the layout mode.
        rebuildItems();
        if (!isAtRoot()) {
            host.hideKeyboard();
        }
        exitSelectionMode();
        onPathChanged();
        // The grid is used only for gallery contents; the top level of every category uses the
        // list.
        fileManager.setThumbnailMode(category == 8 && !isAtTopLevel());
        notifyPropertyChanged(32);
    }


    /**
     * Answers a path query from memory. The root path returns the virtual folders themselves. Any
     * other path returns fresh U9File copies of the children of the folder whose path equals it,
     * each parsed against the folder path joined with the child path. An unknown path, or a null
     * folder list, gives an empty list.
     */
    public List<U9AbstractFile> listChildren(String fullPath) {
        List<U9AbstractFile> children = new ArrayList<>();
        if (virtualFolders == null) {
            return children;
        }

        if (TextUtils.equals(fullPath, getRootPath())) {
            for (U9VirtualFolder folder : virtualFolders) {
                children.add(folder);
            }
        } else {
            for (U9VirtualFolder folder : virtualFolders) {
                if (TextUtils.equals(folder.getPath(), fullPath)) {
                    for (U9File file : folder.getChildren()) {
                        U9File item = new U9File(file.getPath());
                        item.parseFile(folder.getPath() + file.getPath(), false);
                        children.add(item);
                    }
                    break;
                }
            }
        }
        return children;
    }

    /**
     * A first-level path such as /Camera or /Camera/ is returned unchanged. A deeper path loses
     * its first segment, so /Camera/a.jpg becomes /a.jpg.
     */
    public String resolvePath(String fullPath) {
        if (isTopLevelPath(fullPath)) {
            return fullPath;
        }
        return stripRootSegment(fullPath);
    }

    public String getRootDirectory() {
        return getRootPath();
    }

    /**
     * Top-level paths name virtual folders, which have no backing File, so null is returned; any
     * other path is wrapped after its first segment is stripped.
     */
    public File toFile(String fullPath) {
        if (isTopLevelPath(fullPath)) {
            return null;
        }
        return new File(stripRootSegment(fullPath));
    }

    private boolean isTopLevelPath(String fullPath) {
        // matches needs the whole string to fit: one leading slash, one segment without slashes,
        // then optional trailing slashes.
        return fullPath.matches("^/[^/]+/*");
    }

    private String stripRootSegment(String fullPath) {
        return fullPath.replaceFirst("^/[^/]+", "");
    }

    @Override
    public void updateFilesList(boolean refresh, List<? extends U9AbstractFile> files) {
        // Ignored while a load is running; a refresh request marks loading before any other work
        // starts.
        if (loading.get()) {
            return;
        }
        if (refresh) {
            loading.set(true);
        }
        exitSelectionMode();
        // When isCurrentFolder is true, the search results replace files; otherwise the host is
        // asked to load this category.
        if (isCurrentFolder()) {
            this.files = searchResults;
            onPathChanged();
        } else {
            setCategoryFilter(category);
        }
    }

    public boolean isSubFolderLevel() {
        return !isAtTopLevel();
    }

    @Override
    public void onPathChanged() {
        setLoading(true);
        // 更新文件列表
        loadToken = System.nanoTime();

        AppConfig.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                long token = loadToken;

                List<FileItem> items = new ArrayList<>();

                if (isAtTopLevel()) {
                    for (U9VirtualFolder folder : virtualFolders) {
                        items.add(new FolderItem(CategoryFilePresenter.this, folder));
                    }

                    if (loadToken != token) {
                        return;
                    }

                    // refreshing is raised only when there is nothing to show and no refresh is
                    // pending.
                    refreshing.set(virtualFolders.isEmpty() && !pendingRefresh);

                } else {
                    // A DateFileGroup header is inserted the first time a DateKey appears, and
                    // each file joins the group created most recently. For example, keys A, A, B
                    // give the rows header A, file 1, file 2, header B, file 3. Every entry here
                    // must be a U9File for the DateKey cast.
                    Set<DateKey> dateKeySet = new HashSet<>();
                    DateFileGroup currentGroup = null;
                    for (U9AbstractFile file : files) {
                        FileItem item = new FolderItem(CategoryFilePresenter.this, file);

                        DateKey dateKey = new DateKey((U9File) file);

                        if (!dateKeySet.contains(dateKey)) {
                            dateKeySet.add(dateKey);
                            currentGroup = new DateFileGroup(CategoryFilePresenter.this, file);
                            items.add(currentGroup);
                        }
                        if (currentGroup != null) {
                            currentGroup.addChild(item);
                            // Each row is linked back to its header group as its file manager, and
                            // is also added to the list after the header.
                            item.setFileManager(currentGroup);
                        }
                        items.add(item);
                    }

                    if (loadToken != token) {
                        return;
                    }

                    refreshing.set(files.isEmpty() && !pendingRefresh);
                }

                if (loadToken != token) {
                    return;
                }

                // Only a build whose stamp is still current publishes its rows and clears the
                // loading flag.
                selectables = items;
                notifyPropertyChanged(26);
                setLoading(false);

            }
        });
    }

    @Override
    public void bindIcon(ImageView view, U9AbstractFile file, int position) {
        // The ImageLoader singleton is fetched lazily on the first bind.
        if (thumbnailLoader == null) {
            thumbnailLoader = ImageLoader.getInstance();
        }

        if (category == 8 && !isAtTopLevel()) {
            // The thumbnail size is a quarter of the screen width, one cell of the four-column
            // grid that FileListFragment uses in thumbnail mode, and it comes with a loading
            // placeholder.
            int size = DisplayUtils.getScreenSize(view.getContext()).x / 4;
            thumbnailLoader.display(view, file, size, true, R.drawable.icon_image_album_loading);

        } else {
            thumbnailLoader.display(view, file, position);
        }
    }

    @Override
    public int getCategoryFilter() {
        return category;
    }

    @Override
    public void setCategoryFilter(int spanCount) {
        // Marks loading and passes the value on to the host; no local field besides loading
        // changes.
        loading.set(true);
        host.notifyLoading(spanCount);
    }

    /**
     * Runs on a new thread. It swaps in the list, and if a folder is open it rebinds currentFolder
     * to the new folder with the same path and takes that folder's children. If no folder matches,
     * the open level becomes empty. onPathChanged then rebuilds the rows.
     */
    public void setVirtualFolders(final List<U9VirtualFolder> virtualFolders) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                CategoryFilePresenter.this.virtualFolders = virtualFolders;

                if (!isAtTopLevel()) {
                    boolean has = false;
                    for (U9VirtualFolder virtualFolder : CategoryFilePresenter.this.virtualFolders) {
                        if (TextUtils.equals(virtualFolder.getPath(), currentFolder.getPath())) {
                            has = true;
                            currentFolder = virtualFolder;
                            CategoryFilePresenter.this.files = virtualFolder.getChildren();
                            break;
                        }
                    }
                    if (!has) {
                        // 列表已删除, 不存在
                        CategoryFilePresenter.this.files = new ArrayList<>();
                    }
                }

                CategoryFilePresenter.this.onPathChanged();
            }
        });
        thread.start();
    }

    public void clearFiles() {
        files.clear();
        onPathChanged();
    }

    @Override
    public void onListChanged(List<U9File> files) {
        this.files = files;
        onPathChanged();
    }

    @Override
    public void refreshSearch(String keyword) {
    }

    @Override
    public void showSearchUi() {
        // At the top level, the search covers the children of every virtual folder; inside a
        // folder, it covers only that folder's children. The keyword is read from searchKeyword at
        // call time.
        final String keyword = searchKeyword;
        List<U9File> files = new ArrayList<>();
        if (isAtTopLevel()) {
            for (U9VirtualFolder virtualFolder : virtualFolders) {
                files.addAll(virtualFolder.getChildren());
            }
        } else {
            files.addAll(currentFolder.getChildren());
        }
        loadTask = new FileSearchTask(CategoryFilePresenter.this, files, keyword);
        loadTask.execute();
    }

    public boolean isAtTopLevel() {
        // Exactly one entry, the root pushed by the constructor, means no folder is open.
        return pathStack.size() == 1;
    }

    @Override
    public boolean isAtRoot() {
        return true;
    }

    @Override
    public void hideSearchUi() {
        // Pops the last pathStack entry and drops the search results only when isCurrentFolder
        // holds.
        if (isCurrentFolder()) {
            pathStack.remove(pathStack.size() - 1);
            searchResults = null;
            rebuildItems();
        }
    }

    /**
     * Row model used at both levels; it changes the name, info, icon and long-press handling
     * depending on whether it wraps a virtual folder or a file.
     */
    private static class FolderItem extends FileItem {

        private FolderItem(FileListModel category, U9AbstractFile file) {
            super(category, file);
        }

        @Override
        public CharSequence getName(Context context) {
            if (file instanceof U9VirtualFolder) {
                // With category label X and folder Camera, the text is "X | Camera" and keyLen is
                // 4. The first style covers indices 0 to 2, "X |", the space at index 3 stays
                // plain, and the second style covers "Camera". An empty label falls back to the
                // base name.
                String categoryLabel = GatherCategoryFileHelper.getCategoryLabel(context, file.getName());
                if (!TextUtils.isEmpty(categoryLabel)) {
                    String name = categoryLabel + " | " + file.getName();
                    int keyLen = (categoryLabel + " | ").length();

                    SpannableStringBuilder ssb = new SpannableStringBuilder(name);
                    ssb.setSpan(new TextAppearanceSpan(context, R.style.FileListName), 0, keyLen - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(new TextAppearanceSpan(context, R.style.FileListName_Alia), keyLen, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    return ssb;
                }
            }

            return super.getName(context);
        }

        @Override
        public CharSequence getFileInfo(Context context) {
            if (file instanceof U9VirtualFolder) {
                // Virtual folders show their size formatted into the folder-size message; files
                // use the base text.
                return StringUtils.format(context.getString(R.string.msg_send_file_folder_size), file.getSize());
            }

            return super.getFileInfo(context);
        }

        @Override
        public boolean isSelectable() {
            // Rows are never selectable unless the owner's checkboxes are showing.
            if (!owner.showCheckbox.get()) {
                return false;
            }
            return super.isSelectable();
        }

        @Override
        public void loadIcon(ImageView view) {
            if (file instanceof U9VirtualFolder) {
                // Folders get a 6 dp icon size, checked set to true and a folder background; files
                // get 15 dp, checked set to false and no background. These values are set before
                // super.loadIcon runs.
                iconSize.set(DisplayUtils.dpToPx(6));
                checked.set(true);
                view.setBackgroundResource(R.drawable.bg_gallery_folder);
            } else {
                checked.set(false);
                iconSize.set(DisplayUtils.dpToPx(15));
                view.setBackgroundResource(0);
            }
            super.loadIcon(view);
        }

        @Override
        public boolean handleLongClick() {
            // A long press selects the row and consumes the event only inside a folder; at the top
            // level it returns false.
            if (owner instanceof CategoryFilePresenter && ((CategoryFilePresenter) owner).isSubFolderLevel()) {
                ((CategoryFilePresenter) owner).onItemSelected(this);
                return true;
            }
            return false;
        }

        @Override
        public boolean canShare() {
            return true;
        }
    }

}
