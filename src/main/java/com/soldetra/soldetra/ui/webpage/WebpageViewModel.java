/*
 * Holds the title and URL for the web page screen and exposes a loading flag to data binding.
 * setupWebView must run first: it configures the WebView, installs the inner client and starts the
 * load. reloadPage sets loading to true, and the client's onPageFinished sets it back to false.
 * Each change is followed by a property-change notification so that bound views refresh.
 */
package com.soldetra.soldetra.ui.webpage;

import android.databinding.BaseObservable;
import android.graphics.Bitmap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebpageViewModel extends BaseObservable {

    private String title;
    private String url;
    /**
     * Updated by the client each time a page starts loading, so it follows redirects and link
     * navigation rather than the initial url.
     */
    private String currentUrl;

    private WebViewClient webViewClient;

    private boolean loading = false;

    public String getTitle() {
        return title;
    }

    public boolean isLoading() {
        return loading;
    }

    public WebpageViewModel(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public void setupWebView(WebView webView) {
        webViewClient = new WebpageViewClient();

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.setWebViewClient(webViewClient);
        webView.loadUrl(url);
    }

    public void reloadPage(WebView webView) {
        webView.reload();
        loading = true;
        notifyPropertyChanged(51);
    }

    private class WebpageViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            currentUrl = url;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            loading = false;
            notifyPropertyChanged(51);
        }
    }
}
