/*
 * Drives forwarding a received file from the main screen. One peer pairs and sends a file, and the
 * test saves it from its chat row. It then forwards the file through the row's long-press popup,
 * picks a second paired peer in the device list, sends, and checks what the second peer recorded.
 * The main screen rule supplies the server URL and PIN that each Peer passes to connectQr. Each
 * Peer reports what reached it at a path through on(path). DeviceChatTest helpers build the
 * incoming file message and find its row.
 */
package com.soldetra.soldetra.ui.wirelessdisk.chat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.server.StandIn;
import com.soldetra.soldetra.ui.wirelessdisk.MainScreen;
import com.soldetra.soldetra.ui.wirelessdisk.Peer;
import com.soldetra.soldetra.ui.wirelessdisk.fragments.DeviceListFragment;
import com.soldetra.soldetra.ui.wirelessdisk.fragments.SendFileFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import static com.soldetra.soldetra.ui.account.Screens.find;
import static com.soldetra.soldetra.ui.account.Screens.first;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForwardFileTest {
    @Rule
    public final MainScreen screen = new MainScreen();
    @Rule
    public final Peer sender = new Peer("peer-fwd-a", 8181, "Phone A", "0");
    @Rule
    public final Peer other = new Peer("peer-fwd-b", 8282, "Phone B", "0");

    /**
     * A file received from one phone is saved, then forwarded from its chat row (long press,
     * forward, pick the other phone, send), and arrives at the other phone.
     */
    @Test
    public void receivedFileForwardedToAnotherDeviceArrivesThere() throws Exception {
        // Order matters here: after the first pairing the test waits for SendFileFragment to be on
        // top, and only then pairs the second peer.
        assertEquals(0, MainScreen.connectQr(screen.serverUrl(), screen.server.getPinCode(), sender).getInt("code"));
        waitForTop(SendFileFragment.class);
        assertEquals(0, MainScreen.connectQr(screen.serverUrl(), screen.server.getPinCode(), other).getInt("code"));
        final byte[] content = "plans for the weekend\n".getBytes(StandardCharsets.UTF_8);
        DeviceChatTest.peerSendsFile(screen, sender, "plans.txt", "20261216140000_002", content);
        // The row appears asynchronously, so the lookup is polled until it is non-null and then
        // repeated to get the row object.
        StandIn.awaitTrue("the file is listed", () -> DeviceChatTest.receivedRow(screen, "plans.txt") != null);
        FileMessageViewModel row = DeviceChatTest.receivedRow(screen, "plans.txt");
        // The row's action saves the received file; a long press then offers to forward it.
        row.onActionClick();
        StandIn.idle();
        RecyclerView list = find(screen.topPage().getView(), RecyclerView.class);
        // The long press needs an anchor view. The list's last laid-out child is passed, on the
        // expectation that the newly received file is the bottom row.
        row.onLongClick(list.getChildAt(list.getChildCount() - 1));
        // Robolectric's shadow application keeps the most recently shown popup window, which is
        // the one this long press opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.view_forwarding).performClick();
        waitForTop(DeviceListFragment.class);

        final View page = screen.topPage().getView();
        // Devices are listed asynchronously, and the helper scans freshly on every call, so the
        // row is looked up again after the wait before it is clicked.
        StandIn.awaitTrue("the other phone is offered", () -> clickableRowWith(page, other.name) != null);
        clickableRowWith(page, other.name).performClick();
        find(page, Button.class).performClick();
        // The forward is checked on the receiving peer: a file message carrying the same name, and
        // an upload whose body contains the original text.
        StandIn.awaitTrue("the other phone gets the file", () -> !other.on("/msg/uploadFile").isEmpty());
        assertEquals("plans.txt", other.on("/msg/sendFileMsg").get(0).json().getString("fname"));
        assertTrue(other.on("/msg/uploadFile").get(0).text().contains("plans for the weekend"));
    }

    /**
     * A fragment can be on top before its view exists, so the poll requires both the page class
     * and a non-null view.
     */
    private void waitForTop(final Class<?> page) throws Exception {
        StandIn.awaitTrue(page.getSimpleName() + " is shown",
                () -> page.isInstance(screen.topPage()) && screen.topPage().getView() != null);
    }

    /** The clickable part of the list row that shows this text. */
    private static View clickableRowWith(View page, String text) {
        // Only rows currently laid out as children are scanned, not every adapter item. The result
        // is the first clickable descendant of the first matching row, or null when no row shows
        // the text.
        RecyclerView list = find(page, RecyclerView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (DeviceChatTest.hasText(row, text)) {
                return first(row, View::hasOnClickListeners);
            }
        }
        return null;
    }
}
