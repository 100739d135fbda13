/*
 * Tests the search page in its place mode (group 1) and its events mode (group 3): the controls,
 * the extras of the list intent it starts, and what the viewer then lists for that intent. Before
 * each test, setup starts the stub server, makes async tasks run at once on the calling thread and
 * downloads the application data, so categories and settlements exist when the page opens. Each
 * open drains the main looper, so the page's loading has finished before its views are read.
 * started takes the next activity started from the application, and null means the search opened
 * nothing.
 */
package hu.jalmetra.BajaBike.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.jalmetra.BajaBike.R;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import stubs.StubServer;

/** The search page in its content and events modes, from its controls to the viewer. */
@RunWith(RobolectricTestRunner.class)
public class SearchPageTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Async tasks run as soon as they are submitted, so background loading ends within the
        // call that starts it. One test swaps in an executor that drops every task.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ApplicationContext.getInstance().downloadApplicationData(false);
        app = (Application) ApplicationContext.getAppContext();
        network(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * A negative type leaves no active network; any other type reports a connected network of that
     * type.
     */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SearchPageActivity open(int group) {
        Intent i = new Intent(app, SearchPageActivity.class).putExtra("group", group).putExtra("lang", "hu");
        // setup takes the activity through create, start and resume, and idle then runs the work
        // those steps posted.
        SearchPageActivity s = Robolectric.buildActivity(SearchPageActivity.class, i).setup().get();
        idle();
        return s;
    }

    /** Taps the check box of the row whose label is the text (category rows, settlement rows). */
    private static void tapRow(LinearLayout rows, String text) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Rows are matched by their label text. Every row with that text is tapped, so two
            // rows with the same label would both toggle.
            if (((TextView) row.findViewById(R.id.textView)).getText().toString().equals(text)) {
                row.findViewById(R.id.checkBox).performClick();
            }
        }
    }

    private static void pickDate(SearchPageActivity s, int field, int daysFromToday) {
        s.findViewById(field).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Adding to DAY_OF_MONTH rolls over months and years; two days after the 30th of a 30-day
        // month is the 2nd of the next month.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        ((DatePicker) d.findViewById(R.id.dlg_date_picker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.findViewById(R.id.dlg_date_ok).performClick();
    }

    /**
     * Local midnight of the day that many days from today, the value the event search must send as
     * the bounds of its range.
     */
    private static long midnight(int daysFromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private Intent started() {
        // Each call takes the intent off the queue, so the next call returns a later start, or
        // null.
        return shadowOf(app).getNextStartedActivity();
    }

    private static MyContentViewActivity viewer(Intent intent) {
        MyContentViewActivity v = Robolectric.buildActivity(MyContentViewActivity.class, intent).setup().get();
        idle();
        return v;
    }

    /**
     * Compared as sets, because the order of the list is not what these tests check.
     */
    private static HashSet<Integer> ids(List<Content> list) {
        HashSet<Integer> ids = new HashSet<Integer>();
        for (Content c : list) ids.add(c.getId());
        return ids;
    }

    @Test
    public void placeSearchOpensTheListWithExactlyTheChosenPlaces() {
        SearchPageActivity s = open(1);
        LinearLayout categories = (LinearLayout) s.findViewById(R.id.list);
        // Three category rows, each showing an icon.
        assertEquals(3, categories.getChildCount());
        assertTrue(((ImageView) categories.getChildAt(0).findViewById(R.id.imageView)).getDrawable() != null);
        // Select all and search must open content 200. started takes that intent off the queue, so
        // the later search's intent is read next.
        s.findViewById(R.id.cbSelectAll).performClick();
        s.findViewById(R.id.btnSearch).performClick();   // every place
        assertEquals(200, started().getIntExtra("ContentID", 0));
        tapRow(categories, "Szabadidő");   // then all but the leisure places

        for (int open = 0; open < 2; open++) {   // the choice stays when the dialog is reopened
            s.findViewById(R.id.ibTelepules).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            // Vaskút is ticked only on the first opening. The second opening is confirmed
            // untouched, and the field still shows the choice.
            if (open == 0) tapRow((LinearLayout) d.findViewById(R.id.list_layout), "Vaskút");
            d.findViewById(R.id.ok_btn).performClick();
        }
        assertEquals("Vaskút", ((TextView) s.findViewById(R.id.actvTelepules)).getText().toString());
        ((EditText) s.findViewById(R.id.etLatnivalo)).setText("templom");
        // The 10 label sets the radius that is sent as selected_distance.
        s.findViewById(R.id.tv10).performClick();
        s.findViewById(R.id.btnSearch).performClick();

        Intent list = started();
        assertEquals(200, list.getIntExtra("ContentID", 0));
        // After one of the three categories is unticked, the two remaining ids are sent.
        assertEquals(Arrays.asList(11, 12), list.getSerializableExtra("selected_category_ids"));
        assertEquals("templom", list.getStringExtra("search_word"));
        assertEquals(10, list.getIntExtra("selected_distance", 0));
        assertEquals(6521, list.getIntExtra("city_id", 0));
        // Churches within 10 km of Vaskút: the two in Baja (about 8.5 km) and the one in Vaskút.
        assertEquals(new HashSet<Integer>(Arrays.asList(201, 204, 206)), ids(viewer(list).finalList));

        // Around the device's position, with the radius tapped on its label.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A GPS fix is placed at the coordinates the list test gives with city 6521, so the
        // position search finds the same three places.
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(46.1083);
        here.setLongitude(18.9856);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
        s.findViewById(R.id.cbPoziciom).performClick();
        s.findViewById(R.id.tv20p).performClick();
        s.findViewById(R.id.btnSearch).performClick();
        // The main looper is drained before the started intent is read.
        idle();
        Intent near = started();
        assertEquals(20, near.getIntExtra("selected_distance", 0));
        // The position search sends an ordering id other than 2917, the one the list test uses for
        // the page's default.
        assertEquals(91011121, near.getIntExtra("content_ordering_id", 0));
        assertEquals(new HashSet<Integer>(Arrays.asList(201, 204, 206)), ids(viewer(near).finalList));
    }

    @Test
    public void tooShortKeywordAndUnknownSettlementOpenNothing() {
        SearchPageActivity s = open(1);
        ((EditText) s.findViewById(R.id.etLatnivalo)).setText("ab");
        // Two letters are refused with a toast, and no list is started.
        s.findViewById(R.id.btnSearch).performClick();
        assertEquals(s.getString(R.string.msg_too_short), ShadowToast.getTextOfLatestToast());
        assertNull(started());

        ((EditText) s.findViewById(R.id.etLatnivalo)).setText("");
        ((TextView) s.findViewById(R.id.actvTelepules)).setText("Atlantisz");
        s.findViewById(R.id.btnSearch).performClick();
        assertEquals(s.getString(R.string.msg_no_result_found), ShadowToast.getTextOfLatestToast());
        assertNull(started());

        // Before the categories have loaded, a search with none chosen asks for one.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        // s is used only to look up the string; the toast comes from the page opened here, whose
        // category loading was dropped.
        open(1).findViewById(R.id.btnSearch).performClick();
        assertEquals(s.getString(R.string.search_valasszon_kategoriat), ShadowToast.getTextOfLatestToast());
        assertNull(started());
    }

    @Test
    public void eventSearchOpensTheEventListOfTheChosenDays() {
        SearchPageActivity s = open(3);
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_base_positive).performClick();   // events downloaded
        // Draining the looper lets the downloaded events' categories appear as rows.
        idle();
        LinearLayout categories = (LinearLayout) s.findViewById(R.id.list);
        tapRow(categories, "Koncert");
        tapRow(categories, "Sport");
        // A refresh rebuilds the rows unchecked, and the selection goes with the old rows.
        s.findViewById(R.id.bt_refresh).performClick();
        idle();
        // Ticked again on the rebuilt rows.
        tapRow(categories, "Koncert");
        tapRow(categories, "Sport");
        // A range from two days ahead back to today runs backwards, so it is refused with the
        // wrong-date toast.
        pickDate(s, R.id.ll_from, 2);
        pickDate(s, R.id.ll_to, 0);
        s.findViewById(R.id.btnSearch).performClick();
        assertEquals(s.getString(R.string.msg_wrong_date), ShadowToast.getTextOfLatestToast());
        assertNull(started());

        // Moving the end to day 3 makes the range run forwards, from day 2 to day 3.
        pickDate(s, R.id.ll_to, 3);
        s.findViewById(R.id.ibTelepules).performClick();
        Dialog places = ShadowDialog.getLatestDialog();
        tapRow((LinearLayout) places.findViewById(R.id.list_layout), "Vaskút");
        places.findViewById(R.id.ok_btn).performClick();
        s.findViewById(R.id.btnSearch).performClick();
        Intent list = started();
        // The events go to list 510 with listType 0, and each bound is sent as the midnight of its
        // chosen day.
        assertEquals(510, list.getIntExtra("ContentID", 0));
        assertEquals(0, list.getIntExtra("listType", -1));
        assertEquals(midnight(2), list.getLongExtra("eventFrom", 0));
        assertEquals(midnight(3), list.getLongExtra("eventTo", 0));
        assertEquals("Vaskút", list.getStringExtra("city_name"));
        // The two ticked categories are sent as ids 1 and 3.
        assertEquals(Arrays.asList(1, 3), list.getSerializableExtra("selected_category_ids"));
        // The concert on day 2 and the race on day 3, both in Vaskút.
        assertEquals(new HashSet<Integer>(Arrays.asList(1004, 1005)), new HashSet<Integer>(viewer(list).finalEventList));
    }

    @Test
    public void emptyEventsTableOffersRefreshWhichDownloadsTheEvents() {
        // Offline and with no events stored, opening events mode offers to download them.
        network(-1);
        SearchPageActivity s = open(3);
        Dialog empty = ShadowDialog.getLatestDialog();
        assertEquals(s.getString(R.string.empty_database),
                ((TextView) empty.findViewById(R.id.dlg_base_question)).getText().toString());
        // Accepting while offline brings up the network dialog instead of a download.
        empty.findViewById(R.id.dlg_base_positive).performClick();
        Dialog offline = ShadowDialog.getLatestDialog();
        assertTrue(offline instanceof NetCheckDialog3);

        network(ConnectivityManager.TYPE_WIFI);
        // The retry after Wi-Fi returns downloads the events. The three category rows then fill
        // in, and the last update label shows today's date.
        offline.findViewById(R.id.dlg_net3_again).performClick();
        idle();
        LinearLayout categories = (LinearLayout) s.findViewById(R.id.list);
        assertEquals(3, categories.getChildCount());
        // Formatted in the device's default locale; the label only has to contain the date.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().getTime());
        assertTrue(((TextView) s.findViewById(R.id.tv_last_update)).getText().toString().contains(today));
    }
}
