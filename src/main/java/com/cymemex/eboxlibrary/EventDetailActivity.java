/*
 * Displays one EboxEvent's page in a JavaScript-enabled WebView, titled with the event's title.
 * The event arrives as a serializable intent extra, which start puts there.
 */
package com.cymemex.eboxlibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import com.garrolia.xintent.XIntent;
import com.cymemex.eboxlibrary.data.EboxEvent;

public class EventDetailActivity extends BaseActivity {
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        EboxEvent event = XIntent.readSerializableExtra(this, EboxEvent.class);
        setTitle(event.getTitle());
        String url = event.getUrl();
        // The braces are escaped because replaceAll takes a regex, so each literal {appid} and
        // {uuid} placeholder is swapped for the app id string and the signer's uuid.
        url = url.replaceAll("\\{appid\\}", getString(R.string.appid));
        url = url.replaceAll("\\{uuid\\}", signUtil.getUuid());
        webView.loadUrl(url);
    }

    public static void start(Context context, EboxEvent event) {
        XIntent.startActivity(context, EventDetailActivity.class, event);
    }
}
