/*
 * Tests the settings activity end to end: the stored language, switches and font size, content and
 * event downloads against the stub server, and push registration from the settings and from the
 * viewer's start-page dialog. Each test fakes the network state through the connectivity manager's
 * shadow, and waitFor polls for the results of background work. The stub server's push handler
 * records registered devices per channel, and devicesOf reads that record to confirm registering
 * and unregistering. One test points the stubs.data system property at an edited copy of the stub
 * data. restoreData clears the property after every test, so later tests read the default data
 * again.
 */
package hu.jalmetra.BajaBike.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import hu.jalmetra.BajaBike.MyApplicationContext;
import hu.jalmetra.BajaBike.R;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.MyPreferences;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.db.Bean.PushChannel;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Map;
import java.util.stream.Stream;

import stubs.MyAppsApi;
import stubs.StubServer;

/** The settings screen, push registration and push messages' way in. */
@RunWith(RobolectricTestRunner.class)
public class MySettingsTest extends ViewerTestBase {

    @After
    public void restoreData() {
        System.clearProperty("stubs.data");
    }

    private static MySettings settings() {
        // A settings activity built anew reads everything from storage, so checks made on it prove
        // what was saved, not what the earlier screen still holds.
        return Robolectric.buildActivity(MySettings.class, new Intent().putExtra("lang", "hu")).setup().get();
    }

