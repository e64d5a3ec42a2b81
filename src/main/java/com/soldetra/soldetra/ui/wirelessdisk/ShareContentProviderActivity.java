package com.soldetra.soldetra.ui.wirelessdisk;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.ImageView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.sharefiles.model.FileStore;
import com.soldetra.soldetra.sharefiles.service.FileShareTasks;
import com.soldetra.soldetra.ui.MyBaseFragmentActivity;
import com.soldetra.soldetra.ui.ShareContentBinding;
import com.soldetra.soldetra.ui.adapter.ImageLoader;
import com.soldetra.soldetra.ui.adapter.PreferenceStore;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.preview.PreviewActivity;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.ui.widget.ViewBindingAdapters;
import com.soldetra.soldetra.ui.widget.WrapLinearLayoutManager;
import com.soldetra.soldetra.ui.wirelessdisk.decoration.ListDividerDecoration;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.CategoryAdapter;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.CategoryItem;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileListAdapter;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileListModel;
import com.soldetra.soldetra.ui.wirelessdisk.server.ShareFileItem;
import com.soldetra.soldetra.utils.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets the user browse from the user directory and pick files, then returns the choice to the
 * caller as the activity result.
 */
public class ShareContentProviderActivity extends MyBaseFragmentActivity {
    private ShareContentBinding binding;
    private ShareContentProviderViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view model must exist before the binding and adapters get it, and attach() runs
        // before initViews() so the first listing is ready when the lists are set up.
        super.onCreate(savedInstanceState);
        viewModel = new ShareContentProviderViewModel();
        binding = DataBindingUtil.setContentView(this, R.layout.activity_share_content_provider);
        binding.setPresenter(viewModel);
        viewModel.attach(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Marks the view model stopped when the activity goes away.
        viewModel.onStop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back walks up one directory level while below the root, and leaves the screen only from
        // the root.
        if (viewModel.canGoBack()) {
            viewModel.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code is forwarded; the view model checks it again.
        if (requestCode == 100) {
            viewModel.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initViews() {
        CategoryAdapter<CategoryItem> deviceAdapter = new CategoryAdapter<>();
        binding.deviceList.setAdapter(deviceAdapter);
        binding.deviceList.setLayoutManager(new WrapLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        binding.deviceList.setItemAnimator(null);

        FileListAdapter<FileItem> fileItemAdapter = new FileListAdapter<>(viewModel);
        binding.recyclerView.setAdapter(fileItemAdapter);
        binding.recyclerView.setLayoutManager(new WrapLinearLayoutManager(this));
        binding.recyclerView.addItemDecoration(new ListDividerDecoration(this, LinearLayoutManager.VERTICAL));
        binding.recyclerView.setItemAnimator(null);
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Image loading pauses while the list scrolls and resumes when it settles, so
                // thumbnails load only for rows that stop on screen.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    ImageLoader.getInstance().resume();
                } else {
                    ImageLoader.getInstance().pause();
                }
            }
        });

        binding.swipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.color_primary));
    }

    /**
     * pathStack holds the visited directories: index 0 is the root added in attach() and the last
     * entry is the directory shown. Breadcrumbs are rebuilt from it on every change.
     */
    public static class ShareContentProviderViewModel extends FileListModel
            implements FileListModel.FileOpenListener, FileListModel.ItemSelectListener {
        private Activity mActivity;
        private ImageLoader imageLoader;
        public final ObservableBoolean loading = new ObservableBoolean(false);
        private String rootPath;
        private boolean mStopped = true;

        private List<CategoryItem> breadcrumbs = new ArrayList<>();
        private List<FileItem> fileItems = new ArrayList<>();
        private Map<String, ViewBindingAdapters.ScrollPosition> viewStates = new HashMap<>();

        private List<com.soldetra.soldetra.ui.entity.FileItem> pathStack = new ArrayList<>();// store paths that user had been to
        private List<U9File> files = new ArrayList<>();

        public ShareContentProviderViewModel() {
            showCheckbox.set(true);
        }

        public void attach(Activity activity) {
            mActivity = activity;
            mStopped = false;
            // The user directory must be selected before currentDir is read, or the root would
            // point elsewhere.
            FileStore.switchToUserDir();
            rootPath = new File(FileStore.currentDir).getAbsolutePath();
            pathStack.add(com.soldetra.soldetra.ui.entity.FileItem.fromPathAndName(rootPath,
                    mActivity.getString(R.string.label_choose_file_for_send_directory_disk)));
            refreshBreadcrumbs();

            // The first load shows no loading indicator.
            loadFiles(false);
        }

        void onStop() {
            mStopped = true;
        }

        boolean canGoBack() {
            return pathStack.size() > 1;
        }

        void goBack() {
            // size - 2 is the index of the parent entry, and onCountChanged keeps everything up to
            // it. For example, [root, A, B] gives 1, leaving [root, A].
            onCountChanged(pathStack.size() - 2);
        }

        public void confirmSelection() {
            List<U9File> selectedFiles = getSelectedFiles();
            // An empty selection only shows a toast and keeps the screen open.
            if (selectedFiles.isEmpty()) {
                ToastHelper.getInstance().showMessage(R.string.msg_disk_file_selection_error_select_none);
            } else {
                Intent intent = buildResultIntent(selectedFiles);
                mActivity.setResult(Activity.RESULT_OK, intent);
                mActivity.finish();
            }
        }

        public void cancelSelection() {
            mActivity.setResult(Activity.RESULT_CANCELED);
            mActivity.finish();
        }

        private Intent buildResultIntent(List<U9File> selectedFiles) {
            Intent intent = new Intent();
            // Only a single selection is returned as a file Uri; with several, the result intent
            // carries no data.
            if (selectedFiles.size() == 1) {
                intent.setData(Uri.fromFile(new File(selectedFiles.get(0).getPath())));
            }
            return intent;
        }

        private void refreshBreadcrumbs() {
            List<CategoryItem> items = new ArrayList<>();
            for (int i = 0; i < pathStack.size(); i++) {
                // Each breadcrumb carries its index in pathStack.
                items.add(new ShareFileItem(this, pathStack.get(i), i));
            }
            breadcrumbs = items;
            notifyPropertyChanged(73);
        }

        public List<CategoryItem> getBreadcrumbs() {
            return breadcrumbs;
        }

        @Override
        public void onCountChanged(int count) {
            // count is the index of the last entry to keep, not a size: 0 leaves only the root. If
            // count is at or past the top, nothing is removed, but the list still reloads.
            for (int i = pathStack.size() - 1; i > count; i--) {
                pathStack.remove(i);
            }
            refresh();
        }

        @Override
        public void onItemClick(U9AbstractFile file) {
            com.soldetra.soldetra.ui.entity.FileItem item = com.soldetra.soldetra.ui.entity.FileItem.fromPath(file.getPath());
            // Opening a directory pushes it, so back returns to the directory it was opened from.
            pathStack.add(item);
            refresh();
        }

        private void refresh() {
            // The selection is cleared before the new directory is listed, and the breadcrumbs are
            // rebuilt last from the updated pathStack.
            clearSelection();
            loadFiles(true);
            refreshBreadcrumbs();
        }

        private com.soldetra.soldetra.ui.entity.FileItem currentPathEntry() {
            // Returns null only before attach() has added the root.
            return pathStack.size() > 0 ? pathStack.get(pathStack.size() - 1) : null;
        }

        public void loadFiles(boolean refresh) {
            // Selections are carried over by path into the new listing.
            List<U9File> selectedFiles = getSelectedFiles();
            populateFiles(refresh, selectedFiles);
        }

        private void populateFiles(boolean refresh, List<? extends U9AbstractFile> selectedFiles) {
            if (refresh)
                loading.set(true);

            List<U9File> newFiles = new ArrayList<>();
            boolean showHiddenFiles = PreferenceStore.getInstance().isShowAllFiles();
            for (String path : FileShareTasks.listFiles2(currentPathEntry().getPath(), showHiddenFiles)) {
                U9File file = new U9File(path);

                // Each match is removed so it is used once. The list is a fresh copy from
                // getSelectedFiles(), so removing from it leaves files untouched.
                if (selectedFiles != null) {// some files are selected, check whether they exist in the list
                    for (U9AbstractFile selected : selectedFiles) {
                        if (TextUtils.equals(path, selected.getPath())) {
                            file.setSelected(selected.isSelected());
                            selectedFiles.remove(selected);
                            break;
                        }
                    }
                }
                newFiles.add(file);
            }
            files = newFiles;
            // The count is recomputed from the new listing, so selected files that no longer exist
            // drop out.
            selectedCount.set(getSelectedFiles().size());
            buildFileItems();
            if (refresh)
                loading.set(false);
        }

        private void buildFileItems() {
            // Sorted in place before the items are built, so item order follows the sorted files.
            FileUtils2.sortFiles(files, 3);
            List<FileItem> fileItems = new ArrayList<>();
            for (final U9AbstractFile file : files) {
                fileItems.add(new FileItem(this, file) {
                    @Override
                    public boolean isSelectable() {
                        // Directories can't be selected: tapping one falls through to the default
                        // click, and tapping a file toggles it.
                        return file.isFile();// only can select normal files
                    }

                    @Override
                    public void handleClick() {
                        if (!file.isFile()) {
                            super.handleClick();
                        } else {
                            toggleSelection();
                        }
                    }
                });
            }
            this.fileItems = fileItems;
            notifyPropertyChanged(26);
            notifyPropertyChanged(32);
        }

        public List<FileItem> getFileItems() {
            return fileItems;
        }

        public ViewBindingAdapters.ScrollPosition getViewState() {
            // Scroll positions are kept per directory path, so returning to a directory restores
            // its position; unseen directories start at 0.
            if (currentPathEntry() == null) {
                return new ViewBindingAdapters.ScrollPosition(0);
            }
            ViewBindingAdapters.ScrollPosition result = null;
            String path = currentPathEntry().getPath();
            if (viewStates != null && path != null && viewStates.containsKey(path)) {
                result = viewStates.get(path);
            }
            if (result == null) {
                result = new ViewBindingAdapters.ScrollPosition(0);
            }
            return result;
        }

        public void setViewState(ViewBindingAdapters.ScrollPosition scrollPosition) {
            if (currentPathEntry() == null) {
                return;
            }
            viewStates.put(currentPathEntry().getPath(), scrollPosition);
        }

        @Override
        public void onFileOpened(U9AbstractFile file) {
            // ignore
        }

        @Override
        public void bindIcon(ImageView imageView, U9AbstractFile file, int itemHeight) {
            // The shared loader is fetched on first use.
            if (imageLoader == null) {
                imageLoader = ImageLoader.getInstance();
            }
            imageLoader.display(imageView, file, itemHeight);
        }

        public List<U9File> getSelectedFiles() {
            List<U9File> selectedFiles = new ArrayList<>();
            for (U9File file : files) {
                if (file.isSelected()) {
                    selectedFiles.add(file);
                }
            }
            return selectedFiles;
        }

        @Override
        public void onItemSelected(FileItem fileItem) {
            int selCount = selectedCount.get();
            if (fileItem.isSelected()) {
                fileItem.setSelected(false);
            } else {
                // Selecting a new item first clears every other one, so this path leaves at most
                // one item selected.
                if (!getSelectedFiles().isEmpty()) {
                    // clear other selection
                    for (FileItem otherItem : fileItems) {
                        otherItem.setSelected(false);
                    }
                }
                fileItem.setSelected(true);
            }
            selectedCount.set(getSelectedFiles().size());
            notifyPropertyChanged(82);
        }

        public void clearSelection() {
            selectedCount.set(0);
            for (FileItem item : fileItems) {
                item.setSelected(false);
            }
            notifyPropertyChanged(82);
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Cancelled results and other request codes leave the selection unchanged.
            if (requestCode != 100 || resultCode != Activity.RESULT_OK) {
                return;
            }
            int action = PreviewActivity.getAction(data);
            // update selection state
            List<U9AbstractFile> selected = PreviewActivity.getSelectedFiles(data);
            // Applies the preview's selection state by path; paths not in the current listing are
            // ignored.
            int count = files.size();
            for (U9AbstractFile file : selected) {
                for (int i = 0; i < count; i++) {
                    if (TextUtils.equals(files.get(i).getPath(), file.getPath())) {
                        files.get(i).setSelected(file.isSelected());
                        break;
                    }
                }
            }
            // One action returns the current selection and another cancels; any other action only
            // updates the selection.
            if (action == 3) {
                Intent result = buildResultIntent(getSelectedFiles());
                mActivity.setResult(Activity.RESULT_OK, result);
                mActivity.finish();
            }else if (action == 5) {
                mActivity.setResult(Activity.RESULT_CANCELED);
                mActivity.finish();
            }
        }
    }
}
