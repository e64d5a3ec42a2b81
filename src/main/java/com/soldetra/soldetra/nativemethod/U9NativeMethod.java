package com.soldetra.soldetra.nativemethod;

import com.soldetra.soldetra.ui.MyBaseFragmentActivity;

public class U9NativeMethod {
	static {
		// Runs once, when the class is first used, so the library is present before init() or any
		// other native method is called.
		System.loadLibrary("U9Native");
	}
	private U9NativeMethod() {}
	private static U9NativeMethod instance = null;
	public static U9NativeMethod getInstance() {
		// with native init disabled every caller gets a fresh, uninitialized instance
		if(MyBaseFragmentActivity.nativeInitDisabled) {
			return new U9NativeMethod();
		}
		if(instance == null) {
			instance = new U9NativeMethod();
			instance.init();
		}
		return instance;
	}
	
	/**
	 * Clears the cached instance, so the next getInstance() call creates a new one and runs init()
	 * again.
	 */
	public void toDestroy() {
		if(instance == null) {
			return;
		}
		instance.destroy();
		instance = null;
	}

	public native void init();
	public native void destroy();
}
