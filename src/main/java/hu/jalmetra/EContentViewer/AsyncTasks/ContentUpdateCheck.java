/*
 * In the background, the grouped project ids from the database go to Conn.checkProjectsUpdate and
 * the first updateable entry is kept; any error there counts as no update. On the UI thread the
 * dialog shows that entry's size and its message for the current content language. Choosing update
 * starts ContentUpdateDownload2, whose own completion callback calls done(); "later", a failed
 * show or no update call done() directly.
 */
package hu.jalmetra.EContentViewer.AsyncTasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.dialog.ContentUpdateDialog;

import java.util.ArrayList;

/**
 * Asks the content server whether a stored project has a newer package. If so, the activity (or
 * else the active one) offers the update; the Runnable runs in every outcome, after the update or
 * on "later".
 */
public class ContentUpdateCheck extends AsyncTask<Void, Void, ProjectUpdateData> {

    private static final String TAG = ContentUpdateCheck.class.getName();

    private final Activity mActivity;
    private final Runnable mOnDone;

    public ContentUpdateCheck(Activity activity, Runnable onDone) {
        mActivity = activity;
        mOnDone = onDone;
    }

    @Override
    protected ProjectUpdateData doInBackground(Void... params) {
        try {
            ArrayList<ProjectUpdateData> projects = Conn.checkProjectsUpdate(ProjectDAO.getInstance(ApplicationContext.getAppContext()).getProjectIdsGrouped());
            for (ProjectUpdateData p : projects) {
                if (p.isUpdateable()) return p;
            }
        } catch (Exception e) {
            Log.e(TAG, "update check failed", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(ProjectUpdateData update) {
        // A null activity falls back to the application's active one; a finishing activity cannot
        // host a dialog, so the check just ends.
        Activity activity = mActivity != null ? mActivity : ApplicationContext.getInstance().getActiveActivity();
        if (update == null || activity == null || activity.isFinishing()) {
            done();
            return;
        }
        final Activity host = activity;
        ContentUpdateDialog dialog = new ContentUpdateDialog(host) {
            @Override
            public void onUpdate() {
                new ContentUpdateDownload2(host, new Runnable() {
                    @Override
                    public void run() {
                        done();
                    }
                }).execute();
            }

            @Override
            public void onLater() {
                done();
            }
        };
        // The size is turned from bytes to kilobytes, e.g. 2048 becomes 2.0.
        dialog.setSize(update.getSize() / 1024f);
        // The update messages are looked up by the content language code, so the text matches the
        // downloaded content rather than the app language.
        dialog.setUpdateMessage(update.getUpdateMessages().get(ApplicationContext.getContentLang()));
        try {
            // If showing fails, for example because the window is gone, done() still runs so the
            // caller is not left waiting.
            dialog.show();
        } catch (Exception e) {
            done();
        }
    }

    private void done() {
        if (mOnDone != null) mOnDone.run();
    }
}
