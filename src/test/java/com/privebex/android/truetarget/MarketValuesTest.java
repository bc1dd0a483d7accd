/*
 * Opens vehicle detail screens and checks market values and stocking scores. For the Civic it
 * changes the MMR trim and region, confirms both are stored on the stub server under the
 * appraisal's key, and checks the adjusted price moves with the region. The dealer and market
 * score blocks are then read. A Maple Leaf Auto vehicle shows the legacy score with its stock
 * target and Group Needs status.
 */
package com.privebex.android.truetarget;

import android.widget.TextView;

import org.junit.Test;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** MMR values and the stocking scores (TrueScore 2 from the analytics service, legacy TrueScore) on the vehicle detail screen. */
public class MarketValuesTest extends AppTest {
    /**
     * A new Device comes with each test, as JUnit builds a fresh instance per test method.
     */
    private final Device d = new Device();

    /**
     * Finds id inside the block view, because the dealer and market score blocks use the same
     * child ids.
     */
    private String text(int block, int id) {
        return ((TextView) d.top().findViewById(block).findViewById(id)).getText().toString();
    }

    @Test
    public void mmrTrimAndRegionChosenByTheUserAreSavedAndTheScoresComeFromTheDealersAndTheMarketsStock() {
        VehicleDetailActivity vdp = Vdp.open(d, null, "2019 Honda Civic");
        // The EX trim label shows once MMR values have loaded.
        Vdp.until(d, () -> d.find("2019 Honda Civic EX") != null);
        assertEquals("Midwest", Vdp.text(vdp, R.id.mmr_region));
        d.tap("mmr_ymm");
        d.tap("LX");
        Vdp.until(d, () -> d.find("2019 Honda Civic LX") != null);
        // The chosen trim is saved on the server under the appraisal's eid TRD-1.
        assertEquals("LX", State.of("mmr_configs", "TRD-1").path("trim").asText());
        String midwest = Vdp.text(vdp, R.id.mmr_adjusted_price);
        d.tap("mmr_region");
        d.tap("Northeast");
        Vdp.until(d, () -> "Northeast".equals(Vdp.text(vdp, R.id.mmr_region)));
        // The region is stored by its code, NE, while the screen shows Northeast.
        assertEquals("NE", State.of("mmr_configs", "TRD-1").path("region").asText());
        // Changing the region must change the adjusted price.
        assertNotEquals(midwest, Vdp.text(vdp, R.id.mmr_adjusted_price));

        assertEquals("Honda Civic", text(R.id.true_score_dealer, R.id.make_model));
        assertEquals("In stock: 1", text(R.id.true_score_dealer, R.id.aggregation_1));
        assertEquals("4.6", text(R.id.true_score_dealer, R.id.score));
        assertEquals("Minneapolis", text(R.id.true_score_market, R.id.name));
    }

    @Test
    public void aDealerWithoutConfigurableAppraisalsGetsTheLegacyTrueScoreWithTheGroupsNeeds() {
        VehicleDetailActivity vdp = Vdp.open(d, "Maple Leaf Auto", "2021 Subaru Outback");
        // The core text starts empty, so the test waits until it has content.
        Vdp.until(d, () -> Vdp.text(vdp, R.id.core_text).length() > 0);
        assertEquals("Subaru Outback: 0 in stock against a target of 2", Vdp.text(vdp, R.id.core_text));
        assertEquals("100", Vdp.text(vdp, R.id.dealer_score_textView));
        assertEquals("This vehicle is on the Group Needs list", Vdp.text(vdp, R.id.group_needs_tv));
    }
}
