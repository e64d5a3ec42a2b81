/*
 * Backs a file-manager browse screen through data binding: title and keyword are observable
 * fields, and search, cancel, load and selection calls are forwarded to the DiskFileManager taken
 * from the hosting panel.
 */
package com.soldetra.soldetra.ui.wirelessdisk.filemanager.browse;

import android.databinding.ObservableField;
import android.text.TextUtils;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.manager.FileQueryManager;
import com.soldetra.soldetra.ui.wirelessdisk.paging.PageList;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileFragmentBase;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileListAdapter;

public class FileManagerViewModel extends FileFragmentBase {
    private final FileManagerPanel host;
    private final DiskFileManager model;
    private FileListAdapter listener;
    public final ObservableField<String> title = new ObservableField<>("");
    /**
     * Bound to the search box; search reads it and clearKeyword resets it to empty.
     */
    public final ObservableField<String> keyword = new ObservableField<>("");

    public FileManagerViewModel(FileManagerPanel panel) {
        // The panel's current page must be a DiskFileManager, otherwise this cast throws
        // ClassCastException.
        this.model = (DiskFileManager) panel.getCurrentPage();
        this.host = panel;
        title.set(model.getTitle());
    }

    public void setListener(FileListAdapter listener) {
        this.listener = listener;
    }

    public FileManagerPanel getHost() {
        return host;
    }

    public AbstractFileManagerPresenter getModel() {
        return model;
    }

    public void search(PageList<U9File> sortState, FileQueryManager.ScanCallback scanCallback) {
        String key = keyword.get();
        // A null, empty or whitespace-only keyword such as "   " shows a toast and starts no
        // search; otherwise the keyword is passed on untrimmed.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(key.trim())) {
            model.startSearch(sortState, key, scanCallback);
        } else {
            ToastHelper.getInstance().showMessage(R.string.msg_disk_search_error_key_empty);
        }
    }

    /**
     * setListener must be called first, since listener is used without a null check; the flag goes
     * to setNoResults.
     */
    public void setSearching(boolean searching) {
        listener.setNoResults(searching);
    }

    public void clearKeyword() {
        keyword.set("");
    }

    public void cancelSearch() {
        model.cancelSearch();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Reads the host panel's selectMode observable.
     */
    public boolean isSelectionMode() {
        return host.selectMode.get();
    }

    public void exitSelectionMode() {
        model.exitSelectionMode();
    }

    public void loadWithCallback(PageList<U9File> sortState, FileQueryManager.ScanCallback scanCallback) {
        model.loadWithCallback(sortState, scanCallback);
    }
}
