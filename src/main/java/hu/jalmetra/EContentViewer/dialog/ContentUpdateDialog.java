package hu.jalmetra.EContentViewer.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import hu.jalmetra.BajaBike.R;

import java.util.Locale;

/**
 * Offers a content update: its size and message, with "update" and "later" buttons.
 */
public abstract class ContentUpdateDialog extends ButtonDialog {

	private final TextView tvSize;
	private final TextView tvMessage;

	public ContentUpdateDialog(Context context) {
		super(context, R.layout.dialog_content_update);
		tvSize = (TextView) findViewById(R.id.dlg_update_size);
		tvMessage = (TextView) findViewById(R.id.dlg_update_message);
		setButton(R.id.dlg_update_update);
		setButton(R.id.dlg_update_later);
	}

	@Override
	protected void onButton(int viewId) {
		if (viewId == R.id.dlg_update_update) {
			onUpdate();
		} else {
			onLater();
		}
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
