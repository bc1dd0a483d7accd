/*
 * Signs in, opens the Appraisals list and checks its order, search, swipe-delete, offline delete
 * and filters. It reads the list through shown, which gathers the visible TextViews of one id
 * under the view named list. @Config sets a 1000dp-tall screen. Every check polls with until
 * because loading, searching and deleting finish after the triggering action returns.
 */
package com.privebex.android.truetarget;

import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.repository.RemoteVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static com.privebex.android.truetarget.SyncTest.rows;
import static com.privebex.android.truetarget.Vdp.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "h1000dp")
public class AppraisalListTest extends AppTest {
    /** The texts the list shows under the given view id, top to bottom. */
    private static List<String> shown(Device d, int id) {
        List<String> out = new ArrayList<>();
        View list = d.find("list");
        // A missing list yields an empty result rather than an exception, which lets until keep
        // polling.
        if (list != null) for (View row : collect(list, id)) out.add(((TextView) row).getText().toString());
        return out;
    }

    private static List<View> collect(View v, int id) {
        List<View> out = new ArrayList<>();
        // isShown leaves out views that are hidden themselves or inside hidden parents.
        if (v.getId() == id && v.isShown()) out.add(v);
        // Depth-first, with a node added before its children, so results come back in hierarchy
        // order.
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.addAll(collect(((android.view.ViewGroup) v).getChildAt(i), id));
        return out;
    }

    private static Device openList(String user) {
        Device d = new Device();
        d.signIn(user);
        d.tap("Appraisals");
        // Returns only once three rows show, the count each user here starts with.
        until(d, () -> shown(d, R.id.vehicleYearMakeModel).size() == 3);
        return d;
    }

    @Test
    public void theSyncedAppraisalsListNewestFirstByDayAndSearchDeleteAndOpenOne() {
        Device d = openList("fay");
        assertEquals(List.of("2019 Honda Civic", "2020 Toyota RAV4", "2018 Ford F-150"), shown(d, R.id.vehicleYearMakeModel));
        // Three headers ending in " (1)" mean the three appraisals fall on three different days,
        // one each.
        assertEquals(3, shown(d, R.id.sectionHeaderImg).stream().filter(h -> h.endsWith(" (1)")).count());

        d.tap("search_button");
        d.type("search_src_text", "ford");
        until(d, () -> shown(d, R.id.vehicleYearMakeModel).equals(List.of("2018 Ford F-150")));
        d.type("search_src_text", "");
        // Clearing the search text must bring back all three rows.
        until(d, () -> shown(d, R.id.vehicleYearMakeModel).size() == 3);

        // Moving the Civic row -300 horizontally exposes its delete control.
        d.swipe("2019 Honda Civic", -300, 0);
        d.tap("appraisal_delete");
        // First the local TRD-1 row must vanish. Then the server's page must list only TRD-2 and
        // TRD-4.
        until(d, () -> rows("select _eid from vehicle where _eid = 'TRD-1'").isEmpty());
        List<String> onServer = Repository.getInstance(RemoteVehicleRepository.class, RuntimeEnvironment.getApplication())
                .getAppraisalsPage(null, 30, null, 1, 200, 0).getResults().stream().map(AppraisalVehicle::getEid).sorted().collect(Collectors.toList());
        assertEquals(List.of("TRD-2", "TRD-4"), onServer);

        d.tap("2018 Ford F-150");
        until(d, () -> d.top() instanceof VehicleDetailActivity);
        assertEquals("TRD-2", ((TrueTargetApplication) RuntimeEnvironment.getApplication()).getCurrentVehicle().getEid());
    }

    @Test
    public void anAppraisalDeletedOfflineStaysOnTheList() {
        Device d = openList("fay");
        // With no active network the delete must fail, leaving both the row and its local database
        // entry.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        d.swipe("2019 Honda Civic", -300, 0);
        d.tap("appraisal_delete");
        until(d, () -> d.find("Unable to remove the vehicle.") != null);
        assertEquals(1, rows("select _eid from vehicle where _eid = 'TRD-1'").size());
    }

    /** Turns a filter row's switch on the filter screen's page in view. */
    private static void toggle(Device d, String label) {
        ViewPager pager = (ViewPager) d.find("view_pager");
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            ArrayList<View> found = new ArrayList<>();
            // FIND_VIEWS_WITH_TEXT matches by substring and ignoring case, so the label is
            // compared exactly again below.
            page.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
            // Only the page whose left edge equals the pager's scroll offset is in view. Its
            // switch is reached through the label's parent row.
            for (View v : found)
                if (page.getLeft() == pager.getScrollX() && label.contentEquals(((TextView) v).getText()))
                    ((View) v.getParent()).findViewById(R.id.switch_yes_no).performClick();
        }
    }

    @Test
    public void filtersByTypeCentralStateAndOwnerNarrowTheList() {
        Device d = openList("alice");
        d.menu("action_show_appraisal_filter");
        toggle(d, "Purchase");
        d.menu("android:id/home"); // the filter screen's Up arrow applies it
        until(d, () -> shown(d, R.id.vehicleYearMakeModel).equals(List.of("2018 Ford F-150")));

        // none of the three has photos and a condition report: each stands at Criteria Not Met
        d.menu("action_show_appraisal_filter");
        // Tapping Purchase again turns that filter back off before Ready To Send is tried.
        toggle(d, "Purchase");
        toggle(d, "Ready To Send");
        d.menu("android:id/home");
        until(d, () -> d.find("No vehicles found") != null);
        d.menu("action_show_appraisal_filter");
        toggle(d, "Ready To Send");
        toggle(d, "Criteria Not Met");
        d.menu("android:id/home");
        // Swapping Ready To Send for Criteria Not Met brings back all three rows.
        until(d, () -> shown(d, R.id.vehicleYearMakeModel).size() == 3);

        d.menu("action_show_appraisal_filter");
        // Mine leaves only the Civic for alice.
        d.tap("Mine");
        d.menu("android:id/home");
        until(d, () -> shown(d, R.id.vehicleYearMakeModel).equals(List.of("2019 Honda Civic")));
        d.tap("search_button");
        // A search with no match on top of the owner filter must show the empty message.
        d.type("search_src_text", "zzz");
        until(d, () -> d.find("No vehicles found") != null);
    }
}
