/*
 * Settings screen with toggles for showing all files and a connection policy, a shortcut to the
 * system permission settings, and a clear-cache action with a size readout. initViews resolves the
 * app's disk folder, cache directory and files directory once, falling back to internal storage
 * when external storage is not mounted. The two AsyncTasks in clearCache and refreshCacheSize walk
 * those same roots, each skipping one excluded subdirectory. Turning the connection policy on
 * needs a ready SIM and a confirmation; having no SIM or cancelling unchecks the box again.
 * Clearing ends by recomputing the displayed size.
 */
package com.soldetra.soldetra.ui.more;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.ActivityFragment;
import com.soldetra.soldetra.ui.MyApplication;
import com.soldetra.soldetra.ui.adapter.PreferenceStore;
import com.soldetra.soldetra.ui.widget.AppBarLayout;
import com.soldetra.soldetra.ui.widget.CommonDialog;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.ui.wirelessdisk.popup.PopupHelper;
import com.soldetra.soldetra.utils.FileUtils;
import com.soldetra.soldetra.utils.FileUtils2;
import com.soldetra.soldetra.utils.DeviceUtils;

import java.io.File;

public class SettingsFragment extends ActivityFragment
{
    private TextView cacheSizeText;
    private CheckBox connectionPolicyBox;
    private LinearLayout clearCacheLayout;

    /**
     * Parent of the recycle folder; kept out of both sizing and deletion inside externalDiskDir.
     */
    private String diskDir;
    private String cacheDir;
    private String filesDir;
    /**
     * Subdirectory of cacheDir kept out of both sizing and clearing.
     */
    private String messageDir;
    /**
     * Stays null when external storage is not mounted, which both background tasks check before
     * using it.
     */
    private String externalDiskDir;

    public static SettingsFragment newInstance()
    {
        Bundle args = new Bundle();
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        initViews();
        return rootView;
    }

