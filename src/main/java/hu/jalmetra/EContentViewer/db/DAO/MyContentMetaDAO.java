/*
 * Reads the content_meta table and returns either ContentMeta beans, distinct place names, or
 * content ids. Every query method follows the same steps: fill a String argument list in the order
 * of the ? placeholders, open the shared DatabaseHandler, run rawQuery, walk the cursor from first
 * row to after-last, then close the cursor and the connection in finally. Exceptions are logged
 * and swallowed, so callers get an empty or partial list instead of an error. One instance is
 * cached in a static field and built from the application context.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.ContentMeta;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class MyContentMetaDAO extends ContentMetaDAO
{
	// Tag for debug
	public final static String TAG = "MyContentMetaDAO";
	
	// Instance pointer
	private static MyContentMetaDAO instance = null;
	
	/**
	 * Get instance
	 * @param context
	 * @return
	 */
	public static MyContentMetaDAO getInstance(Context context) {
		// Created lazily on the first call; later calls ignore the context they pass in.
		if (MyContentMetaDAO.instance == null) {
			// The application context is stored because the instance lives in a static field for
			// the rest of the process.
			MyContentMetaDAO.instance = new MyContentMetaDAO(context.getApplicationContext());
		}
		
		return MyContentMetaDAO.instance;
	}
	
	/**
	 * Constructor
	 * @param context
	 */
	public MyContentMetaDAO(Context context) {
		super(context);
		// Sets the inherited table name; the queries below still name content_meta directly in
		// their SQL.
		this.mTableName = "content_meta";
	}
	

	/**
	 * Select with key and language condition
	 * @param key
	 * @param language
	 * @return
	 */
	public ArrayList<ContentMeta> selectByKeyAndLang(String key, String language) {
		ArrayList<ContentMeta> result = new ArrayList<ContentMeta>();
		
		// Query parameters
		ArrayList<String> params = new ArrayList<String>();
		
		// The order must match the placeholders: key first, then language.
		params.add(key);
		params.add(language);
		
		DatabaseHandler connection = null;
		String query = "SELECT * FROM content_meta WHERE key=? AND language=? order by value";
		
		Log.d(TAG, query);		
		Cursor cursor = null;
		
		try {
			// Open a database connection
			connection = DatabaseHandler.getInstance(getContext()).open(); 
			
			cursor = connection.rawQuery(query, params.toArray(new String[params.size()]));
			// An empty result skips the loop, so the method returns an empty list.
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				
				while (!cursor.isAfterLast()) {
					// Convert the cursor into content values
					ContentValues contentValues = Toolkit.convertToContentValues(cursor);	
					// Each row becomes ContentValues through Toolkit and then a bean through the
					// inherited initWithContentValues.
					result.add(this.initWithContentValues(contentValues));
					
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			// The exception is swallowed, so rows read before the failure stay in the returned
			// list.
			Log.e(TAG, e.getMessage());
            e.printStackTrace();
		}
		finally {
			// The cursor is closed before the connection it was read from.
			if (cursor != null) {
				cursor.close();
			}
			
			if (connection != null) {
				connection.close();
			}
		}	
		
		return result;
	}
	
	
	/**
	 * Select places list by language
	 * @param lang
	 * @return
	 */
	public ArrayList<String> selecPlacesList(final String lang)
	{
		final ArrayList<String> result = new ArrayList<String>();
    	
    	// the sql query parameters
    	ArrayList<String> params = new ArrayList<String>();
    	
    	params.add(lang);
    	
        DatabaseHandler connection = null;

		// Only values stored under area1 or area2 count. DISTINCT returns a place named by several
		// contents, or under both keys, once. Sorting ignores case.
		String query =  "SELECT DISTINCT value FROM content_meta WHERE (key='area1' or key='area2') AND language=? ORDER BY value COLLATE NOCASE COLLATE LOCALIZED ASC;";
    	Log.d(TAG, Toolkit.getSqlForLogging(query, params));
		
    	Cursor cursor = null;
		
		try 
		{
			// Open a database connection
			connection = DatabaseHandler.getInstance(this.getContext()).open();
			
			cursor = connection.rawQuery(query, params.toArray(new String[params.size()]));
			if (cursor != null && cursor.getCount() != 0) 
			{
				cursor.moveToFirst();
				
				while (!cursor.isAfterLast()) 
				{
					// Column 0 is the single selected column, value.
					result.add(cursor.getString(0));
 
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
			if (cursor != null) {
				cursor.close();
			}
			
			if (connection != null) {
				connection.close();
			}
		}
		
    	Log.d(TAG, "size: " + result.size());
    	return result;
	}
	
	
	
	/**
	 * Select places list by category group
	 * @param lang
	 * @param categoryGroup
	 * @return
	 */
	public ArrayList<String> selectPlacesListByCategoryGroup(final String lang, final int categoryGroup)
	{
		final ArrayList<String> result = new ArrayList<String>();
    	
    	ArrayList<String> params = new ArrayList<String>();
    	
    	params.add(lang);
    	// rawQuery takes only strings, so the group is passed as text; for example, 5 becomes "5".
    	// It fills the second placeholder, after the language.
    	params.add(Integer.toString(categoryGroup));
    	
        DatabaseHandler connection = null;

        // Adds city to the two area keys and keeps only meta rows whose content is linked through
        // content_to_category to a category in the given group.
        final String query = "SELECT DISTINCT content_meta.value FROM content_meta WHERE (content_meta.key = 'area1' OR content_meta.key = 'area2' OR content_meta.key = 'city') AND content_meta.language = ? AND content_meta.content_id IN (SELECT content_to_category.content FROM content_to_category INNER JOIN content_category ON content_to_category.category = content_category.id WHERE content_category.category_group = ?) ORDER BY content_meta.value COLLATE NOCASE COLLATE LOCALIZED ASC";
    	Log.d(TAG, Toolkit.getSqlForLogging(query, params));
		
		Cursor cursor = null;
		
		try 
		{
			// Open a database connection
			connection = DatabaseHandler.getInstance(this.getContext()).open();
			
			cursor = connection.rawQuery(query, params.toArray(new String[params.size()]));
			if (cursor != null && cursor.getCount() != 0) 
			{
				cursor.moveToFirst();
				
				while (!cursor.isAfterLast()) 
				{
					result.add(cursor.getString(0));
 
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
			
			if (connection != null) 
			{
				connection.close();
			}
		}
		
    	Log.d(TAG, "size: " + result.size());
    	return result;
	}
	


	/**
	 * Select list items ids by place name and group
	 * @param placeName
	 * @param lang
	 * @param categoryGroup
	 * @return
	 */
	public ArrayList<Integer> selectListItemIdsByPlaceNameAndGroup(final String placeName, final String lang, final int categoryGroup)
	{
		final ArrayList<Integer> result = new ArrayList<Integer>();
    	
    	ArrayList<String> params = new ArrayList<String>();
    	
    	// These fill the placeholders in order: content.lang, content_meta.value, then
    	// category_group.
    	params.add(lang);
    	params.add(placeName);
    	params.add(Integer.toString(categoryGroup));
    	
		DatabaseHandler connection = null;
		
		// Matches content rows whose next_page points at a content carrying the place name as
		// area1, area2 or city. There is no DISTINCT, so one id can appear several times, for
		// example once per matching category link.
		final String query = "SELECT content.id FROM content, content_meta, content_to_category WHERE content.next_page = content_meta.content_id AND content.id = content_to_category.content AND content.lang = ? AND content.type = 23 AND content_meta.value = ? AND (content_meta.key = 'area1' OR content_meta.key = 'area2' OR content_meta.key = 'city') AND content_to_category.category IN (SELECT content_to_category.category FROM content_to_category INNER JOIN content_category ON content_to_category.category = content_category.id WHERE content_category.category_group = ?)";
		Log.d(TAG, Toolkit.getSqlForLogging(query, params));
		
		Cursor cursor = null;
		
		try
		{
			// Open a database connection			
			connection = DatabaseHandler.getInstance(this.getContext()).open();
			
			cursor = connection.rawQuery(query, params.toArray(new String[params.size()]));
			if ((cursor != null) && (cursor.getCount() != 0))
			{
				cursor.moveToFirst();
				
				while (!cursor.isAfterLast())
				{
					// Column 0 is content.id.
					result.add(cursor.getInt(0));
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
			
			if (connection != null)
			{
				connection.close();
			}
		}
		
		Log.d(TAG, "result size: " + result.size());
		return result;
	}
	

	
	/**
	 * Search by value array
	 * @param valueArray
	 * @param language
	 * @param categoryGroup
	 * @return
	 */
	public ArrayList<Integer> searchWithValueArray(ArrayList<String> valueArray, final String language, final int categoryGroup)
	{
		// A null list is treated as empty; the search is then limited only by group, language and
		// the search key.
		if (valueArray == null)
		{
			valueArray = new ArrayList<String>();
		}
		
		final ArrayList<Integer> result = new ArrayList<Integer>();
    	ArrayList<String> params = new ArrayList<String>();
    	
    	
		// The group is written into the SQL as a number. The string ends in " AND " so that each
		// LIKE clause added below can follow it. For ["a","b"] the query becomes "... LIKE ? AND
		// ... LIKE ? AND content_meta.language=? ...", with params ["%a%","%b%",lang].
		String query = "SELECT content_meta.content_id FROM content_meta, content_to_category, content_category WHERE content_meta.content_id = content_to_category.content AND content_to_category.category = content_category.id AND content_category.category_group = " + categoryGroup + " AND ";
		
    	for (final String s : valueArray)
    	{
    		// Each LIKE tests the same row's value, so every term must occur inside one meta
    		// value.
    		query += " content_meta.value LIKE ? AND";
    		// The surrounding % makes this a substring match; a % or _ inside s also acts as a
    		// wildcard.
    		params.add("%" + s + "%");
    	}
    	
    	// Keeps only meta rows whose key contains "search", and closes the chain of ANDs. Language
    	// is the last placeholder here.
    	query += " content_meta.language=? AND content_meta.key LIKE '%search%'";
    	params.add(language);
    	Log.d(TAG, Toolkit.getSqlForLogging(query, params));
    	    	    	
		DatabaseHandler connection = null;
		Cursor cursor = null;
		
		try 
		{
			// Open a database connection			
			connection = DatabaseHandler.getInstance(this.getContext()).open();
			
			cursor = connection.rawQuery(query, params.toArray(new String[params.size()]));
			if ((cursor != null) && (cursor.getCount() != 0)) 
			{
				cursor.moveToFirst();
				
				while (!cursor.isAfterLast()) 
				{
					final ContentValues contentValues = Toolkit.convertToContentValues(cursor);
					
					// The column is read by its name, content_id, from the converted row.
					result.add(contentValues.getAsInteger("content_id"));
 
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
			
			if (connection != null)
			{
				connection.close();
			}
		}
		
		Log.d(TAG, "result: " + result);
		return result;
		
	}
	

	/**
	 * Search with value array and city constraint
	 * @param valueArray
	 * @param language
	 * @param categoryGroup
	 * @param city
	 * @return
	 */
	public ArrayList<Integer> searchWithValueArrayAndCity(ArrayList<String> valueArray, final String language, final int categoryGroup, final int city)
	{
		if (valueArray == null)
		{
			valueArray = new ArrayList<String>();
		}
		
		final ArrayList<Integer> result = new ArrayList<Integer>();
    	ArrayList<String> params = new ArrayList<String>();
    	
    	    	
		// Language is the first placeholder, so it is added before the loop. City and group are
		// written into the SQL as numbers. The subquery is left open and is closed with ")" below.
		String query = "SELECT content.id FROM content WHERE content.type = 23 AND content.lang = ? AND content.city = " + city + " AND content.id IN (SELECT content_meta.content_id FROM content_meta, content_to_category, content_category WHERE content_meta.content_id = content_to_category.content AND content_to_category.category = content_category.id AND content_category.category_group = " + categoryGroup + " AND ";
		params.add(language);
		
    	for (final String s : valueArray)
    	{
    		query += " content_meta.value LIKE ? AND";
    		params.add("%" + s + "%");
    	}
    	
    	// The ")" closes the IN subquery opened above.
    	query += " content_meta.key LIKE '%search%')";
    	Log.d(TAG, Toolkit.getSqlForLogging(query, params));
    	    	    	
		DatabaseHandler connection = null;
		Cursor cursor = null;
		
		try 
		{
			// Open a database connection			
			connection = DatabaseHandler.getInstance(this.getContext()).open();
			
			cursor = connection.rawQuery(query, params.toArray(new String[params.size()]));
			if ((cursor != null) && (cursor.getCount() != 0)) 
			{
				cursor.moveToFirst();
				
				while (!cursor.isAfterLast()) 
				{
					final ContentValues contentValues = Toolkit.convertToContentValues(cursor);
					
					// The outer query selects content.id, so the value is read under the key "id".
					result.add(contentValues.getAsInteger("id"));
 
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
			
			if (connection != null)
			{
				connection.close();
			}
		}
		
		Log.d(TAG, "result: " + result);
		return result;
		
	}
	
}
