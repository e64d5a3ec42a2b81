/*
 * Broadcast receiver whose onReceive ignores each incoming intent and context.
 */
package com.soldetra.soldetra.sharefiles.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class U9PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
