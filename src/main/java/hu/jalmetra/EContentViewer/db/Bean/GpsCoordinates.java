/*
 * Plain holder of one map point row: the content and language it belongs to, its latitude and
 * longitude as doubles, a title and description to show, and the id of its marker category.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A row of gps_coordinates: the position of a list item, with its map category.
 */
public class GpsCoordinates {
    private int id;
    private int contentId;
    private String lang;
    /**
     * Unset coordinates read 0.0, which is also a valid position. From these fields alone, an
     * unfilled point cannot be told from one at 0, 0.
     */
    private double gpsLat;
    private double gpsLng;
    private String title;
    private String description;
    private int gpsCategoryId;

    /**
     * The empty constructor leaves every field 0 or null; the row is filled through the setters.
     */
    public GpsCoordinates() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public double getGpsLat() {
        return gpsLat;
    }

    public void setGpsLat(double gpsLat) {
        this.gpsLat = gpsLat;
    }

    public double getGpsLng() {
        return gpsLng;
    }

    public void setGpsLng(double gpsLng) {
        this.gpsLng = gpsLng;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getGpsCategoryId() {
        return gpsCategoryId;
    }

    public void setGpsCategoryId(int gpsCategoryId) {
        this.gpsCategoryId = gpsCategoryId;
    }
}
