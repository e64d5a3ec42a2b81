package com.soldetra.soldetra.ui.wirelessdisk.fragments;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldetra.soldetra.ui.MainActivity;
import com.soldetra.soldetra.ui.wirelessdisk.MainScreen;
import com.soldetra.soldetra.ui.wirelessdisk.Peer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
    private MainScreen screen;

    @Before
    public void setUp() throws Exception {
        screen = new MainScreen();
    }

    @After
    public void tearDown() {
        screen.close();
    }

    /** A phone that pairs with this one (connectQr with the PIN) is listed on the devices tab. */
    @Test
    public void pairedDeviceAppearsInTheDeviceList() throws Exception {
        screen.activity.switchPage(MainActivity.PAGE_DEVICES);
        MainScreen.idle();
        final Fragment tab = screen.activity.getSupportFragmentManager().getFragments().get(MainActivity.PAGE_DEVICES);
        final Peer peer = new Peer("peer-list-1", 5151, "Peer tablet", "0").start();
        assertFalse(hasText(tab.getView(), peer.name));

        assertEquals(0, MainScreen.connectQr(screen.serverUrl(), screen.server.getPinCode(), peer).getInt("code"));
        MainScreen.waitFor("the device is listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The newest device is the last of the (horizontal) strip.
                scrollToEnd(tab.getView());
                return hasText(tab.getView(), peer.name);
            }
        });
        peer.stop();
    }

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

    static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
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
