package com.soldetra.soldetra.ui.wirelessdisk.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.widget.InputDialog;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileListModel;

import java.util.List;

/**
 * The file manager's name dialogs and delete choice: new folder, rename, and "move to the recycle
 * bin or delete for good". The input dialog closes only once the listener accepts the name.
 */
public class RenameDialog {

    /**
     * New-folder dialog for the folder dir. The name is offered to isValidName(dir, name) and, once
     * valid, created through onNameChanged(dir, name).
     */
    public static void show(Context context, final FileListModel.FileActionListener listener, final String dir) {
        final InputDialog.InputDialogBuilder builder = new InputDialog.InputDialogBuilder(context);
        builder.setTitle(R.string.btn_disk_new_folder)
                .setInputHint(context.getString(R.string.hint_disk_new_folder_name))
                .setNegativeButton(R.string.btn_common_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                    }
                })
                .setPositiveButton(R.string.btn_disk_new_folder_create, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name = builder.getInput() == null ? "" : builder.getInput().trim();
                        if (listener.isValidName(dir, name)) {
                            builder.dismiss();
                            listener.onNameChanged(dir, name);
                        }
                    }
                });
        builder.showDialog();
    }

    /**
     * Rename dialog. A file is offered without its extension, which the listener keeps; the new
     * name goes to onRenameCheck first and to onRename once accepted.
     */
    public static void show(Context context, final FileListModel.RenameListener listener, final U9AbstractFile file) {
        String name = file.getName();
        String ext = file.getExtension();
        if (file.isFile() && !TextUtils.isEmpty(ext) && name.endsWith("." + ext)) {
            name = name.substring(0, name.length() - ext.length() - 1);
        }
        final InputDialog.InputDialogBuilder builder = new InputDialog.InputDialogBuilder(context);
        builder.setTitle(R.string.title_disk_file_rename)
                .setInputText(name)
                .setNegativeButton(R.string.btn_common_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                    }
                })
                .setPositiveButton(R.string.btn_common_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String newName = builder.getInput() == null ? "" : builder.getInput().trim();
                        if (TextUtils.isEmpty(newName)) {
                            return;
                        }
                        if (listener.onRenameCheck(file, newName)) {
                            builder.dismiss();
                            listener.onRename(file, newName);
                        }
                    }
                });
        builder.showDialog();
    }

    /** Rename applies to exactly one selected item. */
    public static boolean isSingleSelection(List<? extends U9AbstractFile> selected) {
        return selected != null && selected.size() == 1;
    }

    /**
     * Delete choice for the selection: to the recycle bin (asDelete false) or for good (asDelete
     * true). On the SD card tab there is no recycle bin, so only "delete for good" is offered.
     */
    public static void showDeleteMenu(Context context, final FileListModel.SelectionModeListener listener,
                                      boolean sdTab, boolean single) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(single ? R.string.msg_disk_file_delete_confirm_single : R.string.msg_disk_file_delete_confirm_multi)
                .setNegativeButton(R.string.btn_common_cancel, null);
        if (sdTab) {
            builder.setPositiveButton(R.string.btn_disk_file_delete_forever, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onDeleteConfirmed(true);
                }
            });
        } else {
            builder.setItems(new CharSequence[]{
                    context.getString(R.string.btn_disk_file_delete_to_recycle),
                    context.getString(R.string.btn_disk_file_delete_forever)
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onDeleteConfirmed(which == 1);
                }
            });
        }
        builder.show();
    }

    /** Label of a media category: 0 all, 1 images, 2 videos, 3 music, 4 documents, 5 apps, 6 archives. */
    public static String getCategoryName(int category) {
        Context context = com.soldetra.soldetra.ui.MyApplication.getAppContext();
        switch (category) {
            case 1:
                return context.getString(R.string.label_disk_category_image);
            case 2:
                return context.getString(R.string.label_disk_category_video);
            case 3:
                return context.getString(R.string.label_disk_category_music);
            case 4:
                return context.getString(R.string.label_disk_category_document);
            case 5:
                return context.getString(R.string.label_disk_category_apk);
            case 6:
                return context.getString(R.string.label_disk_category_zip);
            default:
                return context.getString(R.string.label_disk_category_all);
        }
    }
}
