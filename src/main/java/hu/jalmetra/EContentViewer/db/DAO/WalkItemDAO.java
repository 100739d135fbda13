/*
 * Reads the points of a walk page from walk_item into WalkItem beans, in walking order, for one
 * project and language. Like the other DAOs, it is a singleton on the application context.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;

import hu.jalmetra.EContentViewer.db.Bean.WalkItem;

import java.util.ArrayList;

/**
 * Data access for walk_item, the points of a walk page in walking order.
 */
public class WalkItemDAO extends BaseDAO<WalkItem> {

    private static WalkItemDAO instance = null;

    public static WalkItemDAO getInstance(Context context) {
        if (instance == null) {
            instance = new WalkItemDAO(context.getApplicationContext());
        }
        return instance;
    }

    protected WalkItemDAO(Context context) {
        super(context);
    }

    @Override
    protected WalkItem initWithContentValues(ContentValues cv) {
        WalkItem w = new WalkItem();
        w.setId(asInt(cv, "id"));
        w.setWalk_id(asInt(cv, "walk_id"));
        w.setContent_id(asInt(cv, "content_id"));
        w.setGps_category_id(asInt(cv, "gps_category_id"));
        w.setGps_lat(asDouble(cv, "gps_lat"));
        w.setGps_lng(asDouble(cv, "gps_lng"));
        w.setTitle(cv.getAsString("title"));
        w.setDescription(cv.getAsString("description"));
        // A missing url becomes an empty string, so callers can use it without a null check.
        w.setUrl(cv.getAsString("url") == null ? "" : cv.getAsString("url"));
        return w;
    }

    /** The points of a walk page; never null. */
    public ArrayList<WalkItem> selectByContentId(int contentId, int project, String lang) {
        // The contentId argument is matched against walk_id, the page that owns the points. id
        // breaks ties between points with the same ordering, whose default is 0.
        return selectList("SELECT * FROM walk_item WHERE walk_id = ? AND project_id = ? AND lang = ? ORDER BY ordering, id",
                argv(contentId, project, lang));
    }
}
