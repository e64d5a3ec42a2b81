/*
 * Opens a page given by the caller under a caller-supplied title. start packs the title and URL
 * into the intent as extras. onCreate reads them back to build a WebpageViewModel and binds that
 * model and the activity to the data-bound layout. It then hands the bound WebView to the view
 * model, which loads the URL.
 */
package com.soldetra.soldetra.ui.webpage;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.soldetra.soldetra.ActivityWebpageBinding;
import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.MyBaseFragmentActivity;

public class WebpageActivity extends MyBaseFragmentActivity  {

    private ActivityWebpageBinding binding;

    private WebpageViewModel viewModel;

    /**
     * The extra keys "Title" and "Url" must match the ones read back in onCreate.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, WebpageActivity.class);
        intent.putExtra("Title", title);
        intent.putExtra("Url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent() != null) {
            String title = getIntent().getStringExtra("Title");
            String url = getIntent().getStringExtra("Url");
            viewModel = new WebpageViewModel(title, url);
        }

        binding = DataBindingUtil.setContentView(this, R.layout.activity_webpage);
        binding.setViewModel(viewModel);
        binding.setActivity(this);

        viewModel.setupWebView(binding.webView);

        setupToolbar();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void setupToolbar() {
        // Tints the pull-to-refresh indicator with the primary color.
        binding.refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.color_primary));
    }
}
