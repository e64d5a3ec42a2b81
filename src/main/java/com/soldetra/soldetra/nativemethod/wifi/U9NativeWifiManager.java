package com.soldetra.soldetra.nativemethod.wifi;

import com.soldetra.soldetra.nativemethod.U9NativeClass;

import java.util.List;

public class U9NativeWifiManager extends U9NativeClass {
	private final String TAG = getClass().getName();
	/**
	 * TURN_ON is always false and is not read anywhere in this class.
	 */
	final boolean TURN_ON = false;
	/**
	 * The body is empty, but the U9NativeClass constructor still runs first and triggers the
	 * native init.
	 */
	public U9NativeWifiManager() {
		
	}

	/**
	 * This init(String, List) is a separate method from the library-wide no-argument init() in
	 * U9NativeMethod.
	 */
	public native void init(String nativeKey, List<U9LocalWifi> listWifi);
	public native List<U9LocalWifi> getNativeWifiConfiguration(List<U9LocalWifi> currentWifi);
	public native int setNativeNick(String idStr, String nickStr);
	public native int setNativeFavorite(String idStr, boolean isFavor);
	public native int setNativeAutoConnect(String idStr, boolean isAutoConnect); 
	public native int deleteNativeWifi(String idStr);
	public native int addPublicWifi(U9LocalWifi wifiInfo);
	public native boolean isInternetOk(String bssid);
	public native void setInternetOk(String bssid);
}
