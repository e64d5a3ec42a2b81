package com.soldetra.soldetra.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.soldetra.soldetra.R;

/**
 * Names this device and its disk are shown under.
 */
public class DeviceUtils2 {

    /**
     * The model name, e.g. "Pixel 7", as other devices and the web page show this phone.
     */
    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * The label of a device's disk: its disk name, or "My disk" when it has none.
     */
    public static String getDiskLabel(Context context, String diskName) {
        return TextUtils.isEmpty(diskName) ? context.getString(R.string.label_my_disk_name) : diskName;
    }
}
