/*
 * Lets a background download drive a progress dialog through broadcasts alone. The receiver is
 * registered from the constructor until a close broadcast arrives, and close() is the only place
 * that unregisters it.
 */
package hu.jalmetra.EContentViewer.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.DownloadReceiver;

/**
 * Progress dialog of an events download. It registers itself for the "receiver" broadcasts at
 * construction: "show" shows it, "close" closes it and ends the registration, the other extras
 * fill it as in DownloadReceiver.
 */
public class EventsDownloadDialog extends DownloadDialog {

	private static final String TAG = EventsDownloadDialog.class.getName();

	private final Context context;
	private BroadcastReceiver receiver;

	public EventsDownloadDialog(Context context) {
		super(context);
		this.context = context;
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				// Close is checked first, so an intent carrying both the close and show extras
				// closes the dialog without updating it.
				if (intent.getBooleanExtra(DownloadReceiver.KEY_CLOSE, false)) {
					close();
					return;
				}
				// The fields are filled before show(), so the dialog appears with the values of
				// the same broadcast.
				DownloadReceiver.apply(EventsDownloadDialog.this, intent);
				if (intent.getBooleanExtra(DownloadReceiver.KEY_SHOW, false) && !isShowing()) {
					Activity owner = getOwnerActivity();
					// The dialog is not shown over a finishing activity. A failure of show() is
					// only logged, so handling the broadcast does not throw.
					if (owner != null && owner.isFinishing()) return;
					try {
						show();
					} catch (Exception e) {
						Log.e(TAG, "show failed", e);
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter(DownloadReceiver.ACTION);
		// From API 33 the export flag is passed; RECEIVER_NOT_EXPORTED limits the receiver to
		// broadcasts from this app.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	private void close() {
		try {
			if (isShowing()) dismiss();
		} catch (Exception e) {
			Log.e(TAG, "dismiss failed", e);
		}
		if (receiver != null) {
			try {
				context.unregisterReceiver(receiver);
			} catch (Exception e) {
				Log.e(TAG, "unregister failed", e);
			}
			// Nulling the field makes a repeated close broadcast skip the unregister call.
			receiver = null;
		}
	}
}
