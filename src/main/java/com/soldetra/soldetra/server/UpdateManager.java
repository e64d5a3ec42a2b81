/*
 * Lazily created singleton that checks the user's update permission and the latest release, then
 * downloads and installs the APK. checkPermission posts the uid, stores the returned permission
 * bits, and then calls checkDiskRelease whether or not that request succeeded. checkDiskRelease
 * fetches a key=value release file. parseVersionInfo stores its fields in this object and reports
 * whether a newer build exists. If none does and the admin bit is set, the test channel is queried
 * instead. startDownload uses the apk name left by the last parse, so it must run after a check
 * has seen an "apk" line. It enqueues a DownloadManager request and registers a receiver that, on
 * completion, launches the installer and unregisters itself.
 */
package com.soldetra.soldetra.server;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.soldetra.soldetra.core.ServerUrls;
import com.soldetra.soldetra.user.UserManager;
import com.soldetra.soldetra.support.MyGeneralBooleanCallBack;
import com.soldetra.soldetra.ui.widget.DialogHelper;
import com.soldetra.soldetra.utils.AppConfig;
import com.soldetra.soldetra.utils.DeviceUtils;
import com.soldetra.soldetra.utils.FileUtils;

import java.io.BufferedReader;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 更新管理，检查权限，检查最新版本
 */
public class UpdateManager {

    private DownloadManager downloadManager;
    private DownloadCompleteReceiver downloadReceiver;

    /**
     * Stays empty until a parse reads an "apk" line; with it empty, startDownload would request
     * the bare downloadUrl.
     */
    private String apkFileName = "";
    private final String permissionKey = "permission";
    private final String uidKey = "uid";
    private final int flagBit1 = 0x01;
    private final int flagBit2 = 0x02;
    private final int flagBit4 = 0x04;
    /**
     * Bit 0x08 of the permission result marks admin: a result of 12 (0x0C) sets it, while 7 (0x07)
     * does not.
     */
    private final int flagBit8 = 0x08;
    private final int flagBitDefault8 = 0x08;
    /**
     * Assigned by getInstance on first use.
     */
    public static UpdateManager instance;
    /**
     * Filled from a VERSION_CODE line and compared with the installed versionCode just like
     * versionCode.
     */
    public int testVersionCode;
    /**
     * Keeps the previous value when a response lacks "result" or fails to parse.
     */
    private int permission = 0;
    private boolean hasAdminPermission = false;
    private Activity activity;
    /**
     * Id returned by enqueue; the receiver acts only on the completion broadcast carrying this id.
     */
    private long downloadId;

    private UpdateManager(){
    }

    public static synchronized UpdateManager getInstance(){
        if(instance == null){
            instance = new UpdateManager();
        }
        return instance;
    }

