/*
 * Lets the user report wrong data for one content id. The typed text is sent in the background as
 * a single rating, and the answer appears in a dialog whose OK closes the screen. Cancel closes it
 * at once, while empty text or a missing connection keeps it open.
 */
package hu.jalmetra.BajaBike.Activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import hu.jalmetra.BajaBike.MyApplicationContext;
import hu.jalmetra.BajaBike.MyConn;
import hu.jalmetra.BajaBike.R;
import hu.jalmetra.EContentViewer.Bean.Rating;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;

import java.util.ArrayList;

public class WrongDataActivity extends NativePageBase{
	
	EditText et;
	Button btnSend;
	Button btnCancel;
	int contentId;
	ArrayList<Rating> newRatingList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The soft keyboard stays hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_wrong_data);
		
		et = (EditText) findViewById(R.id.et);
		btnSend = (Button) findViewById(R.id.btn_send);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		
		// Falls back to 0 when the intent lacks the extra, and is sent as it is.
		contentId = getIntent().getIntExtra("content_id", 0);
		
		btnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String content = et.getText().toString();
				
				// Empty text does nothing and shows no message.
				if (!Toolkit.isNullOrEmpty(content)) {
					// Any non-zero result from isOnline counts as online.
					if (Conn.isOnline() != 0) {
						new AsyncTask<Void, Void, Void>() {
							
							String response = "";
							
							@Override
							protected Void doInBackground(Void... params) {
								newRatingList = new ArrayList<Rating>();
								Rating r = new Rating();
								// The report goes out as a one-item list whose attribute is 99 and
								// whose comment is the typed text.
								r.setAttribute(99);
								r.setComment(content);
								newRatingList.add(r);
								
								response = MyConn.setPageRating(contentId, newRatingList);
								
								return null;
							}
							
							@Override
							protected void onPostExecute(Void result) {
								String text = "";
								
								// Only the answer "1" counts as sent; any other answer is shown
								// after "error: ".
								if (response.equalsIgnoreCase("1")) {
									text = getResources().getString(R.string.msg_sent_wrong_data);
								} else {
									text = "error: " + response;
								}
								
								showMessage(WrongDataActivity.this, text);
							}
						}.execute();
					} else {
						MyApplicationContext.showLittleMessage(WrongDataActivity.this, getResources().getString(R.string.msg_internet_need));
					}
					
				}
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	/**
	 * The dialog has only an OK label, and its onSend finishes this activity whichever activity is
	 * passed in; show is posted to that activity's UI thread.
	 */
	public void showMessage(final Activity activity, String text) {
		final BaseDialog dialog = new BaseDialog(activity, null, activity.getResources().getString(R.string.btn_ok), null) {
			
			@Override
			public void onSend() {
				WrongDataActivity.this.finish();
			}
			
			@Override
			public void onNegativeButtonClicked() {}
		};
		
		dialog.setQuestion(text);
		
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				dialog.show();
				
			}
		});
		
	}

	
}
