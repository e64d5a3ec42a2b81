/*
 * Activity form of the agreement screen: it loads the same asset page into its WebView and
 * finishes when the back button is tapped.
 */
package com.soldetra.soldetra.ui.webpage;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;

import com.soldetra.soldetra.R;

/**
 * 用户协议界面
 */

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

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to the screen that launched this one; the WebView is not
                // stepped back through its own history first.
                finish();
            }
        });
    }
}
