package com.soldetra.soldetra.ui.wirelessdisk.chat;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soldetra.soldetra.server.StandIn;
import com.soldetra.soldetra.sharefiles.model.FileStore;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.entity.transfer.FileTransferItem;
import com.soldetra.soldetra.ui.preview.PreviewMessageFragment;
import com.soldetra.soldetra.ui.wirelessdisk.MainScreen;
import com.soldetra.soldetra.ui.wirelessdisk.Peer;
import com.soldetra.soldetra.ui.wirelessdisk.fragments.ChooseFileFragment;
import com.soldetra.soldetra.ui.wirelessdisk.fragments.SendFileFragment;
import com.soldetra.soldetra.utils.FileSignatures;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import static com.soldetra.soldetra.ui.account.Screens.find;
import static com.soldetra.soldetra.ui.account.Screens.first;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceChatTest {
    @Rule
    public final MainScreen screen = new MainScreen();
    @Rule
    public final Peer peer = new Peer("peer-chat-1", 7373, "Peer phone", "0");

    /**
     * The chat with a paired phone sends a typed text and a picked file to it over its server,
     * and shows the file that phone sends here.
     */
    @Test
    public void chatSendsTextAndFileToThePeerAndShowsTheFileItSends() throws Exception {
        assertEquals(0, MainScreen.connectQr(screen.serverUrl(), screen.server.getPinCode(), peer).getInt("code"));
        StandIn.awaitTrue("the chat opens", () -> screen.topPage() instanceof SendFileFragment
                && screen.topPage().getView() != null);
        final View chat = screen.topPage().getView();

        EditText input = find(chat, EditText.class);
        input.setText("hello from the chat");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitForRequest("/msg/sendTextMsg");
        assertEquals("hello from the chat", peer.on("/msg/sendTextMsg").get(0).json().getString("data"));

        // The file chooser hands the picked files back to the chat.
        final byte[] content = "minutes of the meeting\n".getBytes(StandardCharsets.UTF_8);
        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "minutes.txt");
        Files.write(picked.toPath(), content);
        ArrayList<U9File> files = new ArrayList<>();
        files.add(new U9File(picked.getPath()));
        screen.controller.getDiskController().onResult(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("Result", files));
        waitForRequest("/msg/uploadFile");
        assertEquals("minutes.txt", peer.on("/msg/sendFileMsg").get(0).json().getString("fname"));
        assertTrue(new String(peer.on("/msg/uploadFile").get(0).body, StandardCharsets.UTF_8).contains("minutes of the meeting"));

        peerSendsFile(screen, peer, "report-from-peer.pdf", "20261216130000_001", new byte[3000]);
        StandIn.awaitTrue("the received file is listed in the chat",
                () -> (received = receivedRow(screen, "report-from-peer.pdf")) != null);
        // The received file's row (name, time) is the one on screen.
        assertTrue(hasText(chat, "report-from-peer.pdf"));
        assertTrue(hasText(chat, received.getDate()));

        // A text the peer sends shows as its words.
        JSONObject text = new JSONObject();
        text.put("mid", "20261216130100_002");
        text.put("data", "see you at noon");
        MainScreen.send("POST", screen.serverUrl() + "/msg/sendTextMsg", "application/json",
                text.toString().getBytes(StandardCharsets.UTF_8), MainScreen.peerHeaders(peer.uid, peer.deviceId, 2,
                        "toUid", String.valueOf(screen.server.getDeviceInfo().userId)));
        StandIn.awaitTrue("the received text is shown", () -> hasText(chat, "see you at noon"));

        // A tap on the sent file's card opens it, and the row stays.
        ((RecyclerView) first(chat, shown -> shown instanceof RecyclerView)).scrollToPosition(0);
        StandIn.awaitTrue("the sent file is shown", () -> hasText(chat, "minutes.txt"));
        tap(chat, "minutes.txt");
        StandIn.awaitTrue("the sent file opens", () -> screen.topPage() instanceof PreviewMessageFragment);
        assertTrue(hasText(chat, "minutes.txt"));
    }

    /** In the file picker, "Select all" after a cleared selection lets the files be sent. */
    @Test
    public void filePickerSendsTheFilesOfSelectAll() throws Exception {
        File disk = new File(FileStore.currentDir);
        disk.mkdirs();
        Files.write(new File(disk, "agenda.txt").toPath(), "agenda\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(disk, "budget.txt").toPath(), "budget\n".getBytes(StandardCharsets.UTF_8));
        assertEquals(0, MainScreen.connectQr(screen.serverUrl(), screen.server.getPinCode(), peer).getInt("code"));
        StandIn.awaitTrue("the chat opens", () -> screen.topPage() instanceof SendFileFragment
                && screen.topPage().getView() != null);
        tap(screen.topPage().getView(), "Send a file");
        StandIn.awaitTrue("the picker opens", () -> screen.topPage() instanceof ChooseFileFragment
                && screen.topPage().getView() != null);
        final View picker = screen.topPage().getView();
        first(picker, shown -> "My disk".contentEquals(String.valueOf(shown.getContentDescription()))).performClick();
        StandIn.awaitTrue("the disk is listed", () -> hasText(picker, "agenda.txt") && hasText(picker, "budget.txt"));

        tap(picker, "agenda.txt");
        tap(picker, "agenda.txt");
        tap(picker, "Select all");
        Button send = find(picker, Button.class);
        assertTrue(send.isEnabled());
        send.performClick();
        waitForRequest("/msg/sendFileMsg");
        assertEquals(2, peer.on("/msg/sendFileMsg").get(0).json().getJSONArray("files").length());
    }

    /** Taps the shown view that holds the text, or the nearest ancestor that takes taps. */
    private static void tap(View root, String text) {
        View view = first(root, shown -> shown.isShown() && shown instanceof TextView
                && ((TextView) shown).getText().toString().contains(text));
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        StandIn.idle();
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
        StandIn.awaitTrue("the peer gets " + path, () -> !peer.on(path).isEmpty());
    }

    /** What ServerClient does on the peer: offer, upload, then report the upload done. */
    static void peerSendsFile(MainScreen screen, Peer peer, String name, String fid, byte[] content) throws Exception {
        String toUid = String.valueOf(screen.server.getDeviceInfo().userId);
        String[] from = MainScreen.peerHeaders(peer.uid, peer.deviceId, 2, "toUid", toUid);
        JSONObject offer = new JSONObject();
        offer.put("toUid", Long.parseLong(toUid));
        offer.put("msgId", fid);
        offer.put("fid", fid);
        offer.put("fname", name);
        offer.put("ftype", 101);
        offer.put("fsize", content.length);
        assertEquals(0, MainScreen.send("POST", screen.serverUrl() + "/msg/sendFileMsg", "application/json",
                offer.toString().getBytes(StandardCharsets.UTF_8), from).json().getInt("code"));

        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(source.toPath(), content);
        String boundary = "u9boundary0123456789";
        String[] upload = MainScreen.peerHeaders(peer.uid, peer.deviceId, 2, "toUid", toUid,
                "checksum", FileSignatures.getSignature(source, 1), "csVersion", "1", "valid", "0", "fid", fid,
                "fpath", Base64.encodeToString(name.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        assertEquals(0, MainScreen.send("POST", screen.serverUrl() + "/msg/uploadFile", "multipart/form-data; boundary="
                + boundary, MainScreen.multipartFile(boundary, name, "application/octet-stream", content), upload)
                .json().getInt("code"));

        JSONObject done = new JSONObject();
        done.put("fid", fid);
        assertEquals(0, MainScreen.send("POST", screen.serverUrl() + "/msg/uploadFileSucceed", "application/json",
                done.toString().getBytes(StandardCharsets.UTF_8), from).json().getInt("code"));
    }

    static boolean hasText(View view, String text) {
        return first(view, shown -> shown instanceof TextView && ((TextView) shown).getText().toString().contains(text))
                != null;
    }
}
