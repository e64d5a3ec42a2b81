/*
 * A CategoryItem subtype that passes the model, file item and category unchanged to its parent and
 * adds no behavior of its own.
 */
package com.soldetra.soldetra.ui.wirelessdisk.server;

import com.soldetra.soldetra.ui.entity.FileItem;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.CategoryItem;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileListModel;

public class ShareFileItem extends CategoryItem {
    public ShareFileItem(FileListModel model, FileItem fileItem, int category) {
        super(model, fileItem, category);
    }
}
