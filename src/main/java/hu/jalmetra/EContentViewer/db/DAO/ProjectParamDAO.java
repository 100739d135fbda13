/*
 * Maps project_param rows to ProjectParam beans and looks one parameter up by key, preferring the
 * row of the default project. It is a lazily made singleton that holds the application context
 * rather than the caller's context.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.Bean.ProjectParam;

/**
 * Data access for project_param, the key/value settings of the projects.
 */
public class ProjectParamDAO extends BaseDAO<ProjectParam> {

    private static ProjectParamDAO instance = null;

    public static ProjectParamDAO getInstance(Context context) {
        if (instance == null) {
            instance = new ProjectParamDAO(context.getApplicationContext());
        }
        return instance;
    }

    protected ProjectParamDAO(Context context) {
        super(context);
    }

    @Override
    protected ProjectParam initWithContentValues(ContentValues cv) {
        ProjectParam p = new ProjectParam();
        p.setProjectId(asInt(cv, "project_id"));
        p.setKey(cv.getAsString("key"));
        p.setValue(cv.getAsString("value"));
        return p;
    }

    /** The parameter of the default project (or else of any project), or null. */
    public ProjectParam selectByKey(String key) {
        // project_id = ? evaluates to 1 for the default project's rows and 0 for the rest, so DESC
        // puts the default project's row first, and rowid then keeps insertion order. For example,
        // with rows for projects 3 and 7 and default project 7, the row of 7 comes first.
        return selectOne("SELECT * FROM project_param WHERE key = ? ORDER BY project_id = ? DESC, rowid",
                argv(key, ApplicationContext.getDefaultProject()));
    }
}
