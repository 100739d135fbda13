package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;

import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;

import java.util.ArrayList;

/**
 * Data access for gps_coordinates. Coordinates belong to the list items; a page's coordinates are
 * those of the list item that links to it.
 */
public class GpsCoordinatesDAO extends BaseDAO<GpsCoordinates> {

    private static GpsCoordinatesDAO instance = null;

    public static GpsCoordinatesDAO getInstance(Context context) {
        if (instance == null) {
            instance = new GpsCoordinatesDAO(context.getApplicationContext());
        }
        return instance;
    }

    protected GpsCoordinatesDAO(Context context) {
        super(context);
    }

    @Override
    protected GpsCoordinates initWithContentValues(ContentValues cv) {
        GpsCoordinates g = new GpsCoordinates();
        g.setId(asInt(cv, "id"));
        g.setContentId(asInt(cv, "content_id"));
        g.setLang(cv.getAsString("lang"));
        g.setGpsLat(asDouble(cv, "gps_lat"));
        g.setGpsLng(asDouble(cv, "gps_lng"));
        g.setTitle(cv.getAsString("title") == null ? "" : cv.getAsString("title"));
        g.setDescription(cv.getAsString("description"));
        g.setGpsCategoryId(asInt(cv, "gps_category_id"));
        return g;
    }

    /** The coordinates of a content or of the list item linking to it, or null. */
    public GpsCoordinates selectByContentId(int contentId, String lang) {
        return selectOne("SELECT * FROM gps_coordinates WHERE lang = ? AND (content_id = ? "
                + "OR content_id IN (SELECT id FROM content WHERE next_page = ? AND lang = ?)) ORDER BY id",
                argv(lang, contentId, contentId, lang));
    }

    public ArrayList<GpsCoordinates> selectByContentIds(ArrayList<Integer> contentIds, String lang) {
        return selectList("SELECT * FROM gps_coordinates WHERE lang = ? AND content_id IN ("
                + placeholders(contentIds == null ? 0 : contentIds.size()) + ") ORDER BY id", argv(lang, args(contentIds)));
    }

    /**
     * The places of the categories, each once: a page's own coordinates are left out when the
     * list item that links to it has coordinates.
     */
    public ArrayList<GpsCoordinates> selectByCategoryIds(ArrayList<Integer> categoryIds, String lang) {
        return selectList("SELECT * FROM gps_coordinates WHERE lang = ? AND gps_category_id IN ("
                + placeholders(categoryIds == null ? 0 : categoryIds.size()) + ") AND content_id NOT IN (SELECT content.next_page "
                + "FROM content INNER JOIN gps_coordinates AS g ON g.content_id = content.id AND g.lang = content.lang "
                + "WHERE content.lang = ?) ORDER BY id", argv(lang, args(categoryIds), lang));
    }

    public GpsCoordinates selectById(int id) {
        return selectOne("SELECT * FROM gps_coordinates WHERE id = ?", argv(id));
    }
}
