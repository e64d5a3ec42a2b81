package com.soldetra.soldetra.nativemethod.wifi;

import com.soldetra.soldetra.nativemethod.U9NativeClass;

import java.util.List;

public class U9SmartWifi extends U9NativeClass {
	/**
	 * The superclass constructor loads and initializes the native library. The int results come
	 * straight from native code.
	 */
	public U9SmartWifi() {
		
	}
	public native int isCurrentApShouldBeUsed(U9LocalWifi currentAp, List<U9LocalWifi> normalApList);
	public native int getIsCommonWifi(U9LocalWifi wifiInfo);
	public native int updateCurrentAp(U9LocalWifi currentAp, int previousApIsChanged);
	public native List<U9LocalWifi> getSmartApList(List<U9LocalWifi> normalApList, int maxListLen);
	public native int setIsCommonWifi(U9LocalWifi currentAp, int isCommon);
}
