/*
 * Tests the leaflet and GPX map screens by calling the page handlers of MyContentViewActivity,
 * taking the intent they start from the application's shadow, building the target activity from it
 * and reading what its JavaScript bridge would hand the map page. setUp starts StubServer, makes
 * AsyncTask work run on the calling thread and loads the application data, so content ids such as
 * 200, 211, 312 and 400 resolve. next() takes started intents off a queue in order, so each step
 * consumes its intent before the next one is started.
 */
package hu.jalmetra.BajaBike.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListView;

import hu.jalmetra.BajaBike.Activity.MyContentViewActivity;
import hu.jalmetra.BajaBike.MyApplicationContext;
import hu.jalmetra.BajaBike.R;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.NativeEventsDownload;
import hu.jalmetra.EContentViewer.db.Bean.GpsCategories;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.NativeEventDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.StubServer;

/** The map jobs, driven through the bridge methods the map pages call. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Running AsyncTask bodies inline means execute() returns only after the background work
        // is done, here and for the event download later on; only results posted to the main
        // looper still need idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ApplicationContext.getInstance().downloadApplicationData(false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call removes the intent it returns; null means no activity was started.
     */
    private static Intent next() {
        return shadowOf((android.app.Application) ApplicationContext.getAppContext()).getNextStartedActivity();
    }

    /**
     * EventID 0 is passed for pages that are not event pages; idle() lets the page's posted
     * callbacks run before the activity is used.
     */
    private static MyContentViewActivity page(int contentId, int eventInstanceId) {
        Intent i = new Intent(ApplicationContext.getAppContext(), MyContentViewActivity.class)
                .putExtra("ContentID", contentId).putExtra("EventID", eventInstanceId);
        MyContentViewActivity a = Robolectric.buildActivity(MyContentViewActivity.class, i).setup().get();
        idle();
        return a;
    }

    /**
     * Checking the component first makes a test fail at the wrong target instead of building the
     * wrong activity.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent started) {
        assertEquals(cls.getName(), started.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, started).setup().get();
        idle();
        return a;
    }

    private static WebView web(Activity a) {
        return (WebView) a.findViewById(R.id.leaflet_map_webview);
    }

    /**
     * The URL check proves the map page was loaded, which for the category map happens only after
     * its dialog is confirmed; the bridge is the object registered under the name "Android".
     */
    private static MyLeafletMapActivity.MyJavaScriptInterface bridge(MyLeafletMapActivity a) {
        assertEquals("file:///android_asset/my_leaflet_map.html", shadowOf(web(a)).getLastLoadedUrl());
        return (MyLeafletMapActivity.MyJavaScriptInterface) shadowOf(web(a)).getJavascriptInterface("Android");
    }

    private static List<String> titles(MyLeafletMapActivity.MyJavaScriptInterface js) {
        List<String> t = new ArrayList<String>();
        // Markers are read by index from 0 to getCoordinatesSize() - 1.
        for (int i = 0; i < js.getCoordinatesSize(); i++) t.add(js.getTitleAt(i));
        return t;
    }

    /** Ticks the category's box in the map's category dialog (the dialog stays open). */
    private static void tick(Dialog d, int gpsCategoryId) {
        ListView lv = (ListView) d.findViewById(R.id.list_view);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (((GpsCategories) lv.getAdapter().getItem(i)).getGpsCategoryId() == gpsCategoryId) {
                // getView with a null convertView builds a fresh row; the tests rely on a click
                // toggling the category, so ticking an already chosen category unchecks it.
                lv.getAdapter().getView(i, null, lv).performClick();
            }
        }
    }

    /** Each Android.x( call of the page must reach a @JavascriptInterface method of the bridge. */
    private static void assertPageCallsBridge(String asset, Class<?> bridge) throws Exception {
        // The path is relative to the working directory, so the test must run from the module
        // root.
        String html = new String(Files.readAllBytes(Paths.get("src/main/assets", asset)), StandardCharsets.UTF_8);
        // Captures the name between "Android." and "(", so "Android.getTitleAt(i)" yields
        // getTitleAt; every occurrence is checked, repeats included.
        Matcher m = Pattern.compile("Android\\.(\\w+)\\(").matcher(html);
        while (m.find()) {
            boolean found = false;
            for (Method x : bridge.getMethods()) {
                // getMethods includes inherited public methods; a match needs both the name and
                // the @JavascriptInterface annotation, since the WebView exposes only annotated
                // methods to the page.
                found |= x.getName().equals(m.group(1)) && x.isAnnotationPresent(JavascriptInterface.class);
            }
            assertTrue(asset + " calls " + m.group(1), found);
        }
    }

    private static void assertRoute(Intent i, String latLng) {
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The destination is "lat,lng", for example "46.1812,18.9524".
        assertEquals("http://maps.google.com/maps?daddr=" + latLng, i.getDataString());
    }

    @Test
    public void categoryMapShowsTheCategoriesChosenInItsDialog() {
        page(200, 0).createWithLeafletMap(new ArrayList<Integer>());   // the list's "Térkép" link
        MyLeafletMapActivity map = open(MyLeafletMapActivity.class, next());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Nothing is loaded while the category dialog is open.
        assertNull(shadowOf(web(map)).getLastLoadedUrl());
        tick(d, 11);
        d.findViewById(R.id.ok_btn).performClick();
        MyLeafletMapActivity.MyJavaScriptInterface js = bridge(map);
        assertTrue(js.getCoordinatesSize() > 0);
        // The check runs in this direction, so every title shown must be one of these three, while
        // some of them may be missing.
        assertTrue(Arrays.asList("Nagy István Képtár", "Türr István Múzeum", "Vaskúti tájház").containsAll(titles(js)));
        // Category marker icons are local file paths, unlike the asset URL used for event markers.
        assertTrue(new File(js.getIconUrl(0)).isFile());

        // The dialog reopens with category 11 still chosen, so the first tick removes it and the
        // second adds 12; the assertions then see the new set on the same bridge object.
        map.categoryHandler();   // the menu item "map categories"
        d = ShadowDialog.getLatestDialog();
        tick(d, 11);
        tick(d, 12);
        d.findViewById(R.id.ok_btn).performClick();
        assertTrue(titles(js).contains("Ferences templom"));
        assertTrue(!titles(js).contains("Vaskúti tájház"));
    }

    @Test
    public void listContentCoordinateAndEventOnTheMap() throws Exception {
        assertPageCallsBridge("my_leaflet_map.html", MyLeafletMapActivity.MyJavaScriptInterface.class);
        page(200, 0).listPageMapHandler();
        MyLeafletMapActivity.MyJavaScriptInterface js = bridge(open(MyLeafletMapActivity.class, next()));
        assertEquals(7, js.getCoordinatesSize());

        page(211, 0).contentPageMapHandler();   // the map/route dialog, "show on map" preselected
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        js = bridge(open(MyLeafletMapActivity.class, next()));
        assertEquals(Arrays.asList("Ferences templom"), titles(js));

        page(312, 0).showOnMap(312);   // the page's gpsCoordinate(312)
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        js = bridge(open(MyLeafletMapActivity.class, next()));
        assertEquals(Arrays.asList("Sugovica-kör"), titles(js));
        // The latitude is compared with a 1e-9 tolerance, as a double.
        assertEquals(46.177, js.getLatAt(0), 1e-9);

        // With the inline executor the download runs inside execute(); onFinish is empty because
        // nothing here waits on it.
        new NativeEventsDownload(ApplicationContext.getAppContext(), "http://content-feed.example/v1/programs/all-active",
                "YOUR_API_ID", "YOUR_API_KEY") {
            @Override
            public void onFinish() {
            }
        }.execute();
        idle();
        // The first stored instance over the whole time range is followed to its event and then to
        // that event's title in the content language.
        int instanceId = NativeEventDAO.getInstance(ApplicationContext.getAppContext())
                .selectEventsByParams(null, null, 0, Long.MAX_VALUE, null).get(0);
        String eventId = EventInstanceDAO.getInstance(ApplicationContext.getAppContext()).getEventInstanceById(instanceId).getEventId();
        String title = EventDAO.getInstance(ApplicationContext.getAppContext()).selectByPriKey(Integer.parseInt(eventId),
                ApplicationContext.getContentLang()).getTitle();
        // The event page for the current language, opened with the instance id, puts that one
        // event on the map.
        page(MyApplicationContext.getEventPageId(ApplicationContext.getContentLang()), instanceId).contentPageMapHandler();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        js = bridge(open(MyLeafletMapActivity.class, next()));
        assertEquals(Arrays.asList(title), titles(js));
        assertEquals(100, js.getIconWidth());
        assertEquals("file:///android_asset/jelolo2.png", js.getIconUrl(0));
    }

    @Test
    public void tappingAMarkerOpensItsContentInTheViewer() {
        page(200, 0).listPageMapHandler();
        MyLeafletMapActivity map = open(MyLeafletMapActivity.class, next());
        MyLeafletMapActivity.MyJavaScriptInterface js = bridge(map);
        int i = titles(js).indexOf("Petőfi-sziget");
        // 1 means the marker links to a content page; the walk test shows 0 for a stop with no
        // page.
        assertEquals(1, js.hasNextPage(i));
        js.openPage(i);
        Intent viewer = next();
        assertEquals(MyContentViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(213, viewer.getIntExtra("ContentID", 0));

        // A link to an outside page opens in an outside app, not in the map's web view.
        WebView w = web(map);
        // Calling the client directly stands for the user tapping a link in the map.
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://example.com/");
        assertEquals("http://example.com/", next().getDataString());
        // The map's URL is unchanged, so the web view itself did not navigate.
        assertEquals("file:///android_asset/my_leaflet_map.html", shadowOf(w).getLastLoadedUrl());
    }

    @Test
    public void routePlannerGetsThePlaceCoordinates() {
        MyContentViewActivity place = page(211, 0);
        place.contentPageMapHandler();
        Dialog d = ShadowDialog.getLatestDialog();
        // Switching to the route option replaces the preselected "show on map" choice.
        d.findViewById(R.id.rb_route).performClick();
        d.findViewById(R.id.btn_ok).performClick();
        assertRoute(next(), "46.1812,18.9524");

        page(200, 0).listPageMapHandler();
        MyLeafletMapActivity.MyJavaScriptInterface js = bridge(open(MyLeafletMapActivity.class, next()));
        int i = titles(js).indexOf("Vaskúti tájház");
        // The route is planned from the marker's index in the bridge's list.
        js.planRoute(i);
        assertRoute(next(), "46.107,18.984");
    }

    @Test
    public void walkPageGetsItsStopsInOrderAndTheGpxTrack() throws Exception {
        assertPageCallsBridge("my_gpx_map.html", MyGpxActivity.MyJavaScriptInterface.class);
        page(400, 0);   // a walk (type 24) opens MyGpxActivity
        MyGpxActivity walk = open(MyGpxActivity.class, next());
        WebView wv = web(walk);
        // Unlike the leaflet map, the GPX page is loaded from the app's data path, not from the
        // assets.
        assertEquals("file://" + ApplicationContext.getAppPath() + "/my_gpx_map.html", shadowOf(wv).getLastLoadedUrl());
        MyGpxActivity.MyJavaScriptInterface js = (MyGpxActivity.MyJavaScriptInterface) shadowOf(wv).getJavascriptInterface("Android");
        List<String> stops = new ArrayList<String>();
        for (int i = 0; i < js.getCoordinatesSize(); i++) stops.add(js.getTitleAt(i));
        assertEquals(Arrays.asList("Türr István Múzeum", "Nagy István Képtár", "Ferences templom", "Szerb ortodox templom",
                "Sugovica-part", "Petőfi-sziget"), stops);
        assertEquals(18.9490, js.getLongAt(4), 1e-9);
        assertEquals(0, js.hasNextPage(4));
        String gpx = js.getGpxContent();
        // The GPX text arrives as one line that starts with the XML declaration.
        assertTrue(gpx.startsWith("<?xml") && !gpx.contains("\n"));
        // Splitting on "<trkpt " gives one more piece than there are track points, so 12 pieces
        // mean 11 points.
        assertEquals(11, gpx.split("<trkpt ").length - 1);
        assertTrue(new File(js.getIconUrl(0)).isFile());

        js.openPage(0);
        assertEquals(215, next().getIntExtra("ContentID", 0));
        // Index 5 is the last stop, "Petőfi-sziget".
        js.planRoute(5);
        assertRoute(next(), "46.177,18.946");
    }

    @Test
    public void offlineTheMapIsNotOpenedAndTheMessageShows() {
        MyContentViewActivity list = page(200, 0);
        ConnectivityManager cm = (ConnectivityManager) ApplicationContext.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app's connectivity check report offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        list.listPageMapHandler();
        // No intent was started, so the map screen was never opened.
        assertNull(next());
        assertEquals(list.getString(R.string.msg_internet_need), ShadowToast.getTextOfLatestToast());

        Intent walk = new Intent(list, MyGpxActivity.class).putExtra("content_id", 400).putExtra("lang", "hu");
        MyGpxActivity gpx = Robolectric.buildActivity(MyGpxActivity.class, walk).setup().get();
        // Offline, the GPX screen still opens but loads no page and shows the message in an alert
        // dialog instead of a toast.
        assertNull(shadowOf(web(gpx)).getLastLoadedUrl());
        assertEquals(list.getString(R.string.msg_internet_need),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
