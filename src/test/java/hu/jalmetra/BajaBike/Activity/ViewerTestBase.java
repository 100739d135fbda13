package hu.jalmetra.BajaBike.Activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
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

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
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
    protected static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 500; i++) {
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

    protected static CordovaWebView webView(MyContentViewActivity a) {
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
    protected static String page(MyContentViewActivity a) {
        return shadowOf((WebView) webView(a)).getLastLoadDataWithBaseURL().data;
    }

    /** The page's script calls MyPlugin.&lt;action&gt;(args): cordova.exec through the bridge. */
    protected static void exec(MyContentViewActivity a, String action, String argsJson) {
        ExposedJsApi bridge = (ExposedJsApi) shadowOf((WebView) webView(a)).getJavascriptInterface(CordovaWebView.JS_BRIDGE_NAME);
        bridge.exec("ECVNavigation", action, argsJson, "ECVNavigation1");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the page to be loaded again after a refresh. */
    protected static String reloaded(MyContentViewActivity a, String before) {
        waitFor(() -> !page(a).equals(before));
        return page(a);
    }

    /** The web view reports the page loaded. */
    protected static void pageFinished(MyContentViewActivity a) {
        WebView w = webView(a);
        shadowOf(w).getWebViewClient().onPageFinished(w, "about:blank");
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent nextStarted(MyContentViewActivity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertTrue("an activity was started", i != null);
        return i;
    }
}
