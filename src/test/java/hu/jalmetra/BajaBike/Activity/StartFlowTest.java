/*
 * Tests the start flow of MySplashActivity against a stub content server, one case per situation:
 * first start on Wi-Fi, on mobile data or offline, a permission granted at the prompt, and later
 * starts that find a changed guide, a newer framework or no network. Each test copies the server's
 * data to a temporary folder, sets the network state on the shadow ConnectivityManager and builds
 * the splash. It then taps the dialog that appears and pumps the main looper until the splash
 * starts its next activity. Results are read from that intent, the database, the downloaded files
 * or the page the viewer shows for the intent.
 */
package hu.jalmetra.BajaBike.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import hu.jalmetra.BajaBike.R;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.MyPreferences;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import stubs.StubServer;

/**
 * The start flow of MySplashActivity against the content server stand-in, whose data
 * are copied for each test so that a test can change the guide on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * Text of the start page 100 in the server data; the update tests replace it in the page file,
     * so finding either text tells whether the new or the stored guide is shown.
     */
    private static final String START_TEXT = "Kerékpáros városkalauz";

    private Application app;
    /**
     * Per-test copy of stubs/data, deleted again in tearDown.
     */
    private File data;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // The data is copied before the property names it, so every edit() in a test writes only
        // this copy and stubs/data stays as it was for the next test.
        data = Files.createTempDirectory("stubdata").toFile();
        copy(new File("stubs/data").toPath(), data.toPath());
        System.setProperty("stubs.data", data.getPath());
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the splash does not ask for it; the permission test denies it
        // explicitly.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("stubs.data");
        try (Stream<Path> s = Files.walk(data.toPath())) {
            // Reverse order puts each path after its children, so files and subfolders are deleted
            // before the folder holding them; File.delete does not remove a folder that still has
            // entries.
            s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    /** On Wi-Fi the first start downloads the guide with progress and opens the start page. */
    @Test
    public void firstStartOnWifiFillsTheDatabaseAndOpensTheStartPage() {
        network(ConnectivityManager.TYPE_WIFI);
        final Map<String, Integer> progress = new HashMap<String, Integer>();
        // Registered before the splash exists so no broadcast of the download is missed; the map
        // keeps only the last value of each key.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                for (String key : new String[]{"max", "progress"}) {
                    if (intent.hasExtra(key)) progress.put(key, intent.getIntExtra(key, -1));
                }
            }
        }, new IntentFilter(Conn.ACTION_RECEIVER));
        // Only created here, so that shown() can watch the dialog's views before start and resume
        // set the first texts.
        ActivityController<MySplashActivity> c = Robolectric.buildActivity(MySplashActivity.class).create();
        MySplashActivity splash = c.get();
        List<String> shown = shown(splash);
        c.start().postCreate(null).resume().visible();

        Intent viewer = waitForStart(splash);
        assertFirstRunTexts(shown);
        assertEquals(ApplicationContext.getContentViewActivityClass().getName(), viewer.getComponent().getClassName());
        // The download's wake lock must be released by the time the viewer starts.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(ApplicationContext.isFirstRun());
        assertEquals(100, ProjectDAO.getInstance(app).selectByPriKey(ApplicationContext.getDefaultProject(), "hu").getStart_page());
        assertEquals(7, ContentToContentDAO.getInstance(app).getChildren(200, "hu").size());
        // the download's progress went out on "receiver", and the dialog shows what follows it
        assertEquals(Integer.valueOf(3), progress.get("max"));
        assertEquals(Integer.valueOf(3), progress.get("progress"));
        // After the download the title has moved on from the first-run text to the events step.
        assertEquals(app.getString(R.string.events), text(splash.pd, R.id.dlg_download_title));
        assertTrue(new File(ApplicationContext.getAppPath(), "1/files/belvarosi_seta.gpx").isFile());

        assertTrue(pageOf(viewer).contains(START_TEXT));
    }

    /** With the permission granted only at the prompt, which pauses the splash, the dialog shows the same. */
    @Test
    public void permissionGrantedAtThePromptTheDialogShowsTheDownloadsTexts() {
        network(ConnectivityManager.TYPE_WIFI);
        // Denied here, so setup(), which runs through resume, makes the splash request it;
        // Robolectric records that request as a started activity with ACTION_REQUEST_PERMISSIONS.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MySplashActivity> c = Robolectric.buildActivity(MySplashActivity.class).setup();
        List<String> shown = shown(c.get());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(c.get()).getNextStartedActivity().getAction());
        // The pause and resume around the grant copy what a real prompt does to the activity, and
        // the download must still go on afterwards.
        c.pause();   // under the system's prompt
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The callback gets the request code the splash itself used, so its own handling of the
        // result runs.
        c.get().onRequestPermissionsResult(shadowOf(c.get()).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        c.resume();
        assertEquals(MyContentViewActivity.class.getName(), waitForStart(c.get()).getComponent().getClassName());
        assertFirstRunTexts(shown);
    }

    /** The titles and messages that the download dialog shows, as they are set. */
    private static List<String> shown(MySplashActivity splash) {
        // Both views add to one list, so it holds the titles and messages in the order they were
        // set; afterTextChanged fires once per change.
        final List<String> shown = new ArrayList<String>();
        for (int id : new int[]{R.id.dlg_download_title, R.id.dlg_download_message}) {
            ((TextView) splash.pd.findViewById(id)).addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override public void afterTextChanged(Editable s) { shown.add(s.toString()); }
            });
        }
        return shown;
    }

    /** The first-run download's title and message, in the app's language, come first. */
    private static void assertFirstRunTexts(List<String> shown) {
        // Index 0 is the title and index 1 the message, so this holds only if the splash sets the
        // title before the message.
        assertEquals("Kis türelmet…", shown.get(0));
        assertTrue(shown.get(1), shown.get(1).startsWith("Első indítás: a tartalom letöltése"));
    }

    /** On mobile data the first start asks first, with the size of the download. */
    @Test
    public void firstStartOnMobileDataAsksWithTheSizeThenDownloads() {
        network(ConnectivityManager.TYPE_MOBILE);
        MySplashActivity splash = Robolectric.buildActivity(MySplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Size in bytes; above 1000 means the server reported a real size and not zero.
        long size = Conn.getApplicationSize();
        assertTrue(size > 1000);
        // Bytes to megabytes, formatted with the default locale as the dialog is: 3145728 bytes
        // gives 3145728 / 1024 / 1024 = 3.0.
        String expected = String.format(Locale.getDefault(), app.getString(R.string.dlg_download_size), size / 1024f / 1024f);
        // The size appears in the dialog only some time after it is shown, so the text is polled.
        ViewerTestBase.waitFor(() -> expected.equals(text(dialog, R.id.dlg_net2_size)));

        dialog.findViewById(R.id.dlg_net2_download).performClick();
        assertEquals(MyContentViewActivity.class.getName(), waitForStart(splash).getComponent().getClassName());
        assertFalse(ApplicationContext.isFirstRun());
    }

    /** Offline, only settings or exit are offered, nothing is downloaded. */
    @Test
    public void firstStartOfflineOffersSettingsOrExit() {
        // -1 leaves no active network.
        network(-1);
        Robolectric.buildActivity(MySplashActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Only the offline dialog has a settings button, so a non-null view identifies it.
        assertTrue(dialog.findViewById(R.id.dlg_net1_settings) != null);
        // Nothing was downloaded, so the next start still counts as the first.
        assertTrue(ApplicationContext.isFirstRun());
    }

    /** A changed guide on the server is offered as an update; Update installs it. */
    @Test
    public void changedGuideIsOfferedAndUpdateInstallsIt() throws Exception {
        // The current guide is stored first; the edit after it changes only the server's copy, so
        // the splash sees a difference.
        downloadGuide();
        edit("project1/pages/100_kezdolap.xml", START_TEXT, "Frissített városkalauz");
        network(ConnectivityManager.TYPE_WIFI);
        MySplashActivity splash = Robolectric.buildActivity(MySplashActivity.class).setup().get();

        Dialog dialog = waitForDialog();
        assertEquals("Frissült a kalauz: új látnivalók és túrák.", text(dialog, R.id.dlg_update_message));
        assertTrue(text(dialog, R.id.dlg_update_size).contains("MB"));
        dialog.findViewById(R.id.dlg_update_update).performClick();

        Intent viewer = waitForStart(splash);
        assertTrue(pageOf(viewer).contains("Frissített városkalauz"));
    }

    /** Later keeps the stored guide. */
    @Test
    public void laterOpensTheViewerWithTheOldGuide() throws Exception {
        downloadGuide();
        edit("project1/pages/100_kezdolap.xml", START_TEXT, "Frissített városkalauz");
        network(ConnectivityManager.TYPE_WIFI);
        MySplashActivity splash = Robolectric.buildActivity(MySplashActivity.class).setup().get();

        waitForDialog().findViewById(R.id.dlg_update_later).performClick();
        // After Later the stored start page still has the old text, so nothing was installed.
        assertTrue(ContentDAO.getInstance(app).selectByPriKey(100, "hu").getContent_start().contains(START_TEXT));
        assertEquals(MyContentViewActivity.class.getName(), waitForStart(splash).getComponent().getClassName());
    }

    /** A newer framework on the market leads to the store page. */
    @Test
    public void newerFrameworkOffersTheStorePage() throws Exception {
        downloadGuide();
        // Raises the framework the guide needs from 3 to 4, which the splash answers with the
        // store question.
        edit("project1/project.xml", "max_framework=\"3\"", "max_framework=\"4\"");
        network(ConnectivityManager.TYPE_WIFI);
        MySplashActivity splash = Robolectric.buildActivity(MySplashActivity.class).setup().get();

        Dialog dialog = waitForDialog();
        assertEquals(app.getString(R.string.new_app_on_market_msg), text(dialog, R.id.dlg_base_question));
        dialog.findViewById(R.id.dlg_base_positive).performClick();
        Intent store = waitForStart(splash);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details"));
    }

    /** Offline, a later start opens the viewer on the stored guide. */
    @Test
    public void laterStartOfflineOpensTheStoredGuide() throws Exception {
        downloadGuide();
        network(-1);
        MySplashActivity splash = Robolectric.buildActivity(MySplashActivity.class).setup().get();
        Intent viewer = waitForStart(splash);
        assertTrue(pageOf(viewer).contains(START_TEXT));
    }

    private void downloadGuide() throws Exception {
        ApplicationContext.initialize();
        // Same download as ViewerTestBase.downloadGuide, without its permission grants.
        ApplicationContext.getInstance().downloadApplicationData(false);
    }

    /** type -1: no network. */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null network info means offline; otherwise a connected, available network of the given
        // type with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void edit(String file, String from, String to) throws Exception {
        Path p = new File(data, "contentserver/" + file).toPath();
        String s = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
        // Fails if the text is absent, so an edit that changes nothing cannot let a test pass;
        // replace changes every occurrence.
        assertTrue(s.contains(from));
        Files.write(p, s.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    private static Intent waitForStart(Activity a) {
        // peek leaves the intent in place while polling; the get below removes it, so the next
        // call sees only a later start.
        ViewerTestBase.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static Dialog waitForDialog() {
        // The latest dialog may be an earlier one already closed, so it must also be showing.
        ViewerTestBase.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog d, int id) {
        // String.valueOf turns a null text into "null" rather than throwing.
        return String.valueOf(((TextView) d.findViewById(id)).getText());
    }

    /** Opens the viewer with the intent the splash started and returns the page it shows. */
    private static String pageOf(Intent intent) {
        // No push question: its background fetch would end in the next test and show its dialog there.
        MyPreferences.setRegistered(RuntimeEnvironment.getApplication(), true);
        // The viewer is built with exactly the splash's intent, so the page depends on what the
        // splash passed.
        MyContentViewActivity a = Robolectric.buildActivity(MyContentViewActivity.class, intent).setup().get();
        ViewerTestBase.waitFor(() -> a.findViewById(R.id.layout) != null);
        return ViewerTestBase.page(a);
    }

    private static void copy(Path from, Path to) throws Exception {
        try (Stream<Path> s = Files.walk(from)) {
            // Files.walk yields each folder before its contents, so createDirectories always runs
            // before the files in it are copied; the root maps to the empty relative path and so
            // to the existing target folder.
            for (Path p : (Iterable<Path>) s::iterator) {
                Path t = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(t);
                else Files.copy(p, t);
            }
        }
    }
}
