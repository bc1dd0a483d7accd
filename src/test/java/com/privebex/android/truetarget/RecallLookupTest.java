/*
 * Checks that the Recall Lookup action on a vehicle's detail screen opens the in-app browser on
 * the recall page for that vehicle's VIN.
 */
package com.privebex.android.truetarget;

import android.webkit.WebView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RecallLookupTest extends AppTest {
    @Test
    public void theRecallLookupOpensTheRecallPageOfTheVinInTheInAppBrowser() {
        Device d = new Device();
        Vdp.open(d, null, "2019 Honda Civic");
        d.tap("Recall Lookup");
        // Waits for the browser activity. The assertion then reads the URL given to its WebView,
        // which carries the VIN as its vin query parameter.
        Vdp.until(d, () -> d.top() instanceof InternalBrowserActivity);
        // the page itself is not fetched here: the browser view is asked for the address
        assertEquals("https://vinrcl.safercar.gov/vin/?vin=2HGFC2F71KH598231",
                shadowOf((WebView) d.top().findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
