/*
 * Runs MainActivity on its More tab against a StandIn server and checks which account rows the tab
 * shows as the user moves between guest and signed in. Sign-in goes through StandInUser, which
 * creates an account at the server and logs the UserManager singleton in. The activity is stopped
 * before sign-in and restarted afterwards, and the checks are made after that restart. Both tests
 * share that singleton, so each first sets the state it needs.
 */
package com.soldetra.soldetra.ui.more;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.server.StandIn;
import com.soldetra.soldetra.ui.MainActivity;
import com.soldetra.soldetra.ui.account.AccountActivity;
import com.soldetra.soldetra.ui.account.StandInUser;
import com.soldetra.soldetra.ui.wirelessdisk.MainScreen;
import com.soldetra.soldetra.user.UserManager;
import com.soldetra.standin.VendorServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;

import static com.soldetra.soldetra.server.StandIn.idle;
import static com.soldetra.soldetra.ui.account.Screens.string;
import static com.soldetra.soldetra.ui.account.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account side of the More tab in MainActivity against the stand-in server: what the tab shows
 * for a guest and for a signed-in user, and where its rows lead.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreAccountTest {

    private static VendorServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandIn.start(null, Files.createTempDirectory("standin-more").toFile());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Switches to the More page and idles the main looper so the fragment is laid out before any
     * row is looked up.
     */
    private static ActivityController<MainActivity> startMainScreen() {
        ActivityController<MainActivity> main = MainScreen.startMainActivity();
        main.get().switchPage(MainActivity.PAGE_MORE);
        idle();
        return main;
    }

    private static View moreTab(MainActivity activity) {
        // Searches the attached fragments for the More tab; the AssertionError means the page
        // switch never added it.
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MoreFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no More tab");
    }

    /** The "Log in or register" row and the "Log out" row of the More tab. */
    private static View loginRow(MainActivity activity) {
        // withText finds the label view; its parent is the whole row, whose visibility and click
        // are what the test checks.
        return (View) withText(moreTab(activity), string(R.string.label_me_login_or_register)).getParent();
    }

    private static View logoutRow(MainActivity activity) {
        return (View) withText(moreTab(activity), string(R.string.btn_user_logout_dialog)).getParent();
    }

    /**
     * Logs out first so no session remains, then enters guest mode. It is package-private so other
     * tests in this package can reset the same way.
     */
    static void beGuest() {
        UserManager user = UserManager.getInstance();
        user.logout();
        user.enterGuestMode();
    }

    @Test
    public void moreTabFollowsSignInState() throws Exception {
        beGuest();
        ActivityController<MainActivity> main = startMainScreen();
        MainActivity activity = main.get();
        ShadowActivity shadow = shadowOf(activity);

        // A guest is offered to log in, and the row opens the account screen.
        assertEquals(View.VISIBLE, loginRow(activity).getVisibility());
        assertEquals(View.GONE, logoutRow(activity).getVisibility());
        loginRow(activity).performClick();
        // The row starts AccountActivity for a result, and the request is kept so that result can
        // be delivered later.
        ShadowActivity.IntentForResult account = shadow.getNextStartedActivityForResult();
        assertEquals(AccountActivity.class.getName(), account.intent.getComponent().getClassName());

        // Back from the account screen, signed in: the tab shows the user and offers to log out.
        main.pause().stop();
        // signInApp creates a new account with a random phone, so each run signs in as a different
        // user.
        String phone = StandInUser.signInApp(server, "pass-1");
        // Delivers RESULT_OK to the request the login row made, as a successful account screen
        // would.
        shadow.receiveResult(account.intent, Activity.RESULT_OK, null);
        main.restart().start().resume();
        idle();
        assertEquals(View.GONE, loginRow(activity).getVisibility());
        assertEquals(View.VISIBLE, logoutRow(activity).getVisibility());
        // The disk name label formats the user's phone into %1$s, and the tab must show that exact
        // text.
        assertTrue(withText(moreTab(activity), string(R.string.label_disk_name_and_suffix)
                .replace("%1$s", phone)) != null);

        // The profile row now opens the profile.
        withText(moreTab(activity), string(R.string.label_me_profile)).performClick();
        assertEquals(MyInfoActivity.class.getName(),
                shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Logging out on the tab makes the user a guest again.
        logoutRow(activity).performClick();
        idle();
        // After logout, isLocalUser is true, the same guest state beGuest sets up.
        assertTrue(UserManager.getInstance().isLocalUser());
        assertEquals(View.VISIBLE, loginRow(activity).getVisibility());
        assertEquals(View.GONE, logoutRow(activity).getVisibility());
    }

    @Test
    public void logOutFromProfile() throws Exception {
        // Signs in without calling beGuest first; signInApp replaces whatever session the other
        // test left.
        StandInUser.signInApp(server, "pass-1");
        ActivityController<MainActivity> main = startMainScreen();
        MainActivity activity = main.get();
        withText(moreTab(activity), string(R.string.label_me_profile)).performClick();
        ShadowActivity.IntentForResult profile = shadowOf(activity).getNextStartedActivityForResult();
        main.pause().stop();

        // The profile is built from the intent the tab started, so it opens exactly as the tab
        // asked.
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class, profile.intent).setup().get();
        info.findViewById(R.id.layout_exit).performClick();
        // Logging out asks for confirmation in a popup, and the tv_cancel_ok view in its content
        // confirms it.
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        confirm.getContentView().findViewById(R.id.tv_cancel_ok).performClick();
        idle();
        assertTrue(info.isFinishing());
        assertTrue(UserManager.getInstance().isLocalUser());

        // Even with RESULT_CANCELED delivered, the tab must show the login row again after the
        // restart.
        shadowOf(activity).receiveResult(profile.intent, Activity.RESULT_CANCELED, null);
        main.restart().start().resume();
        idle();
        assertEquals(View.VISIBLE, loginRow(activity).getVisibility());
        assertEquals(View.GONE, logoutRow(activity).getVisibility());
    }
}
