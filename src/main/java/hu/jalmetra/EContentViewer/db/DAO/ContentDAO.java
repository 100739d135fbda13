package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;

import hu.jalmetra.EContentViewer.db.Bean.Content;

import java.util.ArrayList;

/**
 * Data access for the content table (pages and list items, keyed by id and lang).
 */
public class ContentDAO extends BaseDAO<Content> {

    private static ContentDAO instance = null;

    public static ContentDAO getInstance(Context context) {
        if (instance == null) {
            instance = new ContentDAO(context.getApplicationContext());
        }
        return instance;
    }

    protected ContentDAO(Context context) {
        super(context);
    }

    @Override
    protected Content initWithContentValues(ContentValues cv) {
        Content c = new Content();
        c.setId(asInt(cv, "id"));
        c.setLang(cv.getAsString("lang"));
        c.setProjectId(asInt(cv, "project_id"));
        c.setType(asInt(cv, "type"));
        c.setNextPage(asInt(cv, "next_page"));
        c.setCity(asInt(cv, "city"));
        c.setOrdering(asInt(cv, "ordering"));
        c.setDefaultOrdering(asInt(cv, "default_ordering"));
        c.setContent_start(cv.getAsString("content_start"));
        c.setContent_end(cv.getAsString("content_end"));
        c.setShareLink(cv.getAsString("share_link"));
        c.setShareName(cv.getAsString("share_name"));
        return c;
    }

    public Content selectByPriKey(int id, String lang) {
        return selectOne("SELECT * FROM content WHERE id = ? AND lang = ?", argv(id, lang));
    }

    /** The next pages of the children of a list. */
    public ArrayList<Integer> selectNextPageIdsByContentId(int contentId, String lang) {
        return selectInts("SELECT DISTINCT content.next_page FROM content INNER JOIN content_to_content "
                + "ON content.id = content_to_content.child_id AND content.lang = content_to_content.lang "
                + "WHERE content_to_content.parent_id = ? AND content.lang = ? AND content.next_page > 0",
                argv(contentId, lang));
    }

    /** The page a content links to, 0 when none. */
    public int selectNextPageIdByContentId(int contentId, String lang) {
        ArrayList<Integer> ids = selectInts("SELECT next_page FROM content WHERE id = ? AND lang = ?", argv(contentId, lang));
        return ids.isEmpty() ? 0 : ids.get(0);
    }

    /** The list item that links to the page, or null. */
    public Content selectContentByNextPageId(int nextPageId, String lang) {
        return selectOne("SELECT * FROM content WHERE next_page = ? AND lang = ? ORDER BY id LIMIT 1", argv(nextPageId, lang));
    }

    /** The contents of the ids, in the order of the ids; never null. */
    public ArrayList<Content> selectAllByPriKey(ArrayList<Integer> ids, String lang) {
        ArrayList<Content> rows = selectList("SELECT * FROM content WHERE lang = ? AND id IN (" + placeholders(ids == null ? 0 : ids.size()) + ")",
                argv(lang, args(ids)));
        ArrayList<Content> result = new ArrayList<Content>();
        if (ids != null) {
            for (Integer id : ids) {
                for (Content c : rows) {
                    if (id != null && c.getId() == id) {
                        result.add(c);
                        break;
                    }
                }
            }
        }
        return result;
    }

    /** The ordering a list shows first: its own default_ordering, else its lowest ordering. */
    public int selectDefaultOrdering(int contentId, String lang) {
        Content c = selectByPriKey(contentId, lang);
        if (c != null && c.getDefaultOrdering() != 0) {
            return c.getDefaultOrdering();
        }
        ArrayList<Integer> o = selectInts("SELECT MIN(ordering) FROM content_to_content WHERE parent_id = ? AND lang = ?", argv(contentId, lang));
        return o.isEmpty() ? 0 : o.get(0);
    }

    /** Condition on the categories of content.id; null means no condition. */
    static String categoryCondition(ArrayList<Integer> categoryIds) {
        if (categoryIds == null) return "";
        return " AND content.id IN (SELECT content FROM content_to_category WHERE category IN ("
                + placeholders(categoryIds.size()) + "))";
    }

