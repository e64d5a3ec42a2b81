/*
 * Routes requests from the embedded HTTP server to static handlers that list, stream, upload,
 * rename, move, copy and delete files, exchange device and message metadata with peers, and serve
 * the bundled web page assets. handleRequest splits the path into segments and dispatches on the
 * first one to the file, file/v2, msg and backup groups, while handleGetRequest matches the raw
 * path string by prefix or substring. Each handler reads its own headers and body from the shared
 * InputStream and writes a whole HTTP response to the shared DataOutputStream, usually a JSON
 * object whose code field reports the outcome. The static server field, set by setServer and
 * cleared by recycle, is read by many handlers, which answer 500 or return early when it is null.
 * Client paths are joined onto FileStore.currentDir, and several handlers confirm with isUnderRoot
 * that the result stays inside it.
 */
package com.soldetra.soldetra.sharefiles.handler;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.soldetra.soldetra.core.FileTypeDetector;
import com.soldetra.soldetra.db.cache.DbManager;
import com.soldetra.soldetra.server.cache.DeviceCache;
import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;
import com.soldetra.soldetra.sharefiles.comm.DeviceManager;
import com.soldetra.soldetra.sharefiles.migrate.MigrateHandler;
import com.soldetra.soldetra.sharefiles.transfer.upload.UploadHelper;
import com.soldetra.soldetra.sharefiles.httpserver.HttpRequest;
import com.soldetra.soldetra.sharefiles.httpserver.HttpServerService;
import com.soldetra.soldetra.sharefiles.httpserver.HttpUtils;
import com.soldetra.soldetra.sharefiles.model.FileEntry;
import com.soldetra.soldetra.sharefiles.model.FileStore;
import com.soldetra.soldetra.sharefiles.model.ShareFile;
import com.soldetra.soldetra.sharefiles.model.TransferId;
import com.soldetra.soldetra.sharefiles.model.TransferTask;
import com.soldetra.soldetra.sharefiles.service.FileShareTasks;
import com.soldetra.soldetra.ui.MyApplication;
import com.soldetra.soldetra.ui.MyBaseFragmentActivity;
import com.soldetra.soldetra.ui.adapter.BitmapCache;
import com.soldetra.soldetra.ui.adapter.JsonFileStore;
import com.soldetra.soldetra.ui.adapter.ResourceProvider;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.wirelessdisk.CopyTask;
import com.soldetra.soldetra.utils.DeviceUtils2;
import com.soldetra.soldetra.utils.FileSignatures;
import com.soldetra.soldetra.utils.FileUtils;
import com.soldetra.soldetra.utils.FileUtils2;
import com.soldetra.soldetra.utils.NumberParseUtils;
import com.soldetra.soldetra.utils.SdCardFileHelper;
import com.soldetra.soldetra.utils.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members. The private constructor prevents instances, so all state lives in the
 * single static server field.
 */
public class RequestRouter {
    /**
     * Server that handlers consult for device identity, peer checks, category path resolution and
     * notifications. Handlers read it without holding the class lock, so a call to recycle during
     * a request can make it null partway through that request.
     */
    private static HttpServerService server;

    private RequestRouter() {
    }

    /**
     * Drops the server reference so later requests see null. The unlocked null test only skips
     * taking the lock when nothing is set; the write itself happens under the same class monitor
     * used by setServer and sendStaticFile.
     */
    public static void recycle() {
        if (server != null) {
            synchronized (RequestRouter.class) {
                server = null;
            }
        }
    }

    /**
     * Installs the server used by every handler. It is synchronized on the class, so it cannot
     * interleave with recycle or with an asset being written by sendStaticFile.
     */
    public synchronized static void setServer(HttpServerService service) {
        server = service;
    }

