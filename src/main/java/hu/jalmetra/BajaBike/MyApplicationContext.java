package hu.jalmetra.BajaBike;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.CategoryGroup;
import hu.jalmetra.EContentViewer.db.Bean.ContentCategory;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ContentCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The BajaBike application object: the current weather shown on the first page, the device id,
 * and the special pages of the guide, read from the downloaded project (its page fields and
 * its params).
 */
public class MyApplicationContext extends ApplicationContext {

    private static final String TAG = "MyApplicationContext";
    private static final String PREFS_NAME = "device";
    private static final String KEY_DEVICE_ID = "device_id_2";

    /** Project params naming the guide's pages. */
    public static final String PARAM_SIGHTS_LIST = "latnivalok_dinamikus_listalap";
    public static final String PARAM_EVENTS_LIST = "esemenyek_dinamikus_listalap";

    /** The current temperature and weather code (0 = unknown), set by DownloadWeather. */
    public static String celsius;
    public static int icon = 0;

    /** The file stem under icons/ of a weather code 1-19, null for others. */
    public static String getWeatherIcon(int code) {
        switch (code) {
            case 1:
                return "derult";
            case 2:
                return "gyengen_felhos";
            case 3:
                return "kozepesen_felhos";
            case 4:
                return "fatyol_felhos";
            case 5:
                return "erosen_felhos";
            case 6:
                return "borult";
            case 7:
                return "gyenge_eso";
            case 8:
                return "esos";
            case 9:
                return "zapor";
            case 10:
                return "zivatar";
            case 11:
                return "havas_eso";
            case 12:
                return "hoszallingozas";
            case 13:
                return "havazas";
            case 14:
            case 15:
                return "hozapor_hozivatar";
            case 16:
                return "paras";
            case 17:
                return "kodos";
            case 18:
                return "szeles";
            case 19:
                return "onos_eso";
            default:
                return null;
        }
    }

    /** A random id made on the first call and kept in the preferences. */
    public static synchronized String getDeviceId_2() {
        SharedPreferences prefs = getAppContext().getSharedPreferences(PREFS_NAME, 0);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).commit();
        }
        return id;
    }

    public static void showLittleMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** As ApplicationContext.doWithNetOnly; the message argument is unused (always ""). */
    public static void doWithNetOnly(Context context, Runnable task, String message) {
        if (context instanceof Activity) {
            doWithNetOnly((Activity) context, task);
        } else if (Conn.isOnline() != 0) {
            task.run();
        } else {
            Toast.makeText(context, R.string.msg_internet_need, Toast.LENGTH_LONG).show();
        }
    }

    /** The category groups with their categories, in the groups' order; never null. */
    public static Map<Integer, CategoryGroup> getCategoryGroups(Context context) {
        String lang = getContentLang();
        Map<Integer, CategoryGroup> groups = new LinkedHashMap<Integer, CategoryGroup>();
        Cursor c = null;
        try {
            c = DatabaseHandler.getInstance(context).open().rawQuery(
                    "SELECT DISTINCT content_category.category_group, category_group.name FROM content_category "
                            + "LEFT JOIN category_group ON category_group.id = content_category.category_group "
                            + "AND category_group.lang = content_category.lang WHERE content_category.lang = ? "
                            + "ORDER BY category_group.ordering, content_category.category_group", new String[]{lang});
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                int id = c.getInt(0);
                ArrayList<ContentCategory> categories = ContentCategoryDAO.getInstance(context).selectCategoriesByGroup(lang, id);
                groups.put(id, new CategoryGroup(id, c.getString(1), categories));
            }
        } catch (Exception e) {
            Log.e(TAG, "getCategoryGroups", e);
        } finally {
            if (c != null) c.close();
            DatabaseHandler.getInstance(context).close();
        }
        return groups;
    }

    private static Project defaultProject(String lang) {
        Project p = ProjectDAO.getInstance(getAppContext()).selectByPriKey(getDefaultProject(), lang);
        return p != null ? p : ProjectDAO.getInstance(getAppContext()).selectByIdNoLang(getDefaultProject());
    }

    /** The dynamic list of the sights. */
    public static int getLatnivalokDinamikusListalap(String lang) {
        return getProjectParamInt(PARAM_SIGHTS_LIST);
    }

    /** The dynamic list of the event places. */
    public static int getEsemenyekDinamikusListalap(String lang) {
        return getProjectParamInt(PARAM_EVENTS_LIST);
    }

    public static int getEventListPageId(String lang) {
        Project p = defaultProject(lang);
        return p == null ? 0 : p.getEvent_list_page();
    }

    public static int getEventPageId(String lang) {
        Project p = defaultProject(lang);
        return p == null ? 0 : p.getEvent_page();
    }

    /** The default ordering of the sights list. */
    public static int getLatnivalokAlapRendezes(String lang) {
        return getAlapRendezes(getLatnivalokDinamikusListalap(lang), lang);
    }

    /** The default ordering of the event places list. */
    public static int getEsemenyekAlapRendezes(String lang) {
        return getAlapRendezes(getEsemenyekDinamikusListalap(lang), lang);
    }

    /** The default ordering of a list. */
    public static int getAlapRendezes(int parentId, String lang) {
        return ContentDAO.getInstance(getAppContext()).selectDefaultOrdering(parentId, lang);
    }
}
