/*
 * Cancels at most one HTTP call whose request tag equals tag, searching client.activeCalls first,
 * then the OkHttp dispatcher's queued calls, then its running calls, and stopping at the first
 * match. Both client and tag must be set before run is called.
 */
package com.soldetra.soldetra.server;

import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;

class CancelTask implements Runnable
{
    ShareServerClient client;
    Object tag;

    @Override
    public void run()
    {
        List<Call> calls = client.activeCalls;
        for (Call call : calls)
        {
            if (call.request().tag().equals(tag))
            {
                call.cancel();
                return;
            }
        }
        OkHttpClient httpClient = client.httpClient;
        calls = httpClient.dispatcher().queuedCalls();
        for (Call call : calls)
        {
            if (call.request().tag().equals(tag))
            {
                call.cancel();
                return;
            }
        }
        calls = httpClient.dispatcher().runningCalls();
        for (Call call : calls)
        {
            if (call.request().tag().equals(tag))
            {
                call.cancel();
                return;
            }
        }
    }
}
