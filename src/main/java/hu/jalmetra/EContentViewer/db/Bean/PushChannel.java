package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A push channel of the project, kept as Gson JSON in the preferences. The two URLs carry no
 * trailing "/", because MyConn appends a path starting with one.
 */
public class PushChannel {
	String registrationUrl;
	String unRegistrationUrl;
	boolean registered;
	
	public String getRegistrationUrl() {
		return registrationUrl;
	}
	public void setRegistrationUrl(String registrationUrl) {
		this.registrationUrl = registrationUrl;
	}
	public String getUnRegistrationUrl() {
		return unRegistrationUrl;
	}
	public void setUnRegistrationUrl(String unRegistrationUrl) {
		this.unRegistrationUrl = unRegistrationUrl;
	}
	public boolean isRegistered() {
		return registered;
	}
	public void setRegistered(boolean registered) {
		this.registered = registered;
	}

}
