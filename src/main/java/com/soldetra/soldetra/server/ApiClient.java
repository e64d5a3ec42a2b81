/*
 * Sends HTTP requests through OkHttp, either on a background thread that hands the result to a
 * ResponseCallback or blocking the caller, and lets callers cancel them by a numeric tag. Each
 * Call is stored in pendingCalls under its tag before it runs, and awaitResponse removes it when
 * the call ends, so cancel can find calls that are still running. The upload, get and synchronous
 * paths take a fresh tag from nextTag, while execute keeps the ApiRequest's own tag unless it is
 * -1. URLs starting with ServerUrls.pinnedServerUrl go through secureClient, which trusts the
 * certificates bundled in SslSocketFactoryProvider, and all others go through client. The class is
 * a lazily created process-wide singleton.
 */
package com.soldetra.soldetra.server;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.soldetra.soldetra.core.ServerUrls;

public class ApiClient {

    /**
     * Built on the first getInstance call; getInstance is synchronized, so concurrent first
     * callers still get a single instance.
     */
    private static ApiClient instance = null;

    /**
     * Last tag handed out by nextTag. It is static and changes only by compare-and-set, so all
     * threads draw from one sequence.
     */
    private static final AtomicLong lastTag = new AtomicLong();

    private final OkHttpClient client;
    private final OkHttpClient secureClient;
    private WebCookieManager cookieJar;
    /**
     * Calls in flight, keyed by tag. The map is synchronized because dispatch threads remove
     * entries while other threads add entries or cancel.
     */
    private Map<Long, Call> pendingCalls;
    private SslSocketFactoryProvider sslFactory;

