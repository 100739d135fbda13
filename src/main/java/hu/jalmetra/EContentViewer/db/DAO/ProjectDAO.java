/*
 * Reads the project table, where a project has one row per language, into Project beans. Lookups
 * either fix both id and language or take the first stored row of an id, and selectVersion builds
 * on the latter; getDefaultProject and isThereAnyCollectRss read across all rows.
 * getProjectIdsGrouped queries through DatabaseHandler directly and wraps any failure in an
 * ApplicationException.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

/**
 * Data access for the project table (one row per project and language).
 */
public class ProjectDAO extends BaseDAO<Project> {

    private static ProjectDAO instance = null;

    public static ProjectDAO getInstance(Context context) {
        if (instance == null) {
            instance = new ProjectDAO(context.getApplicationContext());
        }
        return instance;
    }

    protected ProjectDAO(Context context) {
        super(context);
    }

    @Override
    protected Project initWithContentValues(ContentValues cv) {
        Project p = new Project();
        p.setId(asInt(cv, "id"));
        p.setLang(cv.getAsString("lang"));
        p.setName(cv.getAsString("name"));
        p.setVersion(cv.getAsString("version"));
        p.setFramework(asInt(cv, "framework"));
        p.setStart_page(asInt(cv, "start_page"));
        p.setCalendar_page(asInt(cv, "calendar_page"));
        p.setEvent_list_page(asInt(cv, "event_list_page"));
        p.setEvent_page(asInt(cv, "event_page"));
        p.setEvent_list_item_page(asInt(cv, "event_list_item_page"));
        p.setHelp_page(asInt(cv, "help_page"));
        // is_default and collect_rss hold 1 for true; any other number reads as false.
        p.setDefault(asInt(cv, "is_default") == 1);
        p.setCollectRss(asInt(cv, "collect_rss") == 1);
        return p;
    }

    /** The project in the language, or null. */
    public Project selectByPriKey(int id, String lang) {
        return selectOne("SELECT * FROM project WHERE id = ? AND lang = ?", argv(id, lang));
    }

    /** The project in any of its languages, or null. */
    public Project selectByIdNoLang(int id) {
        return selectOne("SELECT * FROM project WHERE id = ? ORDER BY rowid", argv(id));
    }

    /** The project marked default in its package, else the first one stored; 0 when none. */
    public int getDefaultProject() {
        // is_default DESC puts a row marked 1 ahead of rows marked 0, and rowid breaks ties by
        // storage order: with project 5 stored first and project 9 marked default, 9 is returned.
        ArrayList<Integer> ids = selectInts("SELECT id FROM project ORDER BY is_default DESC, rowid LIMIT 1");
        return ids.isEmpty() ? 0 : ids.get(0);
    }

    /** The ids of the stored projects, each once. */
    public ArrayList<Integer> getProjectIdsGrouped() throws Exceptions.ApplicationException {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        DatabaseHandler dbh = null;
        Cursor c = null;
        try {
            dbh = DatabaseHandler.getInstance(getContext()).open();
            // GROUP BY id folds the per-language rows into one, so a project stored in two
            // languages appears once.
            c = dbh.rawQuery("SELECT id FROM project GROUP BY id ORDER BY id", null);
            // On an empty result isAfterLast is already true after moveToFirst, so the loop adds
            // nothing and an empty list is returned.
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                ids.add(c.getInt(0));
            }
        } catch (Exception e) {
            throw new Exceptions.ApplicationException("Project list", e);
        } finally {
            // The cursor is closed before the handler, whether the query succeeded or threw.
            if (c != null) c.close();
            if (dbh != null) dbh.close();
        }
        return ids;
    }

    /** The stored version of a project, or null. */
    public String selectVersion(int id) {
        Project p = selectByIdNoLang(id);
        return p == null ? null : p.getVersion();
    }

    public boolean isThereAnyCollectRss() {
        return !selectInts("SELECT id FROM project WHERE collect_rss = 1 LIMIT 1").isEmpty();
    }
}
