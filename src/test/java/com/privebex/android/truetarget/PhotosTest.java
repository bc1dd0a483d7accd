/*
 * Drives a vehicle's photo gallery from capture to deletion and checks each step against what the
 * media service returns. A camera photo waits for Wi-Fi before it uploads, and an imported picture
 * follows it. The two are then swapped by dragging, and one is deleted. The served helper reads
 * the server's order back through the app's own repositories, so each assertion compares the order
 * the server keeps, not only what the screen shows.
 */
package com.privebex.android.truetarget;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privebex.android.helper.Prefs;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.Media;
import com.privebex.android.truetarget.repository.db.DbVehicleRepository;
import com.privebex.android.truetarget.repository.web.WebMediaRepository;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PhotosTest extends AppTest {
    /**
     * Encodes a blank 40 by 30 RGB image as JPEG bytes, used both as the camera's picture and as
     * the gallery file.
     */
    static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** The vehicle's photos as the stand-in serves them, in order, read the way the app reads them. */
    private static List<String> served() {
        // Loads the vehicle with eid INV-3 from the local database, then has the web repository
        // fill its media list, so the eids come out in the list's order.
        InventoryVehicle v = new DbVehicleRepository(RuntimeEnvironment.getApplication()).getInventoryVehicleByEid("INV-3");
        new WebMediaRepository(RuntimeEnvironment.getApplication()).getMediaList(v);
        return v.getMediaList().stream().map(Media::getEid).collect(Collectors.toList());
    }

    @Test
    public void photosTakenAndImportedUploadOnWifiAndAreReorderedAndDeleted() throws Exception {
        Device d = new Device();
        d.signIn("alice");
        Vdp.synced(d);
        // the pool of reserved photo ids is down to its threshold: the upload tops it up
        SharedPreferences prefs = Prefs.get(RuntimeEnvironment.getApplication());
        // Keeps 15 of the reserved ids so the upload finds the pool low; the check below expects
        // 64 afterwards. Sign-in or Vdp.synced must already have stored the set, or stream() on
        // the null default fails.
        prefs.edit().putStringSet(Prefs.RESERVED_MEDIA_EIDS, prefs.getStringSet(Prefs.RESERVED_MEDIA_EIDS, null).stream().limit(15)
                .collect(Collectors.toCollection(HashSet::new))).commit();
        d.tap("Inventory");
        d.settle(3000);
        // The labels carry their counts, so tapping them by exact text depends on three vehicles
        // missing photos.
        d.tap("Missing Photos (3)");
        d.tap("Used Inventory (3)");
        d.tap("vehicle_thumbnail");
        // an empty gallery goes straight to the camera once the user allows it
        d.settle(2000);
        d.permissions(true);
        d.tap("camera_btn");
        d.capture(jpeg());
        d.tap("done_button");
        d.settle(2000);
        // Without Wi-Fi the jobs run but send nothing: the server lists no media, and the newest
        // notification asks for Wi-Fi.
        d.runJobs();
        assertEquals(List.of(), served());
        assertTrue(d.notifications().toString(), d.notifications().get(0).contains("Connect to Wi-Fi to upload photos"));
        // Once Wi-Fi is on, the same jobs upload the photo, giving one served media and a
        // completion notification.
        d.wifi();
        d.runJobs();
        d.settle(2000);
        assertEquals(1, served().size());
        assertTrue(d.notifications().toString(), d.notifications().get(0).startsWith("Photo upload complete"));
        // The pool went from 15 back up to 64 during the upload.
        assertEquals(64, prefs.getStringSet(Prefs.RESERVED_MEDIA_EIDS, null).size());

        // The gallery picture is a real file under DCIM, so the picker's answer can point at it
        // with a file URI.
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/lot.jpg");
        picked.getParentFile().mkdirs();
        Files.write(picked.toPath(), jpeg());
        d.menu("Gallery");
        d.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        d.settle(2000);
        d.runJobs();
        d.settle(2000);
        List<String> first = served();
        assertEquals(2, first.size());

        d.menu("Reorder");
        RecyclerView grid = d.top().findViewById(R.id.photo_recyclerview);
        // Dragging the first grid cell onto the second swaps them, so the server order must become
        // first reversed.
        d.holdAndDrag(grid.getChildAt(0), grid.getChildAt(1));
        d.up(); // the check mark that ends reordering
        d.settle(2000);
        assertEquals(List.of(first.get(1), first.get(0)), served());

        // The photo opened and deleted is the first in the swapped order, first.get(1), which
        // leaves only first.get(0).
        d.tap("photo");
        d.menu("Delete");
        d.tap("Yes");
        d.settle(2000);
        assertEquals(List.of(first.get(0)), served());
        // The section header follows the remaining count, in its singular form for one photo.
        assertEquals("1 Photo", ((TextView) d.find("sectionHeaderImg")).getText().toString());
    }
}
