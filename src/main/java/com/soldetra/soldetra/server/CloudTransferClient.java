/*
 * A singleton client for a relay server, built on ApiClient. It fetches and checks avatars, sends
 * and queries feedback, sends text and file messages, uploads files with resume offsets, downloads
 * single files or folder batches entry by entry, and answers photo-backup commands. The local
 * identity (user id and device id) is read once at construction and added to each relay request as
 * headers or form fields. Resume state lives on FileTransferItem and is written to DbManager after
 * each step: retryCount is the index of the next entry, completeTime is a byte offset, targetPath
 * is a checksum and errorCode is a checksum version. Transfer requests are tagged with a
 * CancelToken start time so releaseUser can cancel them. Methods built on executeSync or
 * uploadFileSync block the calling thread, while the others return at once and report through
 * callbacks.
 */
package com.soldetra.soldetra.server;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.soldetra.soldetra.core.ServerUrls;
import com.soldetra.soldetra.db.cache.DbManager;
import com.soldetra.soldetra.server.cache.DeviceCache;
import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;
import com.soldetra.soldetra.sharefiles.httpserver.HttpServerService;
import com.soldetra.soldetra.sharefiles.transfer.CancelToken;
import com.soldetra.soldetra.ui.AppLogger;
import com.soldetra.soldetra.ui.DeviceConnectionController;
import com.soldetra.soldetra.ui.MyApplication;
import com.soldetra.soldetra.ui.adapter.BitmapCache;
import com.soldetra.soldetra.ui.adapter.PreferenceStore;
import com.soldetra.soldetra.ui.adapter.TransferSessionManager;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.entity.migrate.MigrateAlbumFile;
import com.soldetra.soldetra.ui.entity.transfer.FileTransferItem;
import com.soldetra.soldetra.ui.entity.transfer.TransferTask;
import com.soldetra.soldetra.utils.BitmapUtils;
import com.soldetra.soldetra.utils.CollectionFactory;
import com.soldetra.soldetra.utils.DeviceUtils;
import com.soldetra.soldetra.utils.FileSignatures;
import com.soldetra.soldetra.utils.FileUtils;
import com.soldetra.soldetra.utils.FileUtils2;
import com.soldetra.soldetra.utils.NumberParseUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云中继传输客户端。
 * <p>
 * 封装了通过服务器进行的文件传输业务：
 * <ul>
 *     <li>发送文本消息与文件消息</li>
 *     <li>上传 / 下载文件与断点续传</li>
 *     <li>上报传输结果、请求校验、相册备份指令的回复</li>
 *     <li>查询/校验用户头像</li>
 * </ul>
 */
public class CloudTransferClient {

    /**
     * Assigned once in init from ApiClient.getInstance(). The avatar and feedback methods call
     * ApiClient.getInstance() directly instead of using this field.
     */
    private ApiClient httpClient;

    // 设备信息
    private long userId;
    private String deviceSerial;
    /**
     * Set to the string form of the local device id. addCommonParams sends it as the deviceId
     * header, and the multipart upload methods send it as a form field.
     */
    private String deviceId;
    private String deviceName;

    // -----------------------------------------------------------
    // 1. 初始化与单例
    // -----------------------------------------------------------

    private CloudTransferClient() {
        // The constructor runs only once, through SingletonHolder, and reads the context from
        // MyApplication. That context must be available before the first call to getInstance.
        init(MyApplication.getAppContext());
    }

    public static CloudTransferClient getInstance() {
        // The JVM initializes SingletonHolder on the first call here, so the instance and its
        // identity fields are created lazily, exactly once.
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final CloudTransferClient INSTANCE = new CloudTransferClient();
    }

    /**
     * 初始化设备信息与网络客户端。
     */
    private void init(Context context) {
        // The identity is loaded before httpClient is assigned, so userId and deviceId are already
        // set when any request can be built.
        loadDeviceInfo(context);
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        httpBuilder.connectTimeout(10, TimeUnit.SECONDS);
        httpBuilder.writeTimeout(10, TimeUnit.SECONDS);
        httpBuilder.readTimeout(30, TimeUnit.SECONDS);
        httpClient = ApiClient.getInstance();
    }

    /**
     * 加载本机设备信息。
     */
    public void loadDeviceInfo(Context context) {
        // Calling this again replaces the identity used by every request built afterwards.
        // device.deviceId must be non-null because toString is called on it twice.
        DeviceInfo device = DeviceInfo.fromContext(context);
        userId = device.userId;
        deviceSerial = device.deviceId.toString();
        deviceId = device.deviceId.toString();
        deviceName = device.deviceName;
    }

    // -----------------------------------------------------------
    // 2. 用户头像模块
    // -----------------------------------------------------------

