package hu.jalmetra.EContentViewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Check box drawn with two caller-given images. A tap toggles it, unless the caller sets its own
 * click listener, which then drives the state through setChecked.
 */
public class MyCheckBox extends ImageView {

	public interface MyCheckBoxListener {
		void onChecked(boolean isChecked);
	}

	private boolean checked;
	private int checkedRes;
	private int uncheckedRes;
	private MyCheckBoxListener listener;
	// true while this box's own listener runs, so a setChecked from inside it does not notify again
	private boolean notifying;

	public MyCheckBox(Context context) {
		super(context);
		init();
	}

	public MyCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setClickable(true);
		super.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setChecked(!checked);
			}
		});
	}

	/** The images of the two states; the current state is shown at once. */
	public void setDrawable(int checkedRes, int uncheckedRes) {
		this.checkedRes = checkedRes;
		this.uncheckedRes = uncheckedRes;
		refreshDrawable();
	}

	/** Sets the state and tells the listener, also when the state does not change. */
	public void setChecked(boolean value) {
		checked = value;
		refreshDrawable();
		if (listener != null && !notifying) {
			notifying = true;
			try {
				listener.onChecked(value);
			} finally {
				notifying = false;
			}
		}
	}

	public boolean isChecked() {
		return checked;
	}

	public void setListener(MyCheckBoxListener listener) {
		this.listener = listener;
	}

	private void refreshDrawable() {
		int res = checked ? checkedRes : uncheckedRes;
		if (res != 0) setImageResource(res);
	}
}
