/*
 * Shows web content inside the app. The content is either an HTML string from the RESPONSE extra
 * or a page loaded from the EXTRA_URL extra, and the EXTRA_TITLE extra, when present, becomes the
 * action bar title. Before loading a URL, the web service's session cookie is copied into the
 * WebView cookie store, so the page is requested within the app's session. Links clicked on that
 * page stay in the WebView, except mailto links, which go to sendEmail.
 */
package com.privebex.android.truetarget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.privebex.android.truetarget.web.WebService;

import okhttp3.Cookie;

public class InternalBrowserActivity extends OnlineActivity {

	public static String EXTRA_URL = "EXTRA_URL";
	public static String EXTRA_TITLE = "EXTRA_TITLE";
	public static String RESPONSE = "RESPONSE";
	public String MAIL_TO_ACTION = "mailto:";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Window features must be requested before content is set, so this call comes before
    	// super.onCreate and setContentView.
    	getWindow().requestFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);
		setContentView(R.layout.internal_browser);
		Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
		setSupportActionBar(toolbar);
		enableActionBarHomeArrow();
    	WebView myWebView = (WebView) findViewById(R.id.web_view);
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);

		myWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The chrome client reports progress as 0 to 100, while Activity.setProgress
				// expects 0 to 10000. For example, 45 becomes 4500.
				InternalBrowserActivity.this.setProgress(progress*100);
			}
		});
        String url = getIntent().getStringExtra(EXTRA_URL);
        String response = getIntent().getStringExtra(RESPONSE);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
		//load html from server response
		if(response != null) {
			if (title != null) {
				setActionBarTitle(title);
			}
			myWebView.loadDataWithBaseURL(null,response, "text/html", "UTF-8",null);
		}
        //load url from server response or from some other location
        if(url != null) {
            Cookie cookie = WebService.getInstance(getApplicationContext()).getSessionCookie();
            if(cookie!= null){
                // The cookie is stored as name=value; under the cookie's own domain. For example,
                // a cookie s with value 1 becomes "s=1;".
                String cookieString = String.format("%s=%s;", cookie.name(), cookie.value());
                CookieManager.getInstance().setCookie(cookie.domain(), cookieString);
            }
            if (title != null) {
    			setActionBarTitle(title);
    		}
            // This client is installed only on the URL path; HTML loaded from RESPONSE keeps the
            // WebView's default link handling.
            myWebView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView webview, String href) {
                	// For mailto links the prefix is stripped before calling sendEmail; for
                	// example, "mailto:x" becomes "x". Every other link loads in this same
                	// WebView. Returning true means the WebView never handles the navigation
                	// itself.
                	if (href.startsWith(MAIL_TO_ACTION)) {
                		sendEmail(href.replaceFirst(MAIL_TO_ACTION, ""), null);	
                	} else {
                		webview.loadUrl(href);
                	}
                    
                    return true;
                }
            });
            myWebView.loadUrl(url);
        }
    }

    @Override
    protected View inflateBinding(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.internal_browser, null);
    }

    @Override
    public boolean enableHomeIconActionBack() {
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
