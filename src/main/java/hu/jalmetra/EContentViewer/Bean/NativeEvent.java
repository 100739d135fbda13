package hu.jalmetra.EContentViewer.Bean;

import hu.jalmetra.EContentViewer.db.Bean.EventInstance;

import java.util.ArrayList;

/**
 * One event of the events service in one language, as Gson reads it: the event itself, its
 * details, its category ids, its image URLs and its dated instances. NativeEventDAO.insertAll
 * spreads it over the event tables.
 */
public class NativeEvent {
	private int eventId;
	private String lang;
	private String title;
	private String location;
	private double latitude;
	private double longitude;
	private EventParams params;
	private ArrayList<Integer> categories;
	private ArrayList<String> images;
	private ArrayList<EventInstance> instances;

	public int getEventId() {
		return eventId;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getTitle() {
		return title;
	}

	public String getLocation() {
		return location;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public EventParams getParams() {
		return params != null ? params : new EventParams();
	}

	public ArrayList<Integer> getCategories() {
		return categories != null ? categories : new ArrayList<Integer>();
	}

	public ArrayList<String> getImages() {
		return images != null ? images : new ArrayList<String>();
	}

	public ArrayList<EventInstance> getInstances() {
		return instances != null ? instances : new ArrayList<EventInstance>();
	}
}
