package com.brivara.digitalprint.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivara.digitalprint.R;

/**
 * 类描述：产品/推广详情页面，extras productTitle 为标题，productUrl 为要打开的网页
 */
public class ProductInfoActivity extends BaseActivity {
    public static final String TAG = ProductInfoActivity.class.getSimpleName();

    private WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(R.layout.activity_productinfo);

        Intent intent = getIntent();
        String productTitle = intent.getStringExtra("productTitle");
        String productUrl = intent.getStringExtra("productUrl");
        setTitle(productTitle == null ? "" : productTitle);
        setBackRelativeLayoutVisibility(true);

        mWebView = (WebView) findViewById(R.id.webView_activityProductInfo);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Links followed on the page stay inside this screen.
        mWebView.setWebViewClient(new WebViewClient());
        if (productUrl != null && !productUrl.equals("")) {
            mWebView.loadUrl(productUrl);
        }
    }

    @Override
    public void backToParent(View view) {
        finish();
    }
}
