package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A row of the event table: one event in one language, with the place it is held at.
 */
public class Event {
	private int eventId;
	private String title;
	private String location;
	private double latitude;
	private double longitude;

	public Event(int eventId, String title, String location, double latitude, double longitude) {
		this.eventId = eventId;
		this.title = title;
		this.location = location;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public int getEventId() {
		return eventId;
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
}
