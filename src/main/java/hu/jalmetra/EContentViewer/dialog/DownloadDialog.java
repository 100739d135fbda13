package hu.jalmetra.EContentViewer.dialog;

import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import hu.jalmetra.BajaBike.R;

/**
 * Progress dialog of the downloads: title, message and a progress bar that turns from
 * indeterminate to a bar once a maximum is known. Fed by DownloadReceiver.
 */
public class DownloadDialog extends android.app.Dialog {

	private final TextView tvTitle;
	private final TextView tvMessage;
	private final ProgressBar progressBar;

	public DownloadDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_download);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setCancelable(false);
		tvTitle = (TextView) findViewById(R.id.dlg_download_title);
		tvMessage = (TextView) findViewById(R.id.dlg_download_message);
		progressBar = (ProgressBar) findViewById(R.id.dlg_download_progress);
	}

	public void setDialogTitle(String title) {
		tvTitle.setText(title);
	}

	public void setMessage(String message) {
		tvMessage.setText(message);
	}

	public void setMax(int max) {
		progressBar.setIndeterminate(max <= 0);
		progressBar.setMax(max);
	}

	public void setProgress(int progress) {
		progressBar.setProgress(progress);
	}
}