    private void initViews()
    {
        AppBarLayout appBar = (AppBarLayout)findViewById(R.id.group_app_bar);
        appBar.setOnClickBack(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mainActivity.onBackPressed();
            }
        });

        CheckBox showAllBox = (CheckBox)findViewById(R.id.cb_show_all_files);
        // The box starts from the stored preference, and changes go to the activity's controller.
        // An exception there is only printed, and the box keeps the state the user chose.
        boolean display = PreferenceStore.getInstance().isShowAllFiles();
        showAllBox.setChecked(display);
        showAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                try {
                    mainActivity.getController().setShowAllFiles(isChecked);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        connectionPolicyBox = (CheckBox)findViewById(R.id.cb_connection_policy);

        // A stored policy of 0 shows as checked, matching setConnectionPolicy, which sends 0 for
        // on and 1 for off.
        boolean enable = PreferenceStore.getInstance().getConnectionPolicy(getContext()) == 0;
        connectionPolicyBox.setChecked(enable);
        connectionPolicyBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Unchecking applies at once, while checking waits for the SIM check and the
                // dialog. A setChecked(false) elsewhere in this class re-enters this listener, so
                // those paths also broadcast the off mode.
                if (!isChecked) {
                    setConnectionPolicy(false);
                } else {
                    onConnectionPolicyChecked();
                }
            }
        });

        findViewById(R.id.ll_setting_permission).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DeviceUtils.openPermissionSettings(getContext());
            }
        });

        clearCacheLayout = (LinearLayout)findViewById(R.id.ll_clear_cache);
        clearCacheLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showClearCacheMenu();
            }
        });
        cacheSizeText = (TextView)findViewById(R.id.tv_cache_size);

        // With storage mounted, the disk folder sits at the storage root and cache and files use
        // the app's external directories; otherwise only the internal cache and files directories
        // are used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            externalDiskDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.U9Disk";
            cacheDir = getContext().getExternalCacheDir().getAbsolutePath();
            filesDir = getContext().getExternalFilesDir(null).getAbsolutePath();

            String disk = externalDiskDir + File.separator + FileUtils.getRecycleFolderName();
            // Drops the last segment of the recycle path. For example, a path of
            // externalDiskDir/x/y gives externalDiskDir/x.
            diskDir = disk.substring(0, disk.lastIndexOf(File.separator));
        } else {
            cacheDir = getContext().getCacheDir().getAbsolutePath();
            filesDir = getContext().getFilesDir().getAbsolutePath();
        }

        // Exclusion compares against File.getPath of listed children, which is the parent path, a
        // separator and the name, so messageDir is built the same way from cacheDir to match.
        messageDir = cacheDir + File.separator + "u9_message";
        refreshCacheSize();
    }

    private void onConnectionPolicyChecked()
    {
        TelephonyManager manager = (TelephonyManager) MyApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        int state = manager.getSimState();
        // Only SIM_STATE_READY leads to the dialog; any other state unchecks the box and shows a
        // toast.
        if (state == TelephonyManager.SIM_STATE_READY) {
            showSimDialog();
        }
        else
        {
            connectionPolicyBox.setChecked(false);
            ToastHelper.getInstance().showMessage(R.string.alert_no_sim_card);
        }
    }

    /**
     * The box stays checked while the dialog is open. OK applies the policy, and Cancel unchecks
     * it, which also broadcasts the off mode through the listener.
     */
    private void showSimDialog()
    {
        final CommonDialog.Builder builder = new CommonDialog.Builder(getContext());
        builder.setTitle(R.string.btn_title_cozy_tips);
        builder.setMessage(R.string.dialog_file_transfer_message);
        builder.setOkButton(R.string.btn_common_btn_open, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setConnectionPolicy(true);
                builder.dismiss();
            }
        });
        builder.setCancelButton(R.string.btn_common_cancel, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                connectionPolicyBox.setChecked(false);
                builder.dismiss();
            }
        });
        builder.getOrCreate();
    }

    private void setConnectionPolicy(boolean on)
    {
        mainActivity.getController().broadcastModeChange(!on ? 1 : 0);
    }

    private void showClearCacheMenu()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Reuses an existing popup layout and relabels its title and two buttons for this
        // confirmation.
        View menuRootView = inflater.inflate(R.layout.menu_disconnect_message, null);

        final PopupWindow popView = new PopupWindow(menuRootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        // Android only dismisses a PopupWindow on an outside touch on older versions when a
        // background drawable is set; a transparent colour meets that without drawing anything.
        popView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.color_transparent));
        popView.setAnimationStyle(R.style.PopupBottom);

        TextView title = (TextView)menuRootView.findViewById(R.id.pop_tips_title);
        title.setText(R.string.msg_dialog_title);

        TextView okBtn = (TextView)menuRootView.findViewById(R.id.tv_cancel_ok);
        okBtn.setText(R.string.btn_common_ok);
        okBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clearCache();
                popView.dismiss();
            }
        });

        TextView cancelBtn = (TextView)menuRootView.findViewById(R.id.tv_cancel);
        cancelBtn.setText(R.string.btn_common_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popView.dismiss();
            }
        });

        // Shown at the bottom of the fragment's root, after which PopupHelper dims the window
        // behind it while the popup is up.
        popView.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        PopupHelper.dimWindowWhileShowing(getContext(), popView);
    }

    @SuppressLint("StaticFieldLeak")
    private void clearCache()
    {
        new AsyncTask<Void, Void, Boolean>()
        {
            @Override
            protected Boolean doInBackground(Void... args)
            {
                return clearFiles(args);
            }

            @Override
            protected void onPostExecute(Boolean success)
            {
                onClearDone(success);
            }

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                // The loading message appears on the main thread before the deletion starts in the
                // background.
                showDialogMessageRes(R.string.message_clearing);
            }

            protected Boolean clearFiles(Void... args)
            {
                // One try wraps all three roots, so an exception is printed and the remaining
                // roots are skipped.
                try {
                    // externalDiskDir is only set when external storage is mounted
                    if (externalDiskDir != null) {
                        File extDisk = new File(externalDiskDir);
                        if (extDisk.exists()) {
                            deleteRecursive(extDisk, diskDir);
                        }
                    }

                    File cache = new File(cacheDir);
                    if (cache.exists()) {
                        deleteRecursive(cache, messageDir);
                    }

                    File files = new File(filesDir);
                    if (files.exists()) {
                        // filesDir has no exclusion. deleteRecursive also tries to delete each
                        // root itself, which succeeds only once it is empty, so a root holding an
                        // excluded directory stays.
                        deleteRecursive(files, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            protected void onClearDone(Boolean success)
            {
                super.onPostExecute(success);
                // The loading message is hidden first, then a fresh size calculation runs.
                hideLoading();
                refreshCacheSize();
            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    private void refreshCacheSize()
    {
        new AsyncTask<Void, Void, String>()
        {
            @Override
            protected String doInBackground(Void... voids)
            {
                return calculateSizes(voids);
            }

            @Override
            protected void onPostExecute(String result)
            {
                onSizeLoaded(result);
            }

            // Sums the same three roots with the same exclusions that clearFiles uses.
            protected String calculateSizes(Void... args)
            {
                long size = 0;
                // externalDiskDir is only set when external storage is mounted
                if (externalDiskDir != null) {
                    File extDisk = new File(externalDiskDir);
                    if (extDisk.exists()) {
                        size += calculateSize(extDisk, diskDir);
                    }
                }

                File cache = new File(cacheDir);
                if (cache.exists()) {
                    size += calculateSize(cache, messageDir);
                }

                File files = new File(filesDir);
                if (files.exists()) {
                    size += calculateSize(files, null);
                }

                return FileUtils2.formatSize(size);
            }

            protected void onSizeLoaded(String result)
            {
                super.onPostExecute(result);
                // onPostExecute runs on the main thread, so the TextView can be updated directly.
                cacheSizeText.setText(result);
            }
        }.execute();
    }

    /**
     * Returns a recursive size in bytes: a file gives its length, and a directory sums its
     * children, skipping any child whose path equals dirToExclude. For example, files of 100 and
     * 250 bytes plus an excluded subfolder give 350.
     */
    private long calculateSize(File dir, String dirToExclude)
    {
        if (dir.isFile()) {
            return dir.length();
        }

        long size = 0;
        for (File f : dir.listFiles()) {
            if (dirToExclude != null && dirToExclude.equals(f.getPath())) {
                continue;
            }

            size += calculateSize(f, dirToExclude);
        }
        return size;
    }

    /**
     * Files inside are always deleted; only subdirectories are compared with dirToExclude, so an
     * excluded directory and everything below it survive. Returns whether the final delete of
     * fileOrDirectory succeeded, which fails while anything is still inside.
     */
    private boolean deleteRecursive(File fileOrDirectory, String dirToExclude)
    {
        if (fileOrDirectory.isFile()) {
            return fileOrDirectory.delete();
        }

        for (File child : fileOrDirectory.listFiles()) {
            if (child.isFile()) {
                child.delete();
            }
            else {
                if (dirToExclude != null && dirToExclude.equals(child.getPath())) {
                    continue;
                }

                deleteRecursive(child, dirToExclude);
            }
        }

        return fileOrDirectory.delete();
    }
}
