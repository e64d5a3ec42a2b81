/*
 * Shows the agreement page bundled in the app's assets in a WebView, and gives the close button a
 * CloseClickListener built with this activity.
 */
package com.soldetra.soldetra.ui.splash;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.soldetra.u9disk.R;

public class UserAgreementActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        initViews();
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.wv_agreement);
        webView.loadUrl("file:///android_asset/agreement.html");

        findViewById(R.id.btn_close).setOnClickListener(new CloseClickListener(this));
    }
}
