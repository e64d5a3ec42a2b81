package com.soldetra.soldetra.server;

import android.content.Context;

import com.soldetra.soldetra.ui.MainActivity;
import com.soldetra.standin.VendorServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An error logged by the app is uploaded with the device info and lands in the stand-in's store. */
@RunWith(RobolectricTestRunner.class)
public class LogUploaderTest {

    private static VendorServer server;

    private static File store;

    @BeforeClass
    public static void startServer() throws Exception {
        store = Files.createTempDirectory("standin-store").toFile();
        // No release folder is given; only the log store is used.
        server = StandIn.start(null, store);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void loggedErrorArrivesInTheStore() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new File(MainActivity.ROOT_DIR).mkdirs();
        File pending = new File(MainActivity.ROOT_DIR, "local_log.txt");
        // Removes any pending log left by an earlier run, so the upload holds only this test's
        // entry.
        pending.delete();
        // nanoTime makes the marker unique to this run.
        String marker = "disk full " + System.nanoTime();

        LogUploader.logError(context, "LogUploaderTest", "upload", marker);
        new LogUploader().uploadLocalLog(context);

        File logs = new File(store, "log");
        // The upload finishes off the test thread, so this polls within StandIn.TIMEOUT_MS;
        // listFiles stays null until the log folder exists.
        StandIn.awaitTrue("stored log", () -> logs.listFiles((dir, name) -> name.endsWith(".txt")) != null
                && logs.listFiles((dir, name) -> name.endsWith(".txt")).length == 1);
        // Once the server answers 0 the app deletes its copy.
        StandIn.awaitTrue("local copy deleted", () -> !pending.exists());

        File[] stored = logs.listFiles((dir, name) -> name.endsWith(".txt"));
        String text = new String(Files.readAllBytes(stored[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("module: LogUploaderTest"));
        assertTrue(text, text.contains(marker));
        assertTrue(text, text.contains("versionName: "));
        // The headers file is found by swapping the extension, and its text is lowercased because
        // header name case may differ.
        String headers = new String(Files.readAllBytes(new File(logs, stored[0].getName().replace(".txt", ".headers"))
                .toPath()), StandardCharsets.UTF_8).toLowerCase();
        assertTrue(headers, headers.contains("u9product: disk"));
        assertEquals(1, logs.listFiles((dir, name) -> name.endsWith(".headers")).length);
    }
}
