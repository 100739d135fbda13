package hu.jalmetra.EContentViewer.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Common part of the dialogs: the layout without a title bar, as wide as the screen. Each view
 * made a button runs onButton with its id and then closes the dialog.
 */
abstract class ButtonDialog extends android.app.Dialog {

	private final View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onButton(v.getId());
			dismiss();
		}
	};

	ButtonDialog(Context context, int layoutResId) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutResId);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	protected void setButton(int viewId) {
		findViewById(viewId).setOnClickListener(buttonListener);
	}

	/** The hook of the button with that id. */
	protected abstract void onButton(int viewId);
}
