/*
 * Exercises the shared FavoriteManager instance through one round trip. A folder is created under
 * the root, and a shortcut to a file is added inside it. The test then reads both back through
 * exists, listChildren and hasFavorite, and deletes them until the folder is gone. The steps must
 * run in this order, since each check reads what the previous call stored.
 */
package com.soldetra.soldetra.ui.adapter;

import android.content.Context;

import com.soldetra.soldetra.ui.entity.U9Favorite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FavoriteManagerTest {

    /**
     * Linear search by path that returns null when no entry matches, which the final assertNull
     * uses to show the folder is gone.
     */
    private static U9Favorite find(List<U9Favorite> favorites, String path) {
        for (U9Favorite favorite : favorites) {
            if (path.equals(favorite.getPath())) {
                return favorite;
            }
        }
        return null;
    }

    @Test
    public void addedFavoriteListsAndRemoves() {
        Context context = RuntimeEnvironment.getApplication();
        FavoriteManager manager = FavoriteManager.getInstance(context);

        // A new folder in the root, as FavoritePage builds it: current path "/" + "/" + name.
        assertFalse(manager.exists("//Trips"));
        // The path passed has a doubled slash, yet exists("/Trips") just below must pass, so the
        // stored path is expected to have it collapsed.
        assertTrue(manager.createFavorite("//Trips", "Trips"));
        assertTrue(manager.exists("/Trips"));
        List<U9Favorite> root = manager.listChildren("/");
        U9Favorite folder = find(root, "/Trips");
        assertNotNull(folder);
        assertEquals("Trips", folder.getName());
        // The root is expected to already hold an "/images" entry that this test never creates.
        assertNotNull(find(root, "/images"));

        // A shortcut to a file inside it, as the file browsers add it.
        assertFalse(manager.hasFavorite("/Trips", "/sdcard/a.jpg"));
        manager.updateFavorite(new U9Favorite("/Trips/a.jpg", "a.jpg", "/sdcard/a.jpg"));
        assertTrue(manager.hasFavorite("/Trips", "/sdcard/a.jpg"));
        // getSize on the folder entry counts its children: one, after the single shortcut was
        // added.
        assertEquals(1, find(manager.listChildren("/"), "/Trips").getSize());
        U9Favorite shortcut = find(manager.listChildren("/Trips"), "/Trips/a.jpg");
        assertEquals("/sdcard/a.jpg", shortcut.getItemPath());

        // The shortcut is deleted before its folder, so the folder is empty when it is removed.
        manager.deleteFavorite(shortcut);
        manager.deleteFavorite(folder);
        assertTrue(manager.listChildren("/Trips").isEmpty());
        assertNull(find(manager.listChildren("/"), "/Trips"));
        assertFalse(manager.exists("/Trips"));
    }
}
