package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.Path;

import java.io.File;

/**
 * Data access for the file table: files of a package (a walk's GPX, a category's icon), stored
 * relative to the project's folder under the app path.
 */
public class FileDAO extends BaseDAO<String> {

    private static FileDAO instance = null;

    public static FileDAO getInstance(Context context) {
        if (instance == null) {
            instance = new FileDAO(context.getApplicationContext());
        }
        return instance;
    }

    protected FileDAO(Context context) {
        super(context);
    }

    @Override
    protected String initWithContentValues(ContentValues cv) {
        return Path.combine(ApplicationContext.getAppPath(), File.separator + cv.getAsInteger("project_id") + File.separator + cv.getAsString("path"));
    }

    /** The absolute path of a category's icon file, or null. */
    public String selectPathByContentCategoryId(int categoryId, String lang) {
        return selectOne("SELECT * FROM file WHERE content_category_id = ? AND (lang = ? OR lang IS NULL) ORDER BY rowid", argv(categoryId, lang));
    }

    /** The GPX file of a walk page as a file:// URI, "" when it has none. */
    public String getGpxByContentId(int contentId) {
        String path = selectOne("SELECT * FROM file WHERE content_id = ? AND type = 'gpx' ORDER BY rowid", argv(contentId));
        return path == null ? "" : new File(path).toURI().toString().replaceFirst("^file:/+", "file:///");
    }
}
