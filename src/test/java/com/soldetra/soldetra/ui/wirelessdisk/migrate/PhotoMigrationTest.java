package com.soldetra.soldetra.ui.wirelessdisk.migrate;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.db.cache.DbManager;
import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;
import com.soldetra.soldetra.sharefiles.httpserver.FileTransferService;
import com.soldetra.soldetra.sharefiles.httpserver.HttpServerService;
import com.soldetra.soldetra.sharefiles.service.U9SyncService;
import com.soldetra.soldetra.ui.MainActivity;
import com.soldetra.soldetra.ui.adapter.BitmapCache;
import com.soldetra.soldetra.ui.adapter.TransferSessionManager;
import com.soldetra.soldetra.ui.entity.migrate.MigrateAlbum;
import com.soldetra.soldetra.ui.entity.migrate.MigrateAlbumFile;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A phone migrates its photos to this one over the LAN: it pairs, then calls this app's
 * /backup/photo/* routes (transfer, askPhoto, upload, skipPhoto, cancelTransfer, transferEnd) over
 * real HTTP, while the main screen asks the user on its migrate panel.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoMigrationTest {

    private static final String PHONE_ID = "iphone-peer-3";
    private static final long PHONE_UID = 5151;
    /** The phone names its photo library apart from its connection: the records key on both. */
    private static final String LIBRARY_ID = "iphone-3-library";
    private static final int IPHONE = 3;
    private static final byte[] SUNSET = "sunset photo bytes".getBytes(StandardCharsets.UTF_8);
    private static final byte[] BEACH = "beach photo, a little longer".getBytes(StandardCharsets.UTF_8);

    private ServiceController<HttpServerService> server;
    private MainActivity activity;
    private int port;
    private final ExecutorService phone = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, HttpServerService.class);
        server = Robolectric.buildService(HttpServerService.class, intent).create().startCommand(0, 1);
        IBinder binder = server.get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, HttpServerService.class), binder);
        serve(FileTransferService.class);
        serve(U9SyncService.class);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // DbManager outlives a test in the same sandbox: each test gets the records of a new user.
        DbManager.getInstance().switchUser(app, System.nanoTime());
        // and the migrate folder (a path fixed for the sandbox) starts empty
        File[] left = new File(FileUtils2.iosMigratePath).listFiles();
        for (File file : left == null ? new File[0] : left) {
            assertTrue(file.delete());
        }

        // the phone pairs with the PIN this app shows, and is then a connected device
        final HttpServerService service = server.get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                port = service.getPort();
                try {
                    return pair(service.getPinCode()).getInt("code") == 0;
                } catch (IOException notListeningYet) {
                    return false;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getMainViewModel().isDeviceOnline(PHONE_ID, PHONE_UID);
            }
        });
    }

    @After
    public void tearDown() {
        phone.shutdownNow();
        server.destroy();
    }

    @Test
    public void offeredAlbumListIsReadAndTheUserIsAsked() throws Exception {
        Future<JSONObject> reply = offer();
        MigrateFragment panel = awaitPanel();
        assertTrue(texts(panel.getView()).toString().contains(LIBRARY_ID + " wants to move "
                + FileUtils2.formatSize(SUNSET.length + BEACH.length)));

        panel.getView().findViewById(R.id.id_migrate_sure).performClick();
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
        assertEquals(203, reply.get(10, TimeUnit.SECONDS).getInt("code"));
        assertEquals(0, DbManager.getInstance().countMigrateFiles(PHONE_ID, LIBRARY_ID));
    }

    @Test
    public void acceptedPhotosArriveOnTheDiskAndAreRecorded() throws Exception {
        accept();
        assertEquals(0, ask("p-sunset").getLong("haveRead"));
        assertEquals(0, upload("p-sunset", SUNSET).getInt("code"));
        assertEquals(0, upload("p-beach", BEACH).getInt("code"));

        File folder = new File(FileUtils2.iosMigratePath);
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

        assertEquals(200, post("skipPhoto", photoCommand("askPhoto", "p-beach")).code);

        MigrateAlbumFile beach = DbManager.getInstance().findMigrateFile(PHONE_ID, LIBRARY_ID, "p-beach");
        assertEquals(1, beach.getStatus());
        File partial = BitmapCache.getInstance().getMigrateTempFile(
                BitmapCache.getInstance().joinKey(PHONE_ID, LIBRARY_ID, "p-beach"), "beach.jpg");
        assertFalse(partial.exists());
        assertFalse(new File(FileUtils2.iosMigratePath, "beach.jpg").exists());
    }

    @Test
    public void cancelledMigrationStops() throws Exception {
        accept();
        assertEquals(0, upload("p-sunset", SUNSET).getInt("code"));
        assertEquals(200, post("cancelTransfer", photoCommand("cancelTransfer", "")).code);
        assertFalse(TransferSessionManager.getInstance().isRunning());

        Reply refused = uploadRaw("p-beach", BEACH); // turned away: a bare 200, no {"code":0}
        assertEquals(200, refused.code);
        assertEquals("", refused.text());
        assertFalse(new File(FileUtils2.iosMigratePath, "beach.jpg").exists());
        assertEquals(1, DbManager.getInstance().countCompletedMigrateFiles(PHONE_ID, LIBRARY_ID));
    }

    @Test
    public void migratePanelShowsCountsThatMatch() throws Exception {
        MigrateFragment panel = accept();
        assertEquals(0, upload("p-sunset", SUNSET).getInt("code"));
        awaitText(panel, "Receiving files from " + LIBRARY_ID + " (1 of 2)");
        assertEquals(200, post("skipPhoto", photoCommand("askPhoto", "p-beach")).code);
        awaitText(panel, "Receiving files from " + LIBRARY_ID + " (2 of 2)");

        JSONObject end = photoCommand("transferEnd", "");
        end.put("type", 0);
        assertEquals(200, post("transferEnd", end).code);
        awaitText(panel, "1 moved, 1 skipped, 0 failed");
    }

    // ---- the sending phone --------------------------------------------------------------

    private JSONObject pair(String pin) throws Exception {
        JSONObject body = new JSONObject();
        body.put("token", pin);
        body.put("u9uid", PHONE_UID);
        body.put("userName", "Phone owner");
        body.put("deviceId", PHONE_ID);
        body.put("deviceType", IPHONE);
        body.put("deviceName", "Old phone");
        body.put("ip", "127.0.0.1");
        body.put("port", "5678");
        return new JSONObject(send("/msg/connectQr", "application/json",
                body.toString().getBytes(StandardCharsets.UTF_8), new String[0]).text());
    }

    /** The photos on offer: two in one album, as the phone lists them. */
    private Future<JSONObject> offer() throws Exception {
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
        return phone.submit(new Callable<JSONObject>() {
            public JSONObject call() throws Exception {
                return new JSONObject(post("transfer", body).text());
            }
        });
    }

    private MigrateFragment accept() throws Exception {
        Future<JSONObject> reply = offer();
        MigrateFragment panel = awaitPanel();
        panel.getView().findViewById(R.id.id_migrate_sure).performClick();
        assertEquals(0, reply.get(10, TimeUnit.SECONDS).getInt("code"));
        // the app answers the phone, then starts its session
        await(new Callable<Boolean>() {
            public Boolean call() {
                return TransferSessionManager.getInstance().isRunning();
            }
        });
        return panel;
    }

    private JSONObject ask(String fileId) throws Exception {
        return new JSONObject(post("askPhoto", photoCommand("askPhoto", fileId)).text());
    }

    private JSONObject upload(String fileId, byte[] content) throws Exception {
        return new JSONObject(uploadRaw(fileId, content).text());
    }

    private Reply uploadRaw(String fileId, byte[] content) throws Exception {
        String boundary = "photoBoundary42";
        ByteArrayOutputStream form = new ByteArrayOutputStream();
        form.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"photo\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        form.write(content);
        form.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        String[] headers = concat(phoneHeaders(), new String[]{
                "fromDeviceId", LIBRARY_ID,
                "checksum", "sum-" + fileId,
                "csVersion", "1",
                "offset", "0",
                "fileId", Base64.encodeToString(fileId.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)});
        return send("/backup/photo/upload", "multipart/form-data; boundary=" + boundary,
                form.toByteArray(), headers);
    }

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

    private Reply post(String route, JSONObject body) throws IOException {
        return send("/backup/photo/" + route, "application/json",
                (body == null ? "{}" : body.toString()).getBytes(StandardCharsets.UTF_8), phoneHeaders());
    }

    private static String[] phoneHeaders() {
        return new String[]{"u9uid", String.valueOf(PHONE_UID), "deviceId", PHONE_ID,
                "deviceType", String.valueOf(IPHONE)};
    }

    private static String[] concat(String[] a, String[] b) {
        String[] all = new String[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    private static final class Reply {
        final int code;
        final byte[] body;

        Reply(int code, byte[] body) {
            this.code = code;
            this.body = body;
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private Reply send(String path, String contentType, byte[] body, String[] headers) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        c.setConnectTimeout(2000);
        c.setReadTimeout(20000);
        c.setUseCaches(false);
        c.setRequestMethod("POST");
        for (int i = 0; i < headers.length; i += 2) {
            c.setRequestProperty(headers[i], headers[i + 1]);
        }
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", contentType);
        c.setFixedLengthStreamingMode(body.length);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        try {
            int code = c.getResponseCode();
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    bytes.write(buf, 0, n);
                }
                in.close();
            }
            return new Reply(code, bytes.toByteArray());
        } finally {
            c.disconnect();
        }
    }

    // ---- the receiving app's screen -------------------------------------------------------

    private static <T extends Service> void serve(Class<T> serviceClass) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, serviceClass);
        T service = Robolectric.buildService(serviceClass, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, serviceClass), service.onBind(intent));
    }

    private MigrateFragment awaitPanel() throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.main_page_container);
                return top instanceof MigrateFragment && top.getView() != null;
            }
        });
        return (MigrateFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_page_container);
    }

    private static void awaitText(final MigrateFragment panel, final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return texts(panel.getView()).contains(text);
            }
        });
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (true) {
            idle();
            if (done.call()) {
                return;
            }
            assertTrue("timed out", System.nanoTime() < deadline);
            Thread.sleep(20);
        }
    }
}
