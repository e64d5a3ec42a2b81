/*
 * Treats null and zero-length strings as empty; any other object, including an empty collection,
 * counts as non-empty.
 */
package com.soldetra.soldetra.db.util;

import android.text.TextUtils;

/**
 * Object 工具类
 */
public class ObjectUtils {

    public static boolean isEmpty(Object object) {
        if (null == object) {
            return true;
        }

        if (object instanceof String) {
            return TextUtils.isEmpty((String) object);
        }

        return false;
    }
}
