/*
 * Shows a swipeable full-screen preview of a list of local and remote files handed over in Intent
 * extras, and reports the user's choices back to the launching screen. readIntent fills files and
 * the mode flags, initViews picks the visible buttons from mType, and refreshUi keeps the title,
 * checkbox, secret label and name in step with mPosition. Remote previews, deletes and renames run
 * on OkHttp callback threads and post their results to PreviewHandler, which applies them on the
 * main thread; messageHandler is only set in onResume, so those callbacks rely on it. Successful
 * deletes and renames pile up in deletedFiles and renamedFiles and leave through the finishWith
 * methods as result extras, which the static getters read back.
 */
package com.soldetra.soldetra.ui.preview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.soldetra.soldetra.R;
import com.soldetra.soldetra.sharefiles.model.FileStore;
import com.soldetra.soldetra.sharefiles.service.FileShareTasks;
import com.soldetra.soldetra.ui.MyBaseFragmentActivity;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.entity.U9RemoteFile;
import com.soldetra.soldetra.ui.preview.adapter.PreviewPagerAdapter;
import com.soldetra.soldetra.ui.widget.AnimViewWrapper;
import com.soldetra.soldetra.ui.widget.CommonDialog;
import com.soldetra.soldetra.ui.widget.FileDetailDialog;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileListModel;
import com.soldetra.soldetra.ui.wirelessdisk.api.FileHttpClient;
import com.soldetra.soldetra.ui.wirelessdisk.popup.RenameDialog;
import com.soldetra.soldetra.utils.BitmapUtils;
import com.soldetra.soldetra.utils.DisplayUtils;
import com.soldetra.soldetra.utils.FileUtils;
import com.soldetra.soldetra.utils.FileUtils2;
import com.soldetra.soldetra.utils.ShareHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts both layouts; the first file in the list decides which one is used for the whole session,
 * and every index into files goes through mPosition or a pager position.
 */
public class PreviewActivity extends MyBaseFragmentActivity {

    /**
     * Values 1 to 5 are launch sources read from the "Type" extra into mType; they decide select
     * mode, the edit panel and which bottom buttons show.
     */
    private static final int FROM_PEER_PICKER = 1;
    private static final int FROM_DISK_FILE_PICKER = 2;
    private static final int FROM_DISK_SELECT_MODE_PREVIEW = 3;
    private static final int FROM_DISK_BROWSING = 4;
    private static final int FROM_NEW_DISK_IN_PICKING = 5;
    /**
     * Written under "ActionDelete" in every result that carries deleted paths; getDeleteAction
     * returns -1 when it is absent.
     */
    private static final int ACTION_DELETED_FILE = 6;
    private static final int ACTION_RENAME_FILE = 7;
    /**
     * Sent as the "Action" of a share result, next to the plain action codes 1 and 2 used by the
     * copy-to and move-to buttons.
     */
    private static final int ACTION_SHARE_FRIENDS_FILE = 8;

    /**
     * Set in onDestroy and checked by the Glide callback, which can arrive after the activity is
     * gone.
     */
    private boolean mDestroyed = false;

    /**
     * Created in onCreate after the layout is set; it handles the rename and delete dialogs and
     * routes their results back into this activity.
     */
    private FileActionListener actionListener;

    private FileDetailDialog detailsDialog;

    /**
     * Defaults to the peer-picker mode when the launching intent has no "Type" extra.
     */
    private int mType = FROM_PEER_PICKER;
    /**
     * True for every type except FROM_PEER_PICKER; in this mode the back key and the confirm
     * buttons return the full list with selection flags.
     */
    private boolean selectMode = false;
    /**
     * Only FROM_PEER_PICKER and FROM_DISK_FILE_PICKER get the edit panel; the other types show the
     * result buttons instead.
     */
    private boolean showEditPanel = false;
    /**
     * Set by a successful local or remote rename; onBackPressed then returns a rename result,
     * which also carries any deletions.
     */
    private boolean renamed = false;
    /**
     * Set by any successful delete, local or remote, so that back returns the deleted paths even
     * without a rename.
     */
    private boolean hasDeleted = false;
    /**
     * Backs the pager adapter; deletes remove entries from it, so positions can shift while
     * downloads for older positions are still in flight.
     */
    private List<U9AbstractFile> files = new ArrayList<>();
    //保留修改过的文件名，处理返回之后的修改
    private HashMap<String, String> renamedFiles = new HashMap<>();

    //保留文件缩略图的本地路径
    private ArrayMap<U9AbstractFile, String> thumbnailFiles;

    //保留被删除的文件
    private ArrayList<String> deletedFiles = new ArrayList<>();

    /**
     * Built over the same files list, so every change to files must be followed by
     * notifyDataSetChanged.
     */
    private PreviewPagerAdapter pagerAdapter;
    /**
     * Fetched lazily from FileHttpClient.getInstance() the first time a remote request is made.
     */
    private FileHttpClient remoteClient;

    /**
     * Replaced with a new handler on each onResume and emptied on onPause; background callbacks
     * post to whatever instance the field holds when they finish.
     */
    private PreviewHandler messageHandler;

    /**
     * Index of the page on screen; clamped in readIntent and then kept current by the page-change
     * listener and by removeFile.
     */
    private int mPosition = 0;
    /**
     * Starts from the "SelectedCount" extra, moves with checkbox toggles, drops by one for each
     * finished remote delete and is reset to 0 after a local removal.
     */
    private int selectedCount = 0;
    /**
     * Guarded by synchronized(this); counts remote delete requests that have been started but not
     * answered, and reaching 0 marks the last answer of a batch.
     */
    private int remoteDeletesLeft = 0;

    /**
     * Tracks whether the app bar and bottom buttons are shown; toggleBars flips it and sets both
     * groups to VISIBLE or GONE.
     */
    private boolean barsVisible = true;
    /**
     * Flipped before each animation starts, so it holds the state the panel is moving towards, not
     * the state it shows.
     */
    private boolean editPanelOpen = false;
    /**
     * True between onAnimationStart and onAnimationEnd; toggleEditPanel cancels the running
     * animator when it is set.
     */
    private boolean animating = false;

    private ViewGroup groupAppBar;
    private TextView tvTitle;
    private ViewGroup groupBottomButton;
    private ViewGroup groupEditButton;
    private ViewGroup groupCopyToDisk;
    private ViewGroup groupCutToDisk;
    private ViewGroup groupConfirmSelect;
    private View groupShareToFriends;
    private ImageButton editMoreButton;
    private TextView tvName;
    private TextView tvSecret;
    private TextView tvSaveToGallery;

    private ViewPager viewPager;
    /**
     * Holds the last edit-panel height animator so a new toggle can cancel it.
     */
    private Animator animator;

    private TextView tvSetSecret;
    private CheckBox selectCheckBox;

