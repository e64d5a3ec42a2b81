package com.soldetra.soldetra.nativemethod.webauth;

import com.soldetra.soldetra.nativemethod.U9NativeClass;

import java.util.ArrayList;

/**
 * Every method here is native. The inherited constructor loads and initializes the library before
 * any of them can be called.
 */
public class U9PostRecord extends U9NativeClass {
	private final String TAG = getClass().getName();
	public native void init(String accountId);
	public native boolean shouldAuthByPost(String url);
	public native ArrayList<U9InputParam> getInputParam(String inputParam, int repeatFlag);
	public native ArrayList<String> getPostParam(String url, int repeatFlag);
	public native void saveInputValue(String url, int fType, U9InputParam[] inputParam);
	public native int clearRecord(String attribute);
	public native int getResponseType(String url, int repeatFlag, String responseData);
	public native boolean isUserDataExists(String url, int repeatFlag);
}
