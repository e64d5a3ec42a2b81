package com.soldetra.soldetra.ui.wirelessdisk.api;

import okhttp3.Call;

/**
 * Cancels every call of the client's dispatcher whose request carries the given tag.
 */
class CancelTagRunnable implements Runnable {

    FileHttpClient client;

    Object tag;

    /**
     * Both fields must be set before run; a null client fails at the first loop.
     */
    @Override
    public void run() {
        // A call whose request tag equals the given tag is cancelled in either dispatcher list.
        for (Call call : client.client.dispatcher().queuedCalls()) {
            if (call.request().tag().equals(tag)) {
                call.cancel();
            }
        }
        for (Call call : client.client.dispatcher().runningCalls()) {
            if (call.request().tag().equals(tag)) {
                call.cancel();
            }
        }
    }
}
