/*
 * Appends error-level entries to a file named local_log in MainActivity.ROOT_DIR, up to about 3
 * MiB, and uploads them in snapshots. uploadLocalLog renames local_log to local_log.txt only when
 * no earlier local_log.txt exists, and appends a header of user, MAC, time and device details. It
 * then rewrites local_anc.txt with the device details and posts local_log.txt to SERVER + "log".
 * The file is deleted only after the server answers with result 0, so an unconfirmed snapshot is
 * sent again on the next call. Meanwhile new entries keep going to local_log. Writing, renaming,
 * rewriting and deleting all synchronize on one static lock.
 */
package com.soldetra.soldetra.server;

import android.content.Context;

import com.soldetra.soldetra.core.ServerUrls;
import com.soldetra.soldetra.user.UserManager;
import com.soldetra.soldetra.ui.MainActivity;
import com.soldetra.soldetra.utils.AppConfig;
import com.soldetra.soldetra.utils.DeviceUtils;
import com.soldetra.soldetra.utils.EncodeUtils;
import com.soldetra.soldetra.utils.FileUtils;
import com.soldetra.soldetra.wifi.WifiHelper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 日志上传类
 */
public class LogUploader {

    /**
     * File paths are built by plain string concatenation, so this directory string must end with a
     * separator for the files to land inside it.
     */
    private static final String logDirectory = MainActivity.ROOT_DIR;
    /**
     * Shared lock for every write, rename and delete on the log files, so a rename cannot happen
     * in the middle of an append.
     */
    private static final Boolean logLock = false;

    /**
     * 上传本地存储日志
     * 首先将 local_log 重命名成 local_log.txt
     * 接着将所有以 local_log.txt 命名的日志文件上传到服务器
     */
    public void uploadLocalLog(Context context) {
        int uid = UserManager.getInstanceWithContext(context).getId();
        int guestId = UserManager.getInstanceWithContext(context).getGuestId();
        String nick = UserManager.getInstanceWithContext(context).getNick();
        String mac = WifiHelper.getInstance(context).getMacAddress();
        String timestamp = DeviceUtils.formatTime(DeviceUtils.getTime());
        String message = buildDeviceInfo(context);

        // Starts with two newlines so the header is set apart from the last entry, then ends with
        // the device block, which repeats uid, guestId, nick and mac.
        String infoPattern = "\n\n"
                + "uid: " + uid + "\n"
                + "guestId: " + guestId + "\n"
                + "nick: " + nick + "\n"
                + "mac: " + mac + "\n"
                + "local-time: " + timestamp + "\n"
                + message;

        File localLog = new File(logDirectory + "local_log");
        File localLogTxt = new File(logDirectory+"local_log.txt");
        File localAncFile = new File(logDirectory+"local_anc.txt");

        // If local_log does not exist, renameTo fails. The "rw" append below then creates
        // local_log.txt holding only the header, and that file is uploaded.
        if(!localLogTxt.exists()) {
            synchronized (logLock) {
                // 文件重命名
                localLog.renameTo(localLogTxt);

                // 添加一些头部信息
                appendToFile(localLogTxt, infoPattern);
            }
        }

        synchronized (logLock) {
            // local_anc.txt is replaced on every call and holds only the latest device block.
            FileUtils.overwriteTextFile(localAncFile.getPath(), message);
        }

        AppConfig.init(context);

        // The upload is asynchronous, so this method returns before the server answers; deletion
        // happens in the callback.
        if(localLogTxt.exists()) {
            uploadLog(ServerUrls.SERVER + "log", uid, guestId, nick, mac, localLogTxt);
        }
    }

