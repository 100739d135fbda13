package hu.jalmetra.EContentViewer.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import hu.jalmetra.BajaBike.R;

/**
 * Question dialog with a positive and an optional negative button. Each button calls its hook and
 * then closes the dialog.
 */
public abstract class BaseDialog extends android.app.Dialog {

	protected TextView tvTitle;
	protected TextView tvQuestion;

	/**
	 * @param title        may be null or "" (no title line)
	 * @param negativeText null for a dialog with one button
	 */
	public BaseDialog(Context context, String title, String positiveText, String negativeText) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_base);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		tvTitle = (TextView) findViewById(R.id.dlg_base_title);
		if (title == null || title.length() == 0) {
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setText(title);
		}
		tvQuestion = (TextView) findViewById(R.id.dlg_base_question);

		Button btnPositive = (Button) findViewById(R.id.dlg_base_positive);
		btnPositive.setText(positiveText);
		btnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSend();
				dismiss();
			}
		});
		Button btnNegative = (Button) findViewById(R.id.dlg_base_negative);
		if (negativeText == null) {
			btnNegative.setVisibility(View.GONE);
		} else {
			btnNegative.setText(negativeText);
			btnNegative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onNegativeButtonClicked();
					dismiss();
				}
			});
		}
	}

	/** The positive button. */
	public abstract void onSend();

	public abstract void onNegativeButtonClicked();

	public void setQuestion(String question) {
		tvQuestion.setText(question);
	}
}
