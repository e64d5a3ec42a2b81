package com.soldetra.soldetra.ui.wirelessdisk;

import android.app.Activity;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableArrayList;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableList;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.utils.DisplayUtils;
import com.soldetra.soldetra.sharefiles.model.FileStore;
import com.soldetra.soldetra.sharefiles.service.FileShareTasks;
import com.soldetra.soldetra.ui.MyBaseFragmentActivity;
import com.soldetra.soldetra.ui.ShareReceiverBinding;
import com.soldetra.soldetra.ui.adapter.ImageLoader;
import com.soldetra.soldetra.ui.adapter.PreferenceStore;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.ui.widget.ViewBindingAdapters;
import com.soldetra.soldetra.ui.widget.WrapLinearLayoutManager;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.CategoryAdapter;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.CategoryItem;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileListAdapter;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileListModel;
import com.soldetra.soldetra.ui.wirelessdisk.decoration.ListDividerDecoration;
import com.soldetra.soldetra.ui.wirelessdisk.popup.RenameDialog;
import com.soldetra.soldetra.ui.wirelessdisk.server.ShareFileItem;
import com.soldetra.soldetra.utils.FileTransferHelper;
import com.soldetra.soldetra.utils.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives source paths in the "url" string-list extra, lets the user pick a destination
 * directory, and copies the sources into it.
 */
public class ShareReceiverActivity extends MyBaseFragmentActivity {
    private ShareReceiverBinding binding;
    private ShareReceiverViewModel viewModel;

