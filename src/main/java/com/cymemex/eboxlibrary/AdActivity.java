/*
 * start passes the IAdItem as the only extra. onCreate reads it back, uses its title, expands its
 * address through CommonBase.formatAdUrl and loads it with JavaScript on. The back key walks the
 * page history first.
 */
package com.cymemex.eboxlibrary;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrolia.xintent.XIntent;

/**
 * An ad's page: its title and its web address, with the app's placeholders filled in.
 */
public class AdActivity extends BaseActivity {
    WebView webView;

    public static void start(Context context, IAdItem adItem) {
        XIntent.startActivity(context, AdActivity.class, adItem);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_page_layout);
        IAdItem adItem = XIntent.readSerializableExtra(this, IAdItem.class);
        setTitle(adItem.getTitle());
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(CommonBase.formatAdUrl(context, adItem.getAdUrl()));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
