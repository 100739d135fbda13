/*
 * Settings screen that loads its controls from stored preferences and writes each change straight
 * back. The controls are content language, automatic content and events updates, mobile data use,
 * a four-step font size and, for registered devices, push notifications. Two buttons start work: a
 * project update check runs in the background and then opens dialogs, and an events download takes
 * a path chosen by the connection state. The isChanged flag and oldFontSize together decide
 * whether finish reports RESULT_OK to the caller. The receiver field is registered in onResume and
 * dropped in onPause, and it is registered again before a content download so it can drive the
 * progress dialog; a finished content update then starts an events download.
 */
package hu.jalmetra.BajaBike.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import hu.jalmetra.BajaBike.MyApplicationContext;
import hu.jalmetra.BajaBike.MyMenuHelper;
import hu.jalmetra.BajaBike.PushHelper;
import hu.jalmetra.BajaBike.R;
import hu.jalmetra.EContentViewer.Adapters.KeyValueAdapter;
import hu.jalmetra.EContentViewer.Adapters.MyKeyValueAdapter;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.ContentUpdateDownload2;
import hu.jalmetra.EContentViewer.AsyncTasks.NativeEventsDownload;
import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.MyPreferences;
import hu.jalmetra.EContentViewer.Util.DownloadReceiver;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewer.db.Bean.PushChannel;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.EContentViewer.dialog.ContentUpdateDialog;
import hu.jalmetra.EContentViewer.dialog.DownloadDialog;
import hu.jalmetra.EContentViewer.dialog.EventsDownloadDialog;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog2;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog3;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

public class MySettings extends Activity {
	protected static final String TAG = MySettings.class.getSimpleName();
	Locale myLocale;
	Spinner spinnerLang;
	KeyValueAdapter mContentLangAdapter;
	Hashtable<String, String> mContentLangData = new Hashtable<String, String>();
	Button btDownloadEvents;
	String lang;
	/**
	 * Set when another language is picked or a content update completes, and also in finish if the
	 * font size differs from oldFontSize.
	 */
	boolean isChanged = false;

	DownloadDialog pd;
	MyCheckBox cbAutoUpdate;
	MyCheckBox cbYesForMobileData;
	MyCheckBox cbAutoEventsUpdate;
	PowerManager.WakeLock mWakeLock;
	AsyncTask<Void, Void, Void> mRegisterTask;
	Button btnCheckUpdates;
	private MyCheckBox cbNotifications;
	ArrayList<PushChannel> savedChannels;
	boolean isNotificationRegistered;
	TextView tvNotifications;
	/**
	 * Font size read once in onCreate, before the slider or labels can save a new one, so finish
	 * can compare against it.
	 */
	int oldFontSize;
	/**
	 * Null between onPause and the next onResume; while the activity is resumed it holds the
	 * registered instance.
	 */
	DownloadReceiver receiver;

	@Override
	public void finish() {
		// Only the start and end sizes are compared: moving from 100 to 110 and back to 100 counts
		// as no change.
		if (oldFontSize != MyPreferences.getFontSize(this)) {
			isChanged = true;
		}

		// RESULT_OK lets the caller know something it shows may need reloading; otherwise it gets
		// RESULT_CANCELED.
		if (isChanged) {
			setResult(Activity.RESULT_OK);
		} else {
			setResult(Activity.RESULT_CANCELED);
		}

		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The null check keeps onResume from registering a second receiver while one is already
		// held.
		if (receiver == null) {
			receiver = new DownloadReceiver();
			registerReceiver(receiver, new IntentFilter(DownloadReceiver.ACTION));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (receiver != null) {
			try {
				// unregisterReceiver throws IllegalArgumentException when the receiver is not
				// registered, as after an events download has unregistered it; the catch absorbs
				// that.
				unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// re-registered in onResume
			receiver = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ApplicationContext.updateLanguage();

		setContentView(R.layout.header);

		// Starts as the caller's "lang" extra and is replaced by the spinner's value on each
		// selection; the menu helper and push registration read it.
		lang = getIntent().getStringExtra("lang");

		final LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
		// The settings body is inflated into the container of the shared header layout.
		final ViewGroup viewContent = (ViewGroup) getLayoutInflater().inflate(R.layout.ml_settings, null);
		layout.addView(viewContent);

		RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.baseLayout);
		new MyMenuHelper(this, MyMenuHelper.MenuType.BACK, baseLayout, lang);

		ImageButton btnMenu = (ImageButton) findViewById(R.id.btnMenu);
		btnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		spinnerLang = (Spinner) findViewById(R.id.spinner_lang);
		mContentLangData = ApplicationContext.getAvailableContentLang();
		mContentLangAdapter = new MyKeyValueAdapter(this, mContentLangData);
		spinnerLang.setAdapter(mContentLangAdapter);
		// With at most one available content language there is nothing to choose, so the spinner
		// is disabled.
		spinnerLang.setEnabled(mContentLangAdapter.getCount() > 1);

		spinnerLang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's value for the position, not its display text, is used as the
				// language code.
				lang = ((KeyValueAdapter) spinnerLang.getAdapter()).getValue(position);
				// The preselected stored language is reported too; only another one is a change.
				if (!lang.equals(ApplicationContext.getContentLang())) {
					isChanged = true;
				}
				// The chosen value is stored as the content language, and the app language is
				// taken from the Locale built from that value.
				myLocale = new Locale(lang);
				ApplicationContext.setContentLang(lang);
				ApplicationContext.setAppLang(myLocale.getLanguage());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Falls back to the first entry and reloads the stored language into lang and
				// myLocale without storing anything.
				spinnerLang.setSelection(0);
				lang = ApplicationContext.getContentLang();
				myLocale = new Locale(lang);
			}
		});

