/*
 * Serves the HTTP requests of a file migration from a sending device; each handler parses headers
 * and a JSON or multipart body from the socket and writes a JSON or bare-status reply. The
 * transfer handshake in runTransfer and getMigrateUpdateInfo compares the sender's file and album
 * lists with database records. It waits up to 15 seconds on a latch handed to the service, then
 * stores merged records and starts the TransferSessionManager session. Upload, askPhoto and skip
 * requests then work per file on those records and on BitmapCache temp files, replying code 1
 * while no session runs. Cancel and end requests call onConnectionChanged, and download returns a
 * thumbnail.
 */
package com.soldetra.soldetra.sharefiles.migrate;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.soldetra.soldetra.db.cache.DbManager;
import com.soldetra.soldetra.server.cache.DeviceCache;
import com.soldetra.soldetra.sharefiles.httpserver.HttpServerService;
import com.soldetra.soldetra.sharefiles.httpserver.HttpUtils;
import com.soldetra.soldetra.sharefiles.handler.RequestRouter;
import com.soldetra.soldetra.sharefiles.transfer.upload.UploadHelper;
import com.soldetra.soldetra.ui.AppLogger;
import com.soldetra.soldetra.ui.adapter.BitmapCache;
import com.soldetra.soldetra.ui.adapter.TaggedCountDownLatch;
import com.soldetra.soldetra.ui.adapter.TransferSessionManager;
import com.soldetra.soldetra.ui.entity.migrate.MigrateAlbum;
import com.soldetra.soldetra.ui.entity.migrate.MigrateAlbumFile;
import com.soldetra.soldetra.ui.entity.migrate.MigrateFileMessage;
import com.soldetra.soldetra.utils.BitmapUtils;
import com.soldetra.soldetra.utils.FileUtils2;
import com.soldetra.soldetra.utils.NumberParseUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 迁移数据
 */
public class MigrateHandler {
    public static final String TAG = "b";


