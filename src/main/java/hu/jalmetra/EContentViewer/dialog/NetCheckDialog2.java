package hu.jalmetra.EContentViewer.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import hu.jalmetra.BajaBike.R;

import java.util.Locale;

/**
 * Only mobile data is available: network settings, download anyway, or exit. Shows the download
 * size once it is known.
 */
public abstract class NetCheckDialog2 extends android.app.Dialog {

	private final TextView tvMessage;
	private final TextView tvSize;

	public NetCheckDialog2(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_net_check2);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tvMessage = (TextView) findViewById(R.id.dlg_net2_message);
		tvSize = (TextView) findViewById(R.id.dlg_net2_size);
		findViewById(R.id.dlg_net2_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSettings();
				dismiss();
			}
		});
		findViewById(R.id.dlg_net2_download).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDownload();
				dismiss();
			}
		});
		findViewById(R.id.dlg_net2_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onExit();
				dismiss();
			}
		});
	}

	public abstract void onSettings();

	public abstract void onExit();

	public abstract void onDownload();

	/** The download size in MB. */
	public void setSize(float sizeMB) {
		tvSize.setText(String.format(Locale.getDefault(), getContext().getString(R.string.dlg_download_size), sizeMB));
		tvSize.setVisibility(View.VISIBLE);
	}

	public void setDialogMessage(int resId) {
		tvMessage.setText(resId);
	}
}
