/*
 * Backs the recycle-list screen. loadFiles builds one FileItemModel per recycle entry on the
 * shared executor and posts them into items, the list the screen binds to. The selection lives in
 * selectedItems, which rows change through select and deselect and which toggleSelectAll also
 * changes; refreshState then recomputes edit mode, each row's selectable and selected flags, and
 * the count and select-all texts. Recover, delete-selected and delete-all do their file work on
 * the executor, then post their item changes and refreshStateTask through the main-looper handler,
 * which runs them in the order they were posted.
 */
package com.soldetra.soldetra.ui.wirelessdisk.filelist.model;

import android.databinding.BaseObservable;
import android.databinding.ObservableArrayList;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.core.AppConfig;
import com.soldetra.soldetra.sharefiles.service.FileShareTasks;
import com.soldetra.soldetra.ui.manager.FileQueryManager;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.utils.DisplayUtils;
import com.soldetra.soldetra.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 回收站（无线网盘）文件列表 ViewModel.
 */
public class FileListViewModel extends BaseObservable {

    public ObservableBoolean inEditMode = new ObservableBoolean(false);
    public ObservableInt selectedCount = new ObservableInt();

    public ObservableField<String> selectedCountText = new ObservableField<>(
            DisplayUtils.getString(R.string.title_disk_selection_selected_count, 0));
    public ObservableField<String> selectAllText = new ObservableField<>(
            DisplayUtils.getString(R.string.btn_disk_selection_select_all));
    public ObservableField<String> deadlineLimitText = new ObservableField<>(DisplayUtils.getString(R.string.text_recycler_deadline_limit_text, 30));

    public ObservableArrayList<FileItemModel> items = new ObservableArrayList<>();

    /**
     * Iterators of a CopyOnWriteArrayList walk a snapshot, so the executor loops in doRecover and
     * deleteSelected do not throw if a row is selected or deselected meanwhile.
     */
    private List<FileItemModel> selectedItems = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted after each background task's item removals. Because the handler runs posts in order,
     * refreshState compares sizes only after those removals have landed.
     */
    private final Runnable refreshStateTask = new Runnable() {
        public void run() {
            refreshState();
        }
    };


    public FileListViewModel() {
    }

