package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.Arrays;

public class EventParamsDAO {
	static EventParamsDAO instance = null;

	private Context context;

	protected EventParamsDAO(Context context) {
		this.context = context;
	}

	public static EventParamsDAO getInstance(Context context) {
		if (instance == null) {
			instance = new EventParamsDAO(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The params of the event in the content language, or in another language when that one is
	 * missing; null when the event has none. A missing description reads as "".
	 */
	public EventParams selectByEventId(int eventId) {
		EventParams p = null;
		DatabaseHandler dbh = null;
		Cursor c = null;
		try {
			dbh = DatabaseHandler.getInstance(context).open();
			c = dbh.rawQuery("SELECT * FROM event_params WHERE event_id = ? ORDER BY lang = ? DESC LIMIT 1",
					new String[] { Integer.toString(eventId), ApplicationContext.getContentLang() });
			if (c.moveToFirst()) {
				p = new EventParams();
				p.setCity(c.getString(c.getColumnIndex("city")));
				p.setAddress(c.getString(c.getColumnIndex("address")));
				p.setLocationName(c.getString(c.getColumnIndex("location_name")));
				String description = c.getString(c.getColumnIndex("long_description"));
				p.setLongDescription(description == null ? "" : description);
				p.setEmails(split(c.getString(c.getColumnIndex("emails"))));
				p.setPhones(split(c.getString(c.getColumnIndex("phones"))));
				p.setYoutubeUrls(split(c.getString(c.getColumnIndex("youtube_urls"))));
				p.setHomepageUrl(c.getString(c.getColumnIndex("homepage_url")));
				p.setFacebookUrl(c.getString(c.getColumnIndex("facebook_url")));
				p.setGooglePlusUrl(c.getString(c.getColumnIndex("google_plus_url")));
				p.setTwitterUrl(c.getString(c.getColumnIndex("twitter_url")));
				p.setPinterestUrl(c.getString(c.getColumnIndex("pinterest_url")));
				p.setInstagramUrl(c.getString(c.getColumnIndex("instagram_url")));
				p.setParentId(c.getInt(c.getColumnIndex("parent_id")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			if (dbh != null)
				dbh.close();
		}
		return p;
	}

	public void clear() {
		DatabaseHandler.getInstance(context).clearEventTable("event_params");
	}

	/**
	 * The stored form of the lists: one value a line.
	 */
	static String join(ArrayList<String> values) {
		return values == null ? "" : TextUtils.join("\n", values);
	}

	private static ArrayList<String> split(String stored) {
		ArrayList<String> values = new ArrayList<String>();
		if (!TextUtils.isEmpty(stored)) {
			values.addAll(Arrays.asList(stored.split("\n")));
		}
		return values;
	}
}