		// Preselects the stored language. The selection callback that follows reports that same
		// value, and the equals check at 148 keeps it from setting isChanged.
		for (int i = 0; i < mContentLangData.size(); i++) {
			if (((KeyValueAdapter) spinnerLang.getAdapter()).getValue(i).equals(ApplicationContext.getContentLang())) {
				spinnerLang.setSelection(i);
				break;
			}
		}

		btnCheckUpdates = (Button) findViewById(R.id.btnCheckUpdates);

		cbAutoUpdate = (MyCheckBox) findViewById(R.id.cbAutomatedContentUpdate);
		cbAutoUpdate.setDrawable(R.drawable.eurovelo_checkbox_checked,
				R.drawable.eurovelo_checkbox_unchecked);
		cbAutoUpdate.setListener(new MyCheckBox.MyCheckBoxListener() {
			@Override
			public void onChecked(boolean value) {
				ApplicationContext.setAutoUpdateCheck(value);
			}
		});

		cbAutoEventsUpdate = (MyCheckBox) findViewById(R.id.cb_events_auto_update);
		cbAutoEventsUpdate.setDrawable(R.drawable.eurovelo_checkbox_checked,
				R.drawable.eurovelo_checkbox_unchecked);
		// The stored value is applied before the listener is attached, so loading it does not
		// trigger a save.
		cbAutoEventsUpdate.setChecked(MyPreferences.isAutoUpdate(this));
		cbAutoEventsUpdate.setListener(new MyCheckBox.MyCheckBoxListener() {
			@Override
			public void onChecked(boolean value) {
				MyPreferences.saveAutoUpdate(MySettings.this, value);
			}
		});

