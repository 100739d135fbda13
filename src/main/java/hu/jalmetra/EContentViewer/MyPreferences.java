/*
 * Stores app settings in one private SharedPreferences file: flags, font size, token, last update
 * time, push channels as Gson JSON, and several lists of content ids. Each id list is kept as a
 * comma-terminated string such as "4,9,12,". Three shared helpers parse that string, change the
 * list and write it back with commit. Saved pages are capped at 10 with the oldest dropped, while
 * favourite and rated ids have no cap. The list-item lookups pass the stored ids to MyContentDAO.
 */
package hu.jalmetra.EContentViewer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.PushChannel;
import hu.jalmetra.EContentViewer.db.DAO.ContentCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.MyContentDAO;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class MyPreferences {

	private static final String PREFS_NAME = "preferences";
	public static final String KEY_REGISTERED = "reg";
	public static final String KEY_LOGIN = "login";
	public static final String KEY_GCM_TOKEN = "gcm_token";
	private static final String KEY_SAVED_PAGES = "saved_pages";
	private static final String KEY_FAVOURITES = "favourites";
	private static final String KEY_RATED = "rated";
	private static final String KEY_FONT_SIZE = "font_size";
	public static final String KEY_PUSH_CHANNELS = "push_channels";
	public static final String KEY_LAST_UPDATE = "last_update";
	public static final String KEY_AUTO_UPDATE = "auto_update";

	/**
	 * commit writes synchronously on the calling thread, here and in the other setters.
	 */
	public static void setRegistered(Context context, boolean registered) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		settings.edit().putBoolean(KEY_REGISTERED, registered).commit();
	}

	public static boolean isRegistered(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getBoolean(KEY_REGISTERED, false);
	}
	
	/**
	 * The key is saved_pages followed by the category group the DAO finds for the content, so
	 * group 3 gives saved_pages3, which getSavedPagesWithCategoryGroup(context, 3) reads. Each
	 * group has its own 10-item cap, separate from the plain saved_pages list.
	 */
	public static void savePageWithCategoryGroup(Context context, int contentId) {
		addNewElement(context, true, KEY_SAVED_PAGES + ContentCategoryDAO.getInstance(ApplicationContext.getAppContext()).selectCategoryGroupByContentId(contentId), contentId);
	}

	public static void savePage(Context context, int contentId) {
		addNewElement(context, true, KEY_SAVED_PAGES, contentId);
	}

	/**
	 * Rated ids are not capped and are never removed here.
	 */
	public static void setRated(Context context, int contentId) {
		addNewElement(context, false, KEY_RATED, contentId);
	}

	public static void addFavourite(Context context, int contentId) {
		addNewElement(context, false, KEY_FAVOURITES, contentId);
	}

	public static void removeFavourite(Context context, int contentId) {
		removeElement(context, KEY_FAVOURITES, contentId);
	}

	public static ArrayList<Integer> getSavedPagesWithCategoryGroup(Context context, int categoryGroupId) {
		return getElements(context, KEY_SAVED_PAGES + categoryGroupId);
	}

	public static ArrayList<Integer> getSavedPages(Context context) {
		return getElements(context, KEY_SAVED_PAGES);
	}

	public static ArrayList<Integer> getFavouritePages(Context context) {
		return getElements(context, KEY_FAVOURITES);
	}

	public static ArrayList<Integer> getRatedPages(Context context) {
		return getElements(context, KEY_RATED);
	}

	/**
	 * Reads and parses the whole stored list on each call.
	 */
	public static boolean isFavouritePage(Context context, int id) {
		ArrayList<Integer> ids = getElements(context, KEY_FAVOURITES);
		return ids.contains(id);
	}

	public static boolean isRatedPage(Context context, int id) {
		ArrayList<Integer> ids = getElements(context, KEY_RATED);
		return ids.contains(id);
	}

	/**
	 * Maps stored favourite content ids to item ids of the named list; getSavedListItems runs the
	 * same query with saved ids, while getRatedListItems matches on next-page ids instead.
	 */
	public static ArrayList<Integer> getFavouriteListItems(Context context, String listName) {
		ArrayList<Integer> contentIds = getFavouritePages(context);
		ArrayList<Integer> itemIds = MyContentDAO.getInstance(ApplicationContext.getAppContext()).selectFavouriteItemIdsByContentIds(contentIds, listName);
		return itemIds;
	}

	public static ArrayList<Integer> getRatedListItems(Context context, String listName) {
		ArrayList<Integer> contentIds = getRatedPages(context);
		ArrayList<Integer> itemIds = MyContentDAO.getInstance(ApplicationContext.getAppContext()).selectListItemIdsByNextPageIds(contentIds, listName);
		return itemIds;
	}

	public static ArrayList<Integer> getSavedListItems(Context context, String listName) {
		ArrayList<Integer> contentIds = getSavedPages(context);
		ArrayList<Integer> itemIds = MyContentDAO.getInstance(ApplicationContext.getAppContext()).selectFavouriteItemIdsByContentIds(contentIds, listName);
		return itemIds;
	}

	/**
	 * A duplicate is not added, yet the list is still rewritten. Example with limited set and
	 * stored "1,2,...,10,": adding 11 drops 1 and stores "2,3,...,11,", while adding 5 leaves it
	 * unchanged. A non-numeric token makes parseInt throw.
	 */
	private static void addNewElement(Context context, boolean limited, String key, int element) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		String values = settings.getString(key, "");
		ArrayList<Integer> items = new ArrayList<Integer>();
		if (!Toolkit.isNullOrEmpty(values)) {
			StringTokenizer tokenizer = new StringTokenizer(values, ",");
			while (tokenizer.hasMoreTokens()) {
				items.add(Integer.parseInt(tokenizer.nextToken()));
			}
		}
		if (!items.contains(element)) {
			if (limited && items.size() == 10) { // MAX 10 SAVED ITEM
				items.remove(0); // REMOVE FIRST ITEM
			}
			items.add(element);
		}
		StringBuilder newValue = new StringBuilder();
		for (int i = 0; i < items.size(); i++) {
			newValue.append(items.get(i));
			newValue.append(",");
		}
		settings.edit().putString(key, newValue.toString()).commit();
	}

	/**
	 * Only the first matching entry goes, and a missing id leaves the list as it was.
	 */
	private static void removeElement(Context context, String key, int element) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		String values = settings.getString(key, "");

		ArrayList<Integer> items = new ArrayList<Integer>();
		if (!Toolkit.isNullOrEmpty(values)) {
			StringTokenizer tokenizer = new StringTokenizer(values, ",");
			while (tokenizer.hasMoreTokens()) {
				items.add(Integer.parseInt(tokenizer.nextToken()));
			}
		}
		// The boxed argument selects remove(Object), so this removes by value, not by index.
		items.remove(new Integer(element));
		StringBuilder newValue = new StringBuilder();
		for (int i = 0; i < items.size(); i++) {
			newValue.append(items.get(i));
			newValue.append(",");
		}
		settings.edit().putString(key, newValue.toString()).commit();
	}

	/**
	 * An absent key gives an empty list.
	 */
	private static ArrayList<Integer> getElements(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		String values = settings.getString(key, "");

		ArrayList<Integer> items = new ArrayList<Integer>();
		if (!Toolkit.isNullOrEmpty(values)) {
			// StringTokenizer skips empty tokens, so the trailing comma adds no extra entry.
			StringTokenizer tokenizer = new StringTokenizer(values, ",");
			while (tokenizer.hasMoreTokens()) {
				items.add(Integer.parseInt(tokenizer.nextToken()));
			}
		}
		return items;
	}

	public static void saveFontSize(Context context, int size) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		Editor editor = settings.edit();
		// A failure in putInt or commit is only printed.
		try {
			editor.putInt(KEY_FONT_SIZE, size).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int getFontSize(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		// Defaults to 100 when never saved.
		return settings.getInt(KEY_FONT_SIZE, 100);
	}

	public static void saveGCMToken(Context context, String token) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		Editor editor = settings.edit();
		try {
			editor.putString(KEY_GCM_TOKEN, token).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getGCMToken(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		// An empty string means no token has been stored.
		return settings.getString(KEY_GCM_TOKEN, "");
	}

	/**
	 * Serializes the whole list as one JSON array and replaces the previous one.
	 */
	public static void savePushChannels(Context context, ArrayList<PushChannel> objects) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		Editor editor = settings.edit();
		Gson gson = new Gson();
		String json = gson.toJson(objects);
		editor.putString(KEY_PUSH_CHANNELS, json);
		editor.commit();
	}
	
	/**
	 * With nothing saved, the default is an empty string, which Gson parses to null, so callers
	 * get null in that case.
	 */
	public static ArrayList<PushChannel> getPushChannels(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		Gson gson = new Gson();
		String json = settings.getString(KEY_PUSH_CHANNELS, "");
		if (json != null) {
			ArrayList<PushChannel> result = gson.fromJson(json, new TypeToken<ArrayList<PushChannel>>(){}.getType());
			return result;
		}
		return null;
	}

	public static void saveLastUpdate(Context context, long time) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		Editor editor = settings.edit();
		editor.putLong(KEY_LAST_UPDATE, time);
		editor.commit();
	}
	
	public static long getLastUpdate(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		// 0 means no update has been recorded.
		return settings.getLong(KEY_LAST_UPDATE, 0);
	}

	public static void saveAutoUpdate(Context context, boolean value) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		Editor editor = settings.edit();
		editor.putBoolean(KEY_AUTO_UPDATE, value);
		editor.commit();
	}
	
	public static boolean isAutoUpdate(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		// Auto update stays off until saveAutoUpdate stores true.
		return settings.getBoolean(KEY_AUTO_UPDATE, false);
	}

}
