package hu.jalmetra.EContentViewer.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import hu.jalmetra.BajaBike.R;

/**
 * No internet at all where the application cannot go on without it: network settings or exit.
 */
public abstract class NetCheckDialog1 extends android.app.Dialog {

	public NetCheckDialog1(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_net_check1);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		findViewById(R.id.dlg_net1_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSettings();
				dismiss();
			}
		});
		findViewById(R.id.dlg_net1_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onExit();
				dismiss();
			}
		});
	}

	public abstract void onSettings();

	public abstract void onExit();
}