    /**
     * 检查管理员权限
     * @param context
     */
    public void checkPermission(final Context context, final MyGeneralBooleanCallBack callback) {
        // With a null context or an empty bt nothing is sent, and the callback is never invoked.
        if(context != null) {
            String url = ServerUrls.SERVER + "update/permission?bt=";
            final String bt = DeviceUtils.getBt(context);
            if(TextUtils.isEmpty(bt)) return;
            url += bt;

            ApiClient apiClient = ApiClient.getInstance();
            ApiRequest apiRequest = new ApiRequest();
            apiRequest.setUrl(url);
            apiRequest.putParam("cmd", "permission");
            apiRequest.putParam(uidKey, UserManager.getInstanceWithContext(context).getId());
            apiClient.execute(apiRequest, new ResponseCallback() {
                @Override
                public void onResponse(Response response) {
                    if(response != null) {
                        try {
                            // Any exception here is printed and leaves permission and
                            // hasAdminPermission unchanged.
                            String result = response.body().string();
                            JSONObject jsonObject = new JSONObject(result);
                            if(jsonObject.has("result")) {
                                permission = jsonObject.getInt("result");
                                if ((permission & flagBit8) != 0) {
                                    hasAdminPermission = true;
                                } else {
                                    hasAdminPermission = false;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Runs on every response, including null ones, so a release check always
                    // follows the permission request.
                    checkDiskRelease(context, callback);
                }
            });
        }
    }

    /**
     * Latest versionCode seen in a release file. Like the public fields below, it persists across
     * checks until a later file carries the same key.
     */
    private int versionCode = 0;
    public String versionName = "";
    public String readme = null;
    public String releaseDate = null;

    /**
     * A null response or null callback ends here without parsing, so the release fields are
     * updated only when a callback was given.
     */
    private void checkDiskRelease(final Context context, final MyGeneralBooleanCallBack callback){
        if(context != null) {
            final String bt = DeviceUtils.getBt(context);
            if(TextUtils.isEmpty(bt)) return;
            String url = ServerUrls.downloadUrl + "check/disk_release?bt=" + bt;

            ApiClient.getInstance().get(url, new ResponseCallback() {
                @Override
                public void onResponse(Response response) {
                    if(response == null) return;

                    if(callback != null) {
                        boolean found = parseVersionInfo(bt, response);
                        // Falls back to the test channel only when the normal channel has no newer
                        // build and the last permission response had the admin bit.
                        if(found == false && hasAdminPermission) {
                            checkDiskReleaseTest(context, callback);
                        } else {
                            callback.callBack(found);
                        }
                    }
                }
            });
        }
    }

    /**
     * Reads the body line by line as key=value, ignoring unknown keys. Installed version 40 and
     * "versionCode=42" give true. split("=") cuts at every "=", so for "readme=a=b" only "a" is
     * kept.
     */
    private boolean parseVersionInfo(String bt, Response response) {
        BufferedReader br = new BufferedReader(response.body().charStream());
        String line = null;
        boolean found = false;
        try {
            // If the first read fails, line stays null, the loop is skipped, and false is
            // returned.
            line = br.readLine();
        } catch (Exception e) {
        }
        String[] array = null;
        while (line != null) {
            array = line.split("=");
            if("versionCode".equals(array[0])) {
                versionCode = Integer.parseInt(array[1]);
                if(versionCode > AppConfig.getInstance().versionCode) {
                    found = true;
                }
            } else if("VERSION_CODE".equals(array[0])) {
                testVersionCode = Integer.parseInt(array[1]);
                if(testVersionCode > AppConfig.getInstance().versionCode) {
                    found = true;
                }
            } else if("versionName".equals(array[0])) {
                versionName = array[1];
            } else if("apk".equals(array[0])) {
                // With bt "AB12", "apk=disk-1.2.apk" becomes "disk-1.2_AB12.apk".
                apkFileName = array[1].substring(0, array[1].indexOf(".apk")) + "_" + bt + ".apk";
            } else if("readme".equals(array[0])) {
                readme = array[1];
            } else if("date".equals(array[0])) {
                releaseDate = array[1];
            }

            try {
                line = br.readLine();
            } catch (Exception e) {
                e.printStackTrace();
                line = null;
            }
        }

        try {
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The other fields are updated even when found is false.
        return found;
    }

    /**
     * Its parse overwrites whatever the normal-channel parse stored, and its result goes to the
     * callback unchanged.
     */
    private void checkDiskReleaseTest(final Context context, final MyGeneralBooleanCallBack callback) {
        if(context != null) {
            final String bt = DeviceUtils.getBt(context);
            if(TextUtils.isEmpty(bt)) return;
            final String url = ServerUrls.downloadUrl + "check/disk_release_test?bt=" + bt;
            ApiClient.getInstance().get(url, new ResponseCallback() {
                @Override
                public void onResponse(Response response) {
                    if(response == null) return;

                    if(callback != null) {
                        boolean found = parseVersionInfo(bt, response);
                        callback.callBack(found);
                    }
                }
            });
        }
    }

    /**
     * A receiver left from an earlier call is unregistered from the activity it was registered on
     * before the fields are replaced. Errors, such as a receiver that is no longer registered, are
     * printed.
     */
    public void startDownload(final Activity activity) {
        if(downloadReceiver != null && this.activity != null) {
            try {
                this.activity.unregisterReceiver(downloadReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.activity = activity;
        downloadManager = (DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadReceiver = new DownloadCompleteReceiver();
        String url = ServerUrls.downloadUrl + apkFileName;
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Always saved as u9disk.apk in the public Downloads folder; the receiver builds the
        // install path from the same name.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "u9disk.apk");
        downloadId = downloadManager.enqueue(request);

        // The receiver is registered and the progress dialog shown on the UI thread, both after
        // the download has been enqueued.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                    showDownloadProgress(downloadId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void showDownloadProgress(long dId) {
        DialogHelper.showDownloadProgress(activity, dId);

    }

    private class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // These strings are the values of DownloadManager.ACTION_DOWNLOAD_COMPLETE and
            // EXTRA_DOWNLOAD_ID; other downloads are ignored by the id check.
            if (intent.getAction().equals("android.intent.action.DOWNLOAD_COMPLETE")) {
                long l = intent.getLongExtra("extra_download_id", -1L);
                if (l == downloadId) {
                    try{
                        Intent installIntent = FileUtils.getApkInstallIntent(context, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/u9disk.apk");
                        if(installIntent != null) {
                            activity.startActivity(installIntent);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // Unregistering right after the matching completion means each receiver
                    // handles one download. The progress dialog is closed even if launching the
                    // installer failed.
                    try {
                        if(null != downloadReceiver) {
                            activity.unregisterReceiver(downloadReceiver);
                        }
                        DialogHelper.dismissDownloadProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }
}
