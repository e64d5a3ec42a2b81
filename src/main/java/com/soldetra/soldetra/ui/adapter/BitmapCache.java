/*
 * Process-wide bitmap cache with two layers: an LruCache in memory sized to an eighth of the VM
 * heap, and DiskCache instances kept in a map by subdirectory name. Callers' keys are turned into
 * MD5 hex strings; cacheBitmap writes both layers, while getCachedBitmap reads only the disk
 * layer. A disk cache must be opened with openDiskCache, or for "default" through
 * ensureDefaultCacheKey, before cacheBitmap, removeBitmap or getCachedBitmap reach it; otherwise
 * they skip the disk layer. It also resolves cache, files, temp and download directories,
 * preferring external storage, and stores message images as PNG files under Base64-named folders.
 */
package com.soldetra.soldetra.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.LruCache;

import com.soldetra.soldetra.sharefiles.model.FileStore;
import com.soldetra.soldetra.ui.MyApplication;
import com.soldetra.soldetra.ui.MyBaseFragmentActivity;
import com.soldetra.soldetra.utils.FileUtils;
import com.soldetra.soldetra.utils.FileUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * For cache user avatar, download store, etc.
 *
 */
public final class BitmapCache {

    /**
     * Class initialization of this holder creates the single instance once, on the first call to
     * getInstance.
     */
    private static class SingletonHolder {
        private static final BitmapCache instance = new BitmapCache();
    }

    private BitmapCache() {
        diskCaches = new HashMap<>();
    }

    public static BitmapCache getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Disk caches by subdirectory name; an entry lives from openDiskCache until closeDiskCache
     * removes it.
     */
    private Map<String, DiskCache> diskCaches;

    /**
     * Created lazily by ensureMemoryCache; getBitmap returns null while it is still null instead
     * of creating it.
     */
    private LruCache<Object, Bitmap> memoryCache;

    /**
     * Builds a hidden folder path under the external storage root and does not create the folder.
     */
    public String getDiskRootPath() {
        String path = Environment.getExternalStorageDirectory().getPath();
        return path + "/.U9Disk/";
    }

    /**
     * A null key is ignored; a null bitmap would make LruCache.put throw.
     */
    public void putBitmap(Object k, Bitmap b) {
        if (k == null) {
            return;
        }
        if (memoryCache == null) {
            ensureMemoryCache();
        }
        memoryCache.put(k, b);
    }

    @Nullable
    public Bitmap getBitmap(Object k) {
        if (memoryCache == null || k == null) {
            return null;
        }
        return memoryCache.get(k);
    }

