/*
 * Walks one appraisal through the appraisal-central flow: opening the 2019 Honda Civic's detail
 * page, adding a photo through the media repository and a condition report through the UI, sending
 * the request, waiting for the reply from StubServers, and accepting the transfer. It starts the
 * servers itself rather than extending AppTest because the delay property must be set first.
 * reopen goes back to the list and opens the vehicle again so the page reloads its state.
 */
package com.privebex.android.truetarget;

import android.widget.TextView;

import com.privebex.android.truetarget.domain.Media;
import com.privebex.android.truetarget.repository.RemoteMediaRepository;
import com.privebex.android.truetarget.repository.Repository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppraisalCentralTest {
    @Before
    public void servers() {
        // the central appraiser answers after 2 s instead of the data file's 20
        System.setProperty("stub.central.seconds", "2");
        // The property is set before start so the servers pick up the shorter delay.
        StubServers.start();
    }

    @After
    public void stop() {
        StubServers.stop();
        // Clearing it keeps the short delay from reaching later tests in the same JVM.
        System.clearProperty("stub.central.seconds");
    }

    @Test
    public void aCompleteAppraisalIsSentAndTheAppraisersRecommendationAccepted() throws Exception {
        Device d = new Device();
        VehicleDetailActivity vdp = Vdp.open(d, null, "2019 Honda Civic");
        // Before any change the page lists both missing items and shows no send button.
        assertEquals("photos   condition_report", Vdp.text(vdp, R.id.missingDetailsList));
        assertEquals(null, d.find("appraisal_central_send_request_button"));

        // a photo as the upload service sends it (the camera is the device's), and a condition report
        File photo = File.createTempFile("civic", ".jpg");
        Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        Media media = new Media();
        media.prepForPhotoUpload(photo.toURI().toString(), 0);
        // Ties the uploaded photo to TRD-1, the vehicle whose page is open.
        media.setVehicleEid("TRD-1");
        assertTrue(Repository.getInstance(RemoteMediaRepository.class, vdp).addMedia(media));
        d.tap("Add Condition Report");
        d.tap("No issues");
        d.tap("Done");

        vdp = reopen(d);
        assertEquals("Ready to Send", Vdp.text(vdp, R.id.appraisalCentralState));
        d.tap("appraisal_central_send_request_button");
        // Polls until the state bar reads Pending. settle then lets 2500 ms pass, longer than the
        // 2 s reply delay.
        Vdp.until(d, () -> Vdp.text(d.top(), R.id.appraisalCentralStateBar).equals("Pending"));
        d.settle(2500);

        vdp = reopen(d);
        // After reopening, Accept Transfer appears only once the completed appraisal has loaded.
        Vdp.until(d, () -> d.find("Accept Transfer") != null);
        assertEquals("Complete", Vdp.text(vdp, R.id.appraisalCentralStateBar));
        assertEquals("Central Appraiser: Claire (Appraisal Central)", Vdp.text(vdp, R.id.central_appraiser));
        assertTrue(Vdp.text(vdp, R.id.recommended_offer).startsWith("Recommended offer: $"));
        d.tap("Accept Transfer");
        Vdp.until(d, () -> d.find("alert_text") != null);
        assertEquals("Transfer accepted", ((TextView) d.find("alert_text")).getText().toString());
    }

    private static VehicleDetailActivity reopen(Device d) {
        d.back();
        // Waits for both the list activity and the Civic row, since tapping earlier would find
        // nothing.
        Vdp.until(d, () -> d.top() instanceof AppraisalListActivity && d.find("2019 Honda Civic") != null);
        d.tap("2019 Honda Civic");
        // A non-empty appraisalCentralState shows the page has loaded its state. settle then
        // allows one more second.
        Vdp.until(d, () -> d.top() instanceof VehicleDetailActivity && Vdp.text(d.top(), R.id.appraisalCentralState).length() > 0);
        d.settle(1000);
        return (VehicleDetailActivity) d.top();
    }
}
