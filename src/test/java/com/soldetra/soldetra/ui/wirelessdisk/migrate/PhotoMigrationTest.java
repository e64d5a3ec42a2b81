/*
 * Drives a photo migration from a simulated phone to this app under Robolectric. setUp starts the
 * HTTP server service, builds the main activity, gives the database a fresh user, empties the
 * migrate folder, then pairs the phone with the shown PIN and waits until the controller reports
 * it online. Each test plays the phone from a single-thread executor, posting JSON commands and
 * multipart uploads to the /backup/photo routes over real HTTP, while the test thread finds the
 * migrate panel and clicks its buttons. The offer is sent from the executor so the test thread
 * stays free to click the panel before the reply is read.
 */
package com.soldetra.soldetra.ui.wirelessdisk.migrate;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.util.Base64;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.db.cache.DbManager;
import com.soldetra.soldetra.server.StandIn;
import com.soldetra.soldetra.sharefiles.httpserver.HttpServerService;
import com.soldetra.soldetra.ui.MainActivity;
import com.soldetra.soldetra.ui.adapter.BitmapCache;
import com.soldetra.soldetra.ui.adapter.TransferSessionManager;
import com.soldetra.soldetra.ui.entity.migrate.MigrateAlbum;
import com.soldetra.soldetra.ui.entity.migrate.MigrateAlbumFile;
import com.soldetra.soldetra.ui.wirelessdisk.MainScreen;
import com.soldetra.soldetra.ui.wirelessdisk.MainScreen.Reply;
import com.soldetra.soldetra.utils.FileUtils2;

