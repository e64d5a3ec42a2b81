package com.soldetra.soldetra.utils;

/**
 * Hex conversion utilities.
 */
public class HexUtils {
    /**
     * Converts byte array to hex string.
     *
     * @param b byte array.
     * @return hex string.
     */
    public static String toHexString(byte[] b) {
        StringBuilder resultSB = new StringBuilder();
        if (b != null && b.length > 0) {
            for (byte aB : b) {
                String hex = Integer.toHexString(aB & 0xFF);
                if (hex.length() < 2) {
                    resultSB.append(0);
                }
                resultSB.append(hex);
            }
            return resultSB.toString();
        } else {
            return null;
        }
    }

    /**
     * Converts hex string to byte array.
     *
     * @param hex hex string
     * @return byte array
     */
    public static byte[] fromHexString(String hex) {
        if (null == hex || "".equals(hex)) {
            return null;
        } else {
            int len = hex.length() / 2;
            byte[] result = new byte[len];
            char[] chArray = hex.toLowerCase().toCharArray();
            for (int i = 0; i < len; i++) {
                int pos = i * 2;
                result[i] = (byte) (toByte(chArray[pos]) << 4 | toByte(chArray[pos + 1]));
            }
            return result;
        }
    }

    /**
     * convert char (0..F) to byte
     *
     * @param c The input char.
     * @return byte
     */
    private static byte toByte(char c) {
        return (byte) "0123456789abcdef".indexOf(c);
    }
}