    /**
     * Always launches as FROM_DISK_FILE_PICKER, so the preview opens in select mode with the edit
     * panel; the caller reads the outcome with the static getters below.
     */
    public static void launch(Activity from, ArrayList<? extends U9AbstractFile> files, int position, int selected, int reqCode) {
        Intent intent = new Intent(from, PreviewActivity.class);
        intent.putExtra("Type", FROM_DISK_FILE_PICKER);
        intent.putParcelableArrayListExtra("Source", files);
        intent.putExtra("Position", position);
        intent.putExtra("SelectedCount", selected);
        from.startActivityForResult(intent, reqCode);
    }

    /**
     * Falls back to 1 when there is no intent or no "Action" extra, which is the same code
     * finishWithAction uses for copy to disk.
     */
    public static int getAction(Intent data) {
        return data != null
                ? data.getIntExtra("Action", 1)
                : 1;
    }

    /**
     * Unlike getAction this reads data without a null check, so callers must pass a non-null
     * intent; it yields 6 when deletions were recorded and -1 otherwise.
     */
    public static int getDeleteAction(Intent data) {
        return data.getIntExtra("ActionDelete", -1);
    }

    /**
     * Never returns null; a select-mode result holds every file with its own selected flag, while
     * a share result holds only the current file.
     */
    public static List<U9AbstractFile> getSelectedFiles(Intent data) {
        ArrayList<U9AbstractFile> result =
                (data != null)
                        ? data.<U9AbstractFile>getParcelableArrayListExtra("SelectedFiles")
                        : null;
        if (result == null) {
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Paths of local and remote files that were deleted successfully, or an empty list when the
     * result carries none.
     */
    public static List<String> getDeleteFiles(Intent data) {
        ArrayList<String> files = data.getStringArrayListExtra("deleteFiles");
        if (files == null) {
            files = new ArrayList<>();
        }
        return files;
    }

    /**
     * Maps each file's old path to its new name; the cast is unchecked because the map travels as
     * a Serializable extra.
     */
    public static HashMap<String, String> getRenameFiles(Intent data) {
        HashMap<String, String> files = (HashMap<String, String>) data.getSerializableExtra("renameFiles");
        if (files == null) {
            files = new HashMap<>();
        }
        return files;
    }

    /**
     * Defaults to page 0 when there is no intent or no "CurrentPosition" extra.
     */
    public static int getCurrentPosition(Intent data) {
        return data != null
                ? data.getIntExtra("CurrentPosition", 0)
                : 0;
    }

    /**
     * Only images and videos get the pager layout; anything else uses the unsupported-file layout.
     */
    public static boolean isPreviewable(U9AbstractFile file) {
        return file.isImage() || file.isVideo();
    }

    /**
     * readIntent may already have called finish for an empty list, and the early return keeps
     * initViews from reading files.get(0).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent(getIntent());
        if (files.isEmpty()) {
            return;
        }

        // Only the first file is tested, so a mixed list keeps the layout chosen for files.get(0)
        // on every page.
        if (isPreviewable(files.get(0))) {
            setContentView(R.layout.activity_preview);
        } else {
            setContentView(R.layout.activity_preview_unsupported);
        }

        actionListener = new FileActionListener(this);

        // initViews must run before refreshUi, which uses the views it looks up, such as
        // groupConfirmSelect and groupCopyToDisk.
        initViews();
        refreshUi();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh handler on every resume; the weak reference inside it lets a finished activity
        // be collected even if messages stay queued.
        messageHandler = new PreviewHandler(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (messageHandler != null) {
            // Removes only messages already queued at pause time; callbacks that finish later
            // still post to this handler until onResume replaces it.
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
        // Clears the folder where cachePathFor and localCachePath wrote downloaded previews and
        // thumbnails.
        FileUtils.deleteRecursively(getCacheDir().getAbsolutePath() + "/temp_preview/");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Actions that stay on screen close the edit panel afterwards, while the copy, cut,
        // confirm and share actions finish the activity instead.
        switch (v.getId()) {
            case R.id.group_cancel_select:
            case R.id.btn_back:
                onBackPressed();
                break;

            case R.id.group_select:
                // Tapping the row flips the checkbox and then falls through, so the row and the
                // checkbox itself both reach onSelectToggled exactly once.
                selectCheckBox.setChecked(!selectCheckBox.isChecked());
            case R.id.cb_select:
                onSelectToggled();
                break;

            case R.id.ib_edit_more:
                toggleEditPanel();
                break;

            case R.id.tv_save_to_gallery:
                saveToGallery();
                break;

            case R.id.group_confirm_select:
                // Action codes 3, 1 and 2 for confirm, copy and cut all go through
                // finishWithAction, which blocks them while nothing is selected.
                finishWithAction(3);
                break;

            case R.id.group_copy_to_disk:
                finishWithAction(1);
                break;

            case R.id.group_cut_to_disk:
                finishWithAction(2);
                break;

            case R.id.group_share:
                shareCurrent();
                toggleEditPanel();
                break;

            case R.id.group_open_with_other_app:
                openWithOtherApp();
                toggleEditPanel();
                break;

            case R.id.group_set_secret:
                toggleSecret();
                toggleEditPanel();
                break;

            case R.id.group_details:
                showDetails();
                toggleEditPanel();
                break;

            case R.id.group_copy_to:
                // Copy and move return only the current page's file, marked selected, with action
                // 1 or 2.
                finishWithShare(1);
                break;

            case R.id.group_move_to:
                finishWithShare(2);
                break;

            case R.id.group_share_to_friends:
                finishWithShare(ACTION_SHARE_FRIENDS_FILE);
                break;

            case R.id.group_rename:
                actionListener.showRenameDialog(this);
                break;

            case R.id.group_delete:
                actionListener.confirmDelete(this);
                break;

            case R.id.btn_ok:
                // The OK button inside the details dialog lands here as well; detailsDialog is
                // null until showDetails has run once.
                if (detailsDialog != null)
                    detailsDialog.dismiss();
                break;
        }
    }

    /**
     * Select mode returns action 4 with the full list, even when nothing is selected; otherwise a
     * rename result wins over a delete-only result, and with neither the activity is cancelled.
     */
    @Override
    public void onBackPressed() {
        if (selectMode) {
            finishWithAction(4);
        } else {
            if (renamed) {
                finishWithRename(ACTION_RENAME_FILE);
            } else if (hasDeleted) {
                finishWithDelete(4);
            } else {
                setResult(Activity.RESULT_CANCELED);
                super.onBackPressed();
            }
        }
    }

    /**
     * Local files preview from their own path; remote files return the cached copy's path, or ""
     * while the download has not finished; other subtypes also get "".
     */
    public String getPathAt(int position) {
        U9AbstractFile file = files.get(position);
        if (file instanceof U9File) {
            return file.getPath();
        } else if (file instanceof U9RemoteFile) {
            return resolveThumbnailPath(file, position);
        }
        return "";
    }

    public U9AbstractFile getFileAt(int position) {
        return files.get(position);
    }

    public void toggleBars() {
        barsVisible = !barsVisible;

        if (barsVisible) {
            groupAppBar.setVisibility(View.VISIBLE);
            groupBottomButton.setVisibility(View.VISIBLE);
        } else {
            groupAppBar.setVisibility(View.GONE);
            groupBottomButton.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only on videos; a local video opens through an external app, while a remote one shows a
     * hint to download it first.
     */
    public void openFileAt(int position) {
        U9AbstractFile file = files.get(position);
        if (file.isVideo()) {
            if (file instanceof U9File) {
                try {
                    Intent intent = FileUtils2.createOpenFileIntent(this, file);
                    startActivity(intent);
                } catch (Exception e) {
                    ToastHelper.getInstance().showMessage(R.string.msg_disk_open_error);
                }
            } else if (file instanceof U9RemoteFile) {
                ToastHelper.getInstance().showMessage(R.string.msg_disk_preview_download_first);
            }
        }
    }

    /**
     * confirmedCount keeps selectedCount as it was before any remote callback lowers it;
     * deleteRemoteFile and onRemoteDeleted compare against it. Only the peer-picker and
     * disk-picker types are handled, so the other types delete nothing.
     */
    void delete() {
        final int confirmedCount = selectedCount;
        switch (mType) {
            case FROM_PEER_PICKER:
                // Outside select mode only the page on screen is deleted.
                U9AbstractFile file = files.get(mPosition);
                if (file instanceof U9File) {
                    List<U9File> files = new ArrayList<>();
                    files.add((U9File) file);
                    deleteLocalFiles(files);
                } else if (file instanceof U9RemoteFile) {
                    synchronized (this) {
                        // The pending counter goes up before the request starts, so the callback's
                        // decrement can never run against a count that has not been raised.
                        remoteDeletesLeft++;
                    }
                    deleteRemoteFile((U9RemoteFile) file, confirmedCount);
                }
                break;

            case FROM_DISK_FILE_PICKER:

                List<U9AbstractFile> selectedFiles = getSelectedItems();
                if (selectedFiles.isEmpty()) {
                    ToastHelper.getInstance().showMessage(R.string.msg_disk_file_selection_error_select_none);
                    return;
                }

                // Every remote file is counted before any request is sent, so an early answer
                // cannot drop the counter to 0 too soon. Example: three remote files raise it to 3
                // first, and only the third answer sees 0 and sends the final message.
                synchronized (this) {
                    for (U9AbstractFile selectedFile : selectedFiles) {
                        if (selectedFile instanceof U9RemoteFile) {
                            remoteDeletesLeft++;
                        }
                    }
                }

                // Local files are collected and deleted in one batch after all remote requests
                // have been dispatched.
                List<U9File> localFiles = new ArrayList<>();
                for (U9AbstractFile selectedFile : selectedFiles) {
                    if (selectedFile instanceof U9File) {
                        localFiles.add((U9File) selectedFile);
                    } else if (selectedFile instanceof U9RemoteFile) {
                        deleteRemoteFile((U9RemoteFile) selectedFile, confirmedCount);
                    }
                }

                if (!localFiles.isEmpty()) {
                    deleteLocalFiles(localFiles);
                }
                break;
        }
    }

    /**
     * Only local files can be opened in another app; remote files are ignored here.
     */
    void openWithOtherApp() {
        U9AbstractFile file = files.get(mPosition);
        if (file instanceof U9File) {
            try {
                Intent intent = FileUtils2.createOpenFileIntent(this, file);
                startActivity(intent);
            } catch (Exception e) {
                ToastHelper.getInstance().showMessage(R.string.msg_disk_open_error);
            }
        }
    }

    /**
     * Shares the current page through ShareHelper, and only when it is a local file.
     */
    void shareCurrent() {
        U9AbstractFile file = files.get(mPosition);
        if (file instanceof U9File) {
            List<U9File> files = new ArrayList<>();
            files.add((U9File) file);
            ShareHelper.shareFiles(this, files);
        }
    }

    /**
     * The pending-path list in FileStore and the file's flag change together. Remote files are
     * skipped but still count in the decision: with a flagged local file and an unflagged remote
     * file selected, result is true and only the local file is added again.
     */
    void toggleSecret() {
        if(selectMode){
            List<U9AbstractFile> selected = getSelectedItems();
            if (selected.isEmpty()) {
                ToastHelper.getInstance().showMessage(R.string.msg_disk_file_selection_error_select_none);
                return;
            }
            // 只要有一个未加密的文件，就全部加密；否则全部取消加密
            boolean result = false;
            for (U9AbstractFile f : selected) {
                if (!f.isFlagged()) {
                    result = true;
                    break;
                }
            }

            for (U9AbstractFile selectedFile : selected) {
                if (selectedFile instanceof U9File) {
                    if (result) {
                        FileStore.addPendingPath(selectedFile.getPath());
                    } else {
                        FileStore.removePendingPath(selectedFile.getPath());
                    }
                    selectedFile.setFlagged(result);
                }
            }
        }else{
            // Single-file mode flips the flag of the current local file and moves its path into or
            // out of FileStore's pending set to match.
            U9AbstractFile file = files.get(mPosition);
            if (file instanceof U9File) {
                if (file.isFlagged()) {
                    FileStore.removePendingPath(file.getPath());
                } else {
                    FileStore.addPendingPath(file.getPath());
                }
                file.setFlagged(!file.isFlagged());
            }
        }
        // Refreshes the set-secret label and the secret badge so they show the new flag state.
        refreshUi();
    }

    /**
     * The dialog is kept in detailsDialog so the btn_ok branch of onClick can dismiss it.
     */
    void showDetails() {
        U9AbstractFile file = files.get(mPosition);
        if (file instanceof U9File) {
            detailsDialog = new FileDetailDialog.DetailDialogBuilder()
                    .setFile((U9File) file)
                    .build();
            detailsDialog.show(getSupportFragmentManager(), "FileDetails");
        }
    }

    /**
     * A local file is renamed at once on disk with the name as given; a remote name gets "." plus
     * the extension appended and is renamed through an async request that reports back through
     * messageHandler.
     */
    void renameFile(U9AbstractFile file, String name) {
        if (file instanceof U9File) {
            String path = file.getPath();
            boolean result = FileUtils2.renameFile(path, name);

            if (result) {
                ToastHelper.getInstance().showMessage(R.string.msg_disk_file_rename_success);
            } else {
                ToastHelper.getInstance().showMessage(R.string.msg_disk_file_rename_failed);
            }

            if (result) {
                // Keyed by the old path, since the launcher knows the file only by the path it
                // passed in.
                renamedFiles.put(path, name);
                renamed = true;
                file.setName(name);
                refreshUi();
            }

        } else if (file instanceof U9RemoteFile) {
            String newName = name + "." + file.getExtension();
            renameRemoteFile((U9RemoteFile) file, newName);
        }
    }

    /**
     * Works from the cached copy in thumbnailFiles, which only the remote-preview path fills; an
     * empty entry means the download has not finished, and nothing happens.
     */
    private void saveToGallery(){
        final U9AbstractFile file = files.get(mPosition);
        if(file.isImage()&&thumbnailFiles != null){
            String path = thumbnailFiles.get(file);
            if(!TextUtils.isEmpty(path)){
                File originalFile = new File(path);
                if(BitmapUtils.saveToGallery(this, originalFile)){
                    ToastHelper.getInstance().showMessage(R.string.msg_disk_file_save_to_gallery_success);
                }else{
                    ToastHelper.getInstance().showMessage(R.string.msg_disk_file_save_to_gallery_failed);
                }
            }
        }
    }

    /**
     * Reads each file's isSelected flag, not selectedCount, so the list and the counter are kept
     * in step by separate code.
     */
    private List<U9AbstractFile> getSelectedItems() {
        List<U9AbstractFile> files = new ArrayList<>();
        for (U9AbstractFile file : this.files) {
            if (file.isSelected()) {
                files.add(file);
            }
        }
        return files;
    }

    /**
     * Names the cache file after the hash of the remote path, with .png for a video sketch and the
     * file's own extension for an image. Example: hashCode -12345 and extension jpg give
     * temp_preview/-12345.jpg; other kinds return "". Two paths with equal hashes share one file.
     */
    private String cachePathFor(U9AbstractFile file) {
        String path = "";
        String tempDir = getCacheDir().getAbsolutePath() + "/temp_preview/";
        FileUtils.createDirectory(tempDir);
        if (file.isVideo()) {
            path = tempDir + file.getPath().hashCode() + ".png";
        } else if (file.isImage()) {
            String suffix = file.getExtension();
            path = tempDir + file.getPath().hashCode() + "." + suffix;
        }
        return path;
    }

    /**
     * Local video thumbnails always go to a .png named after the path's hash, in the same temp
     * folder that onDestroy clears.
     */
    private String localCachePath(U9File file) {
        String tempDir = getCacheDir().getAbsolutePath() + "/temp_preview/";
        FileUtils.createDirectory(tempDir);
        return tempDir + file.getPath().hashCode() + ".png";
    }

    /**
     * A null intent leaves files empty, and onCreate then returns early.
     */
    private void readIntent(Intent intent) {
        files.clear();
        if (intent != null) {
            mType = intent.getIntExtra("Type", FROM_PEER_PICKER);
            ArrayList<U9AbstractFile> sourceFile = intent.getParcelableArrayListExtra("Source");
            if (sourceFile != null){
                files.addAll(sourceFile);
            }

            // finish only marks the activity for closing, so the return here and the one in
            // onCreate keep the rest of setup off an empty list.
            if (files.isEmpty()) {
                finish();
                return;
            }

            showEditPanel = (mType == FROM_PEER_PICKER) || (mType == FROM_DISK_FILE_PICKER);
            // selectedCount is read only in select mode; in the peer-picker mode it stays 0.
            selectMode = mType != FROM_PEER_PICKER;

            if (selectMode) {
                selectedCount = intent.getIntExtra("SelectedCount", 0);
            }

            // Clamped into the list. Example: with 5 files, Position 7 becomes 4 and -2 becomes 0.
            mPosition = intent.getIntExtra("Position", 0);
            if (mPosition < 0) {
                mPosition = 0;
            } else if(mPosition >= files.size()) {
                mPosition = files.size() - 1;
            }
        }
    }

    /**
     * Does nothing outside select mode. Actions 4 and 5 may leave with nothing selected; the
     * others only show a toast then. The whole list is returned with each file's selected flag,
     * not just the chosen files.
     */
    private void finishWithAction(int action) {
        if (selectMode) {
            if (selectedCount <= 0 && action != 4 && action != 5) {
                ToastHelper.getInstance().showMessage(R.string.msg_disk_file_selection_error_select_none);
            } else {
                Intent result = new Intent();

                ArrayList<U9AbstractFile> data = new ArrayList<>();
                data.addAll(files);

                result.putExtra("Action", action);
                result.putExtra("SelectedFiles", data);
                result.putExtra("CurrentPosition", mPosition);
                // Deletions done during this session travel with the action so the caller can drop
                // those files from its own list.
                if(hasDeleted){
                    result.putExtra("ActionDelete", ACTION_DELETED_FILE);
                    result.putExtra("deleteFiles", deletedFiles);
                }
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        }
    }

    /**
     * Always marks the result as a delete and sends the paths gathered so far, even when the list
     * is empty.
     */
    private void finishWithDelete(int action) {
        Intent result = new Intent();
        result.putExtra("Action", action);
        result.putExtra("CurrentPosition", mPosition);
        result.putExtra("ActionDelete", ACTION_DELETED_FILE);
        result.putExtra("deleteFiles", deletedFiles);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * Carries the old-path to new-name map and any deletions, so one result covers both kinds of
     * change.
     */
    private void finishWithRename(int action) {
        Intent result = new Intent();
        result.putExtra("Action", action);
        result.putExtra("renameFiles", renamedFiles);
        result.putExtra("CurrentPosition", mPosition);
        if(hasDeleted){
            result.putExtra("ActionDelete", ACTION_DELETED_FILE);
            result.putExtra("deleteFiles", deletedFiles);
        }
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * Marks the current page's file selected and returns only that file; it does not depend on
     * select mode or on selectedCount.
     */
    private void finishWithShare(int action) {
        Intent intent = new Intent();
        intent.putExtra("Action", action);

        ArrayList<U9AbstractFile> data = new ArrayList<>();

        U9AbstractFile file = files.get(mPosition);
        file.setSelected(true);

        data.add(file);

        intent.putExtra("SelectedFiles", data);
        intent.putExtra("CurrentPosition", mPosition);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void initViews() {
        findClickableView(R.id.btn_back);

        groupAppBar = (ViewGroup) findView(R.id.group_app_bar);
        tvTitle = (TextView) findView(R.id.tv_title);

        // These three views exist only in the preview layout; in the unsupported layout they stay
        // null, and refreshUi checks them before use.
        if (isPreviewable(files.get(0))) {
            tvName = (TextView) findView(R.id.tv_name);
            tvSecret = (TextView) findView(R.id.tv_secret);
            tvSaveToGallery = (TextView) findClickableView(R.id.tv_save_to_gallery);
        }

        groupBottomButton = (ViewGroup) findView(R.id.group_bottom_button);
        groupEditButton = (ViewGroup) findView(R.id.group_edit_button);

        groupCopyToDisk = (ViewGroup) findClickableView(R.id.group_copy_to_disk);
        groupCutToDisk = (ViewGroup) findClickableView(R.id.group_cut_to_disk);
        groupConfirmSelect = (ViewGroup) findClickableView(R.id.group_confirm_select);
        groupShareToFriends = findClickableView(R.id.group_share_to_friends);
        //在非选择模式下使用的分享，打开其他应用，详情等按钮
        ViewGroup groupOpenWithOtherApp = (ViewGroup) findClickableView(R.id.group_open_with_other_app);
        ViewGroup groupShare = (ViewGroup) findClickableView(R.id.group_share);
        ViewGroup groupDetails = (ViewGroup) findClickableView(R.id.group_details);

        //在选择模式下，显示checkbox和选择提示信息
        if(selectMode){
            findClickableView(R.id.group_select).setVisibility(View.VISIBLE);
            selectCheckBox = (CheckBox) findClickableView(R.id.cb_select);
            findClickableView(R.id.group_cancel_select);
            groupOpenWithOtherApp.setVisibility(View.GONE);
            groupShare.setVisibility(View.GONE);
            groupDetails.setVisibility(View.GONE);
        }else{
            findView(R.id.group_select).setVisibility(View.GONE);
            groupOpenWithOtherApp.setVisibility(View.VISIBLE);
            groupShare.setVisibility(View.VISIBLE);
            groupDetails.setVisibility(View.VISIBLE);
        }

        // The result buttons and the edit panel are shown in turn: exactly one of them is visible,
        // depending on showEditPanel.
        ViewGroup groupSetResult = (ViewGroup) findView(R.id.group_set_result_button);

        if (showEditPanel) {
            findView(R.id.group_edit_button).setVisibility(View.VISIBLE);

            findClickableView(R.id.group_copy_to);
            findClickableView(R.id.group_move_to);
            findClickableView(R.id.group_delete);

            ((TextView) findView(R.id.tv_delete)).setText(selectMode
                    ? R.string.btn_disk_selection_delete_selected
                    : R.string.btn_disk_file_delete);

            editMoreButton = (ImageButton) findClickableView(R.id.ib_edit_more);

            tvSetSecret = (TextView) findView(R.id.tv_set_secret);
            ViewGroup groupSetSecret = (ViewGroup) findClickableView(R.id.group_set_secret);
            // Only the first file's parent folder is checked, and a hidden folder disables the
            // set-secret action for the whole session.
            if (FileStore.isHidden(files.get(0).getParent())) {
                DisplayUtils.disableViews(groupSetSecret);
            } else {
                DisplayUtils.enableViews(groupSetSecret);
            }

            groupSetResult.setVisibility(View.GONE);
        } else {
            findView(R.id.group_edit_button).setVisibility(View.GONE);
            groupSetResult.setVisibility(View.VISIBLE);
        }

        // The two editing types only change the rename button; the other three pick which disk
        // buttons appear at the bottom.
        switch (mType) {
            case FROM_PEER_PICKER:
                findClickableView(R.id.group_rename).setVisibility(View.VISIBLE);
                break;

            case FROM_DISK_FILE_PICKER:
                findView(R.id.group_rename).setVisibility(View.GONE);
                break;

            case FROM_DISK_SELECT_MODE_PREVIEW:
                groupCopyToDisk.setVisibility(View.GONE);
                groupCutToDisk.setVisibility(View.GONE);
                groupShareToFriends.setVisibility(View.GONE);
                groupConfirmSelect.setVisibility(View.VISIBLE);
                break;

            case FROM_DISK_BROWSING:
                groupCopyToDisk.setVisibility(View.VISIBLE);
                groupCutToDisk.setVisibility(View.VISIBLE);
                groupShareToFriends.setVisibility(View.VISIBLE);
                groupConfirmSelect.setVisibility(View.GONE);
                break;

            case FROM_NEW_DISK_IN_PICKING:
                groupCopyToDisk.setVisibility(View.VISIBLE);
                groupCutToDisk.setVisibility(View.GONE);
                groupShareToFriends.setVisibility(View.GONE);
                groupConfirmSelect.setVisibility(View.GONE);
                break;
        }

        viewPager = (ViewPager) findView(R.id.vp_previews);
        pagerAdapter = new PreviewPagerAdapter(getSupportFragmentManager(), files);
        viewPager.setAdapter(pagerAdapter);
        // Jumps to the start page without animation, before the listener below is added, so the
        // jump does not trigger refreshUi twice.
        viewPager.setCurrentItem(mPosition, false);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Keeps mPosition in step with swipes; every action that uses the current file
                // reads it from here.
                mPosition = position;
                refreshUi();
            }
        });
    }

    /**
     * Counts from the checkbox state after the flip. Example: with selectedCount 2, checking gives
     * 3 and unchecking gives 1, and the same flag goes onto the current file.
     */
    private void onSelectToggled() {
        boolean checked = selectCheckBox.isChecked();

        if (checked) {
            selectedCount++;
        } else {
            selectedCount--;
        }

        files.get(mPosition).setSelected(checked);
        refreshUi();
    }

    private void refreshUi() {
        if (selectMode) {
            //更新title显示选择状态
            if(tvTitle != null){
                tvTitle.setText(getString(R.string.title_disk_selection_selected_count,selectedCount));
            }

            //更新checkbox
            if(selectCheckBox != null){
                selectCheckBox.setChecked(files.get(mPosition).isSelected());
            }

            // With nothing selected the confirm, copy and cut groups are dimmed to 40% and
            // disabled; any selection restores full opacity and enables them.
            if(selectedCount == 0){
                groupConfirmSelect.setAlpha(0.4f);
                groupConfirmSelect.setEnabled(false);

                groupCopyToDisk.setAlpha(0.4f);
                groupCopyToDisk.setEnabled(false);

                groupCutToDisk.setAlpha(0.4f);
                groupCutToDisk.setEnabled(false);
            }else{
                groupConfirmSelect.setAlpha(1f);
                groupConfirmSelect.setEnabled(true);

                groupCopyToDisk.setAlpha(1f);
                groupCopyToDisk.setEnabled(true);

                groupCutToDisk.setAlpha(1f);
                groupCutToDisk.setEnabled(true);
            }
        }else{
            //非选择模式下，更新标题为文件浏览
            if(tvTitle != null){
                tvTitle.setText(R.string.title_disk_file_preview);
            }
        }

        if (showEditPanel) {
            //更多按钮只有本地文件才显示，远程文件不显示
            if(editMoreButton != null){
                // The more button opens the panel of local-only actions, so it is hidden on remote
                // pages.
                if(files.get(mPosition) instanceof U9File){
                    editMoreButton.setVisibility(View.VISIBLE);
                }else{
                    editMoreButton.setVisibility(View.GONE);
                }
            }

            // In select mode the label offers "set secret" if any selected file is unflagged, the
            // same rule toggleSecret uses. Example: two flagged files selected give false from
            // isEmpty, the loop finds no unflagged file, and the label reads "cancel secret".
            boolean setToMakeSecret = getSelectedItems().isEmpty();
            //更新是加密还是不加密状态
            if(selectMode){
                List<U9AbstractFile> files = getSelectedItems();
                for(U9AbstractFile file : files){
                    if(!file.isFlagged()){
                        setToMakeSecret = true;
                        break;
                    }
                }
            }else{
                U9AbstractFile file = this.files.get(mPosition);
                setToMakeSecret = !file.isFlagged();
            }
            //表示文件下一步的操作，是加密还是解密
            if (tvSetSecret != null) {
                tvSetSecret.setText(setToMakeSecret
                        ? R.string.btn_disk_file_secret_set_secret
                        : R.string.btn_disk_file_secret_cancel_secret);
            }
        }

        if(selectMode){
            // Select mode always hides the more button, overriding the choice made above.
            editMoreButton.setVisibility(View.GONE);
        }

        //更新显示的文件名
        if(tvName != null){
            tvName.setText(files.get(mPosition).getName());
        }

        //根据文件的加密状态，更新图片加密图标的显示
        U9AbstractFile currentFile = files.get(mPosition);
        // The secret badge shows only for flagged local files, and local files never show
        // save-to-gallery.
        if(currentFile instanceof U9File){
            if(tvSecret != null){
                if(currentFile.isFlagged()){
                    tvSecret.setVisibility(View.VISIBLE);
                }else{
                    tvSecret.setVisibility(View.GONE);
                }
            }

            if(tvSaveToGallery != null){
                tvSaveToGallery.setVisibility(View.GONE);
            }
        }else if(currentFile instanceof U9RemoteFile){
            if(tvSecret != null){
                tvSecret.setVisibility(View.GONE);
            }
            // Save-to-gallery appears for a remote image only once its downloaded copy is recorded
            // with a non-empty path.
            String path = thumbnailFiles != null ? thumbnailFiles.get(currentFile) : null;
            if(tvSaveToGallery != null){
                if(!currentFile.isImage() || TextUtils.isEmpty(path)){
                    tvSaveToGallery.setVisibility(View.GONE);
                }else{
                    tvSaveToGallery.setVisibility(View.VISIBLE);
                }
            }
        }

        //不支持预览的文件需要刷新页面
        if(!isPreviewable(currentFile)) {
            // The unsupported layout has no pager view of its own to redraw, so the adapter is
            // refreshed on every call.
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The panel grows from 56dp to 104dp in select mode or 248dp otherwise. A single-value ofInt
     * starts from the wrapper's current height, so cancelling mid-way reverses from where the
     * panel stands.
     */
    private void toggleEditPanel() {
        if (animating) {
            animator.cancel();
        }

        // The state flips before the animator is built, so the target height and the arrow icon
        // set at the end both follow the new state.
        editPanelOpen = !editPanelOpen;

        int fromHeight = DisplayUtils.dpToPx(56);
        //选择模式下展开的高度较小
        int toHeight = DisplayUtils.dpToPx(selectMode?104:248);

        //使用属性动画改变高度
        animator = ObjectAnimator.ofInt(
                new AnimViewWrapper(groupEditButton),
                "height", editPanelOpen ? toHeight : fromHeight);
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Set at start rather than at start() so the flag reflects only animations that
                // actually began.
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
                // The preview layout uses white arrows and the unsupported layout uses dark ones.
                if(isPreviewable(files.get(0))){
                    editMoreButton.setImageResource(editPanelOpen
                            ? R.drawable.icon_arrow_up_white
                            : R.drawable.icon_arrow_down_white);

                }else{
                    editMoreButton.setImageResource(editPanelOpen
                            ? R.drawable.icon_arrow_up
                            : R.drawable.icon_arrow_down);
                }
            }
        });
        animator.start();
    }

    // 得到缩略图的本地路径，若不存在，返回""，并开始加载缩略图
    private String resolveThumbnailPath(final U9AbstractFile file, final int position) {
        // Created on first use; keys are file objects, so an entry stays valid only while that
        // same object stays in files.
        if(thumbnailFiles == null){
            thumbnailFiles = new ArrayMap<>();
        }
        // null means this file was never asked for; "" means a load was started and has not
        // reported a path yet.
        String picPath = thumbnailFiles.get(file);
        if (picPath == null) {
            picPath = cachePathFor(file);
            File localPic = new File(picPath);
            // A file left in the temp folder by an earlier request in this session is reused
            // without downloading again.
            if (localPic.exists()) {
                thumbnailFiles.put(file,picPath);
                return picPath;
            } else {
                // The "" marker stops repeated pager calls for the same page from starting
                // duplicate downloads.
                thumbnailFiles.put(file,"");
                if (file instanceof U9RemoteFile) {
                    prepareRemoteCache((U9RemoteFile) file, position);
                }
                else if (file.isVideo()) {
                    loadThumbnail((U9File) file, position);
                }
                return "";
            }
        } else {
            // A stored empty string is returned as "" so the pager shows nothing until the
            // download message updates the map.
            return TextUtils.isEmpty(picPath) ? "" : picPath;
        }
    }

    /**
     * createNewFile returns true only when the file did not exist, so it also claims the cache
     * slot; if it already exists no request is made. A video fetches a sketch image and an image
     * fetches the full file.
     */
    private void prepareRemoteCache(U9RemoteFile file, final int position) {
        String cachePath = cachePathFor(file);
        final File localFile = new File(cachePath);
        try {
            if (localFile.createNewFile()) {
                if (file.isVideo()) {
                    deleteRemoteFileToCache(file, cachePath, position);
                } else if (file.isImage()) {
                    downloadPreviewFile(file, cachePath, position);
                }
            }
        } catch (Exception e) {
            // On an exception the empty placeholder is only scheduled for deletion when the VM
            // exits, not removed now.
            localFile.deleteOnExit();
            e.printStackTrace();
        }
    }

    /**
     * Glide decodes the local file into a bitmap, which is saved as a .png and recorded for the
     * page that asked for it.
     */
    private void loadThumbnail(U9File file, final int position) {
        final String thumbPath = localCachePath(file);
        Glide.with(this).load(file.getPath())
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                        // Skips saving and adapter updates once onDestroy has run.
                        if (mDestroyed) return;
                        BitmapUtils.saveBitmap(resource, thumbPath);
                        thumbnailFiles.put(files.get(position), thumbPath);
                        try{
                            // Adapter update errors are caught so a late callback cannot crash the
                            // activity.
                            pagerAdapter.notifyDataSetChanged();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initRemoteClient() {
        remoteClient = FileHttpClient.getInstance();
    }

    // 该方法下载的是原文件
    private void downloadPreviewFile(U9RemoteFile file, final String path, final int position) {
        // Every remote call goes through this lazy lookup of the shared FileHttpClient instance.
        if (remoteClient == null) {
            initRemoteClient();
        }

        // OkHttp calls back on its own thread, so the result is handed to messageHandler instead
        // of touching views or the adapter here.
        remoteClient.getFile(file.getHost(), file.getPath(), new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                messageHandler.sendEmptyMessage(PreviewHandler.MSG_PREVIEW_FAILED);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) {
                // A missing body is treated like a network failure; the preview-failed message
                // changes nothing on screen.
                if (response == null || response.body() == null) {
                    messageHandler.sendEmptyMessage(PreviewHandler.MSG_PREVIEW_FAILED);
                    return;
                }

                final File localPic = new File(path);

                InputStream is = null;
                FileOutputStream fos = null;
                boolean result = false;
                try {
                    // Copies the body in 4096-byte chunks straight into the claimed cache file.
                    byte[] buf = new byte[4096];
                    int len = 0;
                    is = response.body().byteStream();
                    fos = new FileOutputStream(localPic);

                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    result = true;
                } catch (IOException e) {
                } finally {
                    try {
                        if (is != null) is.close();
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // What 100 is the preview-ready code in PreviewHandler, with arg1 the page
                // position and obj the cache path.
                if (result) {
                    Message msg = new Message();
                    msg.what = 100;
                    msg.arg1 = position;
                    msg.obj = path;
                    messageHandler.sendMessage(msg);
                } else {
                    messageHandler.sendEmptyMessage(PreviewHandler.MSG_PREVIEW_FAILED);
                }
            }
        });
    }

    /**
     * PreviewHandler always passes 0. If the list has shrunk and files.get throws for that
     * position, the catch keeps the handler running.
     */
    private void updateThumbnail(int errorCode, int position, String path) {
        if (errorCode == 0) {
            try{
                thumbnailFiles.put(files.get(position), path);
                pagerAdapter.notifyDataSetChanged();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    // 该方法下载的是缓存图
    private void deleteRemoteFileToCache(final U9RemoteFile file, final String path, final int position) {
        if (remoteClient == null) {
            initRemoteClient();
        }
        // Fetches the server-side sketch of a video into the cache path, then reports back the
        // same way as downloadPreviewFile.
        remoteClient.getSketch(file.getHost(), file.getPath(), new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                messageHandler.sendEmptyMessage(PreviewHandler.MSG_PREVIEW_FAILED);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) {
                // Unlike downloadPreviewFile there is no null check on the response body before
                // reading it.
                final File localPic = new File(path);

                InputStream is = null;
                FileOutputStream fos = null;
                boolean result = false;
                try {
                    byte[] buf = new byte[4096];
                    int len = 0;
                    is = response.body().byteStream();
                    fos = new FileOutputStream(localPic);

                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    result = true;
                } catch (IOException e) {
                } finally {
                    try {
                        if (is != null) is.close();
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                    }
                }

                // Success sends message 100 with the page position and path; any copy error sends
                // the preview-failed code instead.
                if (result) {
                    Message msg = new Message();
                    msg.what = 100;
                    msg.arg1 = position;
                    msg.obj = path;
                    messageHandler.sendMessage(msg);
                } else {
                    messageHandler.sendEmptyMessage(PreviewHandler.MSG_PREVIEW_FAILED);
                }
            }
        });
    }

    /**
     * FileShareTasks.deletePaths returns a count. Any count of 1 or more records every requested
     * path as deleted, and only 0 reports failure.
     */
    private void deleteLocalFiles(List<U9File> files) {
        List<String> deleteFiles = new ArrayList<>();
        for (U9File file : files) {
            deleteFiles.add(file.getPath());
        }
        int count = FileShareTasks.deletePaths(deleteFiles);
        if (count < 1) {
            ToastHelper.getInstance().showMessage(R.string.msg_disk_file_delete_failed);
        } else {
            hasDeleted = true;
            // Locked because remote delete callbacks add to the same list from OkHttp threads.
            synchronized (deletedFiles) {
                deletedFiles.addAll(deleteFiles);
            }
            ToastHelper.getInstance().showMessage(R.string.msg_disk_file_delete_succeed);
            // A single file goes through removeFile, which also steps the page back, while a batch
            // goes through removeFiles.
            if (files.size() == 1) {
                removeFile(files.get(0));
            } else {
                removeFiles(files);
            }
        }
    }

    /**
     * Steps back one page so the view lands next to the removed file. Example: deleting on page 3
     * moves to page 2, and page 0 stays 0. Removing the last file finishes with the delete result.
     */
    void removeFile(U9AbstractFile file) {
        files.remove(file);
        if (files.size() > 0) {
            if(mPosition > 0){
                mPosition--;
            }
            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(mPosition,true);
            // Resets the counter to 0 whatever the remaining files' flags say.
            selectedCount = 0;
            refreshUi();
        } else {
            pagerAdapter.notifyDataSetChanged();
            finishWithDelete(4);
        }
    }

    /**
     * Compares only sizes: a batch as large as the whole list ends the activity at once; otherwise
     * the batch is removed and the pager returns to page 0.
     */
    private void removeFiles(List<U9File> files){
        if(files.size() == this.files.size()) {
            finishWithDelete(4);
        }else{
            this.files.removeAll(files);
            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(0,true);
            selectedCount=0;
            refreshUi();
        }

    }

    /**
     * The progress dialog shows only while selectedCount still equals the value captured in
     * delete, which is before any answer has lowered it. Example: with 3 selected, the first call
     * sees 3 == 3; a later call after one answer sees 2 and shows nothing new.
     */
    private void deleteRemoteFile(final U9RemoteFile file, final int confirmedCount) {
        if (confirmedCount == selectedCount) {
            showProgressResId(R.string.msg_disk_file_delete_doing);
        }

        if (remoteClient == null) {
            initRemoteClient();
        }

        final String remotePath = file.getPath();
        remoteClient.deleteFile(file.getHost(), remotePath, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                onRemoteDeleted(1, file, confirmedCount);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) {
                int code = 1;
                try {
                    // The server reply is JSON with a "code" field; a missing field, a bad body or
                    // a read error all leave code at 1, which counts as failure.
                    String res = response.body().string();
                    JSONObject json = new JSONObject(res);
                    code = json.optInt("code", 1);
                } catch (JSONException | IOException e) { }

                // The deletion is recorded only on code 0, before the result message is queued.
                if (code == 0) {
                    synchronized (deletedFiles) {
                        deletedFiles.add(remotePath);
                    }
                    hasDeleted = true;
                }

                // Runs on the OkHttp thread; onRemoteDeleted only touches shared counters under
                // lock and posts to the handler.
                onRemoteDeleted(code, file, confirmedCount);
            }
        });
    }

    /**
     * Called once per remote file. A confirmedCount of 0 is a single delete and always sends the
     * final message. In a batch of two, the first answer leaves 1 and sends the single message,
     * and the second leaves 0 and sends the final one.
     */
    private void onRemoteDeleted(int errorCode, U9RemoteFile file, int confirmedCount) {
        boolean allDone;
        synchronized (this) {
            // Never lowers the counter below 0, since a single-file delete outside select mode
            // starts from 0.
            if (selectedCount > 0) {
                selectedCount--;
            }
            remoteDeletesLeft--;
            allDone = remoteDeletesLeft == 0;
        }

        if (confirmedCount == 0) {//单个文件的情况
            sendDeleteMessage(errorCode, PreviewHandler.MSG_REMOTE_DELETED_ALL, file);
        } else {//批量删除的情况
            if (allDone) {//所有的文件删除完毕
                sendDeleteMessage(errorCode, PreviewHandler.MSG_REMOTE_DELETED_ALL, file);
            } else {//删除中
                sendDeleteMessage(errorCode, PreviewHandler.MSG_REMOTE_DELETED_SINGLE, file);
            }
        }
    }

    /**
     * Success carries the file, so the handler can remove it, and the success text; failure sends
     * only the failed code and text, so the file stays in the list.
     */
    private void sendDeleteMessage(int errorCode, int type, U9RemoteFile file) {
        Message msg = messageHandler.obtainMessage();
        if (errorCode == 0) {
            msg.what = type;
            msg.obj = file;
            msg.arg1 = R.string.msg_disk_file_delete_succeed;
        } else {
            msg.what = PreviewHandler.MSG_REMOTE_DELETE_FAILED;
            msg.arg1 = R.string.msg_disk_file_delete_failed;
        }
        msg.sendToTarget();
    }

    // 重命名远程文件，结果通过messageHandler通知
    private void renameRemoteFile(final U9RemoteFile file, final String newName) {
        // The progress dialog stays up until PreviewHandler gets the rename success or failure
        // message.
        showProgressResId(R.string.msg_disk_file_rename_doing);
        if (remoteClient == null) {
            initRemoteClient();
        }

        remoteClient.renameFile(file.getHost(), file.getPath(), newName, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                sendRenameMessage(1);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) {
                // Read the same way as the delete reply: any failure to get or parse "code" leaves
                // 1, which shows the generic rename-failed text.
                int code = 1;
                try {
                    String res = response.body().string();
                    JSONObject json = new JSONObject(res);
                    code = json.optInt("code", 1);
                } catch (JSONException | IOException e) { }

                // State is updated on the network thread before the message is sent, so the
                // handler's refreshUi already sees the new name.
                if (code == 0) {
                    renamed = true;
                    renamedFiles.put(file.getPath(), newName);
                    file.setName(newName);
                }
                sendRenameMessage(code);
            }
        });
    }

    /**
     * Maps server codes to messages: 0 success, 2 the name already exists, 3 illegal name, 4 too
     * long, anything else a generic failure. A network failure passes 1 and lands in the generic
     * branch.
     */
    private void sendRenameMessage(int errorCode) {
        Message msg = messageHandler.obtainMessage();
        switch (errorCode) {
            case 0:
                msg.what = PreviewHandler.MSG_RENAME_SUCCEED;
                msg.arg2 = R.string.msg_disk_file_rename_success;
                break;

            case 2:
                msg.what = PreviewHandler.MSG_RENAME_FAILED;
                msg.arg2 = R.string.msg_disk_file_rename_error_too_existed_remote;
                break;

            case 3:
                msg.what = PreviewHandler.MSG_RENAME_FAILED;
                msg.arg2 = R.string.msg_disk_file_rename_error_illegal_remote;
                break;

            case 4:
                msg.what = PreviewHandler.MSG_RENAME_FAILED;
                msg.arg2 = R.string.msg_disk_file_rename_error_too_long_remote;
                break;

            default:
                msg.what = PreviewHandler.MSG_RENAME_FAILED;
                msg.arg2 = R.string.msg_disk_file_rename_failed;
                break;
        }
        msg.sendToTarget();
    }

    /**
     * Inner helper that holds the activity it was made with and forwards dialog results to its
     * methods.
     */
    private class FileActionListener implements
            FileListModel.SelectionModeListener,
            FileListModel.RenameListener {

        private PreviewActivity activity;

        FileActionListener(PreviewActivity activity) { this.activity = activity; }

        /**
         * Always renames the current page's file; the context argument is not used.
         */
        public void showRenameDialog(Context context) {
            RenameDialog.show(activity, this, activity.files.get(mPosition));
        }

        @Override
        public void onRename(U9AbstractFile file, String newName) { activity.renameFile(file, newName); }

        /**
         * For local files, rejects a name whose full target already exists. Example: parent /a,
         * name b, extension jpg checks /a/b.jpg. Remote names are not checked here, and the server
         * reports conflicts as code 2.
         */
        @Override
        public boolean onRenameCheck(U9AbstractFile file, String newName) {
            if (file instanceof U9File) {
                String suffix = "." + file.getExtension();
                File newFile = new File(file.getParent() + File.separator + newName + suffix);
                if (newFile.exists()) {
                    ToastHelper.getInstance()
                            .showMessage(R.string.msg_disk_file_rename_error_conflict);
                    return false;
                }
            }
            return true;
        }

        /**
         * In select mode an empty selection only shows a toast. Otherwise a dialog asks first, and
         * its delete button deletes through onDeleteConfirmed.
         */
        public void confirmDelete(Context context) {
            if(selectMode){
                List<U9AbstractFile> files = getSelectedItems();
                if (files.size() <= 0) {
                    ToastHelper.getInstance().showMessage(R.string.msg_disk_file_selection_error_select_none);
                    return;
                }
            }
            // The dialog's delete button goes through onDeleteConfirmed to activity.delete; cancel
            // only closes the dialog.
            final CommonDialog.Builder builder = new CommonDialog.Builder(context);
            builder.setMessage(R.string.msg_preview_delete_confirm)
                    .setOkButton(R.string.btn_common_delete, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builder.dismiss();
                            onDeleteConfirmed(false);
                        }
                    })
                    .setCancelButton(R.string.btn_common_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builder.dismiss();
                        }
                    })
                    .setCancelable(true);
            builder.create();
        }

