package com.soldetra.soldetra.sharefiles.httpserver;

import android.app.Application;
import android.content.Intent;
import android.util.Base64;

import com.soldetra.soldetra.db.cache.DbManager;
import com.soldetra.soldetra.server.StandIn;
import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;
import com.soldetra.soldetra.sharefiles.model.FileStore;
import com.soldetra.soldetra.ui.DeviceConnectionController;
import com.soldetra.soldetra.ui.MainActivity;
import com.soldetra.soldetra.ui.adapter.BitmapCache;
import com.soldetra.soldetra.ui.entity.transfer.TransferTask;
import com.soldetra.soldetra.ui.wirelessdisk.MainScreen;
import com.soldetra.soldetra.ui.wirelessdisk.MainScreen.Reply;
import com.soldetra.soldetra.ui.wirelessdisk.chat.WifiDiskPresenter;
import com.soldetra.soldetra.ui.wirelessdisk.server.ServerConnector;
import com.soldetra.soldetra.utils.FileSignatures;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server as the app starts it: MainActivity's DeviceConnectionController creates the
 * ServerConnector, which starts and binds HttpServerService, sets itself as the callback and reads
 * the port; the web access toggle (WifiDiskPresenter.enableWithoutApp) opens the page. The port and
 * PIN are the ones ServerConnector reads. Driven over real HTTP on loopback: the web page and its
 * routes, then the peer API, whose callbacks reach the app's controller.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpServerServiceTest {

    /**
     * The peer's identity, sent by connectQr and peerHeaders; findDevice, isDeviceOnline and
     * queryMessage look the peer up by this same pair.
     */
    private static final String PEER_ID = "peer-device-7";
    private static final long PEER_UID = 4242;

    private Application context;
    private ServiceController<HttpServerService> controller;
    private HttpServerService service;
    private DeviceConnectionController main;
    private ServerConnector connector;
    /**
     * Set by startServer from the connector; every request URL is built from it.
     */
    private int port;
    /**
     * The web routes read and write under this root, and the page test makes its files here.
     */
    private File disk;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The disk root the routes use; the app points it at ROOT_DIR/<uid>/ on login.
        FileStore.switchToUserDir();
        disk = new File(FileStore.currentDir);
        assertTrue(disk.isDirectory());
        startServer();
    }

    private void startServer() throws Exception {
        controller = MainScreen.serveBoundServices();
        service = controller.get();
        main = Robolectric.buildActivity(MainActivity.class).setup().get().getController();
        // Runs the main looper so work posted during the activity's setup has run before the
        // connector is read.
        StandIn.idle();
        connector = main.getTransferQueue();
        // Android delivers the start ServerConnector asked for.
        Intent started;
        // Started intents are drained until HttpServerService's appears; other services are
        // skipped, and running out fails the test.
        do {
            started = shadowOf(context).getNextStartedService();
            assertNotNull("ServerConnector did not start HttpServerService", started);
        } while (!HttpServerService.class.getName().equals(started.getComponent().getClassName()));
        // Robolectric records a started service without running it, so the start is delivered by
        // hand with startId 1.
        controller.startCommand(0, 1);
        // Turns on web access as the toggle does, so the root serves the page instead of the
        // detached one.
        new WifiDiskPresenter(main).enableWithoutApp(context);
        // Equal PINs show the connector reads from this service.
        assertEquals(service.getPinCode(), connector.getPinCode());

        // Waits, through connector::refreshPort, for the port the server serves on.
        port = MainScreen.awaitServing(connector::refreshPort);
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void stoppedServerFreesItsPortAndARestartServesOnTheSavedPort() throws Exception {
        int first = port;
        // The server is stopped inside the test; tearDown destroys the restarted one.
        controller.destroy();
        // The listening socket is closed by the accept thread's wake-up; wait (bounded) for refusal.
        StandIn.awaitTrue("nothing listening on " + first + " after onDestroy", () -> {
            try (Socket probe = new Socket()) {
                probe.connect(new InetSocketAddress("127.0.0.1", first), 1000);
                return false;
            } catch (ConnectException refused) {
                return true; // nothing listens on the port any more
            } catch (IOException closing) {
                return false; // reset by the socket being closed: probe again
            }
        });
        startServer();
        // The restarted server must come back on the port it served on before.
        assertEquals(first, port);
        assertTrue(get("/").text().contains("/load.js"));
    }

    // ---- the web page -------------------------------------------------------------------

    @Test
    public void rootServesThePageWhenTheDiskIsShared() throws Exception {
        Reply page = get("/");
        assertEquals(200, page.code);
        assertTrue(page.text().contains("<script src=\"/load.js\"></script>"));
        assertTrue(get("/common.js").text().contains("/LoadFileList"));
        assertTrue(get("/jquery_min.js").text().contains("jQuery"));

        JSONObject title = new JSONObject(get("/loadTitle").text());
        // While the disk is shared, loadTitle gives the page ADMIN permission.
        assertEquals("ADMIN", title.getString("permission"));

        connector.stopServer();
        // After stopServer the root serves the text of page_detached.html from the app's raw
        // resources.
        assertTrue(get("/").text().contains(readRaw("page_detached.html")));
    }

    @Test
    public void pageRoutesListDownloadUploadMakeRenameAndDelete() throws Exception {
        File docs = new File(disk, "Docs");
        assertTrue(docs.mkdir());
        byte[] notes = "plain notes\n".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(docs, "notes.txt").toPath(), notes);

        // list the disk, then the folder
        String root = get("/LoadFileList/").text();
        // The list is a JS-style array with unquoted keys, so it is matched as text, not parsed as
        // JSON.
        assertTrue(root, root.contains("[{path:\"/Docs\",type:\"dir\"}]"));
        String list = get("/LoadFileList/Docs").text();
        assertTrue(list, list.contains("[{path:\"/Docs/notes.txt\",type:\"file\"}]"));

        // download
        Reply download = get("/downloadFile/Docs/notes.txt");
        assertEquals(200, download.code);
        assertArrayEquals(notes, download.body);

        // upload, as the page's FormData does
        byte[] photo = new byte[5000];
        for (int i = 0; i < photo.length; i++) {
            // i * 31 cut to a byte gives a spread of values: i = 9 gives 279, stored as 23.
            photo[i] = (byte) (i * 31);
        }
        String boundary = "----WebKitFormBoundaryQ7x2";
        Reply upload = post("/UploadFile/Docs", "multipart/form-data; boundary=" + boundary,
                MainScreen.multipartFile(boundary, "photo.bin", "application/octet-stream", photo));
        assertEquals(200, upload.code);
        // The upload route answers result 1 on success, and the bytes on disk must equal those
        // sent.
        assertEquals(1, new JSONObject(upload.text()).getInt("result"));
        assertArrayEquals(photo, Files.readAllBytes(new File(docs, "photo.bin").toPath()));

        // new folder
        JSONObject made = new JSONObject(get("/newFolder/Docs/Trip%202026").text());
        assertEquals(0, made.getInt("code"));
        assertTrue(new File(docs, "Trip 2026").isDirectory());
        // Asking for a folder that already exists gets code 2.
        assertEquals(2, new JSONObject(get("/newFolder/Docs/Trip%202026").text()).getInt("code"));

        // rename (body enc(old)],[enc(new))
        byte[] renameBody = (enc("notes.txt") + "],[" + enc("read me.txt")).getBytes(StandardCharsets.UTF_8);
        JSONObject renamed = post("/renameFile/Docs", "application/x-www-form-urlencoded; charset=UTF-8",
                renameBody).json();
        assertEquals(0, renamed.getInt("code"));
        assertFalse(new File(docs, "notes.txt").exists());
        assertArrayEquals(notes, Files.readAllBytes(new File(docs, "read me.txt").toPath()));
        // the old name is gone now, so the same rename fails
        assertEquals(1, post("/renameFile/Docs", "application/x-www-form-urlencoded; charset=UTF-8",
                renameBody).json().getInt("code"));

        // delete two entries (body enc(a)],[enc(b))
        byte[] deleteBody = (enc("read me.txt") + "],[" + enc("Trip 2026")).getBytes(StandardCharsets.UTF_8);
        Reply deleted = post("/deleteFile/Docs", "application/x-www-form-urlencoded; charset=UTF-8", deleteBody);
        assertEquals(200, deleted.code);
        assertFalse(new File(docs, "read me.txt").exists());
        assertFalse(new File(docs, "Trip 2026").exists());
        // photo.bin was not named in the body, so it stays.
        assertTrue(new File(docs, "photo.bin").exists());
        String after = get("/LoadFileList/Docs").text();
        assertFalse(after, after.contains("read me.txt"));
        assertTrue(after, after.contains("/Docs/photo.bin"));
    }

    // ---- the peer API -------------------------------------------------------------------

    @Test
    public void connectQrAcceptsTheRightPinAndRefusesAWrongOne() throws Exception {
        // A wrong PIN gets code 1 and leaves the peer unknown to the controller.
        JSONObject wrong = connectQr(otherPin(connector.getPinCode()));
        assertEquals(1, wrong.getInt("code"));
        assertNull(main.findDevice(PEER_ID, PEER_UID));

        JSONObject right = connectQr(connector.getPinCode());
        assertEquals(0, right.getInt("code"));
        // On success the reply gives the peer this phone's device id and type.
        assertEquals(service.getDeviceInfo().deviceId.toString(), right.getString("deviceId"));
        assertEquals(DeviceInfo.TYPE_PHONE, right.getInt("deviceType"));
        awaitConnected();
        assertEquals("127.0.0.1", main.findDevice(PEER_ID, PEER_UID).ip);
    }

    @Test
    public void textMessageFromAConnectedPeerArrives() throws Exception {
        JSONObject unknown = sendText("m-0", "before pairing");
        // A peer that never paired gets code 3, and its message is not stored.
        assertEquals(3, unknown.getInt("code"));
        assertNull(DbManager.getInstance().queryMessage("m-0", PEER_ID, PEER_UID));

        assertEquals(0, connectQr(connector.getPinCode()).getInt("code"));
        awaitConnected();
        JSONObject reply = sendText("m-1", "hello from the peer");
        assertEquals(0, reply.getInt("code"));
        assertEquals("m-1", reply.getString("msgId"));
        // queryMessage finds the message by its mid and the peer's id and user id; the text is
        // stored as the task's title.
        TransferTask stored = DbManager.getInstance().queryMessage("m-1", PEER_ID, PEER_UID);
        assertNotNull(stored);
        assertEquals("hello from the peer", stored.getTitle());
    }

    @Test
    public void offeredFileUploadedByThePeerArrivesWithItsChecksum() throws Exception {
        assertEquals(0, connectQr(connector.getPinCode()).getInt("code"));
        awaitConnected();

        byte[] content = new byte[20000];
        for (int i = 0; i < content.length; i++) {
            // i % 251 repeats every 251 bytes, so byte 251 is 0 again.
            content[i] = (byte) (i % 251);
        }
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.pdf");
        Files.write(source.toPath(), content);
        // Signature version 1, the same csVersion the upload header sends.
        String checksum = FileSignatures.getSignature(source, 1);
        // This id ties together the offer, the checksum queries, the upload and the stored
        // message.
        String fid = "20261216120000_007";

        // the offer
        JSONObject offer = new JSONObject();
        // toUid is this phone's user id, taken from the service's device info.
        offer.put("toUid", service.getDeviceInfo().userId);
        offer.put("msgId", "msg-77");
        offer.put("fid", fid);
        offer.put("fname", "report.pdf");
        offer.put("ftype", 101);
        // fsize is 20000, the full length the checksum later reports as read.
        offer.put("fsize", content.length);
        JSONObject offered = post("/msg/sendFileMsg", "application/json",
                offer.toString().getBytes(StandardCharsets.UTF_8), peerHeaders()).json();
        assertEquals(0, offered.getInt("code"));
        assertNotNull(DbManager.getInstance().queryMessage(fid, PEER_ID, PEER_UID));

        JSONObject before = checksum(fid);
        assertEquals(0, before.getInt("code"));
        // Before the upload the offer is known but no bytes have arrived, so haveRead is 0.
        assertEquals(0, before.getLong("haveRead"));

        // the upload
        String boundary = "u9boundary0123456789";
        // peerHeaders appends these name/value pairs to the peer's identity headers; fpath is the
        // file name in Base64 without line breaks.
        String[] headers = peerHeaders(
                "checksum", checksum,
                "csVersion", "1",
                "valid", "0",
                "fid", fid,
                "fpath", Base64.encodeToString("report.pdf".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        JSONObject uploaded = post("/msg/uploadFile", "multipart/form-data; boundary=" + boundary,
                MainScreen.multipartFile(boundary, "report.pdf", "application/octet-stream", content), headers).json();
        assertEquals(0, uploaded.getInt("code"));

        // The upload lands in BitmapCache's temp file for this fid and name.
        File received = BitmapCache.getInstance().getTempFile(fid, "report.pdf");
        assertArrayEquals(content, Files.readAllBytes(received.toPath()));
        TransferTask stored = DbManager.getInstance().queryMessage(fid, PEER_ID, PEER_UID);
        assertEquals(checksum, stored.getChecksum());

        JSONObject after = checksum(fid);
        // After the upload the checksum query answers 307 with the checksum, its version and
        // haveRead equal to all 20000 bytes.
        assertEquals(307, after.getInt("code"));
        assertEquals(checksum, after.getString("checksum"));
        assertEquals(1, after.getInt("csVersion"));
        assertEquals(content.length, after.getLong("haveRead"));

        // a file id that was never offered is answered with code 300
        Reply unknown = MainScreen.send("GET", "http://127.0.0.1:" + port + "/msg/downloadFile?fid=20261216120000_008&toUid="
                + service.getDeviceInfo().userId + "&haveRead=0", null, null, peerHeaders());
        // For an id that was never offered the body is the plain text code:300, not JSON.
        assertEquals("code:300", unknown.text());
    }

    // ---- helpers ------------------------------------------------------------------------

    private JSONObject connectQr(String pin) throws Exception {
        // Sends the given PIN together with the fixed peer identity; the other values are passed
        // as they stand.
        return MainScreen.connectQr("http://127.0.0.1:" + port, pin, PEER_UID, "Peer", PEER_ID, DeviceInfo.TYPE_PHONE,
                "Peer phone", 5678);
    }

    /** connectQr replies before it tells the callback, so the peer is known a moment later. */
    private void awaitConnected() throws InterruptedException {
        // Polls within StandIn.TIMEOUT_MS and fails if the controller never sees the peer online.
        StandIn.awaitTrue("notifyDeviceConnected", () -> main.isDeviceOnline(PEER_ID, PEER_UID));
    }

    private JSONObject sendText(String mid, String text) throws Exception {
        JSONObject body = new JSONObject();
        body.put("mid", mid);
        body.put("data", text);
        // sendTextMsg takes toUid as a header, where the file offer carries it in the JSON body.
        String[] headers = peerHeaders("toUid", String.valueOf(service.getDeviceInfo().userId));
        return post("/msg/sendTextMsg", "application/json", body.toString().getBytes(StandardCharsets.UTF_8), headers).json();
    }

    private JSONObject checksum(String fid) throws Exception {
        JSONObject body = new JSONObject();
        body.put("fid", fid);
        return post("/msg/checksum", "application/json", body.toString().getBytes(StandardCharsets.UTF_8), peerHeaders())
                .json();
    }

    private static String[] peerHeaders(String... more) {
        return MainScreen.peerHeaders(PEER_UID, PEER_ID, DeviceInfo.TYPE_PHONE, more);
    }

    private static String otherPin(String pin) {
        // Gives a PIN other than the right one: one less, or 1001 when the PIN is 1000; for
        // example 4321 gives 4320.
        return String.valueOf(pin.equals("1000") ? 1001 : Integer.parseInt(pin) - 1);
    }

    private static String enc(String name) throws Exception {
        // URLEncoder turns spaces into +, which is swapped for %20, so "read me.txt" becomes
        // read%20me.txt; a literal + is already encoded as %2B.
        return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
    }

    private static String readRaw(String name) throws IOException {
        // The path is relative to the working directory the tests run in.
        return new String(Files.readAllBytes(new File("src/main/res/raw", name).toPath()), StandardCharsets.UTF_8);
    }

    private Reply get(String path) throws Exception {
        // A GET sends no content type and no body.
        return MainScreen.send("GET", "http://127.0.0.1:" + port + path, null, null);
    }

    private Reply post(String path, String contentType, byte[] body, String... headers) throws Exception {
        // Extra headers, given as flat name/value strings, are passed to MainScreen.send after the
        // body.
        return MainScreen.send("POST", "http://127.0.0.1:" + port + path, contentType, body, headers);
    }
}