    /**
     * Sends the identifying fields as form parameters next to the file. u9VersionCode is taken
     * from AppConfig's timeout field, while versionCode comes from its versionCode field.
     */
    private void uploadLog(String logUrl, int uid, int guestId, String nick, String mac, final File file) {
        ApiClient apiClient = ApiClient.getInstance();
        HashMap<String, String> params = new HashMap<>();
        params.put("u9Uid", uid + "");
        params.put("u9GuestId", guestId + "");
        params.put("u9Mac", mac);
        params.put("u9VersionCode", AppConfig.getInstance().timeout + "");
        params.put("versionCode", AppConfig.getInstance().versionCode + "");
        try {
            // Nick and identifier go through EncodeUtils as UTF-8 bytes. If either step throws,
            // the parameters not yet added are left out and the upload still proceeds.
            params.put("u9Nick", EncodeUtils.encode(nick.getBytes("utf-8")));
            params.put("versionName", EncodeUtils.encode(AppConfig.getInstance().getIdentifier().getBytes("utf-8")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String timestamp = DeviceUtils.formatTime(DeviceUtils.getTime());
        params.put("u9LocalTime", timestamp);
        params.put("u9Product", "disk");
        apiClient.uploadFile(logUrl, params, file, new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                if(response != null) {
                    try {
                        ResponseBody body = response.body();
                        if(body != null) {
                            JSONObject node = new JSONObject(body.string());
                            // Any other body, a missing result key, or a JSON parse error keeps
                            // the file, so it is uploaded again on the next call.
                            if(node.has("result") && node.getInt("result") == 0)
                                deleteFile(file);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Seeks to the current end and writes UTF-8 bytes. Mode "rw" creates the file if it is
     * missing. Errors are printed and the close is still attempted.
     */
    private void appendToFile(File file, String message) {
        RandomAccessFile random = null;
        try {
            random = new RandomAccessFile(file, "rw");
            long fileLength = random.length();
            random.seek(fileLength);
            random.write(message.getBytes("utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(random != null) {
                    random.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 构建设备信息
     * @param context
     * @return
     */
    private String buildDeviceInfo(Context context) {
        int uid = UserManager.getInstanceWithContext(context).getId();
        int guestId = UserManager.getInstanceWithContext(context).getGuestId();
        String nick = UserManager.getInstanceWithContext(context).getNick();
        String mac = WifiHelper.getInstance(context).getMacAddress();

        String versionName = AppConfig.getInstance().getIdentifier();
        // The line labelled versionCode shows AppConfig's timeout field, the same value uploadLog
        // sends as u9VersionCode.
        int versionCode = AppConfig.getInstance().timeout;
        String message = "\n"
                + "uid: " + uid + "\n"
                + "guestId: " + guestId + "\n"
                + "nick: " + nick + "\n"
                + "mac: " + mac + "\n"
                + "versionName: " + versionName + "\n"
                + "versionCode: " + versionCode + "\n";
        return message;
    }

    /**
     * 记录 info级别日志
     * @param context
     * @param module 模块名称
     * @param func 函数名称
     * @param message 日志内容
     */
    public static void logInfo(Context context, String module, String func, String message) {
        // Tag 1 is dropped by writeLog, so info calls currently write nothing.
        writeLog(context, 1, module, func, message);
    }

    /**
     * 记录 error级别日志
     * @param context
     * @param module 模块名称
     * @param func 函数名称
     * @param message 日志内容
     */
    public static void logError(Context context, String module, String func, String message) {
        writeLog(context, 2, module, func, message);
    }

    /**
     * 写日志
     * @param context
     * @param tag info=1/error=2
     * @param module 模块名称
     * @param func 函数名称
     * @param message 日志内容
     */
    private static void writeLog(Context context, int tag, String module, String func, String message) {
        // 只记录error级别日志
        if(2 != tag) {
            return;
        }

        // Any exception while gathering the fields is printed, and the entry is dropped.
        try {
            String ssid = null;
            // A null context gives the ssid "<i_dont_know>", and a context whose Wi-Fi SSID is
            // null gives "<null>".
            if (context != null) {
                ssid = WifiHelper.getInstance(context).getSsid();
            } else {
                ssid = "<i_dont_know>";
            }
            if (ssid == null) {
                ssid = "<null>";
            }

            int uid = UserManager.getInstanceWithContext(context).getId();
            appendLogEntry(uid, ssid, tag, module, func, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 写入日志
     * @param uid 用户id
     * @param ssid 环境(当前wifi ssid)
     * @param tag info=1/error=2
     * @param module 模块
     * @param func 函数
     * @param message 日志内容
     */
    private static void appendLogEntry(int uid, String ssid, int tag, String module, String func, String message) {
        Calendar cal = Calendar.getInstance();
        // A new SimpleDateFormat is made per call because instances are not thread-safe. The time
        // is in the device's default zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//日期格式
        String timeStamp = dateFormat.format(cal.getTime());
        StringBuilder textBuilder = new StringBuilder();
        // Example with tag 2, uid 7, module "net", func "connect", ssid "Home", message "timeout":
        // "[2]:\t<time>\tuid: 7\tversionName: …\tversionCode: …\tmodule: net\tfunc:
        // connect\n[Home]:timeout\n\n".
        textBuilder.append("[" + tag + "]:").append("\t")
                .append(timeStamp).append("\t")
                .append("uid: ").append(uid).append("\t")
                .append("versionName: ").append(AppConfig.getInstance().getIdentifier()).append("\t")
                .append("versionCode: ").append(AppConfig.getInstance().timeout).append("\t")
                .append("module: ").append(module).append("\t")
                .append("func: ").append(func).append('\n')
                .append("[").append(ssid).append("]:").append(message).append('\n').append('\n');

        synchronized (logLock) {
            DataOutputStream out = null;
            try {
                File localLog = new File(logDirectory + "local_log");
                long fileSize = localLog.length();
                // The cap is 3 × 1024 × 1024 bytes, checked before the write, so one entry can
                // push past it. At 3145700 bytes a 200-byte entry is still written, reaching
                // 3145900, and later entries are dropped until the file is renamed.
                if(fileSize < 3145728) {
                    // Append mode creates local_log if it is absent.
                    out = new DataOutputStream(new FileOutputStream(localLog, true));
                    out.write(textBuilder.toString().getBytes());
                    out.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if(out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Runs under the shared lock so a delete cannot interleave with a rename. A missing file is
     * ignored.
     */
    private void deleteFile(File file) {
        synchronized (logLock) {
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
