/*
 * Wraps a string id that tells transfers apart and offers two ways to make one: a timestamp with a
 * sequence number, or a SHA-256 hex digest of device details. Equality and hashing both ignore
 * case, so the same id in different case matches in hash-based collections.
 */
package com.soldetra.soldetra.sharefiles.model;

import android.text.TextUtils;

import com.soldetra.soldetra.user.UserManager;
import com.soldetra.soldetra.sharefiles.comm.SequenceCounter;
import com.soldetra.soldetra.ui.MyApplication;
import com.soldetra.soldetra.wifi.WifiHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class TransferId {
    private String mId;

    /**
     * Builds the local time to the second, an underscore and the next short id padded to at least
     * three digits: short id 7 gives suffix 007, while 1234 stays 1234.
     */
    public static TransferId createByTime(){
        TransferId id;
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        String formatString = "yyyyMMddHHmmss";
        SimpleDateFormat format = new SimpleDateFormat(formatString, SequenceCounter.CURRENT_LOCALE);
        Date time = calendar.getTime();
        String dateString = format.format(time);
        int shortId = SequenceCounter.nextShortId();
        String idString = String.format(SequenceCounter.CURRENT_LOCALE, "%03d", shortId);
        id = new TransferId(dateString + "_" + idString);

        return id;
    }

    public static TransferId createFromDevice(){
        int j = UserManager.getInstanceWithContext(MyApplication.getAppContext()).getId();
        String mac = WifiHelper.getInstance(MyApplication.getAppContext()).getMacAddress();
        int time = SequenceCounter.nextId();
        Random random = new Random();
        int extra = random.nextInt(10000000);
        // Joins the four parts with @ and hashes them, giving a 64-character lowercase hex string.
        String sha256String = sha256Hex(j + "@" + mac + "@" + time + "@" + extra);
        return new TransferId(sha256String);
    }

    /**
     * Returns an empty string for null or empty input, or when the digest is unavailable;
     * otherwise it hashes the string's bytes in the platform default charset.
     */
    public static String sha256Hex(String p) {
        String sha256hex = "";
        if (TextUtils.isEmpty(p)) {
            return sha256hex;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("sha-256");
            byte[] hash = digest.digest(p.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte aHash : hash) {
                // Masking with 0xff maps the signed byte to 0..255, and values below 16 get a
                // leading zero so each byte is two characters, e.g. 0x0a gives 0a.
                String hex = Integer.toHexString(0xff & aHash);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            sha256hex = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return sha256hex;
    }

    public TransferId(String id){
        mId = id;
    }

    @Override
    public String toString() {
        return mId;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if(o == this){
            return true;
        }
        if(o instanceof TransferId){
            TransferId theObj = (TransferId) o;
            // Both ids are lowercased first, so ABC and abc are equal.
            return TextUtils.equals(theObj.mId.toLowerCase(), mId.toLowerCase());
        }else{
            return false;
        }
    }

    @Override
    public int hashCode() {
        // equals ignores case, so the hash must too
        return mId.toLowerCase().hashCode();
    }
}
