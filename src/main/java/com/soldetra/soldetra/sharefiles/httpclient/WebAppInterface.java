package com.soldetra.soldetra.sharefiles.httpclient;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

/**
 * javascript调用androidAPP接口
 */
public class WebAppInterface {
    private Context mContext;
    private WebViewCallback webInstance;

    // Instantiate the interface and set the context
    public WebAppInterface(WebViewCallback vi, Context c) {
        webInstance = vi;
        mContext = c;
    }

    // Show a toast from the web page
    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
    }

    // show title from web page
    @JavascriptInterface
    public void updateTitle(String title) {
        // Page script calls @JavascriptInterface methods on a WebView background thread, not the
        // UI thread, so callbacks must post any UI work themselves.
        webInstance.updateTitle(title);
    }

    @JavascriptInterface
    public void updateCurrentPath(String path) {
        webInstance.updateCurrentPath(path);
    }

    @JavascriptInterface
    public void updateEditStatus(int status) {
        webInstance.updateEditStatus(status);
    }

    /**
     * Implemented by the screen that hosts the page. These methods are called off the UI thread.
     */
    public interface WebViewCallback {
        void updateTitle(String title);

        void updateCurrentPath(String path);

        void updateEditStatus(int status);
    }
}
