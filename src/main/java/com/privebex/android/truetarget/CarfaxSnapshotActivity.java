/*
 * Shows a vehicle history snapshot in a WebView. The key passed in the intent is written into a
 * data attribute of a small HTML page, and that page loads an external embed script. JavaScript
 * and DOM storage are turned on, caching is off, and the page starts zoomed out with pinch zoom.
 * The back key steps through the WebView's history before it finishes the screen, while the up
 * arrow finishes at once.
 */
package com.privebex.android.truetarget;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

public class CarfaxSnapshotActivity extends OnlineActivity {

    private WebView webView;
    /**
     * Intent extra name under which callers pass the snapshot key.
     */
    public static final String CARFAX_SNAPSHOT_KEY = "snapshotkey";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.internal_browser);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.custom_toolbar);

        setSupportActionBar(myToolbar);
        enableActionBarHomeArrow();

        webView = (WebView) findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);//Needed for zoom gesture on web content
        webSettings.setDisplayZoomControls(false);//Hides the +/- zoom buttons
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // A scale of 1 is the smallest allowed; together with overview mode and a wide viewport,
        // the page opens zoomed out to fit its width.
        webView.setInitialScale(1);
        webView.setWebChromeClient(new WebChromeClient());
        String snapshotkey = getIntent().getStringExtra(CARFAX_SNAPSHOT_KEY);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        webView.setWebViewClient(new WebViewClient());
        loadSnapShot(snapshotkey);
    }

    @Override
    protected View inflateBinding(final LayoutInflater inflater) {
        return inflater.inflate(R.layout.internal_browser, null);
    }

    /**
     * String.valueOf turns a missing key into the text "null", and htmlEncode escapes quotes and
     * angle brackets, so the key stays inside the attribute value.
     */
    private void loadSnapShot(String snapshotkey){
        String html = "<html>"
                + "\n"
                + "<body>"
                + "\n"
                + "<div data-snapshotkey=\"" + TextUtils.htmlEncode(String.valueOf(snapshotkey)) + "\" class=\"carfax-dealer-snapshot-embedded\">"
                + "\n"
                + "   <meta name=\"viewport\" content=\"width=335\">"
                + "\n"
                + "   <script type=\"text/javascript\" src=\"https://snapshot.carfax.com/latest/dealer-snapshot.js\"></script>"
                + "\n"
                + "</body>"
                + "\n"
                + "</html>";
        // Clears the history so the back handling in onKeyDown starts from this page.
        webView.loadData(html, "text/html", "utf-8");
        webView.clearHistory();
    }

    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        // Only the key-down of back is taken over; every other key goes to the default handling.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public boolean enableHomeIconActionBack() {
        return true;
    }
}
