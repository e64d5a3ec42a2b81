/*
 * Checks how U9File classifies real, empty files made in a temporary folder. It covers the type
 * code taken from the name, the category checks built on that code, the extension and suffix
 * split, and the path parseFile records relative to a listing root. Because every file is empty,
 * only the name and whether it is a directory decide the results.
 */
package com.soldetra.soldetra.ui.entity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class U9FileTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Creates an empty file with this name under the rule's folder, which is deleted after each
     * test.
     */
    private U9File file(String name) throws IOException {
        return new U9File(dir.newFile(name).getPath());
    }

    @Test
    public void typeComesFromTheName() throws IOException {
        assertEquals(76, file("trip.JPG").getType());
        assertEquals(204, file("clip.mp4").getType());
        assertEquals(140, file("song.mp3").getType());
        assertEquals(84, file("letter.docx").getType());
        assertEquals(148, file("slides.pptx").getType());
        assertEquals(212, file("sheet.xls").getType());
        assertEquals(276, file("book.pdf").getType());
        assertEquals(340, file("notes.txt").getType());
        assertEquals(28, file("backup.zip").getType());
        assertEquals(36, file("app.apk").getType());
        // An unrecognised extension and a name with no dot at all both give the same code, 60.
        assertEquals(60, file("data.xyz").getType());
        assertEquals(60, file("README").getType());

        // A directory gets code 0 and counts as unknown even though its name ends in .jpg, so
        // being a folder outranks the name.
        U9File folder = new U9File(dir.newFolder("photos.jpg").getPath());
        assertEquals(0, folder.getType());
        assertTrue(folder.isUnknownType());
        assertFalse(folder.isFile());
    }

    @Test
    public void loadCategoriesFollowTheType() throws IOException {
        // FileLoadTask's categories 4 to 7: documents, apk, archives, everything else.
        assertTrue(file("a.pdf").isText());
        assertTrue(file("b.txt").isText());
        assertFalse(file("c.jpg").isText());
        assertTrue(file("d.apk").isApk());
        assertTrue(file("e.rar").isArchive());
        assertTrue(file("f.bin").isOther());
        assertFalse(file("g.mp3").isOther());
    }

    @Test
    public void renameKeepsTheSuffixWithItsDot() throws IOException {
        // With two dots, getExtension takes what follows the last one, and getSuffix is the same
        // text with its dot.
        U9File named = file("report.final.txt");
        assertEquals("txt", named.getExtension());
        assertEquals(".txt", named.getSuffix());
        assertEquals("", file("Makefile").getSuffix());
        // A name whose only dot is its first character, like ".nomedia", has no suffix, the same
        // as a name with no dot.
        assertEquals("", file(".nomedia").getSuffix());
    }

    @Test
    public void listedPathIsRelativeToTheRoot() throws IOException {
        U9File song = file("song.mp3");
        // parseFile gets a root-relative path built with the platform separator; getPath must come
        // out with a leading "/" and forward slashes, and getName as the last part.
        song.parseFile("Music" + File.separator + "song.mp3", false);
        assertEquals("/Music/song.mp3", song.getPath());
        assertEquals("song.mp3", song.getName());
        assertTrue(song.isAudio());
    }
}
