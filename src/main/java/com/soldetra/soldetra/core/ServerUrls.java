package com.soldetra.soldetra.core;

/**
 * Every URL of the account server and the cloud relay. All of them are built from one setting,
 * the system property {@code soldetra.server} (a base URL such as "http://localhost:18765/"), read
 * once when this class loads. Without it they point at this machine, {@link #DEFAULT_SERVER}.
 */
public final class ServerUrls {

    /** Five digits, so it never meets the built-in HTTP server's random four-digit port. */
    public static final String DEFAULT_SERVER = "http://127.0.0.1:18765/";

    /** Account server: user, sms, feedback, log, report, update... Ends with "/". */
    public static final String SERVER = withSlash(System.getProperty("soldetra.server", DEFAULT_SERVER));
    /** https base: the push config asks for type 0 and the session cookie is copied to fileServerUrl. */
    public static final boolean useSecureServer = SERVER.startsWith("https:");
    /** Cloud relay (file server). Ends with "/". */
    public static final String fileServerUrl = SERVER;
    /** Scheme, host and port only: the socket.io client takes the URL path as its namespace. */
    public static final String fileServerFallbackUrl = SERVER.substring(0, SERVER.indexOf('/', SERVER.indexOf("://") + 3));

    public static final String userHeadUrl = SERVER + "user/headUrl";
    public static final String versionErrorUrl = SERVER + "log/versionError";
    /** Update check ("check/disk_release?bt=") and APK downloads. */
    public static final String downloadUrl = SERVER + "download/";
    /** Usage-log upload (UarLogger). */
    public static final String uarUrl = SERVER + "service/uar";

    public static final String askAliasAndTagUrl = fileServerUrl + "msg/askAliasAndTag";
    public static final String msgConnectUrl = fileServerUrl + "msg/connect";
    public static final String networkAskUrl = fileServerUrl + "msg/askNetwork";
    public static final String networkChangeUrl = fileServerUrl + "msg/networkChange";
    public static final String connectedDeviceReportUrl = fileServerUrl + "msg/connectedDevices";
    public static final String fileMsgUrl = fileServerUrl + "msg/fileMsg";
    public static final String fileUploadUrl = fileServerUrl + "msg/uploadFile";
    public static final String fileDownloadUrl = fileServerUrl + "msg/downloadFile";
    public static final String diskOperationUrl = fileServerUrl + "u9disk/operation";
    public static final String diskFileUrl = fileServerUrl + "u9disk/file";
    public static final String photoBackupUploadUrl = fileServerUrl + "u9disk/backup/photo/upload";
    public static final String photoBackupTransferUrl = fileServerUrl + "u9disk/backup/photo/transfer";
    public static final String photoBackupSkipUrl = fileServerUrl + "u9disk/backup/photo/skipPhoto";
    public static final String photoBackupCancelUrl = fileServerUrl + "u9disk/backup/photo/cancelTransfer";
    public static final String photoBackupCancelResultUrl = fileServerUrl + "u9disk/backup/photo/cancelTransferResult";
    public static final String photoBackupAskUrl = fileServerUrl + "u9disk/backup/photo/askPhoto";

    /**
     * The vendor's TLS host whose certificates SslSocketFactoryProvider pins. Only URLs under it use
     * the pinned client; the server set above is reached with the ordinary one.
     */
    public static final String pinnedServerUrl = "https://api.vendor.example";

    private ServerUrls() {
    }

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
