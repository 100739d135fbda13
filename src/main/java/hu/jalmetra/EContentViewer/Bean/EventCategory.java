package hu.jalmetra.EContentViewer.Bean;

/**
 * An event category as the events service sends it, one per language. The id is numeric text.
 */
public class EventCategory {
	private String id;
	private String lang;
	private String name;

	public EventCategory() {
	}

	public EventCategory(String id, String lang, String name) {
		this.id = id;
		this.lang = lang;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getName() {
		return name;
	}
}
