/*
 * Builds a hash-based fingerprint of a file from its name, length and content, and compares a
 * given fingerprint with a freshly computed one. Every public entry goes through getSignature,
 * where only policy 1 runs computeSignature. That method hashes the name and size, then adds
 * either a whole-file hash for files of at most 500 bytes or five sampled 100-byte block hashes
 * for larger ones, and hashes the combination again. A missing file, a read failure or an unknown
 * policy yields null.
 */
package com.soldetra.soldetra.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 文件签名工具类
 */
public class FileSignatures {

    public static String getFileSignature(File file) {
        return getSignature(file, 1);
    }

    /**
     * A null or empty path returns null before any File is created.
     */
    public static String getSignatureForPath(String path, int policy)  {
        if(TextUtils.isEmpty(path)) {
            return null;
        }

        File file = new File(path);
        return getSignature(file, policy);
    }

    /**
     * Any policy other than 1 falls through the switch and returns null.
     */
    public static String getSignature(File file, int policy)  {
        switch(policy) {
            case 1:
                return computeSignature(file);
        }
        return null;
    }

    /**
     * 对sig中的签名进行验证，正确返回true,错误返回false
     */
    public static boolean checkSignature(String sig, int policy, String fileToCheck) {
        String created = getSignatureForPath(fileToCheck, policy);
        // TextUtils.equals is also true when both are null, so a null sig matches an unreadable
        // file or an unsupported policy.
        return TextUtils.equals(sig, created);
    }


    /**
     * 对单文件进行打签名，采用的是文件名,文件大小,取五部分文件内容的md5
     * 小文件进行全文件的内容md5
     */
    private static String computeSignature(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        long size = file.length();
        String sig = file.getName() + "-" + size;
        sig = CryptoUtils.md5String(sig);
        String content;
        // At the boundary, a 500-byte file is read whole and a 501-byte file is sampled.
        if (size <= 500) {
            content = streamSignature(file);
        } else {
            content = sampledSignature(file, size);
        }
        if (content == null) {
            return null;
        }
        // The name-and-size hash is prefixed to the content part and the whole string is hashed
        // again, so a rename or size change alters the result even when the content is equal.
        sig = sig + content;
        return CryptoUtils.md5String(sig);
    }

    /**
     * 大文件中抽取5个100字节文件的签名，进行打签名，减少io操作
     */
    private static String sampledSignature(File file, long length) {
        StringBuilder builder = new StringBuilder();
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            // Example: length 1000 gives step 200 and offsets 0, 200, 400, 600, 800; length 501
            // gives step 100, so the last block covers bytes 400 to 499.
            long step = length / 5;
            int blockSize = 100;
            byte[] buff = new byte[blockSize];
            for (int i = 0; i < 5; i++) {
                long offset = i * step;
                // Since length exceeds 500, the last offset 4*(length/5) plus 100 never passes the
                // end of the file, so every block lies inside it.
                raf.seek(offset);
                raf.read(buff);
                String signature = CryptoUtils.md5Hex(buff);
                builder.append(signature);
            }
            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 计算小文件的签名
     */
    private static String streamSignature(File file) {
        FileInputStream fis = null;
        try {
            // The int cast cannot overflow because only files of at most 500 bytes reach this
            // method.
            byte[] buff = new byte[(int) file.length()];
            fis = new FileInputStream(file);
            int hasRead = fis.read(buff);
            // A zero-byte file makes read() return 0 rather than -1, so it still gets a hash of
            // the empty buffer.
            if (hasRead == -1) {
                return null;
            }
            return CryptoUtils.md5Hex(buff);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(fis != null){
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