import org.json.JSONArray;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static com.soldetra.soldetra.ui.account.Screens.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A phone migrates its photos to this one over the LAN: it pairs, then calls this app's
 * /backup/photo/* routes (transfer, askPhoto, upload, skipPhoto, cancelTransfer, transferEnd) over
 * real HTTP, while the main screen asks the user on its migrate panel.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoMigrationTest {

    /**
     * PHONE_ID and PHONE_UID together identify the phone's connection; pairing, the peer headers
     * and the online check all use this pair.
     */
    private static final String PHONE_ID = "iphone-peer-3";
    private static final long PHONE_UID = 5151;
    /** The phone names its photo library apart from its connection: the records key on both. */
    private static final String LIBRARY_ID = "iphone-3-library";
    /**
     * Device type sent when pairing, in every peer header and as fromDeviceType in each photo
     * command.
     */
    private static final int IPHONE = 3;
    /**
     * SUNSET is 18 bytes and BEACH 28, so the offer totals 46 bytes and half of BEACH is 14.
     */
    private static final byte[] SUNSET = "sunset photo bytes".getBytes(StandardCharsets.UTF_8);
    private static final byte[] BEACH = "beach photo, a little longer".getBytes(StandardCharsets.UTF_8);

    /**
     * The controller is kept so tearDown can destroy the service after each test.
     */
    private ServiceController<HttpServerService> server;
    private MainActivity activity;
    /**
     * Set inside the pairing poll from the service, then read by every request the phone sends.
     */
    private int port;
    /**
     * One thread, so the phone's requests run one at a time, never on the test thread that must
     * click the panel.
     */
    private final ExecutorService phone = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server is started before the activity is built, so it can be listening by the time
        // pairing is polled.
        server = MainScreen.serveBoundServices().startCommand(0, 1);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.idle();
        // DbManager outlives a test in the same sandbox: each test gets the records of a new user.
        DbManager.getInstance().switchUser(app, System.nanoTime());
        // and the migrate folder (a path fixed for the sandbox) starts empty
        File[] left = new File(FileUtils2.iosMigratePath).listFiles();
        // listFiles gives null when the folder does not exist, and the loop then runs over an
        // empty array; a file that cannot be deleted fails setUp instead of leaking into the test.
        for (File file : left == null ? new File[0] : left) {
            assertTrue(file.delete());
        }

        // the phone pairs with the PIN this app shows, and is then a connected device
        final HttpServerService service = server.get();
        // Pairing is retried until it succeeds: the port is re-read on each try, an IOException
        // counts as the server not listening yet, any other error aborts setUp, and reply code 0
        // means the PIN was accepted.
        StandIn.awaitTrue("the phone paired", () -> {
            port = service.getPort();
            try {
                return pair(service.getPinCode()).getInt("code") == 0;
            } catch (IOException notListeningYet) {
                return false;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // A successful pairing reply is not enough: the tests need the controller itself to list
        // the phone as online.
        StandIn.awaitTrue("the phone connected", () -> activity.getController().isDeviceOnline(PHONE_ID, PHONE_UID));
    }

    @After
    public void tearDown() {
        // shutdownNow interrupts a phone request still waiting, such as an offer nobody answered,
        // before the server goes away.
        phone.shutdownNow();
        server.destroy();
    }

    @Test
    public void offeredAlbumListIsReadAndTheUserIsAsked() throws Exception {
        Future<JSONObject> reply = offer();
        MigrateFragment panel = awaitPanel();
        // The prompt names the library and the formatted total of both offered sizes, 18 + 28 = 46
        // bytes.
        assertTrue(texts(panel.getView()).toString().contains(LIBRARY_ID + " wants to move "
                + FileUtils2.formatSize(SUNSET.length + BEACH.length)));

        panel.getView().findViewById(R.id.id_migrate_sure).performClick();
        // The reply is only read after the click; "need" then lists both offered photos, and the
        // album is recorded under the phone and library ids with its title.
        JSONObject answer = reply.get(10, TimeUnit.SECONDS);
        assertEquals(0, answer.getInt("code"));
        JSONArray need = answer.getJSONArray("need");
        assertEquals(2, need.length());
        List<String> albums = new ArrayList<>();
        for (MigrateAlbum album : DbManager.getInstance().getMigrateInfoList(PHONE_ID, LIBRARY_ID)) {
            albums.add(album.getName());
        }
        assertTrue(albums.toString(), albums.contains("Camera Roll"));
    }

    @Test
    public void declinedOfferIsRefusedAndNothingIsRecorded() throws Exception {
        Future<JSONObject> reply = offer();
        awaitPanel().getView().findViewById(R.id.id_migrate_cancel).performClick();
        // Cancelling answers the phone with 203 and leaves no file records for this phone and
        // library.
        assertEquals(203, reply.get(10, TimeUnit.SECONDS).getInt("code"));
        assertEquals(0, DbManager.getInstance().countMigrateFiles(PHONE_ID, LIBRARY_ID));
    }

    @Test
    public void acceptedPhotosArriveOnTheDiskAndAreRecorded() throws Exception {
        accept();
        // Before any upload, haveRead is 0; after SUNSET arrives, the same question reports 18,
        // its full length.
        assertEquals(0, ask("p-sunset").getLong("haveRead"));
        assertEquals(0, upload("p-sunset", SUNSET).getInt("code"));
        assertEquals(0, upload("p-beach", BEACH).getInt("code"));

        File folder = new File(FileUtils2.iosMigratePath);
        // The received bytes are saved under the names the offer gave in its "name" fields.
        assertArrayEquals(SUNSET, Files.readAllBytes(new File(folder, "sunset.jpg").toPath()));
        assertArrayEquals(BEACH, Files.readAllBytes(new File(folder, "beach.jpg").toPath()));
        assertEquals(2, DbManager.getInstance().countCompletedMigrateFiles(PHONE_ID, LIBRARY_ID));
        assertEquals(SUNSET.length, ask("p-sunset").getLong("haveRead"));
    }

    @Test
    public void skippedPhotoIsSkippedAndItsPartialFileDropped() throws Exception {
        accept();
        // half of the photo arrives, then the phone skips it
        byte[] half = new byte[BEACH.length / 2];
        System.arraycopy(BEACH, 0, half, 0, half.length);
        assertEquals(0, upload("p-beach", half).getInt("code"));
        assertEquals(half.length, ask("p-beach").getLong("haveRead"));

        // Success here is judged by the HTTP status alone, not by a JSON code.
        assertEquals(200, post("skipPhoto", photoCommand("askPhoto", "p-beach")).code);

        MigrateAlbumFile beach = DbManager.getInstance().findMigrateFile(PHONE_ID, LIBRARY_ID, "p-beach");
        // The skipped photo's record stays in the database with status 1; its temp file is found
        // by the key joined from phone, library and photo ids plus the photo's name.
        assertEquals(1, beach.getStatus());
        File partial = BitmapCache.getInstance().getMigrateTempFile(
                BitmapCache.getInstance().joinKey(PHONE_ID, LIBRARY_ID, "p-beach"), "beach.jpg");
        assertFalse(partial.exists());
        assertFalse(new File(FileUtils2.iosMigratePath, "beach.jpg").exists());
        // a photo the transfer never listed is answered with an error
        assertEquals(500, post("skipPhoto", photoCommand("askPhoto", "p-none")).code);
    }

    @Test
    public void cancelledMigrationStops() throws Exception {
        accept();
        assertEquals(0, upload("p-sunset", SUNSET).getInt("code"));
        // After cancelTransfer, the session manager no longer reports a running session.
        assertEquals(200, post("cancelTransfer", photoCommand("cancelTransfer", "")).code);
        assertFalse(TransferSessionManager.getInstance().isRunning());

        Reply refused = uploadRaw("p-beach", BEACH); // turned away with {"code":1}
        assertEquals(200, refused.code);
        assertEquals(1, refused.json().getInt("code"));
        // Only SUNSET, sent before the cancel, is on disk and counted as completed.
        assertFalse(new File(FileUtils2.iosMigratePath, "beach.jpg").exists());
        assertEquals(1, DbManager.getInstance().countCompletedMigrateFiles(PHONE_ID, LIBRARY_ID));
    }

    @Test
    public void migratePanelShowsCountsThatMatch() throws Exception {
        MigrateFragment panel = accept();
        assertEquals(0, upload("p-sunset", SUNSET).getInt("code"));
        // The count advances on an upload and also on a skip: 1 of 2 after SUNSET, 2 of 2 after
        // BEACH is skipped.
        awaitText(panel, "Receiving files from " + LIBRARY_ID + " (1 of 2)");
        assertEquals(200, post("skipPhoto", photoCommand("askPhoto", "p-beach")).code);
        awaitText(panel, "Receiving files from " + LIBRARY_ID + " (2 of 2)");

        // transferEnd with type 0 closes the transfer; the summary counts SUNSET as moved and
        // BEACH as skipped.
        JSONObject end = photoCommand("transferEnd", "");
        end.put("type", 0);
        assertEquals(200, post("transferEnd", end).code);
        awaitText(panel, "1 moved, 1 skipped, 0 failed");
    }

    // ---- the sending phone --------------------------------------------------------------

    private JSONObject pair(String pin) throws Exception {
        // Pairs the way a scanned code would, against the local port, passing the phone's uid, id
        // and type with the remaining values as they stand.
        return MainScreen.connectQr("http://127.0.0.1:" + port, pin, PHONE_UID, "Phone owner", PHONE_ID, IPHONE,
                "Old phone", 5678);
    }

    /** The photos on offer: two in one album, as the phone lists them. */
    private Future<JSONObject> offer() throws Exception {
        // "all" lists each photo with its id, name and size, while the single album in
        // "collections" refers to those photos only by id in its "files".
        final JSONObject body = photoCommand("transfer", "");
        JSONArray all = new JSONArray();
        all.put(photo("p-sunset", "sunset.jpg", SUNSET.length));
        all.put(photo("p-beach", "beach.jpg", BEACH.length));
        body.put("all", all);
        JSONObject album = new JSONObject();
        album.put("fileId", "album-1");
        album.put("title", "Camera Roll");
        album.put("files", new JSONArray().put("p-sunset").put("p-beach"));
        album.put("lastTime", 1700000000000L);
        album.put("type", 0);
        body.put("collections", new JSONArray().put(album));
        // The reply is returned as a Future, because it is read only after the test has answered
        // on the panel.
        return phone.submit(() -> post("transfer", body).json());
    }

    private MigrateFragment accept() throws Exception {
        // Offers, confirms on the panel, checks reply code 0, then waits for the session, which
        // starts only after the phone has been answered.
        Future<JSONObject> reply = offer();
        MigrateFragment panel = awaitPanel();
        panel.getView().findViewById(R.id.id_migrate_sure).performClick();
        assertEquals(0, reply.get(10, TimeUnit.SECONDS).getInt("code"));
        // the app answers the phone, then starts its session
        StandIn.awaitTrue("the session runs", () -> TransferSessionManager.getInstance().isRunning());
        return panel;
    }

    /**
     * The reply's haveRead is the number of bytes of that photo received so far.
     */
    private JSONObject ask(String fileId) throws Exception {
        return post("askPhoto", photoCommand("askPhoto", fileId)).json();
    }

    private JSONObject upload(String fileId, byte[] content) throws Exception {
        return uploadRaw(fileId, content).json();
    }

    private Reply uploadRaw(String fileId, byte[] content) throws Exception {
        // The photo goes in one multipart part under a fixed boundary, and its metadata goes in
        // headers; offset 0 means every upload restarts the photo from its first byte.
        String boundary = "photoBoundary42";
        String[] headers = phoneHeaders(
                "fromDeviceId", LIBRARY_ID,
                "checksum", "sum-" + fileId,
                "csVersion", "1",
                "offset", "0",
                "fileId", Base64.encodeToString(fileId.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        // Returns the raw Reply so callers can check the HTTP status and the JSON body separately.
        return send("/backup/photo/upload", "multipart/form-data; boundary=" + boundary,
                MainScreen.multipartFile(boundary, "photo", "application/octet-stream", content), headers);
    }

    /**
     * Every command carries the library id and device type; commands about the whole transfer pass
     * an empty file id.
     */
    private static JSONObject photoCommand(String cmd, String fileId) throws Exception {
        JSONObject body = new JSONObject();
        body.put("cmd", cmd);
        body.put("fromDeviceId", LIBRARY_ID);
        body.put("fromDeviceType", IPHONE);
        body.put("fileId", fileId);
        return body;
    }

    private static JSONObject photo(String fileId, String name, long size) throws Exception {
        JSONObject photo = new JSONObject();
        photo.put("fileId", fileId);
        photo.put("name", name);
        photo.put("size", size);
        photo.put("lastTime", 1700000000000L);
        return photo;
    }

    private Reply post(String route, JSONObject body) throws Exception {
        // A null body is sent as an empty JSON object.
        return send("/backup/photo/" + route, "application/json",
                (body == null ? "{}" : body.toString()).getBytes(StandardCharsets.UTF_8), phoneHeaders());
    }

    private static String[] phoneHeaders(String... more) {
        // Adds the phone's uid, id and type to any extra name and value pairs passed in.
        return MainScreen.peerHeaders(PHONE_UID, PHONE_ID, IPHONE, more);
    }

    private Reply send(String path, String contentType, byte[] body, String[] headers) throws Exception {
        return MainScreen.send("POST", "http://127.0.0.1:" + port + path, contentType, body, headers);
    }

    // ---- the receiving app's screen -------------------------------------------------------

    private MigrateFragment awaitPanel() throws Exception {
        // Polls until the fragment in the main page container is a MigrateFragment whose view
        // exists, so callers can find its buttons straight away.
        StandIn.awaitTrue("the migrate panel", () -> {
            Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.main_page_container);
            return top instanceof MigrateFragment && top.getView() != null;
        });
        return (MigrateFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_page_container);
    }

    private static void awaitText(MigrateFragment panel, String text) throws Exception {
        // Panel text changes after the phone's requests return, so the text is polled rather than
        // checked once.
        StandIn.awaitTrue(text, () -> texts(panel.getView()).contains(text));
    }
}
