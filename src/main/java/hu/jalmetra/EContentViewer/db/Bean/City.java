/*
 * Plain holder of one settlement row: its id, display name, the key that list items refer to, and
 * its latitude and longitude as doubles.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A settlement of the guide (city). zipNumKey is the number the place list items carry in
 * content.city.
 */
public class City {
    /**
     * Row key of the city table, kept apart from zipNumKey. Content.getCity is compared with
     * zipNumKey, not with this id.
     */
    private int id;
    private String name;
    private int zipNumKey;
    private double gpsLat;
    private double gpsLng;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getZipNumKey() {
        return zipNumKey;
    }

    public void setZipNumKey(int zipNumKey) {
        this.zipNumKey = zipNumKey;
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
}
