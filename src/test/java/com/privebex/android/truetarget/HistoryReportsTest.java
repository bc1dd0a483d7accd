/*
 * Runs vehicle history reports from the vehicle detail screen and checks what each one shows.
 * CARFAX and CarProof run on the dealer's accounts, a CARFAX sign-in comes back to the same
 * vehicle, and AutoCheck reports results or tells when none exist. Server side effects are read
 * through the stub server's State. Vdp.until polls until each screen or view appears.
 */
package com.privebex.android.truetarget;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HistoryReportsTest extends AppTest {
    /**
     * A new Device comes with each test, because JUnit builds a fresh instance of the class for
     * every test method.
     */
    private final Device d = new Device();

    /**
     * Starts at the view showing text and climbs through its parents until one contains a view
     * with id, then returns that view. This picks the id inside the same row as the text, for
     * lists where every row has a view with that id.
     */
    private View inRow(String text, int id) {
        View v = d.find(text);
        while (v.findViewById(id) == null) v = (View) v.getParent();
        return v.findViewById(id);
    }

    @Test
    public void carfaxAndCarProofReportsAreRunOnTheDealersAccountsAndShown() {
        Vdp.open(d, "Maple Leaf Auto", "2021 Subaru Outback");
        // This dealer's screen has no Other History Reports entry.
        assertNull(d.find("Other History Reports"));
        d.tap("Run CARFAX");
        Vdp.until(d, () -> d.find("1-Owner") != null);
        d.tap("1-Owner");
        Vdp.until(d, () -> d.top() instanceof CarfaxSummaryActivity && d.find("No accidents reported") != null);
        d.back();

        d.tap("carproof_prompt");
        Vdp.until(d, () -> d.top() instanceof CarProofReportSelectionActivity);
        d.tap("Claims");
        // The check image in the Claims row turns visible once the report has run.
        Vdp.until(d, () -> inRow("Claims", R.id.car_proof_check_image).getVisibility() == View.VISIBLE);
        // The stub server records each run under a key made of dealer, VIN and report type joined
        // by bars.
        assertNotNull(State.of("history_runs", "DLR-CA-1|4S4BTACCXM3104412|carproof4"));
        d.tap("Claims");
        Vdp.until(d, () -> d.top() instanceof InternalBrowserActivity);
        // Tapping a report that has already run opens its page for this VIN in the internal
        // browser.
        assertTrue(d.top().getIntent().getStringExtra(InternalBrowserActivity.EXTRA_URL).endsWith("/reports/carproof4/4S4BTACCXM3104412"));
    }

    @Test
    public void theCarfaxSignInComesBackToTheVehicleWhoseReportIsThenBoughtAndAutoCheckIsRun() {
        Vdp.open(d, null, "2019 Honda Civic");
        d.tap("Sign in to CARFAX");
        // The state query parameter of the sign-in page last opened is echoed back in the app link
        // below, so the app can tie the returned code to its sign-in request.
        Uri page = Uri.parse(d.browsed.get(d.browsed.size() - 1));
        // the Carfax sign-in page sends the browser back to the app
        d.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("inventoryplusmobileandroidcarfax://host?code=CF-7&state=" + page.getQueryParameter("state")))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        // The app link must reopen the vehicle detail screen, now offering the purchase.
        Vdp.until(d, () -> d.top() instanceof VehicleDetailActivity && d.find("purchase") != null);
        d.tap("purchase");
        Vdp.until(d, () -> d.find("2 Owners") != null);
        assertNotNull(d.find("7 Service Records"));
        d.tap("pillar_data_view");
        // The pillar view opens with the snapshot key of the purchased report.
        assertEquals("SNAP-2HGFC2F71KH598231", d.top().getIntent().getStringExtra("snapshotkey"));
        d.back();

        d.tap("Other History Reports");
        d.tap("autoCheckRunBtn");
        Vdp.until(d, () -> d.find("autoCheckDetailView") != null);
        assertEquals("88", Vdp.text(d.top(), R.id.scoreAutocheck));
        assertEquals("2", Vdp.text(d.top(), R.id.calcedOwners));
    }

    @Test
    public void autoCheckTellsWhenAVinHasNoHistory() {
        Vdp.open(d, null, "2018 Ford F-150");
        d.tap("Other History Reports");
        d.tap("autoCheckRunBtn");
        Vdp.until(d, () -> d.find("alert_text") != null);
        // An empty AutoCheck result shows this alert with the VIN, and closing it leaves the run
        // button in place.
        assertEquals("No autocheck history was found for VIN 1FTEW1EP4JFB33018.", ((TextView) d.find("alert_text")).getText().toString());
        d.tap("custom_alert_positive_btn");
        assertNotNull(d.find("autoCheckRunBtn"));
    }
}
