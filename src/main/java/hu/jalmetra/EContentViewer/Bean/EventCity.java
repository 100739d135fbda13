package hu.jalmetra.EContentViewer.Bean;

/**
 * A settlement the events take place in, with its position. The same for every language.
 */
public class EventCity {
	private String name;
	private double latitude;
	private double longitude;

	public EventCity() {
	}

	public EventCity(String name, double latitude, double longitude) {
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getName() {
		return name;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
