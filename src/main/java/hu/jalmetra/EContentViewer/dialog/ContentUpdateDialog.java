package hu.jalmetra.EContentViewer.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import hu.jalmetra.BajaBike.R;

import java.util.Locale;

/**
 * Offers a content update: its size and message, with "update" and "later" buttons.
 */
public abstract class ContentUpdateDialog extends android.app.Dialog {

	private final TextView tvSize;
	private final TextView tvMessage;

	public ContentUpdateDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_content_update);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tvSize = (TextView) findViewById(R.id.dlg_update_size);
		tvMessage = (TextView) findViewById(R.id.dlg_update_message);

		findViewById(R.id.dlg_update_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onUpdate();
				dismiss();
			}
		});
		findViewById(R.id.dlg_update_later).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLater();
				dismiss();
			}
		});
	}

	public abstract void onUpdate();

	/** The "later" button; does nothing unless overridden. */
	public void onLater() {
	}

	/** The download size in MB. */
	public void setSize(float sizeMB) {
		tvSize.setText(String.format(Locale.getDefault(), getContext().getString(R.string.dlg_download_size), sizeMB));
		tvSize.setVisibility(View.VISIBLE);
	}

	/** The update's own message; null or "" hides it. */
	public void setUpdateMessage(String message) {
		tvMessage.setText(message);
		tvMessage.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
	}
}
