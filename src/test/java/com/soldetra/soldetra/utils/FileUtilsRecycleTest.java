/*
 * Robolectric tests of the FileUtils recycle bin: moving files and folders into it, listing items
 * with their age in days, restoring them and purging expired ones. Each test writes files under a
 * fresh folder on external storage and moves them into the bin through a helper that also finds
 * each item's bin path. Another helper ages an item by renaming the timestamped folder that holds
 * it. Listings are turned into sorted "name:days" strings so a whole bin can be checked in one
 * assertion.
 */
package com.soldetra.soldetra.utils;

import android.os.Environment;
import android.util.Pair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsRecycleTest {

    /**
     * One day in milliseconds, 86,400,000; the long literal keeps days * DAY from overflowing int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private File home;

    @Before
    public void setUp() {
        // The bin root and the test folder are wiped first, so every test starts with an empty bin
        // and the exact listings asserted below hold.
        FileUtils.deleteRecursively(FileUtils.getRecycleRootPath());
        home = new File(Environment.getExternalStorageDirectory(), "recycle-test");
        FileUtils.deleteRecursively(home.getPath());
        assertTrue(FileUtils.createDirectory(home.getPath()));
    }

    private File write(String name, String text) {
        File file = new File(home, name);
        assertTrue(FileUtils.overwriteTextFile(file.getPath(), text));
        return file;
    }

    private String moveToRecycle(File file) {
        assertTrue(FileUtils.moveToRecycle(file.getPath()));
        assertFalse(file.exists());
        // Finds the bin entry whose getRecycledPath equals the file's old absolute path, and
        // returns that entry's path inside the bin.
        for (Pair<String, Integer> item : FileUtils.listRecycleItems()) {
            if (file.getAbsolutePath().equals(FileUtils.getRecycledPath(item.first))) {
                return item.first;
            }
        }
        throw new AssertionError("not listed: " + file);
    }

    /**
     * Sets the item's deletion time (the name of its folder in the bin) back by days and a minute.
     */
    private String deletedDaysAgo(String recyclePath, int days) {
        File itemDir = new File(recyclePath).getParentFile();
        // The folder is renamed to now minus days and one minute, e.g. 3 days gives now -
        // 259,260,000 ms; the extra minute keeps the age past the whole-day mark however long the
        // test has run.
        File older = new File(itemDir.getParentFile(), String.valueOf(System.currentTimeMillis() - days * DAY - 60000));
        assertTrue(itemDir.renameTo(older));
        return new File(older, new File(recyclePath).getName()).getPath();
    }

    private List<String> listedNames() {
        List<String> names = new ArrayList<>();
        for (Pair<String, Integer> item : FileUtils.listRecycleItems()) {
            names.add(new File(item.first).getName() + ":" + item.second);
        }
        // Sorted so the assertions do not rely on the order in which listRecycleItems returns
        // items.
        java.util.Collections.sort(names);
        return names;
    }

    @Test
    public void movedItemIsListedWithItsDays() {
        File note = write("note.txt", "hello");
        String inBin = moveToRecycle(note);

        assertEquals("note.txt", new File(inBin).getName());
        assertEquals("hello", FileUtils.readTextFile(inBin));
        // A freshly moved item is listed with 0 days and keeps its own file name inside the bin.
        assertEquals("[note.txt:0]", listedNames().toString());

        deletedDaysAgo(inBin, 3);
        assertEquals("[note.txt:3]", listedNames().toString());
    }

    @Test
    public void folderIsMovedWithItsContent() {
        File album = new File(home, "album");
        write("album/a.jpg", "a");
        String inBin = moveToRecycle(album);

        assertEquals("a", FileUtils.readTextFile(new File(inBin, "a.jpg").getPath()));
        // A second move fails because the folder no longer exists at its old path.
        assertFalse(FileUtils.moveToRecycle(album.getPath()));
    }

    @Test
    public void restoreBringsItBack() {
        File note = write("note.txt", "hello");
        String inBin = moveToRecycle(note);

        assertTrue(FileUtils.restoreFromRecycle(inBin));
        assertEquals("hello", FileUtils.readTextFile(note.getPath()));
        assertTrue(FileUtils.listRecycleItems().isEmpty());
        // Restoring the same bin path again fails once the item has left the bin.
        assertFalse(FileUtils.restoreFromRecycle(inBin));
    }

    @Test
    public void restoreKeepsAFileMadeSinceUnderTheSameName() {
        File note = write("note.txt", "old");
        String inBin = moveToRecycle(note);
        write("note.txt", "new");

        assertTrue(FileUtils.restoreFromRecycle(inBin));
        // After restoring, getRecycledPath gives a path that must differ from the original, so the
        // newer "new" file is not overwritten.
        String restored = FileUtils.getRecycledPath(inBin);
        assertNotEquals(note.getAbsolutePath(), restored);
        assertEquals("old", FileUtils.readTextFile(restored));
        assertEquals("new", FileUtils.readTextFile(note.getPath()));
    }

    @Test
    public void expiredItemsGo() {
        // 30 days old must be purged while 29 days is kept, which pins the expiry between those
        // two ages.
        String expired = deletedDaysAgo(moveToRecycle(write("expired.txt", "x")), 30);
        deletedDaysAgo(moveToRecycle(write("kept.txt", "k")), 29);
        moveToRecycle(write("fresh.txt", "f"));
        String restored = moveToRecycle(write("restored.txt", "r"));
        assertTrue(FileUtils.restoreFromRecycle(restored));

        FileUtils.clearExpiredRecycleItems();

        assertEquals("[fresh.txt:0, kept.txt:29]", listedNames().toString());
        assertFalse(new File(expired).getParentFile().exists());
        // The restored item's bin folder must be gone too, while its file stays at its old place.
        assertFalse(new File(restored).getParentFile().exists());
        assertEquals("r", FileUtils.readTextFile(new File(home, "restored.txt").getPath()));
    }
}
