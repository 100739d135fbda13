package hu.jalmetra.EContentViewer.dialog;

import android.content.Context;

import hu.jalmetra.BajaBike.R;

/**
 * No internet at all where the application cannot go on without it: network settings or exit.
 */
public abstract class NetCheckDialog1 extends ButtonDialog {

	public NetCheckDialog1(Context context) {
		super(context, R.layout.dialog_net_check1);
		setButton(R.id.dlg_net1_settings);
		setButton(R.id.dlg_net1_exit);
	}

	@Override
	protected void onButton(int viewId) {
		if (viewId == R.id.dlg_net1_settings) {
			onSettings();
		} else {
			onExit();
		}
	}

	public abstract void onSettings();

	public abstract void onExit();
}
