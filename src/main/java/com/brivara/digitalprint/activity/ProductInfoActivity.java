/*
 * Shows a web page inside the shared title bar, taking its title and address from the intent
 * extras, with JavaScript on; back closes the screen.
 */
package com.brivara.digitalprint.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivara.digitalprint.R;

/**
 * 类描述：产品/推广详情页面，extras productTitle 为标题，productUrl 为要打开的网页
 */
public class ProductInfoActivity extends BaseActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(R.layout.activity_productinfo);
        setTitle(getIntent().getStringExtra("productTitle"));
        setBackRelativeLayoutVisibility(true);

        WebView webView = (WebView) findViewById(R.id.webView_activityProductInfo);
        // JavaScript stays enabled for every page reached from the first one, since the client
        // keeps navigation in this view.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links followed on the page stay inside this screen.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("productUrl"));
    }

    /**
     * Overridden because the base back hook does nothing.
     */
    @Override
    public void backToParent(View view) {
        finish();
    }
}
