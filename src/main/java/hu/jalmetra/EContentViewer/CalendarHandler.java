/*
 * Adds a MyEvent to a device calendar in one of two ways. insertIntoCalendar lists the calendars,
 * lets the user pick one in a radio-button dialog and writes the event row through the content
 * resolver. insertWithIntent hands the event to a calendar app through an insert intent. Both
 * paths probe the legacy calendar authority first and com.android.calendar second with
 * managedQuery, so the context must be an Activity. The chosen calendar id lives in a field shared
 * by the dialog's listeners and kept between calls on the same handler.
 */
package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import hu.jalmetra.BajaBike.R;
import hu.jalmetra.EContentViewer.db.Bean.MyEvent;

import java.util.ArrayList;

import org.jsoup.Jsoup;

public class CalendarHandler {

	Context context;

	public CalendarHandler(Context context) {
		this.context = context;
	}

	/**
	 * Shows only a toast when no named calendar is found; otherwise nothing is written until OK is
	 * pressed.
	 */
	public void insertIntoCalendar(final MyEvent event) {

		final ArrayList<MyCalendar> calendars = ListAllCalendarDetails();

		if (calendars.isEmpty()) {
			Toast.makeText(context, "no calendars", Toast.LENGTH_SHORT).show();
		} else {

			// Preselects the row whose id equals the last choice, and row 0 stays when none
			// matches. For ids [3, 7] and a stored id of 7 the index becomes 1, while a fresh
			// handler (id 0) picks index 0 and then stores id 3.
			int selectedCalendar = 0;
			for (int i = 0; i < calendars.size(); i++) {
				if (selectedCalendarId == calendars.get(i).getId()) {
					selectedCalendar = i;
				}
			}
			// The preselected row is also the one OK writes to when no row is clicked.
			selectedCalendarId = calendars.get(selectedCalendar).getId();

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_singlechoice);

			TextView label = (TextView) dialog.findViewById(R.id.title_lbl);
			label.setText(context.getResources().getString(R.string.msg_selectacalendar));

			RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radio_group);
			Button okButton = (Button) dialog.findViewById(R.id.ok_btn);
			okButton.setText(context.getResources().getString(R.string.btn_ok));

