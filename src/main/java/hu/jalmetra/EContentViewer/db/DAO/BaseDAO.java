package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Common part of the DAOs: the context, the bean mapping, and queries run with '?' parameters on
 * the shared connection. A failing query is logged and gives an empty result.
 */
public abstract class BaseDAO<T> {

    private Context mContext;

    protected BaseDAO(Context context) {
        mContext = context;
    }

    protected Context getContext() {
        return mContext;
    }

    protected abstract T initWithContentValues(ContentValues contentValues);

    /** Reads one value from the cursor's current row. */
    protected interface RowReader<R> {
        R read(Cursor c);
    }

    /** Every row of the query, read by the reader. */
    protected <R> ArrayList<R> select(String sql, String[] args, RowReader<R> reader) {
        ArrayList<R> result = new ArrayList<R>();
        DatabaseHandler dbh = null;
        Cursor c = null;
        try {
            dbh = DatabaseHandler.getInstance(getContext()).open();
            c = dbh.rawQuery(sql, args);
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                result.add(reader.read(c));
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), sql, e);
        } finally {
            if (c != null) c.close();
            if (dbh != null) dbh.close();
        }
        return result;
    }

    protected ArrayList<T> selectList(String sql, String... args) {
        return select(sql, args, c -> initWithContentValues(Toolkit.convertToContentValues(c)));
    }

    /** The first row, or null. */
    protected T selectOne(String sql, String... args) {
        ArrayList<T> list = selectList(sql, args);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The first column of every row as int. */
    protected ArrayList<Integer> selectInts(String sql, String... args) {
        ArrayList<Integer> result = new ArrayList<Integer>();
        for (String s : selectStrings(sql, args)) {
            if (s != null) result.add(Integer.parseInt(s));
        }
        return result;
    }

    /** The first column of every row as text. */
    protected ArrayList<String> selectStrings(String sql, String... args) {
        return select(sql, args, c -> c.getString(0));
    }

    /** Writes the rows into the table in one open, a row with the same key replacing the old one. */
    protected void replaceAll(String table, List<ContentValues> rows) {
        DatabaseHandler dbh = null;
        try {
            dbh = DatabaseHandler.getInstance(getContext()).open();
            for (ContentValues cv : rows) {
                dbh.getDb().insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), table, e);
        } finally {
            if (dbh != null) dbh.close();
        }
    }

    /** "?,?,?" for 3; at least one placeholder. */
    protected static String placeholders(int count) {
        String s = Toolkit.repeatString("?,", Math.max(count, 1));
        return s.substring(0, s.length() - 1);
    }

    /** The arguments as text; an empty list gives the one value -1, which matches no row. */
    protected static ArrayList<String> args(List<Integer> ids) {
        ArrayList<String> result = new ArrayList<String>();
        if (ids != null) {
            for (Integer id : ids) result.add(Integer.toString(id));
        }
        if (result.isEmpty()) result.add("-1");
        return result;
    }

    /** The query arguments in order; a list adds each of its elements. */
    protected static String[] argv(Object... parts) {
        ArrayList<String> all = new ArrayList<String>();
        for (Object o : parts) {
            if (o instanceof List) {
                for (Object e : (List<?>) o) all.add(String.valueOf(e));
            } else {
                all.add(String.valueOf(o));
            }
        }
        return all.toArray(new String[all.size()]);
    }

    protected static int asInt(ContentValues cv, String key) {
        Integer i = cv.getAsInteger(key);
        return i == null ? 0 : i;
    }

    protected static long asLong(ContentValues cv, String key) {
        Long l = cv.getAsLong(key);
        return l == null ? 0 : l;
    }

    protected static double asDouble(ContentValues cv, String key) {
        Double d = cv.getAsDouble(key);
        return d == null ? 0 : d;
    }
}
