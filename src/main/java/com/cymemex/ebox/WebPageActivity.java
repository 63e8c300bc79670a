/*
 * start puts the title and url into the intent as positional extras. onCreate reads them back by
 * index 0 and 1, with "" when one is absent, and loads the url in a WebView with JavaScript on.
 * The back key walks the page history before it leaves the screen.
 */
package com.cymemex.ebox;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cymemex.ebox.util.IBaseActivity;
import com.garrolia.xintent.XIntent;

/**
 * A web page under a title; the two come as the intent's first and second extras.
 */
public class WebPageActivity extends IBaseActivity {
    WebView webView;

    public static void start(Context context, String title, String url) {
        XIntent.startActivity(context, WebPageActivity.class, title, url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_page_layout);
        setTitle(XIntent.readSerializableExtra(this, String.class, 0, ""));
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(XIntent.readSerializableExtra(this, String.class, 1, ""));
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
