package com.soldetra.soldetra.nativemethod;

/**
 * Constructing any subclass runs this first, so the native library is loaded and initialized
 * before any native method on the subclass is called.
 */
public class U9NativeClass {
	public U9NativeClass() {
		U9NativeMethod.getInstance();
	}
}