    /**
     * A negative type leaves no active network. Any other type reports a connected network of that
     * ConnectivityManager type.
     */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) ApplicationContext.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Waits instead of reading at once, because the dialog appears after background work.
     * Requiring the given view makes sure the latest dialog is the expected one and not an earlier
     * one still showing.
     */
    private static Dialog shownDialog(int viewId) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static Map<String, String> devicesOf(String channel) {
        // The stub's push handler maps each channel id to a map from device id to the language
        // sent with the registration, as the check for hu below shows.
        return ((MyAppsApi) StubServer.start().handler("push.myapps.example")).devices.get(channel);
    }

    /** Language, switches and font size are kept for the next start; the viewer reloads in them. */
    @Test
    public void settingsAreStoredReadBackAndReloadTheViewer() {
        // Marking the device registered keeps the start page's push question from covering the
        // menu.
        MyPreferences.setRegistered(ApplicationContext.getAppContext(), true);
        MyContentViewActivity viewer = open(100);
        menuItem(viewer, R.string.menu_settings);
        // Settings is started for a result, so the request is taken from the viewer and its intent
        // is used to build MySettings.
        ShadowActivity.IntentForResult request = shadowOf(viewer).getNextStartedActivityForResult();
        MySettings s = Robolectric.buildActivity(MySettings.class, request.intent).setup().get();
        Spinner spinner = (Spinner) s.findViewById(R.id.spinner_lang);
        assertTrue(spinner.isEnabled());
        // The adapter's order is not assumed. If position 0 is not en, position 1 is used; for
        // example, hu first puts en at 1.
        int en = "en".equals(((hu.jalmetra.EContentViewer.Adapters.KeyValueAdapter) spinner.getAdapter()).getValue(0)) ? 0 : 1;
        spinner.setSelection(en);
        // Laying out the spinner delivers its selection callback, and the test then waits until
        // the content language has changed.
        spinner.requestLayout();
        waitFor(() -> "en".equals(ApplicationContext.getContentLang()));
        ((MyCheckBox) s.findViewById(R.id.cbAutomatedContentUpdate)).performClick();
        ((MyCheckBox) s.findViewById(R.id.cbYesForMobileData)).performClick();
        ((MyCheckBox) s.findViewById(R.id.cb_events_auto_update)).performClick();
        // The 120 label sets the font size; the reloaded viewer uses it as its text zoom, and the
        // seek bar later shows it as progress 3.
        s.findViewById(R.id.tv120).performClick();
        s.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        // Robolectric does not deliver activity results by itself, so the result is handed back by
        // hand. The viewer answers by starting a new viewer, which is opened next.
        shadowOf(viewer).receiveResult(request.intent, Activity.RESULT_OK, null);
        MyContentViewActivity reloaded = open(nextStarted(viewer));
        // The English start page shows the language reached the content, not only the labels.
        assertTrue(page(reloaded).contains("Cycling city guide"));
        assertEquals(120, webView(reloaded).getSettings().getTextZoom());

        MySettings again = settings();
        assertEquals("en", ApplicationContext.getAppLang());
        assertEquals(en, ((Spinner) again.findViewById(R.id.spinner_lang)).getSelectedItemPosition());
        // Each switch was clicked once: the first is now off, the other two are on.
        assertFalse(((MyCheckBox) again.findViewById(R.id.cbAutomatedContentUpdate)).isChecked());
        assertTrue(((MyCheckBox) again.findViewById(R.id.cbYesForMobileData)).isChecked());
        assertTrue(((MyCheckBox) again.findViewById(R.id.cb_events_auto_update)).isChecked());
        assertEquals(3, ((SeekBar) again.findViewById(R.id.seekBar)).getProgress());
        assertEquals(120, MyPreferences.getFontSize(again));
    }

    /** No update gives the version; a changed guide is offered and its download installs it. */
    @Test
    public void checkForUpdatesTellsTheVersionOrInstallsTheChangedGuide() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        MySettings s = settings();
        s.findViewById(R.id.btnCheckUpdates).performClick();
        // The expected version is asked of the same stub for project 1, so the message is compared
        // with whatever version the stub data holds.
        String version = Conn.checkProjectsUpdate(new ArrayList<>(java.util.Arrays.asList(1))).get(0).getVersion();
        TextView question = (TextView) shownDialog(R.id.dlg_base_question).findViewById(R.id.dlg_base_question);
        assertEquals(s.getString(R.string.msg_content_update_not_found, version), question.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // The stub data is copied to a temporary folder, so the start page can be edited without
        // touching the files in the repository.
        File data = Files.createTempDirectory("stubdata").toFile();
        try (Stream<Path> files = Files.walk(new File("stubs/data").toPath())) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // Each path is made relative to the source folder and resolved in the copy.
                // Files.walk visits a directory before its contents, so every folder exists before
                // files are copied into it.
                Path t = data.toPath().resolve(new File("stubs/data").toPath().relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(t); else Files.copy(p, t);
            }
        }
        // The changed title makes the guide differ from the installed one, so the next check
        // offers an update.
        Path start = new File(data, "contentserver/project1/pages/100_kezdolap.xml").toPath();
        Files.write(start, new String(Files.readAllBytes(start), StandardCharsets.UTF_8)
                .replace("Kerékpáros városkalauz", "Új városkalauz").getBytes(StandardCharsets.UTF_8));
        // From here on the stub server reads the edited copy; restoreData removes the property
        // after the test.
        System.setProperty("stubs.data", data.getPath());
        s.findViewById(R.id.btnCheckUpdates).performClick();
        shownDialog(R.id.dlg_update_update).findViewById(R.id.dlg_update_update).performClick();
        // Page 100 in Hungarian is polled in the database until it holds the new title, which
        // shows the download was installed.
        waitFor(() -> ContentDAO.getInstance(s).selectByPriKey(100, "hu").getContent_start().contains("Új városkalauz"));
        waitFor(() -> !s.pd.isShowing());   // the download has finished
        s.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        // No wake lock may still be held once the download is over.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** Offline the message; on mobile data asked first (unless allowed); on Wi-Fi at once. */
    @Test
    public void downloadEventsOfflineOnMobileDataAndOnline() {
        // Offline, the button shows the retry dialog and the last update time stays 0.
        network(-1);
        MySettings s = settings();
        s.findViewById(R.id.bt_download_events).performClick();
        shownDialog(R.id.dlg_net3_again);
        assertEquals(0, MyPreferences.getLastUpdate(s));

        // On mobile data the download waits until the user agrees in a dialog showing the mobile
        // data message.
        network(ConnectivityManager.TYPE_MOBILE);
        s.findViewById(R.id.bt_download_events).performClick();
        Dialog ask = shownDialog(R.id.dlg_net2_download);
        assertEquals(s.getString(R.string.msg_mobile_data), ((TextView) ask.findViewById(R.id.dlg_net2_message)).getText().toString());
        ask.findViewById(R.id.dlg_net2_download).performClick();
        waitFor(() -> MyPreferences.getLastUpdate(s) > 0);
        // This one download sets both the general and the event update time.
        assertTrue(Prefs.getLastEventUpdate(s) > 0);

        // Resetting the time to 0 means the Wi-Fi case must set it again to pass. No dialog is
        // answered here, so on Wi-Fi the download starts at once.
        MyPreferences.saveLastUpdate(s, 0);
        network(ConnectivityManager.TYPE_WIFI);
        s.findViewById(R.id.bt_download_events).performClick();
        waitFor(() -> MyPreferences.getLastUpdate(s) > 0);
    }

    /** Switching notifications on fetches and saves the channels and registers on the first; off unregisters. */
    @Test
    public void notificationsOnRegistersOffUnregisters() {
        network(ConnectivityManager.TYPE_WIFI);
        MyPreferences.setRegistered(ApplicationContext.getAppContext(), true); // as after the viewer's push dialog
        MySettings s = settings();
        TextView label = (TextView) s.findViewById(R.id.tvNotifications);
        // Before registration the label shows the not-registered text.
        assertEquals(s.getString(R.string.notifications_if_not_reg), label.getText().toString());
        s.findViewById(R.id.cbNotifications).performClick();
        // The label changes only when registration has finished, so it is the signal to wait for.
        waitFor(() -> s.getString(R.string.notifications_if_reg).equals(label.getText().toString()));
        ArrayList<PushChannel> saved = MyPreferences.getPushChannels(s);
        // Two channels are saved and the first is marked registered. The stub records this device
        // on channel 1 with language hu.
        assertEquals(2, saved.size());
        assertTrue(saved.get(0).isRegistered());
        assertEquals("hu", devicesOf("1").get(MyApplicationContext.getDeviceId_2()));

        // A new settings screen shows the switch on from the saved state. Turning it off removes
        // the device from channel 1 and clears the saved flag.
        MySettings again = settings();
        MyCheckBox box = (MyCheckBox) again.findViewById(R.id.cbNotifications);
        assertTrue(box.isChecked());
        box.performClick();
        TextView label2 = (TextView) again.findViewById(R.id.tvNotifications);
        waitFor(() -> again.getString(R.string.notifications_if_not_reg).equals(label2.getText().toString()));
        assertFalse(devicesOf("1").containsKey(MyApplicationContext.getDeviceId_2()));
        // Preferences are read through the first activity. They are shared, so they show the
        // second screen's change.
        assertFalse(MyPreferences.getPushChannels(s).get(0).isRegistered());
    }

    /** A channel the server no longer has is refused, and its error code is shown. */
    @Test
    public void refusedRegistrationShowsTheServersError() {
        network(ConnectivityManager.TYPE_WIFI);
        MyPreferences.setRegistered(ApplicationContext.getAppContext(), true);
        // Channel 9 is one the stub does not serve; the app shows the code it returns as error:
        // 1009 in a toast.
        PushChannel gone = new PushChannel();
        gone.setRegistrationUrl("http://push.myapps.example/register/9");
        gone.setUnRegistrationUrl("http://push.myapps.example/unregister/9");
        ArrayList<PushChannel> list = new ArrayList<>();
        list.add(gone);
        // The channel is saved before the settings open, so it is the one the switch tries to
        // register on.
        MyPreferences.savePushChannels(ApplicationContext.getAppContext(), list);
        MySettings s = settings();
        s.findViewById(R.id.cbNotifications).performClick();
        waitFor(() -> "error: 1009".equals(ShadowToast.getTextOfLatestToast()));
        // The refused channel stays unregistered in the saved list.
        assertFalse(MyPreferences.getPushChannels(s).get(0).isRegistered());
    }

    /** The viewer's start page offers push messages; yes registers the device, and the settings show it on. */
    @Test
    public void viewersPushDialogRegistersTheDevice() {
        network(ConnectivityManager.TYPE_WIFI);
        // The registered flag is not set here, so the start page asks about push messages.
        MyContentViewActivity a = open(100);
        Dialog ask = shownDialog(R.id.dlg_base_positive);
        assertEquals(a.getString(R.string.notifications_msg), ((TextView) ask.findViewById(R.id.dlg_base_question)).getText().toString());
        ask.findViewById(R.id.dlg_base_positive).performClick();
        // Yes registers on the first saved channel, and the stub then lists this device on channel
        // 1.
        waitFor(() -> MyPreferences.getPushChannels(a).get(0).isRegistered());
        assertTrue(devicesOf("1").containsKey(MyApplicationContext.getDeviceId_2()));

        menuItem(a, R.string.menu_settings);
        // The settings show the registration made from the viewer; turning the switch off
        // unregisters the same device.
        MySettings s = Robolectric.buildActivity(MySettings.class, shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
        assertTrue(((MyCheckBox) s.findViewById(R.id.cbNotifications)).isChecked());
        s.findViewById(R.id.cbNotifications).performClick();
        waitFor(() -> !devicesOf("1").containsKey(MyApplicationContext.getDeviceId_2()));
    }
}
