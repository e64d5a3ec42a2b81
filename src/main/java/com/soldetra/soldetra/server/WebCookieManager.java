/*
 * Joins three cookie APIs: java.net's CookieHandler, OkHttp's CookieJar and Android WebView's
 * CookieManager. The WebView store is where cookies are read back from. Writes through put go to
 * both the in-memory java.net store and WebView. Reads through get and loadForRequest ask only
 * WebView. OkHttp's saveFromResponse turns cookies into Set-Cookie header strings and routes them
 * through put. The singleton clears WebView cookies when it is first created, and enable()
 * installs it as the process-wide CookieHandler.
 */
package com.soldetra.soldetra.server;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.ValueCallback;

import com.soldetra.soldetra.utils.DeviceUtils;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class WebCookieManager extends CookieManager implements CookieJar {

    private static WebCookieManager instance;

    private final boolean enabled = false;
    private android.webkit.CookieManager webViewCookieManager;
    private final String TAG = getClass().getName();
    private final String SET_COOKIE = "Set-Cookie";
    private final String SET_COOKIE2 = "Set-Cookie2";

    public static synchronized WebCookieManager getInstance() {
        if (instance == null) {
            instance = new WebCookieManager();
        }
        return instance;
    }

    /**
     * The null store reaches super as null, so java.net.CookieManager uses its own in-memory
     * store. ACCEPT_ALL takes cookies from any host.
     */
    private WebCookieManager() { this(null, CookiePolicy.ACCEPT_ALL); }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private WebCookieManager(CookieStore store, CookiePolicy policy) {
        super(null, policy);

        webViewCookieManager = android.webkit.CookieManager.getInstance();
        try {
            int Vint = DeviceUtils.getSdkInt();
            if(Vint >= 21) {
                // removeAllCookies needs API 21, hence the check. Cookies saved by earlier runs
                // are wiped when the singleton is first built, and the callback's result is
                // ignored.
                webViewCookieManager.removeAllCookies(new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object value) {
                        b((Boolean) value);
                    }

                    public void b(Boolean Value) {

                    }
                });
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void enable() {
        try {
            // If this lookup or setDefault throws, the error is printed and the default
            // CookieHandler is left as it was.
            Class.forName("java.net.CookieHandler");
            CookieHandler.setDefault(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            int Vint = DeviceUtils.getSdkInt();
            // WebView cookie acceptance is switched on only when the reported SDK level is above
            // 17.
            if(Vint > 17)
                webViewCookieManager.setAcceptCookie(true);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getCookie(String url) {
        return webViewCookieManager.getCookie(url);
    }

    public void setCookie(String url, String cookieStr) {
        try {
            URL tempURL = new URL(url);
            String[] cookieArr = cookieStr.split("=", 2);
            String cookiePath = tempURL.getPath().isEmpty() ? "/" : tempURL.getPath();
            Cookie u9Cookie = new Cookie.Builder().domain(tempURL.getHost()).path(cookiePath).secure().httpOnly().name(cookieArr[0]).value(cookieArr[1]).build();
            webViewCookieManager.setCookie(url, u9Cookie.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        // Stored in the java.net store first, then each Set-Cookie or Set-Cookie2 value is copied
        // into WebView for the same URL.
        super.put(uri, responseHeaders);

        String url = uri.toString();
        for (String headerKey : responseHeaders.keySet()) {
            // Header maps from HttpURLConnection use a null key for the status line.
            if (headerKey == null)
                continue;
            if (headerKey.equalsIgnoreCase(SET_COOKIE) || headerKey.equalsIgnoreCase(SET_COOKIE2)) {
                for (String headerValue : responseHeaders.get(headerKey)) {
                    webViewCookieManager.setCookie(url, headerValue);
                }
            }
        }
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
        // The result from super is discarded. Only WebView's cookie string is returned, as a
        // single "Cookie" header, and the map is empty when WebView has none.
        super.get(uri, requestHeaders);
        String url = uri.toString();
        Map<String, List<String>> stringListMap = new HashMap<String, List<String>>();
        String cookie = webViewCookieManager.getCookie(url);
        if (cookie != null) {
            stringListMap.put("Cookie", Arrays.asList(cookie));
        }

        return stringListMap;
    }

    @Override
    public CookieStore getCookieStore() {
        return super.getCookieStore();
    }

    @Override
    public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
        Map<String, List<String>> responseHeaders = null;
        List<String> cookies = null;
        responseHeaders = new HashMap<>();
        cookies = new ArrayList<String>();

        for (int i = 0 ; i < list.size() ; i++) {
            cookies.add(list.get(i).toString());
        }

        responseHeaders.put("Set-Cookie", cookies);

        try {
            put(httpUrl.uri(), responseHeaders);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl httpUrl) {
        String[] cookieArr;
        List<Cookie> list = new LinkedList<>();
        String cookies = null;
        String url = httpUrl.uri().toString();
        httpUrl.host();
        cookies = webViewCookieManager.getCookie(url);
        if(cookies == null) return list;
        try {
            // "a=1; b=2" gives two cookies scoped to the request host. A pair without "=" throws
            // and stops parsing, and the cookies built before it are still returned.
            for (String cookiePair : cookies.split("; ")) {
                cookieArr = cookiePair.split("=", 2);
                Cookie u9Cookie = new Cookie.Builder().name(cookieArr[0]).value(cookieArr[1]).domain(httpUrl.host()).build();
                list.add(u9Cookie);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return list;
    }
}
