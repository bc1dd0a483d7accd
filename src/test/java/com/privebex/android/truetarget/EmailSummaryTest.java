/*
 * Checks the e-mail share from a vehicle's detail screen: tapping E-mail must hand off a chooser
 * wrapping a message/rfc822 send intent whose subject, text and HTML attachment carry the
 * vehicle's name and VIN.
 */
package com.privebex.android.truetarget;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmailSummaryTest extends AppTest {
    @Test
    public void theVehicleSummaryIsBuiltFromTheTemplatesAndSharedAsAnAttachment() throws Exception {
        Device d = new Device();
        Vdp.open(d, null, "2019 Honda Civic");
        d.tap("E-mail");
        // The chooser is taken as the last intent the device handed off, so any later hand-off
        // would be read here instead.
        Intent chooser = d.handed.get(d.handed.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT), send.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Vehicle: 2019 Honda Civic"));
        // String.valueOf turns a missing text into "null", so the check fails with a message
        // instead of throwing.
        String text = String.valueOf(send.getCharSequenceExtra(Intent.EXTRA_TEXT));
        assertTrue(text, text.contains("2HGFC2F71KH598231"));
        // each report lists the five price regions, and no priced row for no region
        assertTrue(text, text.contains("Very High: $20,679") && !text.contains("N/A: "));
        Uri attachment = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(attachment.toString().endsWith("/appraisal.html"));
        String html = ConditionReportTest.read(attachment);
        assertTrue(html, html.contains("<html") && html.contains("2019 Honda Civic") && html.contains("2HGFC2F71KH598231"));
    }
}