		cbYesForMobileData = (MyCheckBox) findViewById(R.id.cbYesForMobileData);
		cbYesForMobileData.setDrawable(R.drawable.eurovelo_checkbox_checked,
				R.drawable.eurovelo_checkbox_unchecked);
		cbYesForMobileData.setListener(new MyCheckBox.MyCheckBoxListener() {
			@Override
			public void onChecked(boolean value) {
				ApplicationContext.setUseMobileData(value);
			}
		});
		btnCheckUpdates.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkProjectUpdates();
			}
		});

		// These two boxes get their stored state only after their listeners are set.
		cbAutoUpdate.setChecked(ApplicationContext.getAutoUpdateCheck());
		cbYesForMobileData.setChecked(ApplicationContext.isUseMobileData());

		btDownloadEvents = (Button) findViewById(R.id.bt_download_events);
		btDownloadEvents.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadEvents();
			}
		});

		LinearLayout settingsFontSizePart = (LinearLayout)findViewById(R.id.settings_font_size_part);

		oldFontSize = MyPreferences.getFontSize(this);
		TextView tv90 = (TextView)findViewById(R.id.tv90);
		TextView tv100 = (TextView)findViewById(R.id.tv100);
		TextView tv110 = (TextView)findViewById(R.id.tv110);
		TextView tv120 = (TextView)findViewById(R.id.tv120);
		final ArrayList<TextView> tvList = new ArrayList<>();
		tvList.add(tv90);
		tvList.add(tv100);
		tvList.add(tv110);
		tvList.add(tv120);

		final SeekBar seekBar = (SeekBar)findViewById(R.id.seekBar);
		// Max 3 gives four positions, 0 to 3, which stand for font sizes 90, 100, 110 and 120.
		seekBar.setMax(3);
		// A stored size outside the four known values shows as position 0, the 90 label.
		switch (oldFontSize) {
			case 90 : seekBar.setProgress(0);
				tvList.get(0).setTextColor(getResources().getColor(R.color.eurovelo_green));
				break;
			case 100 : seekBar.setProgress(1);
				tvList.get(1).setTextColor(getResources().getColor(R.color.eurovelo_green));
				break;
			case 110 : seekBar.setProgress(2);
				tvList.get(2).setTextColor(getResources().getColor(R.color.eurovelo_green));
				break;
			case 120 : seekBar.setProgress(3);
				tvList.get(3).setTextColor(getResources().getColor(R.color.eurovelo_green));
				break;
			default: seekBar.setProgress(0);
				tvList.get(0).setTextColor(getResources().getColor(R.color.eurovelo_green));
				break;
		}

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Highlights the label at the new position and resets the other three; this relies
				// on progress staying within 0 to 3.
				tvList.get(progress).setTextColor(getResources().getColor(R.color.eurovelo_green));
				for (int i = 0; i < 4; i++) {
					if (i != progress) {
						tvList.get(i).setTextColor(getResources().getColor(R.color.dialog_text));
					}
				}

			}

			@Override public void onStartTrackingTouch(SeekBar seekBar) {}

			// A drag saves the size when it ends; the label taps save theirs themselves.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int fontSize = 100;
				// setMax(3) keeps progress within 0 to 3, so one of the four cases always replaces
				// the initial 100.
				switch (seekBar.getProgress()) {
					case 0 : fontSize = 90;
					break;
					case 1 : fontSize = 100;
						break;
					case 2 : fontSize = 110;
						break;
					case 3 : fontSize = 120;
						break;
					default:
						break;
				}

				MyPreferences.saveFontSize(MySettings.this, fontSize);
			}
		});

		for (int i = 0; i < tvList.size(); i++) {
			final int index = i;
			tvList.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A programmatic setProgress calls onProgressChanged, which recolours the
					// labels, but not onStopTrackingTouch, so the size is saved on the next line.
					seekBar.setProgress(index);
					// The size is derived from the label index, for example index 2 gives 90 + 20
					// = 110.
					MyPreferences.saveFontSize(MySettings.this, 90 + index * 10);
				}
			});
		}

		ViewGroup layoutNotificationParts = (ViewGroup) findViewById(R.id.settings_layout_notifications_part);
		// The whole notification section is hidden unless MyPreferences reports the device as
		// registered.
		if (!MyPreferences.isRegistered(this)) {
			layoutNotificationParts.setVisibility(View.GONE);
		} else {
			layoutNotificationParts.setVisibility(View.VISIBLE);

			cbNotifications = (MyCheckBox) findViewById(R.id.cbNotifications);
			tvNotifications = (TextView) findViewById(R.id.tvNotifications);
			cbNotifications.setDrawable(R.drawable.eurovelo_checkbox_checked,
					R.drawable.eurovelo_checkbox_unchecked);

			savedChannels = MyPreferences.getPushChannels(this);
			// Only the first saved channel is checked: a null or empty list, or an unregistered
			// first channel, shows notifications as off.
			if (savedChannels != null && !savedChannels.isEmpty() && savedChannels.get(0).isRegistered()) {
				isNotificationRegistered = true;
			} else {
				isNotificationRegistered = false;
			}

			if (!isNotificationRegistered) {
				tvNotifications.setText(getResources().getString(R.string.notifications_if_not_reg));
				cbNotifications.setChecked(false);
			} else {
				tvNotifications.setText(getResources().getString(R.string.notifications_if_reg));
				cbNotifications.setChecked(true);
			}

			cbNotifications.setListener(new MyCheckBox.MyCheckBoxListener() {
				@Override
				public void onChecked(boolean value) {
					int conn = Conn.isOnline();
					// Offline (0): the toggle is set back to its previous state, since registering
					// or unregistering needs the network.
					if (conn == 0) {
						MyApplicationContext.showLittleMessage(MySettings.this, getResources().getString(R.string.msg_internet_need));
						cbNotifications.setChecked(!value);
					} else if (value) {
						// The runnable updates the flag and the text only when registration
						// succeeds; the last argument is passed as null.
						PushHelper.registerForNotifications(MySettings.this, lang, new Runnable() {
							@Override
							public void run() {
								isNotificationRegistered = true;
								tvNotifications.setText(getResources().getString(R.string.notifications_if_reg));
								MyApplicationContext.showLittleMessage(MySettings.this,
										getResources().getString(R.string.notifications_reg_success));
							}
						}, null);
					} else {
						// Unregistering uses the same lang and updates the flag and text through
						// its own success runnable.
						PushHelper.unRegisterNotifications(MySettings.this, lang, new Runnable() {
							@Override
							public void run() {
								isNotificationRegistered = false;
								tvNotifications.setText(getResources().getString(R.string.notifications_if_not_reg));
								MyApplicationContext.showLittleMessage(MySettings.this,
										getResources().getString(R.string.notifications_unreg_success));
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Downloads events over Wi-Fi immediately, over mobile data only with the user's consent, and
	 * when offline offers a retry. Each path that downloads repeats the same sequence: it creates
	 * the tables, unregisters the receiver, opens the events dialog, sends message, title and
	 * show, and runs the download.
	 */
	private void downloadEvents() {
		// 1: online, 2: mobile data only, 0: offline
		int isOnline = Conn.isOnline();
		if (isOnline == 1) {
			try {
				// The events tables are created if needed before the download task writes into
				// them.
				DatabaseHandler.getInstance(this).open().createEventsTablesIfNeeded();
				try {
					// The receiver is taken off during the events download;
					// showContentUpdateDialog registers it again before using it.
					unregisterReceiver(receiver);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The dialog is constructed before the Conn message, title and show calls;
				// onFinish sends the matching close.
				new EventsDownloadDialog(this);

				Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_events));
				Conn.sendTitle(getString(R.string.events));
				Conn.sendShow();

				NativeEventsDownload downloadEvents = new NativeEventsDownload(this, "http://api.events.example/v1/programs/all-active", "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET") {
					
					@Override
					public void onFinish() {
						// The completion time is stored in epoch milliseconds before the close is
						// sent.
						MyPreferences.saveLastUpdate(MySettings.this, System.currentTimeMillis());
						Conn.sendClose();
					}
				};
				downloadEvents.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (isOnline == 2) {
			// Mobile-only connection: if the user has allowed mobile data, the download starts
			// without asking. This path sends no title before show.
			if (ApplicationContext.isUseMobileData()) {
				try {
					DatabaseHandler.getInstance(this).open().createEventsTablesIfNeeded();
					try {
						unregisterReceiver(receiver);
					} catch (Exception e) {
						e.printStackTrace();
					}
					new EventsDownloadDialog(this);

					Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_events));
					Conn.sendShow();

					NativeEventsDownload downloadEvents = new NativeEventsDownload(this, "http://api.events.example/v1/programs/all-active", "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET") {

						@Override
						public void onFinish() {
							MyPreferences.saveLastUpdate(MySettings.this, System.currentTimeMillis());
							Conn.sendClose();
						}
					};
					downloadEvents.execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Without consent for mobile data, the user can open Wi-Fi settings, close the
				// dialog, or download once over mobile data anyway.
				NetCheckDialog2 dialog = new NetCheckDialog2(MySettings.this) {

					@Override
					public void onSettings() {
						MySettings.this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
					}

					@Override
					public void onExit() {
						this.dismiss();
					}

					@Override
					public void onDownload() {
						try {
							// Download chosen here runs over mobile data for this request only;
							// the stored mobile data setting is left unchanged.
							DatabaseHandler.getInstance(MySettings.this).open().createEventsTablesIfNeeded();
							try {
								MySettings.this.unregisterReceiver(MySettings.this.receiver);
							} catch (Exception e) {
								e.printStackTrace();
							}
							new EventsDownloadDialog(MySettings.this);

							Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_events));
							Conn.sendTitle(MySettings.this.getString(R.string.events));
							Conn.sendShow();

							NativeEventsDownload downloadEvents = new NativeEventsDownload(
									MySettings.this, "http://api.events.example/v1/programs/all-active", "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET") {

								@Override
								public void onFinish() {
									MyPreferences.saveLastUpdate(MySettings.this, System.currentTimeMillis());
									Conn.sendClose();
								}
							};
							downloadEvents.execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				dialog.setDialogMessage(R.string.msg_mobile_data);
				dialog.show();
			}
		} else if (isOnline == 0) {
			// onAgain checks the connection again: without a full one it goes the same way as a
			// new request.
			NetCheckDialog3 dialog3 = new NetCheckDialog3(MySettings.this) {
				@Override
				public void onSettings() {
					MySettings.this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				}

				@Override
				public void onAgain() {
					if (Conn.isOnline() != 1) {
						downloadEvents();
						return;
					}
					try {
						DatabaseHandler.getInstance(MySettings.this).open().createEventsTablesIfNeeded();
						try {
							MySettings.this.unregisterReceiver(MySettings.this.receiver);
						} catch (Exception e) {
							e.printStackTrace();
						}
						new EventsDownloadDialog(MySettings.this);

						Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_events));
						Conn.sendTitle(MySettings.this.getString(R.string.events));
						Conn.sendShow();

						NativeEventsDownload downloadEvents = new NativeEventsDownload(
								MySettings.this, "http://api.events.example/v1/programs/all-active", "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET") {

							@Override
							public void onFinish() {
								MyPreferences.saveLastUpdate(MySettings.this, System.currentTimeMillis());
								Conn.sendClose();
							}
						};
						downloadEvents.execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			dialog3.show();
		}
	}

	/**
	 * Asks the server about the default project in the background, then counts updateable and
	 * current entries. Any updateable entry opens the update dialog, and any current entry opens a
	 * message with the first entry's version, so both dialogs can appear.
	 */
	public void checkProjectUpdates() {
		new AsyncTask<Void, Void, Void>() {
			ArrayList<Integer> projectIds;
			ArrayList<ProjectUpdateData> contentListSource;

			@Override
			protected void onPreExecute() {
				// The project list is built on the UI thread before doInBackground reads it.
				projectIds = new ArrayList<Integer>();
				projectIds.add(ApplicationContext.getDefaultProject());
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					contentListSource = Conn.checkProjectsUpdate(projectIds);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void avoid) {
				int updateCount = 0;
				int notUpdateCount = 0;
				if (contentListSource != null) {
					for (ProjectUpdateData data : contentListSource) {
						if (data.isUpdateable()) {
							updateCount++;
						} else {
							notUpdateCount++;
						}
					}
				}

				if (updateCount > 0) {
					showContentUpdateDialog(contentListSource);
				}

				if (notUpdateCount > 0) {
					// Only the positive button is labelled; both buttons just dismiss the dialog.
					String ok = MySettings.this.getResources().getString(R.string.btn_ok);
					BaseDialog dialog = new BaseDialog(MySettings.this, null, ok, null) {
						@Override
						public void onSend() {
							this.dismiss();
						}

						@Override
						public void onNegativeButtonClicked() {
							this.dismiss();
						}
					};
					if (!contentListSource.isEmpty()) {
						dialog.setQuestion(
								String.format(MySettings.this.getResources().getString(R.string.msg_content_update_not_found),
										contentListSource.get(0).getVersion()));
						dialog.show();
					}
				}
			}
		}.execute();
	}

	/**
	 * Offers a content update for the first list entry. Accepting it downloads the update under a
	 * wake lock and a progress dialog, and then starts an events download.
	 */
	public void showContentUpdateDialog(ArrayList<ProjectUpdateData> list) {
		ContentUpdateDialog dialog = new ContentUpdateDialog(this) {
			@Override
			public void onUpdate() {
				PowerManager pm = (PowerManager) MySettings.this.getSystemService(Context.POWER_SERVICE);
				// A partial wake lock keeps the CPU running during the download even if the screen
				// turns off; it is released in the completion runnable.
				mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
				mWakeLock.acquire();
				pd = new DownloadDialog(MySettings.this);
				pd.setDialogTitle(MySettings.this.getString(R.string.title_dialog_content_update));
				pd.setMessage(MySettings.this.getString(R.string.msg_downloading));
				pd.show();
				// The receiver registered in onResume is handed the progress dialog, so it must
				// not be null when this runs. An events download unregisters it, so it is
				// registered again here.
				try {
					// Unregistering first means the registerReceiver below does not add a second
					// registration when the receiver is still registered from onResume.
					unregisterReceiver(receiver);
				} catch (Exception e) {
					e.printStackTrace();
				}
				registerReceiver(receiver, new IntentFilter(DownloadReceiver.ACTION));
				// The receiver gets the progress dialog so download broadcasts can update it.
				receiver.setProgressDialog(pd);
				ContentUpdateDownload2 downloadTask = new ContentUpdateDownload2(MySettings.this, new Runnable() {
					@Override
					public void run() {
						// Runs when the content download finishes. It closes the dialog, releases
						// the wake lock and starts the events download, whose connection checks
						// and dialogs then apply, and it sets isChanged so the caller gets
						// RESULT_OK.
						pd.dismiss();
						mWakeLock.release();
						downloadEvents();
						isChanged = true;
					}
				});
				downloadTask.execute();
			}

			@Override
			public void onLater() {
			}
		};
		if (list != null && !list.isEmpty()) {
			// The size is divided by 1024 as a float, for example 5120 gives 5.0.
			dialog.setSize(((float)list.get(0).getSize()) / 1024);
			// The update message for the current lang is taken from the entry's message map.
			dialog.setUpdateMessage(list.get(0).getUpdateMessages().get(lang));
		}
		dialog.show();
	}
}
