package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;
import android.database.Cursor;

import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

public class EventDAO {
	static EventDAO instance = null;

	private Context context;

	protected EventDAO(Context context) {
		this.context = context;
	}

	public static EventDAO getInstance(Context context) {
		if (instance == null) {
			instance = new EventDAO(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The event in that language, or null. A missing title reads as "".
	 */
	public Event selectByPriKey(int eventId, String lang) {
		Event result = null;
		DatabaseHandler dbh = null;
		Cursor c = null;
		try {
			dbh = DatabaseHandler.getInstance(context).open();
			c = dbh.rawQuery("SELECT * FROM event WHERE event_id = ? AND lang = ?",
					new String[] { Integer.toString(eventId), lang });
			if (c.moveToFirst()) {
				String title = c.getString(c.getColumnIndex("title"));
				result = new Event(c.getInt(c.getColumnIndex("event_id")), title == null ? "" : title,
						c.getString(c.getColumnIndex("location")), c.getDouble(c.getColumnIndex("latitude")),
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

	/**
	 * Empties the events and their category links.
	 */
	public void clear() {
		DatabaseHandler.getInstance(context).clearEventTable("event");
		DatabaseHandler.getInstance(context).clearEventTable("event_to_category");
	}

	/**
	 * Removes the instances that ended before now, then every event, param, category link and image
	 * row left without an instance.
	 */
	public void deleteOldEvents() {
		String[] now = { Long.toString(System.currentTimeMillis()) };
		String orphan = " WHERE event_id NOT IN (SELECT event_id FROM event_instance)";
		execute(new String[] { "DELETE FROM event_instance WHERE end_ms < ?", "DELETE FROM event" + orphan,
				"DELETE FROM event_params" + orphan, "DELETE FROM event_to_category" + orphan,
				"DELETE FROM event_image" + orphan }, now);
	}

	/**
	 * Runs the statements in order; only the first gets the arguments.
	 */
	private void execute(String[] statements, String[] args) {
		DatabaseHandler dbh = null;
		try {
			dbh = DatabaseHandler.getInstance(context).open();
			for (int i = 0; i < statements.length; i++) {
				dbh.getDb().execSQL(statements[i], i == 0 ? args : new String[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dbh != null)
				dbh.close();
		}
	}
}
