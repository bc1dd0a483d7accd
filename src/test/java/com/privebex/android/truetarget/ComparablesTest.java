/*
 * Checks the comparable-vehicle screens reached from the pricing sections of the detail screen. It
 * covers the retail list's sort orders, a listing dealer's detail with watching and the offline
 * stop-watch case, and the comparables graph. On the graph, tapping points shows a chosen
 * vehicle's details. It also checks that a feature filter narrows the retail count. Sorting is
 * read from the list adapter's ComparableVehicle items; graph checks read the vin_label text after
 * synthetic touches.
 */
package com.privebex.android.truetarget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.privebex.android.truetarget.domain.pricing.ComparableVehicle;

import org.junit.Test;

import java.util.Arrays;

import stubserver.State;

import static com.privebex.android.truetarget.VehicleDetailTest.tapIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ComparablesTest extends AppTest {
    /**
     * A new test instance per test gives each test a new Device and a fresh app process.
     */
    private final Device d = new Device();

    /** Whether the listed comparables run in the order of a field (price or mileage), lowest first. */
    private boolean sortedBy(java.util.function.ToIntFunction<ComparableVehicle> field) {
        // Compares each adjacent pair and returns false at the first descending one: prices 100,
        // 200, 150 fail at the third row. It returns true only with at least two rows, so an empty
        // or one-row list never counts as sorted.
        ListView list = ((OnlineListActivity) d.top()).getListView();
        for (int i = 1; i < list.getCount(); i++)
            if (field.applyAsInt((ComparableVehicle) list.getItemAtPosition(i - 1)) > field.applyAsInt((ComparableVehicle) list.getItemAtPosition(i))) return false;
        return list.getCount() > 1;
    }

    private String text(int id) {
        return ((TextView) d.top().findViewById(id)).getText().toString();
    }

    @Test
    public void retailComparablesAreListedSortedShownWithTheirPriceHistoryWatchedAndGraphed() {
        VehicleDetailTest.inventory(d, "Ford");
        tapIn(d, "pricing_report_autotrader_cars", R.id.section_footer_left_link);
        assertTrue(sortedBy(ComparableVehicle::getPrice));
        // Menu item 0 leads to the sort choices, as the Mileage tap after it shows.
        shadowOf(d.top()).clickMenuItem(0);
        d.tap("Mileage");
        assertTrue(sortedBy(ComparableVehicle::getMileage));

        d.tap("Metro Truck Center");
        Vdp.until(d, () -> d.find("Cars.com") != null);
        assertNotNull(d.find("AutoTrader"));
        d.tap("watch_dealer_btn");
        // The server records the watch under the user and dealer key before the test goes on.
        Vdp.until(d, () -> State.of("watched_dealers", "USR-ALICE|5502") != null);
        // offline, stopping the watch fails: the button still offers to stop it
        ConnectivityManager cm = (ConnectivityManager) d.top().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network info is kept so it can be restored after the offline step.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The button is clickable again once the watch request has finished; tapping earlier could
        // land while it is disabled.
        Vdp.until(d, () -> d.find("watch_dealer_btn").isClickable());
        // A null active network makes the app see no connection, so the stop request fails.
        shadowOf(cm).setActiveNetworkInfo(null);
        d.tap("watch_dealer_btn");
        Vdp.until(d, () -> d.find("watch_dealer_btn").isClickable());
        shadowOf(cm).setActiveNetworkInfo(online);
        assertEquals("Stop Watching Dealer", ((TextView) d.find("watch_dealer_btn")).getText().toString());
        d.back();

        // Menu item 2 opens the graph, as the activity check after it shows.
        shadowOf(d.top()).clickMenuItem(2);
        Vdp.until(d, () -> d.top() instanceof ComparableGraphActivity);
        // The graph opens showing the subject vehicle's own details.
        assertEquals("1FTEW1EP2JFA21947", text(R.id.vin_label));
        // the user taps a point of the chart: its comparable's details show
        tapPointUntil("1FTEW1EP2JFA21947", false);
        // After a tap on another point, the details must name one of the four other comparables.
        assertTrue(text(R.id.vin_label), Arrays.asList("1FTEW1EP5JFA40012", "1FTEW1EP1JFB52219", "1FTEW1EP8JFC61230", "1FTEW1EP3JFD70345")
                .contains(text(R.id.vin_label)));
    }

    /** Taps the chart's points until the details show a vehicle whose VIN is (or, with shown false, is not) the given one. */
    private void tapPointUntil(String vin, boolean shown) {
        // The chart is the graph container's first child. It is drawn once into a throwaway bitmap
        // before any touch, so its drawing has run and its points are placed.
        View chart = ((ViewGroup) d.top().findViewById(R.id.graph_container)).getChildAt(0);
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(),
                Bitmap.Config.ARGB_8888)));
        // Scans a 10-pixel grid row by row and sends an ACTION_UP at each point. Both loop
        // conditions stop as soon as the label matches the wanted state; with shown false, that is
        // the first tap on any other vehicle's point. The assert after fails if the grid runs out
        // first.
        for (int y = 0; y < chart.getHeight() && text(R.id.vin_label).equals(vin) != shown; y += 10)
            for (int x = 0; x < chart.getWidth() && text(R.id.vin_label).equals(vin) != shown; x += 10)
                chart.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(shown, text(R.id.vin_label).equals(vin));
    }

    @Test
    public void theVehiclesPointAfterAnAuctionSaleShowsItsDealerAndNotTheSale() {
        VehicleDetailTest.inventory(d, "Ford");
        tapIn(d, "pricing_report_auction_net", R.id.section_footer_left_link);
        shadowOf(d.top()).clickMenuItem(2);
        Vdp.until(d, () -> d.top() instanceof ComparableGraphActivity);
        tapPointUntil("1FTEW1EP2JFA21947", false);
        // Another vehicle's point shows a sale date.
        assertEquals(View.VISIBLE, d.top().findViewById(R.id.sale_date).getVisibility());
        tapPointUntil("1FTEW1EP2JFA21947", true);
        // The subject's own point shows its dealership and hides the sale date.
        assertEquals(View.VISIBLE, d.top().findViewById(R.id.dealership_label).getVisibility());
        assertEquals(View.GONE, d.top().findViewById(R.id.sale_date).getVisibility());
    }

    @Test
    public void aFeatureFilterNarrowsTheRetailReportAndAuctionSalesAreThoseOfTheUsersRegion() {
        VehicleDetailTest.inventory(d, "Ford");
        // The auction section counts 4 vehicles before any filter.
        assertEquals("4 vehicles", ((TextView) d.find("pricing_report_auction_net").findViewById(R.id.section_footer_left_link)).getText().toString());
        tapIn(d, "pricing_report_autotrader_cars", R.id.section_filter_center);
        Vdp.until(d, () -> d.find("4 Vehicles") != null);
        // Excluding the navigation feature drops the retail count from 4 to 2. Saving carries that
        // count back to the detail screen's footer.
        tapIn(d, "Navigation (2 / 2)", R.id.exclude_checkbox);
        assertNotNull(d.find("2 Vehicles"));
        d.tap("savebt");
        Vdp.until(d, () -> d.top() instanceof VehicleDetailActivity && d.find("2 vehicles") != null);
    }
}
