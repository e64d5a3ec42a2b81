package com.soldetra.soldetra.nativemethod.webauth;

import com.soldetra.soldetra.nativemethod.U9NativeClass;

public class U9WebviewRecord extends U9NativeClass {
	/**
	 * Record type codes, -1 to 2. saveType and saveSecondType take the type as a plain int, so
	 * these values must not change.
	 */
	public static final int WEBVIEW_RECORD_TYPE_UNKNOWN = -1;
	public static final int WEBVIEW_RECORD_TYPE_NORMAL = 0;
	public static final int WEBVIEW_RECORD_TYPE_SMS = 1;
	public static final int WEBVIEW_RECORD_TYPE_SMS_SECOND = 2;
	/**
	 * Unlike the other methods here, the arguments start with the AP bssid and ssid, not url and
	 * accountId. All five are Strings, so passing them in the wrong order still compiles.
	 */
	public native void saveRecord(String currentApBssid, String currentApSsid, String url, String js, String accountId);
	public native int checkTypeFromRecord(String url, String accountId, String currentApBssid, String currentApSsid);
	public native int checkSecondTypeFromRecord(String url, String accountId, String currentApBssid, String currentApSsid);
	public native void saveType(String url, String accountId, String currentApBssid, String currentApSsid, int type, String smsData);
	public native String getInject(String url);
	public native void saveSecondType(String url, String accountId, String currentApBssid, String currentApSsid, int type, String injectJs);
	public native String getSecondType(String url);
	public native String getType(String url);
	public native boolean phoneExistInSms(String url, String accountId, String currentApBssid, String currentApSsid);
	public native String getFeature(String url);
	public native String getHtml(String url);
	public native String fillInPhoneAndWaitForSms(String url, String accountId, String currentApBssid, String currentApSsid, String missionId);
	public native String fillInSmsCodeAndLogin(String url, String accountId, String currentApBssid, String currentApSsid, String missionId);
	public native int clearRecord(String url, String accountId);
	public native String[] getRedo(String url, String accountId, String currentApBssid, String currentApSsid, boolean isBackground);
	public native boolean haveRecord(String url, String accountId);
	public native int setIsAction(String url, String accountId, boolean isAction);
}
