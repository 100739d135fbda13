package hu.jalmetra.EContentViewer.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import hu.jalmetra.BajaBike.R;

/**
 * Question dialog with a positive and an optional negative button. Each button calls its hook and
 * then closes the dialog.
 */
public abstract class BaseDialog extends ButtonDialog {

	protected TextView tvTitle;
	protected TextView tvQuestion;

	/**
	 * @param title        may be null or "" (no title line)
	 * @param negativeText null for a dialog with one button
	 */
	public BaseDialog(Context context, String title, String positiveText, String negativeText) {
		super(context, R.layout.dialog_base);

		tvTitle = (TextView) findViewById(R.id.dlg_base_title);
		if (title == null || title.length() == 0) {
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setText(title);
		}
		tvQuestion = (TextView) findViewById(R.id.dlg_base_question);

		Button btnPositive = (Button) findViewById(R.id.dlg_base_positive);
		btnPositive.setText(positiveText);
		setButton(R.id.dlg_base_positive);
		Button btnNegative = (Button) findViewById(R.id.dlg_base_negative);
		if (negativeText == null) {
			btnNegative.setVisibility(View.GONE);
		} else {
			btnNegative.setText(negativeText);
			setButton(R.id.dlg_base_negative);
		}
	}

	@Override
	protected void onButton(int viewId) {
		if (viewId == R.id.dlg_base_positive) {
			onSend();
		} else {
			onNegativeButtonClicked();
		}
	}

	/** The positive button. */
	public abstract void onSend();

	public abstract void onNegativeButtonClicked();

	public void setQuestion(String question) {
		tvQuestion.setText(question);
	}
}