    /**
     * 远程获取其它用户的头像。
     */
    public void fetchHeadImage(long uid, @Nullable String headImageId, CloudTransferClient.ResultCallback<Bitmap> logoCallback) {
        // A null id becomes an empty string, so the query ends in "u9headurl=" rather than the
        // text "null".
        if (headImageId == null) {
            headImageId = "";
        }
        // The values are concatenated into the query without URL encoding, so a head id must not
        // contain characters such as & or =.
        String headImgUrl = ServerUrls.userHeadUrl + "?cmd=getOthers&u9uid=" + uid + "&u9headurl=" + headImageId;
        ApiClient.getInstance().get(headImgUrl, new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                if (response == null) {
                    logoCallback.onFailure(1, null);
                    return;
                }
                ResponseBody resBody = response.body();
                if (resBody == null) {
                    logoCallback.onFailure(1, null);
                    return;
                }
                // A newer head id returned in the u9headurl header is saved under the user id's
                // string before the body is decoded. It is therefore stored even when the image
                // that follows fails to decode.
                String newHeadId = response.header("u9headurl");
                if (newHeadId != null) {
                    PreferenceStore.getInstance().setAvatarUrl(String.valueOf(uid), newHeadId);
                }
                Bitmap bitmap = null;
                try {
                    // The whole body is read into memory. BitmapFactory.decodeByteArray returns
                    // null for bytes it cannot decode, and that case is reported as failure with
                    // code 1 below.
                    byte[] data = response.body().bytes();
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                } catch (IOException e) {
                    e.printStackTrace();
                    logoCallback.onFailure(1, null);
                    return;
                }
                if (bitmap == null) {
                    logoCallback.onFailure(1, null);
                } else {
                    logoCallback.onSuccess(bitmap);
                }
            }
        });
    }

    /**
     * 向服务器确认自己的头像Id是不是已经最新。
     */
    public void checkHeadUrl(long uid, String headId, CloudTransferClient.ResultCallback<String> logoCallback) {
        // The server's result field decides the outcome. A result of 0 calls onFailure(0, null),
        // and any other result passes the u9headurl string to onSuccess. A null response or any
        // exception invokes no callback at all, so callers must not wait for one.
        String checkUrl = ServerUrls.userHeadUrl + "?cmd=check&u9uid=" + uid + "&u9headurl=" + headId;
        ApiClient.getInstance().get(checkUrl, new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                if (response == null) {
                    return;
                }
                try {
                    ResponseBody resBody = response.body();
                    String s = resBody.string();
                    JSONObject json = new JSONObject(s);
                    int result = json.getInt("result");
                    if (result == 0) {
                        logoCallback.onFailure(result, null);
                    } else {
                        String newLogoId = json.getString("u9headurl");
                        logoCallback.onSuccess(newLogoId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 回调接口，用于通知异步结果。
     */
    public interface ResultCallback<T> {
        /**
         * Receives the parsed result. Each method decides for itself what counts as success, for
         * example result 0 in sendFeedback but result 1 in queryFeedback.
         */
        void onSuccess(T data);

        /**
         * Most failure paths in this class pass code 1 with a null message. Server codes are
         * passed through only where a method reads a code field from the response.
         */
        void onFailure(int errorCode, String message);
    }

    // -----------------------------------------------------------
    // 3. 个人用户反馈
    // -----------------------------------------------------------

    /**
     * 发送用户反馈信息。
     */
    public void sendFeedback(String deviceSerial, long uid, String deviceName, String content, String contact, CloudTransferClient.ResultCallback<JSONObject> resultCallback) {
        // The deviceName argument is sent as the deviceId parameter and deviceSerial as the
        // version parameter, with system details from DeviceUtils added.
        ApiRequest builder = new ApiRequest();
        builder.setUrl(ServerUrls.SERVER + "feedback/v2");
        builder.putParam("cmd", "report");
        builder.putParam("u9uid", uid);
        builder.putParam("deviceId", deviceName);
        builder.putParam("content", content);
        builder.putParam("contact", contact);
        builder.putParam("version", deviceSerial);
        builder.putParam("system", DeviceUtils.getSystemInfo());
        ApiClient.getInstance().execute(builder, new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                if (response == null) {
                    resultCallback.onFailure(1, null);
                    return;
                }
                ResponseBody resBody = response.body();
                if (resBody == null) {
                    resultCallback.onFailure(1, null);
                    return;
                }
                try {
                    String s = resBody.string();
                    JSONObject jsonObject = new JSONObject(s);
                    int result = jsonObject.getInt("result");
                    // For this feedback command, result 0 means success and the whole JSON object
                    // is passed on. Any other result, or a body that cannot be read or parsed,
                    // becomes onFailure(1, null).
                    if (result == 0) {
                        resultCallback.onSuccess(jsonObject);
                    } else {
                        resultCallback.onFailure(1, null);
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    resultCallback.onFailure(1, null);
                }
            }
        });
    }

    /**
     * 查询意见反馈的回复。
     */
    public void queryFeedback(long oldTimestamp, String uid, String deviceName, CloudTransferClient.ResultCallback<JSONObject> resultCallback) {
        ApiRequest builder = new ApiRequest();
        builder.setUrl(ServerUrls.SERVER + "feedback/v2");
        builder.putParam("cmd", "check");
        builder.putParam("u9uid", uid);
        builder.putParam("deviceId", deviceName);
        // The caller's timestamp is sent unchanged. The uid here is a String, unlike the long used
        // in sendFeedback.
        builder.putParam("timestamp", oldTimestamp);
        ApiClient.getInstance().execute(builder, new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                if (response == null) {
                    resultCallback.onFailure(1, null);
                    return;
                }
                try {
                    ResponseBody resBody = response.body();
                    String s = resBody.string();
                    JSONObject jsonObject = new JSONObject(s);
                    int result = jsonObject.getInt("result");
                    // Unlike sendFeedback, this check command treats result 1 as success. Every
                    // other value maps to onFailure(1, null).
                    if (result == 1) {
                        resultCallback.onSuccess(jsonObject);
                    } else {
                        resultCallback.onFailure(1, null);
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    resultCallback.onFailure(1, null);
                }
            }
        });
    }

    // -----------------------------------------------------------
    // 4. 取消请求
    // -----------------------------------------------------------

    /**
     * 取消与该标记对应的请求。
     */
    public void releaseUser(long userId) {
        // The argument shadows the userId field. It is passed to cancel as the tag, so it
        // must equal a value given to initTag, such as a CancelToken start time.
        httpClient.cancel(userId);
    }

    // -----------------------------------------------------------
    // 5. 文件传输模块
    // -----------------------------------------------------------

    /**
     * 上传文件。
     *
     * @param fileItem      传输任务的文件信息
     * @param cancelToken   取消令牌
     * @param valid         续传位置是否有效的标志
     * @param transCallback 进度与结果回调
     */
    public void uploadFile(FileTransferItem fileItem, CancelToken cancelToken, int valid, ShareServerClient.FileTransferCallback transCallback) {
        // Types 100 and 102 are uploaded entry by entry from getEntries(). Any other type uploads
        // the single local file named by getNote().
        int fileType = fileItem.getFileType();
        if (fileType == 100 || fileType == 102) {
            // 多文件或文件夹
            List<FileTransferItem.FileEntry> entries = fileItem.getEntries();
            // Keeps a running total of finished bytes. When the third argument is true, the second
            // argument is added to the total and the total is reported. When it is false, the
            // total plus the first argument (the position inside the current entry) is reported.
            // Example: with 300 bytes finished, a call (50, x, false) reports 350.
            ProgressRequestBody.ProgressListener progressListener = new ProgressRequestBody.ProgressListener() {
                long progress = 0L;

                @Override
                public void onProgress(long offset, long transferred, boolean currentFile) {
                    if (currentFile) {
                        progress += transferred;
                        transCallback.onProgress(progress);
                    } else {
                        transCallback.onProgress(progress + offset);
                    }
                }
            };
            // Adds up the sizes of the entries already uploaded, that is, the first retryCount
            // entries. Example: retryCount 2 with sizes 100 and 200 gives 300, fed in below as
            // finished bytes so progress resumes at 300. If retryCount exceeds the list size, the
            // sum stays 0.
            long fileLen = 0L;
            if (entries.size() >= fileItem.getRetryCount()) {
                for (int i = 0; i < fileItem.getRetryCount(); i++) {
                    fileLen += entries.get(i).getSize();
                }
            }
            progressListener.onProgress(0L, fileLen, true);
            // retryCount is the index of the first entry not yet uploaded, so the loop resumes
            // from there.
            int startIndex = fileItem.getRetryCount();
            int uploadIndex = startIndex;
            int entriesSize = entries.size();
            for (; entries.size() > uploadIndex; uploadIndex++) {
                if (cancelToken.isCanceled()) {
                    return;
                }
                FileTransferItem.FileEntry entry = entries.get(uploadIndex);
                String path;
                // Shared folders (type 102) take each entry's absolute root path. Other batches
                // join the note folder with the entry's relative path.
                if (fileType == 102 && fileItem.isShared()) {
                    path = entry.getRoot();
                } else {
                    path = fileItem.getNote() + File.separator + entry.getPath();
                }
                if (entry.getType() == 100) {
                    // is a folder
                    fileItem.setRetryCount(uploadIndex + 1);
                    // A folder entry uploads nothing. Only the stored index moves past it, and it
                    // is saved so a restart does not revisit the entry.
                    DbManager.getInstance().updateMessageCount(fileItem);
                } else {
                    File subFile = new File(path);
                    // A local file that no longer exists is skipped without failing the batch. The
                    // stored index is not advanced past it, but the loop still counts it toward
                    // completion.
                    if (!subFile.exists()) {
                        continue;
                    }
                    long offset;
                    int entryValid;
                    // Only the first entry of this run resumes from the saved byte offset with the
                    // caller's valid flag. Every later entry starts at 0 with valid 1.
                    if (uploadIndex == startIndex) {
                        offset = fileItem.getCompleteTime();
                        entryValid = valid;
                    } else {
                        offset = 0L;
                        entryValid = 1;
                    }
                    boolean success = uploadFilePart(fileItem, cancelToken, offset, entryValid, subFile, entry.getPath(), progressListener);
                    // A failed entry reports onError(1) and stops the loop. uploadIndex then stays
                    // below entriesSize, so onSuccess is not called, and the saved index still
                    // points at this entry for a retry.
                    if (!success) {
                        transCallback.onError(1, null);
                        break;
                    }
                    // After an entry succeeds, the index moves to the next entry and the byte
                    // offset resets to 0 before saving, so a restart never resumes the next entry
                    // mid-file.
                    fileItem.setRetryCount(uploadIndex + 1);
                    fileItem.setCompleteTime(0L);
                    DbManager.getInstance().updateMessageCount(fileItem);
                }
            }
            // Success requires the loop to have run through every entry. Cancellation returns
            // earlier in the loop without calling any callback.
            if (uploadIndex == entriesSize) {
                // upload success
                transCallback.onSuccess(null);
            }
        } else {
            File file = new File(fileItem.getNote());
            if (file.exists()) {
                long offset = fileItem.getCompleteTime();
                // The saved offset is reported before uploading so the progress display starts
                // from the resume point rather than from 0.
                transCallback.onProgress(offset);
                // The checksum covers the whole file with version 1, which matches the csVersion
                // of 1 that uploadFileChunk sends.
                String checkSum = FileSignatures.getSignatureForPath(fileItem.getNote(), 1);
                uploadFileChunk(fileItem, cancelToken, offset, valid, checkSum, file, transCallback);
            } else {
                // 文件不存在
                transCallback.onError(303, "file not exists !!!");
            }
        }
    }

    /**
     * 内部上传文件对应的某一部分（或者整个文件）。
     */
    private void uploadFileChunk(FileTransferItem fileItem, CancelToken cancelToken, long offset, int valid, String signature,
                                 File file, ShareServerClient.FileTransferCallback callback) {
        // The upload is described by form fields. fpath is the item title's bytes in the platform
        // default charset, Base64-encoded with NO_WRAP. fsize is the full file length, not the
        // remaining bytes; offset tells where the uploaded data starts.
        HashMap<String, String> params = CollectionFactory.newHashMap();
        params.put("u9uid", String.valueOf(userId));
        params.put("deviceId", deviceId);
        params.put("deviceType", String.valueOf(2));
        params.put("cmd", "uploadFile");
        params.put("fid", fileItem.getTargetDevice().toString());
        params.put("fpath", Base64.encodeToString(fileItem.getTitle().getBytes(), Base64.NO_WRAP));
        params.put("fsize", String.valueOf(file == null ? 0L : file.length()));
        params.put("offset", String.valueOf(offset));
        params.put("csVersion", String.valueOf(1));
        params.put("checksum", signature);
        params.put("valid", String.valueOf(valid));
        ApiRequest builder = new ApiRequest();
        builder.setUrl(ServerUrls.fileUploadUrl);
        // The request is tagged with the token's start time, so releaseUser called with that value
        // cancels this upload.
        builder.initTag(cancelToken.getStartTime());
        // This call blocks until the upload ends. The listener adds the starting offset so the
        // reported values are absolute positions: offset 1000 plus 24 bytes sent reports 1024.
        Response response = httpClient.uploadFileSync(builder, params, file, offset, null,
                new ProgressRequestBody.ProgressListener() {
                    @Override
                    public void onProgress(long progress, long currentBytesToWrite, boolean done) {
                        callback.onProgress(offset + progress);
                    }
                });
        // A missing response or any status other than 200 is reported as error 1, after closing
        // the response if there was one.
        if (response == null || response.code() != 200) {
            if (response != null) {
                response.close();
            }
            callback.onError(1, null);
            return;
        }
        ResponseBody resBody = response.body();
        if (resBody == null) {
            if (callback != null) {
                callback.onError(1, null);
            }
            return;
        }
        try {
            String s = resBody.string();
            JSONObject json = new JSONObject(s);
            // The JSON code field decides the result: 0 means success and any other value is
            // passed to onError. A missing code makes getInt throw, and that becomes error 1.
            int errorCode = json.getInt("code");
            if (errorCode == 0) {
                callback.onSuccess(null);
            } else {
                callback.onError(errorCode, null);
            }
        } catch (JSONException | IOException e) {
            if (callback != null) {
                callback.onError(1, null);
            }
        }
    }

    /**
     * 文件夹模式，分文件传输。
     */
    private boolean uploadFilePart(FileTransferItem fileItem, CancelToken cancelToken, long offset, int valid, File file, String filePath,
                                   ProgressRequestBody.ProgressListener listener) {
        // Works like uploadFileChunk but for one entry of a batch. fpath is the entry's relative
        // path, and the checksum is computed from this entry's own file.
        String checksum = FileSignatures.getSignatureForPath(file.getPath(), 1);
        HashMap<String, String> params = CollectionFactory.newHashMap();
        params.put("u9uid", String.valueOf(userId));
        params.put("deviceId", deviceId);
        params.put("deviceType", String.valueOf(2));
        params.put("cmd", "uploadFile");
        params.put("fid", fileItem.getTargetDevice().toString());
        params.put("fpath", Base64.encodeToString(filePath.getBytes(), Base64.NO_WRAP));
        params.put("fsize", String.valueOf(file.length()));
        params.put("offset", String.valueOf(offset));
        params.put("csVersion", String.valueOf(1));
        params.put("checksum", checksum);
        params.put("valid", String.valueOf(valid));
        ApiRequest builder = new ApiRequest();
        builder.setUrl(ServerUrls.fileUploadUrl);
        builder.initTag(cancelToken.getStartTime());
        Response response = httpClient.uploadFileSync(builder, params, file, offset, null,
                new ProgressRequestBody.ProgressListener() {
                    @Override
                    public void onProgress(long progress, long currentBytesToWrite, boolean done) {
                        // The listener receives absolute positions, and the third argument is
                        // passed through to it unchanged.
                        listener.onProgress(progress + offset, currentBytesToWrite, done);
                        // Each progress event stores the absolute position on the item in memory.
                        // If this entry fails, a later uploadFile call can use getCompleteTime as
                        // the resume offset.
                        fileItem.setCompleteTime(progress + offset);
                    }
                });
        if (response == null) {
            return false;
        }
        ResponseBody resBody = response.body();
        if (resBody == null) {
            return false;
        }
        try {
            String s = resBody.string();
            JSONObject json = new JSONObject(s);
            // optInt returns 0 when code is absent, so a body without a code counts as success
            // here. In uploadFileChunk, getInt would throw in that case.
            int errorCode = json.optInt("code");
            return errorCode == 0;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        // This line is reached only when reading or parsing the body threw an exception.
        return false;
    }

    /**
     * 发送【文本消息】通知目标设备。
     *
     * @param targetDevice The receiving device info.
     * @param fileItem     The sending transfer entity.
     * @param callback     A callback to receive the result or error.
     */
    public void sendTextMessage(DeviceInfo targetDevice, FileTransferItem fileItem, CloudTransferClient.ResultCallback<Boolean> callback) {
        ApiRequest builder = new ApiRequest();
        String url = ServerUrls.fileServerUrl + "msg/textMsg";
        builder.setUrl(url);
        addCommonParams(builder);
        addTargetParams(builder, targetDevice);
        builder.putParam("cmd", "sendTextMsg");
        // The message id is the string form of the item's target device value, and the title is
        // sent as the message text.
        builder.putParam("mid", fileItem.getTargetDevice().toString());
        builder.putParam("data", fileItem.getTitle());
        long startTime = System.nanoTime();
        // The nanoTime value is stored on the item and used as the request tag, so the caller can
        // cancel this request by passing the item's tag to releaseUser.
        fileItem.setTag(startTime);
        builder.initTag(startTime);
        httpClient.execute(builder, new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                try {
                    if (response == null) {
                        callback.onFailure(1, null);
                        return;
                    }
                    ResponseBody resBody = response.body();
                    if (resBody == null) {
                        callback.onFailure(1, null);
                        return;
                    }
                    String s = resBody.string();
                    JSONObject jsonObject = new JSONObject(s);
                    // A JSON code of 0 gives onSuccess(TRUE). Other codes are passed to onFailure
                    // unchanged.
                    int errorCode = jsonObject.getInt("code");
                    if (errorCode == 0) {
                        callback.onSuccess(Boolean.TRUE);
                    } else {
                        callback.onFailure(errorCode, null);
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    callback.onFailure(1, null);
                }
            }
        });
    }

    /**
     * 批量发送【文件消息】通知。
     *
     * @param targetDeviceList The target device list.
     * @param cancelToken      Supplies the request tag.
     * @param fileId           The file resource id.
     * @param callback         A callback to report the final result or error.
     */
    public void sendFileMessageMultiple(List<DeviceInfo> targetDeviceList, CancelToken cancelToken, String fileId, ShareServerClient.ResultCallback<Boolean> callback) {
        ApiRequest builder = new ApiRequest();
        builder.setUrl(ServerUrls.fileMsgUrl);
        addCommonParams(builder);
        builder.putParam("cmd", "sendFileMsgMultiple");
        builder.putParam("fid", fileId);
        builder.putParam("type", 2);
        // Builds one object per target with its user id, device id and device type. If a put
        // throws, the loop stops and the partly built array is still sent.
        JSONArray toArray = new JSONArray();
        try {
            for (DeviceInfo msgDevice : targetDeviceList) {
                JSONObject targetDeviceJson = new JSONObject();
                targetDeviceJson.put("toUid", msgDevice.userId);
                targetDeviceJson.put("toDeviceId", msgDevice.deviceId);
                targetDeviceJson.put("toDeviceType", msgDevice.deviceType);
                toArray.put(targetDeviceJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        builder.initTag(cancelToken.getStartTime());
        builder.putParam("to", toArray);
        // The callback is wrapped in JsonCallback, and only onJson is overridden here. A code of 0
        // calls onSuccess(true); any other code goes to onError with that code.
        httpClient.execute(builder, new ShareServerClient.JsonCallback(callback) {
            @Override
            void onJson(JSONObject jsonObject) throws JSONException {
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    callback.onSuccess(true);
                } else {
                    callback.onError(code, null);
                }
            }
        });
    }

    /**
     * 请求传输文件的【校验信息】
     */
    public void askChecksum(FileTransferItem fileItem, CancelToken cancelToken, CloudTransferClient.ResultCallback<JSONObject> requestCallback) {
        ApiRequest builder = new ApiRequest();
        builder.setUrl(ServerUrls.fileMsgUrl);
        addCommonParams(builder);
        builder.putParam("cmd", "askChecksum");
        builder.putParam("fid", fileItem.getTargetDevice().toString());
        builder.initTag(cancelToken.getStartTime());
        // This call blocks. On success the whole JSON object is handed over without checking any
        // code, so the caller must interpret the server's answer.
        Response response = httpClient.executeSync(builder);
        if (response == null) {
            if (requestCallback != null) {
                requestCallback.onFailure(1, null);
            }
            return;
        }
        ResponseBody resBody = response.body();
        if (resBody == null) {
            if (requestCallback != null) {
                requestCallback.onFailure(1, null);
            }
            return;
        }
        try {
            String s = resBody.string();
            JSONObject json = new JSONObject(s);
            requestCallback.onSuccess(json);
        } catch (JSONException | IOException e) {
            if (requestCallback != null) {
                requestCallback.onFailure(1, null);
            }
        }
    }

    /**
     * 汇报【文件信息】到服务器。
     */
    public void reportFileInfo(FileTransferItem fileItem, CancelToken cancelToken, CloudTransferClient.ResultCallback<Boolean> callback) {
        ApiRequest builder = new ApiRequest();
        builder.setUrl(ServerUrls.fileMsgUrl);
        addCommonParams(builder);
        builder.putParam("cmd", "reportFileInfo");
        builder.putParam("fid", fileItem.getTargetDevice());
        builder.putParam("fname", fileItem.getTitle());
        int type = fileItem.getFileType();
        // Type 102 is reported as ftype 100 with batch set to 1. Both folder forms therefore take
        // the file-list branch below.
        if (type == 102) {
            builder.putParam("batch", 1);
            type = 100;
        } else {
            builder.putParam("batch", 0);
        }
        builder.putParam("ftype", type);
        builder.putParam("fsize", fileItem.getSize());
        if (type == 100) {
            try {
                // For batches, savePath is expected to hold a JSON array string of the entries. If
                // it does not parse, the request is sent without the files field.
                JSONArray array = new JSONArray(fileItem.getSavePath());
                builder.putParam("files", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (200 == type) {
            builder.putParam("imageWidth", fileItem.getImageWidth());
            builder.putParam("imageHeight", fileItem.getImageHeight());
            builder.putParam("thumbnail", fileItem.getThumbnailPath());
        }
        builder.initTag(cancelToken.getStartTime());
        // This call blocks. A JSON code of 0 means success; any other code is passed to onFailure
        // unchanged.
        Response response = httpClient.executeSync(builder);
        if (response == null) {
            if (callback != null) {
                callback.onFailure(1, null);
            }
            return;
        }
        ResponseBody resBody = response.body();
        if (resBody == null) {
            if (callback != null) {
                callback.onFailure(1, null);
            }
            return;
        }
        try {
            String s = resBody.string();
            JSONObject json = new JSONObject(s);
            int errorCode = json.getInt("code");
            if (errorCode == 0) {
                callback.onSuccess(true);
            } else {
                callback.onFailure(errorCode, null);
            }
        } catch (JSONException | IOException e) {
            if (callback != null) {
                callback.onFailure(1, null);
            }
        }
    }

    /**
     * 下载对方发送的文件资源。
     */
    public void downloadFile(DeviceInfo deviceInfo, CancelToken cancelToken, FileTransferItem fileItem, String fileId, String savePath, ShareServerClient.FileTransferCallback callback) {
        // The save path is recorded on the item as its host name before the download branches by
        // type.
        fileItem.setHostName(savePath);
        int type = fileItem.getFileType();
        // Batches and folders go through resumeDownload, which uses savePath as a staging folder.
        // Every other type is downloaded into savePath as one file.
        if (type == 100 || type == 102) {
            // 批量文件或文件夹，逐个文件下载
            resumeDownload(fileItem, cancelToken, savePath, deviceInfo, callback);
        } else {
            downloadFileToPath(deviceInfo, cancelToken, fileItem, fileId, savePath, callback);
        }
    }

    private void resumeDownload(FileTransferItem item, CancelToken cancelToken, String diskFolder, DeviceInfo deviceInfo,
                                ShareServerClient.FileTransferCallback callback) {
        String fileId = item.getTargetDevice().toString();
        // Restores the next-entry index from the stored task for this file id, device and user.
        // Without a stored record, the item keeps its current retryCount.
        TransferTask task = DbManager.getInstance().queryMessage(fileId, deviceInfo.deviceId.toString(), deviceInfo.userId);
        if (task != null) {
            item.setRetryCount(task.getRetries());
        }
        // The tag is set while the download runs and cleared only when the whole batch succeeds.
        item.setTag(System.currentTimeMillis());
        // diskFolder is the staging area where each entry is first written. The folder named by
        // getNote() is the final destination that finished entries are renamed into.
        FileUtils.createDirectory(diskFolder);
        List<FileTransferItem.FileEntry> entries = item.getEntries();
        // Iterates over a copy of the entries. A null entry list is treated as empty.
        List<FileTransferItem.FileEntry> entryList = entries != null ?
                new ArrayList<>(entries) : new ArrayList<>();
        // A one-element array lets the anonymous callback record that it already reported an
        // error, so the end of the method does not report a second one.
        final boolean[] errorReported = {false};
        ShareServerClient.TransferCallback transferCallback = new ShareServerClient.TransferCallback() {
            // Holds the bytes of finished entries. onSize adds a finished entry's size, and
            // onProgress reports that total plus the position in the current entry. Example:
            // finished entries of 100 and 250 give 350, and a position of 40 reports 390.
            long dbProgress = 0L;

            @Override
            public void onProgress(long currentPosition) {
                callback.onProgress(dbProgress + currentPosition);
            }

            @Override
            public void onSize(long currentSize) {
                dbProgress += currentSize;
                callback.onProgress(dbProgress);
            }

            @Override
            public void onError(int code, String message) {
                errorReported[0] = true;
                callback.onError(code, message);
            }
        };
        int index = item.getRetryCount();
        String targetFolder = item.getNote();
        File diskFile = new File(targetFolder);
        if (!diskFile.exists()) {
            diskFile.mkdirs();
        }
        boolean isOver = true;
        // 已记录接收的文件若有缺失，则从第一个缺失的文件开始重新接收。
        for (int i = 0; i < index; i++) {
            // Entries recorded as done are checked in order, and the first one missing from the
            // destination lowers the index to it. Example: index 3 with entry 1 missing restarts
            // from entry 1.
            FileTransferItem.FileEntry entry = entryList.get(i);
            File file = new File(diskFile, entry.getPath());
            if (!file.exists()) {
                index = i;
                break;
            }
        }
        // The sizes of entries before the index are credited up front, so progress resumes at the
        // finished total.
        for (int i = 0; i < index; i++) {
            FileTransferItem.FileEntry entry = entryList.get(i);
            transferCallback.onSize(entry.getSize());
        }
        for (; entryList.size() > index; index++) {
            // Cancellation reports error 1 with an empty message and returns without cleaning the
            // staging folder.
            if (cancelToken.isCanceled()) {
                // cancelled
                callback.onError(1, "");
                return;
            }
            FileTransferItem.FileEntry entry = entryList.get(index);
            // An entry whose relative path resolves outside the destination or the staging folder
            // ends the loop. The method then reports error 1 at the end because isOver is false.
            if (!isInsideFolder(diskFile, entry.getPath()) || !isInsideFolder(new File(diskFolder), entry.getPath())) {
                isOver = false;
                break;
            }
            if (entry.getType() == 100) {
                // 文件夹则直接判断是否存在，不存在则创建
                String path = entry.getPath();
                File diskFile2 = new File(diskFile, path);
                if (!diskFile2.exists()) {
                    diskFile2.mkdirs();
                }
            } else {
                try {
                    File file3 = new File(diskFile, entry.getPath());
                    // A non-empty file already at the destination is skipped. Its size is not
                    // credited and the saved index is not moved.
                    if (file3.exists() && file3.length() != 0) {
                        continue;
                    }

                    // The result is a File once the body has been written, the raw Response when
                    // the server sent a code header, or null when the request or the write failed.
                    Object result = requestDownloadFile(transferCallback, cancelToken, entry, deviceInfo, item, diskFolder);

                    if (result instanceof File) {
                        File downloadFile = (File) result;
                        if (downloadFile.exists()) {
                            // The finished entry's size is credited, and the staged file is moved
                            // to the same relative path under the destination.
                            transferCallback.onSize(downloadFile.length());

                            String p = diskFile.getPath() + File.separator + entry.getPath();
                            downloadFile.renameTo(new File(p));
                            // 重置
                            item.setTargetPath(null);
                            // The checksum is cleared and the checksum version set to 1, so the
                            // next entry's request does not resend this entry's resume data.
                            item.setErrorCode(1);

                            // The next index is saved through DbManager, so a restart resumes
                            // after this entry.
                            item.setRetryCount(index + 1);
                            DbManager.getInstance().updateMessageContent(item, true);
                        } else {
                            isOver = false;
                            break;
                        }
                    } else if (result instanceof Response) {
                        Response response = (Response) result;
                        response.close();
                        // handleUploadError decides whether to stop. If it returns true, the error
                        // has already been reported. If it returns false, the loop goes on to the
                        // next entry without counting this one.
                        boolean isExit = handleUploadError(response, callback);
                        if (isExit) {
                            return;
                        }
                    } else if (result instanceof Integer) {
                        continue;
                    } else {
                        // A null result, which includes a cancel during the write, stops the loop.
                        // A cancel during the write has already set errorReported through the
                        // callback.
                        isOver = false;
                        break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    isOver = false;
                    break;
                }
            }
        }
        File file2 = new File(diskFolder);
        // Success needs an uninterrupted loop, a staging folder that still exists, and every entry
        // processed. The staging folder is then deleted and the destination folder is returned, or
        // error 1 is reported if it is gone.
        if (isOver && file2.exists() && index == entryList.size()) {
            FileUtils.deleteRecursively(diskFolder);
            item.setTag(null);
            File recvFile = new File(item.getNote());
            if (recvFile.exists()) {
                callback.onSuccess(recvFile);
            } else {
                callback.onError(1, null);
            }
        } else if (!errorReported[0]) {
            callback.onError(1, null);
        }
    }

    /**
     * 判断相对路径解析后是否仍位于指定目录之内。
     */
    private static boolean isInsideFolder(File base, String relativePath) {
        // A null relative path is rejected outright.
        if (relativePath == null) {
            return false;
        }
        try {
            // Canonical paths resolve ".." segments and symbolic links before comparing, so a
            // relative path that climbs out of base is caught.
            String basePath = base.getCanonicalPath();
            String targetPath = new File(base, relativePath).getCanonicalPath();
            // The base itself is accepted. Anything else must start with base plus a separator,
            // which stops a base of /a/b from matching /a/bc.
            return targetPath.equals(basePath) || targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 处理响应头中的错误码；需要终止时通知回调并返回 true。
     */
    private boolean handleUploadError(Response response, ShareServerClient.FileTransferCallback callback) {
        // An empty or missing code header returns false, so the caller continues with the next
        // entry.
        String resultCode = response.headers().get("code");

        int result;
        if (!TextUtils.isEmpty(resultCode)) {
            // A non-numeric header throws NumberFormatException. In resumeDownload this is caught
            // by its try block, which ends the loop as a failure.
            result = Integer.parseInt(resultCode);

            // Codes 601, 302, 303 and 306 report onError with that code and return true to stop.
            // Codes 300, 301, 304 and 305 reset progress to 0 and return false. Any other code
            // returns false without a callback.
            if (result != 601) {
                switch (result) {
                    case 300:
                    case 301:
                    case 304:
                    case 305:
                        callback.onProgress(0L);
                        return false;
                    case 302:
                    case 303:
                    case 306:
                        break;
                    default:
                        return false;
                }
            }
            callback.onError(result, null);
            return true;
        }
        return false;
    }

    /**
     * 内部请求下载文件。
     */
    private Object requestDownloadFile(ShareServerClient.TransferCallback callback, CancelToken cancelToken,
                                       FileTransferItem.FileEntry entry, DeviceInfo deviceInfo, FileTransferItem item, String targetFolder) {
        ApiRequest builder = new ApiRequest();
        builder.setUrl(ServerUrls.fileDownloadUrl);
        addCommonParams(builder);
        addTargetParams(builder, deviceInfo);
        builder.putParam("cmd", "downloadFile");
        builder.putParam("fid", item.getTargetDevice().toString());
        builder.putParam("type", 2);
        builder.putParam("fpath", entry.getPath());
        builder.initTag(cancelToken.getStartTime());
        // The staged copy of this entry lives under the staging folder. Its current length is sent
        // as haveRead, and File.length returns 0 when the file does not exist yet.
        String diskFile = targetFolder + File.separator + entry.getPath();
        File file = new File(diskFile);
        // The checksum version and the checksum are the item's errorCode and targetPath, as set by
        // the previous applyUploadResult or by the reset in resumeDownload.
        builder.putParam("csVersion", item.getErrorCode());
        builder.putParam("haveRead", file.length());
        builder.putParam("checksum", item.getTargetPath());
        Response response = httpClient.executeSync(builder);
        if (response == null) {
            return null;
        }
        // Any non-empty code header returns the Response unread. The caller must close it, as
        // resumeDownload does.
        String resultCode = response.headers().get("code");
        if (!TextUtils.isEmpty(resultCode)) {
            return response;
        }
        // Stores the new checksum data, and its offset decides below whether the body is appended
        // to the staged file or overwrites it.
        long offset = applyUploadResult(response, item);
        return writeResponseToFile(response, cancelToken, offset, diskFile, callback);
    }

    /**
     * 将响应内容写入目标文件，成功返回该文件，取消或出错返回 null。
     */
    @Nullable
    private File writeResponseToFile(Response response, CancelToken cancelToken, long offset, String targetPath, ShareServerClient.TransferCallback callback) {
        boolean isSuccess = false;
        File targetFile = new File(targetPath);
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            FileUtils.createDirectory(targetFile.getParent());
            byte[] buf = new byte[4096];
            inputStream = response.body().byteStream();
            long recvProgress = 0L;
            // A non-zero offset appends to the end of the existing file, not at the offset.
            // Resuming is correct only when the staged file's length equals the offset the server
            // used.
            boolean append = (offset != 0L);
            fileOutputStream = new FileOutputStream(targetFile, append);
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                // On cancel, the data written so far is flushed and kept for a later resume. Error
                // 1 is reported and null returned, and the finally block closes both streams.
                if (cancelToken.isCanceled()) {
                    fileOutputStream.flush();
                    callback.onError(1, "");
                    return null;
                }
                fileOutputStream.write(buf, 0, len);
                recvProgress += (long) len;
                if (callback != null) {
                    // Progress is an absolute position, the offset plus the bytes received in this
                    // response.
                    callback.onProgress(offset + recvProgress);
                }
            }
            fileOutputStream.flush();
            isSuccess = true;
        } catch (IOException e) {
            // 下载失败，返回 null
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Any IOException is swallowed and ends here as null, and the caller treats that as a
        // failure.
        return isSuccess ? targetFile : null;
    }

    /**
     * 下载单个文件，写入后移动到目标路径。
     */
    private void downloadFileToPath(DeviceInfo deviceInfo, CancelToken cancelToken, FileTransferItem item, String filePath, String saveFilePath, ShareServerClient.FileTransferCallback callback) {
        ApiRequest builder = new ApiRequest();
        builder.setUrl(ServerUrls.fileDownloadUrl);
        addCommonParams(builder);
        addTargetParams(builder, deviceInfo);
        builder.putParam("cmd", "downloadFile");
        builder.putParam("fid", item.getTargetDevice().toString());
        builder.putParam("type", 2);
        // The fileId argument is sent as fpath, and saveFilePath is the staging file whose current
        // length is sent as haveRead.
        builder.putParam("fpath", filePath);
        builder.putParam("csVersion", item.getErrorCode());
        File file = new File(saveFilePath);
        builder.putParam("haveRead", file.length());
        builder.putParam("checksum", item.getTargetPath());
        builder.initTag(cancelToken.getStartTime());
        Response response = httpClient.executeSync(builder);
        if (response == null) {
            callback.onError(1, null);
            return;
        }
        String resultCode = response.headers().get("code");
        // A missing or non-numeric code header parses to 0, which handleErrorCode does not treat
        // as an error.
        int result = NumberParseUtils.parseIntOrZero(resultCode);
        // Unlike handleUploadError, every listed code stops the download. The codes that reset
        // progress in the batch path are final errors here.
        boolean isExit = this.handleErrorCode(result, callback);
        if (isExit) {
            response.close();
            return;
        }
        long offset = applyUploadResult(response, item);
        // A null result, from a cancel or an IOException, falls through to error 1 below.
        File temp = this.saveResponseFile(response, cancelToken, saveFilePath, callback, offset, item.getTitle());
        if (temp != null) {
            String goalPath = item.getNote();
            // The staged file is moved to the item's note path, and the new File for that path is
            // returned.
            FileUtils.renameFile(temp.getPath(), goalPath);
            callback.onSuccess(new File(goalPath));
            return;
        }
        callback.onError(1, null);
    }

    /**
     * 处理常规错误码：命中时通知回调并返回 true。
     */
    private boolean handleErrorCode(int errorCode, ShareServerClient.FileTransferCallback callback) {
        // Codes 300 to 306 and 601 report onError with that code and return true. Every other
        // value, including 0, returns false.
        switch (errorCode) {
            case 300:
            case 301:
            case 302:
            case 303:
            case 304:
            case 305:
            case 306:
            case 601:
                break;
            default: {
                return false;
            }
        }
        callback.onError(errorCode, null);
        return true;
    }

    /**
     * 将响应内容写入文件，取消或出错时返回 null。
     */
    @Nullable
    private File saveResponseFile(Response response, CancelToken cancelToken, String filePath, ShareServerClient.FileTransferCallback callback, long offset, String fileName) {
        FileOutputStream fileOutputStream = null;
        File file = null;
        InputStream inputStream = null;
        try {
            // The path is trimmed first, so leading or trailing spaces do not become part of the
            // file name.
            file = new File(filePath.trim());
            byte[] buf = new byte[4096];
            inputStream = response.body().byteStream();
            int len = 0;
            long progress = 0L;
            // This follows the same append rule as writeResponseToFile: a non-zero offset appends
            // to the end of the file.
            boolean append = (offset != 0L);
            fileOutputStream = new FileOutputStream(file, append);
            while ((len = inputStream.read(buf)) != -1) {
                if (cancelToken.isCanceled()) {
                    fileOutputStream.flush();
                    // On cancel, null is returned without calling any callback, and
                    // downloadFileToPath then reports error 1.
                    return null;
                }
                fileOutputStream.write(buf, 0, len);
                progress += len;
                if (callback != null) {
                    callback.onProgress(offset + progress);
                }
            }
            fileOutputStream.flush();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * 读取响应头中的校验信息并保存，返回续传的起始位置。
     */
    private long applyUploadResult(Response response, FileTransferItem item) {
        String checksum = response.header("checksum");
        // A missing csVersion header becomes "" and parses to 0.
        String csversion = response.header("csVersion", "");
        int csVersion = NumberParseUtils.parseIntOrZero(csversion);
        String valid = response.header("valid");
        String offset = response.header("offset");
        long start = 0;
        // The server's offset is used only when the valid header is exactly "1". Otherwise the
        // start is 0 and the file is rewritten. Example: valid "1" with offset "4096" returns
        // 4096, and valid "0" returns 0. A missing offset with valid "1" counts as 0.
        if (!TextUtils.isEmpty(valid) && TextUtils.equals(String.valueOf(1), valid)) {
            String offsetStr = offset == null ? "0" : offset;
            start = Long.parseLong(offsetStr);
        }
        // The checksum goes into targetPath and the checksum version into errorCode. Both are
        // saved with updateMessageContent(item, false), so the next request can send them back.
        item.setTargetPath(checksum);
        item.setErrorCode(csVersion);
        DbManager.getInstance().updateMessageContent(item, false);
        return start;
    }

    // -----------------------------------------------------------
    // 6. 相册备份
    // -----------------------------------------------------------


    /**
     * 发送所有相册列表。
     *
     * @param deviceInfo The target device info.
     * @param pushId     The current operation token.
     * @param fileSource The file object provider to scan contents.
     */
    public void sendPhotoList(DeviceInfo deviceInfo, String pushId, HttpServerService.FileSource fileSource) {
        ApiRequest builder = new ApiRequest();
        // Everything is sent in one asynchronous request.
        builder.setUrl(ServerUrls.fileServerUrl + "u9disk/backup/photo/getAllPhotos");
        addCommonParams(builder);
        addTargetParams(builder, deviceInfo);
        builder.putParam("cmd", "getAllPhotosResult");
        builder.putParam("pushId", pushId);
        // Lists the top level with mode 12. The first entry is dropped only when there is more
        // than one.
        List<U9AbstractFile> folders = fileSource.listFiles3(12, "/");
        List<U9AbstractFile> photos = new ArrayList<>();
        JSONArray paths = new JSONArray();
        JSONArray tags = new JSONArray();
        // With a single entry, that entry is kept.
        if (folders.size() > 1) {
            // skip the first entry
            folders.remove(0);
        }
        try {
            for (U9AbstractFile f : folders) {
                // A folder without a tag is left out. The tag's string value is both the root
                // listed for its photos and the fileId reported for the folder.
                if (f.getTag() == null) {
                    continue;
                }
                String root = String.valueOf(f.getTag());
                photos.clear();
                photos.addAll(fileSource.listFiles3(12, root));
                JSONObject folder = new JSONObject();
                folder.put("fileId", root);
                folder.put("title", f.getName());
                folder.put("type", 1);
                folder.put("lastTime", f.getLastModified());
                JSONArray relatives = new JSONArray();
                // By argument order, the shared paths array receives a JSON object for each photo
                // across all folders, while relatives receives this folder's plain path strings.
                appendFileEntries(photos, paths, relatives);
                folder.put("files", relatives);
                tags.put(folder);
            }
            builder.putParam("collections", tags);
            builder.putParam("all", paths);
            // The code is 0 when building the JSON succeeded and 1 when a put threw. The request
            // is sent either way.
            builder.putParam("code", 0);
        } catch (JSONException e) {
            e.printStackTrace();
            builder.putParam("code", 1);
        }
        httpClient.execute(builder, new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                if (response == null) {
                    return;
                }
                ResponseBody resBody = response.body();
                if (resBody == null) {
                    return;
                }
                try {
                    String s = resBody.string();
                    JSONObject jsonObject = new JSONObject(s);
                    // The reply's code is read but not used.
                    jsonObject.optInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 回复跳过照片的结果，并删除本地临时文件。
     */
    public void sendSkipPhotoResult(DeviceInfo deviceInfo, String albumId, String fileId, String pushId) {
        ApiRequest builder = new ApiRequest();
        builder.setUrl(ServerUrls.photoBackupSkipUrl);
        addCommonParams(builder);
        addTargetParams(builder, deviceInfo);
        builder.putParam("cmd", "skipPhotoResult");
        builder.putParam("pushId", pushId);
        // code 1 tells the peer no transfer session is running here, and 0 tells it one is.
        int code = !TransferSessionManager.getInstance().isRunning() ? 1 : 0;
        builder.putParam("code", code);
        // If an unfinished migrate record exists for this device, album and file, it is marked
        // with status 1 and its temporary file is deleted before the reply is sent.
        MigrateAlbumFile migrateFile = DbManager.getInstance().findMigrateFileNotComplete(deviceInfo.deviceId.toString(), albumId, fileId);
        if (migrateFile != null) {
            migrateFile.setStatus(1);
            DbManager.getInstance().updateMigrateFile(migrateFile);
            String key = BitmapCache.getInstance().joinKey(migrateFile.getAlbumId(), migrateFile.getAlbumName(), migrateFile.getFileId());
            File tempFile = BitmapCache.getInstance().getMigrateTempFile(key, migrateFile.getFilePath());
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
        httpClient.execute(builder, new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                if (response == null) {
                    return;
                }
                try {
                    ResponseBody resBody = response.body();
                    if (resBody == null) {
                        return;
                    }
                    String s = resBody.string();
                    JSONObject jsonObject = new JSONObject(s);
                    int errorCode = jsonObject.optInt("code");
                    // Event 6 is sent for the file id only when the server answers with code 0 and
                    // a record was found.
                    if (errorCode == 0 && migrateFile != null) {
                        TransferSessionManager.getInstance().onTransferEvent(0L, 6, migrateFile.getFileId());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 回复上传备份照片的结果，并接收响应中的照片数据。
     */
    public void reportBackupPhotoResult(DeviceInfo deviceInfo, String savePath, String pushId) {
        ApiRequest builder = new ApiRequest();
        builder.setUrl(ServerUrls.photoBackupUploadUrl);
        addCommonParams(builder);
        addTargetParams(builder, deviceInfo);
        builder.putParam("cmd", "uploadBackupPhotoResult");
        int code = !TransferSessionManager.getInstance().isRunning() ? 1 : 0;
        builder.putParam("code", code);
        builder.putParam("pushId", pushId);
        // One start time is both the request tag and the name stored for this transfer in
        // DeviceCache.
        long startTime = System.currentTimeMillis();
        builder.initTag(startTime);
        AppLogger.AppLog.error("upload.........");
        httpClient.execute(builder, new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                if (response == null) {
                    return;
                }
                Headers headers = response.headers();
                String fromDeviceId = headers.get("fromDeviceId");
                String fromDeviceType = headers.get("fromDeviceType");
                if (!TextUtils.isEmpty(fromDeviceType)) {
                    Integer.parseInt(fromDeviceType);
                }
                String fileId = headers.get("fileId");
                // The fileId header arrives Base64-encoded and is decoded with the platform
                // default charset.
                fileId = new String(Base64.decode(fileId, Base64.NO_WRAP));
                String sizeStr = headers.get("size");
                long totalSize = -1L;
                if (!TextUtils.isEmpty(sizeStr)) {
                    totalSize = Long.parseLong(sizeStr);
                }

                String name = String.valueOf(startTime);
                // The key joins fromDeviceId twice with the file id. A later response for the same
                // device and file stores its own start time under this key, and isCancelled
                // compares against that name.
                String key = fromDeviceId + fromDeviceId + fileId;
                DeviceCache.getInstance().putName(key, name);

                String beginStr = headers.get("offset");
                // Without an offset header, begin stays -1. RandomAccessFile.seek throws an
                // IOException for a negative position, so the write then ends in onError.
                long begin = -1L;
                if (!TextUtils.isEmpty(beginStr)) {
                    begin = Long.parseLong(beginStr);
                }

                String checksum = headers.get("checksum");

                String csStr = headers.get("csVersion");
                // This variable holds the csVersion header, or -1 without one. onStart saves it on
                // the record.
                int valid = -1;
                if (!TextUtils.isEmpty(csStr)) {
                    valid = Integer.parseInt(csStr);
                }
                ResponseBody resBody = response.body();
                if (resBody == null) {
                    return;
                }
                // The record is looked up with fromDeviceId in the album position. Without a
                // matching record, the body is closed and nothing is written.
                MigrateAlbumFile migrateFile = DbManager.getInstance().findMigrateFileNotComplete(deviceInfo.deviceId.toString(), fromDeviceId, fileId);
                if (migrateFile == null) {
                    resBody.close();
                    return;
                }
                String tempKey = BitmapCache.getInstance().joinKey(deviceInfo.deviceId.toString(), fromDeviceId, fileId);
                File tempFile = BitmapCache.getInstance().getMigrateTempFile(tempKey, migrateFile.getFilePath());
                InputStream inputStream = resBody.byteStream();
                final String content = name;
                final long offset = begin;
                final long size = totalSize;
                final int csVersion = valid;
                // Writes the body into the temporary file from the server's offset and drives the
                // migrate record through the listener below.
                writeStreamToFile(inputStream, tempFile.getPath(), offset, new TransferListener() {

                    @Override
                    public boolean isCancelled() {
                        // Returns true once DeviceCache reports that the name stored for this key
                        // differs from this call's start time, which stops the write after the
                        // current chunk.
                        return DeviceCache.getInstance().isNameChanged(key, content);
                    }

                    @Override
                    public void onStart() {
                        // Before any data is written, the checksum is saved in the record's
                        // fileType and the checksum version in retryCount, and the status is set
                        // to 2. askPhotoResult later sends these values back.
                        migrateFile.setFileType(checksum);
                        migrateFile.setRetryCount(csVersion);
                        migrateFile.setStatus(2);
                        DbManager.getInstance().updateMigrateFile(migrateFile);
                    }

                    @Override
                    public void onProgress(long current) {
                        // Event 3 carries the absolute byte position, counted from the resume
                        // offset.
                        TransferSessionManager.getInstance().onTransferEvent(current, 3, migrateFile.getFileId());
                    }

                    @Override
                    public void onError(String message) {
                        AppLogger.AppLog.error("onError: " + message);
                        // On failure, the record goes back to status 0 and event 9 is sent.
                        migrateFile.setStatus(0);
                        DbManager.getInstance().updateMigrateFile(migrateFile);
                        TransferSessionManager.getInstance().onTransferEvent(0L, 9, migrateFile.getFileId());
                    }

                    @Override
                    public void onComplete(File file) {
                        // The status is set to 1 first. The photo moves into its album folder only
                        // when the temporary file's length equals the size header. A missing size
                        // stays -1 and never matches, so the status is reset to 0. Event 11 is
                        // sent in both cases.
                        migrateFile.setStatus(1);
                        DbManager.getInstance().updateMigrateFile(migrateFile);
                        AppLogger.AppLog.error("success" + size + "  " + tempFile.length() + "   " + file.length() + "   " + migrateFile.getSize());
                        if (tempFile.exists() && size == tempFile.length()) {
                            String folder = DbManager.getInstance().findMigrateAlbum(migrateFile.getAlbumId(), migrateFile.getAlbumName(), migrateFile.getRowId()).getName();
                            FileUtils2.moveToMigrateFolder(tempFile, folder, migrateFile.getFilePath());
                        } else {
                            migrateFile.setStatus(0);
                            DbManager.getInstance().updateMigrateFile(migrateFile);
                        }
                        TransferSessionManager.getInstance().onTransferEvent(0L, 11, migrateFile.getFileId());
                    }
                });

            }
        });
    }

    /**
     * 申请文件下载请求。
     */
    public void askPhotoResult(DeviceInfo deviceInfo, String pushId, String albumId, String fileId) {
        ApiRequest builder = new ApiRequest();
        builder.setUrl(ServerUrls.photoBackupAskUrl);
        addCommonParams(builder);
        addTargetParams(builder, deviceInfo);
        builder.putParam("cmd", "askPhotoResult");
        builder.putParam("pushId", pushId);
        int code = !TransferSessionManager.getInstance().isRunning() ? 1 : 0;
        builder.putParam("code", code);
        // Without an unfinished record, the method returns and no request is sent.
        MigrateAlbumFile migrateFile = DbManager.getInstance().findMigrateFileNotComplete(deviceInfo.deviceId.toString(), albumId,
                fileId);
        if (migrateFile == null) {
            return;
        }
        migrateFile.setStatus(1);
        DbManager.getInstance().updateMigrateFile(migrateFile);
        String joinKey = BitmapCache.getInstance().joinKey(migrateFile.getAlbumId(), migrateFile.getAlbumName(), migrateFile.getFileId());
        File tempFile = BitmapCache.getInstance().getMigrateTempFile(joinKey, migrateFile.getFilePath());
        // Sends the length already received in the temporary file, along with the checksum and
        // version that reportBackupPhotoResult stored in the record, so the peer can resume from
        // there.
        builder.putParam("haveRead", tempFile.length());
        builder.putParam("checksum", migrateFile.getFileType());
        builder.putParam("csVersion", migrateFile.getRetryCount());
        AppLogger.AppLog.error(migrateFile.getFileType() + "  " + tempFile.length() + "  ");
        httpClient.execute(builder, new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                if (response == null) {
                    return;
                }
                try {
                    ResponseBody resBody = response.body();
                    if (resBody == null) {
                        return;
                    }
                    String s = resBody.string();
                    JSONObject jsonObject = new JSONObject(s);
                    // The reply's code is read but not used.
                    jsonObject.optInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 回复取消传输的结果。
     */
    public void sendCancelTransfer(DeviceInfo deviceInfo, String pushId, String uiKey, int flag) {
        ApiRequest builder = new ApiRequest();
        builder.setUrl(ServerUrls.photoBackupCancelUrl);
        addCommonParams(builder);
        addTargetParams(builder, deviceInfo);
        builder.putParam("cmd", "cancelTransferResult");
        builder.putParam("pushId", pushId);
        // The reply's code is fixed at 0.
        builder.putParam("code", 0);
        // Flags 0 and 1 both notify TransferSessionManager of a connection change for this device
        // and key. Any other flag sends the reply without that notification.
        switch (flag) {
            case 0:
                TransferSessionManager.getInstance().onConnectionChanged(deviceInfo.deviceId.toString(), uiKey);
                break;
            case 1:
                TransferSessionManager.getInstance().onConnectionChanged(deviceInfo.deviceId.toString(), uiKey);
                break;
        }
        httpClient.execute(builder, new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                if (response == null) {
                    return;
                }
                try {
                    ResponseBody resBody = response.body();
                    if (resBody == null) {
                        return;
                    }
                    String s = resBody.string();
                    JSONObject jsonObject = new JSONObject(s);
                    jsonObject.optInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 回复取消传输的结果。
     */
    public void sendCancelTransferResult(DeviceInfo deviceInfo, String pushId, String uiKey) {
        ApiRequest builder = new ApiRequest();
        builder.setUrl(ServerUrls.photoBackupCancelResultUrl);
        addCommonParams(builder);
        addTargetParams(builder, deviceInfo);
        builder.putParam("cmd", "cancelTransferResult");
        builder.putParam("pushId", pushId);
        builder.putParam("code", 0);
        // Unlike sendCancelTransfer, this method always notifies TransferSessionManager before
        // sending, and it posts the same command to a different URL.
        TransferSessionManager.getInstance().onConnectionChanged(deviceInfo.deviceId.toString(), uiKey);
        httpClient.execute(builder, new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                if (response == null) {
                    return;
                }
                try {
                    ResponseBody resBody = response.body();
                    if (resBody == null) {
                        return;
                    }
                    String s = resBody.string();
                    JSONObject jsonObject = new JSONObject(s);
                    jsonObject.optInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 回复传输结果，成功时附带需要的文件列表。
     */
    public void sendTransferResult(DeviceInfo deviceInfo, String albumId, String pushId, int code, DeviceConnectionController manager) {
        ApiRequest builder = new ApiRequest();
        builder.setUrl(ServerUrls.photoBackupTransferUrl);
        addCommonParams(builder);
        addTargetParams(builder, deviceInfo);
        builder.putParam("cmd", "transferResult");
        builder.putParam("code", code);
        builder.putParam("pushId", pushId);
        // On success, the need list holds one object per completable file of the album: its id,
        // stored path as name, size and create time as lastTime. A null list leaves need unset,
        // and a non-zero code sends need as null.
        if (code == 0) {
            List<MigrateAlbumFile> albumFiles = DbManager.getInstance().getCompletableMigrateFiles(deviceInfo.deviceId.toString(), albumId);
            JSONArray jsonArray = new JSONArray();
            if (albumFiles != null) {
                try {
                    for (MigrateAlbumFile albumFile : albumFiles) {
                        JSONObject itemJson = new JSONObject();
                        String itemId = albumFile.getFileId();
                        String itemName = albumFile.getFilePath();
                        long itemSize = albumFile.getSize();
                        itemJson.put("fileId", itemId);
                        itemJson.put("name", itemName);
                        itemJson.put("size", itemSize);
                        itemJson.put("lastTime", albumFile.getCreateTime());
                        jsonArray.put(itemJson);
                    }
                    builder.putParam("need", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            builder.putParam("need", null);
        }
        httpClient.execute(builder, new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                if (response == null) {
                    return;
                }
                try {
                    ResponseBody resBody = response.body();
                    if (resBody == null) {
                        return;
                    }
                    String s = resBody.string();
                    JSONObject jsonObject = new JSONObject(s);
                    jsonObject.optInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 内部，遍历文件列表信息，获取基本文件信息。
     */
    private void appendFileEntries(List<U9AbstractFile> fileEntries, JSONArray chilrenFiles, JSONArray allFiles) throws JSONException {
        // Despite the parameter names, the first array receives a JSON object per file and the
        // second receives only the path string. A failed put throws to the caller.
        for (U9AbstractFile file : fileEntries) {
            allFiles.put(file.getPath());
            JSONObject realFinal = new JSONObject();
            realFinal.put("fileId", file.getPath());
            realFinal.put("name", file.getName());
            realFinal.put("size", file.getSize());
            realFinal.put("lastTime", file.getLastModified());
            chilrenFiles.put(realFinal);
        }
    }

    /**
     * 上传请求的照片文件及其校验信息。
     */
    public void sendDownloadPhotoResult(DeviceInfo deviceInfo, String pushId, String path, String checksum, long offset, int valid, boolean exist) {
        HashMap<String, String> params = CollectionFactory.newHashMap();
        params.put("u9uid", userId + "");
        params.put("deviceId", deviceId);
        params.put("deviceType", "2");
        params.put("toUid", deviceInfo.userId + "");
        params.put("toDeviceId", deviceInfo.deviceId.toString());
        params.put("toDeviceType", deviceInfo.deviceType + "");
        params.put("pushId", pushId);
        params.put("cmd", "downloadBackupPhotoResult");
        long fileSize = 0L;
        File file = new File(path);
        String fileId = "";
        int code = 0;
        int csVersion = 0;
        File tempFile = null;
        // Without the exist flag, code 601 is sent with no file. With the flag set but no file on
        // disk, code 300 is sent with size 0. Otherwise the file is attached.
        if (exist) {
            if (file != null && file.exists()) {
                // The caller's offset is kept only when the stored checksum matches the file, and
                // then valid is sent as 1. On a mismatch the upload restarts at 0 with valid 0.
                // Example: offset 5000 with a mismatch uploads from 0.
                boolean isCheckSum = FileSignatures.checkSignature(checksum, valid, path);
                if (isCheckSum) {
                    csVersion = 1;
                } else {
                    offset = 0L;
                }
                code = 0;
                fileId = file.getName();
                fileSize = file.length();
                tempFile = file;
            } else {
                code = 300;
                fileSize = 0L;
            }
        } else {
            code = 601;
        }
        // The fileId field carries the Base64 of the full path, while the plain file name is
        // passed separately to uploadFileRange.
        params.put("fileId", Base64.encodeToString(path.getBytes(), Base64.NO_WRAP));
        params.put("size", fileSize + "");
        params.put("code", String.valueOf(code));
        params.put("checksum", FileSignatures.getSignatureForPath(path, 1));
        params.put("valid", String.valueOf(csVersion));
        params.put("csVersion", String.valueOf(1));
        params.put("offset", String.valueOf(offset));

        String url = ServerUrls.fileServerUrl + "u9disk/backup/photo/download";
        // The upload progress and the response are both ignored by these empty callbacks.
        httpClient.uploadFileRange(url, params, tempFile, offset, fileId, new ProgressRequestBody.ProgressListener() {
            @Override
            public void onProgress(long progress, long currentBytesToWrite, boolean done) {

            }
        }, new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
            }
        });
    }

    /**
     * 发送缩略图给对方
     *
     * @param deviceInfo The target device info
     * @param pushId     The current operation token
     * @param itemPath   The file path
     */
    public void sendThumbnailResult(DeviceInfo deviceInfo, String pushId, String itemPath) {
        HashMap<String, String> params = CollectionFactory.newHashMap();
        params.put("u9uid", "" + userId);
        params.put("deviceId", deviceId);
        params.put("deviceType", "2");
        params.put("toUid", "" + deviceInfo.userId);
        params.put("toDeviceId", deviceInfo.deviceId.toString());
        params.put("toDeviceType", "" + deviceInfo.deviceType);
        params.put("pushId", pushId);
        params.put("cmd", "downloadBackupPhotoThumbnailResult");

        String url = ServerUrls.fileServerUrl + "u9disk/backup/photo/download";

        byte[] thumb = BitmapUtils.readThumbnailBytes(itemPath);
        // A missing thumbnail becomes an empty byte array, so the reply is still sent.
        if (thumb == null) {
            thumb = new byte[0];
        }
        httpClient.uploadBytes(url, params, thumb, new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
            }
        });
    }

    private void addCommonParams(ApiRequest builder) {
        // The identity is sent as headers, not form fields. deviceType is always 2 for this side.
        builder.putHeader("u9uid", "" + userId);
        builder.putHeader("deviceId", deviceId);
        builder.putHeader("deviceType", "2");
    }

    private void addTargetParams(ApiRequest builder, DeviceInfo deviceInfo) {
        // The receiving user, device and device type are also sent as headers, which the relay
        // uses to address the peer.
        builder.putHeader("toUid", "" + deviceInfo.userId);
        builder.putHeader("toDeviceId", deviceInfo.deviceId.toString());
        builder.putHeader("toDeviceType", "" + deviceInfo.deviceType);
    }

    /**
     * 将输入流输出到文件
     *
     * @param in        输入流
     * @param itemPath   文件路径
     * @param offset    开始位置，用于分段下载
     * @param listener  回调监听器
     */
    private void writeStreamToFile(InputStream in, @NonNull String itemPath, long offset, TransferListener listener) {
        File path = new File(itemPath);
        String folderPath = path.getParent();
        // If the parent directory cannot be created, the method returns without calling any
        // listener method.
        if (!FileUtils.createDirectory(folderPath)) {
            return;
        }
        BufferedInputStream bis = new BufferedInputStream(in);
        RandomAccessFile raf = null;
        try {
            if (listener != null) {
                listener.onStart();
            }
            // Mode "rw" creates the file if it is missing. Seeking to the offset overwrites from
            // there without truncating, so any old bytes past the written range stay in the file.
            raf = new RandomAccessFile(itemPath, "rw");
            // 定位字节位置
            raf.seek(offset);
            // Data is copied in 4 MiB chunks, and progress is reported after each chunk as an
            // absolute position.
            byte[] buf = new byte[4 * 1024 * 1024];
            int len;
            long progress = offset;
            while ((len = bis.read(buf)) != -1) {
                raf.write(buf, 0, len);
                progress = progress + len;
                if (listener != null) {
                    listener.onProgress(progress);
                    // Cancellation is checked only after each chunk is written. A cancelled write
                    // returns without onComplete or onError.
                    if (listener.isCancelled()) {
                        return;
                    }
                }
            }
            if (listener != null) {
                if (!listener.isCancelled()) {
                    listener.onComplete(path);
                }
            }
        } catch (FileNotFoundException e) {
            if (listener != null) {
                listener.onError(e.getMessage());
            }
        } catch (IOException e) {
            if (listener != null) {
                listener.onError(e.getMessage());
            }
        } finally {
            try {
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callbacks run in order: onStart once before the file is opened, onProgress after each chunk,
     * then at most one of onComplete or onError. A cancelled write ends after onProgress and calls
     * neither.
     */
    public interface TransferListener {
        void onStart();

        boolean isCancelled();

        void onComplete(File result);

        void onProgress(long current);

        void onError(String message);
    }



}
