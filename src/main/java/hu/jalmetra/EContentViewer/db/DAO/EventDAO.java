package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;

import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

public class EventDAO extends BaseDAO<Event> {
	static EventDAO instance = null;

	protected EventDAO(Context context) {
		super(context);
	}

	public static EventDAO getInstance(Context context) {
		if (instance == null) {
			instance = new EventDAO(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	protected Event initWithContentValues(ContentValues cv) {
		String title = cv.getAsString("title");
		return new Event(asInt(cv, "event_id"), title == null ? "" : title, cv.getAsString("location"),
				asDouble(cv, "latitude"), asDouble(cv, "longitude"));
	}

	/**
	 * The event in that language, or null. A missing title reads as "".
	 */
	public Event selectByPriKey(int eventId, String lang) {
		return selectOne("SELECT * FROM event WHERE event_id = ? AND lang = ?", Integer.toString(eventId), lang);
	}

	/**
	 * Empties the events and their category links.
	 */
	public void clear() {
		DatabaseHandler.getInstance(getContext()).clearEventTable("event");
		DatabaseHandler.getInstance(getContext()).clearEventTable("event_to_category");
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
			dbh = DatabaseHandler.getInstance(getContext()).open();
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
