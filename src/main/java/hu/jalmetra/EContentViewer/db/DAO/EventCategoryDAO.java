package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hu.jalmetra.EContentViewer.Bean.EventCategory;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class EventCategoryDAO {
	static EventCategoryDAO instance = null;

	private Context context;

	protected EventCategoryDAO(Context context) {
		this.context = context;
	}

	public static EventCategoryDAO getInstance(Context context) {
		if (instance == null) {
			instance = new EventCategoryDAO(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The categories of the language by name; null when there are none, so the caller can offer
	 * a download.
	 */
	public ArrayList<EventCategory> selectAll(String lang) {
		ArrayList<EventCategory> result = new ArrayList<EventCategory>();
		DatabaseHandler dbh = null;
		Cursor c = null;
		try {
			dbh = DatabaseHandler.getInstance(context).open();
			c = dbh.rawQuery("SELECT * FROM event_category WHERE lang = ? ORDER BY name", new String[] { lang });
			while (c.moveToNext()) {
				result.add(new EventCategory(c.getString(c.getColumnIndex("id")), lang,
						c.getString(c.getColumnIndex("name"))));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			if (dbh != null)
				dbh.close();
		}
		return result.isEmpty() ? null : result;
	}

	public void clear() {
		DatabaseHandler.getInstance(context).clearEventTable("event_category");
	}

	public void insertAll(ArrayList<EventCategory> categories) {
		DatabaseHandler dbh = null;
		try {
			dbh = DatabaseHandler.getInstance(context).open();
			for (EventCategory category : categories) {
				ContentValues cv = new ContentValues();
				cv.put("id", category.getId());
				cv.put("lang", category.getLang());
				cv.put("name", category.getName());
				dbh.getDb().insertWithOnConflict("event_category", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dbh != null)
				dbh.close();
		}
	}
}
