package com.soldetra.soldetra.ui.entity;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder that exists only in the disk's view, such as a category that gathers files from
 * several places.
 */
public class U9VirtualFolder extends U9AbstractFile {
    private final List<U9File> children = new ArrayList<>();
    // The real folder whose files this one gathers, if it stands for one.
    private String parentPath;

    public U9VirtualFolder(String name) {
        this.name = name;
        this.path = "/" + name;
        this.type = TYPE_FOLDER;
    }

    protected U9VirtualFolder(Parcel in) {
        super(in);
        parentPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(parentPath);
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public void addChild(U9File child) {
        children.add(child);
        size = children.size();
    }

    public List<U9File> getChildren() {
        return children;
    }

    public static final Creator<U9VirtualFolder> CREATOR = new Creator<U9VirtualFolder>() {
        @Override
        public U9VirtualFolder createFromParcel(Parcel in) {
            return new U9VirtualFolder(in);
        }

        @Override
        public U9VirtualFolder[] newArray(int size) {
            return new U9VirtualFolder[size];
        }
    };
}
