/*
 * Each zip path given to execute() is installed in the background by
 * ApplicationContext.installPackage, and the project ids it returns are merged into the caller's
 * list. Every finished zip is reported as one step on the Conn progress broadcasts. The ready flag
 * is cleared in onPreExecute and set again in onPostExecute, so the app reads as busy for the
 * whole run. On success the default project is settled and the first-run flag cleared before
 * handing on; on failure an alert is shown and nothing is started.
 */
package hu.jalmetra.EContentViewer.AsyncTasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.util.Log;

import hu.jalmetra.BajaBike.R;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.Conn;

import java.util.ArrayList;

/**
 * Installs downloaded or preinstalled project packages (zips), then starts the app like the
 * other first-run paths: postExec when given, else StartMainActivity.
 */
public class ContentPackageUnzipTask extends AsyncTask<String, Integer, Boolean> {

    private static final String TAG = ContentPackageUnzipTask.class.getName();

    private final Activity mActivity;
    private final ArrayList<Integer> mProjIds;
    private final Runnable mPostExec;
    private final int mExpectedZipCount;
    private Exception mError;

    public ContentPackageUnzipTask(Activity activity, ArrayList<Integer> projIds, Runnable postExec, int expectedZipCount) {
        mActivity = activity;
        mProjIds = projIds;
        mPostExec = postExec;
        mExpectedZipCount = expectedZipCount;
    }

    @Override
    protected void onPreExecute() {
        ApplicationContext.setReady(false);
        Conn.sendMax(mExpectedZipCount);
        Conn.sendProgress(0);
    }

    @Override
    protected Boolean doInBackground(String... zipPaths) {
        try {
            int done = 0;
            for (String zip : zipPaths) {
                for (Integer id : ApplicationContext.installPackage(zip)) {
                    // mProjIds is the caller's own list and is changed in place; the contains
                    // check keeps a project that comes in several zips, or was already listed, to
                    // one entry.
                    if (!mProjIds.contains(id)) mProjIds.add(id);
                }
                // Progress counts finished zips, so mExpectedZipCount should equal the number of
                // paths: two zips report 1, then 2.
                publishProgress(++done);
            }
            // Also reached when no paths were passed and the caller's list was empty; mError then
            // stays null, so the generic download error is shown.
            if (mProjIds.isEmpty()) {
                return false;
            }
            // A stored default is kept only if it is among the known ids; 0 means none stored. For
            // example, stored 7 with ids [3, 5] becomes 3.
            if (ApplicationContext.getDefaultProject() == 0 || !mProjIds.contains(ApplicationContext.getDefaultProject())) {
                ApplicationContext.setDefaultProject(mProjIds.get(0));
            }
            ApplicationContext.setFirstRun(false);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "unzip failed", e);
            // One failing zip ends the loop; zips installed before it stay in place and the
            // first-run flag is left unchanged.
            mError = e;
        }
        return false;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        Conn.sendProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        ApplicationContext.setReady(true);
        Conn.sendClose();
        if (!result) {
            new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.application_name)
                    .setMessage(mError == null ? mActivity.getString(R.string.err_download_content)
                            : String.format("%s\r\n%s", mActivity.getString(R.string.err_unknown), mError.getLocalizedMessage()))
                    .setNeutralButton(R.string.btn_close, null)
                    .create().show();
            return;
        }
        if (mPostExec != null) {
            mPostExec.run();
        } else {
            new StartMainActivity(mActivity).execute();
        }
    }
}
