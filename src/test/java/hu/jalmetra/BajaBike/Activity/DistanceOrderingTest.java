/*
 * Robolectric tests of distance sorting on content pages: the near-me ordering from a GPS fix set
 * in the shadow LocationManager, the near-this-place dialog that opens a list sorted around page
 * 211, and the route planner behind a page's map link. They read the order of entries from the
 * generated HTML and the extras of the next started activity.
 */
package hu.jalmetra.BajaBike.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import hu.jalmetra.BajaBike.R;
import hu.jalmetra.EContentViewer.Util.MyLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DistanceOrderingTest extends ViewerTestBase {

    private static int at(String html, int pageId) {
        // Returns the position of the page's link call for that id in the HTML, or -1 if it is
        // absent, so comparing two results compares the order of the rows.
        return html.indexOf("MyPlugin.linkMe(" + pageId + ")");
    }

    /** "Near me" takes a location fix and sorts the list by the distance from it. */
    @Test
    public void nearMeSortsByTheDevicePosition() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(46.1085);
        here.setLongitude(18.9870);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The shadow LocationManager returns this fix as the last known GPS location for the page
        // to use.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        MyContentViewActivity a = open(200);
        String html = page(a);
        exec(a, "linkOrderType", "[-1]");
        html = reloaded(a, html);
        // Checks that the fix was taken into MyLocation and that 9999 became a key of the
        // activity's ordered list items.
        assertEquals(here.getLatitude(), MyLocation.myLocation.getLatitude(), 0);
        assertTrue(a.orderedListItems.containsKey(9999));
        // The two Vaskút places (a few hundred metres) come before the Baja ones (about 8 km).
        assertTrue(at(html, 216) < at(html, 217) && at(html, 217) < at(html, 211) && at(html, 217) < at(html, 215));
        // Both units appear and no @DISTANCE@ placeholder is left, so every row got its distance
        // filled in.
        assertTrue(html.contains("<div class=\"distance\">") && html.contains(" m</div>") && html.contains(" km</div>"));
        assertFalse(html.contains("@DISTANCE@"));
    }

    /** The near-this-place dialog opens the sights sorted by the distance from the place. */
    @Test
    public void nearThisPlaceDialogOpensTheSortedList() {
        MyContentViewActivity place = open(211);
        // -2 opens the distance dialog; clicking tv20p and then btnOk picks 20 and confirms, as
        // the selected_distance extra below shows.
        exec(place, "linkOrderType", "[-2]");
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.tv20p).performClick();
        d.findViewById(R.id.btnOk).performClick();

        Intent list = nextStarted(place);
        assertEquals(200, list.getIntExtra("ContentID", 0));
        // The started list carries the place's latitude and the categories 11, 12 and 13, so it is
        // built around page 211.
        assertEquals(12345678, list.getIntExtra("content_ordering_id", 0));
        assertEquals(20, list.getIntExtra("selected_distance", 0));
        assertEquals(46.1812, list.getDoubleExtra("lat", 0), 1e-6);
        assertTrue(((ArrayList<?>) list.getSerializableExtra("selected_category_ids")).containsAll(Arrays.asList(11, 12, 13)));

        String html = page(open(list));
        assertTrue(at(html, 211) >= 0 && at(html, 211) < at(html, 215) && at(html, 215) < at(html, 212));
        assertTrue(at(html, 212) < at(html, 216));
        // Page 211 is the centre itself, which is why it comes first with 0 m.
        assertTrue(html.contains("<div class=\"distance\">0 m</div>"));
    }

    /** The page's map link offers the route planner, which gets the place's position. */
    @Test
    public void routePlannerToThePlace() {
        MyContentViewActivity place = open(211);
        exec(place, "linkMap", "[0]");
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.rb_route).performClick();
        d.findViewById(R.id.btn_ok).performClick();
        // The destination is the place's coordinates, 46.1812,18.9524, with the same latitude as
        // the lat extra in the previous test.
        assertEquals("http://maps.google.com/maps?daddr=46.1812,18.9524", nextStarted(place).getDataString());
    }
}
