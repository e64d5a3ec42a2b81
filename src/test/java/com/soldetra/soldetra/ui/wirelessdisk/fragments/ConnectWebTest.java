package com.soldetra.soldetra.ui.wirelessdisk.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldetra.soldetra.ui.wirelessdisk.MainScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConnectWebTest {
    private MainScreen screen;

    @Before
    public void setUp() throws Exception {
        screen = new MainScreen();
    }

    @After
    public void tearDown() {
        screen.close();
    }

    /**
     * The connect-by-browser screen turns web access on and shows the address; a browser that
     * opens it gets the disk's web page.
     */
    @Test
    public void browserScreenShowsTheAddressThatServesTheWebPage() throws Exception {
        screen.controller.showInfoPanel();
        MainScreen.idle();
        assertTrue(screen.topPage() instanceof ConnectWebFragment);
        String url = findUrl(screen.topPage().getView());
        assertNotNull(url);
        assertEquals(screen.serverUrl(), url);

        MainScreen.Reply page = MainScreen.send("GET", url + "/", null, null);
        assertEquals(200, page.code);
        assertTrue(page.text().contains("/load.js"));

        // Leaving the screen turns web access off again: the page says the disk is detached.
        screen.activity.onBackPressed();
        MainScreen.idle();
        assertFalse(MainScreen.send("GET", url + "/", null, null).text().contains("/load.js"));
    }

    private static String findUrl(View view) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith("http://")) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String url = findUrl(group.getChildAt(i));
                if (url != null) {
                    return url;
                }
            }
        }
        return null;
    }
}
