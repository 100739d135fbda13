package hu.jalmetra.EContentViewer.dialog;

import android.content.Context;

import hu.jalmetra.BajaBike.R;

/**
 * No internet for a download the user asked for: network settings, or try again.
 */
public abstract class NetCheckDialog3 extends ButtonDialog {

	public NetCheckDialog3(Context context) {
		super(context, R.layout.dialog_net_check3);
		setButton(R.id.dlg_net3_settings);
		setButton(R.id.dlg_net3_again);
	}

	@Override
	protected void onButton(int viewId) {
		if (viewId == R.id.dlg_net3_settings) {
			onSettings();
		} else {
			onAgain();
		}
	}

	public abstract void onSettings();

	public abstract void onAgain();
}
