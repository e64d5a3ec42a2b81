/*
 * Implements PushSender with a deliver that does nothing, so no device is contacted and the
 * callback is never invoked.
 */
package com.soldetra.soldetra.sharefiles.push;

import android.content.Context;

import java.util.List;

/**
 * No-op PushSender.
 */
class NoOpPushSender implements PushSender {
    public NoOpPushSender() {
    }

    @Override
    public void deliver(Context context, List<String> targetDeviceIds, Callback callback) {
        // No-op
    }
}
