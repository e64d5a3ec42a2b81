package com.soldetra.soldetra.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Device and system helpers: SDK level, device id, random values, phone-number check and the
 * app's permission settings page.
 */
public class DeviceUtils {

    private static final String ALPHANUMERIC = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final Random random = new SecureRandom();

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Lollipop-era systems (API 21 and 22), whose connectivity service may report no active Wi-Fi
     * network while one is up.
     */
    public static boolean isLegacyRom() {
        return getSdkInt() < 23;
    }

    /**
     * The build's channel tag ("bt" meta-data in the manifest), which the update server keys its
     * releases by; "" when the build has none.
     */
    public static String getBt(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String bt = info.metaData == null ? null : info.metaData.getString("bt");
            return bt == null ? "" : bt;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The ANDROID_ID of this device and signing key, or "" when the system gives none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * For example "Android 14 (API 34); Google Pixel 7".
     */
    public static String getSystemInfo() {
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + "); "
                + Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static long getTime() {
        return System.currentTimeMillis();
    }

    /**
     * Local time as "yyyy-MM-dd HH:mm:ss".
     */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /**
     * length letters and digits, e.g. "a8Zk03Qe" for 8.
     */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ALPHANUMERIC.charAt(random.nextInt(ALPHANUMERIC.length())));
        }
        return sb.toString();
    }

    /**
     * length decimal digits; the first is never 0, so the text parses to a number of that many
     * digits.
     */
    public static String randomDigits(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(i == 0 ? 1 + random.nextInt(9) : random.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * Both bounds are included: randomInt(1000, 9999) gives a four-digit number.
     */
    public static int randomInt(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    /**
     * Sleeps without throwing. An interrupt ends the sleep early and stays set on the thread.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * Opens this app's page in the system settings, where its permissions are granted.
     */
    public static void openPermissionSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
