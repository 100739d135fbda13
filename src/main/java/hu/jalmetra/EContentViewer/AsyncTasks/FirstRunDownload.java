/*
 * Runs the first-launch content setup in the background and then hands off to the next step.
 * onPreExecute creates empty zip and project-id lists, posts wait texts through Conn and marks the
 * app not ready. doInBackground branches on firmware version. For "1" or "2" it collects
 * preinstalled zips, or, when there are none, downloads project ids, filters them through the
 * update check and downloads them into one zip. Other versions call downloadApplicationData.
 * onPostExecute marks the app ready, reports any stored exception, passes the zips to
 * ContentPackageUnzipTask or starts StartMainActivity, or otherwise shows a download error.
 */
package hu.jalmetra.EContentViewer.AsyncTasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import hu.jalmetra.BajaBike.R;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.Util.AssetManagerHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewer.db.Conn;

import java.util.ArrayList;

public class FirstRunDownload extends AsyncTask<Void, Integer, Boolean> {
    final static String TAG = FirstRunDownload.class.getName();
    /**
     * Written on the background thread in doInBackground and read in onPostExecute. A non-null
     * value takes precedence over the Boolean result.
     */
    Exceptions.ApplicationException e = null;

    Context mCtx = null;
    Activity mActivity = null;

    Runnable mPostExec = null;
    /**
     * Both lists are created in onPreExecute, so doInBackground can append to them without null
     * checks.
     */
    ArrayList<String> mZipList;

    ArrayList<Integer> mProjIds;

    /**
     * The activity is used for dialogs and for finishing. Its application context is used for the
     * asset copy.
     */
    public FirstRunDownload(Activity activity, Runnable postExec) {
        mActivity = activity;
        mCtx = activity.getApplicationContext();
        mPostExec = postExec;
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        try {
            if (ApplicationContext.getFWVersion().equalsIgnoreCase("1") || ApplicationContext.getFWVersion().equalsIgnoreCase("2")) {
                // The preinstall list is taken before the zip assets are copied. Its size later
                // decides whether anything is downloaded.
                ArrayList<String> filesInPreinstallFolder = ApplicationContext.getInstance().checkPreinstallPackage();
                (new AssetManagerHelper(mActivity)).copyAssetsFolder("preinstall", ApplicationContext.getAppPath(), "^.+\\.(?:[zZ][iI][pP])$");
                mZipList.addAll(filesInPreinstallFolder);

                ApplicationContext.setFirstRun(true);
                Toolkit.copyAssets(mCtx, ApplicationContext.getAppPath());

                // Check preinstall folder if there is preinstall zip file
                if (filesInPreinstallFolder.size() == 0) {
                    // If no preinstall found, launch new download
                    mProjIds = Conn.downloadApplicationFW2();

                    // Returning false without setting e makes onPostExecute show the generic
                    // download-content error.
                    if (mProjIds.size() == 0) return false;

                    // Check the downloaded projects' updates
                    ArrayList<ProjectUpdateData> proj_update_results = Conn.checkProjectsUpdate(mProjIds);

                    // Clear the old proj_ids list
                    mProjIds.clear();
                    // Create new project id list from the update list
                    for(ProjectUpdateData projecUpdateData : proj_update_results)
                        mProjIds.add(projecUpdateData.getId());

                    // An update check that yields no ids ends the same way as an empty download.
                    if (mProjIds.size() == 0) return false;

                    Boolean preserveContent = false;

                    // With preserveContent false, all projects are requested into a single zip, so
                    // mZipList ends up with exactly one entry in this branch.
                    String zip = Conn.downloadProjects(mProjIds, preserveContent);
                    mZipList.add(zip);
                }
            } else {
                // On other firmware versions no zip list is built, so onPostExecute skips
                // unzipping for them.
                ApplicationContext.getInstance().downloadApplicationData(false);
            }

            return true;
        } catch (Exceptions.ApplicationException ex) {
            // Application exceptions are kept as-is. Any other exception is wrapped, so
            // onPostExecute can always call getError().
            e = ex;
        } catch (Exception ex) {
            e = new Exceptions.ApplicationException("Exception", ex);
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Undoes setReady(false) from onPreExecute before any branch, including the error
        // branches.
        ApplicationContext.setReady(true);

        // The dialog message is the unknown-error text and the exception's error joined by CRLF.
        // Closing the dialog finishes the activity.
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

            // Returning here skips the result handling, since result is false whenever e is set.
            return;
        }

        if (result) {
            if (ApplicationContext.getFWVersion().equalsIgnoreCase("1") || ApplicationContext.getFWVersion().equalsIgnoreCase("2")) {
                Log.d(TAG, "ContentPackageUnzipTask");
                // When preinstalled zips were used, mProjIds is still the empty list from
                // onPreExecute. The zip count tells the unzip task how many archives to expect.
                ContentPackageUnzipTask uzip = new ContentPackageUnzipTask(mActivity, mProjIds, mPostExec, mZipList.size());
                uzip.execute(mZipList.toArray(new String[mZipList.size()]));
            } else {
                // The Conn progress display is closed before StartMainActivity finishes setup and
                // opens the content view.
                Conn.sendClose();
                if (mActivity != null) {
                    new StartMainActivity(mActivity).execute();
                } else {
                    new AlertDialog.Builder(mActivity)
                            .setTitle(R.string.application_name)
                            .setMessage(R.string.err_download_content)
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
                }
            }
        } else {
            // Reached when doInBackground returned false without an exception, i.e. an empty
            // project list.
            new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.application_name)
                    .setMessage(R.string.err_download_content)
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
        }
    }

    @Override
    protected void onPreExecute() {
        // Fresh lists on every execution keep ids and zips from an earlier run out of this one.
        mZipList = new ArrayList<>();
        mProjIds = new ArrayList<>();
        ApplicationContext.updateLanguage();
        // First run gets the wait title. Otherwise the forced-update title and text are shown. The
        // first-run message variant depends on whether more than one content language exists.
        if (ApplicationContext.isFirstRun()) {
            Conn.sendTitle(mActivity.getString(R.string.msg_firstrun_wait));

            if (ApplicationContext.getAvailableContentLang().size() > 1) {
                Conn.sendMessage(mActivity.getString(R.string.msg_firststart));
            } else {
                Conn.sendMessage(mActivity.getString(R.string.msg_firststart_onelang));
            }
        } else {
            Conn.sendTitle(mActivity.getString(R.string.msg_force_update_title));
            Conn.sendMessage(mActivity.getString(R.string.msg_force_update));
        }
        // Cleared here and restored in onPostExecute, so the app reads as not ready for the whole
        // background phase.
        ApplicationContext.setReady(false);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        ApplicationContext.updateLanguage();
        if (ApplicationContext.getAvailableContentLang().size() > 1) {
            Conn.sendMessage(mActivity.getString(R.string.msg_firststart) + "\n" + mActivity.getString(R.string.msg_downloading));
        } else {
            Conn.sendMessage(mActivity.getString(R.string.msg_firststart_onelang) + "\n" + mActivity.getString(R.string.msg_downloading));
        }
    }
}
