package hu.jalmetra.EContentViewer.datepicker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;

import hu.jalmetra.BajaBike.R;

import java.util.Calendar;

/**
 * Date choice in a dialog. OK passes a copy of the initial calendar set to the picked day to
 * onDateSelected; the time of day is kept.
 */
public abstract class DatePickerDialog extends android.app.Dialog {

	private final Calendar initial;
	private final DatePicker datePicker;
	private final TextView tvTitle;

	public DatePickerDialog(Context context, Calendar initialDate) {
		super(context);
		this.initial = initialDate != null ? (Calendar) initialDate.clone() : Calendar.getInstance();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_datepicker);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tvTitle = (TextView) findViewById(R.id.dlg_date_title);
		datePicker = (DatePicker) findViewById(R.id.dlg_date_picker);
		datePicker.updateDate(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));

		findViewById(R.id.dlg_date_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datePicker.clearFocus();
				Calendar cal = (Calendar) initial.clone();
				cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
				onDateSelected(cal);
				dismiss();
			}
		});
		findViewById(R.id.dlg_date_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public abstract void onDateSelected(Calendar cal);

	/** Sets the title line; returns this dialog, ready for show(). */
	public DatePickerDialog setDialogTitle(int resId) {
		tvTitle.setText(resId);
		tvTitle.setVisibility(View.VISIBLE);
		return this;
	}
}
