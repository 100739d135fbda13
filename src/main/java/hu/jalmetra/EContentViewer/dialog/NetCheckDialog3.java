package hu.jalmetra.EContentViewer.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import hu.jalmetra.BajaBike.R;

/**
 * No internet for a download the user asked for: network settings, or try again.
 */
public abstract class NetCheckDialog3 extends android.app.Dialog {

	public NetCheckDialog3(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_net_check3);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		findViewById(R.id.dlg_net3_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSettings();
				dismiss();
			}
		});
		findViewById(R.id.dlg_net3_again).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAgain();
				dismiss();
			}
		});
	}

	public abstract void onSettings();

	public abstract void onAgain();
}
