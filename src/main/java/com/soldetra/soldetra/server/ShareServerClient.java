/*
 * Process-wide HTTP client for the server URLs in ServerUrls and for peer devices reached directly
 * by ip and port. It sends connect and disconnect commands, answers a peer's remote file-browsing
 * pushes (categories, directories, thumbnails, files, new folder, rename, move, delete), streams
 * file contents with resumable offsets and fetches offline file lists. Most requests go through
 * the shared ApiClient, with addCommonParams adding this device's identity headers and
 * addDeviceParams adding the target's; the three direct peer calls use the internal OkHttpClient
 * against a URL from buildBaseUrl. getInstance re-reads identity from DeviceInfo on every call,
 * and replies reach callers through ResultCallback, where code 0 means success.
 */
package com.soldetra.soldetra.server;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;

import com.soldetra.soldetra.user.UserManager;
import com.soldetra.soldetra.core.ServerUrls;
import com.soldetra.soldetra.db.cache.DbManager;
import com.soldetra.soldetra.server.cache.DeviceCache;
import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;
import com.soldetra.soldetra.sharefiles.comm.I_DevType;
import com.soldetra.soldetra.sharefiles.model.FileEntry;
import com.soldetra.soldetra.sharefiles.model.FileStore;
import com.soldetra.soldetra.sharefiles.model.TransferId;
import com.soldetra.soldetra.ui.MyApplication;
import com.soldetra.soldetra.ui.adapter.BitmapCache;
import com.soldetra.soldetra.ui.adapter.JsonFileStore;
import com.soldetra.soldetra.ui.adapter.ResourceProvider;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.entity.transfer.FileTransferItem;
import com.soldetra.soldetra.ui.entity.transfer.TransferTask;
import com.soldetra.soldetra.utils.BitmapUtils;
import com.soldetra.soldetra.utils.CollectionFactory;
import com.soldetra.soldetra.utils.FileSignatures;
import com.soldetra.soldetra.utils.FileUtils;
import com.soldetra.soldetra.utils.FileUtils2;
import com.soldetra.soldetra.utils.NumberParseUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareServerClient
{
    /**
     * Shared by every thread; its value is appended to thumbnail file names in sendThumbnailResult
     * so two thumbnails for the same pushId land in different files.
     */
    private static final AtomicInteger counter = new AtomicInteger(0);
    private final long invalidId = -1L;
    /**
     * Read by CancelTask before it searches the OkHttp dispatcher; this is a plain ArrayList
     * without synchronization.
     */
    List<Call> activeCalls = new ArrayList<>();
    private String thumbnailDir;
    private String userName;
    /**
     * Carries every request built from ApiRequest; httpClient below is only used here for the
     * direct peer calls in connectQr, connectMyDevice and disconnectDisk.
     */
    private ApiClient requestClient = null;
    /**
     * Package-private so CancelTask can reach its dispatcher's queued and running calls.
     */
    OkHttpClient httpClient = null;
    private Headers commonHeaders = null;
    /**
     * userId, deviceId and deviceName are filled by init, and userId and userName are replaced by
     * reloadUser; addCommonParams and the multipart field maps send them to the server.
     */
    private long userId;
    private String deviceId;
    private String deviceName;
    private Map<String,Long> sentTimes = CollectionFactory.newSynchronizedMap();
    private Map<String,Long> receivedTimes = CollectionFactory.newSynchronizedMap();

    /**
     * Private so that only InstanceHolder creates the object; connect and write time out after 10
     * seconds, reads after 30 seconds, which bounds how long a stalled peer transfer can block.
     */
    private ShareServerClient()
    {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.writeTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);

        httpClient = builder.build();
        requestClient = ApiClient.getInstance();
    }

    /**
     * The same instance is returned each time, but init runs on every call, so identity fields are
     * overwritten from the DeviceInfo of the given context each time getInstance is used.
     */
    public static ShareServerClient getInstance(Context context)
    {
        ShareServerClient client = InstanceHolder.instance;
        client.init(context);
        return client;
    }

    /**
     * deviceId is kept as a String because every use writes it into a header, a JSON field or a
     * form field.
     */
    private void init(Context context)
    {
        DeviceInfo info = DeviceInfo.fromContext(context);
        userId = info.userId;
        userName = info.userName;
        deviceId = info.deviceId.toString();
        deviceName = info.deviceName;

        Headers.Builder headerBuilder = new Headers.Builder();
        // Concatenation with an empty string turns the long userId into header text.
        headerBuilder.set("u9uid", "" + userId);
        headerBuilder.set("deviceId", deviceId);
        headerBuilder.set("deviceType",String.valueOf(info.deviceType));

        commonHeaders = headerBuilder.build();

        thumbnailDir = FileStore.TEMP_DIR;
    }

    /**
     * Only userId and userName are refreshed; deviceId and deviceName keep their init values.
     * Headers.Builder.set replaces the existing u9uid entry rather than adding a second one.
     */
    public void reloadUser(Context context)
    {
        UserManager userManager = UserManager.getInstanceWithContext(context);
        this.userId = userManager.getId();
        this.userName = userManager.getNick();

        commonHeaders = commonHeaders.newBuilder().set("u9uid","" + userId).build();
    }

    /**
     * Downloads the avatar of uid to the file BitmapCache gives for it. If that file is null the
     * method returns at once and callback is never called; every other failure ends in
     * callback.onError(1, null).
     */
    public void downloadHeadUrl(final Context context, final long uid, final ResultCallback<File> callback)
    {
        // The GET query carries cmd, the target uid and an empty u9headurl value; a long uid needs
        // no URL escaping.
        String url = ServerUrls.userHeadUrl
                + "?" + "cmd=getOthers"
                + "&u9uid=" + uid
                + "&u9headurl=";

        final File avatarFile = BitmapCache.getAvatarFile(context, uid);
        if (avatarFile == null)
        {
            return;
        }
        ApiClient.getInstance().get(url, new ResponseCallback()
        {
            @Override
            public void onResponse(Response response)
            {
                if (response == null || response.body() == null)
                {
                    callback.onError(1, null);
                    return;
                }

                FileOutputStream fos = null;
                boolean ok;
                // ok means the target is ready to be written: an existing file must be deletable,
                // otherwise parent directories are made and a new empty file created.
                // FileOutputStream recreates a deleted file when it opens.
                if (avatarFile.exists())
                {
                    ok = avatarFile.delete();
                }
                else
                {
                    ok = false;
                    try
                    {
                        avatarFile.getParentFile().mkdirs();
                        ok = avatarFile.createNewFile();
                    }
                    catch (IOException e)
                    {
                    }
                }
                if (!ok)
                {
                    callback.onError(1, null);
                    return;
                }

                InputStream is = null;
                try
                {
                    // Copies the body in 4096-byte chunks until read returns -1 at end of stream.
                    byte[] buffer = new byte[4096];
                    is = response.body().byteStream();
                    fos = new FileOutputStream(avatarFile);
                    int n;
                    while ((n = is.read(buffer)) != -1)
                    {
                        fos.write(buffer, 0, n);
                    }
                    fos.flush();
                    ok = true;
                }
                catch (IOException e)
                {
                    ok = false;
                }
                finally
                {
                    // Both streams are closed here whether the copy succeeded or threw.
                    try
                    {
                        if (is != null) is.close();
                        if (fos != null) fos.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }

                if (ok)
                    callback.onSuccess(avatarFile);
                else
                {
                    // A failed copy can leave a partly written avatar, so it is removed before the
                    // error is reported.
                    if (avatarFile.exists())
                        avatarFile.delete();
                    callback.onError(1, null);
                }
            }
        });
    }

    /**
     * Sends this device's identity and the QR token as JSON straight to target's ip and port. Code
     * 5 means target's address could not form a URL; network and parse failures reach callback as
     * code 1 through OkJsonCallback. If building the JSON throws, the exception is only printed
     * and callback is not called.
     */
    public void connectQr(DeviceInfo localDeviceInfo, int token, final DeviceInfo target, final ResultCallback<DeviceInfo> callback)
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put("token", token);
            json.put("u9uid", localDeviceInfo.userId);
            json.put("userName", localDeviceInfo.userName);
            json.put("deviceId", localDeviceInfo.deviceId);
            json.put("deviceType", localDeviceInfo.deviceType);
            json.put("deviceName", localDeviceInfo.deviceName);
            json.put("ip", localDeviceInfo.ip);
            json.put("port", localDeviceInfo.port);

            String url = buildBaseUrl(target);
            if (url == null)
            {
                callback.onError(5, null);
                return;
            }
            url += "/msg/connectQr";
            final Request.Builder builder = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString()));
            // Routing headers naming the target user, device and type, the same three values
            // addDeviceParams puts on server requests.
            builder.addHeader("toUid", String.valueOf(target.userId));
            builder.addHeader("toDeviceId", target.deviceId.toString());
            builder.addHeader("toDeviceType", String.valueOf(target.deviceType));

            Call call = httpClient.newCall(builder.build());
            call.enqueue(new OkJsonCallback(callback)
            {
                @Override
                public void onJson(JSONObject json) throws JSONException
                {
                    // A reply without code makes getInt throw JSONException, which OkJsonCallback
                    // turns into onError(1, null).
                    int code = json.getInt("code");
                    if (code == 0)
                    {
                        long uid = json.getLong("u9uid");
                        String userName = json.getString("userName");
                        String remoteDeviceName = json.getString("deviceName");
                        String remoteDeviceId = json.getString("deviceId");
                        int deviceType = json.getInt("deviceType");
                        deviceType = I_DevType.toDeviceType(deviceType);
                        // The returned device takes user and name fields from the reply but keeps
                        // target's own deviceId, ip and port.
                        DeviceInfo remoteDevice = DeviceInfo.create(
                                target.deviceId, remoteDeviceName, deviceType,
                                uid, userName, target.ip, target.port);
                        callback.onSuccess(remoteDevice);
                    }
                    else
                    {
                        callback.onError(code, null);
                    }
                }
            });
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to forward a REQUEST command with this device's name, user name and token to
     * remoteDevice. Any nonzero code is reported as onSuccess(false), not onError, so callers must
     * check the boolean; only transport and parse failures arrive as onError(1) from JsonCallback.
     */
    public void requestConnect(int token, DeviceInfo remoteDevice, final ResultCallback<Boolean> callback)
    {
        try
        {
            ApiRequest request = new ApiRequest();
            addCommonParams(request);
            request.setUrl(ServerUrls.msgConnectUrl);
            request.putParam("cmd", "REQUEST");
            request.putParam("appVersion", 2);
            request.putParam("deviceName", deviceName);
            request.putParam("userName", userName);

            request.putParam("toUid", remoteDevice.userId);
            request.putParam("toDeviceId", remoteDevice.deviceId);
            request.putParam("toDeviceType", remoteDevice.deviceType);
            request.putParam("token", "" + token);

            requestClient.execute(request, new JsonCallback(callback)
            {
                @Override
                void onJson(JSONObject json) throws JSONException
                {
                    int code = json.getInt("code");
                    // Example: code 0 gives true; a reply with code 3 gives false rather than an
                    // error call.
                    if (code == 0)
                        callback.onSuccess(true);
                    else
                        callback.onSuccess(false);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sends ACCEPT or REJECT for a pending connection to remoteDevice; as in requestConnect a
     * nonzero code comes back as onSuccess(false).
     */
    public void respondConnect(DeviceInfo remoteDevice, boolean accept, final ResultCallback<Boolean> callback)
    {
        try
        {
            ApiRequest request = new ApiRequest();
            addCommonParams(request);
            request.setUrl(ServerUrls.msgConnectUrl);
            String cmd = accept ? "ACCEPT" : "REJECT";
            request.putParam("cmd", cmd);

            request.putParam("toUid", remoteDevice.userId);
            request.putParam("toDeviceId", remoteDevice.deviceId);
            request.putParam("toDeviceType", remoteDevice.deviceType);

            requestClient.execute(request, new JsonCallback(callback)
            {
                @Override
                void onJson(JSONObject json) throws JSONException
                {
                    int code = json.getInt("code");
                    if (code == 0)
                        callback.onSuccess(true);
                    else
                        callback.onSuccess(false);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Direct peer call like connectQr but without a token or routing headers. On code 0 it changes
     * and returns the caller's target object itself, overwriting its deviceName, deviceType and
     * deviceId with what the peer reports.
     */
    public void connectMyDevice(DeviceInfo myDevice, final DeviceInfo target, final ResultCallback<DeviceInfo> callback)
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put("u9uid", myDevice.userId);
            json.put("deviceId", myDevice.deviceId);
            json.put("deviceType", myDevice.deviceType);
            json.put("deviceName", myDevice.deviceName);
            json.put("userName", myDevice.userName);
            json.put("ip", myDevice.ip);
            json.put("port", myDevice.port);

            String url = buildBaseUrl(target);
            if (url == null)
            {
                callback.onError(5, null);
                return;
            }
            url += "/msg/connectMyDevice";
            final Request.Builder builder = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString()));
            Call call = httpClient.newCall(builder.build());
            call.enqueue(new OkJsonCallback(callback)
            {
                @Override
                public void onJson(JSONObject json) throws JSONException
                {
                    int code = json.getInt("code");
                    if (code == 0)
                    {
                        String remoteDeviceName = json.getString("deviceName");
                        String remoteDeviceId = json.getString("deviceId");
                        int deviceType = json.getInt("deviceType");
                        deviceType = I_DevType.toDeviceType(deviceType);

                        target.deviceName = remoteDeviceName;
                        target.deviceType = deviceType;
                        // The peer's reported id replaces the one target arrived with, so anything
                        // else holding this DeviceInfo sees the new id too.
                        target.deviceId = new TransferId(remoteDeviceId);
                        callback.onSuccess(target);
                    }
                    else
                    {
                        callback.onError(code, null);
                    }
                }
            });
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * callback may be null; when given it receives true only for code 0 and false otherwise. A
     * null callback also makes JsonCallback drop transport and parse errors.
     */
    public void sendPushCommand(DeviceInfo remoteDevice,
                                String pushId, String cmd, @Nullable final ResultCallback<Boolean> callback)
    {
        try
        {
            ApiRequest request = new ApiRequest();
            addCommonParams(request);
            request.setUrl(ServerUrls.msgConnectUrl);
            request.putParam("pushId", pushId);
            request.putParam("cmd", cmd);

            request.putParam("toUid", remoteDevice.userId);
            request.putParam("toDeviceId", remoteDevice.deviceId);
            request.putParam("toDeviceType", remoteDevice.deviceType);

            requestClient.execute(request, new JsonCallback(callback)
            {
                @Override
                void onJson(JSONObject json) throws JSONException
                {
                    int code = json.getInt("code");
                    boolean result = code == 0;
                    if (callback != null)
                        callback.onSuccess(result);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Fire-and-forget notice to the peer's ip and port; it returns silently when no URL can be
     * built, ignores network failure and never reports a result.
     */
    public void disconnectDisk(DeviceInfo myDevice, DeviceInfo remoteDevice)
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put("deviceId", myDevice.deviceId);
            json.put("u9uid", myDevice.userId);
            json.put("toUid", remoteDevice.userId);

            String url = buildBaseUrl(remoteDevice);
            if (url == null)
                return;
            url += "/msg/disconnDisk";

            // Identity headers come from myDevice here, not from this client's own fields as
            // addCommonParams uses.
            final Request.Builder builder = new Request.Builder()
                    .url(url)
                    .addHeader("u9uid", String.valueOf(myDevice.userId))
                    .addHeader("deviceId", String.valueOf(myDevice.deviceId));
            builder.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString()));

            Call call = httpClient.newCall(builder.build());
            call.enqueue(new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e1)
                {

                }

                @Override
                public void onResponse(Call call, Response response)
                {
                    // Closing the response releases its body and connection even though the reply
                    // is not read.
                    response.close();
                }
            });
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sends DISCONNECT to remoteDevice through the server; the result follows the same nullable
     * true-or-false pattern as sendPushCommand.
     */
    public void disconnect(DeviceInfo remoteDevice, final ResultCallback<Boolean> callback)
    {
        try
        {
            ApiRequest request = new ApiRequest();
            addCommonParams(request);
            request.setUrl(ServerUrls.msgConnectUrl);
            request.putParam("cmd", "DISCONNECT");

            request.putParam("toUid", remoteDevice.userId);
            request.putParam("toDeviceId", remoteDevice.deviceId);
            request.putParam("toDeviceType", remoteDevice.deviceType);

            requestClient.execute(request, new JsonCallback(callback)
            {
                @Override
                void onJson(JSONObject json) throws JSONException
                {
                    int code = json.getInt("code");
                    boolean result = code == 0;
                    if (callback != null)
                        callback.onSuccess(result);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Acknowledges a DISCONNECTED push identified by pushId; callback may be null.
     */
    public void disconnectPushed(DeviceInfo remoteDevice, String pushId, @Nullable final ResultCallback<Boolean> callback)
    {
        try
        {
            ApiRequest request = new ApiRequest();
            addCommonParams(request);
            request.setUrl(ServerUrls.msgConnectUrl);
            request.putParam("pushId", pushId);
            request.putParam("cmd", "DISCONNECTED");

            request.putParam("toUid", remoteDevice.userId);
            request.putParam("toDeviceId", remoteDevice.deviceId);
            request.putParam("toDeviceType", remoteDevice.deviceType);

            requestClient.execute(request, new JsonCallback(callback)
            {
                @Override
                void onJson(JSONObject json) throws JSONException
                {
                    int code = json.getInt("code");
                    boolean result = code == 0;
                    if (callback != null)
                        callback.onSuccess(result);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Posts the local network type and mobile-data policy to networkChangeUrl for remoteDevice;
     * nonzero codes become onSuccess(false).
     */
    public void reportMobileDataPolicy(DeviceInfo remoteDevice, int networkType, int policy, @Nullable final ResultCallback<Boolean> callback)
    {
        try
        {
            ApiRequest request = new ApiRequest();
            addCommonParams(request);
            request.setUrl(ServerUrls.networkChangeUrl);
            request.putParam("cmd", "mobileDataPolicy");

            request.putParam("toUid", remoteDevice.userId);
            request.putParam("toDeviceId", remoteDevice.deviceId);
            request.putParam("toDeviceType", remoteDevice.deviceType);

            request.putParam("networkState", networkType);
            request.putParam("policy", policy);
            requestClient.execute(request, new JsonCallback(callback)
            {
                @Override
                void onJson(JSONObject json) throws JSONException
                {
                    int code = json.getInt("code");
                    boolean result = code == 0;
                    if (callback != null)
                        callback.onSuccess(result);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reports this device's ip, port and connected-device list, with a fixed type of 1. Unlike the
     * other report methods a nonzero code reaches onError with that code, and a null callback
     * makes the reply be ignored.
     */
    public void reportConnectedDevices(String myIp, String myPort, JSONArray connectedDevices, @Nullable final ResultCallback<Boolean> callback)
    {
        try
        {
            ApiRequest request = new ApiRequest();
            addCommonParams(request);
            request.setUrl(ServerUrls.connectedDeviceReportUrl);
            request.putParam("cmd", "reportConnectedDevice");
            request.putParam("type", 1);
            request.putParam("devices", connectedDevices);
            request.putParam("ip", myIp);
            request.putParam("port", myPort);
            requestClient.execute(request, new JsonCallback(callback)
            {
                @Override
                void onJson(JSONObject json) throws JSONException
                {
                    int code = json.getInt("code");
                    if (callback == null)
                        return;
                    if (code == 0)
                        callback.onSuccess(true);
                    else
                        callback.onError(code, null);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes the response body into dstFilePath, starting at offset.
     */
    private File saveResponseBody(final String fid, final String fname, final long offset,
                                  Response response, final String dstFilePath, FileTransferCallback callback)
    {
        // dstFile is returned whatever happens: an I/O error ends the copy silently, so callers
        // judge completeness themselves, as uploadFile does by comparing lengths.
        InputStream is = null;
        RandomAccessFile raf = null;
        boolean interrupted = false;
        File dstFile = new File(dstFilePath);
        try
        {
            FileUtils.createDirectory(dstFile.getParent());
            if (!dstFile.exists())
                dstFile.createNewFile();

            // Progress counts from the file's current length, not from offset: with 1000 bytes on
            // disk and offset 1000, the first 4096-byte chunk reports 5096.
            long finished = dstFile.length();

            byte[] buffer = new byte[4096];
            is = response.body().byteStream();

            raf = new RandomAccessFile(dstFile, "rw");
            // Seeking beyond the end is allowed and the file grows on the next write; seeking
            // below the current length overwrites bytes in place without truncating what follows.
            raf.seek(offset);

            int n;
            while ((n = is.read(buffer)) != -1)
            {
                //保存过程中，如果想暂停保存，只要调用了deviceId Name变化，则暂停保存
                if (DeviceCache.getInstance().isNameChanged(fid, fname))
                {
                    // Bytes already written stay in the file, which lets a later request continue
                    // from them.
                    interrupted = true;
                    break;
                }
                else if (!interrupted)
                {
                    raf.write(buffer, 0, n);
                    finished += n;
                    if (callback != null)
                        callback.onProgress(finished);
                }
            }
        }
        catch (IOException e)
        {
        }
        finally
        {
            try
            {
                if (is != null)
                    is.close();
                if (raf != null)
                    raf.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return dstFile;
    }

    /**
     * Answers a listCategory push from fromDevice; the reply is not read and failures go nowhere
     * because the JsonCallback has no ResultCallback.
     */
    public void sendCategoryList(final DeviceInfo fromDevice, final String pushId, final List<Integer> categories)
    {
        try
        {
            ApiRequest request = new ApiRequest();
            request.setUrl(ServerUrls.diskOperationUrl);
            addCommonParams(request);
            // Identity and routing values travel as headers, while the command and its data travel
            // as params.
            addDeviceParams(request, fromDevice);

            request.putParam("pushId", pushId);
            request.putParam("cmd", "listCategoryResult");
            request.putParam("code", 0);
            request.putParam("categories", new JSONArray(categories));
            requestClient.execute(request, new JsonCallback(null)
            {
                @Override
                void onJson(JSONObject json)
                {
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Each file becomes an object with path, a type code from FileUtils2, size and lastTime, and
     * the whole array goes in a single files parameter.
     */
    public void sendDirectoryResult(final DeviceInfo fromDevice,
                                    final String pushId,
                                    final List<? extends U9AbstractFile> files)
    {
        try
        {
            ApiRequest request = new ApiRequest();
            request.setUrl(ServerUrls.diskOperationUrl);
            addCommonParams(request);
            addDeviceParams(request, fromDevice);
            request.putParam("pushId", pushId);
            request.putParam("cmd", "getDirectoryResult");
            request.putParam("code", 0);

            JSONArray list = new JSONArray();
            for (U9AbstractFile f : files)
            {
                JSONObject jo = new JSONObject();
                jo.put("path", f.getPath());
                jo.put("type", FileUtils2.getFileTypeCode(f));
                jo.put("size", f.getSize());
                jo.put("lastTime", f.getLastModified());
                list.put(jo);
            }
            request.putParam("files", list);

            requestClient.execute(request, new JsonCallback(null)
            {
                @Override
                void onJson(JSONObject json)
                {
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same getDirectoryResult command as sendDirectoryResult, but sends data as an array
     * of groups, one per inner list.
     */
    public void sendNestedDirectoryResults(final DeviceInfo fromDevice,
                                           final String pushId,
                                           final List<List<? extends U9AbstractFile>> nextLevelFileList)
    {
        try
        {
            ApiRequest request = new ApiRequest();
            request.setUrl(ServerUrls.diskOperationUrl);
            addCommonParams(request);
            addDeviceParams(request, fromDevice);
            request.putParam("pushId", pushId);
            request.putParam("cmd", "getDirectoryResult");
            request.putParam("code", 0);

            JSONArray listList = new JSONArray();
            for (List<? extends U9AbstractFile> files : nextLevelFileList)
            {
                JSONArray list = new JSONArray();
                for (U9AbstractFile f : files)
                {
                    JSONObject jo = new JSONObject();
                    jo.put("path", f.getPath());
                    jo.put("type", FileUtils2.getFileTypeCode(f));
                    jo.put("size", f.getSize());
                    jo.put("lastTime", f.getLastModified());
                    list.put(jo);
                }
                JSONObject element = new JSONObject();
                element.put("files", list);
                // Here size is the entry count of the group, not bytes: a group of three files
                // gets size 3.
                element.put("size", list.length());
                listList.put(element);
            }
            request.putParam("data", listList);

            requestClient.execute(request, new JsonCallback(null)
            {
                @Override
                void onJson(JSONObject json)
                {
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 发送缩略图数据
     */
    public void sendThumbnailResult(final DeviceInfo fromDevice, final String pushId, final int category, final String path, final String md5Path)
    {
        // Answers a thumbnail push with a multipart upload to diskFileUrl. With a non-empty
        // md5Path the thumbnail is saved as a PNG named pushId plus the counter value in
        // thumbnailDir; if saving succeeds, code 0 and the PNG's length are sent with the file,
        // otherwise code 201 and size 0 are sent with no file.
        try
        {
            boolean success = false;
            File dstThumbFile = null;
            if (!TextUtils.isEmpty(md5Path))
            {
                Bitmap thumb = ResourceProvider.loadThumbnail(md5Path);
                dstThumbFile = new File(thumbnailDir + "/" + pushId + counter.getAndIncrement() + ".png");
                success = BitmapUtils.saveBitmap(thumb, dstThumbFile.getPath());
            }

            Map<String, String> fields = new HashMap<>();
            fields.put("u9uid", "" + userId);
            fields.put("deviceId", deviceId);
            // deviceType is sent as the fixed value 2, the same value addCommonParams uses, not
            // the DeviceInfo type.
            fields.put("deviceType", "2");

            fields.put("toUid", "" + fromDevice.userId);
            fields.put("toDeviceId", fromDevice.deviceId.toString());
            fields.put("toDeviceType", "" + fromDevice.deviceType);

            fields.put("pushId", pushId);
            fields.put("cmd", "getThumbnailResult");
            fields.put("category", "" + category);
            // Path text is Base64 encoded without line breaks so any characters fit in one form
            // field; getBytes uses the platform charset, UTF-8 on Android.
            fields.put("path", Base64.encodeToString(path.getBytes(), Base64.NO_WRAP));

            if (success)
            {
                fields.put("code", "0");
                fields.put("size", "" + dstThumbFile.length());
                File deletedFile = new File(dstThumbFile.getPath());
                requestClient.uploadFile(ServerUrls.diskFileUrl, fields, dstThumbFile, new ResponseCallback()
                {
                    @Override
                    public void onResponse(Response response)
                    {
                        // The temporary PNG is removed in the response callback, once the upload
                        // has been answered.
                        if (deletedFile.exists())
                            deletedFile.delete();
                    }
                });
            }
            else
            {
                fields.put("code", "201");
                fields.put("size", "0");
                requestClient.uploadFileRange(ServerUrls.diskFileUrl, fields, (File) null,
                        0, null, new ProgressRequestBody.ProgressListener()
                        {
                            @Override
                            public void onProgress(long progress, long total, boolean done)
                            {

                            }
                        }, new ResponseCallback()
                {
                    @Override
                    public void onResponse(Response response)
                    {
                        try
                        {
                            // Reading the body as a string consumes and closes it, releasing the
                            // connection.
                            response.body().string();
                        }
                        catch (IOException e)
                        {
                        }
                    }
                });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * @param fromDevice 发送方
     * @param path       文件全路径
     * @param srcFile    由path对应的文件
     */
    public void sendFileResult(final DeviceInfo fromDevice, final String pushId, final int category, final String path,
                               final File srcFile, final long offset, final String checksum, final int checksumVersion)
    {
        // Uploads srcFile to diskFileUrl in reply to a getFile push. The local file is checked
        // against the peer's checksum; only when it matches does the upload resume at offset,
        // otherwise it starts at 0 and valid is 0. For example offset 5000 with a match sends
        // bytes from 5000 with offset 5000, a mismatch sends from 0. A missing file gets code 1,
        // size 0 and no body.
        try
        {
            Map<String, String> fields = new HashMap<>();
            fields.put("u9uid", "" + userId);
            fields.put("deviceId", deviceId);
            fields.put("deviceType", "2");

            fields.put("toUid", "" + fromDevice.userId);
            fields.put("toDeviceId", fromDevice.deviceId.toString());
            fields.put("toDeviceType", "" + fromDevice.deviceType);

            fields.put("pushId", pushId);
            fields.put("cmd", "getFileResult");
            fields.put("category", "" + category);
            fields.put("path", Base64.encodeToString(path.getBytes(), Base64.NO_WRAP));

            boolean valid = FileSignatures.checkSignature(checksum, checksumVersion, srcFile.getPath());
            fields.put("valid", String.valueOf(valid ? 1 : 0));
            // The local file's current signature, always marked version 1, goes back so the peer
            // can store it for a later resume check.
            fields.put("checksum", FileSignatures.getFileSignature(srcFile));
            fields.put("csVersion", String.valueOf(1));

            if (srcFile.exists())
            {
                fields.put("code", "0");
                // size is the whole file length even when resuming, not the count of bytes left.
                fields.put("size", "" + srcFile.length());
                long start = valid ? offset : 0;
                fields.put("offset", String.valueOf(start));
                requestClient.uploadFileRange(ServerUrls.diskFileUrl, fields, srcFile,
                        start, null, new ProgressRequestBody.ProgressListener()
                        {
                            @Override
                            public void onProgress(long progress, long total, boolean done)
                            {

                            }
                        }, new JsonCallback(null)
                        {
                            @Override
                            void onJson(JSONObject json)
                            {
                            }
                        });
            }
            else
            {
                fields.put("offset", "" + 0);
                fields.put("code", "1");
                fields.put("size", "0");
                requestClient.uploadFileRange(ServerUrls.diskFileUrl, fields, (File) null,
                        0, null, new ProgressRequestBody.ProgressListener()
                        {
                            @Override
                            public void onProgress(long progress, long total, boolean done)
                            {

                            }
                        }, new ResponseCallback()
                {
                    @Override
                    public void onResponse(Response response)
                    {

                    }
                });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Posts uploadFileResult and stores the file data carried by the response body: the body is
     * written to a temp file for the uploadFid header and, once its length equals fileSize, moved
     * to a unique name and passed to onSuccess.
     */
    public void uploadFile(final DeviceInfo fromDevice, final String pushId,
                           final String fid, final String fname, final long fileSize, final ResultCallback<File> callback)
    {
        try
        {
            ApiRequest request = new ApiRequest();
            request.setUrl(ServerUrls.diskFileUrl);
            addCommonParams(request);
            addDeviceParams(request, fromDevice);

            request.putHeader("pushId", pushId);
            request.putHeader("cmd", "uploadFileResult");
            request.putParam("pushId", pushId);
            request.putParam("cmd", "uploadFileResult");
            request.putParam("code", 0);

            // The current time in milliseconds tags the request and is also registered in
            // DeviceCache as the name for the file id; saveResponseBody stops writing as soon as
            // that stored name changes.
            final long l = System.currentTimeMillis();
            request.initTag(l);
            requestClient.execute(request, new ResponseCallback()
            {
                @Override
                public void onResponse(Response response)
                {
                    // A null or non-200 response ends here without any callback.
                    if (response == null || response.code() != 200)
                        return;

                    String fileId = response.header("uploadFid", "");
                    String tag = l + "";
                    DeviceCache.getInstance().putName(fileId, tag);

                    response.header("valid");
                    String offset = response.header("offset");
                    String csVersion = response.header("csVersion", "1");
                    String checkSum = response.header("checkSum", "");
                    // An upload record is saved only once per fileId, with the checksum version
                    // and checksum from the headers; askChecksumResult later reads it to report
                    // how much has arrived.
                    if (!TextUtils.isEmpty(fileId)) {
                        boolean containTemp = JsonFileStore.getInstance().findUploadRecord(fileId) != null;
                        if (!containTemp) {
                            long id = fromDevice.userId;
                            JsonFileStore.getInstance().saveUploadRecord(id, fid, fname, fileId, Integer.parseInt(csVersion), checkSum);
                        }
                    }

                    File tempFile = BitmapCache.getInstance().getTempFile(fileId, fname);

                    //有断点续传下载则使用断点续传
                    String filePath = tempFile.getPath();
                    long offs = NumberParseUtils.parseLongOrZero(offset);
                    // Writing starts at the server's offset header, which is 0 when that header is
                    // absent.
                    File file = saveResponseBody(fileId, tag, offs, response, filePath , null);
                    if (file == null || !file.exists()) {
                        return;
                    }
                    // With a null callback the data is written but the temp file is never moved.
                    if (callback != null) {
                        long size = file.length();
                        // Completion is judged by length only: with fileSize 10000, a 10000-byte
                        // temp file is moved and its record removed; 6000 bytes gives onError(1)
                        // and keeps both temp file and record for resuming.
                        if (size == fileSize) {
                            file = FileUtils2.moveWithUniqueName(file.getPath(), fid, fname);
                            JsonFileStore.getInstance().removeUploadRecord(fileId);
                            callback.onSuccess(file);
                        } else {
                            callback.onError(1, null);
                        }
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Passes the caller's code back for a newFolder push; the reply is ignored.
     */
    public void sendNewFolderResult(final DeviceInfo fromDevice, final String pushId, final int code)
    {
        try
        {
            ApiRequest request = new ApiRequest();
            request.setUrl(ServerUrls.diskOperationUrl);
            addCommonParams(request);
            addDeviceParams(request, fromDevice);

            request.putParam("pushId", pushId);
            request.putParam("cmd", "newFolderResult");
            request.putParam("code", code);

            requestClient.execute(request, new JsonCallback(null)
            {
                @Override
                void onJson(JSONObject json)
                {
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty list is sent as code 0 with no files; a non-empty list is sent as code 1
     * with each path in files.
     */
    public void sendDeleteFileResult(final DeviceInfo fromDevice, final String pushId, final List<String> deletedFileList)
    {
        try
        {
            ApiRequest request = new ApiRequest();
            request.setUrl(ServerUrls.diskOperationUrl);
            addCommonParams(request);
            addDeviceParams(request, fromDevice);

            request.putParam("pushId", pushId);
            request.putParam("cmd", "deleteFileResult");
            if (deletedFileList == null || deletedFileList.isEmpty())
            {
                request.putParam("code", 0);
            }
            else
            {
                request.putParam("code", 1);
                JSONArray array = new JSONArray();
                for (String deleted : deletedFileList)
                {
                    JSONObject jo = new JSONObject();
                    jo.put("path", deleted);
                    array.put(jo);
                }
                request.putParam("files", array);
            }

            requestClient.execute(request, new JsonCallback(null)
            {
                @Override
                void onJson(JSONObject json)
                {
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Passes the caller's rename code back for a rename push; the reply is ignored.
     */
    public void sendRenameFileResult(final DeviceInfo fromDevice, final String pushId, final int code)
    {
        try
        {
            ApiRequest request = new ApiRequest();
            request.setUrl(ServerUrls.diskOperationUrl);
            addCommonParams(request);
            addDeviceParams(request, fromDevice);

            request.putParam("pushId", pushId);
            request.putParam("cmd", "renameFileResult");
            request.putParam("code", code);

            requestClient.execute(request, new JsonCallback(null)
            {
                @Override
                void onJson(JSONObject json)
                {
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * code is always 0 and each moved path becomes a path object. A null list makes the loop
     * throw, and the catch only prints it, so nothing is sent.
     */
    public void sendMoveFileResult(final DeviceInfo fromDevice, final String pushId, final List<String> movedList)
    {
        try
        {
            ApiRequest request = new ApiRequest();
            request.setUrl(ServerUrls.diskOperationUrl);
            addCommonParams(request);
            addDeviceParams(request, fromDevice);

            request.putParam("pushId", pushId);
            request.putParam("cmd", "moveFileResult");
            request.putParam("code", 0);

            JSONArray array = new JSONArray();
            for (String moved : movedList)
            {
                JSONObject jo = new JSONObject();
                jo.put("path", moved);
                array.put(jo);
            }
            request.putParam("files", array);

            requestClient.execute(request, new JsonCallback(null)
            {
                @Override
                void onJson(JSONObject json)
                {
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same REQUEST as requestConnect, but a nonzero code goes to onError with that code, and with
     * no try block an exception thrown while building the request reaches the caller.
     */
    public void requestConnectSimple(final DeviceInfo remoteDevice, int token, final ResultCallback<Boolean> callback)
    {
        ApiRequest request = new ApiRequest();
        request.setUrl(ServerUrls.msgConnectUrl);
        addCommonParams(request);

        String cmd = "REQUEST";
        request.putParam("cmd", cmd);
        request.putParam("appVersion", 2);
        request.putParam("deviceName", deviceName);
        request.putParam("userName", userName);
        request.putParam("token", String.valueOf(token));

        request.putParam("toUid", remoteDevice.userId);
        request.putParam("toDeviceId", remoteDevice.deviceId);
        request.putParam("toDeviceType", remoteDevice.deviceType);

        requestClient.execute(request, new JsonCallback(callback)
        {
            @Override
            void onJson(JSONObject json) throws JSONException
            {
                int code = json.getInt("code");
                if (code == 0)
                    callback.onSuccess(true);
                else
                    callback.onError(code, null);
            }
        });
    }

    /**
     * Sends any command string with pushId, this device's name and user name; callback must be
     * non-null because onJson calls it unconditionally.
     */
    public void sendCommand(final DeviceInfo remoteDevice, String pushId, String cmd, final ResultCallback<Boolean> callback)
    {
        ApiRequest request = new ApiRequest();
        request.setUrl(ServerUrls.msgConnectUrl);
        addCommonParams(request);

        request.putParam("cmd", cmd);
        request.putParam("pushId", pushId);

        request.putParam("toUid", remoteDevice.userId);
        request.putParam("toDeviceId", remoteDevice.deviceId);
        request.putParam("toDeviceType", remoteDevice.deviceType);
        request.putParam("deviceName", deviceName);
        request.putParam("userName", userName);

        requestClient.execute(request, new JsonCallback(callback)
        {
            @Override
            void onJson(JSONObject json) throws JSONException
            {
                int code = json.getInt("code");
                if (code == 0)
                    callback.onSuccess(true);
                else
                    callback.onError(code, null);
            }
        });
    }

    /**
     * Like disconnect, but a nonzero code goes to onError, the device id is sent as a string and
     * callback must be non-null.
     */
    public void disconnectDevice(DeviceInfo remoteDevice, final ResultCallback<Boolean> callback)
    {
        ApiRequest request = new ApiRequest();
        request.setUrl(ServerUrls.msgConnectUrl);
        addCommonParams(request);

        String cmd = "DISCONNECT";
        request.putParam("cmd", cmd);

        request.putParam("toUid", remoteDevice.userId);
        request.putParam("toDeviceId", remoteDevice.deviceId.toString());
        request.putParam("toDeviceType", remoteDevice.deviceType);

        requestClient.execute(request, new JsonCallback(callback)
        {
            @Override
            void onJson(JSONObject json) throws JSONException
            {
                int code = json.getInt("code");
                if (code == 0)
                    callback.onSuccess(true);
                else
                    callback.onError(code, null);
            }
        });
    }

    /**
     * Like disconnectPushed, but a nonzero code goes to onError and callback must be non-null.
     */
    public void notifyDisconnectedPushed(DeviceInfo remoteDevice, String pushId, final ResultCallback<Boolean> callback)
    {
        ApiRequest request1 = new ApiRequest();
        request1.setUrl(ServerUrls.msgConnectUrl);
        addCommonParams(request1);

        String cmd = "DISCONNECTED";
        request1.putParam("pushId", pushId);
        request1.putParam("cmd", cmd);

        request1.putParam("toUid", remoteDevice.userId);
        request1.putParam("toDeviceId", remoteDevice.deviceId.toString());
        request1.putParam("toDeviceType", remoteDevice.deviceType);

        requestClient.execute(request1, new JsonCallback(callback)
        {
            @Override
            void onJson(JSONObject json) throws JSONException
            {
                int code = json.getInt("code");
                if (code == 0)
                    callback.onSuccess(true);
                else
                    callback.onError(code, null);
            }
        });
    }

    /**
     * Asks the server for toDevice's network details; code 10000 is taken as success along with 0.
     */
    public void askNetwork(DeviceInfo toDevice, final ResultCallback<HashMap<String, String>> callback)
    {
        ApiRequest request = new ApiRequest();
        request.setUrl(ServerUrls.networkAskUrl);
        addCommonParams(request);

        String cmd = "askNetwork";
        request.putParam("cmd", cmd);

        request.putParam("toUid", toDevice.userId);
        request.putParam("toDeviceId", toDevice.deviceId.toString());
        request.putParam("toDeviceType", toDevice.deviceType);

        requestClient.execute(request, new JsonCallback(callback)
        {
            @Override
            void onJson(JSONObject json) throws JSONException
            {
                int code = json.getInt("code");
                if (code == 0 || code == 10000)
                {
                    HashMap<String, String> map = CollectionFactory.newHashMap();
                    // Missing fields fall back to optString and optInt defaults, so a reply
                    // without ip and port gives an empty ip and port "0" in the map.
                    String ip = json.optString("ip");
                    int port = json.optInt("port");
                    int network = json.optInt("networkState");
                    map.put("ip", ip);
                    map.put("port", String.valueOf(port));
                    map.put("networkState", String.valueOf(network));
                    callback.onSuccess(map);
                }
                else
                {
                    callback.onError(code, null);
                }
            }
        });
    }

    /**
     * 询问文件信息
     */
    public void askFileInfo(DeviceInfo remoteDevice, final String fid, final String pushId, final ResultCallback<JSONObject> callback)
    {
        // Asks remoteDevice for the information on fid; on code 0 the whole reply object goes to
        // onSuccess.
        ApiRequest request = new ApiRequest();
        request.setUrl(ServerUrls.fileMsgUrl);
        addCommonParams(request);
        addDeviceParams(request, remoteDevice);
        String cmd = "getFileInfo";
        request.putParam("cmd", cmd);
        request.putParam("pushId", pushId);
        request.putParam("fid", fid);
        requestClient.execute(request, new JsonCallback(callback)
        {
            @Override
            void onJson(JSONObject json) throws JSONException
            {
                int code = json.getInt("code");
                if (code == 0)
                    callback.onSuccess(json);
                else
                    callback.onError(code, null);
            }
        });
    }

    /**
     * 获取离线文件信息
     */
    public void askOfflineFileInfos(final ResultCallback<List<FileEntry>> callback)
    {
        // Fetches files and text messages left for this user while offline and returns them as one
        // list ordered by sequence. Files come from infos and messages from messages; a required
        // key missing from any entry throws JSONException, and JsonCallback then reports
        // onError(1) so the whole list is lost.
        final ApiRequest request = new ApiRequest();
        request.setUrl(ServerUrls.fileMsgUrl);
        addCommonParams(request);
        String cmd = "askOfflineFileInfo";
        request.putParam("cmd", cmd);
        requestClient.execute(request, new JsonCallback(callback)
        {
            @Override
            void onJson(JSONObject json) throws JSONException
            {
                int code = json.getInt("code");
                if (code == 0)
                {
                    JSONArray infos = json.getJSONArray("infos");
                    // The local user id becomes the receiver of every entry built below.
                    DeviceInfo localDevice = DeviceInfo.fromContext(MyApplication.getAppContext());
                    int length = infos.length();
                    List<FileEntry> list = CollectionFactory.newArrayList();
                    for (int i = 0; i < length; i++)
                    {
                        JSONObject json1 = infos.getJSONObject(i);
                        String fid = json1.optString("fid");
                        String fname = json1.optString("fname");
                        int ftype = json1.getInt("ftype");
                        int u9uid1 = json1.getInt("u9uid");
                        String deviceId1 = json1.getString("deviceId");
                        int deviceType = json1.getInt("deviceType");
                        int sequence = json1.optInt("sequence");
                        long fsize = json1.getLong("fsize");
                        int isPack = json1.optInt("batch");
                        // Entries with batch set to 1 are treated as type 102 whatever ftype the
                        // server sent, so they take the segment branch below.
                        if (isPack == 1)
                        {
                            ftype = 102;
                        }
                        FileEntry info = new FileEntry(new TransferId(fid), u9uid1, deviceId1, localDevice.userId, new TransferId(fid),
                                fname, ftype, fsize, "", null);
                        info.setSequence(sequence);
                        // Type 200 entries must carry image dimensions and a thumbnail; types 100
                        // and 102 must carry a files array.
                        if (ftype == 200)
                        {
                            int imageWidth = json1.getInt("imageWidth");
                            int imageHeight = json1.getInt("imageHeight");
                            info.setImageHeight(imageHeight);
                            info.setImageWidth(imageWidth);
                            String thumb = json1.getString("thumbnail");
                            info.setThumbPath(thumb);
                        }
                        else if ((ftype == 100) || ftype == 102)
                        {
                            JSONArray files1 = json1.getJSONArray("files");
                            int length1 = files1.length();
                            List<FileEntry.FileSegment> segments = CollectionFactory.newArrayList();
                            for (int j = 0; j < length1; j++)
                            {
                                JSONObject json2 = files1.getJSONObject(j);
                                String fpath = json2.getString("fpath");
                                long lastTime = json2.getLong("lastTime");
                                int ftype1 = json2.getInt("ftype");
                                long fsize1 = json2.getLong("fsize");
                                FileEntry.FileSegment segment = new FileEntry.FileSegment(fpath, ftype1, fsize1, lastTime);
                                segments.add(segment);
                            }
                            // The raw files array is kept as JSON text in the preview path next to
                            // the parsed segments.
                            info.setPreviewPath(files1.toString());
                            info.setSegments(segments);
                        }
                        list.add(info);
                    }
                    JSONArray messages = json.getJSONArray("messages");
                    for (int i = 0; i < messages.length(); i++)
                    {
                        JSONObject message = (JSONObject) messages.get(i);

                        int u9Uid = message.optInt("u9uid");
                        String deviceId = message.optString("deviceId");
                        String mid = message.optString("mid");
                        String messageStr = message.optString("data");
                        int sequence = message.optInt("sequence");
                        TransferId id = new TransferId(mid);
                        // Messages become type 700 entries with size 0 and their text as the name.
                        FileEntry info = new FileEntry(id, u9Uid, deviceId, localDevice.userId, id,
                                messageStr, 700, 0L, null, null);
                        info.setSequence(sequence);
                        list.add(info);
                    }
                    // Insertion sort by sequence using adjacent swaps: [3,1,2] becomes [1,3,2] at
                    // i=1, then [1,2,3] at i=2. The strict less-than keeps equal sequences in
                    // order, so files stay ahead of messages with the same sequence.
                    for (int i = 0;i < list.size(); i++)
                    {
                        for (int j = i - 1; j >= 0; j--)
                        {
                            if (list.get(j + 1).getSequence() < list.get(j).getSequence())
                            {
                                FileEntry temp = list.get(j + 1);
                                list.set(j + 1,list.get(j));
                                list.set(j,temp);
                            }
                        }

                    }
                    callback.onSuccess(list);
                }
                else
                {
                    callback.onError(code, null);
                }
            }
        });
    }

    /**
     * Answers a peer's download request by uploading the local file to fileDownloadUrl. The stored
     * transfer record gives the base path and media type; for type 100 fpath is joined under that
     * base. Codes: 306 hidden record, 300 path outside the base or missing file, 601 when
     * isOwnFile is false, else 0.
     */
    public void downloadFileResult(boolean isOwnFile, final DeviceInfo remoteDevice, final String pushId, final String fid, final String fpath, long offset, String checksum, int version, final ResultCallback<Boolean> callback)
    {
        HashMap<String, String> fields = CollectionFactory.newHashMap();
        fields.put("u9uid", String.valueOf(userId));
        fields.put("deviceId", deviceId);
        fields.put("deviceType", "2");
        fields.put("toUid", String.valueOf(remoteDevice.userId));
        fields.put("toDeviceId", remoteDevice.deviceId.toString());
        fields.put("toDeviceType", String.valueOf(remoteDevice.deviceType));
        fields.put("pushId", pushId);
        String cmd = "downloadFileResult";
        fields.put("cmd", cmd);
        fields.put("fid", fid);
        fields.put("fpath", Base64.encodeToString(fpath.getBytes(), Base64.NO_WRAP));
        File file = null;
        long size = 0;
        int valid = 0;
        int code = 0;
        String DirPath = "";
        File curFile;
        if (isOwnFile)
        {
            TransferTask imageTransferState = DbManager.getInstance().queryMessage(fid, remoteDevice.deviceId.toString(), remoteDevice.userId);
            String thumbnail = String.valueOf(imageTransferState.getThumbnail());
            int type = imageTransferState.getMediaType();

            if (type == 100)
            {
                DirPath = thumbnail + File.separator + fpath;
            }
            else
            {
                DirPath = thumbnail;
            }
            curFile = new File(DirPath);
            // Hidden records and paths escaping the base both clear DirPath and reset offset to 0.
            if (imageTransferState.isHidden())
            {
                code = 306;
                DirPath = "";
                offset = 0;
                curFile = new File("temp");
            }
            else if (type == 100 && !isInsideDirectory(thumbnail, curFile))
            {
                code = 300;
                DirPath = "";
                offset = 0;
                curFile = new File("temp");
            }
            else
            {
                // A checksum mismatch resets offset to 0 so the whole file is sent; valid tells
                // the peer which case applies.
                boolean isValid = FileSignatures.checkSignature(checksum, version, DirPath);
                if (!isValid)
                {
                    offset = 0;
                }
                valid = isValid ? 1 : 0;
                if (!curFile.exists())
                {
                    code = 300;
                    curFile = new File("temp");
                }
            }
        }
        else
        {
            code = 601;
            curFile = null;
        }
        // curFile is null only when isOwnFile is false, leaving size 0 and no file to send.
        if (curFile != null)
        {
            size = curFile.length();
            if (curFile.exists())
            {
                file = curFile;
            }
        }

        fields.put("fsize", String.valueOf(size));
        fields.put("code", String.valueOf(code));
        // In the error cases DirPath is cleared, so the signature is computed for the cleared path
        // rather than any real file.
        fields.put("checksum", FileSignatures.getSignatureForPath(DirPath, 1));
        fields.put("valid", String.valueOf(valid));
        fields.put("offset", String.valueOf(offset));
        fields.put("csVersion", String.valueOf(1));
        File finalFile = file;
        requestClient.uploadFileRange(ServerUrls.fileDownloadUrl, fields, finalFile, offset, null, new ProgressRequestBody.ProgressListener()
        {
            @Override
            public void onProgress(long progress, long total, boolean done)
            {

            }
        }, new JsonCallback(callback)
        {
            @Override
            void onJson(JSONObject json) throws JSONException
            {
                int code1 = json.getInt("code");
                if (code1 == 0)
                    callback.onSuccess(true);
                else
                    callback.onError(code1, null);
            }
        });
    }

    /**
     * 发送收到的文件信息
     */
    public void downloadFileSucceedResult(DeviceInfo fromDevice, JSONArray fids)
    {
        // Tells fromDevice which fids were received; fids is sent as its JSON text and the reply
        // is ignored.
        ApiRequest request = new ApiRequest();
        addCommonParams(request);
        addDeviceParams(request, fromDevice);
        request.setUrl(ServerUrls.fileMsgUrl);
        String cmd = "downloadFileSucceedResult";
        request.putParam("cmd", cmd);
        request.putParam("fids", fids.toString());
        requestClient.execute(request, new ResponseCallback()
        {
            @Override
            public void onResponse(Response response)
            {
            }
        });
    }

    /**
     * fileInfo's tag must be a Long, otherwise the cast throws before anything is sent; it becomes
     * the request tag. The whole reply goes to onSuccess without its code being checked.
     */
    public void askChecksum(FileTransferItem fileInfo, final ResultCallback<JSONObject> callback)
    {
        ApiRequest request = new ApiRequest();
        request.setUrl(ServerUrls.fileMsgUrl);
        addCommonParams(request);
        String cmd = "askChecksum";
        request.putParam("cmd", cmd);
        long time = (Long) fileInfo.getTag();
        request.initTag(time);
        String fileId = fileInfo.getTargetDevice().toString();
        request.putParam("fid", fileId);
        requestClient.execute(request, new JsonCallback(callback)
        {
            @Override
            void onJson(JSONObject json) throws JSONException
            {
                callback.onSuccess(json);
            }
        });
    }

    /**
     * Reports the resume state kept by uploadFile for fileId: the stored checksum and version, and
     * haveRead equal to the temp file's current length, such as 6000 of a 10000-byte transfer.
     * Without a record checksum stays null, csVersion 1 and haveRead 0.
     */
    public void askChecksumResult(final DeviceInfo fromDevice, final String pushId, final String fileId)
    {
        ApiRequest request = new ApiRequest();
        request.setUrl(ServerUrls.diskOperationUrl);
        addCommonParams(request);
        addDeviceParams(request, fromDevice);

        String cmd = "askChecksumResult";
        request.putParam("cmd", cmd);
        request.putParam("pushId", pushId);
        int code = 0;

        request.putParam("code", code);
        JSONObject temp;
        temp = JsonFileStore.getInstance().findUploadRecord(fileId);

        String checksum = null;
        int csVersion = 1;
        long size = 0;
        if (temp != null)
        {
            checksum = temp.optString("checkSum");
            // optInt yields 0 if the record lacks csVersion, replacing the default of 1.
            csVersion = temp.optInt("csVersion");
            String name = temp.optString("fileName");
            File file = BitmapCache.getInstance().getTempFile(fileId, name);
            if (file != null)
            {
                size = file.length();
            }
        }
        request.putParam("checksum", checksum);
        request.putParam("csVersion", csVersion);
        request.putParam("haveRead", size);
        requestClient.execute(request, new ResponseCallback()
        {
            @Override
            public void onResponse(Response response)
            {
            }
        });
    }

    /**
     * Sends a log entry to versionErrorUrl with fixed version headers; every key of content
     * becomes a param before code is added, and the reply is ignored.
     */
    public void sendLog(String pushId, JSONObject content, int contentCode)
    {
        ApiRequest request = new ApiRequest();
        request.setUrl(ServerUrls.versionErrorUrl);
        addCommonParams(request);

        request.putHeader("versionName", "v3.9.0");
        request.putHeader("versionCode", String.valueOf(233));
        request.putParam("pushId", pushId);
        for (Iterator<String> iter = content.keys(); iter.hasNext(); )
        {
            String key = iter.next();
            Object value = content.opt(key);
            request.putParam(key, value);
        }
        request.putParam("code", contentCode);
        requestClient.execute(request, new ResponseCallback()
        {
            @Override
            public void onResponse(Response response)
            {

            }
        });
    }

    /**
     * Tells the given device it has been disconnected; the body is read only to consume and close
     * it.
     */
    public void sendBeenDisconnected(final String deviceId, long u9Uid, int deviceType)
    {
        ApiRequest request = new ApiRequest();
        request.setUrl(ServerUrls.msgConnectUrl);
        addCommonParams(request);

        String cmd = "BEEN_DISCONNECTED";
        request.putParam("cmd", cmd);

        request.putParam("toUid", u9Uid);
        request.putParam("toDeviceId", deviceId);
        request.putParam("toDeviceType", deviceType);
        requestClient.execute(request, new ResponseCallback()
        {
            @Override
            public void onResponse(Response response)
            {
                try
                {
                    if (response != null)
                        response.body().string();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    private String buildBaseUrl(DeviceInfo device)
    {
        if (device == null
                || TextUtils.isEmpty(device.ip)
                || TextUtils.isEmpty(device.port))
            return null;
        if (TextUtils.equals(device.port, "0"))
            return null;
        String url = "http://" + device.ip + ":" + device.port;
        if (Patterns.WEB_URL.matcher(url).matches())
            return url;
        else
            return null;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. Adding a trailing
     * separator to the base stops /x/a from accepting /x/ab while still accepting /x/a itself and
     * /x/a/b. Any I/O error counts as outside.
     */
    private static boolean isInsideDirectory(String baseDir, File file)
    {
        try
        {
            String base = new File(baseDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Identity headers for every server request; deviceType is the fixed value 2 regardless of the
     * DeviceInfo type.
     */
    private void addCommonParams(ApiRequest request)
    {
        request.putHeader("u9uid", "" + userId);
        request.putHeader("deviceId", deviceId);

        String type = "2";
        request.putHeader("deviceType", type);
    }

    /**
     * Routing headers naming the receiving device; toDevice and its deviceId must be non-null.
     */
    private void addDeviceParams(ApiRequest request, DeviceInfo toDevice)
    {
        request.putHeader("toUid", "" + toDevice.userId);
        request.putHeader("toDeviceId", toDevice.deviceId.toString());
        request.putHeader("toDeviceType", "" + toDevice.deviceType);
    }

    /**
     * Codes seen here: 0 success, 1 transport or parse failure or an incomplete file, 5 peer
     * address unusable, anything else as returned by the server or set by downloadFileResult.
     */
    public interface ResultCallback<T>
    {
        void onSuccess(T result);

        void onError(int code, String message);
    }

    /**
     * onProgress receives the total bytes now in the file, counted from its length before writing.
     */
    public interface FileTransferCallback extends ResultCallback<File>
    {
        void onProgress(long finished);
    }

    public interface TransferCallback
    {
        void onSize(long size);

        void onProgress(long finished);

        void onError(int code, String message);
    }

    /**
     * Adapts ApiClient's ResponseCallback to JSON: a null response or body, unreadable text,
     * invalid JSON or a JSONException thrown by onJson all end in onError(1, null). callback may
     * be null, in which case those failures are dropped.
     */
    abstract static class JsonCallback implements ResponseCallback
    {
        private ResultCallback callback;

        JsonCallback(ResultCallback callback)
        {
            this.callback = callback;
        }

        @Override
        public void onResponse(Response response)
        {
            if (response == null || response.body() == null)
            {
                if (callback != null)
                    callback.onError(1, null);
                return;
            }

            try
            {
                // string() reads the whole body into memory and closes it.
                onJson(new JSONObject(response.body().string()));
            }
            catch (JSONException | IOException e)
            {
                if (callback != null)
                    callback.onError(1, null);
            }

        }

        abstract void onJson(JSONObject json) throws JSONException;
    }

    /**
     * Adapts an OkHttp Callback for the direct peer calls; callback must be non-null, the HTTP
     * status is not checked, and a reply body that is not JSON ends as onError(1, null).
     */
    abstract static class OkJsonCallback implements Callback
    {
        private ResultCallback callback;

        OkJsonCallback(ResultCallback callback)
        {
            this.callback = callback;
        }

        @Override
        public void onResponse(Call call, Response response)
        {
            try
            {
                onJson(new JSONObject(response.body().string()));
            }
            catch (JSONException | IOException e1)
            {
                callback.onError(1, null);
            }
        }

        @Override
        public void onFailure(Call call, IOException e1)
        {
            callback.onError(1, null);
        }

        abstract void onJson(JSONObject json) throws JSONException;
    }

    /**
     * The JVM initialises this holder once, on first access from getInstance, which gives lazy
     * creation of the single client without explicit locking.
     */
    private static class InstanceHolder
    {
        final static ShareServerClient instance = new ShareServerClient();

    }
}
