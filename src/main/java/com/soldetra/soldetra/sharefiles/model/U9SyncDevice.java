/*
 * Parcelable record of a sync device, with the id marked as primary key, plus address, name,
 * status, type, version and session and device keys. CREATOR rebuilds it through the private
 * Parcel constructor, which must read fields in the exact order writeToParcel writes them.
 * localPath, progress and speed are not parceled, so a copy rebuilt from a parcel has them at null
 * and 0.
 */
package com.soldetra.soldetra.sharefiles.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.soldetra.soldetra.db.annotation.PrimaryKey;

public class U9SyncDevice  implements Parcelable{
	/**
	 * Used by the framework to unparcel single objects and arrays.
	 */
	public static final Parcelable.Creator<U9SyncDevice> CREATOR = new Parcelable.Creator<U9SyncDevice>()
	        {
	            public U9SyncDevice createFromParcel(Parcel in)
	            {
	                return new U9SyncDevice(in);
	            }

				public U9SyncDevice[] newArray(int size)
	            {
	                return new U9SyncDevice[size];
	            }
	        };
	@PrimaryKey
	private String mId;
	private String  address;
	private String mName;
	private int status;
	private int mType;
	private int mVersion;//设备版本号
	private String sessionKey;
    private String deviceKey;
	
	/**
	 * sessionKey and deviceKey stay null until their setters run. The staus argument fills status.
	 */
	public U9SyncDevice(String id, String address, String name, int staus,
			int type, int version) {
		super();
		this.mId = id;
		this.address = address;
		this.mName = name;
		this.status = staus;
		this.mType = type;
		this.mVersion = version;
	}
	
	/**
	 * Reads three strings, three ints, then two strings. Any change must mirror writeToParcel, or
	 * every later field would take the wrong value.
	 */
	private U9SyncDevice(Parcel in){
		mId = in.readString();
		address = in.readString();
		mName = in.readString();
		status = in.readInt();
		mType = in.readInt();
		mVersion = in.readInt();
		sessionKey = in.readString();
        deviceKey = in.readString();
	}

	public String getId() {
		return mId;
	}

	public String getAddress() {
		return address;
	}

	public String getName() {
		return mName;
	}

	public int getStatus() {
		return status;
	}

	public int getType() {
		return mType;
	}

	public int getVersion() {
		return mVersion;
	}


	public void setSessionKey(String sessionKey){
		this.sessionKey = sessionKey;
	}

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

	@Override
	public int describeContents() {
		// 0 declares no file descriptors in the parcel.
		return 0;
	}

	/**
	 * Local state only, not written by writeToParcel, like progress and speed below.
	 */
	private String localPath;

	private int progress;
	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	private int speed;
	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeString(address);
		dest.writeString(mName);
		dest.writeInt(status);
		dest.writeInt(mType);
		dest.writeInt(mVersion);
		dest.writeString(sessionKey);
		dest.writeString(deviceKey);
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
}
