package com.soldetra.soldetra.sharefiles.transfer;

import android.app.Application;
import android.content.Intent;
import android.util.Base64;

import com.soldetra.soldetra.db.cache.DbManager;
import com.soldetra.soldetra.server.ServerClient;
import com.soldetra.soldetra.server.ShareServerClient;
import com.soldetra.soldetra.server.StandIn;
import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;
import com.soldetra.soldetra.sharefiles.entity.TransferInfo;
import com.soldetra.soldetra.sharefiles.httpserver.FileTransferService;
import com.soldetra.soldetra.sharefiles.httpserver.HttpServerService;
import com.soldetra.soldetra.sharefiles.listener.TransferListener;
import com.soldetra.soldetra.sharefiles.migrate.TransferStatus;
import com.soldetra.soldetra.sharefiles.model.FileEntry;
import com.soldetra.soldetra.sharefiles.model.FileStore;
import com.soldetra.soldetra.sharefiles.model.FileTransferConnection;
import com.soldetra.soldetra.sharefiles.model.ShareItem;
import com.soldetra.soldetra.sharefiles.model.TransferId;
import com.soldetra.standin.VendorServer;
import com.soldetra.soldetra.ui.adapter.BitmapCache;
import com.soldetra.soldetra.ui.adapter.TaggedCountDownLatch;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.entity.transfer.FileTransferItem;
import com.soldetra.soldetra.ui.entity.transfer.TransferTask;
import com.soldetra.soldetra.ui.wirelessdisk.MainScreen;
import com.soldetra.soldetra.utils.FileSignatures;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Sending between two devices over loopback, as the chat screen runs it: the sending side is
 * FileTransferService reached through FileTransferConnection (TransferRunner, DownloadTask,
 * ServerClient); the other device is the app's own HttpServerService, started and bound the way
 * ServerConnector does it. Both sides run in this one process, so they share one identity and
 * one database; the test leaves out the sender's chat record so the peer's record is the only one.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application context;
    private ServiceController<HttpServerService> peerController;
    private HttpServerService peer;
    private PeerCallback peerCallback;
    /**
     * The peer server's listening port from MainScreen.awaitServing; uploadFirstPart posts to it
     * directly, bypassing the sender.
     */
    private int port;
    /**
     * The peer as the sender sees it: the peer's own identity at loopback and port, marked
     * connected.
     */
    private DeviceInfo target;
    private FileTransferConnection connection;
    private Heard heard;
    /**
     * Stopped and restarted on the same port by the raw-socket tests, so tearDown can always stop
     * it.
     */
    private VendorServer relay;

    @Before
    public void setUp() throws Exception {
        // The cloud relay first, so that ServerUrls (read once) points at a free port.
        relay = StandIn.start(tmp.newFolder("release"), tmp.newFolder("store"));
        context = RuntimeEnvironment.getApplication();
        FileStore.switchToUserDir();

        // The peer: the app's own server, as ServerConnector starts and binds it.
        Intent serverIntent = new Intent(context, HttpServerService.class);
        peerController = Robolectric.buildService(HttpServerService.class, serverIntent).create().startCommand(0, 1);
        // The LocalBinder returns the service instance the controller created, so peer and
        // peerController refer to the same object.
        peer = ((HttpServerService.LocalBinder) peerController.get().onBind(serverIntent)).getService();
        peerCallback = new PeerCallback();
        // The callback is set before transfers are enabled, so every request the peer handles
        // reaches PeerCallback.
        peer.setCallback(peerCallback);
        peer.setTransferActive(true);
        // The database is switched to the peer's user, so the test's queryMessage reads the
        // records the peer writes.
        DbManager.getInstance().switchUser(context, peer.getDeviceInfo().userId);
        // Blocks until peer::getPort yields the serving port, which the target address and
        // uploadFirstPart need.
        port = MainScreen.awaitServing(peer::getPort);
        DeviceInfo self = peer.getDeviceInfo();
        // The target uses the same device and user ids as the peer, because both ends run in this
        // process; only the address and port are set here.
        target = DeviceInfo.create(self.deviceId, self.deviceName, DeviceInfo.TYPE_PHONE, self.userId,
                self.userName, "127.0.0.1", String.valueOf(port));
        target.connected = true;

        // The sender: FileTransferService started and bound through FileTransferConnection, and the
        // chat's listener registered for the device (DeviceChatViewModel.registerTransferListener).
        MainScreen.serve(FileTransferService.class);
        connection = new FileTransferConnection(null);
        connection.startAndBind(context);
        // Lets pending work run so the bind can complete before requestConnect uses the
        // connection.
        StandIn.idle();
        heard = new Heard();
        // heard is registered for target; the assertions below read its lists.
        connection.requestConnect(target, heard);
    }

    @After
    public void tearDown() {
        peerController.destroy();
        relay.stop();
    }

    @Test
    public void sentFileArrivesWholeWithItsChecksumAndTheListenerHearsProgressAndSuccess() throws Exception {
        // A fixed pattern from a seed, so the received copy can be compared byte for byte against
        // the source.
        byte[] content = pattern(300_000, 7);
        File source = Files.write(new File(tmp.getRoot(), "report.pdf").toPath(), content).toFile();
        FileTransferItem item = FileTransferItem.fromLocalFile(new U9File(source.getPath()),
                target.deviceId.toString(), target.userId);
        // The item's target-device value serves as the file id in every later lookup: temp file,
        // database record and peer callback.
        String fid = item.getTargetDevice().toString();

        // DeviceChatViewModel.dispatchMessage on a LAN (unbound) link
        connection.onTaskUpdate(item, target, true);
        StandIn.awaitTrue("the listener's success", () -> !heard.done.isEmpty());

        // The peer stores the upload in a temp file keyed by file id and name, which getTempFile
        // resolves to the same path here.
        File received = BitmapCache.getInstance().getTempFile(fid, "report.pdf");
        assertArrayEquals(content, Files.readAllBytes(received.toPath()));
        TransferTask record = DbManager.getInstance().queryMessage(fid, target.deviceId.toString(), target.userId);
        // The signature is taken with 1, the same csVersion that uploadFirstPart sends.
        assertEquals(FileSignatures.getSignature(source, 1), record.getChecksum());
        assertEquals(fid, peerCallback.completed.get(0));

        assertFalse(heard.progress.isEmpty());
        // Each progress value is a running byte count, so it must lie between 1 and the file
        // length.
        for (long bytes : heard.progress) {
            assertTrue(bytes > 0 && bytes <= content.length);
        }
        // Exactly one success: a second report for the same file would fail here.
        assertEquals(1, heard.done.size());
        TransferInfo result = heard.done.get(0);
        assertEquals(fid, result.getFileId());
        assertEquals(content.length, result.getTransferredBytes());
        assertTrue(heard.failed.isEmpty());
    }

    @Test
    public void interruptedTransferResumesFromTheOffsetThePeerHolds() throws Exception {
        byte[] content = pattern(120_000, 3);
        File source = Files.write(new File(tmp.getRoot(), "movie.pdf").toPath(), content).toFile();
        FileTransferItem item = FileTransferItem.fromLocalFile(new U9File(source.getPath()),
                target.deviceId.toString(), target.userId);
        String fid = item.getTargetDevice().toString();

        // The first attempt: the offer went through, then the upload broke after 50000 bytes.
        // Those bytes are marked, so the test sees that they are kept and not sent again.
        CancelToken token = new CancelToken();
        token.setStartTime(System.currentTimeMillis());
        List<Object> offered = new CopyOnWriteArrayList<>();
        // Only the offer is sent; offered is read straight after the call without waiting, so its
        // callback must already have run.
        ServerClient.getInstance().sendFileMessage(item, token, target, new ShareServerClient.ResultCallback<FileTransferItem>() {
            @Override
            public void onSuccess(FileTransferItem result) {
                offered.add(result);
            }

            @Override
            public void onError(int code, String msg) {
                offered.add(code);
            }
        });
        assertEquals(item, offered.get(0));
        // The first part is stored as the bitwise complement of the source (a source byte 0x03
        // becomes 0xFC), so bytes the peer kept differ from any bytes the sender would resend.
        int offset = 50_000;
        byte[] kept = new byte[offset];
        for (int i = 0; i < offset; i++) {
            kept[i] = (byte) ~content[i];
        }
        // The altered part goes up with the whole file's size and checksum, and the peer must
        // answer code 0.
        assertEquals(0, uploadFirstPart(fid, "movie.pdf", kept, FileSignatures.getSignature(source, 1), content.length));

        // DeviceChatViewModel.retryTransfer on a LAN (unbound) link
        connection.onTaskDone(item, target, true);
        StandIn.awaitTrue("the listener's success", () -> !heard.done.isEmpty());

        // Expected content: complemented bytes 0 to 49999, then the source from 50000 on. This
        // matches only if nothing before the offset was sent again.
        byte[] expected = content.clone();
        System.arraycopy(kept, 0, expected, 0, offset);
        File received = BitmapCache.getInstance().getTempFile(fid, "movie.pdf");
        assertArrayEquals(expected, Files.readAllBytes(received.toPath()));
        assertTrue(heard.failed.isEmpty());
    }

    @Test
    public void textMessageArrivesAtThePeer() throws Exception {
        List<Object> answers = new CopyOnWriteArrayList<>();
        FileTransferItem text = FileTransferItem.fromNameAndPath("see you at eight",
                target.deviceId.toString(), target.userId);

        // DeviceChatViewModel.sendViaPrimaryLink
        ServerClient.getInstance().sendTextMessage(target, text, new ServerClient.ResponseListener<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                answers.add(result);
            }

            @Override
            public void onError(int code, String msg) {
                answers.add(code);
            }
        });
        StandIn.awaitTrue("the peer's answer", () -> !answers.isEmpty());

        assertEquals(Boolean.TRUE, answers.get(0));
        // Exactly one event: PeerCallback records this text entry but leaves it out of the
        // database.
        assertEquals(1, peerCallback.events.size());
        FileEntry arrived = (FileEntry) peerCallback.events.get(0);
        assertEquals(700, arrived.getFileType());
        assertEquals("see you at eight", arrived.getFileName());
    }

    /**
     * FileDownloadTask asks for the file through the cloud relay (ServerUrls.fileDownloadUrl),
     * never at the peer's own server; the stand-in relay holds no file and answers code 303.
     */
    @Test
    public void pullThroughTheRelayReportsTheRelaysAnswerToTheListener() throws Exception {
        TransferId fid = TransferId.createFromDevice();
        // The offer declares 4096 bytes under a new fid, which the relay has no file for.
        FileEntry offer = new FileEntry(new TransferId("m-9"), target.userId, target.deviceId.toString(),
                target.userId, fid, "album.zip", 101, 4096L, null, null);
        FileTransferItem item = FileTransferItem.fromShareRecord(context, offer, target.deviceId.toString(), target.userId);
        // The note holds the destination path, which must not exist after the failed pull.
        item.setNote(new File(tmp.getRoot(), "album.zip").getPath());
        String savePath = BitmapCache.getInstance().getTempFile(fid.toString(), "album.zip").getPath();

        // DeviceChatViewModel.downloadFile
        connection.sendFileTo(target, item, savePath);
        StandIn.awaitTrue("the listener's failure", () -> !heard.failed.isEmpty());

        assertEquals(fid.toString(), heard.failed.get(0).getFileId());
        // The relay's refusal reaches the listener as error code 11, carrying the pulled file's
        // id.
        assertEquals(11, heard.failed.get(0).getErrorCode());
        assertTrue(heard.done.isEmpty());
        assertFalse(new File(item.getNote()).exists());
    }

    /**
     * The relay hands over the peer's file in answer to the pull: it lands whole at the item's
     * place and the listener hears the success.
     */
    @Test
    public void pulledFileArrivesWholeThroughTheRelay() throws Exception {
        byte[] content = pattern(30_000, 9);
        // The relay is stopped and its port rebound by a plain loopback socket with backlog 1, so
        // the pull gets a scripted reply.
        int relayPort = relay.getPort();
        relay.stop();
        ServerSocket peerSide = new ServerSocket(relayPort, 1, InetAddress.getLoopbackAddress());
        // Answers exactly one connection: reads the whole request, then writes a 200 with a code:
        // 0 header and the pattern as body, and closes.
        Thread answer = new Thread(() -> {
            try (Socket pull = peerSide.accept()) {
                readRequest(pull.getInputStream());
                pull.getOutputStream().write(("HTTP/1.1 200 OK\r\ncode: 0\r\nContent-Length: " + content.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                pull.getOutputStream().write(content);
            } catch (IOException e) {
                // Wrapped because the lambda cannot throw IOException; the exception ends only
                // that thread, and the test then waits for a success that never comes.
                throw new RuntimeException(e);
            }
        });
        answer.start();
        try {
            TransferId fid = TransferId.createFromDevice();
            FileEntry offer = new FileEntry(new TransferId("m-8"), target.userId, target.deviceId.toString(),
                    target.userId, fid, "album.png", 101, content.length, null, null);
            FileTransferItem item = FileTransferItem.fromShareRecord(context, offer, target.deviceId.toString(), target.userId);
            File saved = new File(tmp.getRoot(), "album.png");
            item.setNote(saved.getPath());

            // DeviceChatViewModel.downloadFile
            connection.sendFileTo(target, item, BitmapCache.getInstance().getTempFile(fid.toString(), "album.png").getPath());
            StandIn.awaitTrue("the listener's success", () -> !heard.done.isEmpty());

            assertEquals(fid.toString(), heard.done.get(0).getFileId());
            // The content lands at the note path, not at the temp path passed to sendFileTo.
            assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
            assertTrue(heard.failed.isEmpty());
        } finally {
            peerSide.close();
            answer.join(5000);
            relay.start(relayPort);
        }
    }

    /**
     * Signed in, a file goes through the cloud relay (FileBatchTransfer). The relay's first answer
     * is broken, so the read notice is retried; the retry succeeds and only that success may be
     * reported.
     */
    @Test
    public void batchRetryThatSucceedsReportsOnlyTheSuccess() throws Exception {
        int relayPort = relay.getPort();
        relay.stop();
        // The first relay connection is taken by this socket; the reply comes only after the real
        // relay is back, so the retry reaches the real one.
        ServerSocket blip = new ServerSocket(relayPort, 1, InetAddress.getLoopbackAddress());
        Thread once = new Thread(() -> {
            try (Socket first = blip.accept()) {
                readRequest(first.getInputStream());
                // The socket must be closed before relay.start so the port is free to rebind.
                blip.close();
                relay.start(relayPort);
                // An empty 200 with no body is the broken first answer that forces the retry.
                first.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        once.start();
        try {
            File source = Files.write(new File(tmp.getRoot(), "notes.pdf").toPath(), pattern(40_000, 5)).toFile();
            FileTransferItem item = FileTransferItem.fromLocalFile(new U9File(source.getPath()),
                    target.deviceId.toString(), target.userId);

            // DeviceChatViewModel.dispatchMessage on a bound link
            connection.onTaskUpdate(item, target, false);
            StandIn.awaitTrue("the listener's success", () -> !heard.done.isEmpty());
            once.join(5000);
            // A retry round that went on after the success would report within a few hundred ms.
            long end = System.currentTimeMillis() + 1500;
            while (System.currentTimeMillis() < end) {
                StandIn.idle();
                Thread.sleep(20);
            }

            assertEquals(item.getTargetDevice().toString(), heard.done.get(0).getFileId());
            // Exactly one success: a retry that kept running would add a second.
            assertEquals(1, heard.done.size());
            assertTrue(heard.failed.isEmpty());
        } finally {
            blip.close();
        }
    }

    // ---- helpers ------------------------------------------------------------------------

    /**
     * The chat's listener as DeviceChatViewModel registers it: FileTransferService calls
     * onProgressUpdate with progress, onSucceeded on success, onFailed on failure and onCancelled
     * on cancel.
     */
    private static class Heard implements TransferListener {
        /**
         * Copy-on-write lists, because the service calls back on its own threads while the test
         * thread polls them.
         */
        final List<Long> progress = new CopyOnWriteArrayList<>();
        final List<TransferInfo> done = new CopyOnWriteArrayList<>();
        final List<TransferInfo> failed = new CopyOnWriteArrayList<>();

        @Override
        public void onProgressUpdate(TransferInfo info) {
            progress.add(info.getTransferredBytes());
        }

        @Override
        public void onSucceeded(TransferInfo info) {
            done.add(info);
        }

        @Override
        public void onFailed(TransferInfo info) {
            failed.add(info);
        }

        /**
         * A cancellation is counted as a failure, so every assertion that failed is empty also
         * rules out cancels.
         */
        @Override
        public void onCancelled(TransferInfo info) {
            failed.add(info);
        }
    }

    /**
     * The peer's side of ServerConnector / DeviceConnectionController: the sending device is a
     * connected one, an offer is stored the way addFileMessage stores it, and a finished upload
     * is noted.
     */
    private class PeerCallback implements HttpServerService.ServerCallback {
        final List<ShareItem> events = new CopyOnWriteArrayList<>();
        final List<String> completed = new CopyOnWriteArrayList<>();

        @Override
        public boolean verifyAccess(String deviceId, long userId) {
            // Accepts a caller whose ids match this process's own device; the sender always does,
            // since both sides share one identity.
            return DeviceInfo.fromContext(context).matches(deviceId, userId);
        }

        @Override
        public void notifyFileEvent(ShareItem item) {
            events.add(item);
            FileEntry entry = (FileEntry) item;
            FileTransferItem transferItem = FileTransferItem.fromShareRecord(context, entry, entry.getFilePath(), entry.getSize());
            // Type 700 entries are only recorded in events; every other entry is also inserted as
            // the message that the tests later query.
            if (entry.getFileType() != 700) {
                DbManager.getInstance().insertMessage(transferItem);
            }
        }

        @Override
        public void notifyMessage(String fileId, int userId, String deviceId) {
            // Records the file id of a finished upload; the first test checks it against its own
            // fid.
            completed.add(fileId);
        }

        /**
         * The remaining callbacks are not used by these tests and do nothing.
         */
        @Override
        public void notifyTransfer(TaggedCountDownLatch latch, TransferStatus status) {
        }

        @Override
        public void notifyDeviceAccess(String deviceId, long time) {
        }

        @Override
        public void notifySharedFile(String fileId, String action, long time) {
        }

        @Override
        public void notifyDeviceConnected(DeviceInfo device) {
        }

        @Override
        public void notifyDeviceDisconnected(DeviceInfo device) {
        }

        @Override
        public void notifyDeviceUpdated(DeviceInfo device) {
        }

        @Override
        public void onTransferStarted() {
        }

        @Override
        public void onTransferStopped() {
        }

        @Override
        public void onPinCodeChanged(String pinCode) {
        }

        @Override
        public void onWebpageOpened() {
        }
    }

    /** What ServerClient.uploadWholeFile sends, for the first part only; returns the reply's code. */
    private int uploadFirstPart(String fid, String title, byte[] part, String checksum, long fileSize) throws Exception {
        DeviceInfo sender = DeviceInfo.fromContext(context);
        // A fixed multipart boundary shared by the body and the Content-Type header below.
        String boundary = "u9boundary0123456789";
        byte[] body = MainScreen.multipartFile(boundary, title, "multipart/x-zip; charset=utf-8", part);
        // fpath is the title in Base64 without line breaks; fsize is the whole file's size even
        // though only the first part is sent, and offset is 0.
        String[] headers = MainScreen.peerHeaders(sender.userId, sender.deviceId.toString(), 2,
                "toUid", String.valueOf(target.userId),
                "fid", fid,
                "fpath", Base64.encodeToString(title.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP),
                "fsize", String.valueOf(fileSize),
                "offset", "0",
                "csVersion", "1",
                "checksum", checksum,
                "valid", "0");
        // Posts straight to the peer's /msg/uploadFile and returns the code field of its JSON
        // reply.
        return MainScreen.send("POST", "http://127.0.0.1:" + port + "/msg/uploadFile",
                "multipart/form-data; boundary=" + boundary, body, headers).json().getInt("code");
    }

    /** Reads one HTTP request: the head, then Content-Length bytes of body. */
    private static void readRequest(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        // Reads one byte at a time up to the blank line ending the head, so no body byte is taken
        // into the head.
        while (!head.toString().endsWith("\r\n\r\n")) {
            int b = in.read();
            // If the stream ends before the head is complete, the method returns without reading a
            // body.
            if (b == -1) {
                return;
            }
            head.append((char) b);
        }
        // The header name is matched without regard to case; with no Content-Length, the body is
        // taken as empty.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)content-length: *(\\d+)").matcher(head);
        long left = m.find() ? Long.parseLong(m.group(1)) : 0;
        // Drains that many bytes or stops early at end of stream, so the caller writes its reply
        // only after the request is fully read.
        while (left > 0 && in.read() != -1) {
            left--;
        }
    }

    private static byte[] pattern(int size, int seed) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            // For seed 7 at i = 300 the value is 2100 + 300 / 251 = 2101, stored as its low byte,
            // 53.
            data[i] = (byte) (i * seed + i / 251);
        }
        return data;
    }
}
