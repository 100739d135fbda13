/*
 * Creates the SQLite schema of the content and RSS tables, and serves one shared writable
 * connection to the DAOs. getInstance keeps one handler per Application object, getDb opens the
 * connection lazily and reopens it if it was closed, and open() and close() only move a counter
 * around that connection. deleteProject clears one project's rows from the content tables, and
 * copyDb copies the database file. The events tables are not made by onCreate; they are created
 * and emptied on demand.
 */
package hu.jalmetra.EContentViewer.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.Toolkit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's one SQLite database. All DAOs share one connection: open() hands out this handler and
 * counts, close() only counts down, so a DAO that forgets to close does no harm.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String TAG = "DatabaseHandler";
    public static final String DATABASE_NAME = "econtent.db";
    private static final int DATABASE_VERSION = 1;

    /** The content tables, in the order they are created and cleared. */
    public static final String[] CONTENT_TABLES = {
            "project", "project_param", "content", "content_to_content", "content_to_category",
            "content_category", "category_group", "content_meta", "content_dynamic_items",
            "gps_coordinates", "gps_categories", "walk_item", "file", "city"
    };

    /**
     * onCreate runs these in this order. Besides the tables of CONTENT_TABLES, the list creates
     * rss_feed_items, which deleteProject leaves alone. Every statement uses IF NOT EXISTS, so
     * running the list again only adds missing tables.
     */
    private static final String[] CREATE_CONTENT_TABLES = {
            "CREATE TABLE IF NOT EXISTS project (id INTEGER NOT NULL, lang TEXT NOT NULL, name TEXT, version TEXT, "
                    + "framework INTEGER DEFAULT 0, start_page INTEGER DEFAULT 0, calendar_page INTEGER DEFAULT 0, "
                    + "event_list_page INTEGER DEFAULT 0, event_page INTEGER DEFAULT 0, event_list_item_page INTEGER DEFAULT 0, "
                    + "help_page INTEGER DEFAULT 0, is_default INTEGER DEFAULT 0, collect_rss INTEGER DEFAULT 0, "
                    + "PRIMARY KEY (id, lang))",
            "CREATE TABLE IF NOT EXISTS project_param (project_id INTEGER NOT NULL, key TEXT NOT NULL, value TEXT)",
            "CREATE TABLE IF NOT EXISTS content (id INTEGER NOT NULL, lang TEXT NOT NULL, project_id INTEGER DEFAULT 0, "
                    + "type INTEGER DEFAULT 0, next_page INTEGER DEFAULT 0, city INTEGER DEFAULT 0, ordering INTEGER DEFAULT 0, "
                    + "default_ordering INTEGER DEFAULT 0, content_start TEXT, content_end TEXT, share_link TEXT, share_name TEXT, "
                    + "PRIMARY KEY (id, lang))",
            "CREATE TABLE IF NOT EXISTS content_to_content (parent_id INTEGER NOT NULL, child_id INTEGER NOT NULL, "
                    + "lang TEXT NOT NULL, ordering INTEGER DEFAULT 0, weight INTEGER DEFAULT 0, project_id INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS content_to_category (content INTEGER NOT NULL, category INTEGER NOT NULL, "
                    + "project_id INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS content_category (id INTEGER NOT NULL, lang TEXT NOT NULL, name TEXT, "
                    + "category_group INTEGER DEFAULT 0, icon_path TEXT, ordering INTEGER DEFAULT 0, project_id INTEGER DEFAULT 0, "
                    + "PRIMARY KEY (id, lang))",
            "CREATE TABLE IF NOT EXISTS category_group (id INTEGER NOT NULL, lang TEXT NOT NULL, name TEXT, "
                    + "ordering INTEGER DEFAULT 0, project_id INTEGER DEFAULT 0, PRIMARY KEY (id, lang))",
            "CREATE TABLE IF NOT EXISTS content_meta (content_id INTEGER NOT NULL, key TEXT NOT NULL, value TEXT, "
                    + "language TEXT NOT NULL, project_id INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS content_dynamic_items (content_id INTEGER NOT NULL, category_id INTEGER NOT NULL, "
                    + "project_id INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS gps_coordinates (id INTEGER NOT NULL, content_id INTEGER NOT NULL, lang TEXT NOT NULL, "
                    + "gps_lat REAL, gps_lng REAL, title TEXT, description TEXT, gps_category_id INTEGER DEFAULT 0, "
                    + "project_id INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS gps_categories (id INTEGER NOT NULL, lang TEXT NOT NULL, name TEXT, icon_path TEXT, "
                    + "category_group INTEGER DEFAULT 0, project_id INTEGER DEFAULT 0, PRIMARY KEY (id, lang))",
            "CREATE TABLE IF NOT EXISTS walk_item (id INTEGER NOT NULL, walk_id INTEGER NOT NULL, lang TEXT NOT NULL, "
                    + "project_id INTEGER DEFAULT 0, ordering INTEGER DEFAULT 0, content_id INTEGER DEFAULT 0, url TEXT, "
                    + "gps_category_id INTEGER DEFAULT 0, gps_lat REAL, gps_lng REAL, title TEXT, description TEXT)",
            "CREATE TABLE IF NOT EXISTS file (content_id INTEGER DEFAULT 0, content_category_id INTEGER DEFAULT 0, "
                    + "lang TEXT, type TEXT, path TEXT, project_id INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS city (id INTEGER NOT NULL, name TEXT, zip_num_key INTEGER DEFAULT 0, gps_lat REAL, "
                    + "gps_lng REAL, project_id INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS rss_feed_items (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, link TEXT, "
                    + "description TEXT, img_path TEXT, pub_date INTEGER DEFAULT 0)"
    };

    private static DatabaseHandler instance;
    private SQLiteDatabase db;
    /**
     * Number of open() calls not yet released by close(); close() keeps it at zero or above.
     */
    private int openCount = 0;

    private final Context appContext;

    /**
     * The handler of the running application; a new Application (a new process) gets a new one.
     */
    public static synchronized DatabaseHandler getInstance(Context context) {
        // The context from ApplicationContext wins over the caller's, so an activity passed in
        // still yields the application's context as the key.
        Context app = ApplicationContext.getAppContext();
        if (app == null) {
            app = context.getApplicationContext();
        }
        // The contexts are compared by reference with !=, so any other Application object, not
        // only a missing instance, leads to a new handler and its own connection.
        if (instance == null || instance.appContext != app) {
            instance = new DatabaseHandler(app);
        }
        return instance;
    }

    private DatabaseHandler(Context context) {
        // A null CursorFactory gives the default cursors. With DATABASE_VERSION at 1, onUpgrade
        // only runs after the version is raised.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        appContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate");
        for (String sql : CREATE_CONTENT_TABLES) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every statement is CREATE TABLE IF NOT EXISTS, so an upgrade adds missing tables only
        // and leaves the columns of existing tables unchanged.
        onCreate(db);
    }

    /**
     * Returns this handler with the shared connection open.
     */
    public synchronized DatabaseHandler open() {
        // Opening comes first, so if getWritableDatabase throws, the counter is not raised.
        getDb();
        openCount++;
        return this;
    }

    /**
     * Releases one open(). The shared connection itself stays open for the other DAOs.
     */
    public synchronized void close() {
        // An extra close() with the count at 0 is ignored, so the count never goes negative.
        if (openCount > 0) openCount--;
    }

    public synchronized SQLiteDatabase getDb() {
        // This also covers a connection closed elsewhere: when isOpen() is false, a writable
        // database is fetched again instead of a closed one being handed out.
        if (db == null || !db.isOpen()) {
            db = getWritableDatabase();
        }
        return db;
    }

    public Cursor rawQuery(String sql, String[] args) {
        // The caller owns the returned Cursor and has to close it; args fill the ? placeholders in
        // order.
        return getDb().rawQuery(sql, args);
    }

    /**
     * Removes every row of one project from the content tables, before its package is parsed again.
     */
    public void deleteProject(int projectId) {
        SQLiteDatabase d = getDb();
        // The id is bound as text. SQLite applies the INTEGER affinity of the column to it, so "5"
        // matches project_id 5.
        String[] args = new String[]{Integer.toString(projectId)};
        // The project table keys its rows by id, not project_id, so it is handled outside the
        // loop, and the loop starts at index 1 to skip it.
        d.delete("project", "id = ?", args);
        for (int i = 1; i < CONTENT_TABLES.length; i++) {
            d.delete(CONTENT_TABLES[i], "project_id = ?", args);
        }
    }

    /**
     * Copies the database file into destDir (debug builds keep a copy there).
     */
    public void copyDb(String destDir) throws IOException {
        // getPath() gives the file behind the open connection, so the copy is taken from the
        // database in use.
        File src = new File(getDb().getPath());
        File dir = new File(destDir);
        // mkdirs also makes any missing parent directories and does nothing if the directory
        // already exists.
        dir.mkdirs();
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(new File(dir, DATABASE_NAME));
        // The finally block closes the streams even when the copy throws.
        try {
            Toolkit.copy(in, out);
        } finally {
            in.close();
            out.close();
        }
    }

    // ---- events tables ----
    /**
     * The tables of the downloaded events. Events and params are per language; instances,
     * category links, cities and images are shared by all languages. Lists in event_params are
     * newline-separated.
     */
    private static final String[] EVENT_TABLES = {
            "event (event_id INTEGER, lang TEXT, title TEXT, location TEXT, latitude REAL, longitude REAL, "
                    + "PRIMARY KEY (event_id, lang))",
            "event_instance (event_instance_id INTEGER PRIMARY KEY, event_id INTEGER, parent_id INTEGER, "
                    + "start_ms INTEGER, end_ms INTEGER, all_day INTEGER)",
            "event_params (event_id INTEGER, lang TEXT, city TEXT, address TEXT, location_name TEXT, "
                    + "long_description TEXT, emails TEXT, phones TEXT, youtube_urls TEXT, homepage_url TEXT, "
                    + "facebook_url TEXT, google_plus_url TEXT, twitter_url TEXT, pinterest_url TEXT, "
                    + "instagram_url TEXT, parent_id INTEGER, PRIMARY KEY (event_id, lang))",
            "event_to_category (event_id INTEGER, category_id INTEGER, PRIMARY KEY (event_id, category_id))",
            "event_category (id TEXT, lang TEXT, name TEXT, PRIMARY KEY (id, lang))",
            "event_city (name TEXT PRIMARY KEY, latitude REAL, longitude REAL)",
            "event_image (event_id INTEGER, url TEXT, PRIMARY KEY (event_id, url))" };

    /**
     * IF NOT EXISTS makes repeated calls leave present tables alone. Each entry becomes, for
     * example, CREATE TABLE IF NOT EXISTS event_city (name TEXT PRIMARY KEY, ...).
     */
    public void createEventsTablesIfNeeded() {
        for (String table : EVENT_TABLES) {
            getDb().execSQL("CREATE TABLE IF NOT EXISTS " + table);
        }
    }

    public void clearEventTables() {
        for (String table : EVENT_TABLES) {
            // The table name is the text up to the first space of the entry, for example
            // event_image from "event_image (event_id INTEGER, ...)". Each entry must therefore
            // start with its name followed by a space.
            clearEventTable(table.substring(0, table.indexOf(' ')));
        }
    }

    /**
     * Empties one events table; a failure (e.g. the table is missing) is only logged.
     */
    public void clearEventTable(String table) {
        try {
            // A null where clause deletes every row but keeps the table, so it need not be created
            // again afterwards.
            getDb().delete(table, null, null);
        } catch (Exception e) {
            Log.e(TAG, "cannot clear " + table, e);
        }
    }
    // ---- end of events tables ----
}
