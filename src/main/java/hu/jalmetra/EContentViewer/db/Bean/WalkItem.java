/*
 * Plain holder of one point on a walk: the walk it belongs to, the page it links to, its marker
 * category, its position, and a title and description to show.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A point of a walk page (walk_item). content_id is the page the point links to, url the same id
 * as decimal text (empty when the point has no page).
 */
public class WalkItem {
    private int id;
    private int walk_id;
    /**
     * content_id and url carry the same page id, one as an int and one as decimal text. Each
     * setter changes only its own field, so a caller that changes one must keep the other in step;
     * for example, content id 42 goes with url "42".
     */
    private int content_id;
    /**
     * The marker category id of the point. It is a plain int, and nothing here checks that the
     * category exists.
     */
    private int gps_category_id;
    /**
     * Latitude and longitude read 0.0 until set.
     */
    private double gps_lat;
    private double gps_lng;
    private String title;
    private String description;
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getWalk_id() {
        return walk_id;
    }

    public void setWalk_id(int walk_id) {
        this.walk_id = walk_id;
    }

    public int getContent_id() {
        return content_id;
    }

    public void setContent_id(int content_id) {
        this.content_id = content_id;
    }

    public int getGps_category_id() {
        return gps_category_id;
    }

    public void setGps_category_id(int gps_category_id) {
        this.gps_category_id = gps_category_id;
    }

    public double getGps_lat() {
        return gps_lat;
    }

    public void setGps_lat(double gps_lat) {
        this.gps_lat = gps_lat;
    }

    public double getGps_lng() {
        return gps_lng;
    }

    public void setGps_lng(double gps_lng) {
        this.gps_lng = gps_lng;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
