/*
 * Provides static helpers for AES text encryption to and from hex strings, plus MD5 and SHA-256
 * digests returned as hex. The two AES methods both get their key from toAesKey, which forces any
 * key string to 16 characters. They report cipher failures by printing the exception and returning
 * null rather than throwing. Hex conversion is delegated to HexUtils.
 */
package com.soldetra.soldetra.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Crypto helpers: AES, MD5, SHA-256.
 */
public class CryptoUtils {
    /**
     * Normalises the key to exactly 16 characters before taking its bytes: longer keys keep only
     * their first 16, and shorter ones get the leading characters of a fixed 16-character string
     * appended, so a 3-character key gains 13. keyString must not be null.
     */
    private static SecretKeySpec toAesKey(String keyString) {
        if (keyString.length() != 16) {
            if (keyString.length() > 16) {
                keyString = keyString.substring(0, 16);
            } else if (keyString.length() < 16) {
                String add = "1234567812345678";
                add = add.substring(0, 16 - keyString.length());
                keyString += add;
            }
        }
        return new SecretKeySpec(keyString.getBytes(), "AES");
    }

    private static byte[] aesEncrypt(byte[] content, String keyString) {
        SecretKeySpec keySpec = toAesKey(keyString);

        try {
            // The bare "AES" name leaves mode and padding to the provider's defaults, so
            // aesDecrypt must request the same name to read this output.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            byte[] result = cipher.doFinal(content);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    private static byte[] aesDecrypt(byte[] secretKey, String keyString) {
        SecretKeySpec keySpec = toAesKey(keyString);
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] result = cipher.doFinal(secretKey);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static String encryptAesToHex(String src, String keyString) {
        byte[] buff = aesEncrypt(src.getBytes(), keyString);
        // If encryption failed, buff is null and toHexString returns null, so the caller receives
        // null instead of an exception.
        String resultstr = HexUtils.toHexString(buff);
        return resultstr;
    }

    public static String decryptAesFromHex(String src, String keyString) {
        // Null or empty input returns null at once, and a failed decryption also yields null.
        if (src == null || "".equals(src)) {
            return null;
        }
        byte[] buff = HexUtils.fromHexString(src);
        byte[] resultbyte = aesDecrypt(buff, keyString);
        if (resultbyte == null) return null;
        String resultstr = new String(resultbyte);
        return resultstr;
    }


    public static String md5String(String value) {
        if (value == null) {
            return null;
        }
        return md5Hex(value.getBytes());
    }

    public static String md5Hex(byte[] srcBytes) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("md5");
            byte[] result = md5.digest(srcBytes);

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < result.length; i++) {
                // Masking gives the unsigned value 0..255, and single-digit results get a leading
                // zero, so byte 0x0A becomes "0a" and then "0A" after uppercasing; the result is
                // 32 uppercase characters, while sha256Hex returns lowercase.
                int val = result[i] & 0xff;
                String hex = Integer.toHexString(val);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }

            String md5str = sb.toString().toUpperCase();
            return md5str;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String sha256Hex(String src) {
        try {
            final MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(src.getBytes());
            return HexUtils.toHexString(md.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
