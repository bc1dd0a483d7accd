/*
 * Checks the permission requests a signed-in device goes through: notifications at sign-in, then
 * camera and media reading before the scanner opens. A refusal leaves the user on the main screen
 * with a toast. Opening the scanner again through its dynamic shortcut asks once more, and
 * allowing it lands on the scanner activity.
 */
package com.privebex.android.truetarget;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PermissionsTest extends AppTest {
    @Test
    public void scanningWaitsForCameraAndMediaPermissionsAndARefusalIsToldToTheUser() {
        Device device = new Device();
        Activity home = device.signIn("alice");
        // Sign-in asks only for the notification permission, and it is granted before the scanner
        // is touched, so the next request read is the scanner's own.
        assertEquals(asList(Manifest.permission.POST_NOTIFICATIONS), asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));
        device.permissions(true);

        device.tap("slider_scan");
        assertEquals(asList(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO),
                asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));
        device.permissions(false);
        assertEquals(home.getString(R.string.grant_permissions), ShadowToast.getTextOfLatestToast());
        assertTrue(device.top() instanceof MainActivity);

        // Only the shortcut with id vin_scan is launched, through its own intents, so the
        // permission request comes again from outside the slider.
        for (ShortcutInfo s : home.getSystemService(ShortcutManager.class).getDynamicShortcuts())
            if (s.getId().equals("vin_scan")) device.launch(s.getIntents());
        device.permissions(true);
        assertTrue(device.top() instanceof InvPlusVinScannerActivity);
    }
}
