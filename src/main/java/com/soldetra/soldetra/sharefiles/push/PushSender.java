/*
 * Declares push delivery to a list of device ids; its Callback interface has no methods.
 */
package com.soldetra.soldetra.sharefiles.push;

import android.content.Context;

import java.util.List;

interface PushSender {
    void deliver(Context context, List<String> targetDeviceIds, Callback callback);

    interface Callback {
    }
}
