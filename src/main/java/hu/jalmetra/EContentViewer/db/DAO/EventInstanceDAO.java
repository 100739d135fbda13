package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;

import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.Calendar;

public class EventInstanceDAO extends BaseDAO<EventInstance> {
	static EventInstanceDAO instance = null;

	protected EventInstanceDAO(Context context) {
		super(context);
	}

	public static EventInstanceDAO getInstance(Context context) {
		if (instance == null) {
			instance = new EventInstanceDAO(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	protected EventInstance initWithContentValues(ContentValues cv) {
		return new EventInstance(asInt(cv, "event_instance_id"), cv.getAsString("event_id"), asLong(cv, "start_ms"),
				asLong(cv, "end_ms"), asInt(cv, "all_day"));
	}

	/**
	 * Null when no instance has this id.
	 */
	public EventInstance getEventInstanceById(int eventInstanceId) {
		return selectOne("SELECT * FROM event_instance WHERE event_instance_id = ?", Integer.toString(eventInstanceId));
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
		return selectList("SELECT i.* FROM event_instance i, event e WHERE e.event_id = i.event_id AND e.lang = ? "
				+ "AND i.end_ms >= ? AND i.start_ms < ? ORDER BY i.start_ms",
				lang, Long.toString(dayStart), Long.toString(c.getTimeInMillis()));
	}

	/**
	 * The instances of the events whose parent is this event; empty when it has none.
	 */
	public ArrayList<EventInstance> selectEventInstancesByParentId(int eventId) {
		return selectList("SELECT * FROM event_instance WHERE parent_id = ? ORDER BY start_ms", Integer.toString(eventId));
	}

	public void clear() {
		DatabaseHandler.getInstance(getContext()).clearEventTable("event_instance");
	}
}
