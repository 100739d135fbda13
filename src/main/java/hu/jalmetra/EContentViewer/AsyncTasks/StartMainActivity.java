/*
 * Prepares the app and opens the content view activity, then finishes the launching activity.
 * onPreExecute marks the app not ready and applies the default project. Any exception there is
 * stored in e, which skips the background work. doInBackground optionally removes old events,
 * copies assets, rebuilds the RSS items when online, copies the database in debug mode and starts
 * the content view. onPostExecute marks the app ready, then either shows the stored error or
 * finishes the activity. When auto-update checking is on and the connection state is 1 or 2, it
 * finishes only after ContentUpdateCheck completes.
 */
package hu.jalmetra.EContentViewer.AsyncTasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import hu.jalmetra.BajaBike.R;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DAO.RssFeedItemsDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.io.File;
import java.util.ArrayList;

public class StartMainActivity extends AsyncTask<Void, Void, Boolean> {
    final static String TAG = StartMainActivity.class.getName();
    /**
     * Set in onPreExecute or doInBackground and read in onPostExecute. When set before
     * doInBackground, no work is done.
     */
    Exceptions.ApplicationException e = null;
    ProgressDialog pd = null;

    Context mCtx = null;
    Activity mActivity = null;

    /**
     * A null activity falls back to the app's active activity. mCtx is always the application
     * context, so the DAOs do not hold the activity.
     */
    public StartMainActivity(Activity activity) {
        mActivity = activity;
        if(mActivity == null) {
            mActivity = ApplicationContext.getInstance().getActiveActivity();
        }

        mCtx = ApplicationContext.getAppContext();
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        // An error from onPreExecute skips the whole body and returns false, and onPostExecute
        // reports that error.
        if (e == null) {
            try {
                if (ApplicationContext.getAutoRemoveOldEvents()) {
                    EventDAO.getInstance(mCtx).deleteOldEvents();
                    Log.d(TAG, "Old events removed automatically.");
                }

                Toolkit.copyAssets(mCtx, ApplicationContext.getAppPath());
                // Any non-zero isOnline value counts as online here, and RSS is refreshed only if
                // some project collects RSS.
                if (Conn.isOnline() != 0 && ProjectDAO.getInstance(ApplicationContext.getAppContext()).isThereAnyCollectRss()) {
                    // Delete previously downloaded RSS images
                    if (RssFeedItemsDAO.getInstance(ApplicationContext.getAppContext()).checkIfTableExist()) {
                        ArrayList<String> list = RssFeedItemsDAO.getInstance(ApplicationContext.getAppContext()).collectImgPaths();
                        for(String path : list) {
                            File f = new File(path);
                            f.delete();
                        }
                    }
                    // Dropping and recreating the table empties it before downloadRssFeedItems
                    // fills it again.
                    RssFeedItemsDAO.getInstance(ApplicationContext.getAppContext()).dropRssFeedItemsTable();
                    RssFeedItemsDAO.getInstance(ApplicationContext.getAppContext()).createRssFeedItemsTable();
                    ApplicationContext.downloadRssFeedItems();
                }

                // In debug mode the database is copied into a "temp" folder on external storage,
                // but only when that storage is mounted.
                if (ApplicationContext.isDebugMode() && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    DatabaseHandler.getInstance(mCtx).copyDb(Environment.getExternalStorageDirectory() + "/temp/");
                }

                // The content view is started from the background thread. The current activity is
                // finished later in onPostExecute.
                Intent intent = new Intent(mActivity, ApplicationContext.getContentViewActivityClass());
                mActivity.startActivity(intent);

                return true;
            } catch (Exception ex) {
                e = new Exceptions.ApplicationException("Exception", ex);
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Restores readiness before either branch, matching setReady(false) in onPreExecute.
        ApplicationContext.setReady(true);

        if (e != null) {
            new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.application_name)
                    .setMessage(String.format("%s\r\n%s", mActivity.getString(R.string.err_unknown), e.getError()))
                    .setNeutralButton(R.string.btn_close,
                            new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    mActivity.finish();
                                }
                            }
                    )
                    .create().show();
            // The stack trace is printed after the dialog is shown. The activity finishes only
            // when that dialog is closed.
            this.e.printStackTrace();
        } else {
            if (ApplicationContext.getAutoUpdateCheck()) {
                int isOnline = Conn.isOnline();
                // Only connection states 1 and 2 start the update check, whereas doInBackground
                // treats any non-zero state as online. The runnable finishes the activity once
                // ContentUpdateCheck completes.
                if (isOnline == 1 || isOnline == 2) {
                    new ContentUpdateCheck(
                            null,
                            new Runnable() {
                                @Override
                                public void run() {
                                    mActivity.finish();
                                }
                            }
                    ).execute();
                } else {
                    mActivity.finish();
                }
            } else {
                mActivity.finish();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        try {
            ApplicationContext.setReady(false);
            // Applies the default project's help page and id on the UI thread before the
            // background work. Any exception is both printed and stored in e.
            Project project = ProjectDAO.getInstance(mCtx).selectByIdNoLang(ProjectDAO.getInstance(mCtx).getDefaultProject());
            if (project != null) {
                ApplicationContext.setDefaultHelp(project.getHelp_page());
                ApplicationContext.setDefaultProject(project.getId());
            }
            ApplicationContext.updateLanguage();
        } catch (Exception ex) {
            ex.printStackTrace();
            e = new Exceptions.ApplicationException("Exception", ex);
        }
    }
}
