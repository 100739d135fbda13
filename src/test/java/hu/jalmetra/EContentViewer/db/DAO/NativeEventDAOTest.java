/*
 * Fills the event tables from the sample events service through NativeEventsDownloadTest.download,
 * then checks NativeEventDAO.selectEventsByParams one filter at a time. The filters are a search
 * word, a single moment given as both time bounds, and a city word with a category list. A last
 * call passes only an empty category list, which must return all 8 ids.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import hu.jalmetra.BajaBike.Activity.ViewerTestBase;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.NativeEventsDownloadTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class NativeEventDAOTest extends ViewerTestBase {

    /** The event search: words in title or description, overlapping dates, categories, city. */
    @Test
    public void searchCombinesItsFilters() {
        Context ctx = ApplicationContext.getAppContext();
        NativeEventsDownloadTest.download(ctx, "http://api.events-service.example/v1/programs/all-active",
                "YOUR_EVENTS_APP_ID", "YOUR_EVENTS_API_KEY");
        NativeEventDAO dao = NativeEventDAO.getInstance(ctx);
        // The expected lists compare in order, so the DAO must return 1008 before 1001, not just
        // both.
        assertEquals(Arrays.asList(1008, 1001), dao.selectEventsByParams("koncert", null, 0, 0, null));
        assertEquals(Arrays.asList(1002), dao.selectEventsByParams("Gemenci", null, 0, 0, null));
        Calendar c = Calendar.getInstance();
        // Four days from now, used as both the start and end bound, so the search is for one
        // moment on that day.
        c.add(Calendar.DATE, 4);
        // The exhibition runs from today to day 5, so a search on day 4 finds it.
        assertEquals(Arrays.asList(1003), dao.selectEventsByParams(null, null, c.getTimeInMillis(), c.getTimeInMillis(), null));
        assertEquals(Arrays.asList(1006, 1007),
                dao.selectEventsByParams(null, "vaskút", 0, 0, new ArrayList<Integer>(Arrays.asList(2))));
        // An empty category list, unlike null, is passed here; with no other filter it still
        // yields all 8 sample events.
        assertEquals(8, dao.selectEventsByParams(null, null, 0, 0, new ArrayList<Integer>()).size());
    }
}
