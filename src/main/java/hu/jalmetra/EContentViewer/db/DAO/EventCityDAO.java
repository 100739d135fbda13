/*
 * Maps the event_city table to EventCity beans of name, latitude and longitude. insertAll writes
 * those three columns through replaceAll, initWithContentValues reads them back, and selectByName
 * looks one city up. clear empties the table through DatabaseHandler.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;

import hu.jalmetra.EContentViewer.Bean.EventCity;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class EventCityDAO extends BaseDAO<EventCity> {
	static EventCityDAO instance = null;

	protected EventCityDAO(Context context) {
		super(context);
	}

	public static EventCityDAO getInstance(Context context) {
		if (instance == null) {
			instance = new EventCityDAO(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	protected EventCity initWithContentValues(ContentValues cv) {
		return new EventCity(cv.getAsString("name"), asDouble(cv, "latitude"), asDouble(cv, "longitude"));
	}

	/**
	 * The city of that name, any case; null when unknown or when the name is null.
	 */
	public EventCity selectByName(String name) {
		// Returning here means no query runs for a null name.
		if (name == null) {
			return null;
		}
		// NOCASE makes "Szeged" and "SZEGED" match the same row; SQLite folds only ASCII letters
		// this way, so accented letters must match exactly.
		return selectOne("SELECT * FROM event_city WHERE name = ? COLLATE NOCASE", name);
	}

	public void clear() {
		DatabaseHandler.getInstance(getContext()).clearEventTable("event_city");
	}

	public void insertAll(ArrayList<EventCity> cities) {
		ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
		for (EventCity city : cities) {
			ContentValues cv = new ContentValues();
			cv.put("name", city.getName());
			cv.put("latitude", city.getLatitude());
			cv.put("longitude", city.getLongitude());
			rows.add(cv);
		}
		replaceAll("event_city", rows);
	}
}
