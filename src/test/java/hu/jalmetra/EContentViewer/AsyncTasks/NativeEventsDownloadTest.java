package hu.jalmetra.EContentViewer.AsyncTasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import hu.jalmetra.BajaBike.Activity.ViewerTestBase;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.db.DAO.EventCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventCityDAO;
import hu.jalmetra.EContentViewer.db.DAO.NativeEventDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NativeEventsDownloadTest extends ViewerTestBase {

    /** Runs the download as the start does (MySplashActivity) and waits for onFinish. */
    public static void download(Context ctx, String url, String groupId, String apiKey) {
        final AtomicBoolean finished = new AtomicBoolean();
        new NativeEventsDownload(ctx, url, groupId, apiKey) {
            @Override
            public void onFinish() {
                finished.set(true);
            }
        }.execute();
        waitFor(finished::get);
    }

    private static int storedInstances(Context ctx) {
        return NativeEventDAO.getInstance(ctx).selectEventsByParams(null, null, 0, 0, null).size();
    }

    /** First start, a start with nothing new, one with new data, one offline. */
    @Test
    public void downloadFillsTablesOnlyWhenTheServiceHasNews() throws Exception {
        Context ctx = ApplicationContext.getAppContext();
        assertNull(EventCategoryDAO.getInstance(ctx).selectAll("hu"));
        download(ctx, "http://api.events-service.example/v1/programs/all-active", "YOUR_EVENTS_APP_ID", "YOUR_EVENTS_API_KEY");
        assertEquals(8, storedInstances(ctx));
        assertEquals(3, EventCategoryDAO.getInstance(ctx).selectAll("hu").size());
        assertNotNull(EventCityDAO.getInstance(ctx).selectByName("vaskút"));
        assertTrue(Prefs.getLastEventUpdate(ctx) > 0);

        // Nothing new on the server: the tables are left as they are (the cities stay removed).
        EventCityDAO.getInstance(ctx).clear();
        download(ctx, "http://api.events-service.example/v1/programs/all-active", "YOUR_EVENTS_APP_ID", "YOUR_EVENTS_API_KEY");
        assertNull(EventCityDAO.getInstance(ctx).selectByName("Baja"));

        // The service's data changed: the search page's refresh (default server) loads all again.
        File data = new File(StubServer.dataDir("eventsservice"), "events.json");
        long modified = data.lastModified();
        data.setLastModified(System.currentTimeMillis() + 60000);
        try {
            download(ctx, "http://content-feed.example/v1/programs/all-active", "YOUR_API_ID", "YOUR_API_KEY");
        } finally {
            data.setLastModified(modified);
        }
        assertNotNull(EventCityDAO.getInstance(ctx).selectByName("Baja"));
        assertEquals(8, storedInstances(ctx));

        // Unreachable service: the stored events stay and onFinish still runs.
        Prefs.saveLastEventUpdate(ctx, 0);
        StubServer.unreachable();
        try {
            download(ctx, "http://api.events.example/v1/programs/all-active", "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
        } finally {
            StubServer.start();
        }
        assertEquals(8, storedInstances(ctx));

        // The service reports news, but the lists then fail (the search page's refresh): the
        // stored events stay and no timestamp is saved.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", ex -> {
            boolean check = ex.getRequestURI().getPath().endsWith("/programs/updated");
            byte[] body = "{\"updated\":true}".getBytes();
            ex.sendResponseHeaders(check ? 200 : 500, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        failing.start();
        System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
        try {
            download(ctx, "http://content-feed.example/v1/programs/all-active", "YOUR_API_ID", "YOUR_API_KEY");
        } finally {
            failing.stop(0);
            StubServer.start();
        }
        assertEquals(8, storedInstances(ctx));
        assertEquals(0, Prefs.getLastEventUpdate(ctx));
    }
}
