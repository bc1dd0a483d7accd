package com.privebex.android.truetarget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.privebex.android.truetarget.domain.ConditionReportResult;
import com.privebex.android.truetarget.repository.RemoteVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConditionReportTest extends AppTest {
    @Test
    public void theMiniReportIsSavedAndItsPdfIsShownAndShared() throws Exception {
        Device d = new Device();
        VehicleDetailActivity vdp = Vdp.open(d, null, "2019 Honda Civic");
        d.tap("Add Condition Report");
        d.tap("Done");
        assertEquals("Condition report incomplete:\n\nAll condition report fields must be completed.", ((TextView) d.find("alert_text")).getText().toString());
        d.back();
        d.tap("No issues");
        d.tap("Yes");
        d.tap("Done");
        Vdp.until(d, () -> d.top() == vdp && Vdp.text(vdp, R.id.appraisal_condition_report_button).equals("Change Condition Report"));
        ConditionReportResult saved = Repository.getInstance(RemoteVehicleRepository.class, vdp).getConditionReport(((TrueTargetApplication) vdp.getApplication()).getCurrentVehicle());
        assertEquals("1", saved.getPreviousPaint().getValue());
        assertEquals("0", saved.getFrameDamage().getValue());

        d.tap("appraisal_condition_report_pdf_button");
        Vdp.until(d, () -> d.top() instanceof PDFViewActivity);
        // pdfium has no native library for this host, so the viewer says it cannot show the file; print and share still work on it
        assertEquals("Unable to view the PDF file.", Vdp.text(d.top(), R.id.pdfViewerMessage));
        d.menu("action_share");
        Intent send = d.handed.get(d.handed.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        String pdf = read(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("CONDITION REPORT") && pdf.contains("previous_paint: 1"));
        // back from the share chooser, one viewer shows the report again
        d.returnTo(Activity.RESULT_OK);
        Vdp.until(d, () -> d.top() instanceof PDFViewActivity && !d.top().isFinishing());
        d.back();
        Vdp.until(d, () -> d.top() == vdp);
    }

    @Test
    public void aConsumerAppraisalsReportComesThroughRetrofitIntoTheInAppBrowser() {
        Device d = new Device();
        Vdp.open(d, null, "2020 Toyota RAV4");
        d.tap("Consumer Condition Report");
        Vdp.until(d, () -> d.top() instanceof InternalBrowserActivity);
        String page = shadowOf((WebView) d.find("web_view")).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("2020 Toyota RAV4 2T3H1RFV4LW029384, 33500 miles") && page.contains("No condition report yet."));
    }

    /** Reads a shared file as the receiving app does. */
    static String read(Uri uri) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }
}
