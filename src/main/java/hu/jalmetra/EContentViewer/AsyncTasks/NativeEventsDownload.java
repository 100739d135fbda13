/*
 * Downloads events, categories and cities in the background and replaces the stored event tables
 * with them; subclasses provide onFinish, which runs on completion. An update check against the
 * last saved event timestamp gates all the downloading. The default group or key pulls reduced
 * event lists per app language. Other settings use the given url, group and key for each
 * configured language, or "hu" alone when no languages were given. The tables are replaced and the
 * timestamp saved only when all three lists are non-null.
 */
package hu.jalmetra.EContentViewer.AsyncTasks;

import android.content.Context;
import android.database.SQLException;
import android.os.AsyncTask;

import hu.jalmetra.BajaBike.MyApplicationContext;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventCategory;
import hu.jalmetra.EContentViewer.Bean.EventCity;
import hu.jalmetra.EContentViewer.Bean.NativeEvent;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.EventCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventCityDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventImageDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.EContentViewer.db.DAO.NativeEventDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public abstract class NativeEventsDownload extends AsyncTask<Void, Void, Void> {

	private Context context;

	private String url;
	private String updateUrl;
	private String groupId;
	private String apiKey;
	private String version;
	private String[] languages;

	/**
	 * Result of the update check. It is read only inside doInBackground.
	 */
	private boolean hasUpdate;

	/**
	 * Sets the defaults. Every other constructor chains here and then overwrites url, groupId and
	 * apiKey. languages stays null unless a constructor sets it.
	 */
	public NativeEventsDownload(Context context) {
		this.context = context;

		this.url = "http://api.turisztikaiadatbazis.hu/";
		this.groupId = "7";
		this.apiKey = "YOUR_API_KEY";
	}

	/**
	 * The languages array is filled from the keys of the available-content table. Hashtable key
	 * order is unspecified, so the download order of languages is too.
	 */
	public NativeEventsDownload(Context context, String url, String groupId,
			String apiKey) {
		this(context);
		this.url = url;
		this.groupId = groupId;
		this.apiKey = apiKey;

		// Convert the Hashtable<String, String> keys to String[].
		Hashtable<String, String> table = MyApplicationContext
				.getAvailableContentLang();
		this.languages = new String[table.size()];

		int i = 0;
		for (Iterator<String> iterator = table.keySet().iterator(); iterator
				.hasNext();) {
			this.languages[i] = iterator.next();
			i++;
		}
	}

	public NativeEventsDownload(Context context, String url, String groupId,
			String apiKey, String version) {
		this(context);
		this.url = url;
		this.groupId = groupId;
		this.apiKey = apiKey;
		this.version = version;
	}

	/**
	 * A non-null updateUrl switches doInBackground to the update-check overload that takes that
	 * url.
	 */
	public NativeEventsDownload(Context context, String url,
			String updateUrl, String groupId, String apiKey, String version) {
		this(context);
		this.url = url;
		this.updateUrl = updateUrl;
		this.groupId = groupId;
		this.apiKey = apiKey;
		this.version = version;
	}

	/**
	 * A non-null languages array makes doInBackground loop over exactly these codes instead of the
	 * app languages or "hu".
	 */
	public NativeEventsDownload(Context context, String url, String groupId,
			String apiKey, String[] languages) {
		this(context);
		this.url = url;
		this.groupId = groupId;
		this.apiKey = apiKey;
		this.languages = languages;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The event images directory and the event tables are ensured before any download.
		// Table-creation failures are only printed, and the task continues.
		ApplicationContext.createEventImagesDir();

		try {
			DatabaseHandler.getInstance(context).open()
					.createEventsTablesIfNeeded();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The check compares against the timestamp from Prefs. That timestamp only advances when a
		// full replace succeeds at the end of this method.
		if (updateUrl != null) {
			hasUpdate = Conn.checkEventsUpdate(updateUrl,
					Prefs.getLastEventUpdate(context), apiKey, groupId);
		} else {
			hasUpdate = Conn.checkEventsUpdate(Prefs.getLastEventUpdate(context),
					apiKey, groupId);
		}

		if (hasUpdate) {
			Conn.sendShow();

			// The tables are emptied only once every list has arrived (emptyEventTables below). If
			// a list comes back null, the stored events stay and the timestamp is not saved, so
			// the next check reuses the older one.

			Conn.sendShow();

			ArrayList<NativeEvent> eventList = null;
			ArrayList<EventCategory> categoryList = null;
			ArrayList<EventCity> cities = null;

			// Either default value selects the reduced per-language calls, which take no url,
			// group or key. The images directory is emptied before any list is fetched.
			if (groupId.equals("7") || apiKey.equals("YOUR_API_KEY")) {
				ApplicationContext.emptyEventImagesDir();

				if (languages == null) {
					eventList = new ArrayList<NativeEvent>();
					categoryList = new ArrayList<EventCategory>();
					
					for (String lang : ApplicationContext
							.getAvailableAppLang().keySet()) {
						ArrayList<NativeEvent> langEventList = Conn.getAllEventsReduced(lang);
						// A failed language leaves eventList null, so nothing is replaced.
						if (langEventList == null) {
							eventList = null;
							break;
						}
						eventList.addAll(langEventList);
						categoryList
								.addAll(Conn.getEventCategories(lang));
					}
				} else {
					eventList = new ArrayList<NativeEvent>();
					categoryList = new ArrayList<EventCategory>();
					for (String lang : languages) {
						// Unlike the loop above, a language that returns null is skipped here
						// rather than aborting. For example, with {"hu","en"} and "en" failing,
						// only the "hu" events and categories are stored. Each successful language
						// is requested twice.
						if (Conn.getAllEventsReduced(lang) != null) {
							eventList.addAll(Conn.getAllEventsReduced(lang));
							categoryList.addAll(Conn.getEventCategories(lang));
						}
					}
				}

				cities = Conn.getCities();
			} else {
				if (languages == null) {
					// Without configured languages, only "hu" is downloaded from the given url,
					// group and key.
					eventList = Conn.getAllEventsReduced(url, groupId, apiKey,
							"hu");
					categoryList = Conn.getEventCategories("hu");
				} else {
					eventList = new ArrayList<NativeEvent>();
					categoryList = new ArrayList<EventCategory>();
					for (String lang : languages) {
						ArrayList<NativeEvent> tempEventList = Conn.getAllEvents(
								url, groupId, apiKey, lang);
						ArrayList<EventCategory> tempCatList = Conn
								.getEventCategories(lang);

						// Event and category lists are checked separately, so a language can
						// contribute categories even when its events failed.
						if (tempEventList != null) {
							eventList.addAll(tempEventList);
						}

						if (tempCatList != null) {
							categoryList.addAll(tempCatList);
						}
					}
				}

				cities = Conn.getCities();
			}

			if (eventList != null && categoryList != null && cities != null) {
				emptyEventTables();
				// Categories and cities are inserted before events.
				insertEventsIntoDb(eventList, categoryList, cities);
				Prefs.saveLastEventUpdate(context,
						System.currentTimeMillis());
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// doInBackground always returns null, so onFinish runs after every execution, whether or
		// not anything was replaced.
		super.onPostExecute(result);

		onFinish();
	}

	public abstract void onFinish();

	/**
	 * Clears the event, instance, category, city, params and image tables through their DAOs
	 * before inserting. This runs after emptyEventTables, so both clears take place.
	 */
	private void insertEventsIntoDb(ArrayList<NativeEvent> eventList,
			ArrayList<EventCategory> categoryList, ArrayList<EventCity> cities) {
		EventDAO.getInstance(context).clear();
		EventInstanceDAO.getInstance(context).clear();
		EventCategoryDAO.getInstance(context).clear();
		EventCityDAO.getInstance(context).clear();
		EventParamsDAO.getInstance(context).clear();
		EventImageDAO.getInstance(context).clear();

		EventCategoryDAO.getInstance(context).insertAll(categoryList);
		EventCityDAO.getInstance(context).insertAll(cities);
		NativeEventDAO.getInstance(context).insertAll(eventList);
	}

	/**
	 * Failures are printed and ignored, so the insert still runs even if the bulk clear threw.
	 */
	private void emptyEventTables() {
		try {
			DatabaseHandler.getInstance(context).open().clearEventTables();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
