/*
 * Reads city rows as City beans through the shared BaseDAO queries, with one lazily made instance
 * per process. Cities are found by name or by the category group of the contents that point to
 * them.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;

import hu.jalmetra.EContentViewer.db.Bean.City;

import java.util.ArrayList;

/**
 * Data access for the city table.
 */
public class CityDAO extends BaseDAO<City> {

    private static CityDAO instance = null;

    /**
     * The first call fixes the instance, which keeps the application context rather than the
     * caller's.
     */
    public static CityDAO getInstance(Context context) {
        if (instance == null) {
            instance = new CityDAO(context.getApplicationContext());
        }
        return instance;
    }

    protected CityDAO(Context context) {
        super(context);
    }

    @Override
    protected City initWithContentValues(ContentValues cv) {
        City c = new City();
        c.setId(asInt(cv, "id"));
        c.setName(cv.getAsString("name"));
        c.setZipNumKey(asInt(cv, "zip_num_key"));
        c.setGpsLat(asDouble(cv, "gps_lat"));
        c.setGpsLng(asDouble(cv, "gps_lng"));
        return c;
    }

    /** The city of the name (letter case ignored), or null. */
    public City selectByName(String name) {
        if (name == null) return null;
        // A null name gives null without running a query. When several names match with letter
        // case ignored, ORDER BY id makes the lowest id win.
        return selectOne("SELECT * FROM city WHERE name = ? COLLATE NOCASE ORDER BY id", argv(name));
    }

    /** The cities that have list items in the category group, by name. */
    public ArrayList<City> selectByCategoryGroup2(int group) {
        // content.city is compared to zip_num_key, not to id.
        return selectList("SELECT * FROM city WHERE zip_num_key IN (SELECT content.city FROM content, content_to_category, content_category "
                + "WHERE content.id = content_to_category.content AND content_to_category.category = content_category.id "
                + "AND content_category.category_group = ?) ORDER BY name COLLATE LOCALIZED", argv(group));
    }
}
