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

    private static int typeOf(String name) {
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
