/*
 * Drives the feedback chat against a StandIn server that keeps its data in a temporary store. A
 * typed report is sent and must appear as exactly one file under the store's feedback folder and
 * as a row in the list, and the input must be cleared. The server then answers that report by its
 * file name, and a new activity must show both the report and the answer. The store is kept in a
 * field so the test can read what the server wrote.
 */
package com.soldetra.soldetra.ui.more;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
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
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The feedback chat: a report typed and sent arrives at the stand-in and shows as the user's row;
 * once support answers, the next visit shows the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class BugReportActivityTest {

    private static VendorServer server;

    private static File store;

    @BeforeClass
    public static void startServer() throws Exception {
        store = Files.createTempDirectory("standin-bugreport").toFile();
        server = StandIn.start(null, store);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The texts the chat list shows as the screen lays it out (the callers idle the main looper first). */
    private static List<String> rows(BugReportActivity activity) {
        // Only rows laid out as children of the list are read, so a row scrolled out of view would
        // be missed.
        RecyclerView list = activity.findViewById(R.id.rv_message);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_content)).getText().toString());
        }
        return texts;
    }

    @Test
    public void reportIsSentAndItsAnswerShows() throws Exception {
        ActivityController<BugReportActivity> first = Robolectric.buildActivity(BugReportActivity.class).setup();
        BugReportActivity activity = first.get();
        EditText input = activity.findViewById(R.id.et_input_view);
        input.setText("Uploads stop at 99%");
        activity.findViewById(R.id.btn_commit).performClick();

        File feedback = new File(store, "feedback");
        // Waits for both conditions together; feedback.list() returns null until the server has
        // made the folder, hence the null check first.
        StandIn.awaitTrue("report stored and shown", () -> feedback.list() != null && feedback.list().length == 1
                && rows(activity).contains("Uploads stop at 99%"));
        // With exactly one file present, listFiles()[0] is this report, and its raw text must
        // contain the message.
        String stored = new String(Files.readAllBytes(feedback.listFiles()[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(stored, stored.contains("Uploads stop at 99%"));
        assertEquals("", input.getText().toString());
        // The first screen is torn down before the reply, so the next visit loads the conversation
        // again from the server.
        first.pause().stop().destroy();

        // The report's id is its file name without ".json", and replyToFeedback attaches the
        // support answer under that id.
        server.replyToFeedback(feedback.list()[0].replace(".json", ""), "Fixed in the next version");
        BugReportActivity again = Robolectric.buildActivity(BugReportActivity.class).setup().get();
        // The new activity must list the answer and still show the earlier report above it.
        StandIn.awaitTrue("answer shown", () -> rows(again).contains("Fixed in the next version"));
        assertTrue(rows(again).contains("Uploads stop at 99%"));
    }
}
