package com.soldetra.soldetra.ui.wirelessdisk.fragments;

import android.view.View;
import android.widget.TextView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.server.StandIn;
import com.soldetra.soldetra.ui.wirelessdisk.MainScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.soldetra.soldetra.ui.account.Screens.first;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConnectWebTest {
    @Rule
    public final MainScreen screen = new MainScreen();

    /**
     * The connect-by-browser screen turns web access on and shows the address; a browser that
     * opens it gets the disk's web page.
     */
    @Test
    public void browserScreenShowsTheAddressThatServesTheWebPage() throws Exception {
        // The main screen's bar offers the page.
        StandIn.idle();
        screen.activity.getWindow().getDecorView().findViewById(R.id.action_connect_web).performClick();
        StandIn.idle();
        assertTrue(screen.topPage() instanceof ConnectWebFragment);
        String url = findUrl(screen.topPage().getView());
        assertNotNull(url);
        assertEquals(screen.serverUrl(), url);

        MainScreen.Reply page = MainScreen.send("GET", url + "/", null, null);
        assertEquals(200, page.code);
        assertTrue(page.text().contains("/load.js"));

        // Leaving the screen turns web access off again: the page says the disk is detached.
        screen.activity.onBackPressed();
        StandIn.idle();
        assertFalse(MainScreen.send("GET", url + "/", null, null).text().contains("/load.js"));
    }

    private static String findUrl(View view) {
        TextView url = (TextView) first(view,
                shown -> shown instanceof TextView && ((TextView) shown).getText().toString().startsWith("http://"));
        return url == null ? null : url.getText().toString();
    }
}
