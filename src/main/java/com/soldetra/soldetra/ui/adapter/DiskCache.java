package com.soldetra.soldetra.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.disklrucache.DiskLruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap store on top of the disk LRU cache bundled with Glide: one file per key, oldest entries
 * dropped once the size limit is passed. Keys must be lower-case letters, digits, '-' or '_'
 * (BitmapCache passes MD5 hex). Every method is a no-op, or returns null, when the cache could not
 * be opened; I/O errors are logged and swallowed.
 */
public class DiskCache {

    /** Limit used by open(File): 50 MB. */
    private static final long DEFAULT_MAX_SIZE = 50L * 1024 * 1024;

    private DiskLruCache cache;

    public void open(File dir) {
        openWithLimit(dir, DEFAULT_MAX_SIZE);
    }

    public void openWithLimit(File dir, long maxSize) {
        if (dir == null) return;
        try {
            // App version 1 and one value (the image file) per entry.
            cache = DiskLruCache.open(dir, 1, 1, maxSize);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void flush() {
        if (cache == null) return;
        try {
            cache.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        if (cache == null) return;
        try {
            cache.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        cache = null;
    }

    /**
     * Bitmaps with alpha are stored as PNG (quality is ignored), the rest as JPEG at quality
     * (0-100). A key already being written is left alone.
     */
    public void put(Bitmap bitmap, int quality, String key) {
        if (cache == null || bitmap == null || key == null) return;
        DiskLruCache.Editor editor = null;
        try {
            editor = cache.edit(key);
            if (editor == null) return;
            OutputStream out = new FileOutputStream(editor.getFile(0));
            boolean written;
            try {
                written = bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG
                        : Bitmap.CompressFormat.JPEG, quality, out);
            } finally {
                out.close();
            }
            if (written) {
                editor.commit();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (editor != null) editor.abortUnlessCommitted();
        }
    }

    public void remove(String key) {
        if (cache == null || key == null) return;
        try {
            cache.remove(key);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Decodes the stored file, or returns null when the key is absent or unreadable. */
    public Bitmap get(String key) {
        if (cache == null || key == null) return null;
        try {
            DiskLruCache.Value value = cache.get(key);
            return value == null ? null : BitmapFactory.decodeFile(value.getFile(0).getPath());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
