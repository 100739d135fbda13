package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;

/**
 * Data access for content_dynamic_items: the categories a dynamic list shows before the user
 * chooses any.
 */
public class ContentDynamicItemsDAO extends BaseDAO<Integer> {

    private static ContentDynamicItemsDAO instance = null;

    public static ContentDynamicItemsDAO getInstance(Context context) {
        if (instance == null) {
            instance = new ContentDynamicItemsDAO(context.getApplicationContext());
        }
        return instance;
    }

    protected ContentDynamicItemsDAO(Context context) {
        super(context);
    }

    @Override
    protected Integer initWithContentValues(ContentValues cv) {
        return asInt(cv, "category_id");
    }

    /** The default category ids of a dynamic list. */
    public ArrayList<Integer> selectDefaultByContentId(int contentId) {
        return selectInts("SELECT DISTINCT category_id FROM content_dynamic_items WHERE content_id = ? ORDER BY rowid", argv(contentId));
    }
}
