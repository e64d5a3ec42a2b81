/*
 * Base observable row model that pairs a FileItem with its list position and the FileListModel
 * that owns it. toggleSelection reports the position to the owner. When the owner is a
 * DiskFileManager whose panel has a controller, it also clears that controller, resets the search
 * name and refreshes the chooser.
 */
package com.soldetra.soldetra.ui.wirelessdisk.filelist;

import com.soldetra.soldetra.ui.entity.FileItem;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.browse.DiskFileManager;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.browse.FileManagerPanel;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.browse.FileManagerViewModel;
import com.soldetra.soldetra.ui.wirelessdisk.popup.ChooserSingleton;

public abstract class CategoryItem extends android.databinding.BaseObservable {

    public CategoryItem(FileListModel owner, FileItem item, int position) {
        this.owner = owner;
        this.item = item;
        this.mPosition = position;
    }

    protected FileItem item;
    protected int mPosition;
    protected FileListModel owner;

    /**
     * onCountChanged runs before the controller check in both branches, so the owner sees the
     * change even when the controller is cleared afterwards.
     */
    public void toggleSelection() {
        if (owner instanceof DiskFileManager) {
            FileManagerPanel panel = (((DiskFileManager)(owner))).getFileManager();
            owner.onCountChanged(mPosition);
            if(panel.hasController()){
                panel.setController((FileManagerViewModel) null);
                ((DiskFileManager)(owner)).resetSearchName();
                ChooserSingleton.getInstance().refresh();
            }
        }else{
            owner.onCountChanged(mPosition);
        }
    }

    public String getName(){
        return item.getName();
    }

    public boolean isFirst(){
        return mPosition == 0;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null){
            return false;
        }
        return obj == this;
    }
}