    /**
     * Capacity is in kilobytes: with a 256 MB heap, maxMemory is 262144 KB and cacheSize is 32768
     * KB, and once entries exceed that the least recently used are evicted.
     */
    private void ensureMemoryCache() {
        if (memoryCache != null) {
            return;
        }

        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        memoryCache = new LruCache<Object, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(Object key, Bitmap value) {
                return sizeOfBitmap(key, value);
            }

            protected int sizeOfBitmap(Object key, Bitmap value) {
                // Entry sizes use the same kilobyte unit as the capacity; a 1000 by 1000 ARGB_8888
                // bitmap is 4000000 bytes, counted as 3906.
                return value.getByteCount() / 1024;
            }
        };
    }

    public LruCache<Object, Bitmap> getMemoryCache() {
        if (memoryCache == null) {
            ensureMemoryCache();
        }
        return memoryCache;
    }

    /**
     * Tries the external cache dir only when storage is mounted, then falls back to the internal
     * cache dir; returns a path named avatar_ plus the id without creating the file, or null when
     * neither folder exists or can be made.
     */
    @Nullable
    public static File getAvatarFile(Context context, long userId) {
        File avatarDir = null;
        boolean good = false;
        if (isSdCardMounted()) {
            avatarDir = new File(context.getExternalCacheDir(), "avatar");
            good = avatarDir.exists() || avatarDir.mkdirs();
        }
        if (!good) {
            avatarDir = new File(context.getCacheDir(), "avatar");
            good = avatarDir.exists() || avatarDir.mkdirs();
        }
        if (good) {
            return new File(avatarDir, "avatar_" + userId);
        } else {
            return null;
        }
    }

    public static boolean isSdCardMounted() {
        return TextUtils.equals(Environment.getExternalStorageState(),
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Despite the name, this deletes the folder for one message under u9_message/cKey; the folder
     * name uses the same Base64 of uuid plus time as saveMessageBitmap and loadMessageBitmap.
     */
    public void cacheMessageFile(String cKey, String messageTime, String uuid) {
        File dir = getCacheSubDir("u9_message" + File.separator + cKey);
        if (dir != null) {
            String key = Base64.encodeToString((uuid + messageTime).getBytes(),
                    Base64.DEFAULT);
            FileUtils.deleteRecursively(dir.getPath() + File.separator + key);
        }
    }

    /**
     * Returns 32 lowercase hex characters of the MD5 of the string's default-charset bytes; if MD5
     * is unavailable it falls back to the decimal String.hashCode, and a null string throws.
     */
    private String md5(String string) {
        byte[] hash;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes());
            hash = md.digest();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(string.hashCode());
        }

        return toHex(hash);
    }

    private String toHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < bytes.length; ++i) {
            // The mask stops sign extension: byte -16 gives "f0" rather than "fffffff0"; single
            // digits get a leading zero, so byte 10 becomes "0a".
            String hex = Integer.toHexString(0xff & bytes[i]);
            if (hex.length() == 1) {
                result.append('0');
            }
            result.append(hex);
        }
        return result.toString();
    }

    /**
     * Writes under u9_message/<userId>/<key>, so loadMessageBitmap finds the file only when its
     * cKey is that userId as a string and messageTime is the same decimal value; returns the file
     * path or null.
     */
    public String saveMessageBitmap(Bitmap bitmap, String uuid,
                                    long messageTime, String fileName, long userId) {
        String key = Base64
                .encodeToString((uuid + messageTime).getBytes(), Base64.DEFAULT);
        File dir = messageDir(key, userId);
        if (dir != null) {
            String path = writePng(bitmap, fileName, dir);
            if (path != null) {
                return path;
            }
        }
        return null;
    }

    /**
     * Returns null when the file is missing; it decodes the whole file without downsampling.
     */
    public Bitmap loadMessageBitmap(String cKey, String messageTime,
                                    String uuid, String fileName) {
        File dir = getCacheSubDir("u9_message" + File.separator + cKey);
        String path = Base64.encodeToString((uuid + messageTime).getBytes(),
                Base64.DEFAULT) + File.separator + fileName;
        File file = new File(dir, path);
        if (file.exists()) {
            return BitmapFactory.decodeFile(file.getPath());
        } else {
            return null;
        }
    }

    @Nullable
    private String writePng(Bitmap bitmap, String fileName, File dir) {
        File file = new File(dir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
            fos.flush();
            return file.getPath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private File messageDir(String key, long userId) {
        return getCacheSubDir("u9_message" + File.separator + String.valueOf(userId) + File.separator + key);
    }

    /**
     * The folder comes from getCacheSubDir; an existing map entry under the same name is replaced.
     */
    public void openDiskCache(String subDir) {
        DiskCache diskCache = new DiskCache();
        diskCache.open(getCacheSubDir(subDir));
        diskCaches.put(subDir, diskCache);
    }

    /**
     * Does nothing when no cache is open under that key.
     */
    public void flushDiskCache(String cacheKey) {
        if (diskCaches.containsKey(cacheKey)) {
            DiskCache diskCache = diskCaches.get(cacheKey);
            diskCache.flush();
        }
    }

    /**
     * Closes the cache and drops it from the map, so a later cacheBitmap for this key writes
     * memory only until it is reopened.
     */
    public void closeDiskCache(String cacheKey) {
        if (diskCaches.containsKey(cacheKey)) {
            DiskCache diskCache = diskCaches.get(cacheKey);
            diskCache.close();
            diskCaches.remove(cacheKey);
        }
    }

    /**
     * ensureDefaultCacheKey opens the default cache when it is not open, so this call may open it
     * only to close it.
     */
    public void closeDefaultDiskCache() {
        String s = ensureDefaultCacheKey();
        closeDiskCache(s);
    }

    /**
     * Opens the default cache at most once while it stays in the map; the limit 524288000 is 500 ×
     * 1024 × 1024 bytes.
     */
    private String ensureDefaultCacheKey() {
        if (!diskCaches.containsKey("default")) {
            DiskCache diskCache = new DiskCache();
            // 500 MB limit
            diskCache.openWithLimit(getCacheSubDir("default"), 524288000L);
            diskCaches.put("default", diskCache);
        }
        return "default";
    }

    /**
     * Joins USERS_DIR, the id and a separator as text, so USERS_DIR must end with a separator for
     * the id to become its own folder.
     */
    public String getUserDirectory(long userId) {
        String userDir = MyBaseFragmentActivity.USERS_DIR + userId + File.separator;
        FileUtils.createDirectory(userDir);
        return userDir;
    }

    /**
     * Uses external storage when it is mounted or not removable, otherwise internal storage;
     * returns null only without an app context, and the mkdirs result is not checked, so the
     * folder may still be missing.
     */
    public File getCacheSubDir(String dirName) {
        Context context = MyApplication.getAppContext();
        if (context == null) {
            return null;
        }
        File cacheRoot;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            cacheRoot = context.getExternalCacheDir();
        } else {
            cacheRoot = context.getCacheDir();
        }

        File cacheSubDir = new File(cacheRoot, dirName);
        if (!cacheSubDir.exists()) {
            cacheSubDir.mkdirs();
        }
        return cacheSubDir;
    }

    public File getFilesSubDir(String dirName) {
        Context context = MyApplication.getAppContext();
        if (context == null) {
            return null;
        }
        File filesRoot;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            filesRoot = context.getExternalFilesDir(null);
        } else {
            filesRoot = context.getFilesDir();
        }

        File subDir = new File(filesRoot, dirName);
        if (!subDir.exists()) {
            subDir.mkdirs();
        }
        return subDir;
    }

    /**
     * Plain concatenation with no separator: ("ab", "c", "/x") and ("a", "bc", "/x") both give
     * "abc/x".
     */
    public String joinKey(String username, String sudoer, String path) {
        return username + sudoer + path;
    }

    /**
     * Only the temps folder is created; the returned file itself may not exist yet.
     */
    public File getTempFile(String username, String filepath) {
        File tempsPath = BitmapCache.getInstance().getFilesSubDir("temps");
        String hashedFilepath = FileUtils2.hashOf(username, filepath);
        return new File(tempsPath, hashedFilepath);
    }

    public File getMigrateTempFile(String username, String filepath) {
        File tempsPath = BitmapCache.getInstance().getFilesSubDir("migrate_temps");
        String hashedFilepath = FileUtils2.hashOf(username, filepath);
        return new File(tempsPath, hashedFilepath);
    }

    /**
     * Creates the Downloads folder under FileStore.currentDir when missing and returns its path as
     * a string.
     */
    public String getDownloadDir() {
        String downloadDirPath = FileStore.currentDir + File.separator
                + "Downloads";
        File downloadDir = new File(downloadDirPath);
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        return downloadDirPath;
    }

    /**
     * A null key or bitmap is ignored; the disk copy is written at quality 100 only when a cache
     * for subDir is open.
     */
    public void cacheBitmap(String subDir, Bitmap bitmap, String key) {
        if (key == null || bitmap == null) {
            return;
        }

        String keyName = md5(key);
        if (memoryCache== null) {
            ensureMemoryCache();
        }
        memoryCache.put(keyName, bitmap);

        if (diskCaches.containsKey(subDir)) {
            DiskCache diskCache = diskCaches.get(subDir);
            diskCache.put(bitmap, 100, keyName);
        }
    }

    /**
     * Key must be non-null, since md5 reads its bytes; removal from each layer is skipped where
     * that layer does not exist.
     */
    public void removeBitmap(String subDir, String key) {
        String keyName = md5(key);
        if (memoryCache != null) {
            memoryCache.remove(keyName);
        }

        if (diskCaches.containsKey(subDir)) {
            DiskCache diskCache = diskCaches.get(subDir);
            diskCache.remove(keyName);
        }
    }

    /**
     * Looks only in the disk cache for subDir, never in memory; returns null for a null url or
     * when that cache is not open.
     */
    @Nullable
    public Bitmap getCachedBitmap(String subDir, String url) {
        if (url == null) {
            return null;
        }

        String key = md5(url);

        if (diskCaches.containsKey(subDir)) {
            DiskCache diskCache = diskCaches.get(subDir);
            return diskCache.get(key);
        }

        return null;
    }
}
