/*
 * Builds a search form that turns a search word, a town or the device position with a radius, a
 * set of checked categories and, for category group 3, a date range into an Intent for
 * MyContentViewActivity. onCreate reads the group and language from the launching intent and wires
 * the views in initUI. It then starts background tasks that load either content categories or
 * event categories, plus cities; their onPostExecute steps inflate the checkbox rows and build the
 * town dialog. Checkbox, seek bar and picker listeners write into shared fields (kategoriak,
 * telepules, poziciom, the distances, the calendars), which search() reads when the search button
 * is pressed. For events, refreshEvents downloads fresh data in a way that depends on the
 * connection type, then reloads the event categories.
 */
package hu.jalmetra.BajaBike.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import hu.jalmetra.BajaBike.MyApplicationContext;
import hu.jalmetra.BajaBike.R;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.ContentParser;
import hu.jalmetra.EContentViewer.AsyncTasks.NativeEventsDownload;
import hu.jalmetra.EContentViewer.Bean.EventCategory;
import hu.jalmetra.EContentViewer.Bean.EventCity;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.MyCheckBox.MyCheckBoxListener;
import hu.jalmetra.EContentViewer.MyPreferences;
import hu.jalmetra.EContentViewer.TypeFaceHandler;
import hu.jalmetra.EContentViewer.Util.MyMyLocation;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.datepicker.DatePickerDialog;
import hu.jalmetra.EContentViewer.db.Bean.City;
import hu.jalmetra.EContentViewer.db.Bean.ContentCategory;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.CityDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventCityDAO;
import hu.jalmetra.EContentViewer.db.DAO.MyContentMetaDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.EContentViewer.dialog.EventsDownloadDialog;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog2;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog3;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * View listeners write the package-private fields on the UI thread. The loaders' doInBackground
 * steps write categoryList, cityList, eventCategoryList and allCategories, which the UI thread
 * reads later in onPostExecute and search().
 */
public class SearchPageActivity extends NativePageBase {
	/**
	 * Tag for the debug lines written by search() and for the per-row timing in initCategoryList.
	 */
	private static final String TAG = "VeryNewSearchPage";

	/**
	 * Endpoint and credentials passed as they are to every NativeEventsDownload that refreshEvents
	 * starts.
	 */
	private static final String EVENTS_API_URL = "http://content-feed.example/v1/programs/all-active";
	private static final String EVENTS_API_ID = "YOUR_API_ID";
	private static final String EVENTS_API_KEY = "YOUR_API_KEY";

	AutoCompleteTextView	actvTelepules;
	ArrayList<ContentCategory> categoryList;
	Dialog					placesDialog;
	ImageButton				ibTelepules;
	LinearLayout			list, llFrom, llTo, seekBarLayoutPoziciom;
	Typeface				ubuntuLight;
	TextView				tvTelepules, tvPoziciom, tvTavolsag, tvTavolsag2, tvKategoriak, tvSelectAll, tvLastUpdate, tvDateFrom,
	tvDateTo;
	SeekBar					seekBarPoziciom, seekBarTelepules;
	Button					btRefresh;
	RelativeLayout			btnSearch, btnMap, rlDate;
	EditText				etLatnivalo;
	ArrayList<City>			cityList;
	/**
	 * search() overwrites telepules from the town text field before using it, so the field's text
	 * is what decides the search. The dialog affects a search only by writing into that field.
	 */
	String					lang, telepules = "";
	/**
	 * Ids of the checked category rows. Row listeners add an id when checked and remove it when
	 * unchecked, and deselect-all swaps in a new list. When nothing is checked, search()
	 * temporarily fills it from allCategories.
	 */
	public ArrayList<Integer>					kategoriak = new ArrayList<Integer>();
	MyCheckBox				cbPoziciom, cbSelectAll, cbToday;
	/**
	 * True while the position box is checked. search() then ignores the town and finishes the
	 * intent inside the MyMyLocation callback.
	 */
	boolean					poziciom;
	ArrayList<MyCheckBox>	categoryCheckBoxes = new ArrayList<MyCheckBox>();

	/**
	 * Created in onCreate only for group 3, and later replaced by the date pickers and the today
	 * box.
	 */
	Calendar				calendarFrom, calendarTo;

	ArrayList<EventCategory>	eventCategoryList;

	String keresoszo = "";

	/**
	 * Read from the "group" extra, which defaults to 0. The value 3 switches the loaders, the date
	 * widgets and the intent extras to the event variant.
	 */
	int categoryGroup;

	/**
	 * Always 10, 20 or 30, set by initSeekBarPoziciom; this bar has no zero option.
	 */
	int tavolsag_poziciom;
	/**
	 * One of 0, 10, 20 or 30. A value of 0 means no radius, and search() then sends the default
	 * ordering instead of ORDERING_TO_PLACE.
	 */
	int tavolsag_telepules;

	/**
	 * Names indexed by Calendar.MONTH (0 to 11) and read by setDates. They are loaded only for
	 * group 3.
	 */
	String months[];

