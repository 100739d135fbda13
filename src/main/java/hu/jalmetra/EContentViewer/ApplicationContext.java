package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import hu.jalmetra.BajaBike.Activity.MyContentViewActivity;
import hu.jalmetra.BajaBike.R;
import hu.jalmetra.EContentViewer.Pages.PageFactory;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Bean.ProjectParam;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectParamDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog2;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog3;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The application object of the framework: settings kept in SharedPreferences (languages, first
 * run, default project, mobile data, update check), the app's content folder, the first-run
 * download and package install, and small helpers shared by the activities.
 */
public class ApplicationContext extends Application {

    private static final String TAG = "ApplicationContext";

    /** The framework version this app is built for; the server's packages carry theirs. */
    private static final String FW_VERSION = "3";
    /** The application's name on the content server. */
    private static final String GUID = "hu.jalmetra.BajaBike";
    private static final String DEFAULT_LANG = "hu";
    private static final String[] APP_LANGS = {"hu", "en"};

    private static final String PREFS_NAME = "application";
    private static final String KEY_FIRST_RUN = "first_run";
    private static final String KEY_DEFAULT_PROJECT = "default_project";
    private static final String KEY_DEFAULT_HELP = "default_help";
    private static final String KEY_CONTENT_LANG = "content_lang";
    private static final String KEY_APP_LANG = "app_lang";
    private static final String KEY_USE_MOBILE_DATA = "use_mobile_data";
    private static final String KEY_AUTO_UPDATE_CHECK = "auto_update_check";
    private static final String KEY_AUTO_REMOVE_OLD_EVENTS = "auto_remove_old_events";

    public static Activity splashActivity;

    /** The next-page ids of the lists already shown, by list id. */
    public static SparseArray<ArrayList<Integer>> parentNextPages = new SparseArray<ArrayList<Integer>>();

    private static ApplicationContext instance;
    private static volatile boolean ready = true;

