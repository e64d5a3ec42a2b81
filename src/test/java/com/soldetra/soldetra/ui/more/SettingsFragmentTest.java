/*
 * Drives the settings page on a running main activity the way the More tab opens it: a fresh
 * SettingsFragment is handed to ChooserSingleton, then the main looper is idled until the page is
 * shown. The first test writes a hidden file into the store directory and toggles the show-all
 * checkbox, checking after each back press whether the Files tab lists it. The second pairs a
 * computer with the phone's server and checks that switching off the mobile-data policy is relayed
 * through the VendorServer that StandIn starts. The third checks how the policy checkbox writes
 * PreferenceStore, where switching it back on waits for a tip dialog.
 */
package com.soldetra.soldetra.ui.more;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.server.StandIn;
import com.soldetra.soldetra.sharefiles.model.FileStore;
import com.soldetra.soldetra.ui.MainActivity;
import com.soldetra.soldetra.ui.adapter.PreferenceStore;
import com.soldetra.soldetra.ui.wirelessdisk.MainScreen;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileListAdapter;
import com.soldetra.soldetra.ui.wirelessdisk.popup.ChooserSingleton;
import com.soldetra.standin.VendorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

import static com.soldetra.soldetra.ui.account.Screens.first;
import static com.soldetra.soldetra.ui.account.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings page, opened on the main screen as the More tab opens it, changes what it sets. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void showAllFilesListsHiddenFilesInTheFilesTab() throws Exception {
        // The directory may not exist yet in a fresh test environment, so it is created when
        // missing, and the assertion fails only if it can be neither found nor made.
        File dir = new File(FileStore.currentDir);
        assertTrue(dir.isDirectory() || dir.mkdirs());
        // An empty file is enough because only its name is checked; the leading dot is what makes
        // it hidden.
        new FileOutputStream(new File(dir, ".hidden-note.txt")).close();
        // Ticked before this start: the setting holds after a restart.
        PreferenceStore.getInstance().setShowAllFiles(true);
        MainActivity activity = MainScreen.startMainActivity().get();
        // Because show-all was already on at start, the hidden file must be listed before anything
        // is toggled.
        awaitHiddenFileListed(activity, true);

        // There are two rounds: the first unticks the box so the file must disappear, and the
        // second ticks it again so the file must reappear. Each round expects the box to hold the
        // state left by the previous round, which is checked first and unchecked second.
        for (boolean shown : new boolean[]{false, true}) {
            // MorePageViewModel.onWirelessDiskSettingClick
            ChooserSingleton.getInstance().showFragment(SettingsFragment.newInstance());
            StandIn.idle();
            // A new SettingsFragment is shown each round, so the box reads the stored setting
            // again. It is looked up on the activity because the page sits in the main activity's
            // view tree.
            CheckBox showAll = activity.findViewById(R.id.cb_show_all_files);
            assertEquals(!shown, showAll.isChecked());
            showAll.performClick();
            // Back closes the settings page before the Files tab is checked. The list may update
            // later, so the helper polls instead of checking once.
            activity.onBackPressed();
            awaitHiddenFileListed(activity, shown);
        }
    }

    /**
     * Waits until the Files tab's list shows the hidden file exactly when `listed` is true,
     * whether that means it appearing or disappearing. If that never happens, StandIn.awaitTrue
     * reports the given message.
     */
    private static void awaitHiddenFileListed(MainActivity activity, boolean listed) throws Exception {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so the
        // Files page is found by building that tag from MainActivity.PAGE_FILES.
        View filesTab = activity.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.view_pager + ":" + MainActivity.PAGE_FILES).getView();
        // This takes the first RecyclerView whose adapter is a FileListAdapter, so any other
        // recycler view in the tab is skipped.
        View list = first(filesTab, view -> view instanceof RecyclerView
                && ((RecyclerView) view).getAdapter() instanceof FileListAdapter);
        StandIn.awaitTrue("the hidden file " + (listed ? "listed" : "gone"),
                () -> shows(list, ".hidden-note.txt"::equals) == listed);
    }

    @Test
    public void mobileDataOffIsReportedToTheConnectedComputer() throws Throwable {
        // The VendorServer records what the phone relays to it, and relayed(...) reads those
        // messages back by type.
        VendorServer standIn = StandIn.start(null, Files.createTempDirectory("standin-policy").toFile());
        // before() starts the main screen and its server. The finally block tears both down even
        // when an assertion fails.
        MainScreen screen = new MainScreen();
        screen.before();
        try {
            // A computer (device type 1) pairs with this phone.
            assertEquals(0, MainScreen.connectQr(screen.serverUrl(), screen.server.getPinCode(), 7001L, "Owner",
                    "pc-policy-1", 1, "Office PC", 5999).getInt("code"));
            // Pairing completes asynchronously, so the test waits until the controller lists the
            // computer before it changes the policy.
            StandIn.awaitTrue("the computer connected", () -> !screen.controller.getConnectedDevices().isEmpty());
            ChooserSingleton.getInstance().showFragment(SettingsFragment.newInstance());
            StandIn.idle();
            // The policy box starts checked, so one click switches the setting off, and that
            // change is what gets reported.
            screen.activity.findViewById(R.id.cb_connection_policy).performClick();

            StandIn.awaitTrue("the policy reported", () -> !standIn.relayed("mobileDataPolicy").isEmpty());
            // The first relayed report must be addressed to the paired computer's id. Its policy
            // "1" is the same value the third test reads back after a single untick.
            Map<String, Object> report = standIn.relayed("mobileDataPolicy").get(0);
            assertEquals("pc-policy-1", String.valueOf(report.get("toDeviceId")));
            assertEquals("1", String.valueOf(report.get("policy")));
        } finally {
            screen.after();
            standIn.stop();
        }
    }

    @Test
    public void switchesChangeWhatTheySet() {
        // Each test starts its own main activity; nothing from the other tests is reused here.
        MainActivity activity = MainScreen.startMainActivity().get();
        // MorePageViewModel.onWirelessDiskSettingClick
        ChooserSingleton.getInstance().showFragment(SettingsFragment.newInstance());
        StandIn.idle();

        // Transfers over mobile data: off at once, on only after the tip is confirmed.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        // The SIM is made ready before the box is touched. The box starts checked while the stored
        // policy reads 0.
        CheckBox policy = activity.findViewById(R.id.cb_connection_policy);
        assertTrue(policy.isChecked());
        assertEquals(0, PreferenceStore.getInstance().getConnectionPolicy(activity));
        // Unticking applies at once, with no dialog: the stored value goes from 0 to 1.
        policy.performClick();
        assertEquals(1, PreferenceStore.getInstance().getConnectionPolicy(activity));

        // Ticking again only opens the tip dialog, and the stored value stays 1 while the dialog
        // is open.
        policy.performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.btn_title_cozy_tips),
                ((TextView) tip.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(activity.getString(R.string.dialog_file_transfer_message),
                ((TextView) tip.findViewById(R.id.tv_msg)).getText().toString());
        assertEquals(1, PreferenceStore.getInstance().getConnectionPolicy(activity));
        // Only OK on the tip stores 0, and the box is left checked.
        tip.findViewById(R.id.btn_ok).performClick();
        assertEquals(0, PreferenceStore.getInstance().getConnectionPolicy(activity));
        assertTrue(policy.isChecked());
    }
}
