/*
 * Three-button dialog for a connection with mobile data only, plus a size line and a message taken
 * from a string resource. ButtonDialog routes each click to onButton, which runs one of the three
 * abstract hooks before the dialog is dismissed.
 */
package hu.jalmetra.EContentViewer.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import hu.jalmetra.BajaBike.R;

import java.util.Locale;

/**
 * Only mobile data is available: network settings, download anyway, or exit. Shows the download
 * size once it is known.
 */
public abstract class NetCheckDialog2 extends ButtonDialog {

	private final TextView tvMessage;
	private final TextView tvSize;

	public NetCheckDialog2(Context context) {
		super(context, R.layout.dialog_net_check2);
		tvMessage = (TextView) findViewById(R.id.dlg_net2_message);
		tvSize = (TextView) findViewById(R.id.dlg_net2_size);
		setButton(R.id.dlg_net2_settings);
		setButton(R.id.dlg_net2_download);
		setButton(R.id.dlg_net2_exit);
	}

	@Override
	protected void onButton(int viewId) {
		if (viewId == R.id.dlg_net2_settings) {
			onSettings();
		} else if (viewId == R.id.dlg_net2_download) {
			onDownload();
		} else {
			// Any id other than settings or download, which here means the exit button, runs
			// onExit.
			onExit();
		}
	}

	public abstract void onSettings();

	public abstract void onExit();

	public abstract void onDownload();

	/** The download size in MB. */
	public void setSize(float sizeMB) {
		// The resource is a format string filled with the float under the default locale, for
		// example with a decimal comma where that locale uses one. The size line is made visible
		// here.
		tvSize.setText(String.format(Locale.getDefault(), getContext().getString(R.string.dlg_download_size), sizeMB));
		tvSize.setVisibility(View.VISIBLE);
	}

	public void setDialogMessage(int resId) {
		tvMessage.setText(resId);
	}
}