    private List<String> sharedUrls = new ArrayList<>();// could be dirs or files

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The URLs must be parsed before the view model is built, because it copies them at
        // construction.
        parseIntentUrls();
        viewModel = new ShareReceiverViewModel(sharedUrls);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_share_receiver);
        binding.setPresenter(viewModel);
        viewModel.attach(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        viewModel.onStop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (viewModel.canGoBack()) {
            viewModel.goBack();
        } else {
            finish();
        }
    }

    private void parseIntentUrls() {
        if (getIntent() != null) {
            ArrayList<String> urls = getIntent().getStringArrayListExtra("url");
            if (urls != null) {
                sharedUrls.addAll(urls);
            }
        }
        // finish() does not end onCreate; the remaining setup still runs with an empty list.
        if (sharedUrls.isEmpty()) {
            ToastHelper.getInstance().showMessage(R.string.msg_disk_share_receiver_error_empty);
            finish();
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
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    ImageLoader.getInstance().resume();
                } else {
                    ImageLoader.getInstance().pause();
                }
            }
        });

        binding.swipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.color_primary));
    }

    public static class ShareReceiverViewModel extends FileListModel
            implements FileListModel.FileActionListener, FileListModel.ItemSelectListener {
        private MyBaseFragmentActivity activity;
        private ImageLoader imageLoader;
        public final ObservableBoolean loading = new ObservableBoolean(false);
        private String rootPath;
        private boolean mStopped = true;
        private List<String> sourcePaths;

        private List<CategoryItem> breadcrumbs = new ArrayList<>();
        private List<FileItem> fileItems = new ArrayList<>();
        private Map<String, ViewBindingAdapters.ScrollPosition> viewStates = new HashMap<>();

        /**
         * pathStack holds the visited directories: index 0 is the root from attach() and the last
         * entry is the directory shown.
         */
        private List<com.soldetra.soldetra.ui.entity.FileItem> pathStack;// store paths that user had been to
        private List<U9File> files;

        public ShareReceiverViewModel(List<String> sharedUrls) {
            // A copy is kept, so later changes to the activity's list don't reach the model.
            this.sourcePaths = new ArrayList<>(sharedUrls);
            this.pathStack = new ArrayList<>();
            this.files = new ArrayList<>();
        }

        public void attach(MyBaseFragmentActivity activity) {
            this.activity = activity;
            mStopped = false;
            FileStore.switchToUserDir();
            rootPath = new File(FileStore.currentDir).getAbsolutePath();
            pathStack.add(com.soldetra.soldetra.ui.entity.FileItem.fromPathAndName(rootPath,
                    this.activity.getString(R.string.label_choose_file_for_send_directory_disk)));
            // Unlike the picker screen, the first load goes through refresh(), which clears the
            // selection and shows the loading indicator.
            refresh();
        }

        void onStop() {
            mStopped = true;
        }

        boolean canGoBack() {
            return pathStack.size() > 1;
        }

        void goBack() {
            onCountChanged(pathStack.size() - 2);
        }

        public void confirmReceive() {
            String currentPath = currentPathEntry().getPath();
            if (sourcePaths != null) {
                // The trailing slash makes the prefix test match whole path segments. A source
                // "/a/b" rejects "/a/b/" and "/a/b/c/" but not "/a/bc/". The destination passed on
                // keeps this slash.
                currentPath = currentPath + "/";
                for (String s : sourcePaths) {
                    // Only directory sources are checked; plain files may be received anywhere.
                    if (new File(s).isDirectory() && currentPath.startsWith(s + "/")) {
                        ToastHelper.getInstance().showMessage(R.string.msg_disk_share_receiver_error_share_to_child);
                        return;
                    }
                }
            }
            startReceive(currentPath);
        }

        public void cancelReceive() {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }

        private void startReceive(String destPath) {
            // The progress stays up until the transfer reports completion.
            activity.showProgressResId(R.string.msg_disk_share_receiver_doing_receive);

            FileTransferHelper.startTransfer(sourcePaths, destPath, activity.getSupportFragmentManager(), new FileTransferHelper.OnCompleteListener() {

                @Override
                public void onComplete() {
                    // the activity is already gone
                    if (mStopped) {
                        return;
                    }
                    activity.dismissProgress();
                    ToastHelper.getInstance().showMessage(R.string.msg_disk_share_receiver_finished);
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            });

        }

        private void refreshBreadcrumbs() {
            ObservableList<CategoryItem> items = new ObservableArrayList<>();
            for (int i = 0; i < pathStack.size(); i++) {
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
            // count is the index of the last entry to keep; 0 leaves only the root.
            for (int i = pathStack.size() - 1; i > count; i--) {
                pathStack.remove(i);
            }
            refresh();
        }

        @Override
        public void onItemClick(U9AbstractFile file) {
            com.soldetra.soldetra.ui.entity.FileItem item = com.soldetra.soldetra.ui.entity.FileItem.fromPath(file.getPath());
            pathStack.add(item);
            refresh();
        }

        private void refresh() {
            clearSelection();
            loadFiles(true);
            refreshBreadcrumbs();
        }

        private com.soldetra.soldetra.ui.entity.FileItem currentPathEntry() {
            // This throws if pathStack is empty, instead of returning null; attach() adds the root
            // before any listing.
            return pathStack.get(pathStack.size() - 1);
        }

        public void loadFiles(boolean refresh) {
            List<U9File> selectedFiles = getSelectedFiles();
            populateFiles(refresh, selectedFiles);
        }

        private void populateFiles(boolean refresh, List<? extends U9AbstractFile> selectedFiles) {
            if (refresh)
                loading.set(true);

            List<U9File> newFiles = new ArrayList<>();
            boolean showHiddenFiles = PreferenceStore.getInstance().isShowAllFiles();
            // Hidden files are listed only when the show-all preference is on.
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
            FileUtils2.sortFiles(files, 3);
            List<FileItem> fileItems = new ArrayList<>();
            for (final U9AbstractFile file : files) {
                fileItems.add(new FileItem(this, file) {
                    @Override
                    public boolean isSelectable() {
                        // No handleClick override here, so every entry uses the default click.
                        return file.isUnknownType();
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

        public void onNewFolderClick(Context context) {
            // The new-folder button opens RenameDialog on the current directory, with this model
            // as its listener.
            onOpenPreview(context);// open new folder dialog
        }

        @Override
        public void onOpenPreview(Context context) {
            RenameDialog.show(context, this, currentPathEntry().getPath());
        }

        public ViewBindingAdapters.ScrollPosition getViewState() {
            // Scroll positions are kept per directory path; directories not seen yet start at 0.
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
        public void bindIcon(ImageView imageView, U9AbstractFile file, int itemHeight) {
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
                // Selecting a new item first clears every other one, so at most one stays
                // selected.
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

        @Override
        public boolean isValidName(String parentPath, String name) {
            // An existing name or an over-long path is rejected with a toast, and no folder is
            // created.
            File newFile = new File(parentPath + "/" + name);
            if (newFile.exists()) {
                ToastHelper.getInstance().showMessage(R.string.msg_disk_new_folder_error_exist);
                return false;
            }
            if (!FileUtils2.isNameWithinLimit(newFile.getPath())) {
                ToastHelper.getInstance().showMessage(R.string.msg_disk_file_rename_error_too_long);
                return false;
            }
            return true;
        }

        @Override
        public void onNameChanged(String parentPath, String name) {
            // mkdirs() also creates missing parents, and returns false when the folder already
            // exists or cannot be made.
            if (new File(parentPath + "/" + name).mkdirs()) {
                // create new folder success
                ToastHelper.getInstance().showMessageDuration(DisplayUtils.getString(R.string.msg_disk_new_folder_success), Toast.LENGTH_LONG);
            } else {
                ToastHelper.getInstance().showMessage(R.string.msg_disk_new_folder_failed);
            }
            // Reloads without the loading indicator, keeping the current selection by path.
            loadFiles(false);// refresh layout
        }
    }
}
