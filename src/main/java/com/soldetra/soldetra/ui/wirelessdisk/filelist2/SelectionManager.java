/*
 * Owns the paged list of recent-file rows and the selection state shown over it. Pages are read
 * from the database on the shared executor, turned into date headers and DiskFileItems, and
 * appended on the main thread. A generation counter discards pages requested before the last
 * reset, and a count of deleted records corrects the offsets of later pages. Rows report clicks,
 * deletes and closed details back here, and the observable counters and labels are recomputed
 * after each change. The pager object is the lock for state shared with the executor thread.
 */
package com.soldetra.soldetra.ui.wirelessdisk.filelist2;

import android.databinding.ObservableArrayList;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.os.Handler;
import android.os.Looper;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.core.AppConfig;
import com.soldetra.soldetra.db.cache.DbManager;
import com.soldetra.soldetra.ui.DeviceConnectionController;
import com.soldetra.soldetra.ui.entity.FileEntity;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.ui.wirelessdisk.chat.FileActions;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.DateKey;
import com.soldetra.soldetra.ui.wirelessdisk.paging.PageList;
import com.soldetra.soldetra.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SelectionManager implements DiskFileItem.DeleteListener,
        DiskFileItem.SelectionListener, FileActions.ActionCallback {
    private static final String TAG = "d";
    /**
     * True while select mode is on: it is set when the first row is selected and cleared when the
     * last row is deselected or by updateState.
     */
    public ObservableBoolean allSelected = new ObservableBoolean(false);
    public ObservableInt selectedCount = new ObservableInt();
    public ObservableField<String> selectedLabel = new ObservableField<>(DisplayUtils.getString(R.string.title_disk_selection_selected_count, 0));
    public ObservableField<String> selectAllLabel = new ObservableField<>(DisplayUtils.getString(R.string.btn_disk_selection_select_all));
    /**
     * A raw list that mixes DateGroup headers and DiskFileItems. The number of file rows is taken
     * as its size minus seenDirs, because a header is added only when a new key enters seenDirs.
     */
    private ObservableArrayList items = new ObservableArrayList();
    private List<DiskFileItem> selectedItems = new ArrayList<>();
    private DeviceConnectionController operator;
    private final PageList<FileEntity> pager = new PageList<>();
    private final Handler handler;
    private boolean loading;
    /**
     * Bumped by reset. Each load compares the value it captured against this one and drops its
     * results once the two differ.
     */
    private int generation;
    /**
     * Counts the records deleted since the last reset. It is subtracted from the read offset
     * because deleting rows shifts the later rows toward the start.
     */
    private int deletedCount;
    private HashSet<DateKey> seenDirs = new HashSet<>();

    public SelectionManager(DeviceConnectionController op) {
        this.operator = op;
        handler = new Handler(Looper.getMainLooper());
    }

    public List<DiskFileItem> getSelectedItems() {
        return selectedItems;
    }

    public void reset() {
        synchronized (pager) {
            generation++;
            deletedCount = 0;
            pager.reset();
            items.clear();
            selectedItems.clear();
            seenDirs.clear();
            loading = false;
        }
    }

    public DeviceConnectionController getOperator() {
        return operator;
    }

    public ObservableArrayList getItems() {
        return items;
    }

    public void refresh() {
        reset();
        loadNextPage();
    }

    /**
     * Runs on the executor thread. Files missing from disk, and records without a path, are
     * skipped, and their records are deleted right away.
     */
    private ArrayList buildItems(List<FileEntity> entities) {
        ArrayList newItems = new ArrayList();

        DateGroup group = null;
        for (FileEntity entity : entities) {
            DiskFileItem item = new DiskFileItem(this, entity);
            // 排除不存在的文件
            U9File file = item.getFile();
            // This deletion happens inside the load and also counts toward deletedCount, so the
            // next page's offset skips nothing.
            if (file == null || !file.exists()) {
                //先在这里做一次删除不存在的数据库清理工作
                DbManager.getInstance().deleteRecentFiles(new Long[]{entity.getDbId()});
                deletedCount++;
                continue;
            }

            DateKey key = new DateKey(entity.getModifiedTime());
            // seenDirs persists across pages. A date already headed on an earlier page gets no new
            // header, and group stays null at the start of this call, which leaves those items
            // without a group.
            if (!seenDirs.contains(key)) {
                seenDirs.add(key);
                // 添加日期头
                group = new DateGroup(this, entity.getModifiedTime());
                newItems.add(group);
            }

            if (group != null) {
                group.addItem(item);
                item.setGroup(group);
            }
            // New rows join select mode if it is already on.
            item.selectMode.set(allSelected.get());
            newItems.add(item);
        }

        return newItems;
    }

    public void loadNextPage() {
        // Only one load runs at a time. loading is cleared only when another page exists, so after
        // the last page further calls do nothing until reset.
        if (!loading) {
            loading = true;
            final int gen = generation;
            AppConfig.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    int offset;
                    synchronized (pager) {
                        // A reset during the wait makes this load stale, so it returns without
                        // touching the pager or the items.
                        if (gen != generation) {
                            return;
                        }
                        // Offset is page index times page size, less the records deleted so far.
                        // For example, index 2 with size 20 and no deletions reads from row 40.
                        offset = pager.getPageIndex() * pager.getPageSize() - deletedCount;
                    }
                    // The database read happens outside the lock, so reset and deletions are not
                    // blocked while it runs.
                    List<FileEntity> entities = DbManager.getInstance().getRecentFiles(
                            offset, pager.getPageSize());
                    synchronized (pager) {
                        if (gen != generation) {
                            return;
                        }
                        pager.setList(entities);
                        final ArrayList newItems = buildItems(entities);

                        // Rows are appended on the main thread, and the generation is checked
                        // again there because a reset may run between posting and running.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (gen == generation) {
                                    SelectionManager.this.items.addAll(newItems);
                                }
                            }
                        });

                        if (pager.hasNext()) {
                            pager.nextPage();
                            loading = false;
                        }
                    }
                }
            });
        }
    }

    public void updateState() {
        // Leaving select mode empties the selection first; setSelectMode(false) then unchecks
        // every row, and the counters read zero.
        if (allSelected.get()) {
            clearSelection();
            allSelected.set(false);
            setSelectMode(false);
        }
        selectedCount.set(selectedItems.size());
        selectedLabel.set(DisplayUtils.getString(R.string.title_disk_selection_selected_count, selectedItems.size()));
    }

    public void deleteSelected() {
        ArrayList A = new ArrayList();
        ArrayList<U9AbstractFile> B = new ArrayList<>();
        // Selected rows are split into those whose file existed at construction, which go to the
        // dialog, and the rest, which are only named in a toast.
        for (DiskFileItem item : selectedItems) {
            if (item != null) {
                if (item.exists.get()) {
                    A.add(item.getFile());
                } else {
                    B.add(item.getFile());
                }
            }
        }
        // Nothing happens when no selected file exists. Otherwise select mode ends, and this
        // manager is passed as the callback whose onActionDone reloads the list.
        if (!A.isEmpty()) {
            showIgnoredToast(B);
            operator.showFileDialog(A, this);
            updateState();
        }
    }

    private void showIgnoredToast(ArrayList<U9AbstractFile> B) {
        if (!B.isEmpty())
            ToastHelper.getInstance().showMessage(DisplayUtils.getString(R.string.msg_disk_visit_ingore_files_deleted,
                    B.get(0).getName()));
    }

    public void clearAll() {
        items.clear();
        seenDirs.clear();
        updateState();
        DbManager.getInstance().clearRecentFiles();
    }

    public void removeSelectedFromDb() {
        // The list and labels change on the calling thread; only the record deletion runs on the
        // executor thread.
        final List<Long> ids = new ArrayList<>();
        // The ids must be gathered before updateState runs, because it empties selectedItems when
        // select mode is on.
        for (DiskFileItem item : selectedItems) {
            ids.add(item.getEntity().getDbId());
            items.remove(item);
        }
        synchronized (pager) {
            // Counted under the lock so that a load in progress computes its offset with the
            // removed rows taken off.
            deletedCount += ids.size();
        }
        updateState();
        AppConfig.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                DbManager.getInstance().deleteRecentFiles(ids.toArray(new Long[0]));
            }
        });
    }

    public void toggleSelectAll() {
        // File rows are items minus one header per seen date; with 2 headers and 7 entries there
        // are 5 file rows. With fewer than 5 selected this selects all, otherwise it clears the
        // selection.
        if (selectedItems.size() != items.size() - seenDirs.size()) {
            selectAll();
            selectAllLabel.set(DisplayUtils.getString(R.string.btn_disk_selection_select_none));
            setAllChecked(true);
        } else {
            clearSelection();
            setAllChecked(false);
            selectAllLabel.set(DisplayUtils.getString(R.string.btn_disk_selection_select_all));
        }
        selectedCount.set(selectedItems.size());
        selectedLabel.set(DisplayUtils.getString(R.string.title_disk_selection_selected_count, selectedItems.size()));
    }

    private void selectAll() {
        for (Object item : items) {
            // The instanceof check skips DateGroup headers, and contains keeps a row from being
            // added twice.
            if (!selectedItems.contains(item) && item instanceof DiskFileItem) {
                selectedItems.add((DiskFileItem) item);
            }
        }
    }

    private void clearSelection() {
        selectedItems.clear();
    }

    @Override
    public void onSelected(DiskFileItem item) {
        selectedItems.add(item);
        if (!allSelected.get()) {
            allSelected.set(true);
            setSelectMode(true);
        }

        if (selectedItems.size() == items.size() - seenDirs.size()) {
            selectAllLabel.set(DisplayUtils.getString(R.string.btn_disk_selection_select_none));
        } else {
            selectAllLabel.set(DisplayUtils.getString(R.string.btn_disk_selection_select_all));
        }

        selectedCount.set(selectedItems.size());
        selectedLabel.set(DisplayUtils.getString(R.string.title_disk_selection_selected_count, selectedItems.size()));
    }

    @Override
    public void onDeselected(DiskFileItem item) {
        selectedItems.remove(item);
        // Select mode ends only when the last selected row is removed.
        if (selectedItems.size() == 0 && allSelected.get()) {
            allSelected.set(false);
            setSelectMode(false);
        }
        selectedCount.set(selectedItems.size());
        selectedLabel.set(DisplayUtils.getString(R.string.title_disk_selection_selected_count, selectedItems.size()));
    }

    private void setAllChecked(boolean checked) {
        for (Object item : items) {
            if (item instanceof DiskFileItem) {
                ((DiskFileItem) item).selected.set(checked);
            }
        }
    }

    private void setSelectMode(boolean selectMode) {
        for (Object item : items) {
            if (item instanceof DiskFileItem) {
                DiskFileItem diskFile = (DiskFileItem) item;
                diskFile.selectMode.set(selectMode);
                if (!selectMode) {
                    diskFile.selected.set(false);
                }
            }
        }
    }

    public void restoreItem(DiskFileItem item) {
        // 标记为恢复状态
        FileEntity entity = item.getEntity();
        // The record gets the current time and state 1, so its DateKey comes from now, and the row
        // is rebuilt from the changed record.
        entity.setModifiedTime(System.currentTimeMillis());
        entity.setState(1);
        DiskFileItem newItem = new DiskFileItem(this, entity);

        items.remove(item);

        // 这里要处理日期索引
        DateKey key = new DateKey(entity.getModifiedTime());
        if (!seenDirs.contains(key)) {
            seenDirs.add(key);
            // 添加日期头
            DateGroup group = new DateGroup(this, entity.getModifiedTime());
            // A header for a new date goes to the top of the list.
            items.add(0, group);
        }


        // The rebuilt row goes to position 1, under whatever row is first; in an empty list it is
        // not added.
        if (items.size() >= 1) {
            items.add(1, newItem);
        }
    }

    @Override
    public void onDelete(DiskFileItem item) {
        items.remove(item);
        selectedItems.remove(item);
        selectedCount.set(selectedItems.size());
        selectedLabel.set(DisplayUtils.getString(R.string.title_disk_selection_selected_count, selectedItems.size()));
        Long[] ids = new Long[]{item.getEntity().getDbId()};
        // This deletion runs on the calling thread, unlike in removeSelectedFromDb, and it is
        // counted in deletedCount so later pages keep their offset.
        DbManager.getInstance().deleteRecentFiles(ids);
        synchronized (pager) {
            deletedCount++;
        }
        ToastHelper.getInstance().showMessage(R.string.msg_disk_visit_delete_success);
    }

    @Override
    public void onActionDone() {
        // After the file dialog finishes, the whole list is reset and reloaded from the first
        // page.
        refresh();
    }
}
