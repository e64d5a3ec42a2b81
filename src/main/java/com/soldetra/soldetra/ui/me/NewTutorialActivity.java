/*
 * Shows a bundled HTML tutorial in a WebView with JavaScript enabled, locked to portrait, with a
 * back button that finishes the screen.
 */
package com.soldetra.soldetra.ui.me;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.soldetra.u9disk.R;

public class NewTutorialActivity extends AppCompatActivity implements View.OnClickListener {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is fixed to portrait before the superclass setup and the layout run.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_tutorial);
        webView = (WebView) findViewById(R.id.wv_new_tutorial);
        webView.loadUrl("file:///android_asset/new_tutorial.html");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // A wide viewport together with overview mode makes the WebView honour the page's viewport
        // and zoom out to fit the content width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
