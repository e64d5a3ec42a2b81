package com.soldetra.soldetra.ui.entity;

import android.os.Parcel;

import java.io.File;

/**
 * A file on another device, fetched from the host that lists it (FileHttpClient.getFile).
 */
public class U9RemoteFile extends U9AbstractFile {
    private String host;

    public U9RemoteFile(String host, String path) {
        this.host = host;
        this.path = path;
        this.name = new File(path).getName();
        this.type = U9File.typeOf(this.name);
    }

    protected U9RemoteFile(Parcel in) {
        super(in);
        host = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(host);
    }

    /**
     * The address of the device that holds the file.
     */
    public String getHost() {
        return host;
    }

    public static final Creator<U9RemoteFile> CREATOR = new Creator<U9RemoteFile>() {
        @Override
        public U9RemoteFile createFromParcel(Parcel in) {
            return new U9RemoteFile(in);
        }

        @Override
        public U9RemoteFile[] newArray(int size) {
            return new U9RemoteFile[size];
        }
    };
}
