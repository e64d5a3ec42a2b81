package com.soldetra.soldetra.utils;

import android.webkit.MimeTypeMap;

/**
 * MIME types by file name, read from the system MimeTypeMap through the extension.
 */
public class MimeTypes {

    private static final MimeTypes instance = new MimeTypes();

    public static MimeTypes getInstance() {
        return instance;
    }

    /**
     * Takes a name or path and looks up the text after its last dot, lowercased: "a/B.JPG" gives
     * "image/jpeg". Returns null for a name without an extension or an unknown one.
     */
    public String getType(String name) {
        if (name == null) {
            return null;
        }
        int slash = name.lastIndexOf('/');
        int dot = name.lastIndexOf('.');
        if (dot <= slash + 1 || dot == name.length() - 1) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
    }
}
