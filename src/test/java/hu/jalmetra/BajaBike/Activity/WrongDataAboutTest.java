/*
 * Drives the wrong-data report screen and both about screens under Robolectric. report builds the
 * report activity for a content id, types the text and presses send; answer waits for the
 * resulting dialog, reads its text and dismisses it; ratings reads the list of received ratings
 * kept by the handler StubServer registers for the "myapps.example" host. The tests compare the
 * newest recorded rating with what was typed, and check that an empty or offline report leaves the
 * rating count unchanged.
 */
package hu.jalmetra.BajaBike.Activity;

import static hu.jalmetra.BajaBike.Activity.MySettingsTest.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import hu.jalmetra.BajaBike.MyApplicationContext;
import hu.jalmetra.BajaBike.R;
import hu.jalmetra.EContentViewer.Activity.AboutActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubs.MyAppsApi;
import stubs.StubServer;

/** The wrong-data report and the about screens. */
@RunWith(RobolectricTestRunner.class)
public class WrongDataAboutTest extends ViewerTestBase {

    /**
     * setup() takes the activity through create, start and resume so its views exist before they
     * are looked up; the send click happens at once, so the caller must set the network state
     * first.
     */
    private static WrongDataActivity report(int contentId, String text) {
        WrongDataActivity w = Robolectric.buildActivity(WrongDataActivity.class, new Intent().putExtra("content_id", contentId)).setup().get();
        ((EditText) w.findViewById(R.id.et)).setText(text);
        w.findViewById(R.id.btn_send).performClick();
        return w;
    }

    private static String answer() {
        // The answer dialog shows up later than the click, so this polls until a dialog is both
        // present and showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        String s = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_base_question)).getText().toString();
        // Dismissing matters when a test reports twice: without it the first dialog would still be
        // showing and the next waitFor would return at once with the old text.
        ShadowDialog.getLatestDialog().dismiss();
        return s;
    }

    private static List<Map<String, String>> ratings() {
        // start() is called here to reach the handler map; ratings accumulate over every report
        // sent during the run.
        return ((MyAppsApi) StubServer.start().handler("myapps.example")).ratings;
    }

    /** The report reaches the server as a rating of the page; "1" thanks, other answers show it. */
    @Test
    public void reportIsSentAndTheAnswerShown() {
        network(ConnectivityManager.TYPE_WIFI);
        WrongDataActivity w = report(211, "A múzeum hétfőn <zárva> van");
        assertEquals(w.getString(R.string.msg_sent_wrong_data), answer());
        // Ratings only grow, so the newest entry is the one just sent.
        Map<String, String> sent = ratings().get(ratings().size() - 1);
        assertEquals("211", sent.get("page"));
        assertEquals(MyApplicationContext.getDeviceId_2(), sent.get("device_id"));
        assertEquals("99", sent.get("rated_attribute"));
        assertEquals("A múzeum hétfőn <zárva> van", sent.get("comment"));

        // An unknown content id makes the server answer with an error, whose text the dialog shows
        // as it stands instead of the thank-you message.
        report(9999, "Nincs ilyen oldal");
        assertEquals("error: 1012", answer());
    }

    /** Offline only the message; an empty text sends nothing. */
    @Test
    public void offlineOrEmptyReportSendsNothing() {
        // Counted before both reports, so the final comparison covers the empty report and the
        // offline one together.
        int before = ratings().size();
        network(ConnectivityManager.TYPE_WIFI);
        report(211, "");
        network(-1);
        report(211, "Rossz cím");
        // Toasts are posted on the main looper; idling makes the offline report's toast visible
        // before it is read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(ApplicationContext.getAppContext().getString(R.string.msg_internet_need), ShadowToast.getTextOfLatestToast());
        // A count of one means the empty report showed no toast of its own.
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(before, ratings().size());
    }

    /** Both about screens show the version name and the build year. */
    @Test
    public void aboutShowsVersionAndBuildYear() {
        // The same checks hold for the app's own about screen and the library's, both opened with
        // "lang" set to "hu".
        for (Class<? extends Activity> c : java.util.Arrays.asList(MyAboutActivity.class, AboutActivity.class)) {
            Activity a = Robolectric.buildActivity(c, new Intent().putExtra("lang", "hu")).setup().get();
            assertEquals("Verzió: 1.0", ((TextView) a.findViewById(R.id.lblVersion)).getText().toString());
            String year = ((TextView) a.findViewById(R.id.about_year)).getText().toString();
            // The year must be "20", two digits and a trailing dot.
            assertTrue(year, year.matches("20\\d\\d\\."));
        }
    }
}
