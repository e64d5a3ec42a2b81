package com.soldetra.soldetra.server;

import android.os.Looper;

import com.soldetra.soldetra.core.ServerUrls;
import com.soldetra.standin.VendorServer;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server for one test class. core.ServerUrls reads soldetra.server once per
 * class loader and Robolectric may share one across test classes, so the first class picks a free
 * port and sets the property, and every class starts its server on the port ServerUrls then holds
 * (the default one if another test loaded ServerUrls before any property was set).
 */
public final class StandIn {

    public static final long TIMEOUT_MS = 20000;

    private StandIn() {
    }

    public static VendorServer start(File releaseDir, File storeDir) throws IOException {
        VendorServer server = new VendorServer(releaseDir, storeDir);
        if (System.getProperty("soldetra.server") == null) {
            server.start(0);
            System.setProperty("soldetra.server", server.getBaseUrl());
            server.stop();
        }
        server.start(Integer.parseInt(ServerUrls.SERVER.replaceAll("^.*:(\\d+)/?$", "$1")));
        return server;
    }

    /** The first answer put in the queue by an app callback (run on an OkHttp thread). */
    public static <T> T await(BlockingQueue<T> answers) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            T answer = answers.poll(20, TimeUnit.MILLISECONDS);
            if (answer != null) {
                return answer;
            }
            idle();
        }
        throw new AssertionError("no answer within " + TIMEOUT_MS + " ms");
    }

    /** Runs the main looper until the condition holds (bounded). */
    public static void awaitTrue(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(what + " not seen within " + TIMEOUT_MS + " ms");
            }
            Thread.sleep(20);
        }
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
