package hu.jalmetra.BajaBike.Activity;

import static hu.jalmetra.BajaBike.Activity.MySettingsTest.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import hu.jalmetra.BajaBike.MyApplicationContext;
import hu.jalmetra.BajaBike.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.util.Calendar;

/** The weather line of the start page and the weather screen. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest extends ViewerTestBase {

    @Before
    public void forgetWeather() {
        MyApplicationContext.celsius = null;
        MyApplicationContext.icon = 0;
    }

    @After
    public void restoreData() {
        System.clearProperty("stubs.data");
    }

    /** Online the feed's temperature and icon reach the start page as the app opens it; offline nothing is asked. */
    @Test
    public void startPageWeatherLineComesFromTheFeedOnlyOnline() {
        network(-1);
        pageFinished(open(100));
        assertNull(MyApplicationContext.celsius);

        network(ConnectivityManager.TYPE_WIFI);
        MyContentViewActivity a = open(new Intent());   // as the splash opens it, with no "ContentID"
        pageFinished(a);
        assertTrue(page(a).contains("<img id=\"weather_icon\" />"));
        waitFor(() -> String.valueOf(shadowOf(webView(a)).getLastLoadedUrl()).contains("weather_icon"));
        assertEquals("21", MyApplicationContext.celsius);
        assertTrue(shadowOf(webView(a)).getLastLoadedUrl().contains("icons/gyengen_felhos.png"));
    }

    /** On mobile data the screen asks first; the feed is fetched once the pages are up. */
    private static WeatherActivity weather() {
        network(ConnectivityManager.TYPE_MOBILE);
        WeatherActivity w = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_net2_download).performClick();
        waitFor(() -> ((ViewGroup) w.findViewById(R.id.actual_layout)).getChildCount() == 3);
        return w;
    }

    private static String text(android.view.View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Today's and water data, the forecast days, the language menu and back. */
    @Test
    public void weatherPagesAndLanguageMenu() {
        WeatherActivity w = weather();
        assertEquals("21°C / " + w.getString(R.string.gyengen_felhos), text(w.getWindow().getDecorView(), R.id.actual_temp));
        assertEquals("312 cm", text(((ViewGroup) w.findViewById(R.id.actual_layout)).getChildAt(1), R.id.listitem_value_lbl));
        ViewGroup fcast = (ViewGroup) w.findViewById(R.id.fcast_layout);
        assertEquals(4 * 5, fcast.getChildCount());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(w.getResources().getStringArray(R.array.month_names)[tomorrow.get(Calendar.MONTH)] + " "
                + tomorrow.get(Calendar.DAY_OF_MONTH) + ". / " + w.getResources().getStringArray(R.array.day_names)[tomorrow.get(Calendar.DAY_OF_WEEK)],
                text(fcast.getChildAt(0), R.id.listitem_title_lbl));
        assertEquals("22°C", text(fcast.getChildAt(2), R.id.listitem_value_lbl));

        String hu = w.getString(R.string.aktualis_idojaras_baja);
        assertEquals(2, chooseEnglish(w));
        assertEquals("Current weather, Baja", text(w.getWindow().getDecorView(), R.id.actual_title));
        w.onBackPressed();
        assertEquals(hu, w.getString(R.string.aktualis_idojaras_baja));

        // Before any answer (mobile data, not yet allowed) the language changes and the screen stays.
        WeatherActivity early = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        chooseEnglish(early);
        assertFalse(early.isFinishing());
        early.onBackPressed();
    }

    /** Picks English in the language menu and presses OK; returns how many languages it lists. */
    private static int chooseEnglish(WeatherActivity w) {
        shadowOf(w).clickMenuItem(R.id.menuitem_lang);
        Dialog menu = ShadowDialog.getLatestDialog();
        RadioGroup langs = (RadioGroup) menu.findViewById(R.id.radio_group);
        for (int i = 0; i < langs.getChildCount(); i++) {
            if ("English".contentEquals(((TextView) langs.getChildAt(i)).getText())) {
                langs.getChildAt(i).performClick();
            }
        }
        menu.findViewById(R.id.ok_btn).performClick();
        return langs.getChildCount();
    }

    /** An answer that comes before the pager has made its pages fills them once they exist. */
    @Test
    public void earlyAnswerFillsThePagesOnceTheyExist() {
        network(ConnectivityManager.TYPE_WIFI);
        ActivityController<WeatherActivity> c = Robolectric.buildActivity(WeatherActivity.class).create();
        waitFor(() -> c.get().actualData != null);
        c.start().resume().visible();
        waitFor(() -> ((ViewGroup) c.get().findViewById(R.id.actual_layout)).getChildCount() == 3);
    }

    /** With no feed the screen stays up without data. */
    @Test
    public void missingFeedLeavesTheScreenEmpty() throws Exception {
        System.setProperty("stubs.data", Files.createTempDirectory("nofeed").toString());
        WeatherActivity w = weather();
        assertFalse(w.isFinishing());
        assertFalse(text(w.getWindow().getDecorView(), R.id.actual_temp).matches(".*\\d.*"));
        assertEquals(0, ((ViewGroup) w.findViewById(R.id.fcast_layout)).getChildCount());
    }
}
