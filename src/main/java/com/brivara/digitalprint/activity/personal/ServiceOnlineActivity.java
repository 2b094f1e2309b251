/*
 * Displays an online customer-service page in a WebView with JavaScript enabled, all set up in
 * onCreate. Telephone links are handed to the system through an ACTION_VIEW intent, so the dialer
 * or another matching app handles them.
 */
package com.brivara.digitalprint.activity.personal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.BaseActivity;

public class ServiceOnlineActivity extends BaseActivity {
    public static final String TAG = ServiceOnlineActivity.class.getSimpleName();

    private WebView     mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(R.layout.activity_serviceonline);
        setTitle("在线客服");

        mWebView = (WebView) findViewById(R.id.webView_activityServiceOnline);
        WebSettings settings = mWebView.getSettings();
        // The SetJavaScriptEnabled lint warning is suppressed on onCreate because of this call.
        settings.setJavaScriptEnabled(true);
        mWebView.loadUrl("https://support.example/print/kf.html");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only phone links leave the page; all other navigation is blocked
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                    startActivity(intent);
                }
                // Returning true for every URL, tel: ones included, stops the WebView from loading
                // them itself, so links in the page never navigate it.
                return true;
            }
        });

        // Shows the back area, whose handler backToParent simply finishes the activity.
        setBackRelativeLayoutVisibility(true);
    }

    @Override
    public void backToParent(View view){
        finish();
    }
}
