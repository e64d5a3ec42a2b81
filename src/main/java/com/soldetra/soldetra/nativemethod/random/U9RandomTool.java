package com.soldetra.soldetra.nativemethod.random;

import com.soldetra.soldetra.nativemethod.U9NativeClass;

/**
 * Creating an instance runs the inherited constructor, which loads and initializes the native
 * library.
 */
public class U9RandomTool extends U9NativeClass {
	public native String getString(long input);
}