	/**
	 * Stays null until a loader's background step builds it. search() uses it as the "every
	 * category" selection when no box is checked.
	 */
	private ArrayList<Integer> allCategories;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.verynew_search_page);
		// A missing "group" extra gives 0, which takes the non-event path everywhere.
		categoryGroup = getIntent().getIntExtra("group", 0);
		lang = getIntent().getStringExtra("lang");

		// setDates runs inside initUI for group 3 and reads the calendars and month names, so they
		// must exist before initUI.
		if (categoryGroup == 3) {
			calendarFrom = Calendar.getInstance();
			calendarTo = Calendar.getInstance();

			months = getResources().getStringArray(R.array.months);
		}

		ubuntuLight = TypeFaceHandler.getUbuntuLight(this);

		// initUI has to run before the tasks start, because their onPreExecute and onPostExecute
		// use views it looks up, such as ibTelepules and list.
		initUI();
		if (categoryGroup == 3) {
			new EventCategoryAsync().execute();
		} else {
			new MyCategoryAsync().execute();
		}
		// Cities are loaded in both modes. ibTelepules stays disabled until this task has built
		// the town dialog.
		new MyCityAsync().execute();
	}

	private void showWrongDateDialog() {
		MyApplicationContext.showLittleMessage(this, getResources().getString(R.string.msg_wrong_date));
	}

	/**
	 * Called once, from MyCityAsync.onPostExecute, so it sees the loaded cityList. The rows behave
	 * as a single choice, and the dialog keeps its checked rows between showings.
	 */
	private void initPlacesDialog() {

		placesDialog = new Dialog(this);
		placesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		placesDialog.setContentView(R.layout.ml_dialog_singlechoice);
		final LinearLayout list = (LinearLayout) placesDialog.findViewById(R.id.list_layout);
		TextView lblTitle = (TextView) placesDialog.findViewById(R.id.title_lbl);
		lblTitle.setText(getResources().getString(R.string.dialog_title_settlement));
		lblTitle.setTypeface(ubuntuLight);
		Button ok = (Button) placesDialog.findViewById(R.id.ok_btn);
		ok.setText(getResources().getString(R.string.btn_ok));
		ok.setTypeface(ubuntuLight);
		Button cancel = (Button) placesDialog.findViewById(R.id.cancel_btn);
		cancel.setTypeface(ubuntuLight);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel clears both the chosen name and the town field, so the next search has no
				// town.
				telepules = "";
				actvTelepules.setText(telepules);
				placesDialog.dismiss();
			}
		});

		final ArrayList<MyCheckBox> checkBoxes = new ArrayList<MyCheckBox>();

		LayoutInflater inflater = getLayoutInflater();

		// One row per city. The tag holds the city name so the click and OK handlers can read it
		// back without an index.
		for (int i = 0; i < cityList.size(); i++) {
			LinearLayout v = (LinearLayout) inflater.inflate(R.layout.my_tag_item_rb, null);
			MyCheckBox cb = (MyCheckBox) v.findViewById(R.id.checkBox);
			cb.setDrawable(R.drawable.eurovelo_checkbox_checked, R.drawable.eurovelo_checkbox_unchecked);
			cb.setTag(cityList.get(i).getName());
			checkBoxes.add(cb);
			cb.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Compares by identity with the clicked view: that box is checked and its name
					// stored, and every other box is unchecked.
					for (MyCheckBox cb : checkBoxes) {
						if (cb == v) {
							cb.setChecked(true);
							telepules = (String) cb.getTag();
						} else {
							cb.setChecked(false);
						}
					}
				}
			});
			TextView tv = (TextView) v.findViewById(R.id.textView);
			tv.setText(cityList.get(i).getName());
			tv.setTypeface(ubuntuLight);
			list.addView(v);
		}

		// The first row starts checked, so pressing OK without a click gives the first city. With
		// no cities there are no rows, and OK copies the unchanged telepules into the field.
		if (!checkBoxes.isEmpty()) {
			checkBoxes.get(0).setChecked(true);
		}
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (MyCheckBox cb : checkBoxes) {
					if (cb.isChecked()) telepules = (String) cb.getTag();
				}
				actvTelepules.setText(telepules);
				placesDialog.dismiss();
			}
		});
		placesDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * The checks run in order, and the first one that fails shows its message and stops the
	 * search. A word of one or two characters (for example "ab") fails, while an empty word
	 * passes; for events a start date after the end date fails next.
	 */
	protected void search() {
		telepules = actvTelepules.getText().toString();
		keresoszo = etLatnivalo.getText().toString();
		if (!Toolkit.isNullOrEmpty(keresoszo) && keresoszo.length() < 3) {
			showSearchWordTooShortDialog();
		} else if (categoryGroup == 3 && calendarFrom.after(calendarTo)) {
			showWrongDateDialog();
		} else if (kategoriak.isEmpty() && allCategories == null) {
			// The categories are still loading, so "all categories" is not known yet.
			showCategoriesNeededDialog();
		} else {
			// An empty selection means "all categories", so it is filled from allCategories before
			// the intent is built. After the search a list filled this way is cleared again, so
			// the next search starts with no selection.
			final boolean allByDefault = kategoriak.isEmpty();
			if (allByDefault) {
				for (Integer i : allCategories) {
					kategoriak.add(i);
				}
			}

			// listalap is only logged below. For the non-event case it is also the ContentID.
			int listalap;

			Intent intent = new Intent(this, MyContentViewActivity.class);
			// Events send the range as epoch milliseconds, the event list page id and listType 0.
			// Other groups use the sights list base as ContentID.
			if (categoryGroup == 3) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				listalap = MyApplicationContext.getEsemenyekDinamikusListalap(lang);
				// Calendar.MONTH is zero-based, hence the +1: a month index of 2 becomes "3". The
				// unpadded digits still parse with the yyyy-MM-dd pattern, and parsing gives
				// midnight in the default time zone, so the time of day is dropped.
				String yearFrom = Integer.toString(calendarFrom.get(Calendar.YEAR));
				String monthFrom = Integer.toString(calendarFrom.get(Calendar.MONTH) + 1);
				String dayFrom = Integer.toString(calendarFrom.get(Calendar.DAY_OF_MONTH));
				String yearTo = Integer.toString(calendarTo.get(Calendar.YEAR));
				String monthTo = Integer.toString(calendarTo.get(Calendar.MONTH) + 1);
				String dayTo = Integer.toString(calendarTo.get(Calendar.DAY_OF_MONTH));
				String from = yearFrom + "-" + monthFrom + "-" + dayFrom;
				String to = yearTo + "-" + monthTo + "-" + dayTo;
				try {
					intent.putExtra("eventFrom", sdf.parse(from).getTime());
					intent.putExtra("eventTo", sdf.parse(to).getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				intent.putExtra("isEvents", true);
				intent.putExtra("ContentID", MyApplicationContext.getEventListPageId(lang));
				intent.putExtra("listType", 0);
			} else {
				listalap = MyApplicationContext.getLatnivalokDinamikusListalap(lang);
				intent.putExtra("ContentID", listalap);
			}

			intent.putExtra("PageType", Enums.PageType.ptContent);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The list is put as a Serializable extra. When it was filled by default, it is
			// cleared only after startActivity.
			intent.putExtra("selected_category_ids", kategoriak);
			if (!Toolkit.isNullOrEmpty(keresoszo)) {
				intent.putExtra(MyContentViewActivity.KEY_SEARCH_WORD, keresoszo);
			}

			// In the position case, the distance, the ordering, startActivity and the clearing of
			// a default-filled list all happen inside the Runnable handed to MyMyLocation. That is
			// why the clearing at the end of this method skips the position case.
			if (poziciom) {
				new MyMyLocation(this, new Runnable() {

					@Override
					public void run() {
						intent.putExtra("selected_distance", tavolsag_poziciom);
						intent.putExtra("content_ordering_id", MyContentViewActivity.ORDERING_TO_POSITION);
						startActivity(intent);
						if (allByDefault) {
							kategoriak.clear();
						}
					}
				});
			} else {
				// Both tables are looked up by name whatever the group. When the one the group
				// needs returns null, a no-result message is shown and nothing is started.
				if (!Toolkit.isNullOrEmpty(telepules)) {
					City c = CityDAO.getInstance(ApplicationContext.getAppContext()).selectByName(telepules);
					EventCity city = EventCityDAO.getInstance(this).selectByName(telepules);

					// Events use the event city's coordinates and name. Sights use the City's GPS
					// values and its zip key as the city id.
					if (categoryGroup == 3) {
						if (city != null) {
							intent.putExtra("selected_distance", tavolsag_telepules);
							// A distance of 0 keeps the language's default event ordering. Any
							// radius passes ORDERING_TO_PLACE instead.
							intent.putExtra("content_ordering_id",
									tavolsag_telepules == 0 ? MyApplicationContext.getEsemenyekAlapRendezes(lang)
											: MyContentViewActivity.ORDERING_TO_PLACE);
							intent.putExtra("lat", city.getLatitude());
							intent.putExtra("lng", city.getLongitude());
							intent.putExtra(MyContentViewActivity.KEY_CITY_NAME, city.getName());
							startActivity(intent);
						} else {
							showNoResultDialog();
						}
					} else {
						if (c != null) {
							intent.putExtra("selected_distance", tavolsag_telepules);
							// Inside this branch categoryGroup is not 3, so a distance of 0 picks
							// the sights default ordering. A distance of 20, for example, gives
							// ORDERING_TO_PLACE.
							int ordering = tavolsag_telepules == 0 ? categoryGroup == 3 ? MyApplicationContext.getEsemenyekAlapRendezes(lang)
									: MyApplicationContext.getLatnivalokAlapRendezes(lang)
									: MyContentViewActivity.ORDERING_TO_PLACE;
							intent.putExtra("content_ordering_id", ordering);
							intent.putExtra("lat", c.getGpsLat());
							intent.putExtra("lng", c.getGpsLng());
							intent.putExtra(MyContentViewActivity.KEY_CITY_ID, c.getZipNumKey());
							startActivity(intent);
						} else {
							showNoResultDialog();
						}
					}
				} else {
					// With neither a town nor a position, the intent carries no distance or
					// coordinates, only the group's default ordering.
					intent.putExtra("content_ordering_id",
							categoryGroup == 3 ? MyApplicationContext.getEsemenyekAlapRendezes(lang) : MyApplicationContext.getLatnivalokAlapRendezes(lang));
					startActivity(intent);
				}
			}
			// These debug lines are written even when a no-result message was shown and nothing
			// started.
			Log.d(TAG, "listalap: " + Integer.toString(listalap));
			Log.d(TAG, "keres: " + keresoszo);
			Log.d(TAG, "telepules: " + telepules);
			Log.d(TAG, "poziciom: " + Boolean.toString(poziciom));
			Log.d(TAG, "tavolsag_poziciom: " + Integer.toString(tavolsag_poziciom));
			Log.d(TAG, "tavolsag_telepules: " + Integer.toString(tavolsag_telepules));
			Log.d(TAG, "kategoriak: " + kategoriak.toString());
			if (!poziciom && allByDefault) {
				kategoriak.clear();
			}
		}
	}

	/**
	 * Splits on single spaces only. "a  b" gives "a", "" and "b", while String.split drops
	 * trailing empty pieces. The DAO then searches the words within lang and categoryGroup.
	 */
	private ArrayList<Integer> getResultsBySearhcWord() {
		String[] splitStr = keresoszo.split(" ");
		ArrayList<String> searchWords = new ArrayList<String>();
		for (int i = 0; i < splitStr.length; i++) {
			searchWords.add(splitStr[i]);
		}

		return MyContentMetaDAO.getInstance(ApplicationContext.getAppContext()).searchWithValueArray(searchWords, lang, categoryGroup);
	}

	/**
	 * The same splitting as above, with the search narrowed to the city id passed in.
	 */
	private ArrayList<Integer> getResultsBySearhcWordAndCity(int id) {
		String[] splitStr = keresoszo.split(" ");
		ArrayList<String> searchWords = new ArrayList<String>();
		for (int i = 0; i < splitStr.length; i++) {
			searchWords.add(splitStr[i]);
		}

		return MyContentMetaDAO.getInstance(ApplicationContext.getAppContext()).searchWithValueArrayAndCity(searchWords, lang, categoryGroup, id);
	}

	private void showCategoriesNeededDialog() {
		MyApplicationContext.showLittleMessage(this, getResources().getString(R.string.search_valasszon_kategoriat));
	}

	private void showSearchWordTooShortDialog() {
		MyApplicationContext.showLittleMessage(this, getResources().getString(R.string.msg_too_short));
	}

	private void showNoResultDialog() {
		MyApplicationContext.showLittleMessage(this, getResources().getString(R.string.msg_no_result_found));
	}

	/**
	 * Looks up the views and attaches their listeners. The date row, its pickers and the refresh
	 * button are wired only for group 3.
	 */
	private void initUI() {

		etLatnivalo = (EditText) findViewById(R.id.etLatnivalo);
		actvTelepules = (AutoCompleteTextView) findViewById(R.id.actvTelepules);
		ibTelepules = (ImageButton) findViewById(R.id.ibTelepules);
		btnSearch = (RelativeLayout) findViewById(R.id.btnSearch);
		btnMap = (RelativeLayout) findViewById(R.id.btnMap);
		seekBarTelepules = (SeekBar) findViewById(R.id.seekBar);
		list = (LinearLayout) findViewById(R.id.list);
		seekBarLayoutPoziciom = (LinearLayout) findViewById(R.id.seekbar_layout_poziciom);

		tvLastUpdate = (TextView) findViewById(R.id.tv_last_update);
		tvLastUpdate.setTypeface(ubuntuLight);

		// The stored last-update time in milliseconds is shown in the default locale, in the
		// yyyy-MM-dd HH:mm pattern.
		tvLastUpdate.setText(getString(R.string.last_update) + " "
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(MyPreferences.getLastUpdate(this))));

		rlDate = (RelativeLayout) findViewById(R.id.rl_date);
		llFrom = (LinearLayout) findViewById(R.id.ll_from);
		llTo = (LinearLayout) findViewById(R.id.ll_to);

		tvDateFrom = (TextView) findViewById(R.id.tv_date_from);
		tvDateTo = (TextView) findViewById(R.id.tv_date_to);

		// poziciom still holds its default false at this point, so the position distance bar
		// starts hidden.
		if (poziciom) {
			seekBarLayoutPoziciom.setVisibility(View.VISIBLE);
		} else {
			seekBarLayoutPoziciom.setVisibility(View.GONE);
		}

		cbSelectAll = (MyCheckBox) findViewById(R.id.cbSelectAll);
		cbSelectAll.setDrawable(R.drawable.eurovelo_checkbox_checked, R.drawable.eurovelo_checkbox_unchecked);
		cbSelectAll.setListener(new MyCheckBoxListener() {

			@Override
			public void onChecked(boolean isChecked) {
				// Unchecking replaces the list before the boxes are unchecked, so every id is gone
				// even if a row listener misses one. Checking relies on each row's own listener to
				// add its id.
				if (!isChecked) {
					kategoriak = new ArrayList<Integer>();
				}
				for (MyCheckBox cb : categoryCheckBoxes) {
					cb.setChecked(isChecked);
				}
			}
		});
		cbPoziciom = (MyCheckBox) findViewById(R.id.cbPoziciom);
		cbPoziciom.setDrawable(R.drawable.search_page_cb_checked_2, R.drawable.search_page_cb_unchecked_2);
		cbPoziciom.setListener(new MyCheckBoxListener() {

			@Override
			public void onChecked(boolean isChecked) {
				// Checking the position box empties the town field, so search() reads an empty
				// telepules. Unchecking it does not bring the town back.
				poziciom = isChecked;

				if (isChecked) {
					actvTelepules.setText("");
					seekBarLayoutPoziciom.setVisibility(View.VISIBLE);
				} else {
					seekBarLayoutPoziciom.setVisibility(View.GONE);
				}
			}
		});
		initSeekBarTelepules();
		initSeekBarPoziciom();

		tvTelepules = (TextView) findViewById(R.id.tvTelepules);
		tvTelepules.setTypeface(ubuntuLight);

		tvPoziciom = (TextView) findViewById(R.id.tvPoziciom);

		tvTavolsag = (TextView) findViewById(R.id.tvTavolsag);
		tvTavolsag.setTypeface(ubuntuLight);

		tvTavolsag2 = (TextView) findViewById(R.id.tvTavolsag_2);
		tvTavolsag2.setTypeface(ubuntuLight);

		tvKategoriak = (TextView) findViewById(R.id.tvKategoriak);
		tvKategoriak.setTypeface(ubuntuLight);

		tvSelectAll = (TextView) findViewById(R.id.tvSelectAll);

		ibTelepules.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				placesHandler();
			}
		});

		cbToday = (MyCheckBox) findViewById(R.id.cb_today);
		cbToday.setDrawable(R.drawable.search_page_cb_checked_2, R.drawable.search_page_cb_unchecked_2);
		cbToday.setListener(new MyCheckBoxListener() {

			@Override
			public void onChecked(boolean isChecked) {
				// With today checked, both calendars are set to now and the pickers are hidden.
				// The start calendar is created first, so it is never after the end.
				if (isChecked) {
					calendarFrom = Calendar.getInstance();
					calendarTo = Calendar.getInstance();
					llFrom.setVisibility(View.GONE);
					llTo.setVisibility(View.GONE);
				} else {
					llFrom.setVisibility(View.VISIBLE);
					llTo.setVisibility(View.VISIBLE);
					calendarFrom = Calendar.getInstance();
					calendarTo = Calendar.getInstance();
					// Unchecking sets the end one month ahead. Calendar is lenient here: December
					// (index 11) plus 1 rolls into January of the next year, and day 31 in a
					// 30-day month carries into the following month.
					calendarTo.set(Calendar.MONTH, calendarFrom.get(Calendar.MONTH) + 1);
					setDates();
				}
			}
		});

		// months and the calendars exist only in group 3, so setDates and the pickers are set up
		// only here.
		if (categoryGroup == 3) {
			setDates();

			llFrom.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The picker opens on the current start date, and its result replaces the
					// field. The order of start and end is checked only when search() runs.
					new DatePickerDialog(SearchPageActivity.this, calendarFrom) {

						@Override
						public void onDateSelected(Calendar cal) {
							calendarFrom = cal;
							setDates();
						}
					}.setDialogTitle(R.string.from).show();
				}
			});

			llTo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					new DatePickerDialog(SearchPageActivity.this, calendarTo) {

						@Override
						public void onDateSelected(Calendar cal) {
							calendarTo = cal;
							setDates();
						}
					}.setDialogTitle(R.string.to).show();
				}
			});

			rlDate.setVisibility(RelativeLayout.VISIBLE);

			btRefresh = (Button) findViewById(R.id.bt_refresh);
			btRefresh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					refreshEvents();
				}
			});

			findViewById(R.id.rl_last_update).setVisibility(RelativeLayout.VISIBLE);
			// The page starts with today unchecked, so both pickers are offered.
			cbToday.setChecked(false);
		} else {
			rlDate.setVisibility(RelativeLayout.GONE);
			findViewById(R.id.rl_last_update).setVisibility(RelativeLayout.GONE);
		}

		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
	}

	/**
	 * Fills the town suggestions from the city names. A null or empty cityList gives an empty
	 * adapter.
	 */
	private void initAutoCompleteTextView() {

		ArrayList<String> list = new ArrayList<String>();
		if (cityList != null && !cityList.isEmpty()) {
			for (int i = 0; i < cityList.size(); i++) {
				list.add(cityList.get(i).getName());
			}
		}

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, list);
		actvTelepules.setAdapter(arrayAdapter);
	}

	private void initSeekBarTelepules() {
		TextView tv0 = (TextView) findViewById(R.id.tv0);
		TextView tv10 = (TextView) findViewById(R.id.tv10);
		TextView tv20 = (TextView) findViewById(R.id.tv20);
		TextView tv30 = (TextView) findViewById(R.id.tv30);

		final ArrayList<TextView> tvList = new ArrayList<TextView>();
		tvList.add(tv0);
		tvList.add(tv10);
		tvList.add(tv20);
		tvList.add(tv30);

		final SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
		// The positions 0 to 3 map to the distances 0, 10, 20 and 30.
		seekBar.setMax(3);
		seekBar.setProgress(0);
		tvList.get(0).setTextColor(getResources().getColor(R.color.eurovelo_green));
		tavolsag_telepules = 0;
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The distance is read only when a drag ends. A label tap calls setProgress, which
				// fires onProgressChanged (the colours) but not onStopTrackingTouch, so the tap
				// handler sets the distance itself: index 2 gives 20.
				switch (seekBar.getProgress()) {
				case 0:
					tavolsag_telepules = 0;
					break;
				case 1:
					tavolsag_telepules = 10;
					break;
				case 2:
					tavolsag_telepules = 20;
					break;
				case 3:
					tavolsag_telepules = 30;
					break;
				default:
					break;
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The label at the new position turns green and the other three get the default
				// text colour. Progress stays within 0 to 3, so the index is valid.
				tvList.get(progress).setTextColor(getResources().getColor(R.color.eurovelo_green));
				for (int i = 0; i < 4; i++) {
					if (i != progress) {
						tvList.get(i).setTextColor(getResources().getColor(R.color.dialog_text));
					}
				}
			}
		});

		for (int i = 0; i < tvList.size(); i++) {
			final int index = i;
			tvList.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					seekBar.setProgress(index);
					tavolsag_telepules = index * 10;
				}
			});
		}
	}

	private void initSeekBarPoziciom() {
		TextView tv10 = (TextView) findViewById(R.id.tv10p);
		TextView tv20 = (TextView) findViewById(R.id.tv20p);
		TextView tv30 = (TextView) findViewById(R.id.tv30p);

		final ArrayList<TextView> tvList = new ArrayList<TextView>();
		tvList.add(tv10);
		tvList.add(tv20);
		tvList.add(tv30);

		final SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar_2);
		// Positions 0 to 2. The labels map through (index + 1) * 10, so index 0 gives 10 and there
		// is no zero radius.
		seekBar.setMax(2);
		seekBar.setProgress(0);
		tvList.get(0).setTextColor(getResources().getColor(R.color.eurovelo_green));
		tavolsag_poziciom = 10;
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				switch (seekBar.getProgress()) {
				case 0:
					tavolsag_poziciom = 10;
					break;
				case 1:
					tavolsag_poziciom = 20;
					break;
				case 2:
					tavolsag_poziciom = 30;
					break;
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tvList.get(progress).setTextColor(getResources().getColor(R.color.eurovelo_green));
				for (int i = 0; i < 3; i++) {
					if (i != progress) {
						tvList.get(i).setTextColor(getResources().getColor(R.color.dialog_text));
					}
				}
			}
		});
		for (int i = 0; i < tvList.size(); i++) {
			final int index = i;
			tvList.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					seekBar.setProgress(index);
					tavolsag_poziciom = (index + 1) * 10;
				}
			});
		}
	}

	/**
	 * Inflates one row per ContentCategory. Each row's listener edits kategoriak by that
	 * category's id, and each box is collected so select-all can reach it.
	 */
	private void initCategoryList() {

		LayoutInflater inflater = getLayoutInflater();

		for (int i = 0; i < categoryList.size(); i++) {
			final ContentCategory cc = categoryList.get(i);
			// The start time and the end time below give the milliseconds spent on each row, which
			// are written to the debug log.
			long start = System.currentTimeMillis();
			LinearLayout v = (LinearLayout) inflater.inflate(R.layout.search_page_category_item, null);

			final MyCheckBox cb = (MyCheckBox) v.findViewById(R.id.checkBox);
			TextView tv = (TextView) v.findViewById(R.id.textView);
			ImageView iv = (ImageView) v.findViewById(R.id.imageView);

			cb.setListener(new MyCheckBoxListener() {

				@Override
				public void onChecked(boolean isChecked) {
					if (isChecked) {
						kategoriak.add(cc.getId());
					} else {
						// The cast makes this remove(Object), which removes by value. Without it,
						// remove(int) would treat id 5 as an index and drop the sixth element.
						kategoriak.remove((Integer) cc.getId());
					}
				}
			});

			cb.setDrawable(R.drawable.eurovelo_checkbox_checked, R.drawable.eurovelo_checkbox_unchecked);

			tv.setText(cc.getName());
			tv.setTypeface(ubuntuLight);

			String fileName = cc.getIconPath();
			if (fileName != null) {
				fileName = fileName.replace(ContentParser.PACKAGE_PATH, ApplicationContext.getAppPath());
				fileName = fileName.replace("file://", "");
				iv.setImageDrawable(BitmapDrawable.createFromPath(fileName));
			}

			categoryCheckBoxes.add(cb);
			list.addView(v);
			long end = System.currentTimeMillis();
			Log.d(TAG, " " + (end - start));
		}

	}

	/**
	 * The dialog's OK writes the city whose box is checked.
	 */
	private void placesHandler() {
		// The dialog is built once, so its checked rows persist from the last showing even though
		// telepules is reset to the first city here.
		if (cityList != null && !cityList.isEmpty()) {
			telepules = cityList.get(0).getName();
		}

		placesDialog.show();

	}

	/**
	 * Writes the year, the month name and a two-digit day. For example, month index 0 reads
	 * months[0] and day 7 is formatted as "07" by the 00 pattern.
	 */
	private void setDates() {
		int yyf = calendarFrom.get(Calendar.YEAR);
		int mmf = calendarFrom.get(Calendar.MONTH);
		int ddf = calendarFrom.get(Calendar.DAY_OF_MONTH);

		int yyt = calendarTo.get(Calendar.YEAR);
		int mmt = calendarTo.get(Calendar.MONTH);
		int ddt = calendarTo.get(Calendar.DAY_OF_MONTH);

		DecimalFormat df = new DecimalFormat("00");

		String from = yyf + "-" + months[mmf] + "-" + df.format(ddf);
		String to = yyt + "-" + months[mmt] + "-" + df.format(ddt);

		tvDateFrom.setText(from);
		tvDateTo.setText(to);
	}

	/**
	 * Hides the category list while loading. The background step reads the group's categories and
	 * builds allCategories, and onPostExecute inflates the rows on the UI thread before showing
	 * the list.
	 */
	public class MyCategoryAsync extends AsyncTask<Void, Void, Void> {
		LinearLayout layout;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			layout = (LinearLayout) findViewById(R.id.ll_category_list);
			layout.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			categoryList = ContentCategoryDAO.getInstance(ApplicationContext.getAppContext()).selectCategoriesByGroup(lang, categoryGroup);

			allCategories = new ArrayList<Integer>();
			for (ContentCategory c : categoryList) {
				allCategories.add(c.getId());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			initCategoryList();
			layout.setVisibility(View.VISIBLE);
		}
	}

	public class MyCityAsync extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Keeps placesHandler from showing placesDialog before initPlacesDialog has created
			// it.
			ibTelepules.setEnabled(false);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			cityList = CityDAO.getInstance(ApplicationContext.getAppContext()).selectByCategoryGroup2(categoryGroup);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			initPlacesDialog();
			initAutoCompleteTextView();

			ibTelepules.setEnabled(true);
		}
	}

	/**
	 * Runs at start-up for group 3 and again after each finished events download. Category ids are
	 * strings parsed to int, so a non-numeric id throws NumberFormatException in the background
	 * step.
	 */
	public class EventCategoryAsync extends AsyncTask<Void, Void, Void> {
		LinearLayout layout;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			layout = (LinearLayout) findViewById(R.id.ll_category_list);
			layout.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			eventCategoryList = EventCategoryDAO.getInstance(SearchPageActivity.this).selectAll(lang);
			allCategories = new ArrayList<Integer>();
			// an empty database yields null, which onPostExecute reports to the user
			if (eventCategoryList != null) {
				for (EventCategory c : eventCategoryList) {
					allCategories.add(Integer.parseInt(c.getId()));
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// With no event categories, a dialog offers a refresh, which downloads and reruns this
			// task, or leaves the page.
			if (eventCategoryList == null) {

				String ok = getString(R.string.refresh);
				String cancel = getString(R.string.cancel);
				BaseDialog bd = new BaseDialog(SearchPageActivity.this, "", ok, cancel) {

					@Override
					public void onSend() {
						refreshEvents();
					}

					@Override
					public void onNegativeButtonClicked() {
						finish();
					}
				};
				bd.setQuestion(getString(R.string.empty_database));
				bd.show();
			} else {
				initEventCategoryList();
				layout.setVisibility(View.VISIBLE);
			}
		}
	}

	private void initEventCategoryList() {
		list.removeAllViews();
		// The old rows' boxes and ids go with them; the new rows start unchecked, and so does
		// select-all.
		categoryCheckBoxes.clear();
		cbSelectAll.setChecked(false);
		LayoutInflater inflater = getLayoutInflater();

		for (final EventCategory category : eventCategoryList) {
			LinearLayout v = (LinearLayout) inflater.inflate(R.layout.search_page_category_item, null);

			final MyCheckBox cb = (MyCheckBox) v.findViewById(R.id.checkBox);
			TextView tv = (TextView) v.findViewById(R.id.textView);
			ImageView iv = (ImageView) v.findViewById(R.id.imageView);

			cb.setListener(new MyCheckBoxListener() {

				@Override
				public void onChecked(boolean isChecked) {
					if (isChecked) {
						// Integer.valueOf turns the string id into an Integer, so remove below
						// matches by value and not by index.
						kategoriak.add(Integer.valueOf(category.getId()));
					} else {
						kategoriak.remove(Integer.valueOf(category.getId()));
					}
				}
			});

			cb.setDrawable(R.drawable.eurovelo_checkbox_checked, R.drawable.eurovelo_checkbox_unchecked);

			tv.setText(category.getName());
			tv.setTypeface(ubuntuLight);

			categoryCheckBoxes.add(cb);
			list.addView(v);
		}
	}

	@Override
	public void backToFirstPage() {
		finish();
	}

	/**
	 * Conn.isOnline returns a connection code, and codes other than 0, 1 and 2 do nothing. Every
	 * download path runs the same steps: it makes sure the event tables exist, creates the
	 * progress dialog and sends it text and a show signal through Conn, then runs
	 * NativeEventsDownload. Its onFinish saves the time, closes the dialog, updates the label and
	 * reruns EventCategoryAsync to rebuild the rows.
	 */
	private void refreshEvents() {
		int whichNetWork = Conn.isOnline();

		if (whichNetWork == 1) { // van internet kapcsolat
			try {
				DatabaseHandler.getInstance(this).open().createEventsTablesIfNeeded();
				new EventsDownloadDialog(this);
				Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_events));
				Conn.sendTitle(getString(R.string.events));
				Conn.sendShow();
				new NativeEventsDownload(this, EVENTS_API_URL, EVENTS_API_ID, EVENTS_API_KEY) {

					@Override
					public void onFinish() {
						MyPreferences.saveLastUpdate(SearchPageActivity.this, System.currentTimeMillis());
						Conn.sendClose();
						tvLastUpdate.setText(getString(R.string.last_update)
								+ " "
								+ new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(MyPreferences
										.getLastUpdate(SearchPageActivity.this))));
						new EventCategoryAsync().execute();
					}
				}.execute();

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (whichNetWork == 2) { // Mobil adat
			// On mobile data, the download starts straight away only if the app setting allows
			// mobile data.
			if (ApplicationContext.isUseMobileData()) {
				try {
					DatabaseHandler.getInstance(this).open().createEventsTablesIfNeeded();
					new EventsDownloadDialog(this);
					Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_events));
					Conn.sendTitle(getString(R.string.events));
					Conn.sendShow();
					new NativeEventsDownload(this, EVENTS_API_URL, EVENTS_API_ID, EVENTS_API_KEY) {

						@Override
						public void onFinish() {

							MyPreferences.saveLastUpdate(SearchPageActivity.this, System.currentTimeMillis());
							Conn.sendClose();
							tvLastUpdate.setText(getString(R.string.last_update)
									+ " "
									+ new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(MyPreferences
											.getLastUpdate(SearchPageActivity.this))));
							new EventCategoryAsync().execute();
						}

					}.execute();

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {// nem szabad mobil adatot hasznalni
				// When mobile data is not allowed, the dialog offers Wi-Fi settings, closing, or
				// downloading anyway with the same steps.
				NetCheckDialog2 dialog = new NetCheckDialog2(this) {

					@Override
					public void onSettings() {
						startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
					}

					@Override
					public void onExit() {
						dismiss();
					}

					@Override
					public void onDownload() {
						try {
							DatabaseHandler.getInstance(SearchPageActivity.this).open().createEventsTablesIfNeeded();
							new EventsDownloadDialog(SearchPageActivity.this);
							Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_events));
							Conn.sendTitle(getString(R.string.events));
							Conn.sendShow();
							new NativeEventsDownload(SearchPageActivity.this, EVENTS_API_URL, EVENTS_API_ID,
									EVENTS_API_KEY) {

								@Override
								public void onFinish() {
									MyPreferences.saveLastUpdate(SearchPageActivity.this, System.currentTimeMillis());
									Conn.sendClose();
									tvLastUpdate.setText(getString(R.string.last_update)
											+ " "
											+ new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(MyPreferences
													.getLastUpdate(SearchPageActivity.this))));
									new EventCategoryAsync().execute();
								}
							}.execute();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				dialog.setDialogMessage(R.string.msg_mobile_data);
				dialog.show();
			}
		} else if (whichNetWork == 0) {
			// When offline, onAgain starts the download without checking the connection again.
			new NetCheckDialog3(this) {

				@Override
				public void onSettings() {
					startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				}

				@Override
				public void onAgain() {
					try {
						DatabaseHandler.getInstance(SearchPageActivity.this).open().createEventsTablesIfNeeded();
						new EventsDownloadDialog(SearchPageActivity.this);
						Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_events));
						Conn.sendTitle(getString(R.string.events));
						Conn.sendShow();
						new NativeEventsDownload(SearchPageActivity.this, EVENTS_API_URL, EVENTS_API_ID,
								EVENTS_API_KEY) {

							@Override
							public void onFinish() {
								MyPreferences.saveLastUpdate(SearchPageActivity.this, System.currentTimeMillis());
								Conn.sendClose();
								tvLastUpdate.setText(getString(R.string.last_update)
										+ " "
										+ new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(MyPreferences
												.getLastUpdate(SearchPageActivity.this))));
								new EventCategoryAsync().execute();
							}
						}.execute();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.show();

		}
	}
}
