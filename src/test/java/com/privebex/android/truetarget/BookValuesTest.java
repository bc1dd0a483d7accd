/*
 * Checks the book-value sections of the vehicle detail screen against the stub server. It covers
 * choosing a style by drill-down, choosing equipment on the filter screen, booking out and
 * toggling an option, and which book sections a dealer's settings show and in what vertical order.
 * Each test opens a vehicle through VehicleDetailTest.inventory or signs in directly, then drives
 * the UI with its Device. It checks both the screen and the stub server's State records, which are
 * keyed by inventory id and book, such as "INV-2|kbb".
 */
package com.privebex.android.truetarget;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;

import stubserver.State;

import static com.privebex.android.truetarget.VehicleDetailTest.tapIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class BookValuesTest extends AppTest {
    /**
     * JUnit makes a new test instance per test, so each test gets a new Device and with it a fresh
     * app process.
     */
    private final Device d = new Device();

    /**
     * Reads the style label inside the section with view id book; it reads a "Select Book ..."
     * prompt until a style or equipment choice is saved.
     */
    private static String styleLabel(Device d, int book) {
        return ((TextView) d.top().findViewById(book).findViewById(R.id.section_style_select_label)).getText().toString();
    }

    @Test
    public void aStyleChosenByDrillDownGivesTheBooksValuesWhichCanThenBeBookedOut() {
        VehicleDetailTest.inventory(d, "Honda");
        assertEquals("Select Book Style", styleLabel(d, R.id.valuation_kbb));
        tapIn(d, "valuation_kbb", R.id.valuation_style_select);
        d.tap("EX");
        // Waiting on both the activity and the label means the screen has come back and reloaded
        // the choice before the server record is read.
        Vdp.until(d, () -> d.top() instanceof VehicleDetailActivity && styleLabel(d, R.id.valuation_kbb).equals("EX"));
        assertEquals("VS-CIVIC-19-EX", State.of("book_choices", "INV-2|kbb").path("style").asText());
        assertNotNull(d.top().findViewById(R.id.valuation_kbb).findViewById(R.id.section_values_view_pager));

        // The bookout button counts booked books out of four; none are booked yet.
        d.tap("Book Out (0/4)");
        tapIn(d, "Kelley Blue Book", R.id.bookout_button);
        Vdp.until(d, () -> "1".equals(State.of("book_choices", "INV-2|kbb").path("booked").asText()));
        Vdp.until(d, () -> d.find("Unbook") != null);
        // The total beside the book is read once as a "$"-and-digits string and reused as the
        // baseline for the option checks below.
        String total = bookTotal(d, "Kelley Blue Book");
        assertTrue(total, total.matches("\\$[0-9,]+"));
        d.tap("Kelley Blue Book");
        tapIn(d, "Power Moonroof", R.id.book_option_checkbox);
        // Ticking the option raises the total by its price, 200 dollars here; unticking it must
        // restore the exact original text.
        assertEquals(dollars(total) + 200, dollars(bookTotal(d, "Kelley Blue Book")));
        tapIn(d, "Power Moonroof", R.id.book_option_checkbox);
        assertEquals(total, bookTotal(d, "Kelley Blue Book"));
        d.back();
        // After one booking the button reads 1/4 on return to the detail screen.
        Vdp.until(d, () -> d.find("Book Out (1/4)") != null);
    }

    @Test
    public void equipmentChosenOnTheFilterScreenCompletesABookThatNeedsIt() {
        VehicleDetailTest.inventory(d, "Ford");
        assertEquals("Select Book Equipment", styleLabel(d, R.id.valuation_galves));
        tapIn(d, "valuation_galves", R.id.valuation_style_select);
        tapIn(d, "5.0L V8", R.id.book_option_checkbox);
        d.menu("action_save");
        Vdp.until(d, () -> d.top() instanceof VehicleDetailActivity && styleLabel(d, R.id.valuation_galves).equals("F-150"));
        assertEquals("ENG-50", State.of("book_choices", "INV-1|galves").path("engine_key").asText());
    }

    @Test
    public void onlyTheBooksTheDealerMayUseShowAndInTheOrderTheUserSet() {
        d.signIn("alice");
        d.tap("dealerName_header_slider");
        d.tap("Maple Leaf Auto");
        d.tap("settings_icon");
        d.tap("Display/Order");
        d.tap("OK");
        // Dragging one entry onto another reorders the books in the settings list; the new order
        // is checked below through layout rules.
        d.holdAndDrag(d.find("MMR"), d.find("Canadian Black Book"));
        d.back();
        d.back();
        d.tap("Appraisals");
        d.tap("2021 Subaru Outback");
        Vdp.until(d, () -> d.top() instanceof VehicleDetailActivity && d.find("mmr_data_section") != null);
        View vdp = d.top().findViewById(R.id.stub_import);
        assertEquals(View.VISIBLE, vdp.findViewById(R.id.valuation_canadian_blackbook).getVisibility());
        assertEquals(View.GONE, vdp.findViewById(R.id.valuation_blackbook).getVisibility());
        // below gives the id a section is laid out under. These two checks form a chain: the
        // bookout button sits under the pricing_report_mmr section, which sits under the Canadian
        // book section.
        assertEquals(R.id.bookout_button, below(vdp, R.id.pricing_report_mmr));
        assertEquals(R.id.pricing_report_mmr, below(vdp, R.id.valuation_canadian_blackbook));
    }

    /** The total shown beside a book on the Bookout screen. */
    private static String bookTotal(Device d, String book) {
        // Climbs the parent chain from the book's label until it reaches the row view that holds a
        // bookout_status child.
        View v = d.find(book);
        while (v.findViewById(R.id.bookout_status) == null) v = (View) v.getParent();
        return ((TextView) v.findViewById(R.id.bookout_status)).getText().toString();
    }

    private static int dollars(String price) {
        // Strips dollar signs and commas before parsing: "$12,345" becomes 12345.
        return Integer.parseInt(price.replaceAll("[$,]", ""));
    }

    private static int below(View screen, int id) {
        // Returns the BELOW rule of the view's RelativeLayout parameters, which is 0 when no such
        // rule is set.
        return ((RelativeLayout.LayoutParams) screen.findViewById(id).getLayoutParams()).getRule(RelativeLayout.BELOW);
    }
}
