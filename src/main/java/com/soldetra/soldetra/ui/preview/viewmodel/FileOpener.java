/*
 * Holds one file and opens it in an external app. openFile builds an open intent through
 * FileUtils2 and starts it only if some activity resolves it; otherwise it shows an error toast. A
 * file that is not a U9File, including null, is ignored.
 */
package com.soldetra.soldetra.ui.preview.viewmodel;

import android.content.Context;
import android.content.Intent;
import android.databinding.ObservableBoolean;
import android.view.View;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.utils.FileUtils2;

public class FileOpener {
    /**
     * Exposed for binding; nothing in this class reads or writes it.
     */
    public ObservableBoolean enabled = new ObservableBoolean();
    private U9AbstractFile file;

    public void setFile(U9AbstractFile file) {
        this.file = file;
    }

    public U9AbstractFile getFile() {
        return this.file;
    }

    public void openFile(View view) {
        if (file instanceof U9File) {
            U9File src = (U9File) file;
            Context context = view.getContext();
            Intent intent = FileUtils2.createOpenFileIntent(context, (U9AbstractFile) src);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                ToastHelper.getInstance().showMessage(R.string.msg_disk_open_error);
            }
        }
    }
}
