package com.soldetra.soldetra.server;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;

import com.soldetra.soldetra.db.cache.DbManager;
import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;
import com.soldetra.soldetra.sharefiles.model.FileStore;
import com.soldetra.soldetra.sharefiles.model.TransferId;
import com.soldetra.soldetra.sharefiles.transfer.CancelToken;
import com.soldetra.soldetra.ui.MyApplication;
import com.soldetra.soldetra.ui.entity.transfer.FileTransferItem;
import com.soldetra.soldetra.user.UserManager;
import com.soldetra.soldetra.utils.FileSignatures;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerClient {
    /**
     * Base client with 10 s connect and write and 30 s read timeouts; checkFileAccessible derives
     * a faster-failing copy with newBuilder, which in OkHttp shares this client's connection pool
     * and dispatcher.
     */
    private OkHttpClient httpClient = null;
    /**
     * Maps a key to the call now running under it: the CancelToken start time (a Long) for file
     * messages, checksums and uploads, or the message id string for text messages. All access goes
     * through the three synchronized helpers because entries are added and removed from caller
     * threads and OkHttp callback threads. A second call under the same key replaces the first, so
     * cancelCall then reaches only the newer one.
     */
    private HashMap<Object, Call> pendingCalls = new HashMap<>();
    /**
     * Identity headers for checkFileAccessible, built in initClient and kept in step with
     * baseHeaders by updateUser.
     */
    private Headers headers;
    /**
     * Same three fields as headers, built in init; fetchChecksum sends these without any receiver
     * headers.
     */
    private Headers baseHeaders = null;

    private String rootPath;

    /**
     * currentUid and deviceId are read each time a method adds headers by hand, so updateUser
     * changes the uid of later requests while deviceId stays as read at construction.
     */
    private long currentUid;
    private String deviceId;
    private String deviceName;
    private String deviceKey;

    /**
     * Private so that InstanceHolder creates the only instance.
     */
    private ServerClient() {
        // initClient runs first and fills headers from DeviceInfo.fromContext; init then fills
        // baseHeaders from it again.
        initClient();
        init(MyApplication.getAppContext());
    }

    private void init(Context applicationContext) {
        // Copies identity out of DeviceInfo; deviceKey starts as the user name and is replaced by
        // the nick in updateUser.
        DeviceInfo my = DeviceInfo.fromContext(applicationContext);
        currentUid = my.userId;
        deviceKey = my.userName;
        deviceId = my.deviceId.toString();
        deviceName = my.deviceName;

        Headers.Builder builder = new Headers.Builder();
        builder.set("u9uid", "" + currentUid);
        builder.set("deviceId", deviceId);
        builder.set("deviceType", String.valueOf(my.deviceType));
        baseHeaders = builder.build();

        rootPath = FileStore.TEMP_DIR;
    }

    /**
     * Holder idiom: the JVM initializes InstanceHolder once, on the first call, and thread-safely,
     * so no locking is needed here.
     */
    public static ServerClient getInstance() {
        return InstanceHolder.instance;
    }

    private void initClient() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(10, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(10, TimeUnit.SECONDS);
        // These limits apply to every call except checkFileAccessible, which overrides them on a
        // derived client.
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        httpClient = clientBuilder.build();

        final DeviceInfo myself = DeviceInfo.fromContext(MyApplication.getAppContext());

        Headers.Builder headerBuilder = new Headers.Builder();
        headerBuilder.set("u9uid", "" + myself.userId);
        headerBuilder.set("deviceId", myself.deviceId.toString());
        headerBuilder.set("deviceType", "" + myself.deviceType);
        headers = headerBuilder.build();
    }

    /**
     * Both headers and baseHeaders get the new uid; fetchChecksum sends baseHeaders.
     */
    public void updateUser(Context context) {
        // currentUid also changes so that headers added by hand pick up the new id; deviceKey
        // takes the nick.
        UserManager userManager = UserManager.getInstanceWithContext(context);
        currentUid = userManager.getId();
        deviceKey = userManager.getNick();

        // Headers objects are immutable, so each set is rebuilt; set replaces the old u9uid value
        // instead of adding a second one.
        headers = headers.newBuilder().set("u9uid", "" + userManager.getId()).build();
        baseHeaders = baseHeaders.newBuilder().set("u9uid", "" + userManager.getId()).build();
    }

    /**
     * Asks the target's server whether it accepts files from this user and device. An unusable
     * address is reported at once as onError(1) on the calling thread; otherwise the answer
     * arrives later on an OkHttp thread.
     */
    public void checkFileAccessible(final DeviceInfo deviceInfo, final ResponseListener<Integer> callback) {
        String serverUrl = buildServerUrlOrFail(deviceInfo, callback);
        if (serverUrl == null) return;

        String requestUrl = serverUrl + "/file/v2/accessable";

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("toUid", deviceInfo.userId);
            jsonObject.put("toDeviceId", deviceInfo.deviceId.toString());
            jsonObject.put("toDeviceType", deviceInfo.deviceType);
            jsonObject.put("type", 2);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            Request request = new Request.Builder()
                    .url(requestUrl)
                    .headers(headers)
                    .post(body)
                    .build();

            // A 2 s connect timeout makes an unreachable device fail quickly instead of after the
            // usual 10 s.
            OkHttpClient newClient = httpClient.newBuilder()
                    .connectTimeout(2, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build();

            newClient.newCall(request).enqueue(new JsonCallback(callback) {
                @Override
                public void onJsonResponse(JSONObject responseJson) {
                    try {
                        int code = responseJson.getInt("code");
                        // Codes 0 and 100 both count as accessible and reach onSuccess unchanged,
                        // e.g. a reply with code 100 gives onSuccess(100); any other code goes to
                        // onError with that code, and a reply without an integer code to
                        // onError(1).
                        if (code == 0 || code == 100) {
                            callback.onSuccess(code);
                        } else {
                            callback.onError(code, null);
                        }
                    } catch (JSONException e) {
                        callback.onError(1, null);
                    }
                }
            });
        } catch (JSONException e) {
            // A failure while building the request body is only logged, and callback is never
            // called.
            e.printStackTrace();
        }
    }

    /**
     * The long is boxed to Long, so it matches keys stored from token.getStartTime(); a canceled
     * call makes the blocked execute throw IOException, which the sending method turns into its
     * error path.
     */
    public void cancelCall(long tag) {
        Call call = getPendingCall(tag);
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Called just before execute or enqueue so cancelCall can find the call while it runs.
     */
    private void putPendingCall(Object key, Call call) {
        synchronized (pendingCalls) {
            pendingCalls.put(key, call);
        }
    }

    private void removePendingCall(Object key) {
        synchronized (pendingCalls) {
            pendingCalls.remove(key);
        }
    }

    private Call getPendingCall(Object key) {
        synchronized (pendingCalls) {
            return pendingCalls.get(key);
        }
    }

    /**
     * Blocking: posts the item's metadata as a file message to the target and reports through
     * callback on the calling thread. On code 0 the item goes to onSuccess, with its file id
     * replaced by the server's msgId when one comes back; a bad address gives onError(5), JSON or
     * network failures onError(1), and a response without a body no callback at all.
     */
    public void sendFileMessage(final FileTransferItem item, final CancelToken token,
                                DeviceInfo target, final ShareServerClient.ResultCallback<FileTransferItem> callback) {
        try {
            JSONObject messageObj = new JSONObject();
            messageObj.put("toUid", target.userId);
            messageObj.put("msgId", item.getFileId());
            messageObj.put("fid", item.getTargetDevice());
            messageObj.put("fname", item.getTitle());

            int messageType = item.getFileType();
            // Example: type 102 is sent with batch 1 and ftype 100, so it also gets the files list
            // below; type 100 itself is sent with batch 0.
            if (messageType == 102) {
                // an image batch is sent as a batch of files
                messageObj.put("batch", 1);
                messageType = 100;
            } else {
                messageObj.put("batch", 0);
            }

            messageObj.put("ftype", messageType);
            messageObj.put("fsize", item.getSize());

            if (messageType == 100) {
                // For a batch getSavePath must hold a JSON array as text; if it does not parse,
                // the JSONException leads to onError(1).
                messageObj.put("files", new JSONArray(item.getSavePath()));
            } else if (messageType == 200) {
                messageObj.put("imageWidth", item.getImageWidth());
                messageObj.put("imageHeight", item.getImageHeight());
                messageObj.put("thumbnail", item.getThumbnailPath());
            }

            String serverUrl = getServerUrl(target);
            if (serverUrl == null) {
                callback.onError(5, null);
                return;
            }
            String requestUrl = serverUrl + "/msg/sendFileMsg";
            // The same start time tags the request and keys pendingCalls, so
            // cancelCall(token.getStartTime()) aborts this call.
            final long tagId = token.getStartTime();
            Request.Builder fileMsgBuilder = new Request.Builder()
                    .url(requestUrl)
                    .addHeader("u9uid", "" + currentUid)
                    .addHeader("deviceId", deviceId)
                    .addHeader("deviceType", String.valueOf(2))
                    .addHeader("toUid", String.valueOf(target.userId))
                    .addHeader("toDeviceId", target.deviceId.toString())
                    .addHeader("toDeviceType", "" + target.deviceType)
                    .tag(tagId);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), messageObj.toString());
            fileMsgBuilder.post(body);
            Request request = fileMsgBuilder.build();

            Call call = httpClient.newCall(request);
            putPendingCall(tagId, call);
            // execute blocks the calling thread until the reply arrives or a timeout or cancel
            // throws IOException.
            Response response = call.execute();
            if (response != null && response.body() != null) {
                JSONObject responseJson = new JSONObject(response.body().string());
                int code = responseJson.getInt("code");
                if (code == 0) {
                    String id = responseJson.optString("msgId", "");
                    // optString gives an empty string when msgId is absent, and the item then
                    // keeps its old id.
                    if (!"".equals(id)) {
                        item.setFileId(new TransferId(id));
                    }
                    callback.onSuccess(item);
                } else {
                    callback.onError(code, null);
                }
            }
        } catch (JSONException | IOException e) {
            callback.onError(1, null);
        } finally {
            // Runs on every exit, including the early return for a bad address, so no entry
            // remains for this token.
            removePendingCall(token.getStartTime());
        }
    }

    /**
     * Blocking: asks the target's server for checksum information on the item and returns the
     * parsed reply. It returns null for an unusable address or a status other than 200, and passes
     * IOException and JSONException to the caller, including the IOException from a canceled call.
     */
    public JSONObject fetchChecksum(final DeviceInfo target, FileTransferItem item, final CancelToken token)
            throws IOException, JSONException{
        String serverUrl = getServerUrl(target);
        if (serverUrl == null) return null;
        String requestUrl = serverUrl + "/msg/checksum";
        JSONObject checksumReq = new JSONObject();
        checksumReq.put("cmd", "askChecksum");
        checksumReq.put("fid", item.getTargetDevice().toString());
        checksumReq.put("fpath", "");

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), checksumReq.toString());
        long tagId = token.getStartTime();
        Request request = new Request.Builder()
                .headers(baseHeaders)
                .url(requestUrl)
                .post(body)
                .tag(tagId)
                .build();
        Call httpCall = httpClient.newCall(request);
        putPendingCall(tagId, httpCall);
        Response response = httpCall.execute();
        removePendingCall(tagId);
        if (response != null && response.code() == 200
                && response.body() != null) {
            // string() reads the whole body and closes it, so this path needs no close call.
            String responseString = response.body().string();
            return new JSONObject(responseString);
            }
        // Closes the unread non-200 response so its connection is released.
        response.close();
        return null;
    }

    /**
     * Blocking: tells the target's server that the upload of the item finished. onSuccess(true)
     * follows when the reply's code is 0 and also when it has no code, since optInt defaults to 0;
     * an unusable address returns with no callback, and network or JSON failures give onError(1).
     */
    public void notifyUploadSucceed(final DeviceInfo target, final CancelToken token,
                                    FileTransferItem item, final ShareServerClient.ResultCallback<Boolean> callback) {
        String serverUrl = getServerUrl(target);
        if (serverUrl == null) return;
        String requestUrl = serverUrl + "/msg/uploadFileSucceed";
        String fileId = item.getTargetDevice().toString();
        if (fileId == null) {
            fileId = "";
        }

        try {
            JSONObject messageObj = new JSONObject();
            messageObj.put("fid", fileId);

            Request.Builder builder = new Request.Builder()
                    .addHeader("u9uid", String.valueOf(currentUid))
                    .addHeader("deviceId", deviceId)
                    .addHeader("deviceType", String.valueOf(2))
                    .addHeader("toUid", "" + target.userId)
                    .addHeader("toDeviceId", "" + target.deviceId.toString())
                    .addHeader("toDeviceType", "" + target.deviceType)
                    .url(requestUrl)
                    .tag(token.getStartTime());
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), messageObj.toString());
            builder.post(body);
            Request request = builder.build();

            Call httpCall = httpClient.newCall(request);
            putPendingCall(token.getStartTime(), httpCall);
            Response response = httpCall.execute();

            String responseString = response.body().string();
            // The HTTP status is not checked here: any body that parses as JSON is judged by its
            // code field alone.
            boolean succeed = new JSONObject(responseString).optInt("code") == 0;
            callback.onSuccess(succeed);
        } catch (JSONException | IOException e) {
            callback.onError(1, null);
        } finally {
            removePendingCall(token.getStartTime());
        }
    }

    /**
     * Sends the item's title as a text message with id mid and answers on an OkHttp thread with
     * onSuccess(code == 0), where a missing code also counts as 0. An unusable address or a
     * failure while building the JSON returns with no callback.
     */
    public void sendTextMessage(final DeviceInfo target, FileTransferItem item, final ResponseListener<Boolean> listener) {
        String serverUrl = getServerUrl(target);
        if (serverUrl == null) return;

        final String requestUrl = serverUrl + "/msg/sendTextMsg";
        String mid =item.getTargetDevice().toString();
        if (mid == null) mid = "";

        try {
            JSONObject msg = new JSONObject();
            msg.put("mid", mid);
            msg.put("data", item.getTitle());

            Request.Builder builder = new Request.Builder()
                    .addHeader("u9uid", String.valueOf(currentUid))
                    .addHeader("deviceId", deviceId)
                    .addHeader("deviceType", String.valueOf(2))
                    .addHeader("toUid", "" + target.userId)
                    .addHeader("toDeviceId", "" + target.deviceId.toString())
                    .addHeader("toDeviceType", "" + target.deviceType)
                    .url(requestUrl)
                    .tag(mid);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), msg.toString());
            builder.post(body);
            Request request = builder.build();

            Call httpCall = httpClient.newCall(request);
            // mid is reassigned above, so a final copy is needed for the anonymous callback to
            // capture it; it is also the pendingCalls key and the request tag.
            final String callKey = mid;
            putPendingCall(callKey, httpCall);
            httpCall.enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    listener.onError(1, e.toString());
                    removePendingCall(callKey);
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) {
                    if (response == null) {
                        listener.onError(1, null);
                    } else {
                        try {
                            // Any IOException or JSONException while reading becomes onError(1)
                            // with the exception text.
                            String responseString = response.body().string();
                            JSONObject json = new JSONObject(responseString);
                            int code = json.optInt("code");
                            listener.onSuccess(code == 0);
                        } catch (IOException | JSONException e) {
                            listener.onError(1, e.toString());
                        }
                    }
                    // Reached after either listener call, so the entry is cleared whatever the
                    // outcome.
                    removePendingCall(callKey);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            removePendingCall(mid);
        }
    }

    /**
     * Batch types 100 and 102 upload entry by entry and resume after getRetryCount(). Other
     * types go out as one file from the local path, with code 303 when that file is missing.
     */
    public void uploadFile(final DeviceInfo receiver, final CancelToken token,
                           final FileTransferItem item, final int start,
                           final ShareServerClient.FileTransferCallback callback) {
        // An unusable address returns with no callback.
        String serverUrl = getServerUrl(receiver);
        if (serverUrl == null) return;
        final String requestUrl = serverUrl + "/msg/uploadFile";

        int fileType = item.getFileType();
        if (fileType == 100 || fileType == 102) {
            //upload batch files
            List<FileTransferItem.FileEntry> entries = item.getEntries();
            // Turns per-file progress into progress for the whole batch: a done event adds its
            // total to last, the bytes of finished files, and other events report last plus the
            // current position. Example: after a 300-byte file finishes last is 300, and 50 bytes
            // into the next file the callback gets 350.
            final ProgressRequestBody.ProgressListener listener = new ProgressRequestBody.ProgressListener() {
                long last = 0;
                @Override
                public void onProgress(long pos, long total, boolean done) {
                    if (done) {
                        last += total;
                        callback.onProgress(last);
                    } else {
                        callback.onProgress(last + pos);
                    }
                }
            };

            // report the size of the entries that were already uploaded
            long offset = 0;
            // getRetryCount is the number of entries already sent. Example: retry count 2 with
            // entries of 100 and 200 bytes gives offset 300, reported as a done event so last
            // starts at 300; a count above the list size leaves offset 0.
            if (entries.size() >= item.getRetryCount()) {
                for (int i = 0; i < item.getRetryCount(); i++) {
                    offset += entries.get(i).getSize();
                }
            }
            listener.onProgress(0, offset, true);

            // The retry count doubles as the index of the next entry to send.
            int offsetIndex = item.getRetryCount();
            int totalCount = entries.size();
            int iteratePos = offsetIndex;
            // iteratePos is declared outside the loop because its final value shows whether every
            // entry was handled.
            for (iteratePos = offsetIndex; entries.size() > iteratePos; iteratePos++) {
                // Cancellation ends the upload with no callback.
                if (token.isCanceled()) {
                    return;
                }
                FileTransferItem.FileEntry entry = entries.get(iteratePos);
                String filePath = "";
                // Shared image batches send each entry from its root; other batches join the note
                // with the entry path, e.g. note /sdcard/Docs and path a/b.txt give
                // /sdcard/Docs/a/b.txt.
                if (fileType == 102 && item.isShared()) {
                    filePath = entry.getRoot();
                } else {
                    filePath = item.getNote() + File.separator + entry.getPath();
                }

                // Entries of type 100 send nothing; they only move the stored retry count past
                // themselves.
                if (entry.getType() == 100) {
                    item.setRetryCount(iteratePos + 1);
                    DbManager.getInstance().updateMessageCount(item);
                } else {
                    File uploadFile = new File(filePath);
                    // A missing file is skipped without error or count update; the next entry that
                    // finishes moves the count past it.
                    if (uploadFile.exists()) {
                        int version = 0;
                        long need = 0;
                        // Only the first entry of this run resumes, with the caller's start flag
                        // and the byte offset kept in getCompleteTime; every later entry starts at
                        // byte 0 with valid set to 1.
                        if (offsetIndex == iteratePos){
                            version = start;
                            need = item.getCompleteTime();
                        } else {
                            version = 1; // read the file from the begin.
                            need = 0;
                        }

                        boolean succeed = false;
                        try {
                            succeed = uploadChunk(requestUrl, receiver, token, item, need, version,
                                    uploadFile, entry.getPath(), listener);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // A failed entry stops the loop with onError(1), and because iteratePos
                        // stays below totalCount onSuccess is not called; the stored count still
                        // points at that entry for the next try.
                        if (!succeed)  {
                            callback.onError(1, null);
                            break;
                        }
                        // Stored after each finished entry so a later uploadFile call resumes at
                        // the next one.
                        item.setRetryCount(iteratePos + 1);
                        DbManager.getInstance().updateMessageCount(item);
                    }
                }
            }

            // Also true when the stored count already equals the entry count, so a finished batch
            // reports success without sending anything; a count above it gives no callback.
            if (iteratePos == totalCount) {
                callback.onSuccess(null);
            }
        } else {
            // Other types send a single file whose local path is the note.
            java.io.File file = new java.io.File(item.getNote());
            if (file.exists()) {
                uploadWholeFile(requestUrl, token, receiver, item, start, file, callback);
            } else {
                callback.onError(303, "file not exists !!!");
            }

        }
    }

    /**
     * Sends one batch entry from byte offset pos as a multipart POST and returns true only for
     * HTTP 200 with a JSON code of 0. It returns false when the token is canceled before sending,
     * for other statuses, or for an unparsable reply; IOException, including from a canceled call,
     * goes to the caller.
     */
    private boolean uploadChunk(final String serverUrl, DeviceInfo receiver,
                                CancelToken token, FileTransferItem item,
                                long pos, int start, File file,
                                final String path, final ProgressRequestBody.ProgressListener listener)
                throws IOException {
        int update = 1;
        // The signature uses version 1, also sent as csVersion; a null result becomes an empty
        // string because OkHttp rejects null header values.
        String checksum = FileSignatures.getSignatureForPath(file.getPath(), update);
        if (checksum == null) {
            checksum = "";
        }

        RequestBody multiPartBody = buildMultipartBody(file, pos, new ProgressRequestBody.ProgressListener() {
            @Override
            public void onProgress(long bytesWritten, long contentLength, boolean finished) {
                // pos is added so the batch listener sees how far into this file the upload is,
                // counting bytes sent in an earlier run.
                listener.onProgress(pos + bytesWritten, contentLength, finished);
            }
        });
        // Checked after the body is built but before the call is registered, so a cancel that
        // lands in between is still honored.
        if (token.isCanceled()) {
            return false;
        }
        final long tagId = token.getStartTime();
        Request.Builder multiPartRequestBuilder = new Request.Builder()
                .addHeader("u9uid", String.valueOf(currentUid))
                .addHeader("deviceId", deviceId)
                .addHeader("deviceType", String.valueOf(2))
                .addHeader("toUid", "" + receiver.userId)
                .addHeader("toDeviceId", "" + receiver.deviceId.toString())
                .addHeader("toDeviceType", "" + receiver.deviceType)
                .addHeader("fid", item.getTargetDevice().toString())
                .addHeader("fpath", Base64.encodeToString(path.getBytes(), Base64.NO_WRAP))
                .addHeader("fsize", String.valueOf(file.length()))
                .addHeader("offset", String.valueOf(pos))
                .addHeader("csVersion", String.valueOf(update))
                .addHeader("checksum", checksum)
                .addHeader("valid", String.valueOf(start))
                .url(serverUrl)
                .post(multiPartBody)
                .tag(tagId);
        Request request = multiPartRequestBuilder.build();
        Call httpCall = httpClient.newCall(request);
        putPendingCall(tagId, httpCall);
        Response response = null;
        try {
            response = httpCall.execute();
            if (response != null && response.code() == 200 && response.body() != null) {
                String responseString = response.body().string();
                JSONObject json = null;
                try {
                    json = new JSONObject(responseString);
                    int code = json.getInt("code");
                    return (code == 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            // Runs on every exit, including a returned result, so the entry is removed and the
            // response closed even on success.
            removePendingCall(tagId);
            if (response != null) {
                response.close();
            }
        }
        return false;
    }

    /**
     * Wraps the file in a ProgressRequestBody given the offset pos and the listener, and sends it
     * as the single form part named file under the file's own name.
     */
    private RequestBody buildMultipartBody(File file, long pos, ProgressRequestBody.ProgressListener progressListener) {
        final MediaType type = MediaType.parse("multipart/x-zip; charset=utf-8");
        RequestBody fileBody = new ProgressRequestBody(type, pos, file, progressListener);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("file", file.getName(), fileBody);
        return builder.build();
    }

    /**
     * Sends a non-batch item as one file and reports through callback on the calling thread:
     * onSuccess(null) for code 0, onError with the server code otherwise, and onError(1) for other
     * HTTP statuses and for network or JSON failures, a cancel included.
     */
    private void uploadWholeFile(final String requestUrl, final CancelToken token, final DeviceInfo receiver,
                                 FileTransferItem item, final int start, final File file,
                                 final ShareServerClient.FileTransferCallback callback) {
        String fid = item.getTargetDevice().toString();
        String titleBase = item.getTitle();
        byte[] path = titleBase.getBytes();
        // Unlike uploadChunk, fpath carries the item's title, Base64-encoded, instead of a
        // relative path.
        String fpath = Base64.encodeToString(path, Base64.NO_WRAP);
        long fsize = file == null ? 0 : file.length();
        int update = 1;
        String version = String.valueOf(update);

        int cover = 1;
        String checksum = FileSignatures.getSignatureForPath(item.getNote(), cover);
        if (checksum == null) checksum = "";

        long pos = 0;
        // Only start == 1 resumes: e.g. with getCompleteTime 4096 the offset header is 4096 and
        // progress starts at 4096; any other start sends offset 0.
        if (start == 1) {
            pos = item.getCompleteTime();
        }

        final long begin = pos;
        RequestBody multiPartBody = buildMultipartBody(file, pos, new ProgressRequestBody.ProgressListener() {
            @Override
            public void onProgress(long bytesWritten, long contentLength, boolean finished) {
                // begin shifts progress so it also counts bytes sent in an earlier run.
                callback.onProgress(begin + bytesWritten);
            }
        });

        final long tagId = token.getStartTime();
        Request.Builder builder = new Request.Builder()
                .addHeader("u9uid", String.valueOf(currentUid))
                .addHeader("deviceId", deviceId)
                .addHeader("deviceType", String.valueOf(2))
                .addHeader("toUid", "" + receiver.userId)
                .addHeader("toDeviceId", "" + receiver.deviceId.toString())
                .addHeader("toDeviceType", "" + receiver.deviceType)
                .addHeader("fid", fid)
                .addHeader("fpath", fpath)
                .addHeader("fsize", String.valueOf(fsize))
                .addHeader("offset", String.valueOf(pos))
                .addHeader("csVersion", version)
                .addHeader("checksum", checksum)
                .addHeader("valid", String.valueOf(start))
                .url(requestUrl)
                .post(multiPartBody)
                .tag(tagId);

        Request request = builder.build();

        Call httpCall = httpClient.newCall(request);
        putPendingCall(tagId, httpCall);
        Response response = null;
        try {
            response = httpCall.execute();
            if (response != null && response.code() == 200 && response.body() != null) {
                String responseString = response.body().string();
                JSONObject json = new JSONObject(responseString);
                int code = json.getInt("code");
                if (code == 0) {
                    callback.onSuccess(null);
                } else {
                    callback.onError(code, null);
                }
            } else {
                callback.onError(1, null);
            }
        } catch (JSONException | IOException e) {
            callback.onError(1, null);
        } finally {
            removePendingCall(tagId);
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Base for enqueued calls that parse the reply body as JSON and pass it to onJsonResponse; a
     * read or parse failure and a network failure both become onError(1) with the exception text.
     */
    abstract class JsonCallback implements Callback {
        private ResponseListener listener;
        public JsonCallback(ResponseListener listener) {
            this.listener = listener;
        }

        @Override
        public void onResponse(Call call, Response response) {
            try {
                String responseString = response.body().string();
                JSONObject json = new JSONObject(responseString);
                onJsonResponse(json);
            } catch (IOException | JSONException e) {
                listener.onError(1, e.toString());
            }
        }

        @Override
        public void onFailure(Call call, IOException e) {
            listener.onError(1, e.toString());
        }

        public abstract void onJsonResponse(JSONObject json);
    }

    /**
     * Callback for the asynchronous methods; code 1 is what this class passes for address, network
     * and parse failures.
     */
    public interface ResponseListener<T> {
        void onSuccess(T result);
        void onError(int code, String msg);
    }

    private <T> String buildServerUrlOrFail(DeviceInfo target, ResponseListener<T> callback) {
        if (target == null || TextUtils.isEmpty(target.ip)
                || TextUtils.isEmpty(target.port) || TextUtils.equals(target.port, "0")) {
            callback.onError(1, null);
            return null;
        }

        final String serverUrl = "http://" + target.ip + ":" + target.port;
        if (!Patterns.WEB_URL.matcher(serverUrl).matches()) {
            callback.onError(1, null);
            return null;
        }
        return serverUrl;
    }

    /**
     * Same checks as buildServerUrlOrFail but only returns null, leaving each caller to decide
     * whether to report it.
     */
    private String getServerUrl(DeviceInfo target) {
        String serverUrl;
        if (target == null || TextUtils.isEmpty(target.ip)
                || TextUtils.isEmpty(target.port)) {
            return null;
        }
        if (TextUtils.equals(target.port, "0")) {
            return null;
        }

        serverUrl = "http://" + target.ip + ":" + target.port;
        if (!Patterns.WEB_URL.matcher(serverUrl).matches()) {
            return null;
        }

        return serverUrl;
    }


    /**
     * Holds the instance so it is created on the first getInstance call, not when ServerClient is
     * loaded.
     */
    private static class InstanceHolder {
        private static final ServerClient instance = new ServerClient();
    }
}
