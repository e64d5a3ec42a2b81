package com.soldetra.soldetra.nativemethod.wifi;

import com.soldetra.soldetra.nativemethod.U9NativeClass;

import java.util.ArrayList;

/**
 * The inherited constructor loads and initializes the native library. Every method here hands its
 * arguments straight to native code.
 */
public class U9NativeWifiLocation extends U9NativeClass {

	public native int setLocation(U9LocalWifi wifiInfo);
	public native int getLocation(U9LocalWifi wifiInfo);
	/**
	 * The caller's list reaches native code as the same object, so any results written into it
	 * appear in that list.
	 */
	public native int getLocationsAround(double bottomLat, double bottomLon, double range, ArrayList<U9LocalWifi> wifiListInfo);
	public native int getLocationsAroundOf(double poiLat, double poiLon, double range, int includeFlag, int maxCount, ArrayList<U9LocalWifi> wifiList);
}
