package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hu.jalmetra.EContentViewer.Bean.EventCity;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class EventCityDAO {
	static EventCityDAO instance = null;

	private Context context;

	protected EventCityDAO(Context context) {
		this.context = context;
	}

	public static EventCityDAO getInstance(Context context) {
		if (instance == null) {
			instance = new EventCityDAO(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The city of that name, any case; null when unknown or when the name is null.
	 */
	public EventCity selectByName(String name) {
		if (name == null) {
			return null;
		}
		EventCity result = null;
		DatabaseHandler dbh = null;
		Cursor c = null;
		try {
			dbh = DatabaseHandler.getInstance(context).open();
			c = dbh.rawQuery("SELECT * FROM event_city WHERE name = ? COLLATE NOCASE", new String[] { name });
			if (c.moveToFirst()) {
				result = new EventCity(c.getString(c.getColumnIndex("name")), c.getDouble(c.getColumnIndex("latitude")),
						c.getDouble(c.getColumnIndex("longitude")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			if (dbh != null)
				dbh.close();
		}
		return result;
	}

	public void clear() {
		DatabaseHandler.getInstance(context).clearEventTable("event_city");
	}

	public void insertAll(ArrayList<EventCity> cities) {
		DatabaseHandler dbh = null;
		try {
			dbh = DatabaseHandler.getInstance(context).open();
			for (EventCity city : cities) {
				ContentValues cv = new ContentValues();
				cv.put("name", city.getName());
				cv.put("latitude", city.getLatitude());
				cv.put("longitude", city.getLongitude());
				dbh.getDb().insertWithOnConflict("event_city", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dbh != null)
				dbh.close();
		}
	}
}
