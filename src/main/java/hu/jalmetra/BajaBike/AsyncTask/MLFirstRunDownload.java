/*
 * Runs the first-start download as an AsyncTask. onPreExecute refreshes the language, shows a wait
 * title and a message chosen by how many content languages exist, and marks the application not
 * ready. doInBackground calls downloadApplicationData and then loads the default project to set
 * the default help page and project id. onPostExecute either broadcasts close and notifies the
 * listener, or shows a dialog whose button finishes the activity. Text reaches the frontend
 * through Conn, and the other signals are broadcasts on DownloadReceiver.ACTION.
 */
package hu.jalmetra.BajaBike.AsyncTask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import hu.jalmetra.BajaBike.R;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.NewFirstRunDownload;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.Util.DownloadReceiver;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;

import java.util.ArrayList;

/**
 * Az alkalmazás első indulása esetén végigfut az alkalmazás összes adatának
 * letöltése és adatbázis-természetűek beállítása
 *
 * @see ApplicationContext::downloadApplicationData
 */
public class MLFirstRunDownload extends AsyncTask<Void, Integer, Boolean> {
    /**
     * Called from onPostExecute on the UI thread, only when the download returned true and context
     * is non-null.
     */
    public interface DownloadFinishedListener {
        void onDownloadFinished();
    }

    /**
     * Class TAG
     */
    static final String TAG = NewFirstRunDownload.class.getName();

    /**
     * Must be an Activity, because every dialog button casts it to Activity and finishes it.
     */
    Context context;
    private DownloadFinishedListener downloadFinishedListener;
    /**
     * Checked before the result in onPostExecute, so when it is set its error dialog wins over a
     * successful download.
     */
    Exceptions.ApplicationException e = null;

    ArrayList<String> mZipList;
    ArrayList<Integer> mProjIds;

    /**
     * Konstruktor
     */
    public MLFirstRunDownload(Context context) {
        this.context = context;
    }

    /**
     * If no listener is set, a successful run only broadcasts close.
     */
    public void setDownloadFinishedListener(DownloadFinishedListener listener) {
        this.downloadFinishedListener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Adatlista feltöltése
        mZipList = new ArrayList<String>();
        mProjIds = new ArrayList<Integer>();

        // Refreshed first so getAvailableContentLang reflects the current language state when the
        // message is chosen.
        ApplicationContext.updateLanguage();

        sendTitle(context.getString(R.string.msg_firstrun_wait));

        // With more than one content language the general first-start text is used; with one or
        // none the single-language variant is used.
        if (ApplicationContext.getAvailableContentLang().size() > 1) {
            sendMessage(context.getString(R.string.msg_firststart));
        } else {
            sendMessage(context.getString(R.string.msg_firststart_onelang));
        }

        // Marks the application as not ready while the download runs.
        ApplicationContext.setReady(false);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            ApplicationContext appCtx = ApplicationContext.getInstance();
            // Any exception thrown from here or from the project lookup skips the rest and makes
            // the task return false.
            appCtx.downloadApplicationData(false);

            // The default project id is resolved first and then loaded without a language; a null
            // result leaves the default help page and project unchanged.
            Project proj = ProjectDAO.getInstance(context).selectByIdNoLang(ProjectDAO.getInstance(context).getDefaultProject());
            if (proj != null) {
                ApplicationContext.setDefaultHelp(proj.getHelp_page());
                ApplicationContext.setDefaultProject(proj.getId());
            }

            // Refreshes the language state again after the download and the default project
            // update.
            ApplicationContext.updateLanguage();

            // Returning true leads onPostExecute to broadcast close and call the listener.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only through an exception; onPostExecute then shows the err_download_content
        // dialog.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (e != null) {
            AlertDialog ad = new AlertDialog.Builder(context)
                    .setMessage(
                            String.format("%s\r\n%s", context.getString(R.string.err_unknown),
                                    e.getError()))
                    .setNeutralButton(R.string.btn_close,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                    ((Activity) context).finish();
                                }
                            }).create();
            ad.show();
        } else if (result) {
            // The close broadcast goes out before the listener is called.
            sendClose();

            if (context != null) {
                if (downloadFinishedListener != null) {
                    downloadFinishedListener.onDownloadFinished();
                }

            } else {
                AlertDialog ad = new AlertDialog.Builder(context)
                        .setTitle(R.string.application_name)
                        .setMessage(R.string.err_download_content)
                        .setNeutralButton(R.string.btn_close,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                        ((Activity) context).finish();
                                    }
                                }).create();
                ad.show();
            }
        } else {
            AlertDialog ad = new AlertDialog.Builder(context)
                    .setMessage(R.string.err_download_content)
                    .setNeutralButton(R.string.btn_close,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                    ((Activity) context).finish();
                                }
                            }).create();
            // Any exception from show is ignored, so in that case the task ends without a visible
            // dialog.
            try {
                ad.show();
            } catch (Exception e) {
            }

        }
    }

    /**
     * The progress values are not read; the message is rebuilt from the language count with
     * msg_downloading appended on a new line.
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);

        ApplicationContext.updateLanguage();

        if (ApplicationContext.getAvailableContentLang().size() > 1) {
            sendMessage(context.getString(R.string.msg_firststart) + "\n"
                    + context.getString(R.string.msg_downloading));
        } else {
            sendMessage(context.getString(R.string.msg_firststart_onelang) + "\n"
                    + context.getString(R.string.msg_downloading));
        }
    }

    /**
     * Szól a frontend felé a feldolgozandó állományok számáról
     *
     * @param max A feldolgozandó állományok száma
     */
    private static void sendMax(int max) {
        // Sent through the application context, so it does not depend on the activity context held
        // by the task.
        Intent intent = new Intent(DownloadReceiver.ACTION);
        intent.putExtra(DownloadReceiver.KEY_MAX, max);
        ApplicationContext.getAppContext().sendBroadcast(intent);
    }

    /**
     * Szól a frontend felé az épp feldolgozott állományok számáról
     *
     * @param progress Az épp feldolgozott állományok száma
     */
    private static void sendProgress(int progress) {
        Intent intent = new Intent(DownloadReceiver.ACTION);
        intent.putExtra(DownloadReceiver.KEY_PROGRESS, progress);
        ApplicationContext.getAppContext().sendBroadcast(intent);
    }

    /**
     * Szól a frontend felé a dialogus címéről
     *
     * @param title A dialogus címe
     */
    private static void sendTitle(String title) {
        // Through Conn, so that a receiver registered after onCreate (in onResume) gets it too.
        Conn.sendTitle(title);
    }

    /**
     * Szól a frontend felé, hogy mit csinál épp a háttérben az alkalmazás
     *
     * @param message A felhasználói üzenet amit ki kell tenni mondjuk egy dialógusablakban
     */
    private void sendMessage(String message) {
        // Goes through Conn like the title, not through a direct broadcast.
        Conn.sendMessage(message);
    }

    /**
     * Szól a frontend felé, hogy mehet tovább az alkalmazás futása.
     */
    private void sendClose() {
        // KEY_CLOSE set to true is the signal for the frontend to continue.
        Intent intent = new Intent(DownloadReceiver.ACTION);
        intent.putExtra(DownloadReceiver.KEY_CLOSE, true);
        ApplicationContext.getAppContext().sendBroadcast(intent);
    }
}
