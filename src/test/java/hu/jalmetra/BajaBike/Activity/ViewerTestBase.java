package hu.jalmetra.BajaBike.Activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import hu.jalmetra.BajaBike.R;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.cordova.CordovaWebView;
import hu.jalmetra.EContentViewer.cordova.ExposedJsApi;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubs.StubServer;

/**
 * The viewer tests' common part: the sample guide downloaded from the content server stand-in,
 * pages opened as their callers open them, and the calls a page's script makes.
 */
public abstract class ViewerTestBase {

    protected ActivityController<MyContentViewActivity> controller;

    @Before
    public void downloadGuide() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ApplicationContext.initialize();
        ApplicationContext.getInstance().downloadApplicationData(false);
    }

    /** Starts the viewer with the intent and waits until its first page is shown. */
    protected MyContentViewActivity open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), MyContentViewActivity.class);
        controller = Robolectric.buildActivity(MyContentViewActivity.class, intent).setup();
        final MyContentViewActivity a = controller.get();
        waitFor(() -> a.findViewById(R.id.layout) != null);
        return a;
    }

    protected MyContentViewActivity open(int contentId) {
        return open(new Intent().putExtra("ContentID", contentId));
    }

    /** Runs the main looper until the condition holds (the page loads on a worker thread). */
    public static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 3000; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out");
    }

    protected static CordovaWebView webView(Activity a) {
        return find(a.getWindow().getDecorView());
    }

    private static CordovaWebView find(View v) {
        if (v instanceof CordovaWebView) {
            return (CordovaWebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CordovaWebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /** The HTML document last loaded into the page. */
    protected static String page(Activity a) {
        return shadowOf((WebView) webView(a)).getLastLoadDataWithBaseURL().data;
    }

    /**
     * The page's script calls MyPlugin.&lt;action&gt;(args): cordova.exec through the bridge, with
     * no callback (as MyPlugin does).
     */
    protected static void exec(Activity a, String action, String argsJson) {
        ExposedJsApi bridge = (ExposedJsApi) shadowOf((WebView) webView(a)).getJavascriptInterface(CordovaWebView.JS_BRIDGE_NAME);
        bridge.exec("ECVNavigation", action, argsJson, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the page to be loaded again after a refresh. */
    protected static String reloaded(Activity a, String before) {
        waitFor(() -> !page(a).equals(before));
        return page(a);
    }

    /** The web view reports the page loaded. */
    protected static void pageFinished(Activity a) {
        WebView w = webView(a);
        shadowOf(w).getWebViewClient().onPageFinished(w, "about:blank");
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent nextStarted(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertTrue("an activity was started", i != null);
        return i;
    }

    /** All the texts of the dialog shown last. */
    protected static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("a dialog is shown", d != null && d.isShowing());
        return texts(d.getWindow().getDecorView());
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Opens the slide-in menu with its button and taps the item with the title. */
    protected static void menuItem(Activity a, int titleRes) {
        a.findViewById(R.id.btnMenu).performClick();
        ViewGroup items = (ViewGroup) a.findViewById(R.id.menuLayout);
        String title = a.getString(titleRes);
        for (int i = 0; i < items.getChildCount(); i++) {
            View row = items.getChildAt(i);
            if (title.contentEquals(((TextView) row.findViewById(R.id.tv_title)).getText())) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title + " in " + texts(items));
    }

    /** Adds copies of a list row (content, its list links and categories) under new ids. */
    protected static void copyRow(int contentId, int firstNewId, int count) {
        SQLiteDatabase db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).open().getDb();
        db.beginTransaction();
        for (int n = 0; n < count; n++) {
            copy(db, "content", "id", contentId, firstNewId + n);
            copy(db, "content_to_content", "child_id", contentId, firstNewId + n);
            copy(db, "content_to_category", "content", contentId, firstNewId + n);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private static void copy(SQLiteDatabase db, String table, String idColumn, int from, int to) {
        Cursor c = db.query(table, null, idColumn + " = ?", new String[] { String.valueOf(from) }, null, null, null);
        while (c.moveToNext()) {
            ContentValues v = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(c, v);
            v.put(idColumn, to);
            db.insert(table, null, v);
        }
        c.close();
    }
}
