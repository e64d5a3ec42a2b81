package com.soldetra.soldetra.nativemethod.wifi;

import com.soldetra.soldetra.nativemethod.U9NativeClass;

import java.util.List;

public class U9ShareWifi extends U9NativeClass {
	/**
	 * The superclass constructor loads and initializes the native library before any of these
	 * methods can be used.
	 */
	public U9ShareWifi() {
		
	}
	public native U9LocalWifi getRememberedWifi(String ssid);
	public native int updateRememberedWifi(U9LocalWifi wifiInfo, int actionFlag);
	public native List<Object> getSharedDevices();
	public native int updateDataUsed(long flowSize);
}