			// Each button captures its own list index, and buttons are added in list order, so
			// getChildAt(selectedCalendar) below finds the preselected row.
			for (int i = 0; i < calendars.size(); i++) {
				RadioButton radioButton = new RadioButton(context);
				radioButton.setText(calendars.get(i).getName());
				radioButton.setTextColor(Color.BLACK);
				final int index = i;
				radioButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						selectedCalendarId = calendars.get(index).getId();
					}
				});
				radioGroup.addView(radioButton);
			}
			((RadioButton)radioGroup.getChildAt(selectedCalendar)).setChecked(true);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					MakeNewCalendarEntry(context, selectedCalendarId, event);
                    dialog.dismiss();
				}
			});
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			dialog.show();
		}
	}

	/**
	 * The receiving calendar app makes the final choice of calendar and does the saving; the
	 * all-day extra is true only when getAllDay() returns 1.
	 */
	public static void insertWithIntent(Context context, MyEvent event) {
		// Without an answering provider the calendar app's own events URI is used.
		String uriBase = getCalendarUriBase(context);
		Uri calendarsBaseUri = uriBase != null ? Uri.parse(uriBase + "events") : Events.CONTENT_URI;
		Intent intent = new Intent(Intent.ACTION_INSERT)
			.setData(calendarsBaseUri);
		intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getFrom());
		intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getTo());
		intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, event.getAllDay() == 1);
		intent.putExtra(CalendarContract.Events.TITLE, event.getName());
		intent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.getAddress());
		context.startActivity(intent);
    }

    /**
     * Starts at 0 and keeps the last pick for the next dialog on this instance.
     */
    int selectedCalendarId;

	/**
	 * One calendar row as its numeric id and name, shown in the picker and used for the insert.
	 */
	public class MyCalendar {
		int id;
		String name;

		public MyCalendar(int id, String name) {
			this.id = id;
			this.name = name;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * Returns an empty list when no provider answers or it has no calendars; rows with a null NAME
	 * column are skipped.
	 */
	@SuppressWarnings("deprecation")
	private ArrayList<MyCalendar> ListAllCalendarDetails() {

		ArrayList<MyCalendar> calendars = new ArrayList<MyCalendar>();

		// The cursor comes from managedQuery, so the Activity manages its lifecycle and it is not
		// closed here.
		Cursor cursor = getCalendarManagedCursor(null, null, "calendars");
		// fetching calendars name
		if (cursor != null && cursor.moveToFirst()) {
			do {
				// _ID is read as text and parsed into an int.
				int calId = Integer.parseInt(cursor.getString(cursor.getColumnIndex(Calendars._ID)));
				String displayName  = cursor.getString(cursor.getColumnIndex(Calendars.NAME));
				if (displayName != null) {
					calendars.add(new MyCalendar(calId, displayName));
				}
			} while (cursor.moveToNext());
		} else {
			Log.d("DEBUG_TAG", "No Calendars");
		}

		return calendars;

	}

	/**
	 * Returns null when neither authority yields a cursor; an IllegalArgumentException from either
	 * query is logged and swallowed, while other exceptions propagate.
	 */
	private Cursor getCalendarManagedCursor(String[] projection, String selection, String calendar) {
		// Run query, trying the legacy provider first, then com.android.calendar
		Cursor cur = null;
		Uri calendars = Uri.parse("content://calendar/" + calendar);

        try {
            cur = ((Activity) context).managedQuery(calendars,
                    projection, selection, null, null);
        } catch (IllegalArgumentException e) {
            Log.d("DEBUG_TAG", "Failed to get provider at ["
                    + calendars.toString() + "]");
        }

        if (cur == null) {
            calendars = Uri.parse("content://com.android.calendar/" + calendar);
            try {
                cur = ((Activity) context).managedQuery(calendars,
                        projection, selection, null, null);
            } catch (IllegalArgumentException e) {
                Log.d("DEBUG_TAG", "Failed to get provider at ["
                        + calendars.toString() + "]");
            }
        }

        return cur;
	}

    /**
     * Writes the event straight into calendar id with the alarm flag set and ALL_DAY true only
     * when getAllDay() returns 1, then returns the new row's URI.
     */
    @SuppressWarnings({ "unused", "deprecation" })
	private Uri MakeNewCalendarEntry(Context context, int id, MyEvent event) {
		ContentValues values = new ContentValues();
		values.put(Events.CALENDAR_ID, id);
		values.put(Events.TITLE, event.getName());
		values.put(Events.EVENT_LOCATION, event.getAddress());
		values.put(Events.DTSTART, event.getFrom());
		values.put(Events.DTEND, event.getTo());
		values.put(Events.HAS_ALARM, 1);
		values.put(Events.ALL_DAY, event.getAllDay() == 1);
		Uri calendarsBaseUri = Uri.parse(getCalendarUriBase(context) + "events");
		Uri eventUri = context.getContentResolver().insert(calendarsBaseUri, values);
        Toast.makeText(context, ApplicationContext.getAppContext().getString(R.string.msg_event_added), Toast.LENGTH_SHORT).show();
        return eventUri;
	}

    @SuppressWarnings("deprecation")
    public static String getCalendarUriBase(Context context) {

        String calendarUriBase = null;
        Uri calendars = Uri.parse("content://calendar/calendars");
        Cursor managedCursor = null;
        try {
            managedCursor = ((Activity) context).managedQuery(calendars, null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (managedCursor != null) {
            calendarUriBase = "content://calendar/";
        } else {
            calendars = Uri.parse("content://com.android.calendar/calendars");
            try {
                managedCursor = ((Activity) context).managedQuery(calendars, null, null, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (managedCursor != null) {
                calendarUriBase = "content://com.android.calendar/";
            }
        }
        return calendarUriBase;
    }

    /**
     * Parses the markup with Jsoup and returns only its text content, with whitespace normalized.
     */
    public static String html2text(String html) {
        return Jsoup.parse(html).text();
    }

}