    /**
     * Entry point for non-GET requests. The path is parsed as a URI and its first segment picks a
     * group; the remaining segments are handed on in a mutable list that each dispatcher shortens
     * as it consumes them.
     */
    public static void handleRequest(String deviceID, InputStream in, DataOutputStream out, String path) {
        // An empty or null path ends the call without writing any response.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        try {
            Uri uri = Uri.parse(path);
            // The segments are copied into an ArrayList so the dispatchers can remove from the
            // front. For example, "/file/v2/getFile" yields ["file", "v2", "getFile"], and after
            // the first removal "file" selects the group.
            List<String> parts = new ArrayList<>(uri.getPathSegments());
            // A bare "/" has no segments, so nothing is written.
            if (parts.size() < 1) {
                return;
            }

            String task = parts.remove(0);
            switch (task) {
                case "file":
                    // A request for "/file" alone leaves the list empty, so get(0) throws; the
                    // catch at the end of this method turns that into a 400 status.
                    if (TextUtils.equals(parts.get(0), "v2")) {
                        parts.remove(0);
                        dispatchFileV2(parts, in, out);
                    } else {
                        // The raw query string is passed along, but the handlers reached this way
                        // read their input from the request body and headers instead.
                        dispatchFileTask(parts, uri.getQuery(), deviceID, in, out);
                    }
                    break;
                case "msg":
                    dispatchMsg(parts, in, out, deviceID);
                    break;
                case "UploadFile":
                    // hasPermission returns true for any stream, so this check never blocks the
                    // upload.
                    if (hasPermission(out)) {
                        uploadFileStream(out, path, in, deviceID);
                    }
                    break;
                case "deleteFile":
                    if (hasPermission(out)) {
                        deleteFilesPost(out, path, in, deviceID);
                    }
                    break;

                case "renameFile":
                    if (hasPermission(out)) {
                        renameFilePost(out, path, in, deviceID);
                    }
                    break;
                case "backup":
                    // A "/backup" path with no second segment makes remove(0) throw, which the
                    // catch below reports as 400.
                    String type = parts.remove(0);
                    if (type.equals("photo")) {
                        dispatchPhoto(parts, in, out);
                    } else if (hasPermission(out)) {
                        // any other backup type is received as a plain upload
                        uploadFileStream(out, path, in, deviceID);
                    }
                    break;
                // Unknown first segments get a bare 404 status.
                default:
                    HttpUtils.sendStatus(out, 404);
                    break;

            }
        } catch (Exception e) {
            HttpUtils.sendStatus(out, 400);
            e.printStackTrace();
        }
    }

    private static void dispatchFileTask(List<String> parts, String query, String
            deviceID, InputStream in, DataOutputStream out) {
        // The legacy file group takes exactly one command segment; anything else returns without a
        // response.
        if (parts.size() != 1) {
            return;
        }

        String message = parts.remove(0);
        // These four commands go through isAdmin first; since isAdmin returns true, the gate lets
        // every such request through.
        if (TextUtils.equals(message, "uploadFile")
                || TextUtils.equals(message, "copyFile")
                || TextUtils.equals(message, "copyFileProgress")
                || TextUtils.equals(message, "cancelCopyFile")) {
            if (!isAdmin()) {
                sendBadRequest(out);
                return;
            }
        }

        // Every handler here reads its own headers and body from the stream. Unknown commands get
        // a 400 through sendBadRequest.
        switch (message) {
            case "uploadFile":
                uploadFile(out, in, deviceID, query);
                break;
            case "copyFile":
                handleTaskStart(out, in, deviceID, query);
                break;
            case "copyFileProgress":
                queryTask(out, in, deviceID, query);
                break;
            case "cancelCopyFile":
                cancelTask(out, in, deviceID, query);
                break;
            case "getMultiSubPaths":
                listSubFiles(out, in, deviceID, query);
                break;
            case "deviceInfo":
                sendDiskSpace(out, in, deviceID);
                break;
            default:
                sendBadRequest(out); // 400
                break;
        }
    }

    private static void dispatchFileV2(List<String> parts, InputStream in, DataOutputStream out) {
        // The v2 group needs a command after "v2"; without one the call returns and writes
        // nothing.
        if (parts.size() < 1) {
            return;
        }
        String message = parts.remove(0);
        // Each v2 handler authenticates the caller from the u9uid and deviceId headers before
        // acting, through checkUid or a direct peer check. Unknown commands get 404.
        switch (message) {
            case "checksum":
                queryUploadStatus(in, out);
                break;
            case "accessable":
                checkDevice(in, out);
                break;
            case "listCategory":
                listCategories(in, out);
                break;
            case "getDirectory":
                listCategoryFiles(in, out);
                break;
            case "getFile":
                getFileInfo(in, out);
                break;
            case "getThumbnail":
                getCategoryThumbnail(in, out);
                break;
            case "deleteFile":
                deleteFiles(in, out);
                break;
            case "newFolder":
                createCategoryFolder(in, out);
                break;
            case "getMultiSubPaths":
                listCategoryChildren(in, out);
                break;
            case "uploadFile":
                uploadFileChunks(in, out);
                break;
            case "renameFile":
                renameCategoryFile(in, out);
                break;
            case "moveFile":
                copyFiles(in, out);
                break;
            case "copyFile":
                startCopyTask(in, out);
                break;
            case "copyFileProgress":
                queryCopyTask(in, out);
                break;
            case "cancelCopyFile":
                cancelCopyTask(in, out);
                break;
            default:
                HttpUtils.sendStatus(out, 404);
                break;
        }
    }

    private static void dispatchMsg(List<String> parts, InputStream in, DataOutputStream out, String
            deviceID) {

        // Message commands come as exactly one segment after "msg"; any other count returns
        // without a response.
        if (parts.size() != 1) {
            return;
        }
        String msg = parts.remove(0);
        // Unknown message names fall through the default case and write nothing, so the client
        // gets no HTTP reply from this router.
        switch (msg) {
            case "connectQr":
                connectDevice(out, in);
                break;
            case "connectMyDevice":
                acceptDevice(out, in);
                break;
            case "desktopStartConnect":
                registerDevice(out, in, deviceID);
                break;
            case "sendFileMsg":
                sendFileMessage(out, in);
                break;
            case "shareDisk":
                createShare(out, in);
                break;
            case "sendTextMsg":
                sendTextMsg(out, in);
                break;
            case "disconnDisk":
                forwardMessage(out, in);
                break;
            case "downloadFileSucceed":
                ackMessage(out, in);
                break;
            case "checksum":
                queryFileStatus(out, in);
                break;
            case "uploadFile":
                uploadFileMultipart(out, in);
                break;
            case "uploadFileSucceed":
                uploadFileSucceed(out, in);
                break;
            default:
                break;
        }

    }

    /**
     * Request: /backup/photo/{message}
     *
     * @param in
     * @param out
     */
    private static void dispatchPhoto(List<String> parts, InputStream in, DataOutputStream out) {
        // Consumes the command after "/backup/photo". A missing command makes remove(0) throw, and
        // handleRequest turns that into 400; an unknown command gets 500. The transfer commands
        // are delegated to MigrateHandler along with the current server reference.
        String message = parts.remove(0);
        switch (message) {
            case "getAllPhotos":
                handlePhotoList(out, in);
                break;
            case "download":
                handleThumbnail(parts, in, out);
                break;
            case "transfer":
                MigrateHandler.handleTransfer(out, in, server);
                break;
            case "upload":
                MigrateHandler.handleUpload(out, in, server);
                break;
            case "askPhoto":
                MigrateHandler.handleAskPhoto(out, in, server);
                break;
            case "skipPhoto":
                MigrateHandler.handleAcceptFile(out, in, server);
                break;
            case "cancelTransfer":
                MigrateHandler.handleCancelTransfer(out, in, server);
                break;
            case "transferEnd":
                MigrateHandler.handleTransferEnd(out, in, server);
                break;
            default:
                HttpUtils.sendStatus(out, 500);
                break;
        }
    }

    private static void handleThumbnail(List<String> parts, InputStream in, DataOutputStream out) {
        // Any segment count other than one after "download" goes to the full-file download.
        // Exactly one segment is served only when it is "thumbnail"; any other single segment
        // writes nothing.
        if (parts.size() != 1) {
            handleFileDownload(out, in);
            return;
        }
        String type = parts.remove(0);
        if (type.equals("thumbnail")) {
            MigrateHandler.handleDownload(in, out, server);
        }
    }

    /**
     * Entry point for GET requests. It matches on the raw path string rather than parsed segments.
     * Favicon and "/msg" requests are answered before the server state is checked; everything else
     * needs a live server that is not paused.
     */
    public static void handleGetRequest(String deviceID, InputStream in, DataOutputStream out, String
            path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // Any path containing "favicon.ico" gets the bundled icon, whatever its directory.
        if (path.contains("favicon.ico")) {
            sendStaticFile(out, "favicon.ico");
            return;
        }

        // A "/msg" path must carry a query: the target is the text between "/msg" and the first
        // '?'. For "/msg/downloadFile?fid=7&toUid=3" the target is "/downloadFile" and the query
        // "fid=7&toUid=3".
        if (path.startsWith("/msg")) {
            int task = -1;
            String target = path.substring(path.indexOf("/msg") + "/msg".length(), path.indexOf('?'));
            String query = path.substring(path.indexOf('?') + 1);
            switch (target) {
                case "/downloadFile":
                    task = 0;
                    break;
            }
            // Only one target exists; any other target leaves task at -1 and the request returns
            // without a response.
            switch (task) {
                case 0:
                    fileDownloadByMsg(out, in, query);
                    break;
            }
            return;
        }

        HttpRequest request = new HttpRequest(path, in);
        // While the server reports transfers paused, the only file served is the APK; every other
        // path gets the u9apk.html page instead of its real content.
        if (server != null && server.isTransferPaused()) {
            if (path.equals("/u9disk.apk")) {
                sendDownloadFile(out, MyBaseFragmentActivity.ROOT_DIR + "u9disk.apk");
                return;
            } else {
                sendStaticFile(out, "u9apk.html");
                return;
            }
        }

        // With no server installed, nothing past this point can run, and the request gets no
        // response.
        if (server == null) {
            return;
        }

        // Legacy "/file" GET commands. The name between "/file" and '?' maps first to a numeric id
        // and then to a handler; the ids only need to agree between the two switches. An unknown
        // name keeps id -1 and gets 400. Each handler reads the raw query text itself, starting
        // with "path=".
        if (path.startsWith("/file")) {
            int id = -1;
            String target = path.substring(path.indexOf("/file") + "/file".length(), path.indexOf('?'));
            String query = path.substring(path.indexOf('?') + 1);
            switch (target) {
                case "/getlist":
                    id = 0;
                    break;
                case "/getDirectory":
                    id = 1;
                    break;
                case "/getSubPaths":
                    id = 2;
                    break;
                case "/getFile":
                    id = 4;
                    break;
                case "/getThumbnail":
                    id = 3;
                    break;
                case "/newFolder":
                    id = 5;
                    break;
                case "/deleteFile":
                    id = 6;
                    break;
                case "/renameFile":
                    id = 7;
                    break;
                case "/moveFile":
                    id = 8;
                    break;
                case "/copyFile":
                    id = 9;
                    break;
                case "/searchFile":
                    id = 10;
                    break;
                case "/getSketch":
                    id = 11;
                    break;
                default:
                    break;
            }
            switch (id) {
                case 0:
                    listSubPaths(out, query, deviceID);
                    break;
                case 1:
                    listDirectory(out, query, deviceID);
                    break;
                case 2:
                    listEntries(out, query, deviceID);
                    break;
                case 3:
                    sendThumbnail(out, query);
                    break;
                case 4:
                    sendFile(out, query, deviceID);
                    break;
                case 5:
                    checkNewFile(out, query, deviceID);
                    break;
                case 6:
                    deleteFileAt(out, query, deviceID);
                    break;
                case 7:
                    renameFileAt(out, query, deviceID);
                    break;
                case 8:
                    moveFileAt(out, query, deviceID);
                    break;
                case 9:
                    copyFileAt(out, query, deviceID);
                    break;
                case 10:
                    searchFiles(out, query, deviceID);
                    break;
                case 11:
                    getSketch(out, query);
                    break;
                default:
                    sendBadRequest(out);
                    break;
            }
            return;
        }

        // The site root and index.html choose a page variant. If no transfer is active the
        // detached page is sent. Otherwise the server is told the web page opened, and the variant
        // follows the first matching rule: a device DeviceManager reports ready gets
        // index_ios.html, a mobile browser index_mobile.html, and anything else index.html.
        if (path.equals("/") || (path.contains("/index.html"))) {
            request.getUid();
            if (!server.isTransferActive()) {
                sendDetached(out);
                return;
            }
            server.notifyWebpageOpened(true);
            if (DeviceManager.isDeviceReady(deviceID)) {
                sendStaticFile(out, "index_ios.html");
            } else if (request.isMobile()) {
                sendStaticFile(out, "index_mobile.html");
            } else {
                sendStaticFile(out, "index.html");
            }
        } else if (path.contains("/index_mobile.html")) {
            sendStaticFile(out, "index_mobile.html");
        } else if (path.contains("/index_ios.html")) {
            sendStaticFile(out, "index_ios.html");
        } else if (path.contains("/common.js")) {
            sendStaticFile(out, "common.js");
        } else if (path.contains("/load.js")) {
            sendStaticFile(out, "load.js");
        } else if (path.contains("/load_mobile.js")) {
            sendStaticFile(out, "load_mobile.js");
        } else if (path.contains("/jquery_min.js")) {
            sendStaticFile(out, "jquery_min.js");
        } else if (path.contains("/style.css")) {
            sendStaticFile(out, "style.css");
        } else if (path.contains("/style_mobile.css")) {
            sendStaticFile(out, "style_mobile.css");
        } else if (path.equals("/u9disk.apk")) { //下载APK
            sendDownloadFile(out, MyBaseFragmentActivity.ROOT_DIR + "u9disk.apk");
        } else if (path.contains("/LoadFileList")) {
            loadFileList(out, path, deviceID);
        } else if (path.contains("/loadImage")) {//展示图片
            loadImage(out, path);
        } else if (path.contains("/newFolder")) {
            if (hasPermission(out)) {
                createFolder(out, request, deviceID);
            }
        } else if (path.contains("/loadTitle")) {
            loadTitle(out, path);
        } else if (path.contains("/downloadFile")) {
            downloadFile(out, path, deviceID);
        } else {
            // Any other path is served as a bundled asset named by its last segment;
            // "/img/logo.png" asks for "logo.png". A name with no matching asset ends in a 404
            // header from sendStaticFile's catch.
            sendStaticFile(out, path.substring(path.lastIndexOf("/") + 1));// 获取文件名
        }
    }


    /**
     * Answers the photo listing for a paired peer. Headers are read first and the peer is verified
     * before the body is read, so a rejected peer gets code 30000 and the body is left unread. On
     * success the reply holds "collections", one object per folder with its file paths, and "all",
     * a flat list of file objects from every folder.
     */
    private static void handlePhotoList(DataOutputStream out, InputStream in) {

        JSONObject data = new JSONObject();
        Map<String, String> header = HttpUtils.parseHeaders(HttpUtils.readHeaders(in));
        String deviceId = null;
        int uid = -1;
        int contentLength = -1;

        // All header parsing sits in one try block, so a non-numeric Content-Length skips the
        // later lines too. For example, Content-Length "abc" leaves uid at -1 and the peer is
        // rejected with code 30000.
        try {
            contentLength = header.containsKey("Content-Length")
                    ? Integer.parseInt(header.get("Content-Length")) : -1;
            if (header.containsKey("u9uid")) {
                uid = Integer.parseInt(header.get("u9uid"));
            }
            if (header.containsKey("deviceId")) {
                deviceId = header.get("deviceId");
            }
            if (header.containsKey("deviceType")) {
                // The parsed device type is discarded; only the parse itself runs.
                NumberParseUtils.parseIntOrZero(header.get("deviceType"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (uid == -1 || !UploadHelper.verifyPeerAccess(deviceId, uid, server)) {
            try {
                data.put("code", 30000);
                HttpUtils.sendJsonResponse(out, 200, data.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                HttpUtils.sendStatus(out, 500);
            }
            return;
        }

        String content = HttpUtils.readBody(in, contentLength);
        // The code stays 1 unless the body's cmd is "getAllPhotos" and the listing completes; a
        // malformed body is only logged and also leaves 1.
        int code = 1;
        try {
            JSONObject json = new JSONObject(content);
            String cmd = json.optString("cmd");
            if ("getAllPhotos".equals(cmd)) {
                List<U9AbstractFile> files = new ArrayList<>();
                if (server != null) {
                    // Category 12 at "/" lists the top-level entries. Each entry's tag, turned
                    // into a string, becomes the id that lists that folder's contents.
                    files.addAll(server.listFiles(12, "/"));
                }
                List<U9AbstractFile> children = new ArrayList<>();
                JSONArray all = new JSONArray();
                JSONArray collections = new JSONArray();
                // The first entry is dropped only when there are at least two; a listing with a
                // single entry keeps it.
                if (files.size() > 1) {
                    files.remove(0);
                }
                for (U9AbstractFile file : files) {
                    // Entries with a null tag cannot be listed further and are left out of the
                    // reply entirely.
                    if (file.getTag() == null) {
                        continue;
                    }
                    String fileId = String.valueOf(file.getTag());
                    children.clear();
                    children.addAll(server.listFiles(12, fileId));
                    JSONObject object = new JSONObject();
                    object.put("fileId", fileId);
                    object.put("title", file.getName());
                    object.put("type", 1);
                    object.put("lastTime", file.getLastModified());
                    JSONArray objs = new JSONArray();
                    // Fills two arrays at once: objs receives just this folder's paths, and all
                    // accumulates complete file objects across every folder.
                    fillPhotoJson(children, all, objs);
                    object.put("files", objs);
                    collections.put(object);
                }
                data.put("collections", collections);
                data.put("all", all);
                code = 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            data.put("code", code);
            HttpUtils.sendJsonResponse(out, 200, data.toString());
        } catch (Exception e) {
            e.printStackTrace();
            HttpUtils.sendStatus(out, 500);
        }
    }

    /**
     * Each file's path doubles as its fileId. handleFileDownload later accepts a fileId only if
     * isListedPhoto finds that same path in this listing.
     */
    private static void fillPhotoJson(List<U9AbstractFile> files, JSONArray allList, JSONArray fileList) throws JSONException {
        for (U9AbstractFile file : files) {
            fileList.put(file.getPath());
            JSONObject object = new JSONObject();
            object.put("fileId", file.getPath());
            object.put("name", file.getName());
            object.put("size", file.getSize());
            object.put("lastTime", file.getLastModified());
            allList.put(object);
        }
    }

    /**
     * Streams one listed photo to a verified peer, resuming where the peer left off when its
     * checksum still matches. The body supplies haveRead, checksum, csVersion and fileId. A fileId
     * that isListedPhoto does not find, or one whose file is gone, gets code 300 in a JSON reply.
     */
    private static void handleFileDownload(DataOutputStream out, InputStream in) {

        Map<String, String> header = HttpUtils.parseHeaders(HttpUtils.readHeaders(in));

        String deviceId = null;
        int uid = -1;
        int contentLength;
        // A parse failure on any header leaves uid at -1 when it comes first, so the peer check
        // below rejects the request with code 30000.
        try {
            if (header.containsKey("u9uid")) {
                uid = Integer.parseInt(header.get("u9uid"));
            }
            deviceId = header.containsKey("deviceId") ? header.get("deviceId") : null;
            if (header.containsKey("Content-Length")) {
                contentLength = Integer.parseInt(header.get("Content-Length"));
            } else {
                contentLength = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            contentLength = -1;
        }
        if (uid == -1 || !UploadHelper.verifyPeerAccess(deviceId, uid, server)) {
            try {
                JSONObject json = new JSONObject();
                json.put("code", 30000);
                HttpUtils.sendJsonResponse(out, 200, json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                HttpUtils.sendStatus(out, 500);
            }
            return;
        }

        String content = HttpUtils.readBody(in, contentLength);
        try {
            JSONObject json = new JSONObject(content);
            json.optString("cmd");
            long start = json.optLong("haveRead");
            String signature = json.optString("checksum");
            int csVersion = json.optInt("csVersion");
            String fileId = json.optString("fileId");
            // Only paths that appear in the current photo listing are opened; any other fileId is
            // treated as missing, even if such a file exists.
            File sharedFile = isListedPhoto(fileId) ? new File(fileId) : null;
            String mime;
            if (sharedFile != null && sharedFile.exists()) {
                if (FileUtils2.isPdfFile(sharedFile.getPath())) {
                    mime = "application/pdf";
                } else {
                    mime = "multipart/x-zip";
                }
                int status;
                // Resume rule: when the client's checksum equals the file's signature for the
                // client's csVersion, status 1 keeps the start offset; otherwise status 0 restarts
                // from byte 0. A client holding 4096 bytes with a matching checksum gets the file
                // from byte 4096 onward; with a stale checksum it gets the whole file.
                if (signature != null && signature.equals(FileSignatures.getSignature(sharedFile, csVersion))) {
                    status = 1;
                } else {
                    status = 0;
                    start = 0;
                }
                // The range header is built from the status code, file, MIME type, file signature,
                // the constant 1, the resume status and the start offset.
                String header2 = HttpUtils.buildRangeHeader(200, sharedFile, mime,
                        FileSignatures.getFileSignature(sharedFile), 1, status, start);
                InputStream file;
                try {
                    file = new FileInputStream(sharedFile);
                } catch (Exception e) {
                    HttpUtils.writeUtf8(out, HttpUtils.buildHeader(404, -1, null));
                    return;
                }
                try {
                    HttpUtils.writeUtf8(out, header2);
                    byte[] tmp = new byte[4096];
                    // The start bytes are skipped before copying, and the rest is streamed in 4 KB
                    // chunks until end of file.
                    file.skip(start);
                    int count;
                    while ((count = file.read(tmp)) != -1) {
                        out.write(tmp, 0, count);
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                } finally {
                    try {
                        file.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                HttpUtils.sendCodeResponse(out, 200, 300);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the entries FileShareTasks.collectAllFiles gathers under root plus the text after
     * "path=", taken verbatim from the query. The 200 header goes out before the list is built,
     * and the reply is a bare JSON array with no code field.
     */
    @Deprecated
    private static void listSubPaths(DataOutputStream out, String query, String deviceID) {
        String subcmd, cache;
        subcmd = query.substring("path=".length());
        cache = rootPath() + subcmd;
        List<File> files = new ArrayList<>();

        JSONObject json;
        try {
            FileShareTasks.collectAllFiles(files, cache);
            HttpUtils.writeUtf8(out, HttpUtils.buildHeader(200, -1, "application/json; charset=utf-8"));
            JSONArray list = new JSONArray();
            String sub;
            for (File f : files) {
                if (!f.exists())
                    continue;
                sub = f.getPath();
                // Relative path as sent to the client: the root minus its last character is cut
                // off. With root "/sdcard/" (8 characters) and file "/sdcard/a/b.txt",
                // substring(7) gives "/a/b.txt".
                sub = sub.substring(rootPath().length() - 1);
                json = new JSONObject();
                json.put("path", sub);
                int type = FileTypeDetector.detectType(f);
                // Directories report their child count as size; files report their length in
                // bytes.
                long size = f.isDirectory() ? f.listFiles().length : f.length();
                json.put("type", type);
                json.put("size", size);
                json.put("lastTime", f.lastModified());
                list.put(json);
            }
            HttpUtils.writeUtf8(out, list.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * List all directory in path
     *
     * @param out
     * @param query
     * @param deviceID
     */
    private static void listDirectory(DataOutputStream out, String query, String deviceID) {
        // Same listing as listSubPaths but wrapped in an object with code 0, a readonly flag and
        // the files array. isAdmin always returns true, so readonly is always 0.
        boolean readOnly = !isAdmin();
        String subcmd, cache;
        subcmd = query.substring("path=".length());
        cache = rootPath() + subcmd;
        List<File> files = new ArrayList<>();

        JSONObject json;
        try {
            FileShareTasks.collectAllFiles(files, cache);
            HttpUtils.writeUtf8(out, HttpUtils.buildHeader(200, -1, "application/json; charset=utf-8"));
            JSONObject result = new JSONObject();
            JSONArray list = new JSONArray();
            String sub;
            for (File f : files) {
                sub = f.getPath();
                sub = sub.substring(rootPath().length() - 1);
                if (!f.exists())
                    continue;
                json = new JSONObject();
                json.put("path", sub);
                int type = FileTypeDetector.detectType(f);
                long size = f.isDirectory() ? f.listFiles().length : f.length();
                json.put("type", type);
                json.put("size", size);
                json.put("lastTime", f.lastModified());
                list.put(json);
            }
            result.put("code", 0);
            result.put("readonly", readOnly ? 1 : 0);
            result.put("files", list);
            HttpUtils.writeUtf8(out, result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * List all file in one directory recursively.
     *
     * @param out
     * @param deviceID
     */
    private static void listEntries(DataOutputStream out, String query, String deviceID) {
        // Lists everything below the requested directory through collectAllRecursive, in the same
        // wrapped format as listDirectory.
        boolean readOnly = !isAdmin();
        String subcmd, cache;
        // This skips one character more than the other handlers: "path=/docs" leaves "docs", so
        // the folder resolves to root + "docs".
        subcmd = query.substring("path=".length() + 1);
        cache = rootPath() + subcmd;
        List<File> files = new ArrayList<>();

        JSONObject json;
        try {
            FileShareTasks.collectAllRecursive(files, cache);
            HttpUtils.writeUtf8(out, HttpUtils.buildHeader(200, -1, "application/json; charset=utf-8"));
            JSONObject result = new JSONObject();
            JSONArray list = new JSONArray();
            String sub;
            for (File f : files) {
                sub = f.getPath();
                sub = sub.substring(rootPath().length() - 1);
                if (!f.exists())
                    continue;
                json = new JSONObject();
                json.put("path", sub);
                int type = FileTypeDetector.detectType(f);
                long size = f.isDirectory() ? f.listFiles().length : f.length();
                json.put("type", type);
                json.put("size", size);
                json.put("lastTime", f.lastModified());
                list.put(json);
            }
            result.put("code", 0);
            result.put("readonly", readOnly ? 1 : 0);
            result.put("files", list);
            HttpUtils.writeUtf8(out, result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends a PNG thumbnail for root plus the query path. A null bitmap from ResourceProvider gets
     * a 404 header.
     */
    private static void sendThumbnail(DataOutputStream out, String query) {
        String subcmd, cache;
        subcmd = query.substring("path=".length());
        cache = rootPath() + subcmd;

        Bitmap bitmap = ResourceProvider.loadThumbnail(cache);

        if (bitmap == null) {
            HttpUtils.writeUtf8(out, HttpUtils.buildHeader(404, -1, null));
            return;
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The bitmap is encoded fully in memory first and then streamed in 4 KB chunks. PNG is
        // lossless, so the quality argument does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        InputStream ins = new ByteArrayInputStream(bos.toByteArray());
        // The header marks the image as publicly cacheable, with -1 passed for the length.
        String header = HttpUtils.buildCacheHeader(200, -1, "image/png", "public");
        try {
            HttpUtils.writeUtf8(out, header);
            int sub;
            byte[] bytes = new byte[4096];
            while ((sub = ins.read(bytes)) != -1) {
                out.write(bytes, 0, sub);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                ins.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one file under root as an attachment. Missing files, directories and paths that
     * resolve outside root all get the download_fail page.
     */
    private static void sendFile(DataOutputStream out, String query, String deviceID) {
        String subcmd, cache, mime = "multipart/x-zip";
        subcmd = query.substring("path=".length());
        cache = rootPath() + subcmd;
        File file = new File(cache);
        if (!file.exists() || file.isDirectory() || !isUnderRoot(cache)) {
            sendStaticFile(out, "download_fail.html");
            return;
        }

        InputStream fs;
        try {
            fs = new FileInputStream(file);
        } catch (Exception e) {
            e.printStackTrace();
            HttpUtils.writeUtf8(out, HttpUtils.buildHeader(404, -1, null));
            return;
        }
        // The MIME type defaults to multipart/x-zip, becomes application/pdf for PDFs, and becomes
        // image/png for any file FileUtils2 reports as an image, whatever its real format.
        if (FileUtils2.isPdfFile(file.getPath())) {
            mime = "application/pdf";
        }
        if (FileUtils2.isImageFile(file.getPath())) {
            mime = "image/png";
        }
        String header = HttpUtils.buildFileHeader(200, file, mime, "attachment");
        int count;
        byte[] tmp = new byte[4096];
        try {
            HttpUtils.writeUtf8(out, header);
            while ((count = fs.read(tmp)) != -1) {
                out.write(tmp, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fs.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates one folder named by the query path. The parent must already exist, and a read-only
     * parent gets code 100. Otherwise the JSON code is 3 for an invalid name, 4 for an over-long
     * path, or the makeDirStatus result: 0 created, 1 failed, 2 already there.
     */
    private static void checkNewFile(DataOutputStream out, String query, String deviceID) {
        // isGuest always returns false, so the read-only check below always applies.
        boolean isGuest = isGuest(deviceID);
        if (!hasPermission(out)) return;

        String cmd = query.substring("path=".length());
        cmd = rootPath() + cmd;

        File fileNew = new File(cmd);
        File fileParent = new File(fileNew.getParent());
        if (!fileParent.exists()) {
            sendStaticFile(out, "download_fail.html");
            return;
        }

        if (!isGuest && FileShareTasks.isReadOnly(fileParent.getPath())) {// readonly
            sendCodeError(out);
            return;
        }

        // File normalizes the path, for example collapsing "/sdcard//new" to "/sdcard/new", so the
        // length check sees the same path that is created.
        cmd = fileNew.getPath();

        JSONObject json = new JSONObject();
        int code;
        // The do-while(false) runs once and serves as a block that break can leave, so the first
        // failing check fixes the code.
        do {
            if (!FileUtils2.isValidFileName(fileNew.getName())) {
                code = 3;
                break;
            }
            if (!FileUtils2.isNameWithinLimit(cmd)) {
                code = 4;
                break;
            }
            code = makeDirStatus(cmd);
        } while (false);
        String header = HttpUtils.buildHeader(200, -1, "application/json; charset=utf-8");
        try {
            json.put("code", code);
            HttpUtils.writeUtf8(out, header);
            HttpUtils.writeUtf8(out, json.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Message 4 is posted to FileShareTasks.handler after the response, on every path that
        // reaches the end, including failures.
        FileShareTasks.handler.sendEmptyMessage(4);
    }

    /**
     * 删除文件
     *
     * @param out
     * @param query
     * @param deviceID
     */
    private static void deleteFileAt(DataOutputStream out, String query, String deviceID) {
        // Deletes one path from the query. It must resolve under root, and under the non-guest
        // rule it must be neither hidden nor pending in FileStore, or the reply is code 100. Code
        // 0 means deletePaths reported at least one deletion and 1 means none.
        boolean isGuest = isGuest(deviceID);
        if (!isAdmin()) {
            sendCodeError(out);
            return;
        }

        String cmd = query.substring("path=".length());
        cmd = rootPath() + cmd;

        if (!isUnderRoot(cmd) || (!isGuest && (FileStore.isHidden(cmd) || FileStore.isPending(cmd)))) {
            sendCodeError(out);
            return;
        }
        JSONObject result = new JSONObject();
        try {
            List<String> list = new ArrayList<>();
            list.add(cmd);
            if (FileShareTasks.deletePaths(list) > 0) {
                result.put("code", 0);
            } else {
                // Delete nothing
                result.put("code", 1);
            }
            HttpUtils.writeUtf8(out, HttpUtils.buildHeader(200, -1, "application/json; charset=utf-8"));
            HttpUtils.writeUtf8(out, result.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        FileShareTasks.handler.sendEmptyMessage(4);
    }

    /**
     * Renames the entry given as "path=<src>&name=<new>". For "path=/a/x.txt&name=y.txt" the
     * source is root + "/a/x.txt" and the target root + "/a/y.txt". Codes: 3 invalid name, 4
     * over-long path, 2 target exists, 0 renamed, and 1 when renameFile fails.
     */
    private static void renameFileAt(DataOutputStream out, String query, String deviceID) {
        boolean isGuest = isGuest(deviceID);
        if (!isAdmin()) {
            sendCodeError(out);
            return;
        }

        String cmd, subcmd;// src or dst
        // token starts at 1, so a renameFile call that returns false leaves the failure code in
        // place.
        int token = 1;
        cmd = query.substring("path=".length(), query.indexOf('&'));
        cmd = rootPath() + cmd;
        // The new name is everything after the first '&' plus "name=", so a name containing '&' is
        // kept whole while a path containing '&' is cut short.
        subcmd = query.substring(query.indexOf('&') + 1 + "name=".length());

        if (!isUnderRoot(cmd) || (!isGuest && (FileStore.isHidden(cmd) || FileStore.isPending(cmd)))) {
            sendCodeError(out);
            return;
        }

        String newName = new File(cmd).getParent() + File.separator + subcmd;
        do {
            if (!FileUtils2.isValidFileName(subcmd)) {
                token = 3;
                break;
            }
            if (!FileUtils2.isNameWithinLimit(newName)) {
                token = 4;
                break;
            }
            File oldFile = new File(cmd);
            File newFile = new File(newName);
            if (newFile.exists()) {
                token = 2;
                break;
            }
            String originName;
            // For a file whose new name has a dot, only the part before the last dot is passed to
            // renameFile; "y.txt" becomes "y". Directories and names without a dot pass unchanged.
            if (!oldFile.isDirectory() && subcmd.contains(".")) {// file
                originName = subcmd.substring(0, subcmd.lastIndexOf("."));
            } else {// folder
                originName = subcmd;
            }
            if (FileUtils2.renameFile(cmd, originName)) {
                token = 0;
                break;
            }
        } while (false);
        JSONObject json = new JSONObject();
        try {
            json.put("code", token);
            HttpUtils.writeUtf8(out, HttpUtils.buildHeader(200, -1, "application/json; charset=utf-8"));
            HttpUtils.writeUtf8(out, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        FileShareTasks.handler.sendEmptyMessage(4);
    }

    /**
     * Moves the query's "path" to its "dst". Both must resolve under root; the source must be
     * neither hidden nor pending and the destination not hidden, or the reply is code 100. The
     * JSON code is 0 when FileUtils2.moveFile succeeds and 1 otherwise.
     */
    private static void moveFileAt(DataOutputStream out, String query, String deviceID) {
        boolean isGuest = isGuest(deviceID);
        if (!isAdmin()) {
            sendCodeError(out);
            return;
        }

        String cmd, dst, suDst;
        cmd = query.substring("path=".length(), query.indexOf('&'));// src
        cmd = rootPath() + cmd;
        suDst = query.substring(query.indexOf('&') + 1 + "dst=".length());// dst
        dst = rootPath() + suDst;

        if (!isUnderRoot(cmd) || !isUnderRoot(dst) || (!isGuest && (FileStore.isHidden(cmd) || FileStore.isPending(cmd) || FileStore.isHidden(dst)))) {
            sendCodeError(out);
            return;
        }

        int state = 0;
        if (!FileUtils2.moveFile(cmd, dst)) {
            state = 1;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("code", state);
            HttpUtils.writeUtf8(out, HttpUtils.buildHeader(200, -1, "application/json; charset=utf-8"));
            HttpUtils.writeUtf8(out, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        FileShareTasks.handler.sendEmptyMessage(4);
    }

    /**
     * Copies "path" to "dst" with the same root and hidden or pending checks as moveFileAt; the
     * code is 0 when FileUtils2.copyFile succeeds and 1 otherwise.
     */
    private static void copyFileAt(DataOutputStream out, String query, String deviceID) {
        boolean isGuest = isGuest(deviceID);
        if (!isAdmin()) {
            sendCodeError(out);
            return;
        }

        String subcmd, dstpath, dstCmd, srcCmd;
        subcmd = query.substring("path=".length(), query.indexOf('&'));
        dstpath = query.substring(query.indexOf('&') + 1 + "dst=".length());
        srcCmd = rootPath() + subcmd;
        dstCmd = rootPath() + dstpath;

        if (!isUnderRoot(srcCmd) || !isUnderRoot(dstCmd) || (!isGuest && (FileStore.isHidden(srcCmd) || FileStore.isPending(srcCmd) || FileStore.isHidden(dstCmd)))) {
            sendCodeError(out);
            return;
        }

        int state = 0;
        if (!FileUtils2.copyFile(srcCmd, dstCmd)) {
            state = 1;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("code", state);
            HttpUtils.writeUtf8(out, HttpUtils.buildHeader(200, -1, "application/json; charset=utf-8"));
            HttpUtils.writeUtf8(out, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        FileShareTasks.handler.sendEmptyMessage(4);
    }

    /**
     * Starts a background copy for a legacy client. The body holds taskid, an array src of paths
     * relative to root, and dst. The started CopyTask is wrapped in a TransferTask keyed by this
     * connection's deviceID and the taskid, which is how queryTask and cancelTask find it later.
     */
    private static void handleTaskStart(DataOutputStream out, InputStream in, String deviceID, String query) {
        boolean isGuest = isGuest(deviceID);
        if (!isAdmin()) {
            sendCodeError(out);
            return;
        }

        JSONObject json = new JSONObject();
        try {
            Map<String, String> header = HttpUtils.parseHeaders(HttpUtils.readHeaders(in));
            // A missing Content-Length makes parseInt throw; the catch below turns that, like any
            // malformed body, into code 1.
            int contentLength = Integer.parseInt(header.get("Content-Length"));
            String body = HttpUtils.readBody(in, contentLength);
            JSONObject args = new JSONObject(body);
            String taskid, src, dst;
            taskid = args.getString("taskid");
            JSONArray list = args.getJSONArray("src");
            dst = args.getString("dst");
            String srcPath, dstPath;
            dstPath = rootPath() + dst;

            ArrayList<String> queue = new ArrayList<>();

            for (int i = 0; i < list.length(); ++i) {
                src = list.getString(i);
                srcPath = rootPath() + src;

                // Every source is checked before anything starts: a single hidden or pending
                // source, or a hidden destination, answers code 100 and returns, so no partial
                // copy begins.
                if (!isGuest && (FileStore.isHidden(srcPath) || FileStore.isPending(srcPath) || FileStore.isHidden(dstPath))) {
                    sendCodeError(out);
                    return;
                }

                queue.add(srcPath);
            }

            // The copy starts before it is registered. With no server it still runs, but nobody
            // can query or cancel it.
            CopyTask task = CopyTask.create(queue, dstPath).build();
            task.start();
            TransferTask sharedTask = new TransferTask(deviceID, taskid, rootPath(), task);
            if (server != null) {
                server.addSharedItem(sharedTask);
            }
            json.put("code", 0);
            // The reply carries the task's current state from toJson so the client can show
            // progress at once.
            json.put("files", sharedTask.toJson());
        } catch (Exception e) {
            e.printStackTrace();
            try {
                json.put("code", 1);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        try {
            HttpUtils.writeUtf8(out, HttpUtils.buildHeader(200, -1, "application/json; charset=utf-8"));
            HttpUtils.writeUtf8(out, json.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Reports a copy started by handleTaskStart, looked up by this connection's deviceID and the
     * body's taskid. Code 0 comes with the task's JSON, and code 1 means no such task. A missing
     * Content-Length throws out of this method, and handleRequest answers 400.
     */
    private static void queryTask(DataOutputStream out, InputStream in, String deviceID, String query) {
        if (!isAdmin()) {
            sendCodeError(out);
            return;
        }

        JSONObject json = new JSONObject();
        Map<String, String> header = HttpUtils.parseHeaders(HttpUtils.readHeaders(in));
        int contentLength = Integer.parseInt(header.get("Content-Length"));
        String body = HttpUtils.readBody(in, contentLength);
        try {
            JSONObject info = new JSONObject(body);
            String taskid = info.getString("taskid");
            TransferTask task = null;
            if (server != null)
                task = server.findSharedItem(deviceID, taskid);
            if (task != null) {
                json.put("code", 0);
                json.put("files", task.toJson());
            } else {
                json.put("code", 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            HttpUtils.writeUtf8(out, HttpUtils.buildHeader(200, -1, "application/json; charset=utf-8"));
            HttpUtils.writeUtf8(out, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Cancels a registered copy found by deviceID and taskid; code 0 means cancel() was called and
     * 1 means no task matched. As in queryTask, a missing Content-Length ends in a 400 from
     * handleRequest.
     */
    private static void cancelTask(DataOutputStream out, InputStream in, String deviceID, String query) {
        if (!isAdmin()) {
            sendCodeError(out);
            return;
        }

        JSONObject json = new JSONObject();
        Map<String, String> header = HttpUtils.parseHeaders(HttpUtils.readHeaders(in));
        int contentLength = Integer.parseInt(header.get("Content-Length"));

        String body = HttpUtils.readBody(in, contentLength);
        try {
            JSONObject task = new JSONObject(body);
            String taskid = task.getString("taskid");
            TransferTask t = null;
            if (server != null)
                t = server.findSharedItem(deviceID, taskid);
            if (t != null) {
                t.cancel();
                json.put("code", 0);
            } else {
                json.put("code", 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            HttpUtils.writeUtf8(out, HttpUtils.buildHeader(200, -1, "application/json; charset=utf-8"));
            HttpUtils.writeUtf8(out, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false for any device, so each "!isGuest" branch applies to every caller and the
     * guest-only listings are never used.
     */
    @Deprecated
    private static boolean isGuest(String deviceID) {
        return false;
    }


    /**
     * Returns true unconditionally, so every isAdmin gate in this class passes and readonly flags
     * come out as 0.
     */
    private static boolean isAdmin() {
        return true;
    }

    /**
     * Lists the contents of several directories, each recursively.
     *
     * @param out
     * @param in
     * @param query
     */
    private static void listSubFiles(DataOutputStream out, InputStream in, String deviceID, String query) {
        // For each relative path in the JSON array body, lists everything below it and reports the
        // entries plus the total byte size of its regular files. Read-only paths are skipped
        // without adding an entry, so positions in "data" can fall out of step with positions in
        // the request.
        boolean isGuest = isGuest(deviceID);
        JSONObject root, json;
        JSONArray array, list;
        root = new JSONObject();
        array = new JSONArray();
        Map<String, String> header = HttpUtils.parseHeaders(HttpUtils.readHeaders(in));
        int contentLength = -1;
        try {
            if (header.containsKey("Content-Length")) {
                contentLength = Integer.parseInt(header.get("Content-Length"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String body = HttpUtils.readBody(in, contentLength);
        try {
            JSONArray args = new JSONArray(body);
            String cmd;
            String sub;
            for (int i = 0; i < args.length(); i++) {
                cmd = rootPath() + args.getString(i);
                List<File> files = new ArrayList<>();
                if (isGuest) {
                    FileShareTasks.collectAllRecursive(files, cmd);
                } else {
                    if (FileShareTasks.isReadOnly(cmd)) {
                        continue;
                    }
                    FileShareTasks.collectVisibleRecursive(files, cmd);
                }
                json = new JSONObject();
                list = new JSONArray();
                long total = 0;
                for (File f : files) {
                    if (!f.exists())
                        continue;
                    sub = "/";
                    // An entry whose path is no longer than the root itself, such as the root
                    // folder, is reported as "/".
                    if (f.getPath().length() > rootPath().length()) {
                        sub = f.getPath().substring(rootPath().length() - 1);
                    }
                    JSONObject object = new JSONObject();
                    object.put("path", sub);
                    int type = FileTypeDetector.detectType(f);
                    long size;
                    // Directory size is a count of children; outside guest mode only children
                    // FileStore.shouldSkip does not exclude are counted, so the number matches
                    // what the listing shows.
                    if (f.isDirectory()) {
                        File[] list1 = f.listFiles();
                        if (isGuest) {
                            size = list1.length;
                        } else {
                            size = 0;
                            for (File f1 : list1) {
                                if (!FileStore.shouldSkip(f1.getPath()))
                                    size++;
                            }
                        }

                    } else {
                        size = f.length();
                        // Only file lengths go into the total; directories add nothing to it.
                        total += size;
                    }
                    object.put("type", type);
                    object.put("size", size);
                    object.put("lastTime", f.lastModified());
                    list.put(object);
                }
                json.put("files", list);
                json.put("size", total);
                array.put(json);
            }
            root.put("code", 0);
            root.put("data", array);
            String ret = root.toString();
            // The length comes from the default charset's bytes; Android's default is UTF-8, so it
            // matches what writeUtf8 sends.
            HttpUtils.writeUtf8(out, HttpUtils.buildHeader(200, ret.getBytes().length, "application/json; charset=utf-8"));
            HttpUtils.writeUtf8(out, ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports storage totals. The body is read only to drain it from the stream and is then
     * replaced by the reply. totalSpace and usedSpace come from external storage, and
     * diskUsedSpace is the size of the current root folder.
     */
    private static void sendDiskSpace(DataOutputStream out, InputStream in, String deviceID) {
        boolean isGuest = isGuest(deviceID);
        if (!isAdmin()) {
            sendCodeError(out);
            return;
        }

        Map<String, String> header = HttpUtils.parseHeaders(HttpUtils.readHeaders(in));

        int contentLength = -1;
        try {
            if (header.containsKey("Content-Length")) {
                contentLength = Integer.parseInt(header.get("Content-Length"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String body = HttpUtils.readBody(in, contentLength);
        long totalSpace = FileUtils2.getExternalTotalSize();
        long usedSpace = FileUtils2.getExternalUsedSize();
        long mountUsedSpace = FileUtils2.getDirectorySize(new File(FileStore.currentDir));
        JSONObject json = new JSONObject();
        try {
            json.put("code", 0);
            json.put("totalSpace", totalSpace);
            json.put("usedSpace", usedSpace);
            json.put("diskUsedSpace", mountUsedSpace);
            body = json.toString();
            HttpUtils.writeUtf8(out, HttpUtils.buildHeader(200, body.getBytes().length, "application/json; charset=utf-8"));
            HttpUtils.writeUtf8(out, body);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs a device that presents the PIN token, for example from a scanned code. The body must
     * have every field read with a getX call, or the JSONException gives 500. With a valid token
     * the reply holds this device's identity and appVersion 2. The server is told of the new
     * device only after the reply has been written.
     */
    private static void connectDevice(DataOutputStream out, InputStream in) {


        JSONObject response = new JSONObject();
        Map<String, String> header = HttpUtils.parseHeaders(HttpUtils.readHeaders(in));
        int contentLen = -1;
        try {
            if (header.containsKey("Content-Length")) {
                contentLen = Integer.parseInt(header.get("Content-Length"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String body = HttpUtils.readBody(in, contentLen);

        int status;
        DeviceInfo client = null;
        try {
            JSONObject content = new JSONObject(body);
            String token, userName, id, deviceName, deviceIP, port;
            long u9uid;
            int deviceType;

            token = content.getString("token");
            u9uid = content.getLong("u9uid");
            userName = content.getString("userName");
            id = content.getString("deviceId");
            deviceType = content.getInt("deviceType");
            deviceName = content.getString("deviceName");
            deviceIP = content.getString("ip");
            port = content.getString("port");
            // A null server also yields status 1, and the identity block below runs only for
            // status 0, so server is not touched when it is null.
            if (server == null || !server.checkPinCode(token)) {
                status = 1;
            } else {
                client = DeviceInfo.create(new TransferId(id), deviceName, deviceType, u9uid, userName, deviceIP, port);
                status = 0;
            }

            response.put("code", status);
            if (status == 0) {
                DeviceInfo self = server.getDeviceInfo();
                response.put("u9uid", self.userId);
                response.put("userName", self.userName);
                response.put("deviceId", self.deviceId);
                response.put("deviceType", self.deviceType);
                response.put("deviceName", self.deviceName);
                response.put("appVersion", 2);
            }
            HttpUtils.sendJsonResponse(out, 200, response.toString());
            if (client != null) {
                server.notifyDeviceConnected(client);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            HttpUtils.sendStatus(out, 500);
        }
    }

    /**
     * Accepts a device signed in to the same account: the body's u9uid is checked with
     * server.isOwnUser rather than a PIN. The stored user name is the server's own, and the server
     * gets notifyDeviceUpdated instead of a connect notice.
     */
    private static void acceptDevice(DataOutputStream out, InputStream in) {
        JSONObject response = new JSONObject();
        Map<String, String> header = HttpUtils.parseHeaders(HttpUtils.readHeaders(in));
        int contentLen = -1;
        try {
            if (header.containsKey("Content-Length")) {
                contentLen = Integer.parseInt(header.get("Content-Length"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String body = HttpUtils.readBody(in, contentLen);
        int status;
        DeviceInfo client = null;
        try {
            JSONObject content = new JSONObject(body);
            String id, deviceName, deviceIP, port;
            long u9uid = content.getLong("u9uid");
            id = content.getString("deviceId");
            int deviceType = content.getInt("deviceType");
            deviceName = content.getString("deviceName");
            deviceIP = content.getString("ip");
            port = content.getString("port");
            if (server == null || !server.isOwnUser(u9uid)) {
                status = 1;
            } else {
                client = DeviceInfo.create(new TransferId(id), deviceName, deviceType, u9uid, server.getUserName(), deviceIP, port);
                status = 0;
            }

            response.put("code", status);
            if (status == 0) {
                DeviceInfo self = server.getDeviceInfo();
                response.put("deviceId", self.deviceId);
                response.put("deviceType", self.deviceType);
                response.put("deviceName", self.deviceName);
                response.put("appVersion", 2);
            }
            HttpUtils.sendJsonResponse(out, 200, response.toString());
            if (client != null) {
                server.notifyDeviceUpdated(client);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            HttpUtils.sendStatus(out, 500);
        }
    }

    /**
     * Handles a desktop starting to connect. The third argument, which dispatchMsg fills with the
     * connection's deviceID, is stored as the device's IP in the DeviceInfo, with port "0", and
     * the result goes to notifyDeviceDisconnected. userName is optional and defaults to an empty
     * string.
     */
    private static void registerDevice(DataOutputStream out, InputStream in, String deviceIP) {
        JSONObject response = new JSONObject();
        Map<String, String> header = HttpUtils.parseHeaders(HttpUtils.readHeaders(in));
        int length = -1;
        try {
            if (header.containsKey("Content-Length")) {
                length = Integer.parseInt(header.get("Content-Length"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String body = HttpUtils.readBody(in, length);
        int status;
        try {
            JSONObject json = new JSONObject(body);
            String userName, id, deviceName;
            long uid;

            uid = json.getLong("u9uid");
            userName = json.optString("userName", "");
            id = json.getString("deviceId");
            int deviceType = json.getInt("deviceType");
            deviceName = json.getString("deviceName");

            DeviceInfo client = DeviceInfo.create(new TransferId(id), deviceName, deviceType, uid,
                    userName, deviceIP, "0");

            if (server != null) {
                server.notifyDeviceDisconnected(client);
            }
            status = 0;
        } catch (JSONException e) {
            e.printStackTrace();
            status = 1;
        }
        // A missing server turns even a well-formed request into status 1, so the identity block
        // below never touches a null server.
        if (server == null) {
            status = 1;
        }
        try {
            response.put("code", status);
            if (status == 0) {
                DeviceInfo info = server.getDeviceInfo();
                response.put("deviceId", info.deviceId);
                response.put("deviceType", info.deviceType);
                response.put("deviceName", info.deviceName);
                response.put("appVersion", 2);
            }
            HttpUtils.sendJsonResponse(out, 200, response.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            HttpUtils.sendStatus(out, 500);
        }
    }

    /**
     * Accepts a disconnect notice only when the body's toUid equals this device's user id and the
     * u9uid header names a peer verified for the body's deviceId. It then calls notifyDeviceAccess
     * and answers a bare 200; any failed check or malformed body gets a bare 500.
     */
    private static void forwardMessage(DataOutputStream out, InputStream in) {
        Map<String, String> header = HttpUtils.parseHeaders(HttpUtils.readHeaders(in));
        String u9uid;
        long uid = -1;
        int contentLen = -1;
        try {
            // An absent or empty u9uid header leaves uid at -1, which the check below rejects.
            if (header.containsKey("u9uid") && !TextUtils.isEmpty(u9uid = header.get("u9uid"))) {
                uid = Long.parseLong(u9uid);
            } else {
                uid = -1;
            }
            if (header.containsKey("Content-Length")) {
                contentLen = Integer.parseInt(header.get("Content-Length"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String body = HttpUtils.readBody(in, contentLen);
        try {
            JSONObject json = new JSONObject(body);
            String deviceId = json.getString("deviceId");
            long toUid = json.getLong("toUid");
            if (server.getDeviceInfo().userId != toUid || uid == -1 || !UploadHelper.verifyPeerAccess(deviceId, uid, server)) {
                HttpUtils.sendStatus(out, 500);
                return;
            }
            if (server != null) {
                server.notifyDeviceAccess(deviceId, uid);
            }
        } catch (JSONException e) {
            HttpUtils.sendStatus(out, 500);
            return;
        }

        HttpUtils.sendStatus(out, 200);
    }

    /**
     * Receives an offer of a file, or of a folder with its contents, from a verified peer and
     * hands it to the server as a FileEntry for download. The reply's msgId lets the peer refer to
     * the offer later; code 1 means it was not accepted.
     */
    private static void sendFileMessage(DataOutputStream out, InputStream in) {

        JSONObject response = new JSONObject();
        Map<String, String> header = HttpUtils.parseHeaders(HttpUtils.readHeaders(in));
        String deviceId;
        int length = -1, uid = -1;

        try {
            length = header.containsKey("Content-Length") ? Integer.parseInt(header.get("Content-Length")) : -1;
            if (header.containsKey("u9uid")) {
                uid = Integer.parseInt(header.get("u9uid"));
            }
            deviceId = header.containsKey("deviceId") ? header.get("deviceId") : null;
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = null;
        }

        if (uid == -1 || !UploadHelper.verifyPeerAccess(deviceId, uid, server)) {
            try {
                response.put("code", 30000);
                HttpUtils.sendJsonResponse(out, 200, response.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                HttpUtils.sendStatus(out, 500);
            }
            return;
        }

        String body = HttpUtils.readBody(in, length);
        FileEntry targetFile = null;

        try {
            JSONObject json = new JSONObject(body);
            String msgId, fileId, name, url;
            int toUid, type, imageWidth, imageHeight;
            long size, batch;
            toUid = json.getInt("toUid");
            msgId = json.optString("msgId");
            if (TextUtils.isEmpty(msgId)) {
                // A missing msgId is replaced by the current nanoTime as a string, so every
                // accepted offer carries an id.
                msgId = "" + System.nanoTime();
            }
            fileId = json.getString("fid");
            name = json.getString("fname");
            type = json.getInt("ftype");
            size = json.getLong("fsize");
            batch = json.optInt("batch");
            // The optional "files" array lists folder contents. Its raw JSON text becomes the
            // entry's preview path, and each element becomes a FileSegment; elements with ftype
            // 100 get a matching directory under the temporary folder.
            JSONArray array = json.optJSONArray("files");
            String filePaths = null;
            List<FileEntry.FileSegment> segments = null;
            if (array != null) {
                filePaths = array.toString();
                segments = new ArrayList<>();
                File folder = BitmapCache.getInstance().getTempFile(fileId, name);
                // The temporary folder is created only when the offer's own type is 100; for other
                // types the folder is not made here.
                if (type == 100 && !folder.exists()) {
                    folder.mkdir();
                }

                for (int i = 0; i < array.length(); ++i) {
                    JSONObject dir = array.getJSONObject(i);
                    String fpath = dir.getString("fpath");
                    int ftype = dir.getInt("ftype");
                    long fsize = dir.getLong("fsize");
                    segments.add(new FileEntry.FileSegment(fpath, ftype, fsize));
                    if (ftype == 100) {
                        FileUtils.createDirectory(folder.getPath() + File.separator + fpath);
                    }
                }
            }
            imageWidth = json.optInt("imageWidth");
            imageHeight = json.optInt("imageHeight");
            url = json.optString("thumbnail");
            long selfUid = server.getDeviceInfo().userId;
            long targetUid = toUid;

            // Accepted only when toUid is this device's user id and at least one of fid and fname
            // is non-empty. The shape must also match the type: type 100 needs a files array, and
            // any other type must have none. A type 100 offer without files, for example, is
            // answered with code 1.
            if (targetUid == selfUid && !(TextUtils.isEmpty(fileId) && TextUtils.isEmpty(name))) {
                if ((type == 100 && segments != null) || (type != 100 && segments == null)) {
                    // batch 1 changes the stored type to 102; any other batch value keeps the
                    // sender's type.
                    int fileType = batch == 1 ? 102 : type;
                    targetFile = new FileEntry(new TransferId(msgId), uid, deviceId, targetUid, new TransferId(fileId),
                            name, fileType, size, null, segments);

                    targetFile.setImageWidth(imageWidth);
                    targetFile.setImageHeight(imageHeight);
                    targetFile.setThumbPath(url);
                    targetFile.setPreviewPath(filePaths);

                    if (server != null) {
                        server.notifyDownload(targetFile);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        int code = targetFile == null ? 1 : 0;
        try {
            response.put("code", code);
            if (code == 0) {
                response.put("msgId", targetFile.getParent());
            }
            HttpUtils.sendJsonResponse(out, 200, response.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            HttpUtils.sendStatus(out, 500);
        }
    }

    /**
     * Serves a file a peer offered earlier, for GET /msg/downloadFile. The query carries fid,
     * fpath, toUid, haveRead, csVersion and checksum, and the headers carry u9uid and deviceId.
     * toUid must be this device's user id and the peer must be verified, or the answer is a bare
     * 500.
     */
    private static void fileDownloadByMsg(DataOutputStream out, InputStream in, String query) {
        Map<String, String> header = HttpUtils.parseHeaders(HttpUtils.readHeaders(in));
        int uid = -1;
        String deviceId;
        try {
            if (header.containsKey("u9uid")) {
                uid = Integer.parseInt(header.get("u9uid"));
            }
            deviceId = header.containsKey("deviceId") ? header.get("deviceId") : null;
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = null;
        }
        Map<String, String> params = HttpUtils.parseQuery(query);
        String fileId = params.get("fid");
        String filePath = params.get("fpath");
        String toUid = params.get("toUid");
        String haveRead = params.get("haveRead");
        String csVersion = params.get("csVersion");
        String signature = params.get("checksum");
        long start = NumberParseUtils.parseLongOrZero(haveRead);
        int version = NumberParseUtils.parseIntOrZero(csVersion);
        long targetUid = NumberParseUtils.parseLongOrZero(toUid);
        if (server.getDeviceInfo().userId == targetUid && uid != -1) {
            long senderUid = uid;
            if (UploadHelper.verifyPeerAccess(deviceId, senderUid, server)) {
                File sharedFile = null;
                if (server != null) {
                    // The message record is looked up by fid, device and sender. A hidden record
                    // answers 501 with code 306. A visible one lets the server resolve fpath to a
                    // file. No record leaves the file null, and the reply is code 300.
                    com.soldetra.soldetra.ui.entity.transfer.TransferTask record = DbManager.getInstance().queryMessage(fileId, deviceId, senderUid);
                    if (record != null && !record.isHidden()) {
                        sharedFile = server.resolveFile(fileId, deviceId, senderUid, filePath);
                    } else if (record != null) {
                        HttpUtils.sendCodeResponse(out, 501, 306);
                        return;
                    }
                }
                if (sharedFile != null && sharedFile.exists()) {
                    String mime = FileUtils2.isPdfFile(sharedFile.getPath()) ? "application/pdf" : "multipart/x-zip";
                    int status;
                    // Same resume rule as handleFileDownload: a checksum matching the signature
                    // for the given version keeps haveRead as the start with status 1; otherwise
                    // the whole file is sent with status 0.
                    if (signature != null && signature.equals(FileSignatures.getSignature(sharedFile, version))) {
                        status = 1;
                    } else {
                        start = 0;
                        status = 0;
                    }
                    String fileHeader = HttpUtils.buildRangeHeader(200, sharedFile, mime,
                            FileSignatures.getFileSignature(sharedFile), 1, status, start);
                    InputStream file;
                    try {
                        file = new FileInputStream(sharedFile);
                    } catch (Exception e) {
                        HttpUtils.writeUtf8(out, HttpUtils.buildHeader(404, -1, null));
                        return;
                    }
                    try {
                        HttpUtils.writeUtf8(out, fileHeader);
                        byte[] tmp = new byte[4096];
                        file.skip(start);
                        int count;
                        while ((count = file.read(tmp)) != -1) {
                            out.write(tmp, 0, count);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            file.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    HttpUtils.sendCodeResponse(out, 200, 300);
                }
                return;
            }
        }
        HttpUtils.sendStatus(out, 500);
    }

    /**
     * Handles a peer's notice that it finished downloading a message. For a verified peer, a body
     * whose toUid is this device and whose msgId is non-empty triggers notifySharedFile and code
     * 0, and anything else gives code 1. An unverified caller gets code 100 and its body is left
     * unread.
     */
    private static void ackMessage(DataOutputStream out, InputStream in) {
        JSONObject response = new JSONObject();
        Map<String, String> header = HttpUtils.parseHeaders(HttpUtils.readHeaders(in));
        String deviceId = null;
        int uid = -1;
        int length = -1;
        try {
            length = header.containsKey("Content-Length") ? Integer.parseInt(header.get("Content-Length")) : -1;
            if (header.containsKey("u9uid")) {
                uid = Integer.parseInt(header.get("u9uid"));
            }
            if (header.containsKey("deviceId")) {
                deviceId = header.get("deviceId");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uid != -1) {
            long senderUid = uid;
            if (UploadHelper.verifyPeerAccess(deviceId, senderUid, server)) {
                String body = HttpUtils.readBody(in, length);
                int code = 1;
                try {
                    JSONObject json = new JSONObject(body);
                    long selfUid = server.getDeviceInfo().userId;
                    int toUid = json.getInt("toUid");
                    String msgId = json.getString("msgId");
                    if (toUid == selfUid && !TextUtils.isEmpty(msgId)) {
                        if (server != null) {
                            server.notifySharedFile(msgId, deviceId, senderUid);
                        }
                        code = 0;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    response.put("code", code);
                    HttpUtils.sendJsonResponse(out, 200, response.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    HttpUtils.sendStatus(out, 500);
                }
                return;
            }
        }
        try {
            response.put("code", 100);
            HttpUtils.sendJsonResponse(out, 200, response.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            HttpUtils.sendStatus(out, 500);
        }
    }

    /**
     * Offers a disk share to the user in toUid. A verified peer with a positive toUid gets a new
     * ShareFile with an id from TransferId.createFromDevice, handed to notifyUpload, and its id
     * comes back as msgId. A non-positive toUid or a malformed body gives code 1, and an
     * unverified caller code 100.
     */
    private static void createShare(DataOutputStream out, InputStream in) {
        JSONObject response = new JSONObject();
        Map<String, String> header = HttpUtils.parseHeaders(HttpUtils.readHeaders(in));
        ShareFile share = null;
        int uid = -1;
        int length = -1;
        String deviceId = null;
        try {
            length = header.containsKey("Content-Length") ? Integer.parseInt(header.get("Content-Length")) : -1;
            if (header.containsKey("u9uid")) {
                uid = Integer.parseInt(header.get("u9uid"));
            }
            if (header.containsKey("deviceId")) {
                deviceId = header.get("deviceId");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uid != -1 && UploadHelper.verifyPeerAccess(deviceId, uid, server)) {
            String body = HttpUtils.readBody(in, length);
            try {
                JSONObject json = new JSONObject(body);
                int toUid = json.getInt("toUid");
                boolean shareDisk = json.getBoolean("shareDisk");
                if (toUid > 0) {
                    TransferId id = TransferId.createFromDevice();
                    share = new ShareFile(id, uid, toUid, shareDisk);
                    if (server != null) {
                        server.notifyUpload(share);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int code = share == null ? 1 : 0;
            try {
                response.put("code", code);
                if (code == 0) {
                    response.put("msgId", share.getFileId());
                }
                HttpUtils.sendJsonResponse(out, 200, response.toString());
            } catch (Exception e) {
                e.printStackTrace();
                HttpUtils.sendStatus(out, 500);
            }
            return;
        }
        try {
            response.put("code", 100);
            HttpUtils.sendJsonResponse(out, 200, response.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            HttpUtils.sendStatus(out, 500);
        }
    }

    /**
     * Lets a peer test reachability. The target identity is checked against DeviceInfo from the
     * application context, not against the server's record. Type 1 checks only the target: 0 on a
     * match, 100 otherwise. Type 2 also verifies the caller: 0 when both pass, 100 when only the
     * target matches, 1 when the target does not match. Any other type returns an object with no
     * code.
     */
    private static void checkDevice(InputStream in, DataOutputStream out) {
        Map<String, String> header = HttpUtils.parseHeaders(HttpUtils.readHeaders(in));
        int uid = -1;
        String deviceId = null;
        int length = -1;
        try {
            length = header.containsKey("Content-Length") ? Integer.parseInt(header.get("Content-Length")) : -1;
            if (header.containsKey("u9uid")) {
                uid = Integer.parseInt(header.get("u9uid"));
            }
            if (header.containsKey("deviceId")) {
                deviceId = header.get("deviceId");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (server == null) {
            HttpUtils.sendStatus(out, 500);
            return;
        }
        String body = HttpUtils.readBody(in, length);
        try {
            JSONObject json = new JSONObject(body);
            JSONObject response = new JSONObject();
            long toUid = json.getLong("toUid");
            String toDeviceId = json.getString("toDeviceId");
            int type = json.getInt("type");
            DeviceInfo self = DeviceInfo.fromContext(MyApplication.getAppContext());
            if (type == 1) {
                if (self.matches(toDeviceId, toUid)) {
                    response.put("code", 0);
                } else {
                    response.put("code", 100);
                }
            } else if (type == 2) {
                if (self.matches(toDeviceId, toUid)) {
                    response.put("code", UploadHelper.verifyPeerAccess(deviceId, uid, server) ? 0 : 100);
                } else {
                    response.put("code", 1);
                }
            }
            HttpUtils.sendJsonResponse(out, 200, response.toString());
        } catch (JSONException e) {
            HttpUtils.sendStatus(out, 500);
        }
    }

    /**
     * Returns the fixed category ids 1, 3 and 9, plus 11 while an external SD card is present. The
     * body is read and ignored. When checkUid fails it has already answered, and the body stays
     * unread.
     */
    private static void listCategories(InputStream in, DataOutputStream out) {
        Map<String, String> header = HttpUtils.parseHeaders(HttpUtils.readHeaders(in));
        if (!checkUid(header, out)) {
            return;
        }
        int length = -1;
        try {
            if (header.containsKey("Content-Length")) {
                length = Integer.parseInt(header.get("Content-Length"));
            }
        } catch (Exception e) {
        }
        HttpUtils.readBody(in, length);
        JSONObject response = new JSONObject();
        try {
            response.put("code", 0);
            JSONArray categories = new JSONArray();
            categories.put(1);
            categories.put(3);
            categories.put(9);
            if (SdCardFileHelper.isExternalSdCardPresent()) {
                categories.put(11);
            }
            response.put("categories", categories);
            HttpUtils.sendJsonResponse(out, 200, response.toString());
        } catch (Exception e) {
            HttpUtils.sendStatus(out, 500);
        }
    }

    /**
     * Lists one folder of a category. The body gives the category and a path, and server.listFiles
     * resolves them. Any exception, from parsing or listing, turns the reply into code 1 without a
     * files array.
     */
    private static void listCategoryFiles(InputStream in, DataOutputStream out) {
        Map<String, String> header = HttpUtils.parseHeaders(HttpUtils.readHeaders(in));
        if (!checkUid(header, out)) {
            return;
        }
        int length = -1;
        try {
            if (header.containsKey("Content-Length")) {
                length = Integer.parseInt(header.get("Content-Length"));
            }
        } catch (Exception e) {
        }
        String body = HttpUtils.readBody(in, length);
        int code = 0;
        JSONObject response = new JSONObject();
        JSONArray list = new JSONArray();
        try {
            JSONObject json = new JSONObject(body);
            int category = json.getInt("category");
            String path = json.getString("path");
            List<U9AbstractFile> files = new ArrayList<>();
            if (server != null) {
                files.addAll(server.listFiles(category, path));
            }
            for (U9AbstractFile file : files) {
                JSONObject object = new JSONObject();
                object.put("path", file.getPath());
                object.put("type", FileUtils2.getFileTypeCode(file));
                object.put("size", file.getSize());
                object.put("lastTime", file.getLastModified());
                list.put(object);
            }
        } catch (Exception e) {
            code = 1;
        }
        try {
            response.put("code", code);
            if (code == 0) {
                response.put("files", list);
            }
            HttpUtils.sendJsonResponse(out, 200, response.toString());
        } catch (Exception e) {
            HttpUtils.sendStatus(out, 500);
        }
    }

    /**
     * Streams one category file with resume support. The body must contain category, path,
     * checksum, haveRead and csVersion, since each is read with a getX call. HttpUtils.sendFile
     * applies the resume rule, and the file is then saved as a recent file with tag 6. Any
     * exception, including a missing field, answers 404.
     */
    private static void getFileInfo(InputStream in, DataOutputStream out) {
        Map<String, String> header = HttpUtils.parseHeaders(HttpUtils.readHeaders(in));
        if (!checkUid(header, out)) {
            return;
        }
        int length = -1;
        try {
            if (header.containsKey("Content-Length")) {
                length = Integer.parseInt(header.get("Content-Length"));
            }
        } catch (Exception e) {
        }
        String body = HttpUtils.readBody(in, length);
        try {
            JSONObject json = new JSONObject(body);
            int category = json.getInt("category");
            String path = json.getString("path");
            String signature = json.getString("checksum");
            long haveRead = json.getLong("haveRead");
            int csVersion = json.getInt("csVersion");
            File file;
            if (server != null) {
                file = server.openFile(category, path);
            } else {
                file = null;
            }
            HttpUtils.sendFile(haveRead, signature, csVersion, out, file);
            DbManager.getInstance().saveRecentFile(new U9File(file.getPath()), 6);
        } catch (Exception e) {
            HttpUtils.sendStatus(out, 404);
        }
    }

    /**
     * Sends a PNG thumbnail for a category path. getFileLabel turns the category and path into a
     * filesystem path; an empty result answers 500, a null bitmap gets a 404 header, and any other
     * failure a 404 status.
     */
    private static void getCategoryThumbnail(InputStream in, DataOutputStream out) {
        Map<String, String> header = HttpUtils.parseHeaders(HttpUtils.readHeaders(in));
        if (!checkUid(header, out)) {
            return;
        }
        int length;
        try {
            if (header.containsKey("Content-Length")) {
                length = Integer.parseInt(header.get("Content-Length"));
            } else {
                length = -1;
            }
        } catch (Exception e) {
            length = -1;
        }
        String body = HttpUtils.readBody(in, length);
        try {
            JSONObject json = new JSONObject(body);
            int category = json.getInt("category");
            String path = json.getString("path");
            String filePath;
            if (server != null) {
                filePath = server.getFileLabel(category, path);
            } else {
                filePath = null;
            }
            if (TextUtils.isEmpty(filePath)) {
                HttpUtils.sendStatus(out, 500);
                return;
            }
            Bitmap bitmap = ResourceProvider.loadThumbnail(filePath);
            if (bitmap == null) {
                HttpUtils.writeUtf8(out, HttpUtils.buildHeader(404, -1, null));
                return;
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            InputStream ins = new ByteArrayInputStream(bos.toByteArray());
            String imageHeader = HttpUtils.buildCacheHeader(200, -1, "image/png", "public");
            try {
                HttpUtils.writeUtf8(out, imageHeader);
                byte[] bytes = new byte[4096];
                int sub;
                while ((sub = ins.read(bytes)) != -1) {
                    out.write(bytes, 0, sub);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    ins.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            HttpUtils.sendStatus(out, 404);
        }
    }

    /**
     * Deletes category paths in bulk. The body lists objects with a path field; each path is
     * resolved through getFileLabel and passed to FileShareTasks.deleteAll. An empty failure list
     * gives code 0; otherwise code 1 comes with the failed paths as returned by deleteAll.
     */
    private static void deleteFiles(InputStream in, DataOutputStream out) {
        Map<String, String> header = HttpUtils.parseHeaders(HttpUtils.readHeaders(in));
        if (!checkUid(header, out)) {
            return;
        }
        int length = -1;
        try {
            if (header.containsKey("Content-Length")) {
                length = Integer.parseInt(header.get("Content-Length"));
            }
        } catch (Exception e) {
        }
        // The body is read before the permission and server checks, so it is drained from the
        // stream even when one of those checks ends the request.
        String body = HttpUtils.readBody(in, length);
        if (!hasPermission(out)) {
            return;
        }
        if (server == null) {
            HttpUtils.sendStatus(out, 500);
            return;
        }
        try {
            JSONObject json = new JSONObject(body);
            int category = json.getInt("category");
            JSONArray files = json.getJSONArray("files");
            List<String> paths = new ArrayList<>();
            for (int i = 0; i < files.length(); i++) {
                String path = files.getJSONObject(i).getString("path");
                paths.add(server.getFileLabel(category, path));
            }
            List<String> failed = FileShareTasks.deleteAll(paths);
            FileShareTasks.handler.sendEmptyMessage(4);
            JSONObject response = new JSONObject();
            if (failed.isEmpty()) {
                response.put("code", 0);
            } else {
                response.put("code", 1);
                JSONArray array = new JSONArray();
                for (String path : failed) {
                    JSONObject object = new JSONObject();
                    object.put("path", path);
                    array.put(object);
                }
                response.put("path", array);
            }
            HttpUtils.sendJsonResponse(out, 200, response.toString());
        } catch (Exception e) {
            HttpUtils.sendStatus(out, 500);
        }
    }

    /**
     * Creates a folder in category 1, 9 or 11; any other category leaves code 1. The codes are 2
     * if the folder exists, 3 for an invalid name, 4 when the name alone is too long, and 0 once
     * mkdirs succeeds. mkdirs also creates missing parents, and a failure leaves code 1.
     */
    private static void createCategoryFolder(InputStream in, DataOutputStream out) {
        Map<String, String> header = HttpUtils.parseHeaders(HttpUtils.readHeaders(in));
        if (!checkUid(header, out)) {
            return;
        }
        int length = -1;
        try {
            if (header.containsKey("Content-Length")) {
                length = Integer.parseInt(header.get("Content-Length"));
            }
        } catch (Exception e) {
        }
        String body = HttpUtils.readBody(in, length);
        if (!hasPermission(out)) {
            return;
        }
        if (server == null) {
            HttpUtils.sendStatus(out, 500);
            return;
        }
        try {
            JSONObject json = new JSONObject(body);
            int category = json.getInt("category");
            String path = json.getString("path");
            int code = 1;
            if (category == 1 || category == 9 || category == 11) {
                File folder = new File(server.getFileLabel(category, path));
                if (folder.exists()) {
                    code = 2;
                } else if (!FileUtils2.isValidFileName(folder.getName())) {
                    code = 3;
                } else if (!FileUtils2.isNameWithinLimit(folder.getName())) {
                    code = 4;
                } else if (folder.mkdirs()) {
                    code = 0;
                }
            }
            JSONObject response = new JSONObject();
            response.put("code", code);
            HttpUtils.sendJsonResponse(out, 200, response.toString());
        } catch (Exception e) {
            HttpUtils.sendStatus(out, 500);
        }
    }

    /**
     * For each path in the body's files array, lists that folder's children with
     * server.listChildFiles. Unlike listSubFiles, each entry's size is the number of children
     * listed, not a byte total.
     */
    private static void listCategoryChildren(InputStream in, DataOutputStream out) {
        Map<String, String> header = HttpUtils.parseHeaders(HttpUtils.readHeaders(in));
        if (!checkUid(header, out)) {
            return;
        }
        int length = -1;
        try {
            if (header.containsKey("Content-Length")) {
                length = Integer.parseInt(header.get("Content-Length"));
            }
        } catch (Exception e) {
        }
        String body = HttpUtils.readBody(in, length);
        if (server == null) {
            HttpUtils.sendStatus(out, 500);
            return;
        }
        try {
            JSONObject json = new JSONObject(body);
            int category = json.getInt("category");
            JSONArray files = json.getJSONArray("files");
            JSONArray data = new JSONArray();
            for (int i = 0; i < files.length(); i++) {
                JSONObject entry = new JSONObject();
                List<U9AbstractFile> children = server.listChildFiles(category, files.getString(i));
                JSONArray list = new JSONArray();
                for (U9AbstractFile file : children) {
                    JSONObject object = new JSONObject();
                    object.put("path", file.getPath());
                    object.put("type", FileUtils2.getFileTypeCode(file));
                    object.put("size", file.getSize());
                    object.put("lastTime", file.getLastModified());
                    list.put(object);
                }
                entry.put("files", list);
                entry.put("size", list.length());
                data.put(entry);
            }
            JSONObject response = new JSONObject();
            response.put("code", 0);
            response.put("data", data);
            HttpUtils.sendJsonResponse(out, 200, response.toString());
        } catch (Exception e) {
            HttpUtils.sendStatus(out, 500);
        }
    }

    /**
     * Tells a sending peer where to resume an upload to this device. checkUid has already verified
     * the caller, and the uid is parsed again here for the record lookup. No record gives code
     * 300. Otherwise the reply carries the record's checksum and version, which file or folder
     * entry to send next (fpath), and how many bytes of it are already here (haveRead); code 307
     * means nothing remains.
     */
    private static void queryFileStatus(DataOutputStream out, InputStream in) {
        Map<String, String> header = HttpUtils.parseHeaders(HttpUtils.readHeaders(in));
        if (!checkUid(header, out)) {
            return;
        }
        String deviceId = null;
        long uid = -1;
        int csVersion = -1;
        int length;
        try {
            length = header.containsKey("Content-Length") ? Integer.parseInt(header.get("Content-Length")) : -1;
            if (header.containsKey("u9uid")) {
                uid = NumberParseUtils.parseLongOrZero(header.get("u9uid"));
            }
            if (header.containsKey("deviceId")) {
                deviceId = header.get("deviceId");
            }
        } catch (Exception e) {
            length = -1;
        }
        String body = HttpUtils.readBody(in, length);
        try {
            JSONObject json = new JSONObject(body);
            JSONObject response = new JSONObject();
            if (!UploadHelper.verifyPeerAccess(deviceId, uid, server)) {
                response.put("code", 30000);
                HttpUtils.sendJsonResponse(out, 200, response.toString());
                return;
            }
            String fileId = json.optString("fid", "");
            String signature = "";
            String filePath = "";
            com.soldetra.soldetra.ui.entity.transfer.TransferTask record = DbManager.getInstance().queryMessage(fileId, deviceId, uid);
            long haveRead = 0;
            int code;
            if (record == null) {
                code = 300;
            } else {
                signature = record.getChecksum();
                // csVersion is reported from the record's getErrorCode value.
                csVersion = record.getErrorCode();
                File file = BitmapCache.getInstance().getTempFile(fileId, record.getTitle());
                // Single file, any media type other than 100 or 102: haveRead is the temporary
                // file's length. With size 1000 and 400 bytes on disk the reply is code 0 with
                // haveRead 400; with all 1000 bytes present it is code 307.
                if (record.getMediaType() != 100 && record.getMediaType() != 102) {
                    filePath = record.getTitle();
                    if (file.exists()) {
                        haveRead = file.length();
                    }
                    if (haveRead != record.getSize()) {
                        code = 0;
                    } else {
                        code = 307;
                    }
                } else {
                    // Folder transfer: getLocalUrl holds the JSON list of entries, and getRetries
                    // is used as the index of the entry in progress; the upload handlers pass that
                    // index as the last argument of updateMessageDetails. An empty list gives code
                    // 0 with no fpath.
                    String filesJson = record.getLocalUrl();
                    if (TextUtils.isEmpty(filesJson)) {
                        code = 0;
                    } else {
                        JSONArray array = new JSONArray(filesJson);
                        int count = array.length();
                        int index = record.getRetries();
                        if (count > index) {
                            // The directory entries are recreated under the temporary folder
                            // before the part files are checked.
                            for (int i = 0; i < count; i++) {
                                JSONObject item = (JSONObject) array.get(i);
                                String fpath = item.getString("fpath");
                                if (100 == item.optInt("ftype")) {
                                    FileUtils.createDirectory(file.getPath() + File.separator + fpath);
                                }
                            }
                            JSONObject current = (JSONObject) array.get(index);
                            filePath = current.optString("fpath");
                            long fsize = current.optLong("fsize");
                            File part = new File(file, filePath);
                            long partLength;
                            if (part.exists()) {
                                partLength = part.length();
                            } else {
                                partLength = 0;
                            }
                            // A short current part resumes at its length. A complete one moves on
                            // to the next entry with haveRead 0. Past the last entry the code is
                            // 307 with an empty fpath. With 3 entries, index 1 and part 1
                            // complete, the reply names entry 2 with haveRead 0 and code 0.
                            if (partLength < fsize) {
                                haveRead = partLength;
                                code = 0;
                            } else if (++index < count) {
                                filePath = ((JSONObject) array.get(index)).optString("fpath");
                                code = 0;
                            } else {
                                filePath = "";
                                code = 307;
                            }
                        } else {
                            code = 307;
                        }
                    }
                }
            }
            response.put("code", code);
            response.put("fpath", filePath);
            response.put("checksum", signature);
            response.put("csVersion", csVersion);
            response.put("haveRead", haveRead);
            HttpUtils.sendJsonResponse(out, 200, response.toString());
        } catch (JSONException e) {
            HttpUtils.sendStatus(out, 500);
        }
    }

    /**
     * Receives a file that this device accepted earlier from a peer. The request is read line by
     * line: lines containing known keys set the matching variables, and the first line containing
     * the boundary marks the start of the body. The part's data is written to a temporary file
     * under BitmapCache through UploadHelper.receiveFile. The reply is code 0 once something was
     * received and 1 otherwise.
     */
    private static void uploadFileMultipart(DataOutputStream out, InputStream in) {
        if (server == null) {
            HttpUtils.sendStatus(out, 500);
            return;
        }
        String deviceId = null;
        String signature = "";
        String filePath = "";
        int csVersion = -1;
        long uid = -1;
        long contentLength = -1;
        int valid = 0;
        String boundary = "";
        String fileId = "";
        try {
            int code = 0;
            // The loop reads one line at a time until HttpUtils.readLine returns its sentinel.
            // Keys are tested in order with contains, so a line holding several keys is taken by
            // the first test; if the boundary never appears, the loop runs to the end of the
            // stream and the reply is code 1.
            while (true) {
                String line = HttpUtils.readLine(in);
                if ("<CAN_NOT_READ_ONE_LINE>".equals(line)) {
                    break;
                }
                if (line.contains("Content-Length: ")) {
                    contentLength = Long.parseLong(line.substring(line.indexOf("Content-Length: ") + "Content-Length: ".length()));
                    continue;
                }
                if (line.contains("boundary=")) {
                    boundary = line.substring(line.indexOf("boundary=") + "boundary=".length());
                    if (boundary.startsWith("\"") && boundary.endsWith("\"")) {
                        boundary = boundary.substring(1, boundary.length() - 1);
                    }
                    continue;
                }
                if (line.contains("u9uid")) {
                    uid = NumberParseUtils.parseLongOrZero(line.substring(line.indexOf("u9uid") + "u9uid: ".length()));
                    continue;
                }
                if (line.contains("deviceId")) {
                    deviceId = line.substring(line.indexOf("deviceId") + "deviceId: ".length());
                    continue;
                }
                if (line.contains("checksum")) {
                    signature = line.substring(line.indexOf("checksum") + "checksum: ".length());
                    continue;
                }
                if (line.contains("csVersion")) {
                    csVersion = NumberParseUtils.parseIntOrZero(line.substring(line.indexOf("csVersion") + "csVersion: ".length()));
                    continue;
                }
                if (line.contains("valid")) {
                    valid = NumberParseUtils.parseIntOrZero(line.substring(line.indexOf("valid") + "valid: ".length()));
                    continue;
                }
                if (line.contains("fid")) {
                    fileId = line.substring(line.indexOf("fid") + "fid: ".length());
                    continue;
                }
                // fpath is sent Base64-encoded and decoded here with the platform default charset;
                // an unsupported encoding leaves it empty, and the upload is then skipped.
                if (line.contains("fpath")) {
                    String encoded = line.substring(line.indexOf("fpath") + "fpath: ".length());
                    filePath = "";
                    try {
                        filePath = new String(Base64.decode(encoded.getBytes("utf-8"), Base64.DEFAULT));
                    } catch (UnsupportedEncodingException e) {
                    }
                    continue;
                }
                if (TextUtils.isEmpty(boundary) || !line.contains(boundary)) {
                    continue;
                }
                // Only a verified peer with a message record and a non-empty fpath gets its data
                // written; otherwise the loop still ends and the reply is code 1.
                if (UploadHelper.verifyPeerAccess(deviceId, uid, server)) {
                    com.soldetra.soldetra.ui.entity.transfer.TransferTask record = DbManager.getInstance().queryMessage(fileId, deviceId, uid);
                    if (record != null && !"".equals(filePath)) {
                        File file = BitmapCache.getInstance().getTempFile(fileId, record.getTitle());
                        long expectedSize;
                        // For a single file the expected size comes from the record and its
                        // checksum is stored with index 0. For folders, updateFolderProgress
                        // stores the index of the entry being sent and supplies its fsize, and the
                        // data goes to that relative path inside the temporary folder.
                        if (record.getMediaType() != 100 && record.getMediaType() != 102) {
                            expectedSize = record.getSize();
                            DbManager.getInstance().updateMessageDetails(fileId, deviceId, uid, signature, csVersion, 0);
                        } else {
                            expectedSize = updateFolderProgress(fileId, record, filePath, signature, csVersion,
                                    deviceId, uid).optLong("fsize");
                            file = new File(file, filePath);
                        }
                        // Up to 400 bytes are read to capture the part's own headers; the bytes
                        // after the blank line that ends them are the start of the file data.
                        byte[] urlArr = new byte[400];
                        int len = in.read(urlArr);
                        int index = HttpUtils.indexOfString(urlArr, "\r\n\r\n");
                        if (index > 0) {
                            // Counts the bytes already taken from the body: the delimiter line is
                            // "--", the boundary and CRLF, hence the extra 4. With boundary "abc"
                            // and a 400-byte read this gives 407.
                            long readLength = boundary.length() + 4 + len;
                            int dataLength = len - index - "\r\n\r\n".getBytes().length;
                            byte[] dataArr = new byte[dataLength];
                            System.arraycopy(urlArr, index + "\r\n\r\n".getBytes().length, dataArr, 0, dataLength);
                            code = UploadHelper.receiveFile(dataArr, boundary, file.getName(), file.getParent(),
                                    contentLength, readLength, dataLength, valid, in, out);
                            if (code > 0) {
                                if (record.getMediaType() == 100 || record.getMediaType() == 102) {
                                    // The record was read before updateFolderProgress stored the
                                    // current index, so next is the previously stored value plus
                                    // one.
                                    int next = record.getRetries() + 1;
                                    DbManager.getInstance().updateMessageDetails(fileId, deviceId, uid, signature, csVersion, next);
                                }
                            } else if (expectedSize == 0) {
                                // an empty file has no body to receive
                                if (file.exists()) {
                                    file.delete();
                                }
                                file.createNewFile();
                                code = 1;
                            } else {
                                // Otherwise whatever remains of the request is drained and the
                                // reply is code 1.
                                StreamUtils.discard(in);
                            }
                        }
                    }
                }
                break;
            }
            JSONObject json = new JSONObject();
            json.put("code", code > 0 ? 0 : 1);
            HttpUtils.sendJsonResponse(out, 200, json.toString());
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the progress of a folder transfer and returns the entry of the given file, if any.
     */
    private static JSONObject updateFolderProgress(String fileId, com.soldetra.soldetra.ui.entity.transfer.TransferTask record, String filePath,
            String signature, int csVersion, String deviceId, long uid) throws JSONException {
        // Finds the first entry of the record's folder list that is not a directory (ftype other
        // than 100) and whose fpath equals the path being uploaded. Its index is stored as the
        // progress with the checksum and version. With no match the stored index is 0 and the
        // returned entry is null.
        JSONArray array = new JSONArray(record.getLocalUrl());
        int index = 0;
        JSONObject entry = null;
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = (JSONObject) array.get(i);
            String fpath = item.getString("fpath");
            if (100 != item.getInt("ftype") && filePath.equals(fpath)) {
                entry = (JSONObject) array.get(i);
                index = i;
                break;
            }
        }
        DbManager.getInstance().updateMessageDetails(fileId, deviceId, uid, signature, csVersion, index);
        return entry;
    }

    /**
     * Handles a peer's notice that its upload to this device finished. toUid is read from a header
     * and fid from the body; a match with this device's user id and a non-empty fid calls
     * notifyMessage and gives code 0, otherwise 1. An unverified caller gets code 3 with its body
     * unread.
     */
    private static void uploadFileSucceed(DataOutputStream out, InputStream in) {
        JSONObject response = new JSONObject();
        Map<String, String> header = HttpUtils.parseHeaders(HttpUtils.readHeaders(in));
        String deviceId = null;
        int uid = -1;
        int length = -1;
        int toUid = -1;
        try {
            length = header.containsKey("Content-Length") ? Integer.parseInt(header.get("Content-Length")) : -1;
            if (header.containsKey("u9uid")) {
                uid = Integer.parseInt(header.get("u9uid"));
            }
            if (header.containsKey("deviceId")) {
                deviceId = header.get("deviceId");
            }
            toUid = header.containsKey("toUid") ? NumberParseUtils.parseIntOrZero(header.get("toUid")) : -1;
            if (header.containsKey("toDeviceId")) {
                String toDeviceId = header.get("toDeviceId");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uid != -1 && UploadHelper.verifyPeerAccess(deviceId, uid, server)) {
            String body = HttpUtils.readBody(in, length);
            int code = 1;
            try {
                JSONObject json = new JSONObject(body);
                long selfUid = server.getDeviceInfo().userId;
                String fileId = json.optString("fid");
                if (toUid == selfUid && !TextUtils.isEmpty(fileId)) {
                    if (server != null) {
                        server.notifyMessage(fileId, uid, deviceId);
                    }
                    code = 0;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                response.put("code", code);
                HttpUtils.sendJsonResponse(out, 200, response.toString());
            } catch (Exception e) {
                e.printStackTrace();
                HttpUtils.sendStatus(out, 500);
            }
            return;
        }
        try {
            response.put("code", 3);
            HttpUtils.sendJsonResponse(out, 200, response.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            HttpUtils.sendStatus(out, 500);
        }
    }

    /**
     * Receives a text message from a verified peer. It is stored as a FileEntry with type 700,
     * size 0 and the text as its name, and passed to notifyDownload. msgId is defaulted before the
     * check below, so the second condition always holds, and a message with empty text is still
     * accepted whenever toUid matches.
     */
    private static void sendTextMsg(DataOutputStream out, InputStream in) {
        JSONObject response = new JSONObject();
        Map<String, String> header = HttpUtils.parseHeaders(HttpUtils.readHeaders(in));
        int uid = -1;
        int length = -1;
        int toUid = -1;
        String deviceId = null;
        try {
            length = header.containsKey("Content-Length") ? Integer.parseInt(header.get("Content-Length")) : -1;
            if (header.containsKey("u9uid")) {
                uid = Integer.parseInt(header.get("u9uid"));
            }
            deviceId = header.containsKey("deviceId") ? header.get("deviceId") : null;
            toUid = header.containsKey("toUid") ? NumberParseUtils.parseIntOrZero(header.get("toUid")) : -1;
            if (header.containsKey("toDeviceId")) {
                String toDeviceId = header.get("toDeviceId");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uid != -1) {
            long senderUid = uid;
            if (UploadHelper.verifyPeerAccess(deviceId, senderUid, server)) {
                String body = HttpUtils.readBody(in, length);
                FileEntry message = null;
                try {
                    JSONObject json = new JSONObject(body);
                    String msgId = json.optString("mid");
                    if (TextUtils.isEmpty(msgId)) {
                        msgId = "" + System.nanoTime();
                    }
                    String text = json.optString("data");
                    long selfUid = server.getDeviceInfo().userId;
                    long targetUid = toUid;
                    if (targetUid == selfUid && !(TextUtils.isEmpty(msgId) && TextUtils.isEmpty(text))) {
                        TransferId id = new TransferId(msgId);
                        message = new FileEntry(id, senderUid, deviceId, targetUid, id, text, 700, 0L, null, null);
                        if (server != null) {
                            server.notifyDownload(message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int code = message == null ? 1 : 0;
                try {
                    response.put("code", code);
                    if (code == 0) {
                        response.put("msgId", message.getParent());
                    }
                    HttpUtils.sendJsonResponse(out, 200, response.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    HttpUtils.sendStatus(out, 500);
                }
                return;
            }
        }
        try {
            response.put("code", 3);
            HttpUtils.sendJsonResponse(out, 200, response.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            HttpUtils.sendStatus(out, 500);
        }
    }

    /**
     * Reports how much of a v2 upload to this device already exists, so the sender can resume. The
     * upload record saved by uploadFileChunks is found by uploadFid; haveRead is the temporary
     * file's length. With no record the reply has csVersion -1 and an empty checksum. The code is
     * 0 either way.
     */
    private static void queryUploadStatus(InputStream in, DataOutputStream out) {
        Map<String, String> header = HttpUtils.parseHeaders(HttpUtils.readHeaders(in));
        if (!checkUid(header, out)) {
            return;
        }
        int length;
        try {
            if (header.containsKey("Content-Length")) {
                length = Integer.parseInt(header.get("Content-Length"));
            } else {
                length = -1;
            }
        } catch (Exception e) {
            length = -1;
        }
        String body = HttpUtils.readBody(in, length);
        if (server == null) {
            HttpUtils.sendStatus(out, 500);
            return;
        }
        try {
            String uploadFid = new JSONObject(body).getString("uploadFid");
            JSONObject info = JsonFileStore.getInstance().findUploadRecord(uploadFid);
            long haveRead = 0;
            int csVersion;
            String signature;
            if (info == null) {
                csVersion = -1;
                signature = "";
            } else {
                signature = info.getString("checkSum");
                csVersion = info.getInt("csVersion");
                String fileName = info.getString("fileName");
                File file = BitmapCache.getInstance().getTempFile(uploadFid, fileName);
                if (file.exists()) {
                    haveRead = file.length();
                }
            }
            JSONObject response = new JSONObject();
            response.put("code", 0);
            response.put("checksum", signature);
            response.put("csVersion", csVersion);
            response.put("haveRead", haveRead);
            HttpUtils.sendJsonResponse(out, 200, response.toString());
        } catch (JSONException e) {
            HttpUtils.sendStatus(out, 500);
        }
    }

    /**
     * Receives one v2 file into a category folder, resuming at the client's offset when valid is
     * 1. Headers are read line by line as in uploadFileMultipart, with the destination path and
     * category added. Data goes to a temporary file; on success it is renamed to a unique name in
     * the target folder and its upload record is removed.
     */
    private static void uploadFileChunks(InputStream in, DataOutputStream out) {
        // The timestamp token is stored for this uploadFid below. writeUpload compares it with
        // DeviceCache on every read, so a newer request for the same uploadFid, which stores a
        // fresh token, stops this one.
        String token = String.valueOf(System.currentTimeMillis());
        if (server == null) {
            HttpUtils.sendStatus(out, 500);
            return;
        }
        String deviceId = null;
        long uid = -1;
        int code = 0;
        String signature = "";
        String uploadFid = "";
        long contentLength = -1;
        int valid = 0;
        int csVersion = -1;
        long size = 0;
        long offset = 0;
        String boundary = "";
        String path = "";
        int category = -1;
        while (true) {
            String line = HttpUtils.readLine(in);
            if ("<CAN_NOT_READ_ONE_LINE>".equals(line)) {
                break;
            }
            if (line.contains("Content-Length: ")) {
                try {
                    contentLength = Long.parseLong(line.substring(line.indexOf("Content-Length: ")
                            + "Content-Length: ".length()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                continue;
            }
            if (line.contains("boundary=")) {
                boundary = line.substring(line.indexOf("boundary=") + "boundary=".length());
                if (boundary.startsWith("\"") && boundary.endsWith("\"")) {
                    boundary = boundary.substring(1, boundary.length() - 1);
                }
                continue;
            }
            // The destination path is Base64-encoded; decoding uses the platform default charset.
            if (line.contains("path: ")) {
                String encoded = line.substring(line.indexOf("path: ") + "path: ".length());
                path = "";
                try {
                    path = new String(Base64.decode(encoded.getBytes("utf-8"), Base64.DEFAULT));
                } catch (UnsupportedEncodingException e) {
                }
                continue;
            }
            if (line.contains("category: ")) {
                try {
                    category = Integer.parseInt(line.substring(line.indexOf("category: ") + "category: ".length()));
                } catch (NumberFormatException e) {
                    category = -1;
                }
                continue;
            }
            if (line.contains("u9uid")) {
                uid = NumberParseUtils.parseLongOrZero(line.substring(line.indexOf("u9uid") + "u9uid: ".length()));
                continue;
            }
            if (line.contains("deviceId")) {
                deviceId = line.substring(line.indexOf("deviceId") + "deviceId: ".length());
                continue;
            }
            if (line.contains("checksum")) {
                signature = line.substring(line.indexOf("checksum") + "checksum: ".length());
                continue;
            }
            if (line.contains("csVersion")) {
                csVersion = NumberParseUtils.parseIntOrZero(line.substring(line.indexOf("csVersion") + "csVersion: ".length()));
                continue;
            }
            if (line.contains("valid")) {
                valid = NumberParseUtils.parseIntOrZero(line.substring(line.indexOf("valid") + "valid: ".length()));
                continue;
            }
            if (line.contains("uploadFid")) {
                uploadFid = line.substring(line.indexOf("uploadFid") + "uploadFid: ".length());
                continue;
            }
            if (line.contains("offset")) {
                offset = NumberParseUtils.parseLongOrZero(line.substring(line.indexOf("offset") + "offset: ".length()));
                continue;
            }
            // size is tested after every other key, so only lines not caught earlier can set it; a
            // size of 0 selects the empty-file branch below.
            if (line.contains("size")) {
                size = NumberParseUtils.parseLongOrZero(line.substring(line.indexOf("size") + "size: ".length()));
                continue;
            }
            if (TextUtils.isEmpty(boundary) || !line.contains(boundary)) {
                continue;
            }
            if (!UploadHelper.verifyPeerAccess(deviceId, uid, server)) {
                HttpUtils.sendStatus(out, 500);
                return;
            } else {
                DeviceCache.getInstance().putName(uploadFid, token);
                try {
                    String dir = server.getFileLabel(category, path);
                    if (TextUtils.isEmpty(dir)) {
                        HttpUtils.sendStatus(out, 500);
                        return;
                    }
                    FileUtils.createDirectory(dir);
                    byte[] urlArr = new byte[400];
                    int len = in.read(urlArr);
                    // The file name is taken from the first line of the part headers, between
                    // filename=" and the last quote. For Content-Disposition: form-data; name="f";
                    // filename="a.txt" this gives a.txt.
                    String first = new String(urlArr, 0, len).split("\r\n")[0];
                    String fileName = first.substring(first.indexOf("filename=\"") + "filename=\"".length(),
                            first.lastIndexOf("\""));
                    // The upload record is saved before any data is written, so queryUploadStatus
                    // can report progress for an upload that is interrupted.
                    JsonFileStore.getInstance().saveUploadRecord(uid, dir, fileName, uploadFid, csVersion, signature);
                    File file = BitmapCache.getInstance().getTempFile(uploadFid, fileName);
                    int index = HttpUtils.indexOfString(urlArr, "\r\n\r\n");
                    if (size != 0) {
                        if (index > 0) {
                            long readLength = boundary.length() + 4 + len;
                            int dataLength = len - index - "\r\n\r\n".getBytes().length;
                            byte[] dataArr = new byte[dataLength];
                            System.arraycopy(urlArr, index + "\r\n\r\n".getBytes().length, dataArr, 0, dataLength);
                            // The client's offset is used only when valid is 1; otherwise writing
                            // starts at byte 0 of the temporary file. With valid 1, offset 1048576
                            // and a 2 MB temporary file, writing resumes at 1 MB.
                            code = writeUpload(valid == 1 ? offset : 0, uploadFid, token, dataArr, boundary,
                                    file.getName(), file.getParent(), contentLength, readLength, dataLength, in, out);
                        } else {
                            code = 0;
                        }
                    } else {
                        code = 1;
                        if (file.exists()) {
                            file.delete();
                        }
                        file.createNewFile();
                    }
                    if (code > 0) {
                        // The finished file gets a unique name in the destination so an existing
                        // file is not overwritten. It is then recorded as a recent file with tag
                        // 5.
                        String target = FileUtils2.getUniquePath(dir + File.separator + fileName);
                        FileUtils.renameFile(file.getAbsolutePath(), target);
                        JsonFileStore.getInstance().removeUploadRecord(uploadFid);
                        DbManager.getInstance().saveRecentFile(new U9File(target), 5);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            break;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("code", code > 0 ? 0 : 1);
            HttpUtils.sendJsonResponse(out, 200, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Message 4 is posted after the reply whether the upload succeeded or not; the early 500
        // returns skip it.
        FileShareTasks.handler.sendEmptyMessage(4);
    }

    /**
     * Renames a category entry to the body's name within the same folder. Codes: 3 invalid name, 4
     * name too long, 2 target exists, 1 renameFile failed, 0 renamed. For files with a dot, only
     * the part before the last dot is passed to renameFile, as in renameFileAt.
     */
    private static void renameCategoryFile(InputStream in, DataOutputStream out) {
        Map<String, String> header = HttpUtils.parseHeaders(HttpUtils.readHeaders(in));
        if (!checkUid(header, out)) {
            return;
        }
        int length = -1;
        try {
            if (header.containsKey("Content-Length")) {
                length = Integer.parseInt(header.get("Content-Length"));
            }
        } catch (Exception e) {
        }
        String body = HttpUtils.readBody(in, length);
        if (!hasPermission(out)) {
            return;
        }
        if (server == null) {
            HttpUtils.sendStatus(out, 500);
            return;
        }
        try {
            JSONObject json = new JSONObject(body);
            int category = json.getInt("category");
            String path = json.getString("path");
            String filePath = server.getFileLabel(category, path);
            if (TextUtils.isEmpty(filePath)) {
                HttpUtils.sendStatus(out, 500);
                return;
            }
            String name = json.getString("name");
            File file = new File(filePath);
            String newPath = file.getParent() + File.separator + name;
            int code = 0;
            if (!FileUtils2.isValidFileName(name)) {
                code = 3;
            } else if (!FileUtils2.isNameWithinLimit(name)) {
                code = 4;
            } else if (new File(newPath).exists()) {
                code = 2;
            } else if (!FileUtils2.renameFile(filePath,
                    file.isFile() && name.contains(".") ? name.substring(0, name.lastIndexOf(".")) : name)) {
                code = 1;
            }
            JSONObject response = new JSONObject();
            response.put("code", code);
            HttpUtils.sendJsonResponse(out, 200, response.toString());
            FileShareTasks.handler.sendEmptyMessage(4);
        } catch (JSONException e) {
            HttpUtils.sendStatus(out, 500);
        }
    }

    /**
     * Handles the v2 "moveFile" command: each source path is resolved in srcCategory and moved
     * with FileShareTasks.moveAsync into dst resolved in dstCategory. An empty failure list gives
     * code 0. Otherwise code 1 comes with the client's own paths that failed to start, not the
     * resolved ones.
     */
    private static void copyFiles(InputStream in, DataOutputStream out) {
        Map<String, String> header = HttpUtils.parseHeaders(HttpUtils.readHeaders(in));
        if (!checkUid(header, out)) {
            return;
        }
        int length = -1;
        try {
            if (header.containsKey("Content-Length")) {
                length = Integer.parseInt(header.get("Content-Length"));
            }
        } catch (Exception e) {
        }
        String body = HttpUtils.readBody(in, length);
        if (!hasPermission(out)) {
            return;
        }
        if (server == null) {
            HttpUtils.sendStatus(out, 500);
            return;
        }
        try {
            JSONObject json = new JSONObject(body);
            int srcCategory = json.getInt("srcCategory");
            JSONArray src = json.getJSONArray("src");
            List<String> paths = new ArrayList<>();
            for (int i = 0; i < src.length(); i++) {
                paths.add(src.getJSONObject(i).getString("path"));
            }
            int dstCategory = json.getInt("dstCategory");
            String dst = json.getString("dst");
            String dstPath = server.getFileLabel(dstCategory, dst);
            if (TextUtils.isEmpty(dstPath)) {
                HttpUtils.sendStatus(out, 500);
                return;
            }
            List<String> failed = new ArrayList<>();
            for (String path : paths) {
                if (!FileShareTasks.moveAsync(server.getFileLabel(srcCategory, path), dstPath)) {
                    failed.add(path);
                }
            }
            JSONObject response = new JSONObject();
            if (failed.isEmpty()) {
                response.put("code", 0);
            } else {
                response.put("code", 1);
                JSONArray array = new JSONArray();
                for (String path : failed) {
                    JSONObject object = new JSONObject();
                    object.put("path", path);
                    array.put(object);
                }
                response.put("path", array);
            }
            HttpUtils.sendJsonResponse(out, 200, response.toString());
        } catch (JSONException e) {
            HttpUtils.sendStatus(out, 500);
        }
    }

    /**
     * Starts a v2 background copy from resolved category paths into the resolved destination. The
     * TransferTask is keyed by the deviceId header, default "", and the taskid, and receives
     * server.navigateTo(dstCategory) where the legacy handleTaskStart passes the root path.
     * Clients must send the same deviceId header when they query or cancel.
     */
    private static void startCopyTask(InputStream in, DataOutputStream out) {
        Map<String, String> header = HttpUtils.parseHeaders(HttpUtils.readHeaders(in));
        if (!checkUid(header, out)) {
            return;
        }
        String deviceId = "";
        int length = -1;
        try {
            int contentLength = header.containsKey("Content-Length") ? Integer.parseInt(header.get("Content-Length")) : -1;
            if (header.containsKey("deviceId")) {
                deviceId = header.get("deviceId");
            }
            length = contentLength;
        } catch (Exception e) {
        }
        String body = HttpUtils.readBody(in, length);
        if (!hasPermission(out)) {
            return;
        }
        if (server == null) {
            HttpUtils.sendStatus(out, 500);
            return;
        }
        try {
            JSONObject json = new JSONObject(body);
            String taskid = json.getString("taskid");
            int srcCategory = json.getInt("srcCategory");
            JSONArray src = json.getJSONArray("src");
            List<String> paths = new ArrayList<>();
            for (int i = 0; i < src.length(); i++) {
                paths.add(src.getJSONObject(i).getString("path"));
            }
            int dstCategory = json.getInt("dstCategory");
            String dst = json.getString("dst");
            String dstPath = server.getFileLabel(dstCategory, dst);
            if (TextUtils.isEmpty(dstPath)) {
                HttpUtils.sendStatus(out, 500);
                return;
            }
            List<String> queue = new ArrayList<>();
            for (String path : paths) {
                queue.add(server.getFileLabel(srcCategory, path));
            }
            CopyTask task = CopyTask.create(queue, dstPath).build();
            task.start();
            TransferTask sharedTask = new TransferTask(deviceId, taskid, server.navigateTo(dstCategory), task);
            server.addSharedItem(sharedTask);
            JSONObject response = new JSONObject();
            response.put("code", 0);
            response.put("files", sharedTask.toJson());
            HttpUtils.sendJsonResponse(out, 200, response.toString());
        } catch (JSONException e) {
            HttpUtils.sendStatus(out, 500);
        }
    }

    /**
     * Reports a v2 copy found by the deviceId header and taskid: code 0 with the task JSON, or 1
     * when none matches.
     */
    private static void queryCopyTask(InputStream in, DataOutputStream out) {
        Map<String, String> header = HttpUtils.parseHeaders(HttpUtils.readHeaders(in));
        if (!checkUid(header, out)) {
            return;
        }
        String deviceId = "";
        int length = -1;
        try {
            int contentLength = header.containsKey("Content-Length") ? Integer.parseInt(header.get("Content-Length")) : -1;
            if (header.containsKey("deviceId")) {
                deviceId = header.get("deviceId");
            }
            length = contentLength;
        } catch (Exception e) {
        }
        String body = HttpUtils.readBody(in, length);
        if (!hasPermission(out)) {
            return;
        }
        if (server == null) {
            HttpUtils.sendStatus(out, 500);
            return;
        }
        try {
            String taskid = new JSONObject(body).getString("taskid");
            TransferTask task = server.findSharedItem(deviceId, taskid);
            JSONObject response = new JSONObject();
            if (task != null) {
                response.put("code", 0);
                response.put("files", task.toJson());
            } else {
                response.put("code", 1);
            }
            HttpUtils.sendJsonResponse(out, 200, response.toString());
        } catch (JSONException e) {
            HttpUtils.sendStatus(out, 500);
        }
    }

    /**
     * Cancels a v2 copy found by the deviceId header and taskid; code 0 means cancel() was called
     * and 1 means no task matched.
     */
    private static void cancelCopyTask(InputStream in, DataOutputStream out) {
        Map<String, String> header = HttpUtils.parseHeaders(HttpUtils.readHeaders(in));
        if (!checkUid(header, out)) {
            return;
        }
        String deviceId = "";
        int length = -1;
        try {
            int contentLength = header.containsKey("Content-Length") ? Integer.parseInt(header.get("Content-Length")) : -1;
            if (header.containsKey("deviceId")) {
                deviceId = header.get("deviceId");
            }
            length = contentLength;
        } catch (Exception e) {
        }
        String body = HttpUtils.readBody(in, length);
        if (!hasPermission(out)) {
            return;
        }
        if (server == null) {
            HttpUtils.sendStatus(out, 500);
            return;
        }
        try {
            String taskid = new JSONObject(body).getString("taskid");
            TransferTask task = server.findSharedItem(deviceId, taskid);
            JSONObject response = new JSONObject();
            if (task != null) {
                task.cancel();
                response.put("code", 0);
            } else {
                response.put("code", 1);
            }
            HttpUtils.sendJsonResponse(out, 200, response.toString());
        } catch (JSONException e) {
            HttpUtils.sendStatus(out, 500);
        }
    }

    /**
     * Searches below root plus "path" for the text after "keyword=". A pending path answers code
     * 100. Like listSubPaths, the reply is a bare JSON array and the 200 header goes out before
     * the results are built.
     */
    private static void searchFiles(DataOutputStream out, String query, String deviceID) {
        String subcmd = query.substring("path=".length(), query.indexOf('&'));
        String cmd = rootPath() + subcmd;
        String keyword = query.substring(query.indexOf('&') + 1 + "keyword=".length());
        if (!isGuest(deviceID) && FileStore.isPending(cmd)) {
            sendCodeError(out);
            return;
        }
        try {
            List<File> files = FileShareTasks.listExistingFiles(cmd, keyword);
            HttpUtils.writeUtf8(out, HttpUtils.buildHeader(200, -1, "application/json; charset=utf-8"));
            JSONArray list = new JSONArray();
            for (File f : files) {
                String sub = f.getPath().substring(rootPath().length() - 1);
                if (!f.exists())
                    continue;
                JSONObject json = new JSONObject();
                json.put("path", sub);
                int type = FileTypeDetector.detectType(f);
                // Directory size here counts names from list(), including entries other listings
                // might skip.
                long size = f.isDirectory() ? f.list().length : f.length();
                json.put("type", type);
                json.put("size", size);
                json.put("lastTime", f.lastModified());
                list.put(json);
            }
            HttpUtils.writeUtf8(out, list.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like sendThumbnail, but the image comes from ResourceProvider.loadVideoThumbnail for root
     * plus the path.
     */
    private static void getSketch(DataOutputStream out, String query) {
        String subcmd = query.substring("path=".length());
        Bitmap bitmap = ResourceProvider.loadVideoThumbnail(rootPath() + subcmd);
        if (bitmap == null) {
            HttpUtils.writeUtf8(out, HttpUtils.buildHeader(404, -1, null));
            return;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        InputStream ins = new ByteArrayInputStream(bos.toByteArray());
        String header = HttpUtils.buildCacheHeader(200, -1, "image/png", "public");
        try {
            HttpUtils.writeUtf8(out, header);
            int sub;
            byte[] bytes = new byte[4096];
            while ((sub = ins.read(bytes)) != -1) {
                out.write(bytes, 0, sub);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                ins.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * file upload
     *
     * @param out
     * @param in
     * @param query
     */
    private static void uploadFile(DataOutputStream out, InputStream in, String deviceID, String query) {
        // Brackets the transfer with onTransferStarted and onTransferStopped on the server. It
        // creates the target folder from the query path before reading the body, then hands the
        // part to UploadHelper.receiveFile with a valid value of -1.
        boolean isGuest = isGuest(deviceID);
        if (!isAdmin()) {// 没有上传权限
            sendCodeError(out);
            return;
        }

        String cmd = query.substring("path=".length());
        cmd = rootPath() + cmd;

        // A target FileStore reports as hidden is refused with code 100 before the server is told
        // a transfer started.
        if (!isGuest && FileStore.isHidden(cmd)) {// invalid upload
            sendCodeError(out);
            return;
        }

        if (server != null) {
            server.onTransferStarted();
        }

        FileUtils.createDirectory(cmd);
        long contentLength = 0;
        int code = 0;
        String boundary = "";
        // The loop collects Content-Length and the boundary, and the first line containing the
        // boundary starts the body; the loop then ends after one part, whatever happened to it.
        while (true) {
            String str = HttpUtils.readLine(in);
            if ("<CAN_NOT_READ_ONE_LINE>".equals(str)) {
                break;
            }
            if (str.contains("Content-Length: ")) {
                try {
                    contentLength = Long.parseLong(str.substring(str.indexOf("Content-Length: ") + "Content-Length: ".length()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                continue;
            }
            if (str.contains("boundary=")) {
                boundary = str.substring(str.indexOf("boundary=") + "boundary=".length());
                if (boundary.startsWith("\"") && boundary.endsWith("\"")) {
                    boundary = boundary.substring(1, boundary.length() - 1);
                }
                continue;
            }
            if ("".equals(boundary) || !str.contains(boundary)) {
                continue;
            }
            try {
                byte[] urlArr = new byte[400];
                int len = in.read(urlArr);
                // The file name comes from the first part header line, between filename=" and its
                // last quote. A header with no blank line inside the 400 bytes read leaves code 0.
                String urlName = new String(urlArr, 0, len).split("\r\n")[0];
                urlName = urlName.substring(urlName.indexOf("filename=\"") + "filename=\"".length(), urlName.lastIndexOf("\""));
                int index = HttpUtils.indexOfString(urlArr, "\r\n\r\n");
                if (index > 0) {
                    byte[] dataArr = new byte[len - index - "\r\n\r\n".getBytes().length];
                    System.arraycopy(urlArr, index + "\r\n\r\n".getBytes().length, dataArr, 0, dataArr.length);
                    code = UploadHelper.receiveFile(dataArr, boundary, urlName, cmd, contentLength,
                            boundary.length() + 4 + len, dataArr.length, -1, in, out);
                }
            } catch (IOException e) {
                e.printStackTrace();// file error
            }
            break;
        }

        // onTransferStopped runs even when nothing was received, so the start and stop calls stay
        // paired.
        if (server != null) {
            server.onTransferStopped();
        }

        JSONObject json = new JSONObject();
        if (code > 0) {
            try {
                json.put("code", 0);
                HttpUtils.writeUtf8(out, HttpUtils.buildHeader(200, -1, "application/json; charset=utf-8"));
                HttpUtils.writeUtf8(out, json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {// 写失败
            try {
                json.put("code", 1);
                HttpUtils.writeUtf8(out, HttpUtils.buildHeader(200, -1, "application/json; charset=utf-8"));
                HttpUtils.writeUtf8(out, json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        FileShareTasks.handler.sendEmptyMessage(4);
    }

    /**
     * Sends HTTP 200 with code 100 in JSON. Handlers use it for refused permission, hidden or
     * pending paths and read-only targets.
     */
    private static void sendCodeError(DataOutputStream out) {
        try {
            JSONObject json = new JSONObject();
            json.put("code", 100);
            HttpUtils.sendJsonResponse(out, 200, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the legacy file list for "/LoadFileList/<sub>". An empty sub or "/" also tells the
     * server the page opened. The output is not a JSON document but a sequence of fragments each
     * starting with a comma; two entries give
     * ,[{path:"/a",type:"dir"}],[{path:"/b.txt",type:"file"}].
     */
    private static void loadFileList(DataOutputStream out, String path, String deviceID) {
        boolean isGuest = isGuest(deviceID);
        String header = HttpUtils.buildHeader(200, -1, "text/html; charset=utf-8");
        String subcmd, cmd;
        try {
            // The sub-path is cut at a fixed offset, so the path must begin with "/LoadFileList/"
            // even though the router matched it with contains.
            subcmd = path.substring("/LoadFileList/".length());
            if ((TextUtils.isEmpty(subcmd) || TextUtils.equals("/", subcmd)) && server != null) {
                server.notifyWebpageOpened(true);
            }
            cmd = rootPath() + subcmd;
            List<U9AbstractFile> files;
            if (isGuest) {
                files = FileShareTasks.listAsUnits(cmd);
            } else if (FileShareTasks.isReadOnly(cmd)) {
                sendBadRequest(out);
                return;
            } else {
                files = FileShareTasks.listAsUnitsFiltered(cmd);
            }
            sortFiles(files);
            HttpUtils.writeUtf8(out, header);
            String sub;
            for (U9AbstractFile f : files) {
                sub = f.getPath();
                sub = sub.substring(rootPath().length() - 1);
                // Entries isUnknownType reports true for are labelled "dir"; all others are
                // "file".
                HttpUtils.writeUtf8(out, ",[{path:\"" +
                        sub + "\",type:\"" + (f.isUnknownType() ? "dir" : "file") + "\"}]");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Streams an icon for the text after the last "/loadImage/", resolved by ResourceProvider
     * against the root. A null stream returns without writing anything.
     */
    private static void loadImage(DataOutputStream out, String path) {
        String subcmd;
        subcmd = path.substring(path.lastIndexOf("/loadImage/") + "/loadImage/".length());
        ResourceProvider provider = new ResourceProvider();
        InputStream fs = provider.openFileIcon(rootPath(), subcmd);
        String header = HttpUtils.buildCacheHeader(200, -1, "multipart/x-zip", "public");// 缓存
        if (fs == null) {
            return;
        }
        try {
            HttpUtils.writeUtf8(out, header);
            int sub;
            byte[] bytes = new byte[4096];
            while ((sub = fs.read(bytes)) != -1) {
                out.write(bytes, 0, sub);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fs.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates a folder for GET "/newFolder/<sub>", inserting a "/" between root and sub. The name
     * checked is the last segment, trimmed. Each code is returned with a fixed message string, and
     * message 4 is posted only when the folder was created.
     */
    private static void createFolder(DataOutputStream out, HttpRequest request, String deviceID) {
        String path = request.getUrl();
        String subcmd = path.substring(path.indexOf("/newFolder/") + "/newFolder/".length());
        String cmd = rootPath() + "/" + subcmd;
        String folderName = subcmd.substring(subcmd.lastIndexOf("/") + 1);
        if (!isGuest(deviceID) && FileShareTasks.isReadOnly(cmd)) {// readonly
            sendBadRequest(out);
            return;
        }

        JSONObject json = new JSONObject();
        int code;
        do {
            if (!FileUtils2.isValidFileName(folderName.trim())) {
                code = 3;
                break;
            }
            if (!FileUtils2.isNameWithinLimit(cmd)) {
                code = 4;
                break;
            }
            code = makeDirStatus(cmd);
        } while (false);
        String msg;
        switch (code) {
            case 0:
                msg = "创建成功";
                FileShareTasks.handler.sendEmptyMessage(4);
                break;
            case 1:
                msg = "创建失败";
                break;
            case 2:
                msg = "文件夹已存在";
                break;
            case 3:
                msg = "文件名包含非法字符";
                break;
            case 4:
                msg = "文件名过长";
                break;
            default:
                msg = "创建成功";
                break;
        }
        String header = HttpUtils.buildHeader(200, -1, "text/html; charset=utf-8");
        try {
            json.put("code", code);
            json.put("msg", msg);
            HttpUtils.writeUtf8(out, header);
            HttpUtils.writeUtf8(out, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 2 if the path already exists, 0 if mkdir creates it and 1 otherwise. mkdir does not
     * create parents, so a missing parent gives 1.
     */
    private static int makeDirStatus(String cmd) {
        File f = new File(cmd);
        if (!f.exists()) {
            return (f.mkdir()) ? 0 : 1;
        } else {
            return 2;
        }
    }


    /**
     * Returns the device name as title and the permission label; isAdmin always returns true, so
     * the label is always "ADMIN". sharedFolder is always an empty string.
     */
    private static void loadTitle(DataOutputStream out, String path) {
        JSONObject json = new JSONObject();
        String title = DeviceUtils2.getDeviceName();
        String header = HttpUtils.buildCacheHeader(200, -1, "text/html; charset=utf-8", "public");
        try {
            json.put("title", title);
            String perm = "ADMIN";
            if (!isAdmin()) {
                perm = "GUEST";
            }
            json.put("permission", perm);
            json.put("sharedFolder", "");
            HttpUtils.writeUtf8(out, header);
            HttpUtils.writeUtf8(out, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives a legacy upload to root plus the text after "/UploadFile/". A path without that
     * marker, or a read-only target, gets 400. Success answers {"result": state}; a part that
     * cannot be read answers a bare 404 header.
     */
    private static void uploadFileStream(DataOutputStream out, String path, InputStream in, String deviceID) {
        String subcmd, cmd;
        int index = path.indexOf("/UploadFile/");
        if (index < 0) {
            sendBadRequest(out);
            return;
        }
        subcmd = path.substring(index + "/UploadFile/".length());
        cmd = rootPath() + subcmd;
        if (!isGuest(deviceID) && FileShareTasks.isReadOnly(cmd)) {// readonly
            sendBadRequest(out);
            return;
        }

        long contentLength = 0;
        int state = 0;
        String str, boundary = "";
        while (true) {
            str = HttpUtils.readLine(in);
            if ("<CAN_NOT_READ_ONE_LINE>".equals(str)) {
                break;
            }
            if (str.contains("Content-Length: ")) {
                contentLength = Long.parseLong(str.substring(str.indexOf("Content-Length: ") + "Content-Length: ".length()));
                continue;
            }
            if (str.contains("boundary=")) {
                boundary = str.substring(str.indexOf("boundary=") + "boundary=".length());
                if (boundary.startsWith("\"") && boundary.endsWith("\"")) {
                    boundary = boundary.substring(1, boundary.length() - 1);
                }
                continue;
            }
            if ("".equals(boundary) || !str.contains(boundary)) {
                continue;
            }
            // An IOException here leaves the loop running, so it goes on reading lines and may
            // start a later part; a part header without a blank line in the first 400 bytes ends
            // the loop with state 0.
            try {
                byte[] urlArr = new byte[400];
                int len = in.read(urlArr);
                String urlName = new String(urlArr, 0, len).split("\r\n")[0];
                urlName = urlName.substring(urlName.indexOf("filename=\"") + "filename=\"".length(), urlName.lastIndexOf("\""));
                int headEnd = HttpUtils.indexOfString(urlArr, "\r\n\r\n");
                if (headEnd <= 0) {
                    break;
                }
                byte[] dataArr = new byte[len - headEnd - "\r\n\r\n".getBytes().length];
                System.arraycopy(urlArr, headEnd + "\r\n\r\n".getBytes().length, dataArr, 0, dataArr.length);
                state = UploadHelper.receiveFile(dataArr, boundary, urlName, cmd, contentLength,
                        boundary.length() + 4 + len, dataArr.length, -1, in, out);
                break;
            } catch (IOException e) {
                e.printStackTrace();// file error
            }
        }
        JSONObject json = new JSONObject();
        if (state > 0) {
            try {
                json.put("result", state);
                HttpUtils.writeUtf8(out, HttpUtils.buildHeader(200, -1, "text/html; charset=utf-8"));
                HttpUtils.writeUtf8(out, json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                HttpUtils.writeUtf8(out, HttpUtils.buildHeader(404, -1, "text/html; charset=utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        FileShareTasks.handler.sendEmptyMessage(4);
    }


    /**
     * Deletes names listed in the body, relative to root plus the text after "/deleteFile/". The
     * body is URL-decoded and split on "],[": "a.txt],[b/c.txt" gives "a.txt" and "b/c.txt". Each
     * name must resolve under root and exist, and the reply's result is the count deletePaths
     * returns.
     */
    private static void deleteFilesPost(DataOutputStream out, String path, InputStream in, String deviceID) {
        String subcmd, cmd;
        int index = path.indexOf("/deleteFile/");

        subcmd = path.substring(index + "/deleteFile/".length());
        cmd = rootPath() + subcmd;

        JSONObject json = new JSONObject();
        boolean isGuest = isGuest(deviceID);
        boolean readOnly = !isAdmin();
        if (!isGuest && FileShareTasks.isReadOnly(cmd)) {// 权限
            sendBadRequest(out);
            return;
        }

        if (readOnly) {
            sendBadRequest(out);
            return;
        }

        try {
            Map<String, String> header = HttpUtils.parseHeaders(HttpUtils.readHeaders(in));
            String str = HttpUtils.readBody(in, header.containsKey("Content-Length") ? Integer.parseInt(header.get("Content-Length")) : -1);
            String urlName = HttpUtils.decodeUrl(str);
            String[] willDelFiles = urlName.split("\\],\\[");
            List<String> delPaths = new ArrayList<>();
            for (String s : willDelFiles) {
                // Empty names and "/" are skipped, so the folder named in the path itself is never
                // deleted.
                if ("".equals(s) || "/".equals(s)) continue;
                if (!isUnderRoot(cmd + "/" + s) || !new File(cmd + "/" + s).exists()) continue;
                delPaths.add(cmd + "/" + s);
            }
            json.put("result", FileShareTasks.deletePaths(delPaths));
            HttpUtils.writeUtf8(out, HttpUtils.buildHeader(200, -1, "text/html; charset=utf-8"));
            HttpUtils.writeUtf8(out, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        FileShareTasks.handler.sendEmptyMessage(4);
    }


    /**
     * Renames within root plus "/" plus the text after "/renameFile/". The URL-decoded body is
     * "old],[new". A body without the separator makes names[1] throw, which is only logged, so the
     * client gets no response.
     */
    private static void renameFilePost(DataOutputStream out, String path, InputStream in, String deviceID) {
        String subcmd, cmd;
        int index = path.indexOf("/renameFile/");
        subcmd = path.substring(index + "/renameFile/".length());
        cmd = rootPath() + "/" + subcmd;
        if (!isGuest(deviceID) && FileShareTasks.isReadOnly(cmd)) {// 权限
            sendBadRequest(out);
            return;
        }

        JSONObject json = new JSONObject();
        try {
            Map<String, String> header = HttpUtils.parseHeaders(HttpUtils.readHeaders(in));
            String str = HttpUtils.readBody(in, header.containsKey("Content-Length") ? Integer.parseInt(header.get("Content-Length")) : -1);
            String urlName = HttpUtils.decodeUrl(str);
            String[] names = urlName.split("\\],\\[");
            String oldName = cmd + "/" + names[0];
            String newName = cmd + "/" + names[1];
            int code;
            do {
                if (!FileUtils2.isValidFileName(names[1])) {
                    code = 3;
                    break;
                }
                if (!FileUtils2.isNameWithinLimit(newName)) {
                    code = 4;
                    break;
                }
                code = renameTo(oldName, newName);
            } while (false);
            json.put("code", code);
            HttpUtils.writeUtf8(out, HttpUtils.buildHeader(200, -1, "text/html; charset=utf-8"));
            HttpUtils.writeUtf8(out, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        FileShareTasks.handler.sendEmptyMessage(4);
    }

    /**
     * Only the new name is trimmed; the old name must match exactly. Codes: 0 renamed, 2 target
     * exists, 1 source missing or renameTo failed.
     */
    private static int renameTo(String oldName, String newName) {
        newName = newName.trim();
        File oldFile = new File(oldName);
        File newFile = new File(newName);
        int state;
        if (oldFile.exists()) {
            if (!newFile.exists()) {
                state = (oldFile.renameTo(newFile)) ? 0 : 1;
            } else {
                state = 2;
            }
        } else {
            state = 1;
        }
        return state;
    }

    /**
     * Streams a bundled asset with a MIME type picked by substring of the name. The whole send
     * holds the class lock, so assets go out one at a time and a send cannot interleave with
     * setServer or recycle.
     */
    private static void sendStaticFile(DataOutputStream out, String filename) {
        ResourceProvider provider = new ResourceProvider();
        synchronized (RequestRouter.class) {
            // A missing asset leaves fs null; the available() call then throws, and the catch
            // sends a 404 header instead.
            InputStream fs = provider.openAsset(filename);
            try {
                // The tests run in order and use contains: a name with ".json" contains ".js" and
                // is sent as JavaScript, and ".png" images go out as multipart/x-zip. The length
                // comes from available(). Names matching no test get the uncached text/html
                // header.
                HttpUtils.writeUtf8(out, filename.contains(".css") ? HttpUtils.buildCacheHeader(200, fs.available(), "text/css; charset=utf-8", "public") :
                        filename.contains(".js") ? HttpUtils.buildCacheHeader(200, fs.available(), "text/javascript; charset=utf-8", "public") :
                                filename.contains(".html") ? HttpUtils.buildCacheHeader(200, fs.available(), "text/html; charset=utf-8", "public") :
                                        filename.contains(".ico") ? HttpUtils.buildCacheHeader(200, fs.available(), "image/x-icon", "public") :
                                                filename.contains(".png") ? HttpUtils.buildCacheHeader(200, fs.available(), "multipart/x-zip", "public") :
                                                        filename.contains(".zip") ? HttpUtils.buildCacheHeader(200, fs.available(), "multipart/x-zip", "public") :
                                                                HttpUtils.buildHeader(200, fs.available(), "text/html; charset=utf-8"));

                byte[] bytes = new byte[4096];
                int sub;
                while ((sub = fs.read(bytes)) != -1) {
                    out.write(bytes, 0, sub);
                }
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
                HttpUtils.writeUtf8(out, HttpUtils.buildHeader(404, -1, null));
            } finally {
                if (null != fs) {
                    try {
                        fs.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Sends a bare 400 header with no length and no body.
     */
    private static void sendBadRequest(DataOutputStream out) {
        HttpUtils.writeUtf8(out, HttpUtils.buildHeader(400, -1, null));
    }

    /**
     * Sends the file named after the last "downloadFile/" in the path. It must resolve under root
     * and must not be read-only, or the no-permission page is sent.
     */
    private static void downloadFile(DataOutputStream out, String path, String deviceID) {
        String subcmd, cmd;
        subcmd = path.substring(path.lastIndexOf("downloadFile/") + "downloadFile/".length());
        cmd = rootPath() + subcmd;
        if (!isUnderRoot(cmd) || (!isGuest(deviceID) && FileShareTasks.isReadOnly(cmd))) {
            sendStaticFile(out, "page_no_permission.html");
            return;
        }
        sendDownloadFile(out, cmd);
    }

    /**
     * A missing path gets the download_fail page. For a directory fs stays null, so the method
     * returns after building the header and writes nothing. PDFs are typed as application/pdf and
     * every other file as multipart/x-zip.
     */
    private static void sendDownloadFile(DataOutputStream out, String path) {
        File file = new File(path);
        if (!file.exists()) {
            sendStaticFile(out, "download_fail.html");
            return;
        }
        InputStream fs = null;
        if (!file.isDirectory()) {
            try {
                fs = new FileInputStream(file);
            } catch (Exception e) {
                e.printStackTrace();
                HttpUtils.writeUtf8(out, HttpUtils.buildHeader(404, -1, null));
                return;
            }
        }
        String mime = "multipart/x-zip";
        if (FileUtils2.isPdfFile(file.getPath())) {
            mime = "application/pdf";
        }
        String header = HttpUtils.buildFileHeader(200, file, mime, "attachment");
        if (fs == null) {
            return;
        }
        try {
            HttpUtils.writeUtf8(out, header);
            byte[] tmp = new byte[4096];
            int count;
            while ((count = fs.read(tmp)) != -1) {
                out.write(tmp, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fs.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private static void sendDetached(DataOutputStream out) {
        sendStaticFile(out, "page_detached.html");
    }


    /**
     * Returns true for any stream and writes nothing, so callers always go on.
     */
    private static boolean hasPermission(DataOutputStream out) {
        return true;
    }

    /**
     * FileStore.currentDir is read again on each call, so a change to it affects the next request,
     * and also a handler that calls this more than once.
     */
    private static String rootPath() {
        return FileStore.currentDir;
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. With root
     * "/sdcard", "/sdcard/../data" becomes "/data" and fails, and "/sdcardX/a" fails because the
     * root must be followed by a separator. The root itself passes. An IOException counts as
     * outside.
     */
    private static boolean isUnderRoot(String path) {
        try {
            String root = new File(rootPath()).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(root) || target.startsWith(root + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Walks the same category 12 listing as handlePhotoList, listing every tagged folder afresh,
     * and reports whether fileId equals one of the listed paths. With no server or an empty id it
     * returns false at once.
     */
    private static boolean isListedPhoto(String fileId) {
        if (server == null || TextUtils.isEmpty(fileId)) {
            return false;
        }
        for (U9AbstractFile folder : server.listFiles(12, "/")) {
            if (folder.getTag() == null) {
                continue;
            }
            for (U9AbstractFile file : server.listFiles(12, String.valueOf(folder.getTag()))) {
                if (fileId.equals(file.getPath())) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Handles another part that starts in bytes already read. The boundary is found in the buffer
     * and everything from it on is kept. If that holds the end of the part headers, the filename
     * is taken and the part goes to receiveFile, into the folder passed as saveName. Otherwise up
     * to 400 more bytes are read and appended, and the method calls itself until the headers are
     * complete.
     */
    private static int parseMultipart(byte[] lastPartialString, String boundary, String saveName, long content_len, long contentLen, long dataLen, InputStream in, DataOutputStream out) {
        int code = 0, index;
        int[] next = HttpUtils.computeFailureTable(boundary.getBytes());
        index = HttpUtils.kmpSearch(lastPartialString, boundary.getBytes(), next);
        byte[] url = new byte[(int) dataLen - index];
        System.arraycopy(lastPartialString, index, url, 0, url.length);
        index = HttpUtils.indexOfString(url, "\r\n\r\n");
        if (index > 0) {
            String head = new String(url, 0, index);
            String urlName = head.substring(head.indexOf("filename=\"") + "filename=\"".length(), head.lastIndexOf("\""));
            byte[] nextBytes = new byte[url.length - index - "\r\n\r\n".getBytes().length];
            System.arraycopy(url, index + "\r\n\r\n".getBytes().length, nextBytes, 0, nextBytes.length);
            code += UploadHelper.receiveFile(nextBytes, boundary, urlName, saveName, content_len,
                    contentLen, nextBytes.length, -1, in, out);
        } else {
            try {
                byte[] additionBytes = new byte[400];
                int len = in.read(additionBytes);
                byte[] nextBytes = new byte[url.length + len];
                System.arraycopy(url, 0, nextBytes, 0, url.length);
                System.arraycopy(additionBytes, 0, nextBytes, url.length, len);
                code += parseMultipart(nextBytes, boundary, saveName, content_len, contentLen + len, nextBytes.length, in, out);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        return code;
    }

    /**
     * Writes one uploaded part to saveDir/fileName, starting at offset, until the closing boundary is found.
     * Returns 0 on failure, otherwise one more than the number of further parts received.
     */
    private static int writeUpload(long offset, String uploadFid, String token, byte[] lastPartialString,
            String boundary, String fileName, String saveDir, long contentLength, long readLength, long dataLength,
            InputStream in, DataOutputStream out) {
        // Writes the part's data to saveDir/fileName. The part ends where foot, CRLF plus "--"
        // plus the boundary, appears, and KMP matching with a prebuilt failure table finds it.
        int code = 0;
        String foot = "\r\n--" + boundary;
        String filePath = saveDir + File.separator + fileName;
        int[] next = HttpUtils.computeFailureTable(foot.getBytes());
        boolean complete = false;
        if (!"".equals(filePath)) {
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(filePath, "rw");
                File f = new File(filePath);
                if (f.exists()) {
                    // Writing starts at the smaller of the existing length and the offset, so a
                    // stale offset leaves no gap: with a 500-byte file and offset 800, writing
                    // begins at byte 500. A new file starts at 0.
                    raf.seek((f.length() < offset) ? f.length() : offset);
                }
                int index = HttpUtils.kmpSearch(lastPartialString, foot.getBytes(), next);

                // Foot already in the first buffer: flushBuffer writes the bytes before it and
                // closes the file. More than 4 bytes still to come, or more bytes in the buffer
                // after the foot, means a further part follows and parseMultipart takes it.
                // Otherwise the few remaining bytes, such as the closing "--" and CRLF, are read
                // and discarded.
                if (index >= 0) {
                    flushBuffer(lastPartialString, foot, next, raf);
                    long remain = contentLength - readLength;
                    if (remain > 4 || index + foot.length() + 4 < dataLength) {
                        code = parseMultipart(lastPartialString, boundary, saveDir, contentLength, readLength, dataLength, in, out);
                    } else if (remain > 0) {
                        in.read(new byte[10]);
                    }
                    complete = true;
                } else {
                    byte[] testChArr = new byte[4096];
                    int tailLength = foot.length() + 10;
                    // the tail is held back in case the boundary spans two reads
                    byte[] tmp = new byte[tailLength];
                    boolean checkPartial;
                    if (dataLength > tailLength) {
                        // When the first buffer is longer than the tail, all but its last
                        // tailLength bytes are written and those are kept in tmp; a shorter buffer
                        // is written whole and nothing is kept.
                        int head = (int) dataLength - tailLength;
                        raf.write(lastPartialString, 0, head);
                        System.arraycopy(lastPartialString, head, tmp, 0, tailLength);
                        checkPartial = true;
                    } else {
                        raf.write(lastPartialString);
                        checkPartial = false;
                    }
                    long last = System.currentTimeMillis();
                    // readAvailable returns the bytes available now. A result of 0 waits 100 ms
                    // and gives up after 5 seconds with no data, and a negative result stops at
                    // once. Either way the part stays incomplete and the method returns 0, but
                    // what was written remains on disk for a later resume.
                    while (true) {
                        int len = HttpUtils.readAvailable(in, testChArr, 4096);
                        if (len > 0) {
                            last = System.currentTimeMillis();
                        } else if (len == 0) {
                            if (System.currentTimeMillis() - last > 5000) {
                                break;
                            }
                            Thread.sleep(100);
                            continue;
                        } else {
                            break;
                        }
                        readLength += len;
                        byte[] tmp1;
                        // The held tail is placed before the new bytes so a foot split across two
                        // reads is still found.
                        if (checkPartial) {
                            tmp1 = new byte[tailLength + len];
                            System.arraycopy(tmp, 0, tmp1, 0, tailLength);
                            System.arraycopy(testChArr, 0, tmp1, tailLength, len);
                        } else {
                            tmp1 = new byte[len];
                            System.arraycopy(testChArr, 0, tmp1, 0, len);
                        }
                        // On a match everything before the foot, held tail included, is written.
                        // The same remaining-byte rule as the first-buffer case then decides
                        // between reading the trailer and parsing a further part.
                        int found = HttpUtils.kmpSearch(tmp1, foot.getBytes(), next);
                        if (found >= 0) {
                            byte[] last1 = new byte[found];
                            System.arraycopy(tmp1, 0, last1, 0, found);
                            raf.write(last1);
                            long remain = contentLength - readLength;
                            if (remain <= 4 && found + foot.length() + 4 >= len) {
                                if (remain > 0) in.read(new byte[10]);
                            } else {
                                code = parseMultipart(tmp1, boundary, saveDir, contentLength, readLength, tmp1.length, in, out);
                            }
                            complete = true;
                            break;
                        }
                        // a newer upload of the same file supersedes this one
                        if (uploadFid != null && token != null && DeviceCache.getInstance().isNameChanged(uploadFid, token)) {
                            break;
                        }
                        // With no match, the held tail is written now, and the new read's own last
                        // tailLength bytes are kept for the next round; a read shorter than the
                        // tail is written whole.
                        if (checkPartial) {
                            raf.write(tmp);
                        }
                        if (len >= tailLength) {
                            int head = len - tailLength;
                            raf.write(testChArr, 0, head);
                            System.arraycopy(testChArr, head, tmp, 0, tailLength);
                            checkPartial = true;
                        } else {
                            raf.write(testChArr, 0, len);
                            checkPartial = false;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != raf) {
                    try {
                        raf.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // complete is set only when the foot was found, so a part that timed out, hit end of
        // stream or was superseded returns 0.
        if (complete) code++;
        return complete ? code : 0;
    }


    /**
     * Writes the bytes of src that come before the first match of urlEnd, then closes the file. A
     * match at index 0 or no match writes nothing. Callers must not use the file after this call.
     */
    public static void flushBuffer(byte[] src, String urlEnd, int[] nextChars, RandomAccessFile raf) {
        try {
            int index;
            index = HttpUtils.kmpSearch(src, urlEnd.getBytes(), nextChars);
            if (index > 0) {
                raf.write(src, 0, index);
            }
            raf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Verifies the caller from the u9uid and deviceId headers through
     * UploadHelper.verifyPeerAccess. On failure it has already written code 100, so callers must
     * stop when it returns false. A non-numeric u9uid leaves uid at -1 and fails.
     */
    private static boolean checkUid(Map<String, String> header, DataOutputStream out) {
        String deviceID = null;

        int uid = -1;
        try {
            if (header.containsKey("u9uid")) {
                uid = Integer.parseInt(header.get("u9uid"));
            }
            if (header.containsKey("deviceId")) {
                deviceID = header.get("deviceId");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (uid == -1 || !UploadHelper.verifyPeerAccess(deviceID, uid, server)) {
            JSONObject response = new JSONObject();
            try {
                response.put("code", 100);
                HttpUtils.sendJsonResponse(out, 200, response.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                HttpUtils.sendStatus(out, 500);
            }
            return false;
        }
        return true;
    }

    /**
     * Sorts in place: entries isUnknownType reports true for come before regular files and are
     * ordered by name ignoring case, and files are ordered newest first by last-modified time.
     * Entries A and b with files modified at 9 and 5 sort as A, b, 9, 5.
     */
    @Deprecated
    private static void sortFiles(List<U9AbstractFile> files) {
        Collections.sort(files, new Comparator<U9AbstractFile>() {
            @Override
            public int compare(U9AbstractFile o1, U9AbstractFile o2) {
                return compareFiles(o1, o2);
            }

            public int compareFiles(U9AbstractFile f1, U9AbstractFile f2) {
                if (f1.isUnknownType() && f2.isFile()) {
                    return -1;
                } else if (f1.isFile() && f2.isUnknownType()) {
                    return 1;
                } else if (f1.isUnknownType()) {
                    return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
                } else {
                    return Long.compare(f2.getLastModified(), f1.getLastModified());
                }
            }
        });
    }
}
