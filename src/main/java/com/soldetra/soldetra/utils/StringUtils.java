package com.soldetra.soldetra.utils;

import java.util.Locale;

/**
 * Text helpers.
 */
public class StringUtils {

    /**
     * String.format in the default locale, e.g. format("%d%%", 5) gives "5%".
     */
    public static String format(String format, Object... args) {
        return String.format(Locale.getDefault(), format, args);
    }

    /**
     * True for a non-empty text of ASCII letters and digits only.
     */
    public static boolean isAlphanumeric(String text) {
        return text != null && text.matches("[A-Za-z0-9]+");
    }
}
