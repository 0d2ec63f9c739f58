package com.evsalin;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page in the HTML extra, with the TITLE extra as its title.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);

        setTitle(getIntent().getStringExtra("TITLE"));
        // The HTML is passed as text, not fetched from a URL, so it loads with no base URL and no
        // history URL.
        webView.loadDataWithBaseURL(null, getIntent().getStringExtra("HTML"), "text/html", "UTF-8", null);
    }
}
