/*
 * Callback for a finished request; callers here check for a null Response first.
 */
package com.soldetra.soldetra.server;

import okhttp3.Response;

public interface ResponseCallback {
    public void onResponse(Response response);
}
