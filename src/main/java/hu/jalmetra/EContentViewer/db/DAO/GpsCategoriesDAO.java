/*
 * Reads gps_categories rows into GpsCategories beans and selects them for one language in several
 * ways: by explicit ids, by the coordinates belonging to a set of contents, by category group or
 * by project. Every query orders by id, and the id lists are turned into an IN clause sized to the
 * list.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;

import hu.jalmetra.EContentViewer.db.Bean.GpsCategories;

import java.util.ArrayList;

/**
 * Data access for gps_categories, the map marker categories.
 */
public class GpsCategoriesDAO extends BaseDAO<GpsCategories> {

    private static GpsCategoriesDAO instance = null;

    public static GpsCategoriesDAO getInstance(Context context) {
        if (instance == null) {
            instance = new GpsCategoriesDAO(context.getApplicationContext());
        }
        return instance;
    }

    protected GpsCategoriesDAO(Context context) {
        super(context);
    }

    @Override
    protected GpsCategories initWithContentValues(ContentValues cv) {
        GpsCategories g = new GpsCategories();
        g.setGpsCategoryId(asInt(cv, "id"));
        g.setLang(cv.getAsString("lang"));
        g.setName(cv.getAsString("name"));
        g.setIconPath(cv.getAsString("icon_path"));
        g.setCategoryGroup(asInt(cv, "category_group"));
        g.setProjectId(asInt(cv, "project_id"));
        return g;
    }

    public ArrayList<GpsCategories> selectByCategoryIds(ArrayList<Integer> ids, String lang) {
        // The placeholder count follows the list size, 0 for a null list, and the ids are passed
        // after lang, the same order in which their markers appear in the SQL.
        return selectList("SELECT * FROM gps_categories WHERE lang = ? AND id IN (" + placeholders(ids == null ? 0 : ids.size())
                + ") ORDER BY id", argv(lang, args(ids)));
    }

    public GpsCategories selectByPriKey(int id, String lang) {
        return selectOne("SELECT * FROM gps_categories WHERE id = ? AND lang = ?", argv(id, lang));
    }

    /** The categories of the coordinates of the contents. */
    public ArrayList<GpsCategories> selectByContentIds(ArrayList<Integer> contentIds, String lang) {
        // lang is bound twice because both the categories and the inner coordinates must be in
        // that language; the subquery collects the gps_category_id of each coordinate owned by one
        // of the contents.
        return selectList("SELECT * FROM gps_categories WHERE lang = ? AND id IN (SELECT gps_category_id FROM gps_coordinates "
                + "WHERE lang = ? AND content_id IN (" + placeholders(contentIds == null ? 0 : contentIds.size()) + ")) ORDER BY id",
                argv(lang, lang, args(contentIds)));
    }

    public ArrayList<GpsCategories> selectByCategoryGroup(int group, String lang) {
        return selectList("SELECT * FROM gps_categories WHERE category_group = ? AND lang = ? ORDER BY id", argv(group, lang));
    }

    public ArrayList<GpsCategories> selectByProjectId(int projectId, String lang) {
        return selectList("SELECT * FROM gps_categories WHERE project_id = ? AND lang = ? ORDER BY id", argv(projectId, lang));
    }
}
