package com.soldetra.soldetra.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.soldetra.u9disk.R;
import com.soldetra.soldetra.ui.me.NewTutorialActivity;

public class FAQActivity extends MyBaseFragmentActivity implements View.OnClickListener {

    WebView webFaq;
    private SwipeRefreshLayout swipeRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_page_faq);
        initViews();
    }

    private void initViews() {
        bindClick(R.id.btn_back);
        bindClick(R.id.btn_bug_report);
        findViewById(R.id.btn_new_tutorial).setOnClickListener(this);
        webFaq = (WebView) findView(R.id.web_faq);
        // Loads a page bundled in the APK assets, so no network is needed.
        webFaq.loadUrl("file:///android_asset/index.html");
        webFaq.setWebViewClient(new FaqWebViewClient());
        swipeRefresh = (SwipeRefreshLayout) findView(R.id.swipe_refresh_web);
        swipeRefresh.setColorSchemeResources(R.color.color_primary);
        swipeRefresh.setOnRefreshListener(new RefreshListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_bug_report:
                showBugReportDialog();
                break;
            case R.id.btn_new_tutorial:
                openNewTutorial();
                break;
            default:
                break;
        }
    }

    private void openNewTutorial() {
        startActivity(new Intent(FAQActivity.this, NewTutorialActivity.class));
    }

    private void showBugReportDialog() {
        final Dialog dlg = new Dialog(FAQActivity.this, R.style.u9_dialog);
        LayoutInflater inflater = this.getLayoutInflater();

        View view = inflater.inflate(R.layout.setting_alert_bug_report, null);
        final EditText bugEdit = (EditText) view.findViewById(R.id.bugEdit);
        final TextView okButton = (TextView) view.findViewById(R.id.okButton);
        TextView cancelButton = (TextView) view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new FaqBugDialogCancelListener(this, dlg));
        okButton.setOnClickListener(new FaqBugDialogOkListener(this, bugEdit, dlg));
        dlg.setContentView(view);
        dlg.show();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView history first. The screen only closes when there is no
        // page to go back to.
        if (webFaq != null && webFaq.canGoBack()) {
            webFaq.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private class FaqWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The page load starts before swipeRefresh is assigned, so the first onPageFinished
            // can arrive while it is still null.
            if (swipeRefresh != null) {
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        }
    }
}
