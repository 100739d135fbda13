/*
 * Maps the event_category table to EventCategory beans. insertAll builds one row per bean from its
 * id, lang and name and hands them to replaceAll, initWithContentValues reads those three columns
 * back, and selectAll returns one language's rows ordered by name. clear empties the table through
 * DatabaseHandler.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;

import hu.jalmetra.EContentViewer.Bean.EventCategory;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class EventCategoryDAO extends BaseDAO<EventCategory> {
	static EventCategoryDAO instance = null;

	protected EventCategoryDAO(Context context) {
		super(context);
	}

	public static EventCategoryDAO getInstance(Context context) {
		if (instance == null) {
			// Built from the application context, so the shared instance does not hold on to the
			// caller's activity.
			instance = new EventCategoryDAO(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	protected EventCategory initWithContentValues(ContentValues cv) {
		return new EventCategory(cv.getAsString("id"), cv.getAsString("lang"), cv.getAsString("name"));
	}

	/**
	 * The categories of the language by name; null when there are none, so the caller can offer
	 * a download.
	 */
	public ArrayList<EventCategory> selectAll(String lang) {
		ArrayList<EventCategory> result = selectList("SELECT * FROM event_category WHERE lang = ? ORDER BY name", lang);
		return result.isEmpty() ? null : result;
	}

	public void clear() {
		DatabaseHandler.getInstance(getContext()).clearEventTable("event_category");
	}

	public void insertAll(ArrayList<EventCategory> categories) {
		// The column names here match the ones initWithContentValues reads back.
		ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
		for (EventCategory category : categories) {
			ContentValues cv = new ContentValues();
			cv.put("id", category.getId());
			cv.put("lang", category.getLang());
			cv.put("name", category.getName());
			rows.add(cv);
		}
		replaceAll("event_category", rows);
	}
}
