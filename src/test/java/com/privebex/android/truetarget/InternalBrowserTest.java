/*
 * Opens Recall Lookup from the vehicle detail screen in the internal browser. It checks the recall
 * page is loaded for the vehicle's VIN and that the web service session cookie is set. Links are
 * then driven through the WebView's client: a normal link loads in place, and a mailto link
 * becomes an e-mail send.
 */
package com.privebex.android.truetarget;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InternalBrowserTest extends AppTest {
    @Test
    public void thePageOpensWithTheSessionCookieAndMailLinksGoToAnEmailApp() {
        Device d = new Device();
        Vdp.open(d, null, "2019 Honda Civic");
        d.tap("Recall Lookup");
        Vdp.until(d, () -> d.top() instanceof InternalBrowserActivity);
        WebView page = (WebView) d.find("web_view");
        ShadowWebView browser = shadowOf(page);
        // The VIN is passed to the recall site as its vin query parameter.
        assertEquals("https://vinrcl.safercar.gov/vin/?vin=2HGFC2F71KH598231", browser.getLastLoadedUrl());
        String cookie = CookieManager.getInstance().getCookie("https://mobile.autoportal.example/");
        // The session cookie is set for the web service host, not for the page's own host.
        assertTrue(cookie, cookie.startsWith("webservice_session="));

        // the user follows links in the page
        browser.getWebViewClient().shouldOverrideUrlLoading(page, "https://vinrcl.safercar.gov/recalls/23V123");
        assertEquals("https://vinrcl.safercar.gov/recalls/23V123", browser.getLastLoadedUrl());
        browser.getWebViewClient().shouldOverrideUrlLoading(page, "mailto:recalls@safercar.example");
        // The send is handed off some time after the link is followed, so the test settles before
        // reading the newest handed intent.
        d.settle(300);
        Intent send = d.handed.get(d.handed.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The mailto address becomes the send's recipient list.
        assertArrayEquals(new String[] {"recalls@safercar.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
