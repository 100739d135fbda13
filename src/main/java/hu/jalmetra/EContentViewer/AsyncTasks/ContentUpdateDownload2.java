/*
 * The server is asked again here instead of reusing what ContentUpdateCheck found, and every
 * updateable project is then fetched as one package with preserveContent set and installed through
 * installPackage. The progress maximum is the id count plus one: 0 before the download, the id
 * count after it, and one more after the install. With two projects the maximum is 3 and the steps
 * are 0, 2, 3. The ready flag is cleared for the run and restored before the progress dialog is
 * closed.
 */
package hu.jalmetra.EContentViewer.AsyncTasks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import hu.jalmetra.BajaBike.R;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;

import java.util.ArrayList;

/**
 * Downloads the stored projects that have a newer package on the content server and installs
 * them, reporting progress on the "receiver" broadcasts. The Runnable runs on the UI thread
 * afterwards; a failure is shown first and keeps the old content.
 */
public class ContentUpdateDownload2 extends AsyncTask<Void, Integer, Boolean> {

    private static final String TAG = ContentUpdateDownload2.class.getName();

    private final Context mContext;
    private final Runnable mOnDone;
    private Exception mError;

    public ContentUpdateDownload2(Context context, Runnable onDone) {
        mContext = context;
        mOnDone = onDone;
    }

    @Override
    protected void onPreExecute() {
        ApplicationContext.setReady(false);
        Conn.sendTitle(mContext.getString(R.string.title_dialog_content_update));
        Conn.sendMessage(mContext.getString(R.string.msg_downloading));
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            ArrayList<Integer> ids = new ArrayList<Integer>();
            for (ProjectUpdateData p : Conn.checkProjectsUpdate(ProjectDAO.getInstance(mContext).getProjectIdsGrouped())) {
                if (p.isUpdateable()) ids.add(p.getId());
            }
            Conn.sendMax(ids.size() + 1);
            // With nothing to update this counts as success, and the callback still runs in
            // onPostExecute.
            if (ids.isEmpty()) {
                return true;
            }
            publishProgress(0);
            String zip = Conn.downloadProjects(ids, true);
            publishProgress(ids.size());
            // installPackage throws when the package holds no project, which makes the whole
            // update a failure.
            ApplicationContext.installPackage(zip);
            publishProgress(ids.size() + 1);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "content update failed", e);
            // The failure is kept so onPostExecute can show its message on the UI thread.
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
        // Success, or false without a recorded exception, goes straight to the callback; only a
        // caught exception leads to the alert.
        if (result || mError == null) {
            if (mOnDone != null) mOnDone.run();
            return;
        }
        try {
            new AlertDialog.Builder(mContext)
                    .setMessage(String.format("%s\r\n%s", mContext.getString(R.string.err_download_content), mError.getLocalizedMessage()))
                    .setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // In the alert path the callback waits until the close button is
                            // pressed.
                            if (mOnDone != null) mOnDone.run();
                        }
                    })
                    .create().show();
        } catch (Exception e) {
            // If the alert cannot be shown, the callback runs at once so the caller still
            // continues.
            if (mOnDone != null) mOnDone.run();
        }
    }
}
