package com.soldetra.soldetra.ui.wirelessdisk.filemanager.browse;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.widget.ImageView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.core.AppConfig;
import com.soldetra.soldetra.ui.adapter.ImageLoader;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.entity.U9VirtualFolder;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.DateFileGroup;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.DateKey;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.view.FileListView;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileListModel;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileSearchTask;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.GatherCategoryFileHelper;
import com.soldetra.soldetra.utils.DisplayUtils;
import com.soldetra.soldetra.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A category page displays files by a category, such as image, video and so
 * on. At the root it shows virtual folders; inside a folder the files are
 * grouped by date.
 */
public class CategoryPage extends AbstractFileManagerPresenter implements FileListModel.SelectionCallback {
    /**
     * Holds the mapped category code chosen in the constructor, not the raw argument.
     * getCategoryFilter returns it, and the gallery checks compare it with 8.
     */
    public final int category;
    private boolean loaded = false;
    private FileSearchTask searchTask2;
    private U9VirtualFolder currentFolder;
    private List<U9VirtualFolder> virtualFolders;
    /**
     * Load token for preventing invalid load tasks from being applied to the
     * model. The load threads keep comparing their own token with this
     * variable. If their own token <b>is not</b> equal to this one, it has
     * expired and the thread stops without any notification.
     */
    private long loadToken = 0;

    public CategoryPage(Context context, FileManagerPanel manager, int category) {
        super(context, manager, category);

        // Assign category type and path label
        String pathText = null;
        // Maps the incoming id to a category code and a path label. For example, -1 becomes 1 with
        // the image label and 1 becomes 8 with the gallery label. Any value not listed becomes 0
        // with the "all" label.
        switch (category) {
            case -1:
                this.category = 1;
                pathText = context.getString(R.string.label_disk_category_image);
                break;
            case -2:
                this.category = 2;
                pathText = context.getString(R.string.label_disk_category_video);
                break;
            case -3:
                this.category = 4;
                pathText = context.getString(R.string.label_disk_category_document);
                break;
            case -6:
                this.category = 6;
                pathText = context.getString(R.string.label_disk_category_zip);
                break;
            case -4:
                this.category = 3;
                pathText = context.getString(R.string.label_disk_category_music);
                break;
            case -5:
                this.category = 5;
                pathText = context.getString(R.string.label_disk_category_apk);
                break;
            case 1:
                this.category = 8;
                pathText = context.getString(R.string.label_disk_category_gallery);
                break;
            default:
                this.category = 0;
                pathText = context.getString(R.string.label_disk_category_all);
                break;
        }

        // Starts with an empty list so that root listings and notifyDataChanged can iterate before
        // setVirtualFolders supplies real folders.
        this.virtualFolders = new ArrayList<U9VirtualFolder>();
        // After this, pathStack holds exactly one entry, which is what isAtRoot treats as the
        // root.
        pushPath(com.soldetra.soldetra.ui.entity.FileItem.fromPathAndName(getRootPath(), pathText));
    }