    /**
     * 判断是否可以开始传输文件
     */
    public static void handleTransfer(DataOutputStream output, InputStream input, HttpServerService httpServerService) {
        // -1 means no id was supplied; the registration check below never calls verifyPeerAccess
        // while it stays -1.
        long u9uid = -1;
        String consumeDeviceId, cmd, fromDeviceId;
        JSONObject result = new JSONObject();
        // readHeaders consumes the header section, leaving the stream at the body, which readBody
        // reads only after the registration check passes.
        Map<String, String> header = HttpUtils.parseHeaders(HttpUtils.readHeaders(input));
        int contentLength = -1;
        consumeDeviceId = null;
        int fromDeviceType;
        // All header parsing shares one try block, so the first bad value stops the rest: a
        // non-numeric Content-Length leaves u9uid at -1, and the request is then answered as
        // unregistered.
        try {
            if (header.containsKey("Content-Length")) {
                contentLength = Integer.parseInt(header.get("Content-Length"));
            }
            if (header.containsKey("u9uid")) {
                // Parsed as an int, so a value outside int range throws and u9uid keeps its
                // initial -1.
                u9uid = Integer.parseInt(header
                        .get("u9uid"));
            } else {
                u9uid = -1;
            }
            if (header.containsKey("deviceId")) {
                consumeDeviceId = header.get("deviceId");
            }
            if (header.containsKey("deviceType")) {
                // This header value is not used; the body's fromDeviceType replaces it before
                // runTransfer is called.
                fromDeviceType = Integer.parseInt(header.get("deviceType"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean hasRegister = false;
        // The -1 test short-circuits, so a request without a u9uid header is rejected without
        // asking verifyPeerAccess.
        if (u9uid != -1 && UploadHelper.verifyPeerAccess(consumeDeviceId, u9uid, httpServerService)) {
            hasRegister = true;
        }
        if (!hasRegister) {
            try {
                // 30000 is the code every handler in this class returns to a peer that fails the
                // registration check; it goes out with HTTP 200, so the peer must read the outcome
                // from the JSON code.
                result.put("code", 30000);
                HttpUtils.sendJsonResponse(output, 200, result.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                HttpUtils.sendStatus(output, 500);
            }
            return;
        }
        // When Content-Length was missing or unparsable, -1 is passed to readBody as is.
        String json = HttpUtils.readBody(input, contentLength);
        try {
            JSONObject jsonObject = new JSONObject(json);
            cmd = jsonObject.optString("cmd");
            fromDeviceId = jsonObject.optString("fromDeviceId");
            fromDeviceType = jsonObject.optInt("fromDeviceType");
            // Only the "transfer" command is handled; any other command, a malformed body or an
            // exception escaping runTransfer gets a bare 500 with no JSON.
            switch (cmd) {
                case "transfer":
                    runTransfer(output, httpServerService, result, consumeDeviceId, jsonObject, fromDeviceId, fromDeviceType);
                    break;
                default:
                    HttpUtils.sendStatus(output, 500);
                    break;
            }
        } catch (Exception e) {
            HttpUtils.sendStatus(output, 500);
        }
    }

    /**
     * 根据迁移记录决定是否接收 fromDeviceId 的迁移文件，并回复需要的文件列表
     */
    private static void runTransfer(DataOutputStream output, HttpServerService httpServerService, JSONObject result, String consumeDeviceId, JSONObject jsonObject, String fromDeviceId, int fromDeviceType) {
        // code stays -1 unless a branch below finds nothing to send; 0 then means the reply is
        // written at once, skipping the wait on the latch.
        int code = -1;
        // A null record means this consuming device has no migration record yet for fromDeviceId.
        MigrateFileMessage msg = DbManager.getInstance().findMigrateRecord(consumeDeviceId, fromDeviceId);
        SyncPayload syncPayload = getMigrateUpdateInfo(jsonObject, consumeDeviceId, fromDeviceId, fromDeviceType);
        // The latch goes to the service with each notification, and its outcome is read afterwards
        // through getCount and isTagOne.
        TaggedCountDownLatch latch = new TaggedCountDownLatch(1);

        /* 以下逻辑用于决策 是否 接受从 fromDeviceId 传送过来的迁移文件  */
        if (msg == null) { //耗费端还没有和改设备交换迁移信息(耗费端前者没有扫描过)
            //查询是否有正在进行备的...
            MigrateFileMessage messageInProgress = DbManager.getInstance().findMigrateRecordInProgress();
            // Status chosen below: with no record and no other migration in progress, 0 when the
            // sender has new files, else 10; with another migration in progress, 4 or 10; with an
            // existing record, 1 when there are new files or the record's state is not 1, else 10.
            // Every status 10 also sets code 0.
            if (messageInProgress == null) {
                //1、没有耗费端没有在传输   可以写入并进行通知  tag=0
                if (syncPayload != null) {
                    if (syncPayload.newFiles.size() != 0) {
                        httpServerService.notifyTransfer(latch, TransferStatus.create(0, fromDeviceId, syncPayload.count, syncPayload.totalSize));    //文件同步
                    } else { // 没有文件信息
                        code = 0;
                        httpServerService.notifyTransfer(latch, TransferStatus.create(10, fromDeviceId, syncPayload.count, syncPayload.totalSize));    //文件统计
                    }
                }
            } else {
                //2、已经有了设备在传输 释放资源 tag=4 或者写入没有文件
                if (syncPayload != null) {
                    if (syncPayload.newFiles.size() != 0) {
                        httpServerService.notifyTransfer(latch, TransferStatus.create(4, fromDeviceId, syncPayload.count, syncPayload.totalSize));    //文件同步
                    } else { // 没有文件信息
                        code = 0;
                        httpServerService.notifyTransfer(latch, TransferStatus.create(10, fromDeviceId, syncPayload.count, syncPayload.totalSize));    //文件统计
                    }
                }
            }
        } else { //耗费端已经和 该设备交换了迁移信息
            if (syncPayload != null) { // 如果有新的文件在该设备上面存在，那么直接通知
                if (syncPayload.newFiles.size() != 0) {
                    httpServerService.notifyTransfer(latch, TransferStatus.create(1, fromDeviceId, syncPayload.count, syncPayload.totalSize));    //新的迁移数据
                } else { // 不存在文件更新，进而判断 这个会话的状态
                    // State 1 counts as a finished session; any other state offers the same
                    // records again with status 1, even though nothing new arrived.
                    if (msg.getState() != 1) { // 不成功
                        httpServerService.notifyTransfer(latch, TransferStatus.create(1, fromDeviceId, syncPayload.count, syncPayload.totalSize));    //旧的迁移数据
                    } else {
                        code = 0;
                        httpServerService.notifyTransfer(latch, TransferStatus.create(10, fromDeviceId, syncPayload.count, syncPayload.totalSize));    //传输完毕数据
                    }
                }
            }
        }
        /* 到此为止，业务逻辑部分结束 */

        if (code == 0) {//没有文件信息 不进行下一步业务 即返回给手机端数据
            // Code 0 replies with the pending file list from the database without saving records
            // or starting a session.
            replyNeedsPhotoInfo(consumeDeviceId, fromDeviceId, output, result, 0);
        } else {
            try {
                // wait for response
                latch.await(15, TimeUnit.SECONDS);
                if (latch.getCount() == 0) { // 已收到响应
                    //是否可以传输               是否在可以传输数据列表中
                    if (latch.isTagOne()) {
                        if (syncPayload != null) {
                            List<MigrateAlbum> albumList = syncPayload.albums;
                            // addAll mutates the payload's own lists, so albums and files hold
                            // known plus new entries when handed to saveMigrateInfo together with
                            // the files to remove.
                            albumList.addAll(syncPayload.newAlbums);
                            List<MigrateAlbumFile> files = syncPayload.files;
                            files.addAll(syncPayload.newFiles);
                            DbManager.getInstance().saveMigrateInfo(consumeDeviceId, fromDeviceId, fromDeviceType, albumList, files, syncPayload.removedFiles);
                            // Counted after saveMigrateInfo so that just-saved rows are included;
                            // totalCount is taken the same way right after the reply.
                            long count = DbManager.getInstance().countCompletedMigrateFiles(consumeDeviceId, fromDeviceId);
                            // The pending file list is written to the peer before
                            // TransferSessionManager.start is called.
                            replyNeedsPhotoInfo(consumeDeviceId, fromDeviceId, output, result, 0);
                            long totalCount = DbManager.getInstance().countMigrateFiles(consumeDeviceId, fromDeviceId);

                            // The session gets the completed and total file counts from the
                            // database and the payload's byte total, which sums the size of every
                            // file the sender listed, known ones included.
                            TransferSessionManager.getInstance().start(consumeDeviceId, fromDeviceId, fromDeviceId, count, totalCount, syncPayload.totalSize);
                            // When every file is already complete, e.g. 50 of 50,
                            // onConnectionChanged follows the start at once; 0 of 0 does not
                            // trigger it because totalCount must be positive.
                            if (count == totalCount && totalCount > 0) {
                                TransferSessionManager.getInstance().onConnectionChanged(consumeDeviceId, fromDeviceId);
                            }
                        } else {
                            // Nothing can be saved without a payload, so the session status is
                            // reset and the peer gets 203.
                            TransferSessionManager.getInstance().sendDefaultStatus();
                            replyNeedsPhotoInfo(consumeDeviceId, fromDeviceId, output, result, 203);
                        }
                    } else {
                        //是否可以传输
                        replyNeedsPhotoInfo(consumeDeviceId, fromDeviceId, output, result, 203);
                    }
                } else {
                    //是否可以传输
                    TransferSessionManager.getInstance().sendDefaultStatus();
                    // Timeout: the session status is reset with sendDefaultStatus and the peer
                    // gets 203.
                    replyNeedsPhotoInfo(consumeDeviceId, fromDeviceId, output, result, 203);
                }
            } catch (InterruptedException e) {
                //是否可以传输
                replyNeedsPhotoInfo(consumeDeviceId, fromDeviceId, output, result, 203);
            }
        }
    }
    /**
     * Builds the payload by diffing the sender's "all" and "collections" arrays against the
     * database. Example: stored files A, B, C, pending B and C, sender lists A, C, D sized 10, 20,
     * 30: newFiles is D, B is left in needRemoveFiles and dropped from currentFiles (A, C), count
     * is 2 + 1 = 3 and totalSize 60. Any exception yields null.
     */
    public static SyncPayload getMigrateUpdateInfo(JSONObject jsonObject, String consumeDeviceId, String fromDeviceId, int fromDeviceType) {
        try {
            // Null database lists are replaced by empty lists so the loops below need no null
            // checks.
            List<MigrateAlbumFile> oldFiles = DbManager.getInstance().getMigrateFiles(consumeDeviceId, fromDeviceId);
            List<MigrateAlbumFile> currentFiles = oldFiles == null ? new ArrayList<>() : oldFiles;
            // needRemoveFiles starts as the pending list from getCompletableMigrateFiles; every
            // file the sender lists is removed from it, so what is left are pending files the
            // sender no longer reports.
            List<MigrateAlbumFile> removeOldFiles = DbManager.getInstance().getCompletableMigrateFiles(consumeDeviceId, fromDeviceId);
            List<MigrateAlbumFile> needRemoveFiles = removeOldFiles == null ? new ArrayList<>() : removeOldFiles;
            JSONArray all = jsonObject.optJSONArray("all");
            List<MigrateAlbumFile> newFiles = new ArrayList<>();
            long totalSize = 0;
            if (all != null) {
                for (int i = 0; i < all.length(); i++) {
                    JSONObject fileJson = all.getJSONObject(i);
                    String id = fileJson.optString("fileId");
                    String name = fileJson.optString("name");
                    // optLong yields 0 for a missing size; the size is added to totalSize whether
                    // or not the file is new.
                    long size = fileJson.optLong("size");
                    totalSize += size;
                    long lastTime = fileJson.optLong("lastTime");
                    MigrateAlbumFile build = MigrateAlbumFile.create(id, name, size, consumeDeviceId, fromDeviceId, fromDeviceType, lastTime);
                    // contains and remove use MigrateAlbumFile equality, so whatever fields equals
                    // compares decide when a listed file counts as already known.
                    if (!currentFiles.contains(build)) {
                        newFiles.add(build);
                    }
                    needRemoveFiles.remove(build);
                }
            }
            // Pending files the sender no longer lists are dropped from currentFiles, so they are
            // not saved again and not counted.
            for (MigrateAlbumFile removeFile : needRemoveFiles) {
                currentFiles.remove(removeFile);
            }
            List<MigrateAlbum> oldAlbums = DbManager.getInstance().getMigrateInfoList(consumeDeviceId, fromDeviceId);
            List<MigrateAlbum> currentAlbums = oldAlbums == null ? new ArrayList<>() : oldAlbums;
            JSONArray collections = jsonObject.optJSONArray("collections");
            List<MigrateAlbum> newAlbums = new ArrayList<>();
            if (collections != null) {
                // newNames is shared by all collections of this request and passed with each title
                // to FileUtils2.addUniqueName; the album keeps both the original title and the
                // returned name.
                List<String> newNames = new ArrayList<>();
                for (int i = 0; i < collections.length(); i++) {
                    JSONObject collection = collections.getJSONObject(i);
                    // null entries are skipped, but a collection without a "files" array makes the
                    // length call below throw, which turns the whole result into null.
                    if (collection == null) {
                        continue;
                    }
                    String id = collection.optString("fileId");
                    String name = collection.optString("title");
                    JSONArray determinedId = collection.optJSONArray("files");
                    List<String> list = new ArrayList<>();
                    for (int j = 0; j < determinedId.length(); j++) {
                        list.add(determinedId.optString(j));
                    }
                    long lastTime = collection.optLong("lastTime");
                    int type = collection.optInt("type");
                    String newName = FileUtils2.addUniqueName(newNames, name);
                    MigrateAlbum build = MigrateAlbum.create(consumeDeviceId, fromDeviceId, id, name, newName, list, lastTime, type);
                    // A listed album that is already stored gets the sender's file ids and moves
                    // from currentAlbums to newAlbums; stored albums the sender omits stay in
                    // currentAlbums unchanged.
                    if (!currentAlbums.contains(build)) {
                        newAlbums.add(build);
                    } else {
                        int index = currentAlbums.indexOf(build);
                        if (index != -1) {
                            MigrateAlbum object = currentAlbums.get(index);
                            object.setFileIds(list);
                            if (currentAlbums.remove(object)) {
                                newAlbums.add(object);
                            }
                        }
                    }
                }
            }
            // count is the known files left after removals plus the new ones; with the example
            // above, 2 + 1 = 3.
            return SyncPayload.build(currentAlbums, currentFiles, newAlbums, newFiles, needRemoveFiles, currentFiles.size() + newFiles.size(), totalSize);
        } catch (Exception e) {
            // The exception is only logged; runTransfer treats the null return as having no
            // payload.
            Log.e("MigrateFileUpdate", "getMigrateFileUpdateInfo: " + e.getMessage());
        }
        return null;
    }

    /**
     * Writes the JSON reply to a transfer request; only code 0 carries a "need" list, every other
     * code sends "need" as an empty string.
     */
    public static void replyNeedsPhotoInfo(String consumeDeviceId, String fromDeviceId, DataOutputStream output, JSONObject result, int code) {
        try {
            if (code == 0) { // 获取数据表中的未完成的迁移列表信息
                // The file list comes from the same getCompletableMigrateFiles query that
                // getMigrateUpdateInfo uses as its removal candidates.
                List<MigrateAlbumFile> list = DbManager.getInstance().getCompletableMigrateFiles(consumeDeviceId, fromDeviceId);
                String fileId;
                String filePath;
                long sizes;
                JSONArray json = new JSONArray();
                if (list != null) {
                    // 将文件的迁移列表信息包装成为 Json Array
                    for (MigrateAlbumFile file : list) {
                        JSONObject object = new JSONObject();
                        fileId = file.getFileId();
                        filePath = file.getFilePath();
                        sizes = file.getSize();
                        object.put("fileId", fileId);
                        // "name" carries the stored file path and "lastTime" the creation time,
                        // under the same keys getMigrateUpdateInfo reads from the sender's
                        // entries.
                        object.put("name", filePath);
                        object.put("size", sizes);
                        object.put("lastTime", file.getCreateTime());
                        json.put(object);
                    }
                }
                AppLogger.AppLog.error("replyNeedsPhotoInfo: " + json.toString());
                result.put("need", json);
            } else {
                result.put("need", "");
            }
            // 将Json Array 数据包发送给返回给接收端
            try {
                result.put("code", code);
                // Sent with HTTP 200 whatever the code, so the peer must read the code from the
                // body.
                HttpUtils.sendJsonResponse(output, 200, result.toString());
            } catch (Exception e) {
                e.printStackTrace();
                HttpUtils.sendStatus(output, 500);
            }
        } catch (JSONException e) {
            // A JSONException while building the list ends in a bare 500 without a code.
            HttpUtils.sendStatus(output, 500);
        }
    }

    /**
     * 功能描述： 负责分片上传文件内容的处理方法，将文件写入到存储上
     */
    public static void handleUpload(DataOutputStream output, InputStream input, HttpServerService httpServerService) {
        // This timestamp marks the request: it is stored in DeviceCache below and handed to
        // receiveChunks, which stops when DeviceCache.isNameChanged reports a different value for
        // its key.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        if (httpServerService == null) {
            HttpUtils.sendStatus(output, 500);
            return;
        }
        AppLogger.AppLog.error("upload file......");
        long offset = 0;
        long contentLength = -1;
        String fileId = "";
        long u9uid = -1;
        int csVersion = -1;
        int written = 0;
        String consumeDeviceId = null, fromDeviceId = "", checksum = "", boundary = "", line;
        MigrateAlbumFile file = null;
        long fileSize = 0;
        try {
            // Checked before anything is read, so when no session runs the reply goes out with the
            // request left unread.
            if (!TransferSessionManager.getInstance().isRunning()) {
                JSONObject result = new JSONObject();
                result.put("code", 1);
                HttpUtils.sendJsonResponse(output, 200, result.toString());
                return;
            }
            // Reads header lines and the multipart part headers one line at a time until the first
            // line containing the boundary.
            while (true) {
                line = HttpUtils.readLine(input); //反复读取一行数据
                // readLine returns this exact string when no line can be read; leaving here keeps
                // written at 0, so the reply carries code 1.
                if ("<CAN_NOT_READ_ONE_LINE>".equals(line)) {
                    break;
                }
                // The first matching branch wins, and each value is taken from just after the name
                // plus ": ", e.g. "offset: 1024" gives 1024; a different spacing shifts the cut.
                if (line.contains("Content-Length: ")) {
                    int index = line.indexOf("Content-Length: ") + "Content-Length: ".length();
                    String contentLengthStr = line.substring(index);
                    contentLength = Long.parseLong(contentLengthStr);
                } else if (line.contains("boundary=")) {
                    int index = line.indexOf("boundary=") + "boundary=".length();
                    boundary = line.substring(index);
                    // A quoted boundary such as "abc" in quotes is stored as abc so that it
                    // matches the delimiter lines in the body.
                    if (boundary.startsWith("\"") && boundary.endsWith("\"")) {
                        boundary = boundary.substring(1, boundary.length() - 1);
                    }
                } else if (line.contains("u9uid")) {
                    // parseLongOrZero is used here, so an unparsable id becomes 0 rather than -1
                    // and still reaches verifyPeerAccess.
                    int index = line.indexOf("u9uid") + "u9uid: ".length();
                    String u9uidstr = line.substring(index);
                    u9uid = NumberParseUtils.parseLongOrZero(u9uidstr);
                } else if (line.contains("deviceId")) {
                    int index = line.indexOf("deviceId") + "deviceId: ".length();
                    consumeDeviceId = line.substring(index);
                } else if (line.contains("fromDeviceId")) {
                    int index = line.indexOf("fromDeviceId") + "fromDeviceId: ".length();
                    fromDeviceId = line.substring(index);
                } else if (line.contains("checksum")) {
                    int index = line.indexOf("checksum") + "checksum: ".length();
                    checksum = line.substring(index);
                } else if (line.contains("csVersion")) {
                    int index = line.indexOf("csVersion") + "csVersion: ".length();
                    line = line.substring(index);
                    csVersion = NumberParseUtils.parseIntOrZero(line);
                } else if (line.contains("offset")) {
                    int index = line.indexOf("offset") + "offset: ".length();
                    String offsetStr = line.substring(index);
                    offset = NumberParseUtils.parseLongOrZero(offsetStr);
                } else if (line.contains("fileId")) {
                    int index = line.indexOf("fileId") + "fileId: ".length();
                    String fileIdTemp = line.substring(index);
                    try {
                        // The header carries the file id Base64-encoded; an
                        // UnsupportedEncodingException leaves it empty, while any other failure
                        // keeps the raw text and rethrows, so the outer catch reports event 9 with
                        // the undecoded id.
                        fileId = new String(Base64.decode(fileIdTemp.getBytes("utf-8"), Base64.DEFAULT));
                    } catch (UnsupportedEncodingException e) {
                        fileId = "";
                    } catch (Exception e) {
                        fileId = fileIdTemp;
                        throw e;
                    }
                } else if (!TextUtils.isEmpty(boundary) && line.contains(boundary)) {
                    // 验证是否注册
                    if (UploadHelper.verifyPeerAccess(consumeDeviceId, u9uid, httpServerService)) {
                        // The key joins the three ids as plain text; storing this request's
                        // timestamp under it gives a later request the chance to replace the
                        // value.
                        final String key = consumeDeviceId + fromDeviceId + fileId;
                        DeviceCache.getInstance().putName(key, timeStamp);

                        // 根据 consumeDeviceId fromDeviceId fileId 获取
                        file = DbManager.getInstance().findMigrateFileNotComplete(consumeDeviceId, fromDeviceId, fileId);
                        if (file != null) {
                            // The checksum is kept in the fileType field and csVersion in
                            // retryCount; handleAskPhoto reads them back from these same fields.
                            file.setFileType(checksum);
                            file.setRetryCount(csVersion);
                            DbManager.getInstance().updateMigrateFile(file);
                            fileSize = file.getSize();
                            String key2 = BitmapCache.getInstance().joinKey(consumeDeviceId, fromDeviceId, fileId);
                            // The temp file is looked up by the joined ids and the stored file
                            // path; its current length is the number of bytes already received.
                            File usableTempFile = BitmapCache.getInstance().getMigrateTempFile(key2, file.getFilePath());
                            AppLogger.AppLog.error("upload file  migrateTempFile: " + usableTempFile.length() + "  " + usableTempFile.getPath());

                            // One read of at most 400 bytes is expected to hold the rest of the
                            // part headers and the start of the file content.
                            byte[] temp = new byte[400];
                            int realSize = input.read(temp);
                            // Requires the blank line after the part headers at a positive index;
                            // otherwise nothing is written and the reply carries code 1.
                            int index = HttpUtils.indexOfString(temp, "\r\n\r\n");
                            if (index > 0) {
                                // 跳过分片头部，其后为文件内容
                                long currentPosition = boundary.length() + 4 + realSize;
                                // Example: 400 bytes read with the blank line at 150 gives 400 -
                                // 150 - 4 = 246 content bytes copied from index 154.
                                int contentSize = realSize - index - "\r\n\r\n".getBytes().length;
                                byte[] content = new byte[contentSize];
                                System.arraycopy(temp, index + "\r\n\r\n".getBytes().length, content, 0, contentSize);
                                long fileOffset = usableTempFile.length();
                                String fileName = usableTempFile.getName();
                                String filePath = usableTempFile.getParent();
                                // The offset header is the requested write position; receiveChunks
                                // clamps it to the temp file's current length.
                                written = receiveChunks(offset, key2, timeStamp, content, boundary, fileName, filePath, contentLength, currentPosition, content.length, input, output);
                                // A file counts as complete only when the temp file's length
                                // equals the stored size exactly; a partial chunk leaves the
                                // status unchanged but still replies code 0 when written is
                                // positive.
                                if (written > 0 && usableTempFile.length() == file.getSize()) {
                                    file.setStatus(1);
                                    DbManager.getInstance().updateMigrateFile(file);
                                    // getProgress selects where the finished file goes: 3 and 4
                                    // move it to the stored file path, 2 moves it under the album
                                    // cover path found through getRowId, and other values leave it
                                    // in the temp location.
                                    int type = file.getProgress();
                                    switch (type) {
                                        case 4:
                                        case 3:
                                            //移动到目标文件夹下面
                                            FileUtils2.moveToMigrateFolder(usableTempFile, null, file.getFilePath());
                                            break;
                                        case 2:
                                            MigrateAlbum migrateAlbum = DbManager.getInstance().findMigrateAlbum(consumeDeviceId, fromDeviceId, file.getRowId());
                                            if (migrateAlbum != null) {
                                                FileUtils2.moveToMigrateFolder(usableTempFile, migrateAlbum.getCoverPath(), new File(file.getFileId()).getName());
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    TransferSessionManager.getInstance().onTransferEvent(0L, 11, file.getFileId());
                                } else if (fileSize == 0) {
                                    // 空文件直接创建
                                    if (usableTempFile.exists()) {
                                        usableTempFile.delete();
                                    }
                                    usableTempFile.createNewFile();
                                    TransferSessionManager.getInstance().onTransferEvent(0L, 11, file.getFileId());
                                    written = 1;
                                }
                            }
                        }
                    }
                    break;
                }
            }
            JSONObject result = new JSONObject();
            // Code 0 means data was received for this request; 1 covers every case where nothing
            // was written.
            result.put("code", written > 0 ? 0 : 1);
            HttpUtils.sendJsonResponse(output, 200, result.toString());
        } catch (Exception e) {
            // Any exception reports event 9 for the file and writes no HTTP reply at all.
            TransferSessionManager.getInstance().onTransferEvent(0L, 9, fileId);
        }
    }

    /**
     * 接收分片文件
     *
     * @param isWrite    文件写入的起始偏移
     * @param key        取消标记对应的键
     * @param deviceName 取消标记对应的值
     * @param content    首段已读取的文件内容
     * @param boundary   分割线
     * @param fileName   文件名
     * @param fileDir    文件存放路径
     * @param totalSize  请求内容总大小
     * @param position   已读取的字节数
     * @param transLen   首段内容的长度
     * @param input      socket文件流
     * @param output     socket输出流
     * @return 接收完成时返回大于0的值，否则返回0
     */
    private static int receiveChunks(long isWrite, String key, String deviceName, byte[] content, String boundary,
                                     String fileName, String fileDir,
                                     long totalSize, long position, long transLen, InputStream input, DataOutputStream output) {
        // nSize collects what receiveMultipart returns for data that follows the file part; isWork
        // is set only once the end delimiter has been found.
        int nSize = 0;
        boolean isWork = false;
        RandomAccessFile accessFile = null;
        // The file part ends at CRLF, two dashes and the boundary, so the search is for that whole
        // sequence rather than for the bare boundary.
        String endFlag = "\r\n--" + boundary;
        String filePath = fileDir + File.separator + fileName;
        // The KMP failure table for the delimiter is built once and reused for every search below.
        int[] sortAarry = HttpUtils.computeFailureTable(endFlag.getBytes());
        if (!"".equals(filePath)) {
            try {
                //写入文件
                accessFile = new RandomAccessFile(filePath, "rw");
                // 如果文件已存在，则从断点位置继续写入
                File starFile = new File(filePath);

                // Opening with "rw" creates a missing file, so this branch always runs after a
                // successful open; the write position is the smaller of the file length and the
                // requested offset, e.g. 1000 bytes on disk with offset 1500 seeks to 1000, and
                // offset 600 seeks to 600.
                if (starFile.exists()) {
                    accessFile.seek(starFile.length() < isWrite ? starFile.length() : isWrite);
                }
                // The first piece of content may already hold the delimiter when the whole file
                // fits in the initial read.
                int result = HttpUtils.kmpSearch(content, endFlag.getBytes(), sortAarry);
                if (result >= 0) {
                    RequestRouter.flushBuffer(content, endFlag, sortAarry, accessFile);
                    /**剩余数据没有收完*/
                    if ((totalSize - position) > 4 || (result + endFlag.length() + 4) < transLen) {
                        nSize = UploadHelper.receiveMultipart(content, boundary, fileDir, totalSize, position, transLen, input, output);
                    } else {
                        if ((totalSize - position) > 0) {
                            byte[] aa = new byte[10];
                            input.read(aa);
                        }
                    }
                    isWork = true;
                } else {
                    // Reads from the socket in 4 KB steps.
                    byte[] buffer = new byte[1024 * 4];
                    int bufLen = -1;
                    /**上一次内容缓存*/
                    byte[] lastContent = new byte[endFlag.length() + 10];
                    boolean isMove;
                    // Example: 246 initial bytes with a 34-byte tail writes 212 bytes now and
                    // holds the last 34; content no longer than the tail is written whole and
                    // nothing is held.
                    if (transLen > lastContent.length) {
                        int writeLen = (int) transLen - lastContent.length;
                        accessFile.write(content, 0, writeLen);
                        System.arraycopy(content, writeLen, lastContent, 0, lastContent.length);
                        isMove = true;
                    } else {
                        accessFile.write(content);
                        isMove = false;
                    }
                    long time = System.currentTimeMillis();
                    // readAvailable returning 0 means no data yet; a negative result ends the loop
                    // with isWork still false, so the method returns 0.
                    while ((bufLen = HttpUtils.readAvailable(input, buffer, buffer.length)) >= 0) {
                        if (bufLen > 0) {
                            time = System.currentTimeMillis();//每次读取都要刷新时间
                        } else {
                            long intenalTime = System.currentTimeMillis() - time;
                            // After more than 5 seconds without data the loop stops with isWork
                            // false; shorter idle spells sleep 100 ms before polling again.
                            if (intenalTime > 5 * 1000) {
                                break;
                            } else {
                                Thread.sleep(100);//防止死循环
                                continue;
                            }
                        }
                        position = position + bufLen;
                        byte[] newBuffer;
                        // The held tail is placed before the new bytes so that the search sees the
                        // join between the two reads.
                        if (isMove) {
                            newBuffer = new byte[lastContent.length + bufLen];
                            System.arraycopy(lastContent, 0, newBuffer, 0, lastContent.length);
                            System.arraycopy(buffer, 0, newBuffer, lastContent.length, bufLen);
                        } else {
                            newBuffer = new byte[bufLen];
                            System.arraycopy(buffer, 0, newBuffer, 0, bufLen);
                        }
                        result = HttpUtils.kmpSearch(newBuffer, endFlag.getBytes(), sortAarry);
                        if (result >= 0) {
                            /**全部读取完毕，结束读取while操作*/
                            byte[] temp = new byte[result];
                            System.arraycopy(newBuffer, 0, temp, 0, temp.length);
                            accessFile.write(temp);
                            /**存在结束标志 同时剩余读取流*/
                            if ((totalSize - position) > 4 || (result + endFlag.length() + 4) < bufLen) {
                                nSize = UploadHelper.receiveMultipart(newBuffer, boundary, fileDir, totalSize, position, newBuffer.length, input, output);
                            } else {
                                if ((totalSize - position) > 0) {
                                    byte[] aa = new byte[10];
                                    input.read(aa);
                                }
                            }
                            isWork = true;
                            break;
                        } else {
                            // Checked only on reads without the delimiter; a changed value in
                            // DeviceCache ends the loop with isWork false, leaving the partial
                            // data on disk.
                            if (key != null && deviceName != null) {
                                boolean isChanged = DeviceCache.getInstance().isNameChanged(key, deviceName);
                                if (isChanged) {
                                    //说明取消了操作，跳出循环
                                    break;
                                }
                            }
                            if (isMove) {
                                // The combined buffer held no delimiter, so the previous tail can
                                // now be written safely.
                                accessFile.write(lastContent);
                            }
                            // A read at least as long as the tail keeps its own last bytes back; a
                            // shorter read is written whole and nothing is held for the next
                            // search.
                            if (bufLen >= lastContent.length) {
                                /**留一部分数据，存入批量写在到文件中以此，在读取时候，可以做validate*/
                                accessFile.write(buffer, 0, bufLen - lastContent.length);
                                System.arraycopy(buffer, bufLen - lastContent.length, lastContent, 0, lastContent.length);
                                isMove = true;
                            } else {
                                accessFile.write(buffer, 0, bufLen);
                                isMove = false;
                            }
                        }
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                isWork = false;
            } finally {
                if (null != accessFile) {
                    try {
                        accessFile.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        // Adding 1 keeps the result positive when the file part completed even if receiveMultipart
        // returned 0 or was never called.
        return isWork ? nSize + 1 : 0;
    }

    /**
     * 回复文件已接收的大小和校验信息
     */
    public static void handleAskPhoto(DataOutputStream output, InputStream input, HttpServerService httpServerService) {
        long u9uid = -1;
        String consumeDeviceId = "";
        String fromDeviceId = "";
        String fromDeviceType;
        JSONObject jObject;
        String cmd;
        // Same header parsing and registration check as handleTransfer, except that deviceId
        // defaults to an empty string instead of null.
        Map<String, String> header = HttpUtils.parseHeaders(HttpUtils.readHeaders(input));
        int contentLength = -1;
        try {
            if (header.containsKey("Content-Length")) {
                contentLength = Integer.parseInt(header.get("Content-Length"));
            }
            if (header.containsKey("u9uid")) {
                u9uid = Integer.parseInt(header
                        .get("u9uid"));
            } else {
                u9uid = -1;
            }
            if (header.containsKey("deviceId")) {
                consumeDeviceId = header.get("deviceId");
            }
            if (header.containsKey("deviceType")) {
                // The parsed value is discarded; only a non-numeric value matters, and it lands in
                // the catch after the earlier fields are already set.
                Integer.parseInt(header.get("deviceType"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean hasRegister = false;
        if (u9uid != -1 && UploadHelper.verifyPeerAccess(consumeDeviceId, u9uid, httpServerService)) {
            hasRegister = true;
        }
        if (!hasRegister) {
            try {
                JSONObject result = new JSONObject();
                result.put("code", 30000);
                HttpUtils.sendJsonResponse(output, 200, result.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                HttpUtils.sendStatus(output, 500);
            }
            return;
        }
        String json = HttpUtils.readBody(input, contentLength);
        try {
            jObject = new JSONObject(json);
            cmd = jObject.optString("cmd");
            switch (cmd) {
                case "askPhoto":
                    // The session check comes after authentication and reading the body, so a
                    // request is fully consumed before the code 1 reply.
                    if (!TransferSessionManager.getInstance().isRunning()) {
                        JSONObject result = new JSONObject();
                        result.put("code", 1);
                        HttpUtils.sendJsonResponse(output, 200, result.toString());
                        return;
                    }
                    fromDeviceId = jObject.optString("fromDeviceId");
                    fromDeviceType = jObject.optString("fromDeviceType");
                    final String fileId = jObject.optString("fileId");
                    // Only files not yet completed are looked up; an unknown or finished file gets
                    // a bare 500.
                    MigrateAlbumFile file = DbManager.getInstance().findMigrateFileNotComplete(consumeDeviceId, fromDeviceId, fileId);
                    if (file == null) {
                        HttpUtils.sendStatus(output, 500);
                        break;
                    }
                    // The temp file key is built from the file's album id, album name and file id,
                    // and the temp file is looked up with its stored path.
                    String key = BitmapCache.getInstance().joinKey(file.getAlbumId(), file.getAlbumName(), file.getFileId());
                    File temp = BitmapCache.getInstance().getMigrateTempFile(key, file.getFilePath());
                    // A file with status 1 reports its full size; otherwise the bytes in the temp
                    // file, e.g. 4096 of a 10000-byte file.
                    long length = file.getStatus() == 1 ? file.getSize() : temp.length();
                    try {
                        JSONObject json1 = new JSONObject();
                        // Returns the csVersion and checksum that handleUpload stored in
                        // retryCount and fileType, so the sender can compare them with its own.
                        json1.put("csVersion", file.getRetryCount());
                        String check = file.getFileType();
                        json1.put("checksum", TextUtils.isEmpty(check) ? "" : check);
                        json1.put("haveRead", length);
                        json1.put("code", 0);
                        HttpUtils.sendJsonResponse(output, 200, json1.toString());
                        AppLogger.AppLog.error("replyask step2 PhotoInfo: " + json1.toString() + "  " + temp.getPath() + "  " + temp.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                        HttpUtils.sendStatus(output, 500);
                    }
                    break;
                default:
                    HttpUtils.sendStatus(output, 500);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            HttpUtils.sendStatus(output, 500);
        }
    }

    /**
     * 跳过文件：删除临时文件并标记为已完成
     */
    public static void handleAcceptFile(DataOutputStream output, InputStream input, HttpServerService httpServerService) {
        long u9uid = -1;
        String consumeDeviceId = "";
        String fromDeviceId = "";
        String fromDeviceType, cmd;
        JSONObject jsonObject;
        Map<String, String> header = HttpUtils.parseHeaders(HttpUtils.readHeaders(input));
        int contentLength = -1;
        try {
            if (header.containsKey("Content-Length")) {
                contentLength = Integer.parseInt(header.get("Content-Length"));
            }
            if (header.containsKey("u9uid")) {
                u9uid = Integer.parseInt(header
                        .get("u9uid"));
            } else {
                u9uid = -1;
            }
            if (header.containsKey("deviceId")) {
                consumeDeviceId = header.get("deviceId");
            }
            if (header.containsKey("deviceType")) {
                Integer.parseInt(header.get("deviceType"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean hasRegister = false;
        if (u9uid != -1 && UploadHelper.verifyPeerAccess(consumeDeviceId, u9uid, httpServerService)) {
            hasRegister = true;
        }
        if (!hasRegister) {
            try {
                JSONObject result = new JSONObject();
                result.put("code", 30000);
                HttpUtils.sendJsonResponse(output, 200, result.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                HttpUtils.sendStatus(output, 500);
            }
            return;
        }
        String json = HttpUtils.readBody(input, contentLength);
        try {
            // Here the session check comes before parsing the body, and the reply is the JSON code
            // 1.
            if (!TransferSessionManager.getInstance().isRunning()) {
                JSONObject result = new JSONObject();
                result.put("code", 1);
                HttpUtils.sendJsonResponse(output, 200, result.toString());
                return;
            }
            jsonObject = new JSONObject(json);
            cmd = jsonObject.optString("cmd");
            switch (cmd) {
                // This handler accepts the command "askPhoto", the same name handleAskPhoto uses.
                case "askPhoto":
                    AppLogger.AppLog.error("skip step3 file acceptMigrateFile: before ");
                    fromDeviceId = jsonObject.optString("fromDeviceId");
                    fromDeviceType = jsonObject.optString("fromDeviceType");
                    String fileId = jsonObject.optString("fileId");
                    MigrateAlbumFile file = DbManager.getInstance().findMigrateFileNotComplete(consumeDeviceId, fromDeviceId, fileId);
                    if (file == null) {
                        HttpUtils.sendStatus(output, 500);
                        break;
                    }
                    String key = BitmapCache.getInstance().joinKey(file.getAlbumId(), file.getAlbumName(), file.getFileId());
                    File temp = BitmapCache.getInstance().getMigrateTempFile(key, file.getFilePath());
                    // The partial data is deleted before the file is marked done, so no temp
                    // content remains for a skipped file.
                    if (temp.exists()) {
                        temp.delete();
                    }
                    try {
                        // The status is set in memory, event 7 is reported, and only then is the
                        // row written with updateMigrateFile.
                        file.setStatus(1);
                        //完成照片传输
                        TransferSessionManager.getInstance().onTransferEvent(0L, 7, fileId);
                        DbManager.getInstance().updateMigrateFile(file);
                        AppLogger.AppLog.error("skip step3 file overacceptMigrateFile:  ");
                        // Success is a bare 200 with no JSON body, unlike handleAskPhoto.
                        HttpUtils.sendStatus(output, 200);
                    } catch (Exception e) {
                        e.printStackTrace();
                        HttpUtils.sendStatus(output, 500);
                    }
                    break;
                default:
                    HttpUtils.sendStatus(output, 500);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            HttpUtils.sendStatus(output, 500);
        }
    }

    /**
     * 取消传输
     */
    public static void handleCancelTransfer(DataOutputStream output, InputStream input, HttpServerService httpServerService) {
        long u9uid = -1;
        String consumeDeviceId = "";
        String fromDeviceId = "";
        String fromDeviceType, cmd;
        JSONObject jsonObject;
        Map<String, String> header = HttpUtils.parseHeaders(HttpUtils.readHeaders(input));
        int contentLength = -1;
        try {
            if (header.containsKey("Content-Length")) {
                contentLength = Integer.parseInt(header.get("Content-Length"));
            }
            if (header.containsKey("u9uid")) {
                u9uid = Integer.parseInt(header
                        .get("u9uid"));
            } else {
                u9uid = -1;
            }
            if (header.containsKey("deviceId")) {
                consumeDeviceId = header.get("deviceId");
            }
            if (header.containsKey("deviceType")) {
                Integer.parseInt(header.get("deviceType"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean hasRegister = false;
        if (u9uid != -1 && UploadHelper.verifyPeerAccess(consumeDeviceId, u9uid, httpServerService)) {
            hasRegister = true;
        }
        if (!hasRegister) {
            try {
                JSONObject result = new JSONObject();
                result.put("code", 30000);
                HttpUtils.sendJsonResponse(output, 200, result.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                HttpUtils.sendStatus(output, 500);
            }
            return;
        }
        String json = HttpUtils.readBody(input, contentLength);
        try {
            jsonObject = new JSONObject(json);
            cmd = jsonObject.optString("cmd");
            switch (cmd) {
                // No session-running check here; the request is honoured whether or not a session
                // is active.
                case "cancelTransfer":
                    fromDeviceId = jsonObject.optString("fromDeviceId");
                    fromDeviceType = jsonObject.optString("fromDeviceType");
                    String fileId = jsonObject.optString("fileId");
                    try {
                        // The same call runTransfer makes when every file is already complete; the
                        // reply is a bare 200.
                        TransferSessionManager.getInstance().onConnectionChanged(consumeDeviceId, fromDeviceId);
                        HttpUtils.sendStatus(output, 200);
                    } catch (Exception e) {
                        e.printStackTrace();
                        HttpUtils.sendStatus(output, 500);
                    }
                    break;
                default:
                    HttpUtils.sendStatus(output, 500);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            HttpUtils.sendStatus(output, 500);
        }
    }

    /**
     * 传输结束
     */
    public static void handleTransferEnd(DataOutputStream output, InputStream input, HttpServerService httpServerService) {
        long u9uid = -1;
        String consumeDeviceId = "";
        String fromDeviceId = "";
        String fromDeviceType, cmd;
        JSONObject jsonObject;
        Map<String, String> header = HttpUtils.parseHeaders(HttpUtils.readHeaders(input));
        int contentLength = -1;
        try {
            if (header.containsKey("Content-Length")) {
                contentLength = Integer.parseInt(header.get("Content-Length"));
            }
            if (header.containsKey("u9uid")) {
                u9uid = Integer.parseInt(header
                        .get("u9uid"));
            } else {
                u9uid = -1;
            }
            if (header.containsKey("deviceId")) {
                consumeDeviceId = header.get("deviceId");
            }
            if (header.containsKey("deviceType")) {
                Integer.parseInt(header.get("deviceType"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean hasRegister = false;
        if (u9uid != -1 && UploadHelper.verifyPeerAccess(consumeDeviceId, u9uid, httpServerService)) {
            hasRegister = true;
        }
        if (!hasRegister) {
            try {
                JSONObject result = new JSONObject();
                result.put("code", 30000);
                HttpUtils.sendJsonResponse(output, 200, result.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                HttpUtils.sendStatus(output, 500);
            }
            return;
        }
        String json = HttpUtils.readBody(input, contentLength);
        try {
            jsonObject = new JSONObject(json);
            cmd = jsonObject.optString("cmd");
            switch (cmd) {
                case "transferEnd":
                    fromDeviceId = jsonObject.optString("fromDeviceId");
                    fromDeviceType = jsonObject.optString("fromDeviceType");
                    String fileId = jsonObject.optString("fileId");
                    // Types 0 and 1 both call onConnectionChanged; any other type changes nothing
                    // but still gets 200.
                    int type = jsonObject.optInt("type");
                    try {
                        switch (type) {
                            case 0:
                                TransferSessionManager.getInstance().onConnectionChanged(consumeDeviceId, fromDeviceId);
                                break;
                            case 1:
                                TransferSessionManager.getInstance().onConnectionChanged(consumeDeviceId, fromDeviceId);
                                break;
                            default:
                                break;
                        }
                        HttpUtils.sendStatus(output, 200);
                    } catch (Exception e) {
                        e.printStackTrace();
                        HttpUtils.sendStatus(output, 500);
                    }
                    break;
                default:
                    HttpUtils.sendStatus(output, 500);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            HttpUtils.sendStatus(output, 500);
        }
    }

    /**
     * 单个文件下载文件
     */
    public static void handleDownload(InputStream input, DataOutputStream output, HttpServerService httpServerService) {
        // u9uid is an int here; -1 still marks a missing id.
        int u9uid = -1;
        String consumeDeviceId = null;
        String cmd;
        Map<String, String> header = HttpUtils.parseHeaders(HttpUtils.readHeaders(input));
        int contentLength = -1;
        try {
            // u9uid and deviceId are parsed before Content-Length, so a bad length does not turn
            // this request into an unregistered one.
            if (header.containsKey("u9uid"))
                u9uid = Integer.parseInt(header
                        .get("u9uid"));
            else {
                u9uid = -1;
            }
            if (header.containsKey("deviceId")) {
                consumeDeviceId = header.get("deviceId");
            }
            if (header.containsKey("Content-Length")) {
                contentLength = Integer.parseInt(header.get("Content-Length"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean hasRegister = false;
        if (u9uid != -1 && UploadHelper.verifyPeerAccess(consumeDeviceId, u9uid, httpServerService)) {
            hasRegister = true;
        }
        if (!hasRegister) {
            try {
                JSONObject result = new JSONObject();
                result.put("code", 30000);
                HttpUtils.sendJsonResponse(output, 200, result.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                HttpUtils.sendStatus(output, 500);
            }
            return;
        }
        String json = HttpUtils.readBody(input, contentLength);
        try {
            JSONObject jsonObject = new JSONObject(json);
            cmd = jsonObject.optString("cmd");
            // The command is not checked; any parsable body goes to sendFile, and a JSONException
            // ends the request with no reply written.
            sendFile(input, output, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void sendFile(InputStream input, DataOutputStream output, JSONObject jsonObject) {
        String fileId = jsonObject.optString("fileId");
        // An empty fileId returns without writing anything to the output, not even a status line.
        if (TextUtils.isEmpty(fileId)) {
            return;
        }
        // A null thumbnail is sent as an empty body with Content-Length 0 rather than as an error.
        byte[] bytes = BitmapUtils.readThumbnailBytes(fileId);
        if (bytes == null) {
            bytes = new byte[0];
        }
        // Defaults to "multipart/x-zip"; image files and video files are both labelled
        // "image/png", matching the thumbnail bytes that are sent.
        String type = "multipart/x-zip";
        if (FileUtils2.isImageFile(fileId)) {
            type = "image/png";
        }
        if (FileUtils2.isVideoFile(fileId)) {
            type = "image/png";
        }
        // The header is built with the byte count, then the bytes are written straight after it on
        // the same stream.
        String temp = HttpUtils.buildHeader(200, bytes.length, type);
        try {
            HttpUtils.writeUtf8(output, temp);
            output.write(bytes, 0, bytes.length);
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            try {
                // The input stream is closed in finally, whether or not writing the header and
                // bytes succeeded.
                input.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

}
