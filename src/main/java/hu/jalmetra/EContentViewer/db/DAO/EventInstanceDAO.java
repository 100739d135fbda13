package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;
import android.database.Cursor;

import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.Calendar;

public class EventInstanceDAO {
	static EventInstanceDAO instance = null;

	private Context context;

	protected EventInstanceDAO(Context context) {
		this.context = context;
	}

	public static EventInstanceDAO getInstance(Context context) {
		if (instance == null) {
			instance = new EventInstanceDAO(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Null when no instance has this id.
	 */
	public EventInstance getEventInstanceById(int eventInstanceId) {
		ArrayList<EventInstance> list = select("SELECT * FROM event_instance WHERE event_instance_id = ?",
				new String[] { Integer.toString(eventInstanceId) });
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The instances of the events in this language that run on any part of the local day of dayMs,
	 * by start. The event tables hold no project, so every project sees the same events.
	 */
	public ArrayList<EventInstance> getDayEvents(int projectId, String lang, long dayMs) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dayMs);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long dayStart = c.getTimeInMillis();
		c.add(Calendar.DATE, 1);
		return select("SELECT i.* FROM event_instance i, event e WHERE e.event_id = i.event_id AND e.lang = ? "
				+ "AND i.end_ms >= ? AND i.start_ms < ? ORDER BY i.start_ms",
				new String[] { lang, Long.toString(dayStart), Long.toString(c.getTimeInMillis()) });
	}

	/**
	 * The instances of the events whose parent is this event; empty when it has none.
	 */
	public ArrayList<EventInstance> selectEventInstancesByParentId(int eventId) {
		return select("SELECT * FROM event_instance WHERE parent_id = ? ORDER BY start_ms",
				new String[] { Integer.toString(eventId) });
	}

	public void clear() {
		DatabaseHandler.getInstance(context).clearEventTable("event_instance");
	}

	private ArrayList<EventInstance> select(String sql, String[] args) {
		ArrayList<EventInstance> result = new ArrayList<EventInstance>();
		DatabaseHandler dbh = null;
		Cursor c = null;
		try {
			dbh = DatabaseHandler.getInstance(context).open();
			c = dbh.rawQuery(sql, args);
			while (c.moveToNext()) {
				result.add(new EventInstance(c.getInt(c.getColumnIndex("event_instance_id")),
						c.getString(c.getColumnIndex("event_id")), c.getLong(c.getColumnIndex("start_ms")),
						c.getLong(c.getColumnIndex("end_ms")), c.getInt(c.getColumnIndex("all_day"))));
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
}