    @Override
    public void attachView(FileListView contentView) {
        super.attachView(contentView);
        refreshAll();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Load files lazily on the first resume.
        if (!loaded) {
            loaded = true;
            reload(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCountChanged(int count) {
        // Nothing to do if the given index is already the top.
        if (count == pathStack.size() - 1) return;

        // Pop the folders above the given index.
        for (int i = pathStack.size() - 1; i > count; --i) {
            pathStack.remove(i);
        }

        // The root shows only virtual folders, otherwise show the current folder.
        if (isAtRoot()) {
            files = new ArrayList<U9AbstractFile>();
        } else {
            files = currentFolder.getChildren();
        }
        refreshAll();
    }

    @Override
    public void onItemClick(U9AbstractFile file) {
        if (file instanceof U9VirtualFolder) {
            // Only virtual folders open here; clicks on other items are ignored.
            pushPath(com.soldetra.soldetra.ui.entity.FileItem.fromPathAndName(file.getPath(),
                    file.getName()));

            // Update logic code
            currentFolder = (U9VirtualFolder) file;
            files = currentFolder.getChildren();
            refreshAll();
        }
    }

    @Override
    public void exitSelectionMode() {
        super.exitSelectionMode();

        // Restore the thumbnail state inside a gallery folder (category 8).
        final boolean loading = !isAtRoot() && category == 8;
        if (loading) {
            fileManager.loading.set(true);
            fileManager.getHost().showProgressResId(R.string.msg_share_file_loading);
            fileManager.pathTitle.set(currentFolder.getName());
        }
    }

    @Override
    public void enterSelectionMode() {
        super.enterSelectionMode();

        // Leave the thumbnail state inside a gallery folder (category 8).
        final boolean loading = !isAtRoot() && category == 8;
        if (loading) {
            fileManager.loading.set(false);
        }
    }

    @Override
    public void refreshAll() {
        rebuildCrumbs();
        if (!canNavigateUp()) {
            fileManager.dismissSearch();
        }

        // Exit selection mode
        exitSelectionMode();

        // Thumbnail state is used inside a gallery folder (category 8).
        final boolean loading = !isAtRoot() && category == 8;
        // The same flag drives the host loading indicator and the view's thumbnail mode, so the
        // two always switch together.
        fileManager.loading.set(loading);
        if (loading) {
            fileManager.getHost().showProgressResId(R.string.msg_share_file_loading);
            fileManager.pathTitle.set(currentFolder.getName());
        } else {
            fileManager.getHost().dismissDialogs();
        }
        view.setThumbnailMode(loading);

        // Rebuild the items in background.
        notifyDataChanged();
        fileManager.refreshTitle();
        notifyPropertyChanged(32);
    }

    /**
     * Lists entries for a path. The root yields every virtual folder. Otherwise the children of
     * the first folder whose path equals dirPath are returned as new U9File objects. The result is
     * empty when nothing matches or virtualFolders is null.
     */
    public List<U9AbstractFile> listFilesForPath(String dirPath) {
        List<U9AbstractFile> results = new ArrayList<U9AbstractFile>();
        if (virtualFolders == null) return results;

        if (TextUtils.equals(dirPath, getRootPath())) {
            for (U9VirtualFolder virtualFolder : virtualFolders) {
                results.add(virtualFolder);
            }
            return results;
        }

        // Traverse
        for (U9VirtualFolder virtualFolder : virtualFolders) {
            // Try to find the folder
            if (!TextUtils.equals(virtualFolder.getPath(), dirPath)) continue;

            // Found, return the children
            List<U9File> children = virtualFolder.getChildren();
            for (U9File f : children) {
                U9File child = new U9File(f.getPath());
                // The virtual path is the folder path followed by the file path, so "/a" plus
                // "/sdcard/x.jpg" gives "/a/sdcard/x.jpg".
                child.parseFile(virtualFolder.getPath() + f.getPath(), false);
                results.add(child);
            }
            break;
        }

        return results;
    }

    /**
     * Like listFilesForPath, but matches folders by their String tag and returns the folder's own
     * child objects rather than new ones.
     */
    public List<U9AbstractFile> listChildrenByTag(String dirTag) {
        List<U9AbstractFile> results = new ArrayList<U9AbstractFile>();
        if (virtualFolders == null) return results;

        if (TextUtils.equals(dirTag, getRootPath())) {
            results.addAll(virtualFolders);
            return results;
        }

        // Traverse
        for (U9VirtualFolder virtualFolder : virtualFolders) {
            // Skip folders without a string tag
            Object tag = virtualFolder.getTag();
            // Folders whose tag is null or not a String are never matched.
            if (!(tag != null && tag instanceof String)) continue;

            // Try to find the folder
            if (!TextUtils.equals((String) tag, dirTag)) continue;

            // Found, return the children
            List<U9File> children = virtualFolder.getChildren();
            results.addAll(children);
            break;
        }

        return results;
    }

    @Override
    public boolean canNavigateUp() {
        return true;
    }

    /**
     * A single-segment path is returned as it is. Otherwise the first segment is dropped: "/a/b/c"
     * becomes "/b/c".
     */
    public String normalizePath(String path0) {
        if (isDeviceRoot(path0)) {
            return path0;
        } else {
            return stripRootPrefix(path0);
        }
    }

    public String getStartPath() {
        return getRootPath();
    }

    public String getRootPath() {
        return "/";
    }

    @Override
    public boolean isSelectionActive() {
        return false;
    }

    /**
     * Returns null for a single-segment path. Otherwise the first segment is stripped, so
     * "/a/sdcard/x" gives File("/sdcard/x").
     */
    public File toLocalFile(String path) {
        if (isDeviceRoot(path)) {
            return null;
        } else {
            path = stripRootPrefix(path);
            return new File(path);
        }
    }

    // True for a single top-level segment, such as "/name" or "/name/".
    private boolean isDeviceRoot(String filePath) {
        // Any number of trailing slashes still matches. "/" alone does not match, because at least
        // one non-slash character is required.
        return filePath.matches("^/[^/]+/*");
    }

    private String stripRootPrefix(String filePath) {
        // Removes only the first segment and keeps the slash after it, so "/a/b" becomes "/b" and
        // "/" is left unchanged.
        return filePath.replaceFirst("^/[^/]+", "");
    }

    @Override
    public void updateList(boolean clean, final List<? extends U9AbstractFile> selectedFiles) {
        // Busy state detector, avoid re-entering.
        if (editable.get()) return;

        // Mark busy when a clean reload is requested
        if (clean) editable.set(true);
        exitSelectionMode();

        // Show search results if present, otherwise reload the category
        if (isCurrentFavorite()) {
            files = searchResults;
            notifyDataChanged();
        } else {
            // setCategoryFilter also marks busy and hands the category code to
            // fileManager.onTabOpened.
            setCategoryFilter(category);
        }
    }

    /**
     * Whether current tab displays content in sub-folder view.
     *
     * @return true if in any sub-folders.
     */
    public boolean isInSubFolder() {
        return !isAtRoot();
    }

    @Override
    public boolean isSearchActive() {
        return !isAtRoot();
    }

    @Override
    public void research(String word) {
    }

    @Override
    public void notifyDataChanged() {
        setEditable(true);

        // A new token invalidates running loads
        loadToken = System.nanoTime();

        AppConfig.getInstance().getExecutor().execute(new Runnable() {
            public void run() {
                // Captured at the start of run, not at submission.
                final long token = loadToken;
                final List<FileItem> newItems = new ArrayList<FileItem>();

                if (isAtRoot()) { // Build virtual folder list
                    for (U9VirtualFolder virtualFolder : virtualFolders) {
                        FolderItem item = new FolderItem(CategoryPage.this, virtualFolder);
                        newItems.add(item);
                    }

                    // Try to checkout the token first
                    if (loadToken != token) return;

                    // Set empty state
                    emptyState.set(virtualFolders.isEmpty() && !pendingRefresh);
                } else { // Build grouped folders
                    // A header group is added the first time a DateKey is seen. Every file then
                    // joins currentGroup, the most recently created group, so files should arrive
                    // ordered by date key. Each file outside the root must be a U9File for the
                    // cast below.
                    HashSet<DateKey> keys = new HashSet<DateKey>();
                    DateFileGroup currentGroup = null;
                    for (U9AbstractFile file : files) {
                        FolderItem item = new FolderItem(CategoryPage.this, file);
                        DateKey key = new DateKey((U9File) file);
                        if (!keys.contains(key)) {
                            keys.add(key);
                            currentGroup = new DateFileGroup(CategoryPage.this, file);
                            newItems.add(currentGroup);
                        }
                        if (currentGroup != null) {
                            currentGroup.addChild(item);
                            item.setFileManager(currentGroup);
                        }
                        // The item goes into the flat list after its header as well as into the
                        // group.
                        newItems.add(item);
                    }

                    // Try to checkout the token first
                    if (loadToken != token) return;

                    // Set empty state
                    emptyState.set(files.isEmpty() && !pendingRefresh);
                }

                // Try to checkout the token first
                if (loadToken != token) return;

                // Apply to model
                items = newItems;
                notifyPropertyChanged(26);
                setEditable(false);
            }
        });
    }

    @Override
    public void bindIcon(ImageView imageIcon, U9AbstractFile file, int iconSize) {
        // Get image loader instance
        if (thumbnailLoader == null) {
            thumbnailLoader = ImageLoader.getInstance();
        }

        // Inside a gallery folder (category 8) show large thumbnails
        boolean loading = category == 8 && !isAtRoot();
        if (loading) {
            // Gallery folders use a quarter of the screen width; a 1080 px wide screen gives 270
            // px, and the loading drawable is shown as the placeholder.
            iconSize = DisplayUtils.getScreenSize(imageIcon.getContext()).x / 4;
            thumbnailLoader.display(imageIcon, file, iconSize, true, R.drawable.icon_image_album_loading);
        } else {
            thumbnailLoader.display(imageIcon, file, iconSize);
        }
    }

    @Override
    public int getCategoryFilter() {
        // Returns the category code, not a column count.
        return category;
    }

    @Override
    public void setCategoryFilter(int spanCount) {
        editable.set(true);
        fileManager.onTabOpened(spanCount);
    }

    public boolean isAtRoot() {
        return pathStack.size() == 1;
    }

    public void beforeSearch() {
        if (showCheckbox.get()) exitSelectionMode();
        // Counterpart of the onTabOpened call made in setCategoryFilter, using the same category
        // code.
        fileManager.onTabClosed(category);
    }

    @Override
    public void stopSearchUi() {
        if (isCurrentFavorite()) {
            // Pops only the top entry and drops the search results, and only when
            // isCurrentFavorite holds.
            pathStack.remove(pathStack.size() - 1);
            searchResults = null;
            rebuildCrumbs();
        }
    }

    public boolean canCreateFolder() {
        return false;
    }

    /**
     * Runs on the main thread. Inside a folder, the new list is searched for a folder with the same
     * path as currentFolder. Its children are shown if one is found; otherwise the current
     * list is cleared.
     */
    public void setVirtualFolders(final List<U9VirtualFolder> virtualFolders) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                CategoryPage.this.virtualFolders = virtualFolders;
                // Inside a folder, show the matching new folder or nothing.
                if (!isAtRoot()) {
                    boolean matched = false;
                    for (U9VirtualFolder item : CategoryPage.this.virtualFolders) {
                        if (!TextUtils.equals(item.getPath(), currentFolder.getPath())) continue;
                        currentFolder = item;
                        files = item.getChildren();
                        matched = true;
                        break;
                    }
                    if (!matched) files = new ArrayList<U9AbstractFile>();
                }
                notifyDataChanged();
            }
        });
    }

    public void clearFiles() {
        files.clear();
        notifyDataChanged();
    }

    @Override
    public void onListChanged(List<U9File> list) {
        this.files = list;
        notifyDataChanged();
    }

    public void beforeSearchStart() {
        final String keyword = searchKeyword;
        // At the root, the search covers the children of every virtual folder; inside a folder,
        // only that folder's children.
        List<U9File> allFiles = new ArrayList<U9File>();
        if (isAtRoot()) {
            for (U9VirtualFolder virtualFolder : virtualFolders) {
                allFiles.addAll(virtualFolder.getChildren());
            }
        } else {
            allFiles.addAll(currentFolder.getChildren());
        }

        // Do search in background
        searchTask2 = new FileSearchTask(CategoryPage.this, allFiles, keyword);
        searchTask2.execute();
    }

    /**
     * List item for virtual folders and their files. It adds a two-style name, a folder info line
     * and gallery icon styling.
     */
    private static class FolderItem extends FileItem {
        private FolderItem(FileListModel owner, U9AbstractFile folder) {
            super(owner, folder);
        }

        @Override
        public CharSequence getName(Context context) {
            if (file instanceof U9VirtualFolder) {
                String label = GatherCategoryFileHelper.getCategoryLabel(context, file.getName());
                if (!TextUtils.isEmpty(label)) {
                    String text = label + " | " + file.getName();
                    // The label part is the label length plus 3. For label "L" and name "n", the
                    // text is "L | n" with secondColorStart 4. The first span covers "L |", the
                    // space at index 3 is unstyled, and the name is styled from index 4.
                    int secondColorStart = (label + " | ").length();
                    SpannableStringBuilder builder = new SpannableStringBuilder(text);
                    builder.setSpan(new TextAppearanceSpan(context, R.style.FileListName), 0, secondColorStart - 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new TextAppearanceSpan(context, R.style.FileListName_Alia), secondColorStart, text.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    return builder;
                }
            }
            return super.getName(context);
        }

        @Override
        public CharSequence getFileInfo(Context context) {
            if (file instanceof U9VirtualFolder) {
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
        public void loadIcon(ImageView thumbnail) {
            if (file instanceof U9VirtualFolder) {
                // Both branches set the icon size, the checked flag and the background, so nothing
                // from an earlier bind of the other kind carries over.
                iconSize.set(DisplayUtils.dpToPx(6));
                checked.set(true);
                thumbnail.setBackgroundResource(R.drawable.bg_gallery_folder);
            } else {
                checked.set(false);
                iconSize.set(DisplayUtils.dpToPx(15));
                thumbnail.setBackgroundResource(0);
            }

            super.loadIcon(thumbnail);
        }

        @Override
        public boolean handleLongClick() {
            // Has a side effect: inside a subfolder it toggles this item's selection before
            // returning true. At the root it returns false and changes nothing.
            if (owner instanceof CategoryPage && ((CategoryPage) owner).isInSubFolder()) {
                ((CategoryPage) owner).onItemSelected(this);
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
