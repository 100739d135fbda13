package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;

import hu.jalmetra.EContentViewer.db.Bean.Content;

import java.util.ArrayList;

/**
 * Data access for content_to_content, the parent-child links of lists. A child can be linked
 * under several orderings of the same parent; weight gives its place in an ordering.
 */
public class ContentToContentDAO extends BaseDAO<Content> {

    private static ContentToContentDAO instance = null;

    public static ContentToContentDAO getInstance(Context context) {
        if (instance == null) {
            instance = new ContentToContentDAO(context.getApplicationContext());
        }
        return instance;
    }

    protected ContentToContentDAO(Context context) {
        super(context);
    }

    @Override
    protected Content initWithContentValues(ContentValues cv) {
        return ContentDAO.getInstance(getContext()).initWithContentValues(cv);
    }

    /** The children of a list in its default ordering; never null. */
    public ArrayList<Content> getChildren(int parentId, String lang) {
        int ordering = ContentDAO.getInstance(getContext()).selectDefaultOrdering(parentId, lang);
        return getChildrenOrderedAndSelected(parentId, lang, ordering, null);
    }

    /** The children of a list in an ordering; categoryIds null means every category. */
    public ArrayList<Content> getChildrenOrderedAndSelected(int parentId, String lang, int ordering, ArrayList<Integer> categoryIds) {
        String sql = "SELECT DISTINCT content.* FROM content INNER JOIN content_to_content "
                + "ON content.id = content_to_content.child_id AND content.lang = content_to_content.lang "
                + "WHERE content_to_content.parent_id = ? AND content.lang = ? AND content_to_content.ordering = ?"
                + ContentDAO.categoryCondition(categoryIds) + " ORDER BY content_to_content.weight";
        return selectList(sql, argv(parentId, lang, ordering, ContentDAO.categoryArgs(categoryIds)));
    }
}
