package com.soldetra.soldetra.ui.entity;

import android.os.Parcel;

import com.soldetra.soldetra.db.annotation.Column;
import com.soldetra.soldetra.db.annotation.Table;

import java.io.File;

/**
 * An entry of the favorites: a favorite folder (type 1) or a shortcut to a file or folder on the
 * disk (type 2). Stored in the favorites table, keyed by its path. A favorite folder's size is its
 * child count.
 */
@Table(name = "favorite")
public class U9Favorite extends U9AbstractFile {
    @Column(name = "parent_path")
    private String parentPath;
    @Column(name = "item_path")
    private String itemPath;
    @Column(name = "favorite_type")
    private int favoriteType;

    public U9Favorite() {
        // Rows read back from the table are favorites too, entered like folders.
        this.type = TYPE_FOLDER;
    }

    public U9Favorite(String path, String name) {
        this(path, name, null);
    }

    public U9Favorite(String path, String name, String itemPath) {
        this.path = path;
        this.name = name;
        this.itemPath = itemPath;
        this.favoriteType = itemPath == null ? 1 : 2;
        this.type = TYPE_FOLDER;
        String parent = new File(path).getParent();
        this.parentPath = parent == null ? "/" : parent;
    }

    protected U9Favorite(Parcel in) {
        super(in);
        parentPath = in.readString();
        itemPath = in.readString();
        favoriteType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(parentPath);
        dest.writeString(itemPath);
        dest.writeInt(favoriteType);
    }

    public int getFavoriteType() {
        return favoriteType;
    }

    /**
     * The file or folder a shortcut points to.
     */
    public String getItemPath() {
        return itemPath;
    }

    public static final Creator<U9Favorite> CREATOR = new Creator<U9Favorite>() {
        @Override
        public U9Favorite createFromParcel(Parcel in) {
            return new U9Favorite(in);
        }

        @Override
        public U9Favorite[] newArray(int size) {
            return new U9Favorite[size];
        }
    };
}
