/*
 * Drives the viewer's list pages: plain and dynamic lists reached through page links, orderings
 * and the categories dialog, map links from lists and venues, the search extras, and the cut of
 * very long lists. Row order is checked with assertRows, which compares the position of each row's
 * linkMe call in the rendered HTML. Which rows a list holds is checked by which linkMe calls occur
 * at all.
 */
package hu.jalmetra.BajaBike.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import hu.jalmetra.BajaBike.R;
import hu.jalmetra.BajaBike.map.MyLeafletMapActivity;
import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.MyPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class ListPagesTest extends ViewerTestBase {

    /** The rows' links appear in this order in the page. */
    private static void assertRows(String html, int... pageIds) {
        // Starting below zero lets the first row sit at position 0. A missing id gives -1, which
        // is never greater than the previous position, so it fails at once. For example, positions
        // 40 then 90 pass, while 90 then 40 fail.
        int at = -1;
        for (int id : pageIds) {
            // Only the first occurrence counts, so a row linked twice is placed by its first link.
            int next = html.indexOf("MyPlugin.linkMe(" + id + ")");
            assertTrue("row " + id + " after the previous one", next > at);
            at = next;
        }
    }

    /** A plain list and a content page reached by the pages' links; the content page is remembered. */
    @Test
    public void listAndContentPagesThroughLinks() {
        MyContentViewActivity start = open(100);
        // Start page 100 links to list 300. The started intent is taken and opened as a new
        // activity, standing in for the system.
        exec(start, "linkMe", "[300]");
        MyContentViewActivity list = open(nextStarted(start));
        String html = page(list);
        assertTrue(html.contains("<h1>Kerékpártúrák</h1>"));
        assertRows(html, 311, 312);
        exec(list, "linkMe", "[311]");
        MyContentViewActivity content = open(nextStarted(list));
        assertTrue(page(content).contains("Kilenc kilométeres"));
        // The list equals exactly [311], so neither the start page nor the list page opened before
        // it is saved as seen; only the content page is.
        assertEquals(Arrays.asList(311), MyPreferences.getSavedPages(content));
    }

    /** Default ordering, another ordering, and the categories dialog narrowing the list. */
    @Test
    public void dynamicListOrderingsAndCategories() {
        MyContentViewActivity a = open(200);
        String html = page(a);
        // The default ordering gives rows 211 to 217 in id order. After ordering 2918 the same
        // seven rows come in another order, so the reload changes only the order, not the set.
        assertRows(html, 211, 212, 213, 214, 215, 216, 217);
        exec(a, "linkOrderType", "[2918]");
        html = reloaded(a, html);
        assertRows(html, 215, 212, 211, 214, 213, 217, 216);
        assertTrue(webView(a).getParent() == a.findViewById(R.id.layout)); // the header is kept on a refresh

        exec(a, "linkNative", "[\"categories\"]");
        Dialog d = ShadowDialog.getLatestDialog();
        ListView categories = (ListView) d.findViewById(R.id.list_view);
        // Categories are found by adapter item id rather than by position, so the loop does not
        // depend on the dialog's order.
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            if (categories.getAdapter().getItemId(i) == 12) { // Templomok: unchecked
                categories.getAdapter().getView(i, null, categories).performClick();
            }
        }
        d.findViewById(R.id.ok_btn).performClick();
        html = reloaded(a, html);
        // With category 12 unticked, rows 211, 214 and 216 drop out, and the rest keep ordering
        // 2918, so filtering does not reset the ordering.
        assertRows(html, 215, 212, 213, 217);
        assertFalse(html.contains("linkMe(211)") || html.contains("linkMe(214)") || html.contains("linkMe(216)"));
    }

    /** The event venues' map link shows the list's places (map type 2), a venue's the venue (type 3). */
    @Test
    public void listAndPlaceMapLinks() {
        // An intent without a ContentID opens the start page, whose link 250 leads to the event
        // venues list.
        MyContentViewActivity start = open(new Intent());
        exec(start, "linkMe", "[250]");
        MyContentViewActivity list = open(nextStarted(start));
        assertTrue(page(list).contains("MyPlugin.linkMap(0)"));
        exec(list, "linkMap", "[0]");
        Intent map = nextStarted(list);
        assertEquals(MyLeafletMapActivity.class.getName(), map.getComponent().getClassName());
        // The ids are compared as sets, since only which places are passed matters, not their
        // order.
        assertEquals(2, map.getIntExtra("map_type", 0));
        assertEquals(new HashSet<Integer>(Arrays.asList(251, 252, 253, 254)), new HashSet<Integer>(map.getIntegerArrayListExtra("ids")));

        exec(list, "linkMe", "[261]");
        MyContentViewActivity place = open(nextStarted(list));
        assertTrue(page(place).contains("MyPlugin.linkMap(0)"));
        exec(place, "linkMap", "[0]");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();   // "show on map" is preselected
        map = nextStarted(place);
        assertEquals(3, map.getIntExtra("map_type", 0));
        // A single venue passes only its own id, as a list of one.
        assertEquals(Arrays.asList(261), map.getIntegerArrayListExtra("ids"));
    }

    /** The sights list as the search page opens it: all its categories, the default ordering. */
    private static Intent search() {
        // Each test builds a fresh intent from here, so a search word or city added for one search
        // never carries over to the next.
        return new Intent().putExtra("ContentID", 200).putExtra("content_ordering_id", 2917)
                .putExtra("selected_category_ids", new ArrayList<Integer>(Arrays.asList(11, 12, 13)));
    }

    /** The search word and city extras, and the message of an empty result. */
    @Test
    public void searchWordCityAndEmptyResult() {
        // The word templom keeps 211, 214 and 216 and drops 212 and 213; the city and position
        // below keep 216 and 217 and drop 211.
        String html = page(open(search().putExtra("search_word", "templom")));
        assertTrue(html.contains("linkMe(211)") && html.contains("linkMe(214)") && html.contains("linkMe(216)"));
        assertFalse(html.contains("linkMe(212)") || html.contains("linkMe(213)"));
        html = page(open(search().putExtra("city_id", 6521).putExtra("lat", 46.1083).putExtra("lng", 18.9856)));
        assertTrue(html.contains("linkMe(216)") && html.contains("linkMe(217)"));
        assertFalse(html.contains("linkMe(211)"));

        // A word with no match shows a message whose positive button finishes the list activity.
        MyContentViewActivity none = open(search().putExtra("search_word", "nincsilyen"));
        assertTrue(dialogText().contains(none.getString(R.string.msg_no_result_found)));
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_base_positive).performClick();
        assertTrue(none.isFinishing());
    }

    /** A list over 500 rows is cut with a warning; LIST.collectItems adds the next rows. */
    @Test
    public void longListCutAndCollectItems() {
        // The copies of row 201 push the sights list past the 500-row limit.
        copyRow(201, 10000, 510);
        MyContentViewActivity a = open(200);
        // The list is cut to exactly 500 rows, and a warning dialog reports the cut.
        assertEquals(500, a.finalList.size());
        assertTrue(dialogText().contains(a.getString(R.string.warning_too_much)));
        // Only the first 14 rows are rendered. Splitting with limit -1 keeps trailing empty parts,
        // so the number of parts minus one equals the number of <li> tags; 14 tags give 15 parts.
        assertEquals(14, page(a).split("<li>", -1).length - 1);
        assertTrue(page(a).contains("var i = 14;"));   // scrolling goes on after the rows shown

        WebView w = webView(a);
        // The LIST JavaScript interface registered on the web view is taken from its shadow, so
        // collectItems can be called as the page's script would.
        ContentViewActivity.ListInterface list = (ContentViewActivity.ListInterface) shadowOf(w).getJavascriptInterface("LIST");
        list.collectItems(14);
        // The main looper is drained so that any work collectItems posted has run before the
        // loaded URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        String row23 = a.finalList.get(23).getContent_start();
        // The last insert carries row 23 quoted as a JSON string, so the batch that starts at
        // index 14 ends at index 23.
        assertEquals("javascript:insert(" + JSONObject.quote(row23) + ");", shadowOf(w).getLastLoadedUrl());
    }
}
