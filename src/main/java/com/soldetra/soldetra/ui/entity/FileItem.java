/*
 * Describes one entry in a file list as a path, a display name and one of three type codes. Local
 * files come from fromPath, which derives the name from the path, or from fromPathAndName, which
 * takes the name as given; directory and remoteDirectory build the other two kinds through the
 * private no-argument constructor. Equality and hashing use the path alone, so the name, type and
 * tag never affect comparison.
 */
package com.soldetra.soldetra.ui.entity;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.File;

public final class FileItem {

    public static final int FILE = 1;
    public static final int DIRECTORY = 2;

    /**
     * remoteDirectory is the only factory that assigns this code, and isRemote reports it.
     */
    public static final int SDCARD_DIRECTORY = 3;
    
    private String mName;

    private String path;

    private int mType;

    private Object mTag;
    
    public static FileItem fromPath(@NonNull String path) {
        return new FileItem(path);
    }

    public static FileItem fromPathAndName(@NonNull String path, @NonNull String fileName) {
        return new FileItem(path, fileName);
    }
    
    /**
     * The name is the text after the last File.separator, e.g. "/sdcard/a.txt" gives "a.txt"; a
     * path without a separator becomes its own name, and a path ending in the separator gives an
     * empty name.
     */
    private FileItem(@NonNull String path) {
        this.path = path;
        if (!TextUtils.isEmpty(this.path)) {
            int i = this.path.lastIndexOf(File.separator);
            if (i > -1) {
                mName = this.path.substring(i + 1);
            }
        }
        if (mName == null) {
            mName = this.path;
        }
        mType = FILE;
    }
    
    private FileItem(String path, String name) {
        this.path = path;
        this.mName = name;
        mType = FILE;
    }

    public static FileItem directory(String name) {
        FileItem f = new FileItem();
        f.path = "";
        f.mName = name;
        f.mType = DIRECTORY;
        return f;
    }

    public static FileItem remoteDirectory(String path, String name) {
        FileItem f = new FileItem();
        f.path = path;
        f.mName = name;
        f.mType = SDCARD_DIRECTORY;
        return f;
    }
    
    private FileItem() {}

    public String getPath() {
        return path;
    }

    public String getName() {
        return mName;
    }
    
    public boolean isFile() {
        return mType == FILE;
    }

    public boolean isDirectory() {
        return mType == DIRECTORY;
    }

    public boolean isRemote() { return mType == SDCARD_DIRECTORY; }

    public void setTag(Object tag) {
        this.mTag = tag;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj instanceof FileItem) {
            FileItem other = (FileItem) obj;
            return TextUtils.equals(other.getPath(), this.getPath());
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