    static ArrayList<String> categoryArgs(ArrayList<Integer> categoryIds) {
        return categoryIds == null ? new ArrayList<String>() : args(categoryIds);
    }

    private static final String CHILDREN = "SELECT DISTINCT content.* FROM content INNER JOIN content_to_content "
            + "ON content.id = content_to_content.child_id AND content.lang = content_to_content.lang "
            + "WHERE content_to_content.parent_id = ? AND content.lang = ? AND content_to_content.ordering = ?";

    /** The children of a list in an ordering, restricted to ids and categories. */
    public ArrayList<Content> getContentsOrderedAndSelected(int contentId, String lang, int ordering, ArrayList<Integer> ids, ArrayList<Integer> categoryIds) {
        String sql = CHILDREN + " AND content.id IN (" + placeholders(ids == null ? 0 : ids.size()) + ")"
                + categoryCondition(categoryIds) + " ORDER BY content_to_content.weight";
        return selectList(sql, argv(contentId, lang, ordering, args(ids), categoryArgs(categoryIds)));
    }

    /** The children of a list in a city (content.city holds the city's number). */
    public ArrayList<Content> selectListItemsByCity(int cityId, String lang, int contentId, int ordering, ArrayList<Integer> categoryIds) {
        String sql = CHILDREN + " AND content.city = ?" + categoryCondition(categoryIds) + " ORDER BY content_to_content.weight";
        return selectList(sql, argv(contentId, lang, ordering, cityId, categoryArgs(categoryIds)));
    }

    /** As selectListItemsByCity, and a search meta value of the item contains the word. */
    public ArrayList<Content> selectListItemsByCityAndSearchWord(int cityId, String lang, int contentId, int ordering, ArrayList<Integer> categoryIds, String word) {
        String sql = CHILDREN + " AND content.city = ?" + categoryCondition(categoryIds)
                + " AND content.id IN (SELECT content_id FROM content_meta WHERE key LIKE '%search%' AND language = ? AND value LIKE ?)"
                + " ORDER BY content_to_content.weight";
        return selectList(sql, argv(contentId, lang, ordering, cityId, categoryArgs(categoryIds), lang, "%" + word + "%"));
    }

    /** The list items that stand for the events (meta key event_id). */
    public ArrayList<Content> selectListItemsByEventIds(ArrayList<Integer> eventIds, String lang) {
        String sql = "SELECT DISTINCT content.* FROM content INNER JOIN content_meta ON content.id = content_meta.content_id "
                + "AND content_meta.language = content.lang WHERE content.lang = ? AND content_meta.key = 'event_id' "
                + "AND content_meta.value IN (" + placeholders(eventIds == null ? 0 : eventIds.size()) + ") ORDER BY content.ordering";
        return selectList(sql, argv(lang, args(eventIds)));
    }

    /** The languages a content exists in. */
    public CharSequence[] getLangStringArray(int contentId) {
        ArrayList<String> langs = selectStrings("SELECT DISTINCT lang FROM content WHERE id = ? ORDER BY lang", argv(contentId));
        return langs.toArray(new CharSequence[langs.size()]);
    }

    /** The list items whose next page is one of the ids. */
    public ArrayList<Integer> selectListItemIdsByNextPageIds(ArrayList<Integer> nextPageIds, String lang) {
        return selectInts("SELECT DISTINCT id FROM content WHERE lang = ? AND next_page IN ("
                + placeholders(nextPageIds == null ? 0 : nextPageIds.size()) + ")", argv(lang, args(nextPageIds)));
    }

    /** The list items of favourite pages (favourites are stored as the pages' ids). */
    public ArrayList<Integer> selectFavouriteItemIdsByContentIds(ArrayList<Integer> contentIds, String lang) {
        return selectInts("SELECT DISTINCT id FROM content WHERE lang = ? AND next_page IN ("
                + placeholders(contentIds == null ? 0 : contentIds.size()) + ")", argv(lang, args(contentIds)));
    }
}
