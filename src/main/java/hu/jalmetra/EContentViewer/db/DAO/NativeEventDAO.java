package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.Bean.NativeEvent;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

/**
 * Writes downloaded events into the event tables and searches them.
 */
public class NativeEventDAO extends BaseDAO<Integer> {
	static NativeEventDAO instance = null;

	protected NativeEventDAO(Context context) {
		super(context);
	}

	public static NativeEventDAO getInstance(Context context) {
		if (instance == null) {
			instance = new NativeEventDAO(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * A row of the search is the id of the instance it found.
	 */
	@Override
	protected Integer initWithContentValues(ContentValues cv) {
		return asInt(cv, "event_instance_id");
	}

	/**
	 * Writes each event's row, params, category links, images and instances in one transaction.
	 * The same event in another language replaces only its own language's rows; the shared rows
	 * are written once.
	 */
	public void insertAll(ArrayList<NativeEvent> events) {
		DatabaseHandler dbh = null;
		try {
			dbh = DatabaseHandler.getInstance(getContext()).open();
			SQLiteDatabase db = dbh.getDb();
			db.beginTransaction();
			try {
				for (NativeEvent e : events) {
					ContentValues cv = new ContentValues();
					cv.put("event_id", e.getEventId());
					cv.put("lang", e.getLang());
					cv.put("title", e.getTitle());
					cv.put("location", e.getLocation());
					cv.put("latitude", e.getLatitude());
					cv.put("longitude", e.getLongitude());
					db.insertWithOnConflict("event", null, cv, SQLiteDatabase.CONFLICT_REPLACE);

					EventParams p = e.getParams();
					cv = new ContentValues();
					cv.put("event_id", e.getEventId());
					cv.put("lang", e.getLang());
					cv.put("city", p.getCity());
					cv.put("address", p.getAddress());
					cv.put("location_name", p.getLocationName());
					cv.put("long_description", p.getLongDescription());
					cv.put("emails", EventParamsDAO.join(p.getEmails()));
					cv.put("phones", EventParamsDAO.join(p.getPhones()));
					cv.put("youtube_urls", EventParamsDAO.join(p.getYoutubeUrls()));
					cv.put("homepage_url", p.getHomepageUrl());
					cv.put("facebook_url", p.getFacebookUrl());
					cv.put("google_plus_url", p.getGooglePlusUrl());
					cv.put("twitter_url", p.getTwitterUrl());
					cv.put("pinterest_url", p.getPinterestUrl());
					cv.put("instagram_url", p.getInstagramUrl());
					cv.put("parent_id", p.getParentId());
					db.insertWithOnConflict("event_params", null, cv, SQLiteDatabase.CONFLICT_REPLACE);

					for (Integer categoryId : e.getCategories()) {
						cv = new ContentValues();
						cv.put("event_id", e.getEventId());
						cv.put("category_id", categoryId);
						db.insertWithOnConflict("event_to_category", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
					}
					for (String url : e.getImages()) {
						cv = new ContentValues();
						cv.put("event_id", e.getEventId());
						cv.put("url", url);
						db.insertWithOnConflict("event_image", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
					}
					// The instance rows carry the parent event, for selectEventInstancesByParentId.
					for (EventInstance i : e.getInstances()) {
						cv = new ContentValues();
						cv.put("event_instance_id", i.getEventInstanceId());
						cv.put("event_id", e.getEventId());
						cv.put("parent_id", p.getParentId());
						cv.put("start_ms", i.getStart());
						cv.put("end_ms", i.getEnd());
						cv.put("all_day", i.getAllDay());
						db.insertWithOnConflict("event_instance", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dbh != null)
				dbh.close();
		}
	}

	/**
	 * The ids of the instances that match every given filter, by start time. A null word, city
	 * name or category list (or an empty list) and a time of 0 mean no filter. The word is looked
	 * for in the title, place name and description of any language; the times select the
	 * instances that overlap [fromMs, toMs].
	 */
	public ArrayList<Integer> selectEventsByParams(String word, String cityName, long fromMs, long toMs,
			ArrayList<Integer> catIds) {
		ArrayList<String> params = new ArrayList<String>();
		StringBuilder sql = new StringBuilder("SELECT DISTINCT i.event_instance_id, i.start_ms FROM event_instance i "
				+ "JOIN event e ON e.event_id = i.event_id "
				+ "LEFT JOIN event_params p ON p.event_id = e.event_id AND p.lang = e.lang WHERE 1 = 1");
		if (word != null) {
			sql.append(" AND (e.title LIKE ? OR e.location LIKE ? OR p.location_name LIKE ? OR p.long_description LIKE ?)");
			for (int k = 0; k < 4; k++) {
				params.add("%" + word + "%");
			}
		}
		if (cityName != null) {
			sql.append(" AND p.city = ? COLLATE NOCASE");
			params.add(cityName);
		}
		if (fromMs != 0) {
			sql.append(" AND i.end_ms >= ?");
			params.add(Long.toString(fromMs));
		}
		if (toMs != 0) {
			sql.append(" AND i.start_ms <= ?");
			params.add(Long.toString(toMs));
		}
		if (catIds != null && !catIds.isEmpty()) {
			sql.append(" AND i.event_id IN (SELECT event_id FROM event_to_category WHERE category_id IN (")
					.append(placeholders(catIds.size())).append("))");
			for (Integer id : catIds) {
				params.add(Integer.toString(id));
			}
		}
		sql.append(" ORDER BY i.start_ms, i.event_instance_id");

		return selectList(sql.toString(), params.toArray(new String[params.size()]));
	}
}
