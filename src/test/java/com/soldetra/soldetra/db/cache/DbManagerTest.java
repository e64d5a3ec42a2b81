/*
 * Robolectric tests of DbManager's per-user database files. One test saves transfer messages,
 * reads them back field by field, updates them and deletes them. Another joins labels to file
 * paths and reads the joins from both sides, including after they are replaced. A third shows that
 * each user id gets its own file. Every test opens its user with switchUser before its first
 * write, and reopens after writes so the reads come from disk.
 */
package com.soldetra.soldetra.db.cache;

import android.content.Context;

import com.soldetra.soldetra.ui.entity.a.LabelFile;
import com.soldetra.soldetra.ui.entity.a.LabelMessage;
import com.soldetra.soldetra.ui.entity.transfer.FileTransferItem;
import com.soldetra.soldetra.ui.entity.transfer.TransferTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * DbManager is a process-wide singleton that keeps the open user, so each test works with its own
 * user ids; switching away and back makes every read come from the file, not from the session.
 */
@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    private Context context;

    private DbManager db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = DbManager.getInstance();
    }

    /**
     * The other user id must differ from userId, or the switch would not leave the session.
     */
    private void reopen(long userId, long otherUserId) {
        db.switchUser(context, otherUserId);
        db.switchUser(context, userId);
    }

    /**
     * Builds a message from a positional TransferTask constructor whose fixed values are the ones
     * asserted later: category 1, status 3, media type 101, size 4096, 640 by 480, and local path
     * /sdcard/U9/ plus the title. Changing a position here changes which getter each value reads
     * back through.
     */
    private static FileTransferItem item(String fileId, String target, String title, String deviceId, long userId) {
        TransferTask task = new TransferTask(null, deviceId, userId, fileId, target, 0L, title, 1, 3, 101,
                4096L, 0, false, title, null, "/sdcard/U9/" + title, 640, 480, false, 0, 0, null, 0, false,
                false, false);
        return FileTransferItem.fromRecord(task, deviceId, userId);
    }

    @Test
    public void transferMessageSavedReadsBackWithItsFields() {
        db.switchUser(context, 11);
        FileTransferItem sent = item("20260101120000_001", "peer-device-1", "photo.jpg", "dev-A", 11);
        db.saveRecentFile(sent, false);
        // This second message goes through insertMessage rather than saveRecentFile; the listing
        // below returns only photo.jpg.
        db.insertMessage(item("20260101120000_002", "peer-device-2", "notes.txt", "dev-A", 11));
        reopen(11, 12);

        // Messages are looked up by target, device id and user id together.
        TransferTask task = db.queryMessage("peer-device-1", "dev-A", 11);
        assertNotNull(task);
        assertNotNull(task.getRowId());
        assertEquals("dev-A", task.getDeviceId());
        // The user id 11, passed third to the TransferTask constructor, reads back through
        // getTimestamp.
        assertEquals(11, task.getTimestamp());
        assertEquals("20260101120000_001", task.getRemotePath());
        assertEquals("photo.jpg", task.getTitle());
        assertEquals(1, task.getCategory());
        assertEquals(3, task.getStatus());
        assertEquals(101, task.getMediaType());
        assertEquals(4096, task.getSize());
        assertEquals("/sdcard/U9/photo.jpg", task.getLocalUrl());
        assertEquals(640, task.getImageWidth());
        assertEquals(480, task.getImageHeight());
        assertFalse(task.isCancelled());
        assertTrue(task.isFinished());
        // Only finished (uploaded) messages are listed for the conversation.
        List<TransferTask> listed = db.queryMessages("dev-A", 11);
        assertEquals(1, listed.size());
        assertEquals("photo.jpg", listed.get(0).getTitle());

        // The status update takes the item, while the detail update is keyed by target, device and
        // user and stores checksum, error code and retry count, in that order.
        db.updateMessageStatus(sent, 5);
        db.updateMessageDetails("peer-device-1", "dev-A", 11, "abc123", 7, 2);
        reopen(11, 12);
        task = db.queryMessage("peer-device-1", "dev-A", 11);
        assertEquals(5, task.getStatus());
        assertEquals("abc123", task.getChecksum());
        assertEquals(7, task.getErrorCode());
        assertEquals(2, task.getRetries());

        // Deleting by device and user removes both messages, including the one added through
        // insertMessage.
        db.deleteMessages("dev-A", 11);
        assertNull(db.queryMessage("peer-device-1", "dev-A", 11));
        assertNull(db.queryMessage("peer-device-2", "dev-A", 11));
    }

    /**
     * Sorted so the comparison does not depend on the order the query returns labels in.
     */
    private static List<String> texts(List<LabelMessage> labels) {
        List<String> texts = new ArrayList<>();
        for (LabelMessage label : labels) {
            texts.add(label.getText());
        }
        Collections.sort(texts);
        return texts;
    }

    /**
     * Finds the label by text among all labels and returns its file paths sorted. It fails the
     * test with an AssertionError when no label has that text.
     */
    private List<String> filesOf(String text) {
        for (LabelMessage label : db.getAllLabels()) {
            if (text.equals(label.getText())) {
                List<String> paths = new ArrayList<>();
                for (LabelFile file : label.getLabelFiles()) {
                    paths.add(file.getPath());
                }
                Collections.sort(paths);
                return paths;
            }
        }
        throw new AssertionError("no label " + text);
    }

    @Test
    public void labelJoinedToFileListsBothWays() {
        db.switchUser(context, 21);
        LabelMessage work = db.createLabel("work");
        LabelMessage home = db.createLabel("home");
        assertNotNull(work);
        // A second label with the same text is not created and null is returned.
        assertNull(db.createLabel("work"));
        assertTrue(db.hasLabel("home"));

        db.saveLabelItems(Collections.singletonList(work), "/sdcard/a.txt");
        db.saveLabelItems(Arrays.asList(work, home), "/sdcard/b.txt");
        reopen(21, 22);

        assertEquals(Collections.singletonList("work"), texts(db.getLabelsByFile("/sdcard/a.txt")));
        assertEquals(Arrays.asList("home", "work"), texts(db.getLabelsByFile("/sdcard/b.txt")));
        assertEquals(Arrays.asList("/sdcard/a.txt", "/sdcard/b.txt"), filesOf("work"));
        assertEquals(Collections.singletonList("/sdcard/b.txt"), filesOf("home"));

        // Saving again replaces the file's labels (the old joins are found through the file).
        db.saveLabelItems(Collections.singletonList(home), "/sdcard/a.txt");
        // Removes only the home join for b.txt, found by path and label row id, so b.txt keeps
        // work.
        db.deleteLabelJoin("/sdcard/b.txt", home.getRowId());
        reopen(21, 22);
        // After both changes each file has one label: a.txt has home and b.txt has work.
        assertEquals(Collections.singletonList("home"), texts(db.getLabelsByFile("/sdcard/a.txt")));
        assertEquals(Collections.singletonList("work"), texts(db.getLabelsByFile("/sdcard/b.txt")));
        assertEquals(Collections.singletonList("/sdcard/b.txt"), filesOf("work"));
        assertEquals(Collections.singletonList("/sdcard/a.txt"), filesOf("home"));
    }

    @Test
    public void switchingUserOpensThatUsersFile() {
        db.switchUser(context, 31);
        // Each user's data lives in its own file, named U9Data_ followed by the user id.
        assertTrue(context.getDatabasePath("U9Data_31.db").exists());
        db.saveRecentFile(item("20260101120000_003", "peer-31", "a.pdf", "dev-B", 31), false);
        assertNotNull(db.createLabel("only-31"));

        db.switchUser(context, 32);
        assertTrue(context.getDatabasePath("U9Data_32.db").exists());
        // With user 32 open, user 31's message and label are absent, because the other file is in
        // use.
        assertNull(db.queryMessage("peer-31", "dev-B", 31));
        assertFalse(db.hasLabel("only-31"));
        assertTrue(db.getAllLabels().isEmpty());

        db.switchUser(context, 31);
        // Switching back to 31 reopens its file with the data written earlier.
        assertNotNull(db.queryMessage("peer-31", "dev-B", 31));
        assertTrue(db.hasLabel("only-31"));
    }
}
