package com.soldetra.soldetra.server;

import com.soldetra.standin.VendorServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A feedback report sent as BugReportActivity sends it arrives, and the check brings back its reply. */
@RunWith(RobolectricTestRunner.class)
public class CloudTransferClientTest {

    private static VendorServer server;

    private static File store;

    @BeforeClass
    public static void startServer() throws Exception {
        store = Files.createTempDirectory("standin-feedback").toFile();
        // No release folder is given, since only the feedback store is used.
        server = StandIn.start(null, store);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The JSON an app callback succeeds with, or its error code. */
    private static CloudTransferClient.ResultCallback<JSONObject> into(BlockingQueue<Object> answers) {
        // Success puts the JSONObject in the queue and failure the Integer code, so the test casts
        // or compares to tell them apart.
        return new CloudTransferClient.ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                answers.add(data);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                answers.add(errorCode);
            }
        };
    }

    @Test
    public void feedbackArrivesAndItsReplyComesBack() throws Exception {
        CloudTransferClient client = CloudTransferClient.getInstance();
        String device = "AA:BB:CC:00:11:22";
        BlockingQueue<Object> answers = new LinkedBlockingQueue<>();

        client.sendFeedback("1.0", 77, device, "The list does not refresh", "me@mail.test", into(answers));
        JSONObject sent = (JSONObject) StandIn.await(answers);
        // The answer carries the report's id, which names the stored file feedback/<id>.json, and
        // the timestamp that the later queries pass back.
        String id = sent.getString("id");
        long timestamp = sent.getLong("timestamp");
        String stored = new String(Files.readAllBytes(new File(store, "feedback/" + id + ".json").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(stored, stored.contains("The list does not refresh"));
        assertTrue(stored, stored.contains("me@mail.test"));

        // Nothing answered yet: the check fails, as the screen expects.
        client.queryFeedback(timestamp, "77", device, into(answers));
        // With no reply yet the callback fails, and its code is the Integer 1.
        assertEquals(1, StandIn.await(answers));

        // Once the server has the reply, the same query succeeds with its content and the report's
        // id.
        server.replyToFeedback(id, "Fixed in 1.1");
        client.queryFeedback(timestamp, "77", device, into(answers));
        JSONObject reply = (JSONObject) StandIn.await(answers);
        assertEquals("Fixed in 1.1", reply.getString("content"));
        assertEquals(id, reply.getString("id"));
    }
}
