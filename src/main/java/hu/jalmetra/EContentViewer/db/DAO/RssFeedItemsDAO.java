/*
 * Manages the rss_feed_items table on the shared connection of DatabaseHandler: it checks that the
 * table exists, lists the stored image paths, and drops or recreates the table. Its bean type is
 * String, and each row is read as just its img_path value.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;

import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

/**
 * Data access for rss_feed_items, the items of the projects' RSS feeds, with their downloaded
 * image files.
 */
public class RssFeedItemsDAO extends BaseDAO<String> {

    private static RssFeedItemsDAO instance = null;

    /**
     * Same columns as the rss_feed_items statement that DatabaseHandler.onCreate runs, so a table
     * recreated here matches the one in a freshly created database.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS rss_feed_items (id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "title TEXT, link TEXT, description TEXT, img_path TEXT, pub_date INTEGER DEFAULT 0)";

    public static RssFeedItemsDAO getInstance(Context context) {
        if (instance == null) {
            instance = new RssFeedItemsDAO(context.getApplicationContext());
        }
        return instance;
    }

    protected RssFeedItemsDAO(Context context) {
        super(context);
    }

    @Override
    protected String initWithContentValues(ContentValues cv) {
        return cv.getAsString("img_path");
    }

    public boolean checkIfTableExist() {
        // sqlite_master lists the schema, so an empty result means the table is missing, for
        // example after dropRssFeedItemsTable.
        return !selectStrings("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", argv("rss_feed_items")).isEmpty();
    }

    /** The image files of the stored items. */
    public ArrayList<String> collectImgPaths() {
        // Rows with a null or empty img_path are left out, so callers get no blank paths.
        return selectStrings("SELECT img_path FROM rss_feed_items WHERE img_path IS NOT NULL AND img_path <> ''");
    }

    public void dropRssFeedItemsTable() {
        DatabaseHandler.getInstance(getContext()).getDb().execSQL("DROP TABLE IF EXISTS rss_feed_items");
    }

    public void createRssFeedItemsTable() {
        DatabaseHandler.getInstance(getContext()).getDb().execSQL(CREATE_TABLE);
    }
}
