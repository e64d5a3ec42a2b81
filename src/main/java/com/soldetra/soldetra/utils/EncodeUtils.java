package com.soldetra.soldetra.utils;

import android.util.Base64;

/**
 * Text encoding of bytes for request fields.
 */
public class EncodeUtils {

    /**
     * Base64 on one line, as the other path and name fields sent to the server.
     */
    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
