package hu.jalmetra.EContentViewer.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import hu.jalmetra.EContentViewer.dialog.DownloadDialog;

/**
 * Receives the in-process progress broadcasts (action "receiver") and shows them in a
 * DownloadDialog: "title", "message", "max", "progress" and "close". The dialog is shown by its
 * owner; "show" is left to EventsDownloadDialog.
 */
public class DownloadReceiver extends BroadcastReceiver {

	private static final String TAG = DownloadReceiver.class.getName();

	public static final String ACTION = "receiver";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_MAX = "max";
	public static final String KEY_PROGRESS = "progress";
	public static final String KEY_CLOSE = "close";
	public static final String KEY_SHOW = "show";

	private DownloadDialog pd;

	public DownloadReceiver() {
	}

	public void setProgressDialog(DownloadDialog pd) {
		this.pd = pd;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (pd != null) apply(pd, intent);
	}

	/** Writes the extras of one broadcast into the dialog. */
	public static void apply(DownloadDialog dialog, Intent intent) {
		if (intent.hasExtra(KEY_TITLE)) dialog.setDialogTitle(intent.getStringExtra(KEY_TITLE));
		if (intent.hasExtra(KEY_MESSAGE)) dialog.setMessage(intent.getStringExtra(KEY_MESSAGE));
		if (intent.hasExtra(KEY_MAX)) dialog.setMax(intent.getIntExtra(KEY_MAX, 0));
		if (intent.hasExtra(KEY_PROGRESS)) dialog.setProgress(intent.getIntExtra(KEY_PROGRESS, 0));
		if (intent.getBooleanExtra(KEY_CLOSE, false) && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				// the window of a finished activity is gone already
				Log.e(TAG, "dismiss failed", e);
			}
		}
	}
}
