/*
 * Starts a StandIn server whose release folder describes version 1.1 with an apk file, then drives
 * AboutActivity against it. The screen must show its own version and light the new-version dot
 * from its resume check. Once a connected Wi-Fi network is reported, a manual check must open an
 * update dialog naming the new version and its readme. One server serves the whole class and is
 * stopped after the last test.
 */
package com.soldetra.soldetra.ui.more;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.server.StandIn;
import com.soldetra.standin.VendorServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About shows this build's version and, asked to check, offers the newer one the stand-in has. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private static VendorServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The dialog text checked at the end, "1.1" and "Faster lists", comes from the versionName
        // and readme entries written to disk_release here.
        File release = Files.createTempDirectory("standin-release").toFile();
        Files.write(new File(release, "disk_release").toPath(), Arrays.asList("versionCode=2",
                "versionName=1.1", "apk=u9disk.apk", "readme=Faster lists", "date=2026-02-02"), StandardCharsets.UTF_8);
        // The apk file named by the apk entry has to exist in the release folder; its contents are
        // never checked.
        Files.write(new File(release, "u9disk.apk").toPath(), new byte[100]);
        server = StandIn.start(release, Files.createTempDirectory("standin-store").toFile());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void showsTheVersionAndFindsTheNewerOne() throws Exception {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The build reports 1.0 while the server offers 1.1, so the screen has a newer version to
        // find.
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.tv_about_version)).getText().toString());
        // The red dot of a newer version, from the check made on resume.
        View dot = activity.findViewById(R.id.icon_version_red_circle);
        // awaitTrue keeps polling, since the server's answer arrives after setup has returned.
        StandIn.awaitTrue("red dot", () -> dot.getVisibility() == View.VISIBLE);

        // Reports an active, connected Wi-Fi network before the manual check, so the check has a
        // network to use.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        activity.findViewById(R.id.layout_check_new_version).performClick();
        // The wait requires the OK button, a visible title and a showing dialog, so a half-built
        // or unrelated dialog does not end it early.
        StandIn.awaitTrue("update dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_title).getVisibility() == View.VISIBLE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString();
        assertTrue(message, message.contains("1.1") && message.contains("Faster lists"));
    }
}
