package hu.jalmetra.EContentViewer.db.Bean;

/**
 * What is handed to the phone's calendar: name, place, start and end in ms, and the all-day flag
 * (1 = all day).
 */
public class MyEvent {
	private String name;
	private String address;
	private long from;
	private long to;
	private int allDay;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public long getFrom() {
		return from;
	}

	public void setFrom(long from) {
		this.from = from;
	}

	public long getTo() {
		return to;
	}

	public void setTo(long to) {
		this.to = to;
	}

	public int getAllDay() {
		return allDay;
	}

	public void setAllDay(int allDay) {
		this.allDay = allDay;
	}
}
