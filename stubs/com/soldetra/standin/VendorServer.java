/*
 * Stand-in for the vendor's account and relay server. The app reaches it through core.ServerUrls
 * (system property soldetra.server, default http://127.0.0.1:18765/). It is not the vendor's
 * server: sign-in is plain (accounts and SMS codes held in memory, each code printed on the
 * console instead of sent), the relay between devices acknowledges and forwards nothing, and the
 * update check, log upload, feedback and device status reports do their real, small work on this
 * machine. The JDK's com.sun.net.httpserver with Gson for JSON, so it runs from the test class
 * path and from the command line.
 */
package com.soldetra.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * One HTTP server on loopback answering every path of core.ServerUrls with the JSON the app's
 * clients read. Use {@link #start(int)} / {@link #stop()} from tests, or {@link #main(String[])}:
 * {@code java -cp target/classes com.soldetra.standin.VendorServer [port] [release-folder] [store-folder]}.
 *
 * <p>Release folder: {@code disk_release} (and optionally {@code disk_release_test}) hold the text
 * the update check reads, lines {@code versionCode=}, {@code VERSION_CODE=}, {@code versionName=},
 * {@code apk=name.apk}, {@code readme=}, {@code date=}; the APK named there lies beside them; an
 * optional {@code admins} file lists user ids (one a line) that get the admin permission bit.
 * Store folder: uploads land in {@code log/}, {@code uar/}, {@code feedback/}, {@code head/}.
 */
public class VendorServer {

    public static final int DEFAULT_PORT = 18765;

    // result codes of the account server, as the app's screens act on them
    public static final int OK = 0;
    public static final int FAILED = 1;
    public static final int BAD_PHONE = 1000;
    public static final int ALREADY_REGISTERED = 1010;
    public static final int NO_ACCOUNT = 1020;
    public static final int WRONG_PASSWORD = 1021;
    /** The SMS code is wrong or expired, or the phone was not verified by one in this session. */
    public static final int BAD_SMS_CODE = 1030;
    /** The request needs a signed-in session (cookie from LOGIN or REGISTER). */
    public static final int NOT_SIGNED_IN = 1040;
    /** Admin bit of update/permission: the app then also reads the test release channel. */
    public static final int PERMISSION_ADMIN = 0x08;

    // relay codes
    /** askChecksum: the relay holds no part of the file, so the upload starts at 0. */
    public static final int RELAY_NO_CHECKSUM = 300;
    /** downloadFile: the relay holds no file. */
    public static final int RELAY_NO_FILE = 303;
    /** The answer would have to come from the other device, which the stand-in does not reach. */
    public static final int RELAY_PEER_UNREACHABLE = 30000;

    static final String SESSION_COOKIE = "u9session";
    static final long SMS_CODE_LIFETIME_MS = 10 * 60 * 1000L;
    /** The app reports every 60 s; a device silent for longer than this is no longer listed. */
    static final long REPORT_LIFETIME_MS = 3 * 60 * 1000L;

    private final File releaseDir;
    private final File storeDir;
    private final SecureRandom random = new SecureRandom();

    private HttpServer server;
    private ExecutorService executor;
    private int port = -1;

    // state, all guarded by "this"
    private final Map<String, Account> accountsByPhone = new HashMap<>();
    private final Map<Integer, Account> accountsById = new HashMap<>();
    private int nextAccountId = 10001;
    private final Map<String, Integer> guestIds = new HashMap<>();
    private int nextGuestId = 1;
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<Integer, Map<String, DeviceReport>> reports = new HashMap<>();
    private final List<Feedback> feedbacks = new ArrayList<>();
    private final List<Map<String, Object>> relayed = new ArrayList<>();
    private final Map<Integer, Integer> headVersions = new HashMap<>();
    private int uploadSeq = 0;

    /**
     * @param releaseDir folder with the release the update check offers, or null for none
     * @param storeDir folder the uploads are stored in (created when needed)
     */
    public VendorServer(File releaseDir, File storeDir) {
        this.releaseDir = releaseDir;
        this.storeDir = storeDir;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File release = args.length > 1 && !"-".equals(args[1]) ? new File(args[1]) : null;
        File store = new File(args.length > 2 ? args[2] : "standin-data");
        final VendorServer server = new VendorServer(release, store);
        server.start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("[stand-in] vendor server stand-in on " + server.getBaseUrl()
                + " (release folder: " + (release == null ? "none" : release.getAbsolutePath())
                + ", uploads in " + store.getAbsolutePath() + ")");
        System.out.println("[stand-in] run the app with -Dsoldetra.server=" + server.getBaseUrl()
                + " (the default when the port is " + DEFAULT_PORT + "); Ctrl-C stops it");
    }

    /** Binds 127.0.0.1:port (0 = any free port) and returns the port bound. */
    public synchronized int start(int port) throws IOException {
        if (server != null) {
            return this.port;
        }
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "vendor-stand-in");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(executor);
        s.start();
        server = s;
        this.port = s.getAddress().getPort();
        return this.port;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            executor.shutdownNow();
            try {
                executor.awaitTermination(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public int getPort() {
        return port;
    }

    /** The value for the system property soldetra.server, ending with "/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    /** The SMS code last issued to this phone and not yet used, or null (it is also printed). */
    public synchronized String issuedCode(String mobile) {
        SmsCode code = smsCodes.get(mobile);
        return code == null ? null : code.code;
    }

    /** The parameters of each form or JSON message the relay acknowledged with this cmd, oldest first. */
    public synchronized List<Map<String, Object>> relayed(String cmd) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> params : relayed) {
            if (cmd.equals(params.get("cmd"))) {
                list.add(params);
            }
        }
        return list;
    }

    /**
     * Answers a stored feedback report as the vendor's support would: the next check of the same
     * user and device brings this reply back.
     */
    public synchronized void replyToFeedback(String feedbackId, String content) throws IOException {
        for (Feedback feedback : feedbacks) {
            if (feedback.id.equals(feedbackId)) {
                // later than the report, so a check with the report's timestamp finds it
                long time = Math.max(System.currentTimeMillis(), feedback.timestamp + 1);
                feedback.replies.add(new Reply(content, time));
                File file = new File(dir("feedback"), feedbackId + ".reply" + feedback.replies.size() + ".txt");
                Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        throw new IllegalArgumentException("no feedback " + feedbackId);
    }

    // ================================================================ dispatch

    private void handle(HttpExchange ex) throws IOException {
        Request req = new Request(ex);
        String summary;
        try {
            summary = route(req);
        } catch (Exception e) {
            summary = "error " + e;
            try {
                sendJson(req, 500, obj("result", FAILED, "code", FAILED, "error", String.valueOf(e)));
            } catch (IOException ignored) {
                // the client went away
            }
        } finally {
            ex.close();
        }
        System.out.println("[stand-in] " + ex.getRequestMethod() + " /" + req.path + " -> " + summary);
    }

    private String route(Request req) throws IOException {
        String path = req.path;
        switch (path) {
            case "user": return user(req);
            case "user/head": return uploadHead(req);
            case "user/headUrl": return headUrl(req);
            case "sms": return sms(req);
            case "update/permission": return permission(req);
            case "log": return storeUpload(req, "log", "u9Uid");
            case "log/versionError": return versionError(req);
            case "service/uar": return storeUpload(req, "uar", "u9Mac");
            case "feedback/v2": return feedback(req);
            case "report": return report(req);
            case "msg/askAliasAndTag": return askAlias(req);
            case "msg/askNetwork": return askNetwork(req);
            case "msg/fileMsg": return fileMsg(req);
            case "msg/downloadFile": return relayDownload(req);
            case "u9disk/file":
            case "u9disk/backup/photo/upload": return relayPull(req);
            default:
                break;
        }
        if (path.startsWith("download/check/")) {
            return releaseCheck(req, path.substring("download/check/".length()));
        }
        if (path.startsWith("download/") && path.endsWith(".apk")) {
            return apk(req, path.substring("download/".length()));
        }
        if (path.startsWith("msg/") || path.startsWith("u9disk/")) {
            return relayAck(req);
        }
        req.drain();
        sendText(req, 404, "not found");
        return "404";
    }

    // ================================================================ sign-in

    private String user(Request req) throws IOException {
        Map<String, Object> p = req.params();
        String cmd = str(p.get("cmd"));
        Map<String, Object> out;
        synchronized (this) {
            out = userCommand(req, cmd, p);
        }
        sendJson(req, 200, out);
        return cmd + " " + out.get("result");
    }

    private Map<String, Object> userCommand(Request req, String cmd, Map<String, Object> p) {
        String phone = str(p.get("phone"));
        Session session = session(req, false);
        Account current = session == null || session.userId == null ? null : accountsById.get(session.userId);
        switch (cmd) {
            case "LOGIN": {
                Account a = accountsByPhone.get(phone);
                if (a == null) {
                    return result(NO_ACCOUNT);
                }
                if (!a.password.equals(str(p.get("password")))) {
                    return result(WRONG_PASSWORD);
                }
                session(req, true).userId = a.id;
                return accountJson(a);
            }
            case "LOGOUT":
                if (session != null) {
                    session.userId = null;
                }
                return result(OK);
            case "REQUEST_GUEST": {
                String mac = str(p.get("mac"));
                Integer guestId = guestIds.get(mac);
                if (guestId == null) {
                    guestId = nextGuestId++;
                    guestIds.put(mac, guestId);
                }
                return obj("result", OK, "guestId", guestId);
            }
            case "CHECK_REGISTER":
                if (!isPhone(phone)) {
                    return result(BAD_PHONE);
                }
                return result(accountsByPhone.containsKey(phone) ? ALREADY_REGISTERED : OK);
            case "REGISTER": {
                if (!isPhone(phone)) {
                    return result(BAD_PHONE);
                }
                if (accountsByPhone.containsKey(phone)) {
                    return result(ALREADY_REGISTERED);
                }
                if (session == null || !phone.equals(session.verifiedPhone)) {
                    return result(BAD_SMS_CODE);
                }
                String password = str(p.get("password"));
                if (password.isEmpty()) {
                    return result(FAILED);
                }
                String nick = str(p.get("nick"));
                Account a = new Account(nextAccountId++, phone, password, nick.isEmpty() ? phone : nick,
                        (int) num(p.get("gender"), 0));
                accountsByPhone.put(phone, a);
                accountsById.put(a.id, a);
                session.verifiedPhone = null;
                session.userId = a.id;
                return accountJson(a);
            }
            case "CHANGE_NICK": {
                if (current == null) {
                    return result(NOT_SIGNED_IN);
                }
                String nick = str(p.get("newNick"));
                if (nick.isEmpty()) {
                    return result(FAILED);
                }
                current.nick = nick;
                return obj("result", OK, "nick", nick);
            }
            case "CHANGE_PASSWORD":
                if (current == null) {
                    return result(NOT_SIGNED_IN);
                }
                if (!current.password.equals(str(p.get("oldPassword")))) {
                    return result(WRONG_PASSWORD);
                }
                if (str(p.get("newPassword")).isEmpty()) {
                    return result(FAILED);
                }
                current.password = str(p.get("newPassword"));
                return result(OK);
            case "RESET_PASSWORD": {
                // The app sends no phone: the one verified by an SMS code in this session counts.
                if (session == null || session.verifiedPhone == null) {
                    return result(BAD_SMS_CODE);
                }
                Account a = accountsByPhone.get(session.verifiedPhone);
                if (a == null) {
                    return result(NO_ACCOUNT);
                }
                if (str(p.get("newPassword")).isEmpty()) {
                    return result(FAILED);
                }
                a.password = str(p.get("newPassword"));
                session.verifiedPhone = null;
                return result(OK);
            }
            default:
                return result(FAILED);
        }
    }

    private Map<String, Object> accountJson(Account a) {
        return obj("result", OK, "id", a.id, "phone", a.phone, "nick", a.nick, "gender", a.gender,
                "timestamp", System.currentTimeMillis());
    }

    private String sms(Request req) throws IOException {
        Map<String, Object> p = req.params();
        String cmd = str(p.get("cmd"));
        String mobile = str(p.get("mobile"));
        int rc;
        synchronized (this) {
            if ("request".equals(cmd)) {
                if (!isPhone(mobile)) {
                    rc = BAD_PHONE;
                } else {
                    String code = String.format("%06d", random.nextInt(1000000));
                    smsCodes.put(mobile, new SmsCode(code, System.currentTimeMillis() + SMS_CODE_LIFETIME_MS));
                    System.out.println("[stand-in] SMS code for " + mobile + ": " + code);
                    rc = OK;
                }
            } else if ("check".equals(cmd)) {
                SmsCode code = smsCodes.get(mobile);
                if (code != null && code.expires > System.currentTimeMillis()
                        && code.code.equals(str(p.get("code")))) {
                    smsCodes.remove(mobile);
                    session(req, true).verifiedPhone = mobile;
                    rc = OK;
                } else {
                    rc = BAD_SMS_CODE;
                }
            } else {
                rc = FAILED;
            }
        }
        sendJson(req, 200, result(rc));
        return cmd + " " + rc;
    }

    private String uploadHead(Request req) throws IOException {
        byte[] image = req.filePart();
        Integer uid;
        synchronized (this) {
            Session session = session(req, false);
            uid = session == null ? null : session.userId;
        }
        if (uid == null || image == null) {
            int rc = uid == null ? NOT_SIGNED_IN : FAILED;
            sendJson(req, 200, result(rc));
            return "head " + rc;
        }
        Files.write(new File(dir("head"), uid + ".img").toPath(), image);
        synchronized (this) {
            headVersions.merge(uid, 1, Integer::sum);
        }
        sendJson(req, 200, obj("result", OK, "u9headurl", headId(uid)));
        return "head of " + uid + " stored";
    }

    /** GET ?cmd=getOthers|check&u9uid=&u9headurl= */
    private String headUrl(Request req) throws IOException {
        Map<String, String> q = req.query;
        int uid = (int) num(q.get("u9uid"), -1);
        String current = headId(uid);
        if ("check".equals(q.get("cmd"))) {
            // 0: the caller's id is current (or there is no head); otherwise the new id
            if (current == null || current.equals(q.get("u9headurl"))) {
                sendJson(req, 200, result(OK));
                return "check 0";
            }
            sendJson(req, 200, obj("result", 1, "u9headurl", current));
            return "check 1";
        }
        File file = new File(new File(storeDir, "head"), uid + ".img");
        if (current == null || !file.isFile()) {
            sendText(req, 404, "no head image");
            return "404";
        }
        req.ex.getResponseHeaders().set("u9headurl", current);
        sendBytes(req, 200, "image/png", Files.readAllBytes(file.toPath()));
        return "head of " + uid;
    }

    private synchronized String headId(int uid) {
        Integer version = headVersions.get(uid);
        return version == null ? null : uid + "_" + version;
    }

    // ================================================================ update check

    private String permission(Request req) throws IOException {
        Map<String, Object> p = req.params();
        String uid = String.valueOf(num(p.get("uid"), 0));
        int permission = readLines("admins").contains(uid) ? PERMISSION_ADMIN : 0;
        sendJson(req, 200, result(permission));
        return "uid " + uid + " -> " + permission;
    }

    private String releaseCheck(Request req, String channel) throws IOException {
        File file = releaseFile(channel);
        if (file == null) {
            sendText(req, 404, "no release");
            return "404";
        }
        sendBytes(req, 200, "text/plain; charset=utf-8", Files.readAllBytes(file.toPath()));
        return "release " + channel;
    }

    /** The app asks for {@code <apk>_<bt>.apk}; the folder holds {@code <apk>.apk} (or the exact name). */
    private String apk(Request req, String name) throws IOException {
        File file = releaseFile(name);
        int cut = name.lastIndexOf('_');
        if (file == null && cut > 0) {
            file = releaseFile(name.substring(0, cut) + ".apk");
        }
        if (file == null) {
            sendText(req, 404, "no such apk");
            return "404";
        }
        try (InputStream in = Files.newInputStream(file.toPath())) {
            req.ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            req.ex.sendResponseHeaders(200, file.length());
            try (OutputStream out = req.ex.getResponseBody()) {
                in.transferTo(out);
            }
        }
        return file.getName() + " (" + file.length() + " bytes)";
    }

    private File releaseFile(String name) {
        if (releaseDir == null || name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            return null;
        }
        File file = new File(releaseDir, name);
        return file.isFile() ? file : null;
    }

    private Set<String> readLines(String name) throws IOException {
        Set<String> lines = new HashSet<>();
        File file = releaseFile(name);
        if (file != null) {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    lines.add(line.trim());
                }
            }
        }
        return lines;
    }

    // ================================================================ log and feedback

    /** Multipart upload with its metadata in headers: the part "file" and the headers are stored. */
    private String storeUpload(Request req, String folder, String keyHeader) throws IOException {
        byte[] data = req.filePart();
        if (data == null) {
            sendJson(req, 200, result(FAILED));
            return "no file part";
        }
        String key = req.ex.getRequestHeaders().getFirst(keyHeader);
        String base = stamp() + "-" + safe(key == null ? "unknown" : key) + "-" + nextSeq();
        File dir = dir(folder);
        Files.write(new File(dir, base + ".txt").toPath(), data);
        StringBuilder meta = new StringBuilder();
        for (Map.Entry<String, List<String>> h : req.ex.getRequestHeaders().entrySet()) {
            meta.append(h.getKey()).append(": ").append(String.join(", ", h.getValue())).append('\n');
        }
        Files.write(new File(dir, base + ".headers").toPath(), meta.toString().getBytes(StandardCharsets.UTF_8));
        sendJson(req, 200, result(OK));
        return "stored " + folder + "/" + base + ".txt (" + data.length + " bytes)";
    }

    private String versionError(Request req) throws IOException {
        String body = req.bodyText();
        String base = stamp() + "-versionError-" + nextSeq();
        Files.write(new File(dir("log"), base + ".json").toPath(), body.getBytes(StandardCharsets.UTF_8));
        sendJson(req, 200, obj("result", OK, "code", OK));
        return "stored log/" + base + ".json";
    }

    private String feedback(Request req) throws IOException {
        Map<String, Object> p = req.params();
        String cmd = str(p.get("cmd"));
        String uid = str(p.get("u9uid"));
        String device = str(p.get("deviceId"));
        if ("report".equals(cmd)) {
            Feedback fb;
            synchronized (this) {
                fb = new Feedback("fb" + nextSeq(), uid, device, System.currentTimeMillis());
                feedbacks.add(fb);
            }
            Map<String, Object> stored = new LinkedHashMap<>(p);
            stored.put("id", fb.id);
            stored.put("timestamp", fb.timestamp);
            Files.write(new File(dir("feedback"), fb.id + ".json").toPath(),
                    GSON.toJson(stored).getBytes(StandardCharsets.UTF_8));
            sendJson(req, 200, obj("result", OK, "timestamp", fb.timestamp, "id", fb.id));
            return "report " + fb.id;
        }
        if ("check".equals(cmd)) {
            // result 1 with the oldest reply newer than the caller's timestamp; 0 when there is none
            long since = num(p.get("timestamp"), 0);
            Reply found = null;
            String foundId = null;
            synchronized (this) {
                for (Feedback fb : feedbacks) {
                    if (!fb.uid.equals(uid) || !fb.device.equals(device)) {
                        continue;
                    }
                    for (Reply r : fb.replies) {
                        if (r.timestamp > since && (found == null || r.timestamp < found.timestamp)) {
                            found = r;
                            foundId = fb.id;
                        }
                    }
                }
            }
            if (found == null) {
                sendJson(req, 200, result(OK));
                return "check: no reply";
            }
            sendJson(req, 200, obj("result", 1, "content", found.content, "timestamp", found.timestamp,
                    "id", foundId));
            return "check: reply to " + foundId;
        }
        sendJson(req, 200, result(FAILED));
        return "unknown cmd " + cmd;
    }

    // ================================================================ device status and relay

    /** cmd REPORT_NETWORK_INFO: keeps this device's last report, answers the user's other devices. */
    private String report(Request req) throws IOException {
        Map<String, Object> p = req.params();
        String device = str(p.get("device"));
        int status = (int) num(p.get("status"), 0);
        Map<String, Object> out;
        int uid;
        synchronized (this) {
            Session session = session(req, false);
            if (session == null || session.userId == null || device.isEmpty()) {
                out = result(FAILED);
                uid = -1;
            } else {
                uid = session.userId;
                long now = System.currentTimeMillis();
                Map<String, DeviceReport> mine = reports.computeIfAbsent(uid, k -> new LinkedHashMap<>());
                DeviceReport r = mine.get(device);
                if (status == 1 || status == 3) {
                    r = new DeviceReport(device, p);
                    mine.put(device, r);
                }
                if (r != null) {
                    r.status = status;
                    r.time = now;
                }
                List<Object> others = new ArrayList<>();
                for (DeviceReport other : mine.values()) {
                    if (!other.device.equals(device) && now - other.time <= REPORT_LIFETIME_MS) {
                        others.add(other.toJson());
                    }
                }
                out = obj("result", OK, "devices", others);
            }
        }
        sendJson(req, 200, out);
        return uid < 0 ? "not signed in" : "uid " + uid + " device " + device + " status " + status
                + ", " + ((List<?>) out.get("devices")).size() + " other device(s)";
    }

    /** cmd ASK with headers u9uid and deviceId: the alias and tag of this device's push channel. */
    private String askAlias(Request req) throws IOException {
        req.params();
        Headers h = req.ex.getRequestHeaders();
        int uid = (int) num(h.getFirst("u9uid"), 0);
        String device = str(h.getFirst("deviceId"));
        boolean ok;
        synchronized (this) {
            Session session = session(req, false);
            ok = uid > 0 && accountsById.containsKey(uid) && session != null
                    && Integer.valueOf(uid).equals(session.userId);
        }
        if (!ok) {
            sendJson(req, 200, obj("code", NOT_SIGNED_IN));
            return "code " + NOT_SIGNED_IN;
        }
        String tag = "u9_" + uid;
        sendJson(req, 200, obj("code", OK, "alias", tag + "_" + safe(device), "tag", tag));
        return "alias for " + uid;
    }

    /** askNetwork: the other device's address, from its last status report. */
    private String askNetwork(Request req) throws IOException {
        Map<String, Object> p = req.params();
        int toUid = (int) num(p.get("toUid"), 0);
        String toDevice = str(p.get("toDeviceId"));
        DeviceReport found;
        synchronized (this) {
            Map<String, DeviceReport> theirs = reports.get(toUid);
            found = theirs == null ? null : theirs.get(toDevice);
            if (found != null && System.currentTimeMillis() - found.time > REPORT_LIFETIME_MS) {
                found = null;
            }
        }
        if (found == null) {
            sendJson(req, 200, obj("code", RELAY_PEER_UNREACHABLE));
            return "code " + RELAY_PEER_UNREACHABLE;
        }
        sendJson(req, 200, obj("code", OK, "ip", str(found.fields.get("ip")),
                "port", num(found.fields.get("port"), 0), "networkState", num(found.fields.get("networkState"), 1)));
        return "network of " + toDevice;
    }

    private String fileMsg(Request req) throws IOException {
        String cmd = str(req.params().get("cmd"));
        Map<String, Object> out;
        switch (cmd) {
            case "askOfflineFileInfo":
                // nothing is ever held for this device
                out = obj("code", OK, "infos", new ArrayList<>(), "messages", new ArrayList<>());
                break;
            case "askChecksum":
                out = obj("code", RELAY_NO_CHECKSUM);
                break;
            case "getFileInfo":
                out = obj("code", RELAY_PEER_UNREACHABLE);
                break;
            default:
                out = obj("code", OK);
        }
        sendJson(req, 200, out);
        return cmd + " code " + out.get("code");
    }

    /** JSON downloadFile: the relay holds no file (header code); multipart downloadFileResult: acknowledged. */
    private String relayDownload(Request req) throws IOException {
        if (req.isMultipart()) {
            req.drain();
            sendJson(req, 200, obj("code", OK));
            return "downloadFileResult acknowledged";
        }
        req.params();
        req.ex.getResponseHeaders().set("code", String.valueOf(RELAY_NO_FILE));
        sendJson(req, 200, obj("code", RELAY_NO_FILE));
        return "downloadFile code " + RELAY_NO_FILE;
    }

    /**
     * Replies whose answer would be the other device's file (uploadFileResult, uploadBackupPhotoResult)
     * get 404, as no device is reached; multipart results are acknowledged.
     */
    private String relayPull(Request req) throws IOException {
        if (req.isMultipart()) {
            req.drain();
            sendJson(req, 200, obj("code", OK));
            return "acknowledged";
        }
        String cmd = str(req.params().get("cmd"));
        if ("uploadFileResult".equals(cmd) || "uploadBackupPhotoResult".equals(cmd)) {
            req.ex.getResponseHeaders().set("code", String.valueOf(RELAY_PEER_UNREACHABLE));
            sendJson(req, 404, obj("code", RELAY_PEER_UNREACHABLE));
            return cmd + " 404";
        }
        sendJson(req, 200, obj("code", OK));
        return cmd + " acknowledged";
    }

    /** Every other relay message: acknowledged, forwarded to nobody. */
    private String relayAck(Request req) throws IOException {
        String cmd = req.isMultipart() ? req.ex.getRequestHeaders().getFirst("cmd") : str(req.params().get("cmd"));
        if (!req.isMultipart()) {
            synchronized (this) {
                relayed.add(req.params());
            }
        }
        req.drain();
        sendJson(req, 200, obj("code", OK));
        return (cmd == null ? "" : cmd + " ") + "acknowledged";
    }

    // ================================================================ helpers

    /** The session named by the request's cookie; with create, a new one is made and its cookie set. */
    private Session session(Request req, boolean create) {
        String id = req.cookie(SESSION_COOKIE);
        Session s = id == null ? null : sessions.get(id);
        if (s == null && create) {
            byte[] bytes = new byte[16];
            random.nextBytes(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b));
            }
            s = new Session();
            sessions.put(hex.toString(), s);
            req.ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + hex + "; Path=/");
        }
        return s;
    }

    private static Map<String, Object> result(int rc) {
        return obj("result", rc);
    }

    static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static long num(Object o, long fallback) {
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        try {
            return o == null ? fallback : Long.parseLong(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String safe(String s) {
        String cleaned = s.replaceAll("[^A-Za-z0-9._-]", "");
        return cleaned.isEmpty() ? "x" : cleaned;
    }

    private synchronized int nextSeq() {
        return ++uploadSeq;
    }

    private static String stamp() {
        return new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
    }

    private File dir(String name) throws IOException {
        File dir = new File(storeDir, name);
        Files.createDirectories(dir.toPath());
        return dir;
    }

    /** JSON with key order kept, whole numbers read as Long and null values written. */
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private static final Type OBJECT_MAP = new TypeToken<Map<String, Object>>() { }.getType();

    /** A JSON object body; an empty or non-object body gives an empty map. */
    private static Map<String, Object> parseObject(String text) {
        JsonElement json = text == null || text.trim().isEmpty() ? null : JsonParser.parseString(text);
        return json != null && json.isJsonObject() ? GSON.fromJson(json, OBJECT_MAP) : new LinkedHashMap<>();
    }

    /** Builds an object from key, value pairs: obj("result", 0, "id", 7). */
    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return map;
    }

    private static void sendJson(Request req, int status, Map<String, Object> body) throws IOException {
        sendBytes(req, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendText(Request req, int status, String text) throws IOException {
        sendBytes(req, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(Request req, int status, String type, byte[] body) throws IOException {
        req.drain();
        req.ex.getResponseHeaders().set("Content-Type", type);
        req.ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = req.ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // ================================================================ request

    /** One request: path without the leading "/", query, and the body read once on demand. */
    private static final class Request {
        final HttpExchange ex;
        final String path;
        final Map<String, String> query = new HashMap<>();
        private byte[] body;
        private boolean drained;
        private Map<String, Object> params;

        Request(HttpExchange ex) {
            this.ex = ex;
            String p = ex.getRequestURI().getPath();
            while (p.startsWith("/")) {
                p = p.substring(1);
            }
            while (p.endsWith("/")) {
                p = p.substring(0, p.length() - 1);
            }
            this.path = p;
            parseForm(ex.getRequestURI().getRawQuery(), query);
        }

        String contentType() {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            return type == null ? "" : type.toLowerCase();
        }

        boolean isMultipart() {
            return contentType().startsWith("multipart/");
        }

        byte[] body() throws IOException {
            if (body == null) {
                body = drained ? new byte[0] : ex.getRequestBody().readAllBytes();
                drained = true;
            }
            return body;
        }

        /** Reads and drops whatever of the body is left, so the answer can be sent. */
        void drain() throws IOException {
            if (!drained) {
                ex.getRequestBody().transferTo(OutputStream.nullOutputStream());
                drained = true;
            }
        }

        String bodyText() throws IOException {
            return new String(body(), StandardCharsets.UTF_8);
        }

        /** JSON body (the app's ApiRequest) or form fields, plus the query parameters. */
        Map<String, Object> params() throws IOException {
            if (params == null) {
                params = new LinkedHashMap<>(query);
                if (!isMultipart()) {
                    String text = bodyText();
                    if (contentType().startsWith("application/x-www-form-urlencoded")) {
                        Map<String, String> form = new HashMap<>();
                        parseForm(text, form);
                        params.putAll(form);
                    } else {
                        params.putAll(parseObject(text));
                    }
                }
            }
            return params;
        }

        String cookie(String name) {
            List<String> headers = ex.getRequestHeaders().get("Cookie");
            if (headers == null) {
                return null;
            }
            for (String header : headers) {
                for (String pair : header.split(";")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0 && pair.substring(0, eq).trim().equals(name)) {
                        return pair.substring(eq + 1).trim();
                    }
                }
            }
            return null;
        }

        /** The content of the multipart part named "file" (the app's uploads), or null. */
        byte[] filePart() throws IOException {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            int b = type == null ? -1 : type.indexOf("boundary=");
            if (b < 0) {
                return null;
            }
            String boundary = type.substring(b + "boundary=".length()).split(";")[0].trim();
            if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
                boundary = boundary.substring(1, boundary.length() - 1);
            }
            byte[] data = body();
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(data, delimiter, 0);
            while (at >= 0) {
                int partStart = at + delimiter.length;
                if (partStart + 1 < data.length && data[partStart] == '-' && data[partStart + 1] == '-') {
                    return null; // closing delimiter
                }
                int headersEnd = indexOf(data, headerEnd, partStart);
                if (headersEnd < 0) {
                    return null;
                }
                String headers = new String(data, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
                int contentStart = headersEnd + headerEnd.length;
                int next = indexOf(data, delimiter, contentStart);
                if (next < 0) {
                    return null;
                }
                int contentEnd = next - 2; // the CRLF before the delimiter
                if (headers.toLowerCase().contains("name=\"file\"") && contentEnd >= contentStart) {
                    byte[] part = new byte[contentEnd - contentStart];
                    System.arraycopy(data, contentStart, part, 0, part.length);
                    return part;
                }
                at = next;
            }
            return null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        private static void parseForm(String raw, Map<String, String> into) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
    }

    // ================================================================ state records

    private static final class Account {
        final int id;
        final String phone;
        /** As the app sends it: the SHA-256 hex of the password. */
        String password;
        String nick;
        final int gender;

        Account(int id, String phone, String password, String nick, int gender) {
            this.id = id;
            this.phone = phone;
            this.password = password;
            this.nick = nick;
            this.gender = gender;
        }
    }

    private static final class Session {
        Integer userId;
        String verifiedPhone;
    }

    private static final class SmsCode {
        final String code;
        final long expires;

        SmsCode(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    private static final class DeviceReport {
        static final String[] KEYS = {"ip", "port", "deviceName", "deviceType", "version", "ssid", "bssid",
                "networkState", "mobileDataPolicy"};
        final String device;
        final Map<String, Object> fields = new LinkedHashMap<>();
        int status;
        long time;

        DeviceReport(String device, Map<String, Object> params) {
            this.device = device;
            for (String key : KEYS) {
                fields.put(key, params.get(key));
            }
        }

        Map<String, Object> toJson() {
            return obj("device", device, "ip", str(fields.get("ip")), "port", str(fields.get("port")),
                    "deviceName", str(fields.get("deviceName")), "deviceType", num(fields.get("deviceType"), 2),
                    "status", status, "version", num(fields.get("version"), 2),
                    "ssid", str(fields.get("ssid")), "bssid", str(fields.get("bssid")),
                    "mobileDataPolicy", num(fields.get("mobileDataPolicy"), 0),
                    "networkState", num(fields.get("networkState"), 1));
        }
    }

    private static final class Feedback {
        final String id;
        final String uid;
        final String device;
        final long timestamp;
        final List<Reply> replies = new ArrayList<>();

        Feedback(String id, String uid, String device, long timestamp) {
            this.id = id;
            this.uid = uid;
            this.device = device;
            this.timestamp = timestamp;
        }
    }

    private static final class Reply {
        final String content;
        final long timestamp;

        Reply(String content, long timestamp) {
            this.content = content;
            this.timestamp = timestamp;
        }
    }
}
