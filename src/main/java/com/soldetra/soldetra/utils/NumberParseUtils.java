/*
 * Converts strings to long or int, returning 0 instead of throwing for null, empty or malformed
 * input.
 */
package com.soldetra.soldetra.utils;

import android.text.TextUtils;

public class NumberParseUtils {
	
	/**
	 * 转换Long型数据 如果发生异常则返回默认值
	 */
	public static long parseLongOrZero(String value) {
		try {
			return TextUtils.isEmpty(value)? 0 : Long.parseLong(value);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 转换int型数字，如果发生异常则返回默认值
	 */
	public static int parseIntOrZero(String value) {
		try {
			// For example, "12a", or "3000000000" which exceeds the int range, throws
			// NumberFormatException, is printed and becomes 0.
			return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
}
