/*
 * Runs two download tasks, FirstRunDownload and NewFirstRunDownload, against the stub server under
 * Robolectric and checks that each one starts MyContentViewActivity and finishes its host. setUp
 * works in a fixed order: it starts the server, fakes a connected wifi network, initializes
 * ApplicationContext, then builds a plain host Activity. Each test then waits for the started
 * intent through the shared assertViewerStarted, which also checks the first-run flag and the
 * default project.
 */
package hu.jalmetra.EContentViewer.AsyncTasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static hu.jalmetra.BajaBike.Activity.ViewerTestBase.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;


import hu.jalmetra.BajaBike.Activity.MyContentViewActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import stubs.StubServer;

/**
 * The framework's other first-run paths download the guide from the same server
 * and end in the viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherStartPathsTest {

    private Activity host;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow connectivity manager is given a connected wifi network, so any network check
        // in the tasks finds one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ApplicationContext.initialize();
        // setup() takes the host through create, start and resume. The host only gives the tasks a
        // context and records the activities they start.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** FirstRunDownload (framework 3): download, then StartMainActivity opens the viewer and ends. */
    @Test
    public void firstRunDownloadEndsInTheViewer() {
        // The task does its work in the background, so the checks that follow poll with waitFor
        // instead of asserting at once.
        new FirstRunDownload(host, null).execute();
        assertViewerStarted();
        waitFor(() -> host.isFinishing());
        assertTrue(ApplicationContext.isReady());
    }

    /** NewFirstRunDownload: download, then the viewer. */
    @Test
    public void newFirstRunDownloadEndsInTheViewer() {
        new NewFirstRunDownload(host).execute();
        assertViewerStarted();
        waitFor(() -> host.isFinishing());
    }

    private void assertViewerStarted() {
        // peekNextStartedActivity leaves the intent in the shadow's queue. That way the wait does
        // not use it up, and getNextStartedActivity on the next line can still take it.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(host).getNextStartedActivity();
        assertEquals(MyContentViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertFalse(ApplicationContext.isFirstRun());
        // After the download, project id 1 must be stored as the default project.
        assertEquals(1, ProjectDAO.getInstance(host).getDefaultProject());
    }
}
