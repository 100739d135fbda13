/*
 * phone() sets the network and permissions once, then calls run once per launch. run follows the
 * chain of started activities from the launcher intent. For each intent, launch builds the
 * activity, drives the main looper with settle, calls onPageFinished for web views that loaded
 * data, and prints what is shown. views and texts walk the view tree for that output. The printed
 * set lives as long as the test, so it spans every screen and launch. The system properties
 * start.network, start.launches, start.screens and start.wait tune the run.
 */
package hu.jalmetra.BajaBike.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a phone does, with Robolectric as its host: the stand-in servers come up, the manifest's
 * launcher activity is created through the app's own Application class, the storage permission is granted as by a
 * user who allows it, and every activity the app starts is followed. Each screen reached is printed: the activity,
 * the texts of the dialogs on it, and the page its web view loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Robolectric's getShownDialogs also lists dialogs from earlier screens, so this set stops one
     * from being printed twice; add returns false for a dialog already seen.
     */
    private final Set<Dialog> printed = new HashSet<Dialog>();

    @Test
    public void phone() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Any value other than "none" or "mobile" gives wifi, so a misspelled value silently means
        // wifi.
        network(app, System.getProperty("start.network", "wifi"));
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        // With -Dstart.launches=2 the launcher chain runs twice in the same application, so the
        // second start sees whatever the first one stored.
        for (int launch = Integer.getInteger("start.launches", 1); launch > 0; launch--) {
            run(app);
        }
        System.out.println("== end");
    }

    /** One start from the launcher, on the same phone and storage as the starts before it. */
    private void run(Application app) throws Exception {
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The count caps the chain at 6 screens by default, which stops two activities that keep
        // starting each other from looping forever.
        int screens = Integer.getInteger("start.screens", 6);
        while (next != null && screens-- > 0) {
            Activity activity = launch(next);
            // The activity's own recorded start is taken first; the application's queue is the
            // fallback for starts made through the application context.
            next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(app).getNextStartedActivity();
            }
            // An implicit intent has no component, so Class.forName in launch could not load it;
            // it is printed and ends the chain.
            if (next != null && next.getComponent() == null) {
                System.out.println("    starts outside app: " + next);
                next = null;
            }
        }
    }

    /** The phone's network: wifi, mobile or none. */
    private static void network(Context context, String kind) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (!kind.equals("none")) {
            int type = kind.equals("mobile") ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI;
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                    NetworkInfo.State.CONNECTED);
        }
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    private Activity launch(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        Activity activity;
        try {
            // If building the activity throws, the class name is printed before the exception is
            // rethrown, so the output shows which screen stopped the run and the test fails.
            activity = Robolectric.buildActivity(type, intent).setup().get();
        } catch (RuntimeException e) {
            System.out.println("== " + name + " stopped at: " + e);
            throw e;
        }
        // Settling before the web views are inspected lets background work that loads their pages
        // run first.
        settle();
        for (WebView w : views(activity.getWindow().getDecorView(), WebView.class)) {
            if (shadowOf(w).getWebViewClient() != null && shadowOf(w).getLastLoadDataWithBaseURL() != null) {
                // Here the client's onPageFinished is called with the base URL of the last
                // loadDataWithBaseURL, then settle runs again for any work that callback starts.
                shadowOf(w).getWebViewClient().onPageFinished(w, shadowOf(w).getLastLoadDataWithBaseURL().baseUrl);   // as a phone's web view reports it
                settle();
            }
        }
        System.out.println("== " + name + (activity.isFinishing() ? " (finished)" : ""));
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && printed.add(d)) {
                System.out.println("    dialog: " + texts(d.getWindow().getDecorView()));
            }
        }
        for (WebView w : views(activity.getWindow().getDecorView(), WebView.class)) {
            String url = shadowOf(w).getLastLoadedUrl();
            if (shadowOf(w).getLastLoadDataWithBaseURL() != null) {
                String html = shadowOf(w).getLastLoadDataWithBaseURL().data;
                // First removes script, style and head blocks with their contents; (?s) lets .
                // span lines and \1 matches the same closing tag. Then it drops the remaining tags
                // and collapses whitespace. For example, "<head><title>x</title></head><p>Hi
                // <b>you</b></p>" prints as "Hi you".
                System.out.println("    page: " + html.replaceAll("(?s)<(script|style|head)[^>]*>.*?</\\1>", " ")
                        .replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim());
            } else if (url != null) {
                System.out.println("    page: " + url);
            }
        }
        String shown = texts(activity.getWindow().getDecorView());
        if (!shown.isEmpty()) {
            System.out.println("    texts: " + shown);
        }
        return activity;
    }

    /** Lets the app's background work and the main looper run until nothing more happens for a while. */
    private void settle() throws InterruptedException {
        // start.wait, 20000 ms by default, is the upper bound on one settle, even if the looper
        // never goes quiet.
        long until = System.currentTimeMillis() + Long.getLong("start.wait", 20000);
        int quiet = 0;
        // Ends after 10 rounds in a row in which the main looper had nothing queued, about 2
        // seconds at 200 ms each. busy is read before idle() runs, so a round that ran tasks
        // resets the count.
        while (quiet < 10 && System.currentTimeMillis() < until) {
            Thread.sleep(200);
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = busy ? 0 : quiet + 1;
        }
    }

    private static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        for (TextView t : views(root, TextView.class)) {
            // Only texts that are shown and not empty are kept, joined with " | ".
            if (t.isShown() && t.getText().length() > 0) {
                sb.append(sb.length() > 0 ? " | " : "").append(t.getText());
            }
        }
        return sb.toString();
    }

    /**
     * Depth first, with the parent before its children, so the results follow the order of the
     * layout tree.
     */
    private static <T extends View> List<T> views(View v, Class<T> type) {
        List<T> out = new ArrayList<T>();
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) v).getChildAt(i), type));
            }
        }
        return out;
    }
}