    /**
     * A failure while getting or enabling the cookie manager is only printed, and the clients are
     * still built.
     */
    private ApiClient() {
        try {
            cookieJar = WebCookieManager.getInstance();
            cookieJar.enable();
        } catch (Exception e) {
            e.printStackTrace();
        }

        sslFactory = new SslSocketFactoryProvider();

        // Plain client for every URL outside the pinned server, with 10-second connect, read and
        // write timeouts.
        client = new OkHttpClient.Builder()
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .writeTimeout(10000, TimeUnit.MILLISECONDS)
                .cookieJar(cookieJar)
                .build();

        // Derived from client, so it keeps the same timeouts and cookie jar and differs only in
        // the socket factory and the trust manager, both pinned to the bundled certificates.
        secureClient = client.newBuilder()
                .sslSocketFactory(sslFactory.createSslSocketFactory(), sslFactory.getTrustManager())
                .build();

        pendingCalls = Collections.synchronizedMap(new HashMap<Long, Call>());
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null){
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Reads the cookie for ServerUrls.SERVER through WebCookieManager.getInstance(), which the
     * constructor also passed to both clients as their cookie jar.
     */
    public String getServerCookie() {
        WebCookieManager cookieManager = WebCookieManager.getInstance();
        return cookieManager.getCookie(ServerUrls.SERVER);
    }

    public void setCookie(String url, String cookie) {
        WebCookieManager cookieJar = WebCookieManager.getInstance();
        cookieJar.setCookie(url, cookie);
    }

    public long get(String url, ResponseCallback callback) {
        return getWithHeaders(url, null, callback);
    }

    /**
     * Returns the tag at once, before any response arrives; pass it to cancel to abort the
     * request. Each header replaces any earlier value with the same name.
     */
    public long getWithHeaders(String url, Map<String, String> headers, ResponseCallback callback) {
        // Tags are millisecond timestamps, moved past the last tag handed out here so that two
        // requests started in the same millisecond still get distinct tags.
        long tag = nextTag();
        Request.Builder builder = new Request.Builder()
                .url(url)
                .tag(tag)
                .get();

        if (headers != null) {
            for (String key : headers.keySet()) {
                builder.header(key, headers.get(key));
            }
        }

        final Request request = builder.tag(tag)
                .build();

        Call call = selectClient(url)
                .newCall(request);

        // Stored before dispatch starts the thread, so cancel can find the call as soon as the
        // caller has the tag.
        pendingCalls.put(tag, call);

        dispatch(call, tag, callback);
        return tag;
    }

    /**
     * Loops until its compare-and-set wins, so concurrent callers never share a tag. Example: with
     * lastTag at 1000 and the clock at 1000, the result is 1001; with the clock at 1500, it is
     * 1500. Because lastTag starts at 0, every tag is at least 1, which awaitResponse relies on to
     * remove entries.
     */
    private static long nextTag() {
        while (true) {
            long last = lastTag.get();
            long next = Math.max(System.currentTimeMillis(), last + 1);
            if (lastTag.compareAndSet(last, next))
                return next;
        }
    }

    /**
     * Returns at once; the response, or null on any failure, reaches callback on a new thread.
     */
    public void execute(ApiRequest request, ResponseCallback callback) {
        OkHttpClient reqClient = selectClient(request.getUrl());
        executeAsync(reqClient, request, callback);
    }

    /**
     * Blocks the calling thread until the call ends and returns null on any failure. Closing the
     * returned response's body is left to the caller.
     */
    public Response executeSync(ApiRequest request) {
        OkHttpClient reqClient = selectClient(request.getUrl());
        return executeOn(reqClient, request);
    }

    // requests to the own server use the client that trusts the bundled certificates
    private OkHttpClient selectClient(String url) {
        // Plain prefix match on the URL string; a null URL falls to the plain client.
        return url != null && url.startsWith(ServerUrls.pinnedServerUrl)
            ? secureClient
                : client;
    }

    /**
     * When request is null or builds no Request (no URL), nothing is sent and the callback is
     * never called.
     */
    private void executeAsync(OkHttpClient httpClient, ApiRequest request, ResponseCallback callback) {
        if (request == null)
            return;

        long tag = request.getTag();
        // Only -1 counts as unassigned here. A request made with the no-arg ApiRequest constructor
        // has tag 0, and that tag passes through unchanged.
        if (tag == -1) { // tag unassigned
            tag = nextTag();
            request.initTag(tag);
        }

        final Call call = buildCall(httpClient, request);
        if (call == null)
            return;

        pendingCalls.put(tag, call);

        dispatch(call, tag, callback);
    }

    /**
     * initTag replaces only a tag of 0 or less, so a request that already has a positive tag keeps
     * it, and the fresh tag is discarded.
     */
    private Response executeOn(OkHttpClient httpClient, ApiRequest request) {
        if (request == null)
            return null;

        request.initTag(nextTag());
        long tag = request.getTag();
        final Call call = buildCall(httpClient, request);
        if (call == null)
            return null;

        pendingCalls.put(tag, call);

        return awaitResponse(call, tag);
    }

    /**
     * Returns null when the ApiRequest has no URL; both callers treat that as nothing to send.
     */
    private Call buildCall(OkHttpClient httpClient, ApiRequest request) {
        final Request httpRequest = request.buildRequest();
        if (httpRequest == null)
            return null;

        return httpClient.newCall(httpRequest);
    }

    /**
     * Runs each call on its own new thread rather than OkHttp's async dispatcher, blocking that
     * thread in awaitResponse. The body is closed in finally after the callback returns, so a
     * callback must read the body before returning.
     */
    private void dispatch(final Call call, final long tag, final ResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = awaitResponse(call, tag);
                try {
                    if (callback != null)
                        notifyCallback(callback, response);
                } catch (Exception e) {
                    notifyCallback(callback, null);
                } finally {
                    if (response != null) {
                        ResponseBody body = response.body();
                        if (body != null) {
                            body.close();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Blocks until the call finishes. Any failure, including a cancel, yields null. The call is
     * removed from pendingCalls here whether it succeeds or fails.
     */
    private Response awaitResponse(Call call, long tag) {
        Response response = null;
        try {
            response = call.execute();
        } catch (Exception e) {

        } finally {
            // Entries with a tag of 0 or less are left in the map.
            if (tag > 0)
                pendingCalls.remove(tag);
        }
        return response;
    }

    /**
     * If the call is found, cancelling it makes its blocked execute fail, so an asynchronous
     * caller's callback receives null. An unknown or already finished tag changes nothing.
     */
    public void cancel(long tag) {
        Call pending = pendingCalls.remove(tag);
        if (pending != null) {
            pending.cancel();
        } else { // if not found, search the clients' dispatchers for a call with this tag
            // equals compares the request's tag object with the boxed long argument, so only a
            // Long tag with the same value matches.
            for (Call call : client.dispatcher().runningCalls()) {
                if (call.request().tag().equals(tag)) {
                    call.cancel();
                    return;
                }
            }
            for (Call call : secureClient.dispatcher().runningCalls()) {
                if (call.request().tag().equals(tag)) {
                    call.cancel();
                    return;
                }
            }
        }
    }

    public long uploadFile(String url, Map<String, String> headers, File file, ResponseCallback responseCallback) {
        return uploadFileWithProgress(url, headers, file, null, null, responseCallback);
    }

    public long uploadFileAs(String url, Map<String, String> headers, File file, String name, ResponseCallback responseCallback) {
        return uploadFileWithProgress(url, headers, file, name, null, responseCallback);
    }

    /**
     * Sends the file from its first byte; uploadFile and uploadFileAs reach here with no listener.
     */
    public long uploadFileWithProgress(String url, Map<String, String> headers, File file, String name
        , ProgressRequestBody.ProgressListener listener, ResponseCallback responseCallback) {
        return uploadFileRange(url, headers, file, 0, name, listener, responseCallback);
    }

    /**
     * Posts a multipart form with one part named file holding the bytes from offset to the end of
     * the file. The part's filename is name, or else the file's name, or else empty when file is
     * null. Returns the tag at once, as getWithHeaders does.
     */
    public long uploadFileRange(String url, Map<String, String> headers, File file, long offset, String name
            , ProgressRequestBody.ProgressListener listener, ResponseCallback responseCallback) {
        // This is the content type of the file part only; the request as a whole is
        // multipart/form-data because of MultipartBody.FORM.
        MediaType mediaType = MediaType.parse("multipart/x-zip; charset=utf-8");
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", name != null? name : file != null? file.getName() : ""
                            , new ProgressRequestBody(mediaType, offset, file, listener))
                .build();

        Request.Builder builder = new Request.Builder()
                .url(url);

        if (headers != null) {
            for (String key : headers.keySet()) {
                builder.addHeader(key, headers.get(key));
            }
        }

        long tag = nextTag();
        final Request request = builder
                .post(requestBody)
                .tag(tag)
                .build();

        Call call = selectClient(url)
                .newCall(request);

        pendingCalls.put(tag, call);

        dispatch(call, tag, responseCallback);
        return tag;
    }

    /**
     * Follows the same flow as uploadFileRange, but the single part holds the whole array under
     * the filename bytes and reports no progress.
     */
    public long uploadBytes(String url, Map<String, String> headers, byte[] bytes, ResponseCallback responseCallback) {
        Request.Builder builder = new Request.Builder()
                .url(url);

        if (headers != null) {
            for (String key : headers.keySet()) {
                builder.addHeader(key, headers.get(key));
            }
        }

        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", "bytes", ByteArrayRequestBody.create(bytes))
                .build();

        long tag = nextTag();
        final Request request = builder
                .post(requestBody)
                .tag(tag)
                .build();

        Call call = selectClient(url)
                .newCall(request);

        pendingCalls.put(tag, call);

        dispatch(call, tag, responseCallback);
        return tag;
    }

    /**
     * Blocking variant of uploadFileRange that takes only the URL from apiRequest; its params and
     * headers are not sent. When name is null, file must be non-null because its name is read.
     * Returns null on failure.
     */
    public Response uploadFileSync(ApiRequest apiRequest, Map<String, String> headers, File file, long offset, String name, ProgressRequestBody.ProgressListener listener) {
        // A positive tag already on apiRequest is kept, and that tag is the one stored in
        // pendingCalls.
        apiRequest.initTag(nextTag());
        long tag = apiRequest.getTag();

        MediaType mediaType = MediaType.parse("multipart/x-zip; charset=utf-8");
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", name != null? name : file.getName()
                        , new ProgressRequestBody(mediaType, offset, file, listener))
                .build();

        Request.Builder builder = new Request.Builder()
                .url(apiRequest.getUrl());

        if (headers != null) {
            for (String key : headers.keySet()) {
                builder.addHeader(key, headers.get(key));
            }
        }

        final Request request = builder
                .post(requestBody)
                .tag(tag)
                .build();

        Call call = selectClient(apiRequest.getUrl())
                .newCall(request);

        pendingCalls.put(tag, call);
        return awaitResponse(call, tag);
    }

    /**
     * Headers go first, as a name-to-values map, and only to a HeaderResponseCallback with a
     * non-null response. Errors from each step are printed and not rethrown, so a failing header
     * step still lets onResponse run.
     */
    private void notifyCallback(ResponseCallback callback, Response response) {
        try {
            if (callback instanceof HeaderResponseCallback && response != null) {
                HeaderResponseCallback rc = (HeaderResponseCallback) callback;
                rc.onHeaders(response.headers().toMultimap());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            callback.onResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
