package com.soldetra.soldetra.ui.wirelessdisk.api;

import okhttp3.e;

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
        for (e call : client.client.a_15().V()) {
            if (call.d().l().equals(tag)) {
                call.cancel();
            }
        }
        for (e call : client.client.a_15().W()) {
            if (call.d().l().equals(tag)) {
                call.cancel();
            }
        }
    }
}
