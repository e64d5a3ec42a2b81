/*
 * Checks that a peer which pairs through connectQr with the main screen's server URL and PIN
 * appears by name on the devices tab. The tab is opened and checked not to show the name first, so
 * a later match can only come from the pairing. The device strip scrolls horizontally and may not
 * lay out its newest entry, so each poll scrolls horizontal lists to their end before searching
 * for the name.
 */
package com.soldetra.soldetra.ui.wirelessdisk.fragments;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.soldetra.soldetra.server.StandIn;
import com.soldetra.soldetra.ui.MainActivity;
import com.soldetra.soldetra.ui.wirelessdisk.MainScreen;
import com.soldetra.soldetra.ui.wirelessdisk.Peer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.soldetra.soldetra.ui.account.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
    @Rule
    public final MainScreen screen = new MainScreen();
    @Rule
    public final Peer peer = new Peer("peer-list-1", 5151, "Peer tablet", "0");

    /** A phone that pairs with this one (connectQr with the PIN) is listed on the devices tab. */
    @Test
    public void pairedDeviceAppearsInTheDeviceList() throws Exception {
        screen.activity.switchPage(MainActivity.PAGE_DEVICES);
        StandIn.idle();
        // The fragment at index PAGE_DEVICES of the fragment manager's list is used as the devices
        // tab.
        final Fragment tab = screen.activity.getSupportFragmentManager().getFragments().get(MainActivity.PAGE_DEVICES);
        assertFalse(shows(tab.getView(), peer.name::equals));

        assertEquals(0, MainScreen.connectQr(screen.serverUrl(), screen.server.getPinCode(), peer).getInt("code"));
        // Scrolling is repeated inside every poll, because the device can be listed after an
        // earlier scroll has already run.
        StandIn.awaitTrue("the device is listed", () -> {
            // The newest device is the last of the (horizontal) strip.
            scrollToEnd(tab.getView());
            return shows(tab.getView(), peer.name::equals);
        });
    }

    /**
     * Recurses through the whole view tree. Only a RecyclerView that has items and a horizontally
     * scrolling layout manager is scrolled, to its last position; empty or adapter-less lists are
     * left alone.
     */
    private static void scrollToEnd(View view) {
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getLayoutManager().canScrollHorizontally()) {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scrollToEnd(group.getChildAt(i));
            }
        }
    }
}
