package com.soldetra.soldetra.nativemethod.webauth;

import android.os.Parcel;
import android.os.Parcelable;

import com.soldetra.soldetra.nativemethod.U9NativeClass;

/**
 * Parcel layout, in this order: type, shownName, the paramName count followed by each name,
 * intValue, stringValue. createFromParcel and writeToParcel must keep exactly this order.
 */
public class U9InputParam extends U9NativeClass implements Parcelable{
	public int type;
	public String shownName;
	public String[] paramName;
	public int intValue;
	public String stringValue;
	/**
	 * Only this constructor sets stringValue to ""; the other constructors leave it null.
	 */
	public U9InputParam() {
		intValue = 0;
		stringValue = "";
	}
	public U9InputParam(int type, String shownName) {
		this.type = type;
		this.shownName = shownName;
		this.paramName = null;
	}
	public U9InputParam(int type, String shownName, int lenOfParam) {
		this.type = type;
		this.shownName = shownName;
		this.paramName = new String[lenOfParam];
	}
	/**
	 * Writes are ignored when the array is null or the index is past its end. A negative index
	 * still throws ArrayIndexOutOfBoundsException.
	 */
	public void setParamName(int index, String paramName) {
		if(this.paramName != null && index < this.paramName.length) {
			this.paramName[index] = paramName;
		}
	}
	/**
	 * Returns null when the array is null or the index is past its end.
	 */
	public String getParamName(int index) {
		String rs = null;
		if(this.paramName != null && index < this.paramName.length) {
			rs = this.paramName[index];
		}
		return rs;
	}
	@Override
	public String toString() {
		return "type: " + this.type + ", shownName: " + this.shownName;
	}	
	public static final Parcelable.Creator<U9InputParam> CREATOR = new Parcelable.Creator<U9InputParam>(){
		@Override
		public U9InputParam createFromParcel(Parcel source) {
			U9InputParam inputParam = new U9InputParam();
			inputParam.type = source.readInt();
			inputParam.shownName = source.readString();
			// A count of 0 leaves paramName null, so an empty array that was written out comes
			// back as null, not as a zero-length array.
			int len = source.readInt();
			if(len >0) {
				inputParam.paramName = new String[len];
				for(int cnt = 0; cnt <len; cnt ++) {
					inputParam.paramName[cnt] = source.readString();
				}
			}
			inputParam.intValue = source.readInt();
			inputParam.stringValue = source.readString();
			return inputParam;
		}
		@Override
		public U9InputParam[] newArray(int size) {
			return new U9InputParam[size];
		}		
	};
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(shownName);
		// A null array and an empty array both write a count of 0.
		if(paramName != null && paramName.length != 0) {
			dest.writeInt(paramName.length);
			for(int cnt = 0; cnt < paramName.length; cnt ++) {
				dest.writeString(paramName[cnt]);
			}
		}else {
			dest.writeInt(0);
		}
		dest.writeInt(intValue);
		dest.writeString(stringValue);
	}
}
