package com.soldetra.soldetra.ui.wirelessdisk.chat;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.entity.transfer.FileTransferItem;
import com.soldetra.soldetra.ui.wirelessdisk.MainScreen;
import com.soldetra.soldetra.ui.wirelessdisk.Peer;
import com.soldetra.soldetra.ui.wirelessdisk.fragments.SendFileFragment;
import com.soldetra.soldetra.utils.FileSignatures;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceChatTest {
    private MainScreen screen;
    private Peer peer;

    @Before
    public void setUp() throws Exception {
        screen = new MainScreen();
        peer = new Peer("peer-chat-1", 7373, "Peer phone", "0").start();
    }

    @After
    public void tearDown() {
        peer.stop();
        screen.close();
    }

    /**
     * The chat with a paired phone sends a typed text and a picked file to it over its server,
     * and shows the file that phone sends here.
     */
    @Test
    public void chatSendsTextAndFileToThePeerAndShowsTheFileItSends() throws Exception {
        assertEquals(0, MainScreen.connectQr(screen.serverUrl(), screen.server.getPinCode(), peer).getInt("code"));
        MainScreen.waitFor("the chat opens", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.topPage() instanceof SendFileFragment && screen.topPage().getView() != null;
            }
        });
        final View chat = screen.topPage().getView();

        EditText input = find(chat, EditText.class);
        input.setText("hello from the chat");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitForRequest("/msg/sendTextMsg");
        assertEquals("hello from the chat", peer.on("/msg/sendTextMsg").get(0).json().getString("data"));

        // The file chooser hands the picked files back to the chat.
        final byte[] content = "minutes of the meeting\n".getBytes(StandardCharsets.UTF_8);
        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "minutes.txt");
        write(picked, content);
        ArrayList<U9File> files = new ArrayList<>();
        files.add(new U9File(picked.getPath()));
        screen.controller.getDiskController().onResult(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("Result", files));
        waitForRequest("/msg/uploadFile");
        assertEquals("minutes.txt", peer.on("/msg/sendFileMsg").get(0).json().getString("fname"));
        assertTrue(new String(peer.on("/msg/uploadFile").get(0).body, StandardCharsets.UTF_8).contains("minutes of the meeting"));

        peerSendsFile(screen, peer, "report-from-peer.pdf", "20261216130000_001", new byte[3000]);
        MainScreen.waitFor("the received file is listed in the chat", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                received = receivedRow(screen, "report-from-peer.pdf");
                return received != null;
            }
        });
        // The received file's row (size, time, state) is the one on screen.
        assertTrue(hasText(chat, received.getSizeText()));
        assertTrue(hasText(chat, received.getDate()));
    }

    private FileMessageViewModel received;

    static FileMessageViewModel receivedRow(MainScreen screen, String name) {
        for (FileMessageViewModel row : screen.controller.getDiskController().getMessageItems()) {
            if (row.getMessage() instanceof FileTransferItem && row.getMessage().getFrom() == 2
                    && name.equals(((FileTransferItem) row.getMessage()).getTitle())) {
                return row;
            }
        }
        return null;
    }

    private void waitForRequest(final String path) throws Exception {
        MainScreen.waitFor("the peer gets " + path, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !peer.on(path).isEmpty();
            }
        });
    }

    /** What ServerClient does on the peer: offer, upload, then report the upload done. */
    static void peerSendsFile(MainScreen screen, Peer peer, String name, String fid, byte[] content) throws Exception {
        String toUid = String.valueOf(screen.server.getDeviceInfo().userId);
        String[] from = {"u9uid", String.valueOf(peer.uid), "deviceId", peer.deviceId, "deviceType", "2", "toUid", toUid};
        JSONObject offer = new JSONObject();
        offer.put("toUid", Long.parseLong(toUid));
        offer.put("msgId", fid);
        offer.put("fid", fid);
        offer.put("fname", name);
        offer.put("ftype", 101);
        offer.put("fsize", content.length);
        assertEquals(0, new JSONObject(MainScreen.send("POST", screen.serverUrl() + "/msg/sendFileMsg", "application/json",
                offer.toString().getBytes(StandardCharsets.UTF_8), from).text()).getInt("code"));

        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        write(source, content);
        String boundary = "u9boundary0123456789";
        ByteArrayOutputStream form = new ByteArrayOutputStream();
        form.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        form.write(content);
        form.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        String[] upload = concat(from, new String[]{"checksum", FileSignatures.getSignature(source, 1), "csVersion", "1",
                "valid", "0", "fid", fid,
                "fpath", Base64.encodeToString(name.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)});
        assertEquals(0, new JSONObject(MainScreen.send("POST", screen.serverUrl() + "/msg/uploadFile",
                "multipart/form-data; boundary=" + boundary, form.toByteArray(), upload).text()).getInt("code"));

        JSONObject done = new JSONObject();
        done.put("fid", fid);
        assertEquals(0, new JSONObject(MainScreen.send("POST", screen.serverUrl() + "/msg/uploadFileSucceed", "application/json",
                done.toString().getBytes(StandardCharsets.UTF_8), from).text()).getInt("code"));
    }

    static String[] concat(String[] a, String[] b) {
        String[] all = new String[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    static void write(File file, byte[] data) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static boolean hasText(View view, String text) {
        if (view instanceof android.widget.TextView
                && ((android.widget.TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
