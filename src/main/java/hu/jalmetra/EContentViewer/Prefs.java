package hu.jalmetra.EContentViewer;

import android.content.Context;

import java.util.ArrayList;

/**
 * The events' own preferences, kept apart from MyPreferences: the time of the last events update
 * and the event instances the user marked as his own.
 */
public class Prefs {

	private static final String PREFS_NAME = "events";
	private static final String KEY_LAST_EVENT_UPDATE = "last_event_update";
	private static final String KEY_MY_EVENTS = "my_events";

	/**
	 * 0 when the events were never downloaded.
	 */
	public static long getLastEventUpdate(Context context) {
		return context.getSharedPreferences(PREFS_NAME, 0).getLong(KEY_LAST_EVENT_UPDATE, 0);
	}

	public static void saveLastEventUpdate(Context context, long time) {
		context.getSharedPreferences(PREFS_NAME, 0).edit().putLong(KEY_LAST_EVENT_UPDATE, time).commit();
	}

	/**
	 * The marked event instance ids, stored as "3,7,".
	 */
	public static ArrayList<Integer> getMyEvents(Context context) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (String s : context.getSharedPreferences(PREFS_NAME, 0).getString(KEY_MY_EVENTS, "").split(",")) {
			if (s.length() > 0) {
				ids.add(Integer.valueOf(s));
			}
		}
		return ids;
	}

	/**
	 * Marks the instance, or unmarks it when it was marked.
	 */
	public static void toggleMyEvent(Context context, int eventInstanceId) {
		ArrayList<Integer> ids = getMyEvents(context);
		if (!ids.remove(Integer.valueOf(eventInstanceId))) {
			ids.add(eventInstanceId);
		}
		StringBuilder sb = new StringBuilder();
		for (Integer id : ids) {
			sb.append(id).append(',');
		}
		context.getSharedPreferences(PREFS_NAME, 0).edit().putString(KEY_MY_EVENTS, sb.toString()).commit();
	}
}
