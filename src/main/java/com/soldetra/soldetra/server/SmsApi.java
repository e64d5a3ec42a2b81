/*
 * Requests and checks SMS verification codes by posting JSON to the server's sms endpoint through
 * ApiClient.execute, then reports one integer result code to an SmsCallback on ApiClient's worker
 * thread. Both calls read the result field of the JSON reply. A reply without that field gives
 * 1012, and a failed request or unreadable reply gives 2.
 */
package com.soldetra.soldetra.server;

import okhttp3.Response;

import org.json.JSONObject;

import com.soldetra.soldetra.core.ServerUrls;

public class SmsApi {
    /**
     * Returns at once. The callback runs later on another thread and is skipped entirely when
     * null.
     */
    public static void sendSmsCode(String mobile, final SmsCallback callback) {
        ApiRequest request = new ApiRequest();
        request.setUrl(ServerUrls.SERVER + "sms");
        request.putParam("cmd", "request");
        request.putParam("mobile", mobile);

        ApiClient.getInstance().execute(request, new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                if (callback == null)
                    return;

                if (response == null) {
                    invokeCallback(callback, 2);
                    return;
                }

                try {
                    String responseContent = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseContent);
                    if (jsonObject.has("result")) {
                        // getInt throws when result cannot be read as an int, and the catch below
                        // then reports 2.
                        int rc = jsonObject.getInt("result");
                        invokeCallback(callback, rc);
                    } else {
                        invokeCallback(callback, 1012);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    invokeCallback(callback, 2);
                }
            }
        });
    }

    /**
     * Same flow as sendSmsCode, with cmd set to check and the entered code added.
     */
    public static void verifySmsCode(String mobile, String code, final SmsCallback callback) {
        ApiRequest request = new ApiRequest();
        request.setUrl(ServerUrls.SERVER + "sms");
        request.putParam("cmd", "check");
        request.putParam("mobile", mobile);
        request.putParam("code", code);

        ApiClient.getInstance().execute(request, new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                if (callback == null)
                    return;

                if (response == null) {
                    invokeCallback(callback, 2);
                    return;
                }

                try {
                    String responseContent = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseContent);
                    if (jsonObject.has("result")) {
                        int rc = jsonObject.getInt("result");
                        invokeCallback(callback, rc);
                    } else {
                        invokeCallback(callback, 1012);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    invokeCallback(callback, 2);
                }
            }
        });
    }

    /**
     * Exceptions from the callback are printed and swallowed, so they never reach the caller's
     * catch and cause a second call with 2.
     */
    private static void invokeCallback(SmsCallback callback, int rc) {
        try {
            callback.callBack(rc);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface SmsCallback {
        void callBack(int rc);
    }
}
