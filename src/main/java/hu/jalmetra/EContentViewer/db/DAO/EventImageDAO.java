/*
 * Keeps only a context and the shared instance, and its one task is emptying event_image through
 * DatabaseHandler; unlike the other event DAOs here it does not extend BaseDAO.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;

import hu.jalmetra.EContentViewer.db.DatabaseHandler;

/**
 * The image URLs of the events; NativeEventDAO.insertAll writes them.
 */
public class EventImageDAO {
	static EventImageDAO instance = null;

	private Context context;

	protected EventImageDAO(Context context) {
		this.context = context;
	}

	public static EventImageDAO getInstance(Context context) {
		if (instance == null) {
			instance = new EventImageDAO(context.getApplicationContext());
		}
		return instance;
	}

	public void clear() {
		DatabaseHandler.getInstance(context).clearEventTable("event_image");
	}
}
