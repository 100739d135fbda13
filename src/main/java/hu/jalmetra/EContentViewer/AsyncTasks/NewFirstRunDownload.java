/*
 * Performs the first-run data download and, on success, opens the content view. onPreExecute
 * resets the lists, posts the first-run wait title and the one- or multi-language message through
 * Conn, and marks the app not ready. doInBackground downloads the application data, then applies
 * the default project's help page and id and refreshes the language. onPostExecute closes the Conn
 * display, notifies the optional listener, starts the content view activity and finishes the
 * current one. On failure it shows a download-error dialog whose close button finishes the
 * activity. Because context is cast to Activity in several places, the task must be built with an
 * Activity.
 */
package hu.jalmetra.EContentViewer.AsyncTasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import hu.jalmetra.BajaBike.R;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;

import java.util.ArrayList;

public class NewFirstRunDownload extends AsyncTask<Void, Integer, Boolean> {
    final static String TAG = NewFirstRunDownload.class.getName();
    Exceptions.ApplicationException e = null;

    Context context;
    /**
     * Optional listener. When set, it is called on success before the content view activity
     * starts.
     */
    private DownloadFinishedListener downloadFinishedListener;

    ArrayList<String> mZipList;

    ArrayList<Integer> mProjIds;

    public void setDownloadFinishedListener(DownloadFinishedListener downloadFinishedListener) {
        this.downloadFinishedListener = downloadFinishedListener;
    }

    /**
     * The context is cast to Activity when finishing, so passing an application context would fail
     * in onPostExecute.
     */
    public NewFirstRunDownload(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        mZipList = new ArrayList<>();
        mProjIds = new ArrayList<>();
        ApplicationContext.updateLanguage();

        Conn.sendTitle(context.getString(R.string.msg_firstrun_wait));

        if (ApplicationContext.getAvailableContentLang().size() > 1) {
            Conn.sendMessage(context.getString(R.string.msg_firststart));
        } else {
            Conn.sendMessage(context.getString(R.string.msg_firststart_onelang));
        }
        ApplicationContext.setReady(false);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            ApplicationContext.getInstance().downloadApplicationData(false);

            // The default project is looked up after the download so that newly downloaded data is
            // used. A missing project leaves the current help page and default project unchanged.
            Project project = ProjectDAO.getInstance(context).selectByIdNoLang(ProjectDAO.getInstance(context).getDefaultProject());
            if (project != null) {
                ApplicationContext.setDefaultHelp(project.getHelp_page());
                ApplicationContext.setDefaultProject(project.getId());
            }
            // Runs after the defaults are applied, so the language refresh sees the new project.
            ApplicationContext.updateLanguage();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (e != null) {
            new AlertDialog.Builder(context)
                    .setMessage(String.format("%s\r\n%s", context.getString(R.string.err_unknown), e.getError()))
                    .setNeutralButton(R.string.btn_close,
                            new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    ((Activity)context).finish();
                                }
                            }
                    )
                    .create().show();
        } else {
            if (result) {
                // Closes the Conn wait display before leaving this activity.
                Conn.sendClose();

                if (null != context) {
                    // The listener runs before startActivity, so it can act before the content
                    // view opens.
                    if (this.downloadFinishedListener != null) this.downloadFinishedListener.onDownloadFinished();

                    Intent intent = new Intent(context, ApplicationContext.getContentViewActivityClass());
                    context.startActivity(intent);
                    ((Activity)context).finish();
                } else {
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.application_name)
                            .setMessage(R.string.err_download_content)
                            .setNeutralButton(R.string.btn_close,
                                    new AlertDialog.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            ((Activity)context).finish();
                                        }
                                    }
                            )
                            .create().show();
                }
            } else {
                // The failure dialog has no title, and its close button finishes the activity.
                AlertDialog dlg = new AlertDialog.Builder(context)
                        .setMessage(R.string.err_download_content)
                        .setNeutralButton(R.string.btn_close,
                                new AlertDialog.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        ((Activity)context).finish();
                                    }
                                }
                        )
                        .create();
                // Any exception from show is swallowed, so the task ends without a dialog instead
                // of crashing.
                try {
                    dlg.show();
                } catch (Exception ex) {

                }
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        ApplicationContext.updateLanguage();
        if (ApplicationContext.getAvailableContentLang().size() > 1) {
            Conn.sendMessage(context.getString(R.string.msg_firststart) + "\n" + context.getString(R.string.msg_downloading));
        } else {
            Conn.sendMessage(context.getString(R.string.msg_firststart_onelang) + "\n" + context.getString(R.string.msg_downloading));
        }
    }

    /**
     * Callback for code that must react once the first-run download has succeeded.
     */
    public interface DownloadFinishedListener {
        void onDownloadFinished();
    }
}
