/*
 * Maps a path to a flat file name and to a location inside the bitmap cache's active-page
 * subdirectory.
 */
package com.soldetra.soldetra.ui.activepage;

import com.soldetra.soldetra.ui.adapter.BitmapCache;

import java.io.File;

public class ActivePagePaths {

    public static class PathHelper {

        public static String encodePath(String path) {
            // Replacing each slash with a backtick keeps the key a single name, so "a/b.png"
            // becomes "a`b.png".
            return path.replace("/", "`");
        }

        public static String getLocalPath(String key) {
            File dir = BitmapCache.getInstance().getCacheSubDir("u9_active_page");
            return dir.getPath() + File.separator + key;
        }
    }
}
