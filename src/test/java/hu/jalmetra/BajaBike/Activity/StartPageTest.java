package hu.jalmetra.BajaBike.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import hu.jalmetra.BajaBike.MyApplicationContext;
import hu.jalmetra.BajaBike.R;
import hu.jalmetra.EContentViewer.MyPreferences;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartPageTest extends ViewerTestBase {

    /** The splash opens the viewer with no extras; the guide's start page is shown. */
    @Test
    public void startPageShowsHeaderMenuAndGuideHtml() {
        MyContentViewActivity a = open(new Intent());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnMenu).getVisibility());
        assertTrue(webView(a).getParent() == a.findViewById(R.id.layout));
        String html = page(a);
        assertTrue(html, html.contains("<h1>Baja Bike</h1>") && html.contains("MyPlugin.linkMe(200)"));
        assertTrue(html.contains("www/js/jquery.min.js") && html.contains("www/js/cordova.js"));
        assertEquals("file:///android_asset/", shadowOf(webView(a)).getLastLoadDataWithBaseURL().baseUrl);
        // Once the page has loaded, the stored weather is written into it.
        MyApplicationContext.icon = 1;
        try {
            pageFinished(a);
            assertTrue(shadowOf(webView(a)).getLastLoadedUrl().contains("\"icons/derult.png\""));
        } finally {
            MyApplicationContext.icon = 0;
        }
        // The start screen knows its project: the calendar link opens the project's calendar.
        exec(a, "linkCalendar", "[]");
        Intent cal = nextStarted(a);
        assertEquals(MyCalendarViewActivity.class.getName(), cal.getComponent().getClassName());
        assertEquals(500, cal.getIntExtra("ContentID", 0));

        // Without the default project the viewer still opens, with no page to remember.
        DatabaseHandler.getInstance(a).open().getDb().delete("project", null, null);
        open(new Intent());
    }

    /** The start page's event search opens the search page in events mode. */
    @Test
    public void startPageOpensTheEventSearch() {
        MyContentViewActivity a = open(new Intent());
        assertTrue(page(a).contains("MyPlugin.linkNative('search_events')"));
        exec(a, "linkNative", "[\"search_events\"]");
        Intent search = nextStarted(a);
        assertEquals(SearchPageActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(3, search.getIntExtra("group", 0));
        assertEquals(a.getString(R.string.hint_events), search.getStringExtra("hint"));
        SearchPageActivity s = Robolectric.buildActivity(SearchPageActivity.class, search).setup().get();
        assertEquals(View.VISIBLE, s.findViewById(R.id.rl_last_update).getVisibility());
    }

    /** The menu's settings, about and wrong-data items start their screens with their extras. */
    @Test
    public void menuItemsStartOtherScreens() {
        MyContentViewActivity a = open(100);
        // A vertical drag in the open menu scrolls it and leaves it open; a tap closes it.
        a.findViewById(R.id.btnMenu).performClick();
        View sv = a.findViewById(R.id.menuScrollView);
        sv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -10, 400, 0));
        sv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 100, 0));
        assertTrue(sv.isShown());
        sv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -10, 100, 0));
        sv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -10, 100, 0));
        assertFalse(sv.isShown());
        menuItem(a, R.string.menu_settings);
        ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MySettings.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(1001, settings.requestCode);
        assertEquals("hu", settings.intent.getStringExtra("lang"));
        menuItem(a, R.string.menu_about);
        Intent about = nextStarted(a);
        assertEquals(MyAboutActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("hu", about.getStringExtra("lang"));

        MyContentViewActivity place = open(211);
        menuItem(place, R.string.menu_wrong_data);
        Intent wrong = nextStarted(place);
        assertEquals(WrongDataActivity.class.getName(), wrong.getComponent().getClassName());
        assertEquals(211, wrong.getIntExtra("content_id", 0));
    }

    /** Changed settings (RESULT_OK for request 1001) build the page again, in the new font size. */
    @Test
    public void changedSettingsReloadThePage() {
        MyContentViewActivity a = open(100);
        menuItem(a, R.string.menu_settings);
        ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        MyPreferences.saveFontSize(a, 150);
        shadowOf(a).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
        MyContentViewActivity b = open(nextStarted(a));
        assertEquals(100, b.mContentId);
        assertEquals(150, webView(b).getSettings().getTextZoom());
        assertTrue(page(b).contains("MyPlugin.linkMe(200)"));
    }
}