        @Override
        public void onDeleteConfirmed(boolean enabled) {
            // The boolean argument is ignored; every confirmed delete goes through
            // activity.delete.
            activity.delete();
        }
    }

    /**
     * Static and holding the activity only weakly, so queued messages do not keep a finished
     * activity alive. Built in onResume on the main thread, it runs every result on that thread.
     */
    private static class PreviewHandler extends Handler {

        private static final int MSG_RENAME_SUCCEED = 120;
        private static final int MSG_RENAME_FAILED = 121;

        private static final int MSG_REMOTE_DELETED_SINGLE = 131;
        private static final int MSG_REMOTE_DELETED_ALL = 130;
        private static final int MSG_REMOTE_DELETE_FAILED = 132;

        /**
         * Preview failures are posted but change nothing; the page keeps its empty cache entry.
         */
        private static final int MSG_PREVIEW_FAILED = 110;

        private WeakReference<PreviewActivity> activityRef;

        public PreviewHandler(PreviewActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PreviewActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                // Thumbnail ready: records the path for the page in arg1 and refreshes so
                // save-to-gallery can appear.
                case 100:
                    if (msg.obj instanceof String)
                        activity.updateThumbnail(0, msg.arg1, (String) msg.obj);
                    activity.refreshUi();
                    break;

                case MSG_RENAME_SUCCEED:
                    activity.dismissProgress();
                    activity.refreshUi();
                    ToastHelper.getInstance().showMessage(msg.arg2);
                    break;

                case MSG_RENAME_FAILED:
                    activity.dismissProgress();
                    ToastHelper.getInstance().showMessage(msg.arg2);
                    break;

                // A batch that is still running removes each file as its answer arrives and leaves
                // the progress dialog up.
                case MSG_REMOTE_DELETED_SINGLE:
                    activity.removeFile((U9AbstractFile) msg.obj);
                    break;
                // The last answer falls through on purpose: it removes the file, then dismisses
                // progress and shows the text in arg1, like a failure does.
                case MSG_REMOTE_DELETED_ALL:
                    activity.removeFile((U9AbstractFile) msg.obj);
                case MSG_REMOTE_DELETE_FAILED:
                    activity.dismissProgress();
                    ToastHelper.getInstance().showMessage(msg.arg1);
                    break;

                case MSG_PREVIEW_FAILED:
                    break;

            }
        }
    }
}
