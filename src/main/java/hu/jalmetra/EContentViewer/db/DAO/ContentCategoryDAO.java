/*
 * Reads content_category rows and finds the categories and category group of a page through the
 * three links in CATEGORIES_OF_CONTENT. Each query goes through BaseDAO, so a failure is logged
 * and reads as no rows, giving 0, null, an empty list or false.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;

import hu.jalmetra.EContentViewer.db.Bean.ContentCategory;

import java.util.ArrayList;

/**
 * Data access for content_category. A page's category is that of the page itself, of the list
 * items linking to it, or of its children (for a list).
 */
public class ContentCategoryDAO extends BaseDAO<ContentCategory> {

    private static ContentCategoryDAO instance = null;

    /**
     * All three '?' take the same content id, so callers pass it three times, after any argument
     * whose '?' comes before the subquery.
     */
    private static final String CATEGORIES_OF_CONTENT = "SELECT category FROM content_to_category WHERE content = ? "
            + "OR content IN (SELECT id FROM content WHERE next_page = ?) "
            + "OR content IN (SELECT child_id FROM content_to_content WHERE parent_id = ?)";

    public static ContentCategoryDAO getInstance(Context context) {
        if (instance == null) {
            instance = new ContentCategoryDAO(context.getApplicationContext());
        }
        return instance;
    }

    protected ContentCategoryDAO(Context context) {
        super(context);
    }

    @Override
    protected ContentCategory initWithContentValues(ContentValues cv) {
        ContentCategory c = new ContentCategory();
        c.setId(asInt(cv, "id"));
        c.setLang(cv.getAsString("lang"));
        c.setName(cv.getAsString("name"));
        c.setCategoryGroup(asInt(cv, "category_group"));
        c.setIconPath(cv.getAsString("icon_path"));
        return c;
    }

    /** The category group of a page, 0 when it has no category. */
    public int selectCategoryGroupByContentId(int contentId) {
        // If the page's categories are in groups 3 and 1, the sort and LIMIT 1 give 1, so the
        // lowest group wins.
        ArrayList<Integer> groups = selectInts("SELECT category_group FROM content_category WHERE id IN (" + CATEGORIES_OF_CONTENT
                + ") ORDER BY category_group LIMIT 1", argv(contentId, contentId, contentId));
        return groups.isEmpty() ? 0 : groups.get(0);
    }

    public ArrayList<ContentCategory> selectCategoriesByGroup(String lang, int group) {
        return selectList("SELECT * FROM content_category WHERE lang = ? AND category_group = ? ORDER BY ordering, id", argv(lang, group));
    }

    /** The categories of the groups; null means every group. */
    public ArrayList<ContentCategory> selectCategoriesByGroups(String lang, ArrayList<Integer> groups) {
        if (groups == null) {
            return selectList("SELECT * FROM content_category WHERE lang = ? ORDER BY category_group, ordering, id", argv(lang));
        }
        // For groups [2, 5] the text becomes IN (?,?) with the arguments lang, "2", "5". An empty
        // list gives one '?' bound to -1, so no row comes back.
        return selectList("SELECT * FROM content_category WHERE lang = ? AND category_group IN (" + placeholders(groups.size())
                + ") ORDER BY category_group, ordering, id", argv(lang, args(groups)));
    }

    /** The first category of a page, or null. */
    public ContentCategory selectCategoryByContentId(int contentId, String lang) {
        // lang is passed first because its '?' stands before the three in the subquery.
        return selectOne("SELECT * FROM content_category WHERE lang = ? AND id IN (" + CATEGORIES_OF_CONTENT + ") ORDER BY ordering, id",
                argv(lang, contentId, contentId, contentId));
    }

    public boolean checkIfColumnExists(String column) {
        for (String name : selectColumnNames()) {
            if (name.equalsIgnoreCase(column)) return true;
        }
        return false;
    }

    private ArrayList<String> selectColumnNames() {
        return select("PRAGMA table_info(content_category)", null, c -> c.getString(c.getColumnIndex("name")));
    }
}
