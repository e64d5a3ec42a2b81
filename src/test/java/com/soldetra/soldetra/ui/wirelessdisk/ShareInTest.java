package com.soldetra.soldetra.ui.wirelessdisk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.server.StandIn;
import com.soldetra.soldetra.sharefiles.model.FileStore;
import com.soldetra.soldetra.ui.ShareReceiverBinding;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import android.databinding.DataBindingUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static com.soldetra.soldetra.server.StandIn.idle;
import static com.soldetra.soldetra.ui.account.Screens.withText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Other apps' share intents into the disk: the manifest's filters pick ShareReceiverIntentActivity,
 * which hands the files' paths to ShareReceiverActivity, where the user picks a folder and saves.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareInTest {

    private File disk;
    private File photo;
    private File notes;

    @Before
    public void setUp() throws Exception {
        FileStore.switchToUserDir();
        disk = new File(FileStore.currentDir);
        assertTrue(disk.isDirectory() || disk.mkdirs());
        // The disk's root is fixed when its class loads, so it may hold an earlier test's files.
        for (File old : disk.listFiles()) {
            deleteRecursively(old);
        }
        // What another app shares lives in public storage, outside this app's data.
        File downloads = new File(Environment.getExternalStorageDirectory(), "Download");
        assertTrue(downloads.isDirectory() || downloads.mkdirs());
        photo = write(new File(downloads, "beach.jpg"), "not really a jpeg");
        notes = write(new File(downloads, "notes.txt"), "milk, eggs");
    }

    @Test
    public void sendAndSendMultipleOpenTheShareScreen() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        assertEquals(Arrays.asList(photo.getPath()), pathsHandedOn(send));

        Intent sendMultiple = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                        new ArrayList<>(Arrays.asList(Uri.fromFile(photo), Uri.fromFile(notes))));
        assertEquals(Arrays.asList(photo.getPath(), notes.getPath()), pathsHandedOn(sendMultiple));
    }

    @Test
    public void savingPutsCopiesIntoTheChosenFolderOfTheDisk() throws Exception {
        File inbox = new File(disk, "Inbox");
        assertTrue(inbox.mkdir());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareReceiverActivity.class)
                .putStringArrayListExtra("url", new ArrayList<>(Arrays.asList(photo.getPath(), notes.getPath())));
        ShareReceiverActivity screen = Robolectric.buildActivity(ShareReceiverActivity.class, intent).setup().get();
        idle();
        ShareReceiverBinding binding = DataBindingUtil.getBinding(
                ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0));

        row(binding.recyclerView, "Inbox").performClick();
        idle();
        saveButton(screen).performClick();

        ShadowActivity shadow = shadowOf(screen);
        StandIn.awaitTrue("the copy finished", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(inbox, "beach.jpg").toPath()));
        assertArrayEquals(Files.readAllBytes(notes.toPath()), Files.readAllBytes(new File(inbox, "notes.txt").toPath()));
        assertTrue(photo.exists() && notes.exists());
    }

    // ---- helpers ------------------------------------------------------------------------

    /** Resolves the share as the system does, starts the activity it names, and reads what it hands on. */
    private static ArrayList<String> pathsHandedOn(Intent share) {
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(share, 0);
        assertNotNull("no activity takes " + share.getAction(), handler);
        assertEquals(ShareReceiverIntentActivity.class.getName(), handler.activityInfo.name);
        share.setComponent(new ComponentName(handler.activityInfo.packageName, handler.activityInfo.name));
        ShareReceiverIntentActivity entry = Robolectric.buildActivity(ShareReceiverIntentActivity.class, share).setup().get();
        Intent next = shadowOf(entry).getNextStartedActivityForResult().intent;
        assertEquals(ShareReceiverActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringArrayListExtra("url");
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (withText(child, name) != null) {
                return child;
            }
        }
        throw new AssertionError("no row for " + name);
    }

    /** The bottom bar's second button (binding_8) confirms the folder shown. */
    private static Button saveButton(ShareReceiverActivity screen) {
        ViewGroup bottom = screen.findViewById(R.id.group_bottom);
        return (Button) bottom.getChildAt(1);
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        assertTrue(file.delete());
    }

    private static File write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
