package hu.jalmetra.EContentViewer.db.Bean;

/**
 * One dated occurrence of an event. Start and end are in ms; allDay is 1 for an all-day
 * occurrence. The event id is kept as text.
 */
public class EventInstance {
	private int eventInstanceId;
	private String eventId;
	private long start;
	private long end;
	private int allDay;

	public EventInstance() {
	}

	public EventInstance(int eventInstanceId, String eventId, long start, long end, int allDay) {
		this.eventInstanceId = eventInstanceId;
		this.eventId = eventId;
		this.start = start;
		this.end = end;
		this.allDay = allDay;
	}

	public int getEventInstanceId() {
		return eventInstanceId;
	}

	public String getEventId() {
		return eventId;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}

	public int getAllDay() {
		return allDay;
	}
}
