package com.soldetra.soldetra.server;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;

import com.soldetra.soldetra.core.ServerUrls;
import com.soldetra.standin.VendorServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update check as utils.AppConfig.checkUpdate (MoreFragment) starts it, against a release
 * folder offering version 2 (the build is 1), and the APK download at the URL the app builds.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    private static VendorServer server;

    private static byte[] apk;

    @BeforeClass
    public static void startServer() throws Exception {
        File release = Files.createTempDirectory("standin-release").toFile();
        // versionCode 2 is above the build's 1, so the check reports an update; versionName,
        // readme and date are read back below, and apk names the file written next.
        Files.write(new File(release, "disk_release").toPath(), Arrays.asList("versionCode=2",
                "versionName=1.1", "apk=u9disk.apk", "readme=Fixes", "date=2026-01-01"), StandardCharsets.UTF_8);
        // 50000 bytes of fresh random content on each run.
        apk = new byte[50000];
        new Random().nextBytes(apk);
        Files.write(new File(release, "u9disk.apk").toPath(), apk);
        server = StandIn.start(release, Files.createTempDirectory("standin-store").toFile());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void newerVersionIsFoundAndItsApkDownloads() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BlockingQueue<Boolean> found = new LinkedBlockingQueue<>();
        UpdateManager updates = UpdateManager.getInstance();
        // checkPermission reports through the callback whether a newer version was found, and
        // found::add queues that Boolean.
        updates.checkPermission(activity, found::add);
        assertTrue(StandIn.await(found));
        assertEquals("1.1", updates.versionName);
        assertEquals("Fixes", updates.readme);
        assertEquals("2026-01-01", updates.releaseDate);

        // AboutActivity's "download" button: the request handed to DownloadManager
        updates.startDownload(activity);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = null;
        // The test does not know the request id, so ids 0 to 9 are tried until one returns a
        // request.
        for (long id = 0; request == null && id < 10; id++) {
            request = downloads.getRequest(id);
        }
        assertNotNull(request);
        String url = shadowOf(request).getUri().toString();
        // The download must point below ServerUrls.downloadUrl.
        assertTrue(url, url.startsWith(ServerUrls.downloadUrl));

        BlockingQueue<byte[]> bodies = new LinkedBlockingQueue<>();
        ApiClient.getInstance().get(url, response -> {
            try {
                // A null, non-200 or failed response puts an empty array, so the assertion fails
                // on the mismatch instead of waiting out the timeout.
                bodies.add(response != null && response.code() == 200 ? response.body().bytes() : new byte[0]);
            } catch (Exception e) {
                bodies.add(new byte[0]);
            }
        });
        assertArrayEquals(apk, StandIn.await(bodies));
    }
}