    private Activity activeActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        parentNextPages = new SparseArray<ArrayList<Integer>>();
    }

    public static ApplicationContext getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * Prepares the app at start: the content parser, the content folder and the language.
     */
    public static void initialize() throws Exception {
        if (instance == null) {
            throw new IllegalStateException("no application object");
        }
        MyContentParser.initInstance(instance);
        File dir = new File(getAppPath());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        updateLanguage();
    }

    public void setActiveActivity(Activity activity) {
        activeActivity = activity;
    }

    public Activity getActiveActivity() {
        return activeActivity;
    }

    private static SharedPreferences prefs() {
        return instance.getSharedPreferences(PREFS_NAME, 0);
    }

    /** The app's content folder (absolute, no file://); "@ANDROID_PACKAGE_PATH@/www/res" stands for it. */
    public static String getAppPath() {
        return new File(instance.getFilesDir(), "www/res").getAbsolutePath();
    }

    /** True until a first download has completed. */
    public static boolean isFirstRun() {
        return prefs().getBoolean(KEY_FIRST_RUN, true);
    }

    public static void setFirstRun(boolean firstRun) {
        prefs().edit().putBoolean(KEY_FIRST_RUN, firstRun).commit();
    }

    public static int getDefaultProject() {
        return prefs().getInt(KEY_DEFAULT_PROJECT, 0);
    }

    public static void setDefaultProject(int projectId) {
        prefs().edit().putInt(KEY_DEFAULT_PROJECT, projectId).commit();
    }

    public static int getDefaultHelp() {
        return prefs().getInt(KEY_DEFAULT_HELP, 0);
    }

    public static void setDefaultHelp(int helpPage) {
        prefs().edit().putInt(KEY_DEFAULT_HELP, helpPage).commit();
    }

    public static String getFWVersion() {
        return FW_VERSION;
    }

    public static String getGuid() {
        return GUID;
    }

    public static String getContentLang() {
        return prefs().getString(KEY_CONTENT_LANG, DEFAULT_LANG);
    }

    public static void setContentLang(String lang) {
        prefs().edit().putString(KEY_CONTENT_LANG, lang).commit();
    }

    public static String getAppLang() {
        return prefs().getString(KEY_APP_LANG, DEFAULT_LANG);
    }

    public static void setAppLang(String lang) {
        prefs().edit().putString(KEY_APP_LANG, lang).commit();
    }

    public static Locale getCurrentLocale() {
        return new Locale(getAppLang());
    }

    /** Applies the app language to the application's resources. */
    @SuppressWarnings("deprecation")
    public static void updateLanguage() {
        if (instance == null) return;
        Locale locale = getCurrentLocale();
        Locale.setDefault(locale);
        Resources res = instance.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /** The languages of the downloaded content (code to name); empty before the first download. */
    public static Hashtable<String, String> getAvailableContentLang() {
        Hashtable<String, String> langs = new Hashtable<String, String>();
        try {
            Cursor c = DatabaseHandler.getInstance(instance).open().rawQuery("SELECT DISTINCT lang FROM project", null);
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                String code = c.getString(0);
                langs.put(code, String.valueOf(Toolkit.convertLangCodeToString(instance, code)));
            }
            c.close();
        } catch (Exception e) {
            Log.e(TAG, "getAvailableContentLang", e);
        } finally {
            DatabaseHandler.getInstance(instance).close();
        }
        return langs;
    }

    /** The languages of the app's own texts (code to name). */
    public static Map<String, String> getAvailableAppLang() {
        Hashtable<String, String> langs = new Hashtable<String, String>();
        for (String code : APP_LANGS) {
            langs.put(code, String.valueOf(Toolkit.convertLangCodeToString(instance, code)));
        }
        return langs;
    }

    public static boolean isUseMobileData() {
        return prefs().getBoolean(KEY_USE_MOBILE_DATA, false);
    }

    public static void setUseMobileData(boolean use) {
        prefs().edit().putBoolean(KEY_USE_MOBILE_DATA, use).commit();
    }

    public static boolean getAutoUpdateCheck() {
        return prefs().getBoolean(KEY_AUTO_UPDATE_CHECK, true);
    }

    public static void setAutoUpdateCheck(boolean check) {
        prefs().edit().putBoolean(KEY_AUTO_UPDATE_CHECK, check).commit();
    }

    public static boolean getAutoRemoveOldEvents() {
        return prefs().getBoolean(KEY_AUTO_REMOVE_OLD_EVENTS, true);
    }

    public static boolean isDebugMode() {
        return (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** False while a download or install runs. */
    public static void setReady(boolean isReady) {
        ready = isReady;
    }

    public static boolean isReady() {
        return ready;
    }

    public static Class<? extends Activity> getContentViewActivityClass() {
        return MyContentViewActivity.class;
    }

    public static PageFactory getPageFactory() {
        return PageFactory.getInstance();
    }

    /** The start page of the default project, 0 when none is stored. */
    public static int getFirstPageId(String lang) {
        Project p = ProjectDAO.getInstance(instance).selectByPriKey(getDefaultProject(), lang);
        if (p == null) p = ProjectDAO.getInstance(instance).selectByIdNoLang(getDefaultProject());
        return p == null ? 0 : p.getStart_page();
    }

    /** The favourites list page (project param "favourite_page"), 0 when none. */
    public static int getFavouritePageId(String lang) {
        return getProjectParamInt("favourite_page");
    }

    /** An int project param of the default project, 0 when it is missing. */
    protected static int getProjectParamInt(String key) {
        ProjectParam param = ProjectParamDAO.getInstance(instance).selectByKey(key);
        if (param == null || Toolkit.isNullOrEmpty(param.getValue())) {
            return 0;
        }
        return Integer.parseInt(param.getValue().trim());
    }

    public static int convertDpToPixel(Context context, int dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(dp * metrics.density);
    }

    /** The folder of the downloaded event images. */
    public static File getEventImagesDir() {
        return new File(getAppPath(), "event_images");
    }

    public static void createEventImagesDir() {
        File dir = getEventImagesDir();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + dir);
        }
    }

    public static void emptyEventImagesDir() {
        File[] files = getEventImagesDir().listFiles();
        if (files != null) {
            for (File f : files) {
                if (!f.delete()) Log.e(TAG, "cannot delete " + f);
            }
        }
    }

    /**
     * Refills rss_feed_items. The projects' packages name no feed, so there is nothing to fetch.
     */
    public static void downloadRssFeedItems() throws Exception {
        Log.d(TAG, "downloadRssFeedItems: no feed in the projects");
    }

    /**
     * Online: runs the task now, on the caller's thread. Offline: the activity's
     * showNoInternetDialog(), or a short message when it has none.
     */
    public static void doWithNetOnly(Activity activity, Runnable task) {
        if (Conn.isOnline() != 0) {
            task.run();
            return;
        }
        try {
            Method m = activity.getClass().getMethod("showNoInternetDialog");
            m.invoke(activity);
        } catch (NoSuchMethodException e) {
            Toast.makeText(activity, R.string.msg_internet_need, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e(TAG, "showNoInternetDialog", e);
        }
    }

    /**
     * Runs the task when the network allows: at once on Wi-Fi or when mobile data is allowed,
     * after asking on mobile data, and offers settings or a new try when offline.
     */
    public static void doWithCheckNetDialog(final Activity activity, final Runnable task) {
        int conn = Conn.isOnline();
        if (conn == 1 || (conn == 2 && isUseMobileData())) {
            task.run();
        } else if (conn == 2) {
            NetCheckDialog2 dialog = new NetCheckDialog2(activity) {
                @Override
                public void onSettings() {
                    activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }

                @Override
                public void onExit() {
                    activity.finish();
                }

                @Override
                public void onDownload() {
                    task.run();
                }
            };
            dialog.show();
        } else {
            NetCheckDialog3 dialog = new NetCheckDialog3(activity) {
                @Override
                public void onSettings() {
                    activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }

                @Override
                public void onAgain() {
                    doWithCheckNetDialog(activity, task);
                }
            };
            dialog.show();
        }
    }

    /**
     * The first-run download: the application's projects are fetched from the content server as
     * one package and installed into the database and the content folder.
     */
    public void downloadApplicationData(boolean preserveContent) throws Exception {
        Conn.sendMax(3);
        Conn.sendProgress(0);
        ArrayList<Integer> projectIds = Conn.downloadApplicationFW2();
        if (projectIds.isEmpty()) {
            throw new Exceptions.ApplicationException("The content server has no project for this application", null);
        }
        Conn.sendProgress(1);
        String zip = Conn.downloadProjects(projectIds, preserveContent);
        Conn.sendProgress(2);
        installPackage(zip);
        setDefaultProject(projectIds.get(0));
        setFirstRun(false);
        Conn.sendProgress(3);
    }

    /**
     * The preinstalled packages (assets/preinstall/*.zip) as the paths they get in the content
     * folder once copied there.
     */
    public ArrayList<String> checkPreinstallPackage() throws Exception {
        ArrayList<String> result = new ArrayList<String>();
        String[] names = getAssets().list("preinstall");
        if (names != null) {
            for (String name : names) {
                if (name.toLowerCase(Locale.ROOT).endsWith(".zip")) {
                    result.add(new File(getAppPath(), name).getAbsolutePath());
                }
            }
        }
        return result;
    }

    /**
     * Installs a package: every entry goes under the content folder (&lt;project id&gt;/...), and
     * each &lt;project id&gt;/content.xml replaces that project's rows. Returns the project ids.
     */
    public static ArrayList<Integer> installPackage(String zipPath) throws Exception {
        ArrayList<Integer> projectIds = new ArrayList<Integer>();
        File root = new File(getAppPath());
        ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File out = new File(root, entry.getName());
                if (!out.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
                    throw new IOException("bad entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                byte[] data = readAll(zin);
                if (entry.getName().endsWith("/content.xml")) {
                    projectIds.add(ContentParser.parseProject(instance, data));
                } else {
                    out.getParentFile().mkdirs();
                    OutputStream os = new FileOutputStream(out);
                    try {
                        os.write(data);
                    } finally {
                        os.close();
                    }
                }
            }
        } finally {
            zin.close();
        }
        if (projectIds.isEmpty()) {
            throw new Exceptions.ApplicationException("The package holds no project", null);
        }
        parentNextPages = new SparseArray<ArrayList<Integer>>();
        new File(zipPath).delete();
        return projectIds;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Toolkit.copy(in, out);
        return out.toByteArray();
    }
}
