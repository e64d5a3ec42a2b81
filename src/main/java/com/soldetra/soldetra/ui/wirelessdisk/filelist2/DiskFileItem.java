/*
 * Presents one recent-file record as a list row, with observable fields filled from the record and
 * from a file checked on disk at construction. A click either opens a detail view or, in select
 * mode, flips the row's selection and reports it to the owning SelectionManager. Delete requests
 * and the closing of the detail view also go back to that manager, which acts as both the
 * selection listener and the delete listener.
 */
package com.soldetra.soldetra.ui.wirelessdisk.filelist2;

import android.databinding.BaseObservable;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.text.TextUtils;
import android.view.View;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.entity.FileEntity;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.ui.wirelessdisk.popup.ChooserSingleton;
import com.soldetra.soldetra.ui.wirelessdisk.recent.FileDetailFragment;
import com.soldetra.soldetra.utils.TimeFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class DiskFileItem extends BaseObservable implements FileDetail.DetailListener {
    public ObservableField<String> fileName = new ObservableField<>();
    public ObservableField<String> filePath = new ObservableField<>();
    public ObservableInt fileType = new ObservableInt(60);
    /**
     * Holds the record's modification time as formatted by TimeFormatUtils.
     */
    public ObservableField<String> sizeText = new ObservableField<>();
    public ObservableInt sortKey = new ObservableInt();
    public ObservableBoolean selected = new ObservableBoolean(false);
    public ObservableBoolean selectMode = new ObservableBoolean(false);
    public ObservableBoolean exists = new ObservableBoolean(false);
    private SelectionListener manager;
    private DeleteListener deleteListener;
    private U9File file;
    private final FileEntity entity;
    private DateGroup group;

    public DiskFileItem(SelectionManager manager, FileEntity entity) {
        this.manager = manager;
        this.deleteListener = manager;
        String path = entity.getFilePath();
        this.filePath.set(path);
        fileType.set(entity.getFileType());
        fileName.set(entity.getFileName());
        this.entity = entity;
        sizeText.set(TimeFormatUtils.formatSmartTime(entity.getModifiedTime()));
        sortKey.set(entity.getState());
        // With an empty path no file is created, so getFile returns null and exists stays false;
        // SelectionManager.buildItems drops such records.
        if (!TextUtils.isEmpty(path)) {
            file = new U9File(path);
            exists.set(file.exists());
        }
    }

    public void setGroup(DateGroup group) {
        this.group = group;
    }

    public FileEntity getEntity() {
        return entity;
    }

    public U9File getFile() {
        return file;
    }

    public void requestDelete() {
        deleteListener.onDelete(this);
    }

    public void onClick(View view) {
        // In select mode any click toggles selection. Otherwise only a click on the root view
        // opens the detail, and for type 76 only when the file was found at construction.
        if (!selectMode.get()) {
            if (view.getId() == R.id.id_item_recent_msg_root) {
                if (isSpecialType()) {
                    // 检测是否存在
                    if (exists.get()) {
                        openDetail();
                    } else {
                        ToastHelper.getInstance().showMessage(R.string.msg_disk_visit_file_has_deleted);
                    }
                } else {
                    openDetail();
                }
            }
        } else {
            toggle();
        }
    }

    public boolean isSpecialType() {
        return fileType.get() == 76;
    }

    private void openDetail() {
        List<U9File> files = new ArrayList<>();
        files.add(file);
        // This item is passed both as the row and as the DetailListener. The casts hold because
        // the constructor accepts only a SelectionManager.
        ChooserSingleton.getInstance().showFragment(FileDetailFragment.newInstance(this,
                ((SelectionManager) this.manager).getOperator(), this));
    }

    public void toggle() {
        // The selection flips first and the manager is told afterwards, so the manager reads the
        // new state.
        boolean wasSelected = selected.get();
        selected.set(!wasSelected);
        if (selected.get()) {
            manager.onSelected(this);
        } else {
            manager.onDeselected(this);
        }
    }

    /**
     * SelectionManager.restoreItem rebuilds this record with the current time and reinserts it
     * near the top of the list.
     */
    @Override
    public void onDetailClosed() {
        ((SelectionManager) this.manager).restoreItem(this);
    }

    public void refreshList() {
        ((SelectionManager) this.manager).refresh();
    }

    public interface SelectionListener {
        void onSelected(DiskFileItem item);

        void onDeselected(DiskFileItem item);
    }

    public interface DeleteListener {
        void onDelete(DiskFileItem item);
    }
}
