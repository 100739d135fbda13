package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;

import hu.jalmetra.EContentViewer.db.Bean.ContentMeta;

import java.util.ArrayList;

/**
 * Data access for content_meta (key/value data of a content: title, address, url, phonenumber,
 * email, city, area1, search keys). Its language column is "language".
 */
public class ContentMetaDAO extends BaseDAO<ContentMeta> {

    private static ContentMetaDAO instance = null;

    protected String mTableName = "content_meta";

    public static ContentMetaDAO getInstance(Context context) {
        if (instance == null) {
            instance = new ContentMetaDAO(context.getApplicationContext());
        }
        return instance;
    }

    protected ContentMetaDAO(Context context) {
        super(context);
    }

    @Override
    protected ContentMeta initWithContentValues(ContentValues cv) {
        ContentMeta m = new ContentMeta();
        m.setContentId(asInt(cv, "content_id"));
        m.setKey(cv.getAsString("key"));
        m.setValue(cv.getAsString("value"));
        m.setLanguage(cv.getAsString("language"));
        return m;
    }

    /** The first value of the key, or null. */
    public String getValueByContentIdAndKey(int contentId, String key, String lang) {
        ArrayList<String> values = getValuesByContentIdAndKey(contentId, key, lang);
        return values.isEmpty() ? null : values.get(0);
    }

    /** Every value of the key, in stored order; never null. */
    public ArrayList<String> getValuesByContentIdAndKey(int contentId, String key, String lang) {
        return selectStrings("SELECT value FROM " + mTableName + " WHERE content_id = ? AND key = ? AND language = ? ORDER BY rowid",
                argv(contentId, key, lang));
    }
}
