/*
 * Robolectric tests of the event pages: the filtered and sorted event list, marking events, the
 * event page, the calendar day view and the add-to-calendar intent. Each test starts from the
 * events downloaded in @Before, builds the activities from intents, and checks the generated HTML
 * and the intents they start.
 */
package hu.jalmetra.BajaBike.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.ViewGroup;

import hu.jalmetra.BajaBike.R;
import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.NativeEventsDownloadTest;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.Util.MyLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The event pages of the sample guide (list 510, event page 520, calendar 500) over the events
 * of the events service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EventPagesTest extends ViewerTestBase {

    @Before
    public void downloadEvents() {
        // Runs before each test, so every test sees the same downloaded events in the database.
        NativeEventsDownloadTest.download(ApplicationContext.getAppContext(),
                "http://api.events-service.example/v1/programs/all-active", "YOUR_EVENTS_APP_ID", "YOUR_EVENTS_API_KEY");
    }

    private static long midnight(int days) {
        Calendar c = Calendar.getInstance();
        // Calendar is lenient, so DATE + days rolls over month and year ends. For example, 31
        // December plus 1 gives 1 January at 00:00:00 in the default time zone.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE) + days, 0, 0, 0);
        // The six-field set() leaves the milliseconds as they were, so they are cleared here to
        // get exact midnights that compare equal to the app's values.
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** What the search page sends for events in Baja (5 km), concerts and sport, today and tomorrow. */
    private static Intent search() {
        return new Intent().putExtra("ContentID", 510).putExtra("listType", 0)
                .putExtra("eventFrom", midnight(0)).putExtra("eventTo", midnight(1))
                .putExtra("selected_category_ids", new ArrayList<Integer>(Arrays.asList(1, 3)))
                .putExtra("city_name", "Baja").putExtra("selected_distance", 5).putExtra("content_ordering_id", 12345678)
                .putExtra("lat", 46.1803).putExtra("lng", 18.9545);
    }

    private static ArrayList<Integer> rows(String html) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        // Collects the event_id of each list row in page order, so one list equality checks both
        // the filtering and the order.
        Matcher m = Pattern.compile("<li event_id='(\\d+)'").matcher(html);
        while (m.find()) {
            ids.add(Integer.valueOf(m.group(1)));
        }
        return ids;
    }

    /** The search's filters, the distance from the device, and the three sortings. */
    @Test
    public void eventListFiltersAndSorts() {
        // The device position is set directly on MyLocation, not through a LocationManager, before
        // the page is built.
        MyLocation.myLocation = new Location("");
        MyLocation.myLocation.setLatitude(46.1765);
        MyLocation.myLocation.setLongitude(18.9455);
        MyContentViewActivity a = open(search());
        String html = page(a);
        // Only these three events pass the filters, and this is their default order.
        assertEquals(Arrays.asList(1008, 1001, 1002), rows(html));
        assertTrue(html, html.contains("<div class=\"distance\">0 m</div>"));
        // Every row is in the page already, so scrolling (LIST.collectItems) repeats none.
        ((ContentViewActivity.ListInterface) shadowOf(webView(a)).getJavascriptInterface("LIST")).collectItems(1);
        shadowOf(Looper.getMainLooper()).idle();
        // String.valueOf turns a null last URL into the text "null", so the check does not throw
        // when nothing was loaded.
        assertFalse(String.valueOf(shadowOf(webView(a)).getLastLoadedUrl()).startsWith("javascript:insert"));

        // A row's on/off toggle marks the event (the list is in the content activity).
        exec(a, "addremoveMyEvent", "[250,1001,123]");
        // The arguments are the content id 250, the event 1001 and 123, the same as in the row's
        // own handler call checked in the next test.
        assertEquals(Arrays.asList(1001), Prefs.getMyEvents(a));

        // Orderings -3, 3946 and 9999 each reload the page; only the expected row orders are
        // checked.
        exec(a, "linkOrderType", "[-3]");
        html = reloaded(a, html);
        assertEquals(Arrays.asList(1008, 1002, 1001), rows(html));
        exec(a, "linkOrderType", "[3946]");
        html = reloaded(a, html);
        assertEquals(Arrays.asList(1008, 1001, 1002), rows(html));
        exec(a, "linkOrderType", "[9999]");
        assertEquals(1002, (int) rows(reloaded(a, html)).get(0));
    }

    /** From the start page's event search, a row's .off/.on mark marks and unmarks its event. */
    @Test
    public void eventRowMarksAndUnmarksTheEvent() {
        MyContentViewActivity start = open(new Intent());
        exec(start, "linkNative", "[\"search_events\"]");
        SearchPageActivity s = Robolectric.buildActivity(SearchPageActivity.class, nextStarted(start)).setup().get();
        // The search page's category list is not filled at setup, so the test waits for rows
        // before searching.
        waitFor(() -> ((ViewGroup) s.findViewById(R.id.list)).getChildCount() > 0);   // the event categories
        s.findViewById(R.id.btnSearch).performClick();
        MyContentViewActivity list = open(nextStarted(s));
        String html = page(list);
        assertTrue(html, html.contains("MyPlugin.addremoveMyEvent(250, $(this).closest('li').attr('event_id'), 123)"));
        // Each row carries its event_id and content_id attributes, and an unmarked event's row
        // ends with the off link.
        assertTrue(html.contains("<li event_id='1001' content_id='250'><div class=\"cim\">Nyári koncert a Szentháromság téren</div>"));
        assertTrue(html.contains("<a class=\"off\"></a></li>"));
        exec(list, "addremoveMyEvent", "[250,1001,123]");
        assertEquals(Arrays.asList(1001), Prefs.getMyEvents(list));
        // A second call with the same arguments removes the event, so the handler toggles the
        // mark.
        exec(list, "addremoveMyEvent", "[250,1001,123]");
        assertTrue(Prefs.getMyEvents(list).isEmpty());
    }

    /** A row opens the event page with the instance's data and links. */
    @Test
    public void eventPageShowsAddressLinksAndDate() {
        MyContentViewActivity list = open(search());
        exec(list, "navigateEventContent", "[1001]");
        Intent next = nextStarted(list);
        assertEquals(520, next.getIntExtra("ContentID", 0));
        String html = page(open(next));
        assertTrue(html, html.contains("<h1>Nyári koncert a Szentháromság téren</h1>"));
        assertTrue(html.contains("Baja, Szentháromság tér 1."));
        // The date part is today's date in the page's format, so the event's instance has to fall
        // on the day the test runs.
        assertTrue(html.contains(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 18:00 - 21:00"));
        assertTrue(html.contains("<a href=\"https://www.youtube.com/watch?v=BajaKoncert1\">"));
        assertTrue(html.contains("<a href=\"http://www.bajakoncert.example/nyari-koncert\">"));
        assertTrue(html.contains("mailto:info@bajakoncert.example"));
        assertTrue(html.contains("esemeny  children"));
    }

    /** The calendar marks today and opens today's events (list type 2). */
    @Test
    public void calendarOpensTheEventsOfADay() {
        MyCalendarViewActivity cal = Robolectric.buildActivity(MyCalendarViewActivity.class,
                new Intent().putExtra("ContentID", 500)).setup().get();
        waitFor(() -> cal.findViewById(R.id.layout) != null);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Today's cell carries both the event and today classes, so at least one downloaded event
        // falls on this date.
        assertTrue(page(cal).contains("class=\"day event today\" date=\"" + today + "\""));

        exec(cal, "navigateCalendarDay", "[500,\"" + today + "\"]");
        Intent day = nextStarted(cal);
        // A calendar day opens list type 2, while search() uses 0.
        assertEquals(2, day.getIntExtra("listType", 0));
        String html = page(open(day));
        assertTrue(html, html.contains("Szentháromság tér") && html.contains("Türr István Múzeum") && html.contains("Vaskúti"));
        // One downloaded event is absent, so the list is limited to the chosen day.
        assertFalse(html.contains("Petőfi-szigeti"));
    }

    /** "Add to calendar" hands the all-day exhibition to the calendar app. */
    @Test
    public void addToCalendarSendsTheInstance() {
        MyContentViewActivity a = open(new Intent().putExtra("ContentID", 520).putExtra("EventID", 1003));
        exec(a, "linkNative", "[\"addToCalendar\"]");
        Intent insert = nextStarted(a);
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Festménykiállítás a Türr István Múzeumban", insert.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Baja, Deák Ferenc utca 1.", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        assertEquals(midnight(0), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // For the all-day event, begin is today's midnight and end is one second before the
        // midnight six days on, that is midnight(6) - 1000 ms.
        assertEquals(midnight(6) - 1000, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertTrue(insert.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false));
    }
}
