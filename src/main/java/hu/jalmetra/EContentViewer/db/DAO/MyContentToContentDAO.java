/*
 * Reads the distinct ordering values from content_to_content for one parent id and language, and
 * returns them as integers. One instance is cached in a static field and built from the
 * application context. Errors are logged and swallowed, so the caller gets an empty or partial
 * list.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class MyContentToContentDAO extends ContentToContentDAO
{
    protected final static String TAG = "MyContentToContentDAO";

    static MyContentToContentDAO instance = null;
    public static MyContentToContentDAO getInstance(final Context context)
    {
        // Created lazily; later calls ignore the context they pass in.
        if (instance == null)
        {
            instance = new MyContentToContentDAO(context.getApplicationContext());
        }

        return instance;
    }

    public MyContentToContentDAO(final Context context)
    {
        super(context);
    }


    /**
     * Select ordering ids
     * @param parentId
     * @param lang
     * @return
     */
    public ArrayList<Integer> selectOrderingIds(final int parentId, final String lang)
    {
        final ArrayList<String> args = new ArrayList<String>();
        // rawQuery takes only strings, so the parent id is converted to text; the order matches
        // parent_id, then lang.
        args.add(Integer.toString(parentId));
        args.add(lang);

        // DISTINCT returns each ordering value once, even if several children share it. No ORDER
        // BY is given, so the order of the list is not fixed.
        final String query = "SELECT DISTINCT ordering FROM content_to_content WHERE parent_id = ? AND lang = ?;";
        final ArrayList<Integer> orderings = new ArrayList<Integer>();
        Log.d(TAG, Toolkit.getSqlForLogging(query, args));

        Cursor cursor = null;

        try
        {
            final DatabaseHandler connection = DatabaseHandler.getInstance(getContext()).open();
            cursor = connection.rawQuery(query, args.toArray(new String[args.size()]));
            // With no matching rows the loop is skipped and an empty list is returned.
            if (cursor != null && cursor.getCount() != 0)
            {
                cursor.moveToFirst();

                while (!cursor.isAfterLast())
                {
                    final int ordering = cursor.getInt(0);
                    orderings.add(ordering);

                    cursor.moveToNext();
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return orderings;
    }
}
