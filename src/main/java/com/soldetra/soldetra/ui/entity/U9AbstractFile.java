package com.soldetra.soldetra.ui.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.soldetra.soldetra.db.annotation.Ignore;
import com.soldetra.soldetra.db.annotation.PrimaryKey;
import com.soldetra.soldetra.utils.FileUtils2;

import java.io.File;

/**
 * A file, folder or virtual entry shown in the disk. The type codes are the ones FileUtils2 reads:
 * 0 folder, 28 archive, 36 apk, 76 image, 84 word, 140 music, 148 ppt, 204 video, 212 excel,
 * 276 pdf, 340 text, 60 any other file.
 */
public abstract class U9AbstractFile implements Parcelable {
    public static final int TYPE_FOLDER = 0;
    public static final int TYPE_OTHER = 60;

    // The key of the favorites table, the one subclass that is stored (U9Favorite).
    @PrimaryKey
    protected String path;
    protected String name;
    @Ignore
    protected long size;
    @Ignore
    protected long lastModified;
    @Ignore
    protected int type = TYPE_OTHER;
    @Ignore
    protected int sortOrder;
    @Ignore
    protected Object tag = "";
    @Ignore
    protected boolean selected;
    @Ignore
    protected boolean selectable = true;
    // Marked secret by the user (PreviewActivity keeps FileStore's pending list in step).
    @Ignore
    protected boolean flagged;

    protected U9AbstractFile() {
    }

    protected U9AbstractFile(Parcel in) {
        path = in.readString();
        name = in.readString();
        size = in.readLong();
        lastModified = in.readLong();
        type = in.readInt();
        sortOrder = in.readInt();
        tag = in.readString();
        selectable = in.readInt() != 0;
        flagged = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeLong(lastModified);
        dest.writeInt(type);
        dest.writeInt(sortOrder);
        dest.writeString(String.valueOf(tag));
        dest.writeInt(selectable ? 1 : 0);
        dest.writeInt(flagged ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getParent() {
        return new File(path).getParent();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The extension without the dot, or "" when the name has none (as FileUtils2 reads it).
     */
    public String getExtension() {
        return FileUtils2.getExtension(name);
    }

    /**
     * The extension with its dot (".txt"), or "" when the name has none.
     */
    public String getSuffix() {
        String ext = getExtension();
        return ext.isEmpty() ? "" : "." + ext;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOrder() {
        return sortOrder;
    }

    public void setOrder(int order) {
        this.sortOrder = order;
    }

    /**
     * Never null: "" until a tag is set.
     */
    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag == null ? "" : tag;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * True unless set otherwise: roots such as the storage entries of the path picker can be
     * entered but not chosen.
     */
    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public boolean isFile() {
        return type != TYPE_FOLDER;
    }

    /**
     * A folder or other entry that is opened by entering it rather than as a file.
     */
    public boolean isUnknownType() {
        return type == TYPE_FOLDER;
    }

    public boolean isImage() {
        return type == 76;
    }

    public boolean isVideo() {
        return type == 204;
    }

    public boolean isAudio() {
        return type == 140;
    }
}
