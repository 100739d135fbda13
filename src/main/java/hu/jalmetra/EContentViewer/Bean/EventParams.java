/*
 * A plain holder of one event's details in one language, with no checks or conversions. Each field
 * is read and written only through its own getter and setter. The three lists start as empty
 * ArrayLists. Their getters hand out the stored list itself, so a caller's additions land in the
 * bean, and their setters keep whatever reference they receive.
 */
package hu.jalmetra.EContentViewer.Bean;

import java.util.ArrayList;

/**
 * The details of one event in one language: address, description, contacts and links. The lists
 * are never null.
 */
public class EventParams {
	private String city;
	private String address;
	private String locationName;
	private String longDescription;
	/**
	 * Created empty here so that a fresh bean returns an empty list rather than null; phones and
	 * youtubeUrls below follow the same pattern.
	 */
	private ArrayList<String> emails = new ArrayList<String>();
	private ArrayList<String> phones = new ArrayList<String>();
	private ArrayList<String> youtubeUrls = new ArrayList<String>();
	private String homepageUrl;
	private String facebookUrl;
	private String googlePlusUrl;
	private String twitterUrl;
	private String pinterestUrl;
	private String instagramUrl;
	/**
	 * Being an int, this reads 0 until setParentId is called.
	 */
	private int parentId;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public String getLongDescription() {
		return longDescription;
	}

	public void setLongDescription(String longDescription) {
		this.longDescription = longDescription;
	}

	/**
	 * Returns the live list, not a copy: adding to or clearing the result changes this bean's
	 * data.
	 */
	public ArrayList<String> getEmails() {
		return emails;
	}

	/**
	 * Stores the given reference without copying, so later changes to the caller's list show here;
	 * passing null replaces the empty default with null.
	 */
	public void setEmails(ArrayList<String> emails) {
		this.emails = emails;
	}

	public ArrayList<String> getPhones() {
		return phones;
	}

	public void setPhones(ArrayList<String> phones) {
		this.phones = phones;
	}

	public ArrayList<String> getYoutubeUrls() {
		return youtubeUrls;
	}

	public void setYoutubeUrls(ArrayList<String> youtubeUrls) {
		this.youtubeUrls = youtubeUrls;
	}

	public String getHomepageUrl() {
		return homepageUrl;
	}

	public void setHomepageUrl(String homepageUrl) {
		this.homepageUrl = homepageUrl;
	}

	public String getFacebookUrl() {
		return facebookUrl;
	}

	public void setFacebookUrl(String facebookUrl) {
		this.facebookUrl = facebookUrl;
	}

	public String getGooglePlusUrl() {
		return googlePlusUrl;
	}

	public void setGooglePlusUrl(String googlePlusUrl) {
		this.googlePlusUrl = googlePlusUrl;
	}

	public String getTwitterUrl() {
		return twitterUrl;
	}

	public void setTwitterUrl(String twitterUrl) {
		this.twitterUrl = twitterUrl;
	}

	public String getPinterestUrl() {
		return pinterestUrl;
	}

	public void setPinterestUrl(String pinterestUrl) {
		this.pinterestUrl = pinterestUrl;
	}

	public String getInstagramUrl() {
		return instagramUrl;
	}

	public void setInstagramUrl(String instagramUrl) {
		this.instagramUrl = instagramUrl;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}
}