    public void loadFiles() {
        AppConfig.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<Pair<String, Integer>> files = FileUtils.listRecycleItems();
                // A null listing leaves items untouched. Otherwise the new rows are appended to
                // whatever items already holds.
                if (files != null) {
                    ArrayList<FileItemModel> models = new ArrayList<>();
                    for (Pair<String, Integer> pair : files) {
                        String filePath = pair.first;
                        Integer passedDays = pair.second;
                        models.add(new FileItemModel(FileListViewModel.this, filePath, passedDays));
                    }
                    handler.post(new Runnable() {
                        public void run() {
                            items.addAll(models);
                        }
                    });
                }
            }
        });
    }

    /**
     * Traced with edit mode on, the selection is cleared and edit mode turned off. refreshState
     * then turns edit mode on and, finding no selection, off again, which leaves every row
     * unselectable and unselected.
     */
    public void exitEditMode(){
        if(inEditMode.get()){
            clearSelection();
            inEditMode.set(false);
        }

        refreshState();
    }

    public void toggleSelectAll() {
        // With 3 of 5 selected, the other 2 are added and every row is checked. With 5 of 5, the
        // list is cleared, but applySelection(true, false) leaves the selected flags alone, so
        // refreshState, finding the selection empty, is what unchecks the rows. With no items, 0
        // equals 0 and the clear branch runs.
        if(selectedItems.size() != items.size()){
            selectAll();
            applySelection(true, true);
        } else {
            clearSelection();
            applySelection(true, false);
        }

        refreshState();
    }

    private void clearSelection(){
        selectedItems.clear();
    }

    private void selectAll(){
        for(Object item : items){
            // The contains check keeps a row from being added twice, and entries of any other type
            // are skipped.
            if(!selectedItems.contains(item) && item instanceof FileItemModel){
                selectedItems.add((FileItemModel) item);
            }
        }
    }

    /**
     * 恢复选中项
     */
    public void recoverSelected(){
        AppConfig.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                doRecover();
            }
        });
    }

    /**
     * Every selected path goes through getRecycledPath and into the scan list whether or not it
     * was restored, while only restored rows are removed and counted. For example, 3 selected with
     * 2 restored gives 3 scanned paths, 2 removals and a toast count of 2.
     */
    private void doRecover() {
        int recoveredCount = 0;
        final ArrayList<String> recoveredPaths = new ArrayList<>();

        String path;
        for (FileItemModel item : selectedItems) {
            path = item.path.get();
            boolean restored = FileUtils.restoreFromRecycle(path);
            recoveredPaths.add(FileUtils.getRecycledPath(path));
            if (restored) {
                final FileItemModel restoredItem = item;
                handler.post(new Runnable() {
                    public void run() {
                        items.remove(restoredItem);
                    }
                });
                recoveredCount++;
            }
        }

        FileQueryManager.getInstance().scanPaths(recoveredPaths.toArray(new String[0]));

        ToastHelper.getInstance().showMessage(DisplayUtils.getString(R.string.text_recycler_do_it_text, recoveredCount));
        selectedItems.clear();
        // Posted behind the removal posts, so the refreshed counts see the shorter items list.
        handler.post(refreshStateTask);
    }

    public void deleteSelected() {
        AppConfig.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                boolean deleteAll = false;
                // Decided before any row is removed. When every row is selected, the recycle root
                // is also deleted recursively after the files.
                if (selectedItems.size() == items.size()) {
                    deleteAll = true;
                }

                String path;
                ArrayList<String> paths = new ArrayList<>();
                for (FileItemModel model : selectedItems) {
                    path = model.path.get();
                    paths.add(path);
                    final FileItemModel removedModel = model;
                    // Rows are queued for removal before deleteFiles runs, so they leave the list
                    // whatever its result.
                    handler.post(new Runnable() {
                        public void run() {
                            items.remove(removedModel);
                        }
                    });
                }

                int deletedCount = FileShareTasks.deleteFiles(paths);
                // deleteFiles returns how many paths it deleted. With 4 paths and 3 deleted, the
                // partial message shows; otherwise the count shown is the selection size.
                if (deletedCount < paths.size()) {
                    ToastHelper.getInstance().showMessage(R.string.msg_disk_file_delete_partial);
                } else {
                    ToastHelper.getInstance().showMessage(DisplayUtils.getString(R.string.text_recycler_delete_it_text, selectedItems.size()));
                }

                if (deleteAll) {
                    FileUtils.deleteRecursively(FileUtils.getRecycleRootPath());
                }
                selectedItems.clear();
                handler.post(refreshStateTask);
            }
        });
    }

    public void deleteAll() {
        AppConfig.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> paths = new ArrayList<>();
                for (Object item : items) {
                    if (item instanceof FileItemModel) {
                        FileItemModel itemModel = (FileItemModel)item;
                        paths.add(itemModel.path.get());
                    }
                }
                // Paths come from every row, regardless of selection. If 5 paths are all deleted,
                // the recycle root is removed, the toast shows 5 and the list is cleared; if only
                // 4 of 5 are deleted, only the partial message shows and the rows stay.
                int deletedCount = FileShareTasks.deleteFiles(paths);
                if (deletedCount < paths.size()) {
                    ToastHelper.getInstance().showMessage(R.string.msg_disk_file_delete_partial);
                } else {
                    // The recycle root is removed and the list cleared only when every path was
                    // counted; the selection is cleared either way.
                    FileUtils.deleteRecursively(FileUtils.getRecycleRootPath());
                    ToastHelper.getInstance().showMessage(DisplayUtils.getString(R.string.text_recycler_delete_it_text, deletedCount));
                    handler.post(new Runnable() {
                        public void run() {
                            items.clear();
                        }
                    });
                }

                selectedItems.clear();
                handler.post(refreshStateTask);
            }
        });
    }


    /**
     * Called by FileItemModel.toggle once the row is checked. No duplicate check is made here.
     */
    public void select(FileItemModel item) {
        selectedItems.add(item);

        refreshState();
    }

    public void deselect(FileItemModel model) {
        selectedItems.remove(model);

        refreshState();
    }



    /**
     * With true, every row becomes selectable and keeps its selected flag. With false, every row
     * becomes unselectable and unselected.
     */
    private void setAllChecked(boolean mustChangeState) {
        applySelection(mustChangeState, false);
    }

    /**
     * When checkAll is true, both flags take mustChangeState. Otherwise selected is touched only
     * when mustChangeState is false, and then it is set to false.
     */
    private void applySelection(boolean mustChangeState, boolean checkAll) {
        for(Object object : items){
            if(object instanceof FileItemModel){
                FileItemModel itemModel = (FileItemModel) object;
                itemModel.selectable.set(mustChangeState);

                if(checkAll){
                    itemModel.selected.set(mustChangeState);
                } else {
                    if(mustChangeState == false){
                        itemModel.selected.set(false);
                    }
                }
            }
        }
    }

    /**
     * Together the two checks leave inEditMode true exactly when selectedItems is non-empty. Rows
     * end up selectable after a call that finds edit mode off and some row selected, and
     * unselectable and unchecked after any call that finds the selection empty.
     */
    private void refreshState() {
        if (!inEditMode.get()) {
            inEditMode.set(true);
            setAllChecked(true);
        }

        if (selectedItems.size() == 0 && inEditMode.get()) {
            inEditMode.set(false);
            setAllChecked(false);
        }

        // Equal sizes switch the label to select-none, including the case of no items and no
        // selection.
        if (selectedItems.size() == items.size()) {
            selectAllText.set(DisplayUtils.getString(R.string.btn_disk_selection_select_none));
        } else {
            selectAllText.set(DisplayUtils.getString(R.string.btn_disk_selection_select_all));
        }

        selectedCount.set(selectedItems.size());
        selectedCountText.set(DisplayUtils
                .getString(R.string.title_disk_selection_selected_count, selectedItems.size()));
    }
}
