/*
 * Activity that wraps a single WebView. onCreate sets up the action bar and the title, then
 * configures the WebView and loads the URL from the intent. onKeyDown and onOptionsItemSelected
 * both rely on the webView field that onCreate sets.
 */
package com.zenlanex.chain.tac03449;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenlanex.chain.tac03449.common.SharedData;

/**
 * アプリ内ブラウザ: shows the page couponland_url under the title browser_title (links of the
 * kind uplink-browser:?type=inner). Its links stay inside; Back walks its history, then closes it.
 */
public class InnerWebViewActivity extends Activity {

    private WebView webView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setLogo(R.drawable.arrow_header);
        }
        setTitle(getIntent().getStringExtra("browser_title"));

        setContentView(R.layout.webview);
        webView = (WebView) findViewById(R.id.webView);
        // Without a client of its own, a tapped link would leave the WebView for an external
        // browser.
        webView.setWebViewClient(new WebViewClient());
        // JavaScript and DOM storage are turned on for pages that rely on scripts and web storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The default user agent is replaced by the one SharedData builds for this context.
        webView.getSettings().setUserAgentString(SharedData.getUA(this));
        // The page's viewport meta tag is honoured, and zoom works by pinch only because the
        // on-screen controls are hidden.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.loadUrl(getIntent().getStringExtra("couponland_url"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is taken only while there is history; otherwise the default handling runs and
        // finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the screen; the super call still runs and its result is
            // returned.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
