package com.soldetra.soldetra.ui.entity;

import android.os.Parcel;

import com.soldetra.soldetra.utils.FileUtils2;

import java.io.File;

/**
 * A real file or folder on the phone's storage.
 */
public class U9File extends U9AbstractFile {

    public U9File(String path) {
        this(path, new File(path).getName());
    }

    public U9File(String path, String displayName) {
        File file = new File(path);
        this.path = file.getPath();
        this.name = displayName;
        this.lastModified = file.lastModified();
        if (file.isDirectory()) {
            this.type = TYPE_FOLDER;
            String[] children = file.list();
            // A folder's size is its child count, which tells an empty folder apart.
            this.size = children == null ? 0 : children.length;
        } else {
            this.type = typeOf(this.name);
            this.size = file.length();
        }
    }

    protected U9File(Parcel in) {
        super(in);
    }

    public static int typeOf(String name) {
        String ext = FileUtils2.getExtension(name).toLowerCase();
        if (FileUtils2.isImageFile(name)) return 76;
        if (FileUtils2.isVideoFile(name)) return 204;
        if (FileUtils2.isAudioFile(name)) return 140;
        if (FileUtils2.isArchiveFile(ext)) return 28;
        if (FileUtils2.isApkFile(ext)) return 36;
        if (FileUtils2.isDocumentFile(ext)) return 84;
        if (FileUtils2.isPresentationFile(ext)) return 148;
        if (FileUtils2.isSpreadsheetFile(ext)) return 212;
        if (FileUtils2.isPdfFile(ext)) return 276;
        if (FileUtils2.isTextFile(ext)) return 340;
        return TYPE_OTHER;
    }

    public boolean exists() {
        return new File(path).exists();
    }

    public boolean isDirectory() {
        return new File(path).isDirectory();
    }

    public boolean isHidden() {
        return name != null && name.startsWith(".");
    }

    public boolean isApk() {
        return type == 36;
    }

    public boolean isArchive() {
        return type == 28;
    }

    /**
     * A document: word, ppt, excel, pdf or plain text.
     */
    public boolean isText() {
        return type == 84 || type == 148 || type == 212 || type == 276 || type == 340;
    }

    /**
     * A file of none of the known kinds.
     */
    public boolean isOther() {
        return type == TYPE_OTHER;
    }

    /**
     * Makes getPath() give the path a PC or web client sees instead of the local one: a path
     * under a listing root ("/Music/a.mp3") or under a virtual folder. A relative path gets a
     * leading "/" if it lacks one; an absolute one is taken as it is. Name, type and size stay
     * those of the local file.
     */
    public void parseFile(String virtualPath, boolean absolute) {
        if (!absolute && !virtualPath.startsWith(File.separator)) {
            virtualPath = File.separator + virtualPath;
        }
        this.path = virtualPath;
    }

    public static final Creator<U9File> CREATOR = new Creator<U9File>() {
        @Override
        public U9File createFromParcel(Parcel in) {
            return new U9File(in);
        }

        @Override
        public U9File[] newArray(int size) {
            return new U9File[size];
        }
    };
}
