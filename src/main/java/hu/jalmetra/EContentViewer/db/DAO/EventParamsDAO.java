/*
 * Reads an event's detail row from event_params into an EventParams bean. The email, phone and
 * YouTube lists are stored as one newline-joined string: NativeEventDAO calls join when writing,
 * and split turns the string back into a list when reading. selectByEventId prefers the row in
 * ApplicationContext's content language. clear empties the table.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.Arrays;

public class EventParamsDAO extends BaseDAO<EventParams> {
	static EventParamsDAO instance = null;

	protected EventParamsDAO(Context context) {
		super(context);
	}

	public static EventParamsDAO getInstance(Context context) {
		if (instance == null) {
			instance = new EventParamsDAO(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	protected EventParams initWithContentValues(ContentValues cv) {
		EventParams p = new EventParams();
		p.setCity(cv.getAsString("city"));
		p.setAddress(cv.getAsString("address"));
		p.setLocationName(cv.getAsString("location_name"));
		String description = cv.getAsString("long_description");
		p.setLongDescription(description == null ? "" : description);
		p.setEmails(split(cv.getAsString("emails")));
		p.setPhones(split(cv.getAsString("phones")));
		p.setYoutubeUrls(split(cv.getAsString("youtube_urls")));
		p.setHomepageUrl(cv.getAsString("homepage_url"));
		p.setFacebookUrl(cv.getAsString("facebook_url"));
		p.setGooglePlusUrl(cv.getAsString("google_plus_url"));
		p.setTwitterUrl(cv.getAsString("twitter_url"));
		p.setPinterestUrl(cv.getAsString("pinterest_url"));
		p.setInstagramUrl(cv.getAsString("instagram_url"));
		p.setParentId(asInt(cv, "parent_id"));
		return p;
	}

	/**
	 * The params of the event in the content language, or in another language when that one is
	 * missing; null when the event has none. A missing description reads as "".
	 */
	public EventParams selectByEventId(int eventId) {
		// lang = ? is 1 for the row in the content language and 0 for the others, so DESC puts
		// that row first and LIMIT 1 keeps it; with no such row, a row in another language is
		// returned.
		return selectOne("SELECT * FROM event_params WHERE event_id = ? ORDER BY lang = ? DESC LIMIT 1",
				Integer.toString(eventId), ApplicationContext.getContentLang());
	}

	public void clear() {
		DatabaseHandler.getInstance(getContext()).clearEventTable("event_params");
	}

	/**
	 * The stored form of the lists: one value a line.
	 */
	static String join(ArrayList<String> values) {
		// A null list is stored as "", which split reads back as an empty list rather than null.
		return values == null ? "" : TextUtils.join("\n", values);
	}

	private static ArrayList<String> split(String stored) {
		ArrayList<String> values = new ArrayList<String>();
		// Null or "" gives an empty list; "a\nb" gives [a, b].
		if (!TextUtils.isEmpty(stored)) {
			values.addAll(Arrays.asList(stored.split("\n")));
		}
		return values;
	}
}
