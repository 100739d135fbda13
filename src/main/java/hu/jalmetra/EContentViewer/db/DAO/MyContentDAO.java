/*
 * Runs content lookups against the local database and turns matching rows into Content objects or
 * plain id lists. Each query method builds its SQL, binds language and id parameters as strings in
 * placeholder order, opens the shared DatabaseHandler and walks the cursor from the first row to
 * the last. The cursor and handler are closed in finally. Errors are only printed, so a failed
 * query returns whatever was collected before it, often an empty list. The instance comes from
 * getInstance, which builds it lazily from the application context and then reuses it.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class MyContentDAO extends ContentDAO {
	/**
	 * Shared instance created on the first getInstance call; later calls return it and ignore the
	 * context they pass.
	 */
	static MyContentDAO instance = null;
	
	public MyContentDAO(Context context) {
		super(context);
	}
	
	public static MyContentDAO getInstance(Context context){
		if (instance == null) {
			// The application context is used so the cached instance does not hold on to an
			// Activity or other short-lived context.
			instance =  new MyContentDAO(context.getApplicationContext());
		}
		return instance;
	}
		
	
	/**
	 * Loads full Content rows in language lang whose next_page is one of nextPageIds and that are
	 * linked through content_to_category to a category in the given category_group.
	 */
	public ArrayList<Content> selectListItemsByNextPageIdAndGroup(ArrayList<Integer> nextPageIds, String lang, int group) {
		ArrayList<Content> result = new ArrayList<Content>();
		DatabaseHandler dbh = null;
        Cursor c = null;

        ArrayList<String> params = new ArrayList<String>();

        // Parameter order must match the placeholders: group first, then lang, then one entry per
        // id for the IN list.
        params.add(Integer.toString(group));
        params.add(lang);
                
        // An empty list would leave IN () with no values, so -1 is appended to the caller's own
        // list to give one placeholder; the caller's list keeps that element afterwards.
        if (nextPageIds.size()==0) nextPageIds.add(-1);
        for(Integer id : nextPageIds){
            params.add(Integer.toString(id));
        }
        
        String sql = "select content.* " +
				"FROM content, content_to_category, content_category " +
				"WHERE content.id = content_to_category.content " +
				"AND content_to_category.category = content_category.id " +
				"AND content_category.category_group = ? " +
				"AND content.lang = ? and content.next_page IN (%s)";
        
		String repeatString = Toolkit.repeatString("?,", nextPageIds.size());
		// The last character, the trailing comma of the repeated "?,", is cut so the IN list has
		// exactly one ? per id; for example, three ids give ?,?,?.
		repeatString = repeatString.substring(0, repeatString.length()-1);
		sql = String.format(sql, repeatString);
		
		Log.d("ContentDAO", Toolkit.getSqlForLogging(sql, params));
        try {
        	dbh = DatabaseHandler.getInstance(getContext()).open();
        	c = dbh.rawQuery(sql, params.toArray(new String[params.size()]));

            // getCount is checked before moveToFirst so an empty result skips the loop. Each row
            // is copied into ContentValues and turned into a Content by the inherited
            // initWithContentValues.
            if (c != null && c.getCount()!=0) {
            	c.moveToFirst();
            	
                while (!c.isAfterLast()) {
                	ContentValues cv = Toolkit.convertToContentValues(c);
                	result.add(initWithContentValues(cv));

                    c.moveToNext();
                }
            }
        } 
        catch (Exception e) {
        	// The failure is only printed, and the method still returns the rows gathered before
        	// it.
        	e.printStackTrace();
        }

        finally {
            // The cursor is closed before the handler it was read from.
            if (c != null)
            	c.close();

            if (dbh != null)
            	dbh.close();
        }
        
        return result;
	}
	
	/**
	 * Uses the same filter as selectListItemsByNextPageIdAndGroup but selects only content.id,
	 * read from column 0 of each row.
	 */
	public ArrayList<Integer> selectListItemIdsByNextPageIdsAndGroup(ArrayList<Integer> nextPageIds, String lang, int group) {
		ArrayList<Integer> resultIds = new ArrayList<Integer>();
		DatabaseHandler dbh = null;
        Cursor c = null;
        
        ArrayList<String> params = new ArrayList<String>();
        params.add(Integer.toString(group));
        params.add(lang);
                
        // This method also appends -1 to the caller's list when that list is empty.
        if (nextPageIds.size()==0) nextPageIds.add(-1);
        for(Integer id : nextPageIds){
            params.add(Integer.toString(id));
        }
        
        String sql = "select content.id " +
				"FROM content, content_to_category, content_category " +
				"WHERE content.id = content_to_category.content " +
				"AND content_to_category.category = content_category.id " +
				"AND content_category.category_group = ? " +
				"AND content.lang = ? and content.next_page IN (%s)";
		
		String repeatString = Toolkit.repeatString("?,", nextPageIds.size());
		repeatString = repeatString.substring(0, repeatString.length()-1);
		sql = String.format(sql, repeatString);
		
		Log.d("ContentDAO", Toolkit.getSqlForLogging(sql, params));
        try {
        	dbh = DatabaseHandler.getInstance(getContext()).open();
        	c = dbh.rawQuery(sql, params.toArray(new String[params.size()]));

            if (c != null && c.getCount()!=0) {
            	c.moveToFirst();
            	
                while (!c.isAfterLast()) {
                	resultIds.add(c.getInt(0));

                    c.moveToNext();
                }
            }
        }
        catch (Exception e) {
        	e.printStackTrace();
        }

        finally {
            if (c != null)
            	c.close();

            if (dbh != null)
            	dbh.close();
        }
        
        return resultIds;
	}
	
	/**
	 * Drops the category join and matches only lang and next_page, so params hold lang first and
	 * then the ids.
	 */
	@Override
	public ArrayList<Integer> selectListItemIdsByNextPageIds(ArrayList<Integer> nextPageIds, String lang) {
		ArrayList<Integer> resultIds = new ArrayList<Integer>();
		DatabaseHandler dbh = null;
        Cursor c = null;
        
        ArrayList<String> params = new ArrayList<String>();
        params.add(lang);
                
        if (nextPageIds.size()==0) nextPageIds.add(-1);
        for(Integer id : nextPageIds){
        	params.add(Integer.toString(id));
        }
        
        String sql = "select content.id " +
				"FROM content " +
				"WHERE content.lang = ? AND content.next_page IN (%s)";
        
		String repeatString = Toolkit.repeatString("?,", nextPageIds.size());
		repeatString = repeatString.substring(0, repeatString.length()-1);
		sql = String.format(sql, repeatString);
		
		Log.d("ContentDAO", Toolkit.getSqlForLogging(sql, params));
        try {
        		
        	dbh = DatabaseHandler.getInstance(getContext()).open();
        	c = dbh.rawQuery(sql, params.toArray(new String[params.size()]));

            if (c != null && c.getCount()!=0) {
            	c.moveToFirst();
            	
                while (!c.isAfterLast()) {
                	resultIds.add(c.getInt(0));

                    c.moveToNext();
                }
            }
            	
        }
        catch (Exception e) {
        	e.printStackTrace();
        }

        finally {
            if (c != null)
            	c.close();

            if (dbh != null)
            	dbh.close();
        }
        
        return resultIds;
	}

	/**
	 * Finds children of parentId in content_to_content, limited to the fixed ordering value in the
	 * SQL, that lie inside a square of ±miniangle degrees around location and belong to one of
	 * categoryIds. Results come nearest first, and each one's distance is written into its
	 * content_start text.
	 */
	public ArrayList<Content> selectDynamicListCoordsByCategories2(int parentId, String lang, ArrayList<Integer> categoryIds, Location location) {
		ArrayList<String> params = new ArrayList<String>();
		params.add(lang);
		params.add(Integer.toString(parentId));
		
		// -1 is appended only while placeholders are counted. It is removed again below, so the
		// caller's list ends as it began, but params still carry "-1".
		if (categoryIds.size()==0) categoryIds.add(-1);
		for(Integer id : categoryIds){
            params.add(Integer.toString(id));
        }
		
		double miniangle = 0.091; //1°=111 km ->0.091°=10km
		
		// Bounding box in degrees: at latitude 47.5 the latitude range is 47.409 to 47.591, and
		// the same offset is applied around the longitude.
		double degree_from = location.getLatitude()-miniangle;
		double degree_to = location.getLatitude()+miniangle;
		double degree_lng_from = location.getLongitude()-miniangle;
		double degree_lng_to = location.getLongitude()+miniangle;
		
		// The centre coordinates are written as literals into the SQL for the tav expression.
		double kepzetes_a = location.getLatitude();
		double kepzetes_b = location.getLongitude();
		
		String repeatString = Toolkit.repeatString("?,", categoryIds.size());
		repeatString = repeatString.substring(0, repeatString.length()-1);
		// remove(Integer) drops the first element equal to -1 by value, not the element at index
		// -1.
		categoryIds.remove(Integer.valueOf(-1));
						
		// tav is the squared difference in degrees, (dlat)² + (dlng)², and is used only for
		// sorting. Coordinates and box bounds are concatenated into the text, while lang, parentId
		// and the category ids are bound through ? in that order.
		String sql = "SELECT content.*, " +
					"(" +
					"(gps_coordinates.gps_lat-"+Double.toString(kepzetes_a)+")*" +
					"(gps_coordinates.gps_lat-"+Double.toString(kepzetes_a)+")" +
					") + " +
					"(" +
					"(gps_coordinates.gps_lng-"+Double.toString(kepzetes_b)+")*" +
					"(gps_coordinates.gps_lng-"+Double.toString(kepzetes_b)+")" +
					") AS tav, " +
					"gps_coordinates.gps_lat, gps_coordinates.gps_lng " +
					"FROM content, gps_coordinates, content_to_content, content_to_category " +
					"WHERE gps_coordinates.content_id = content_to_content.child_id " +
					"AND content.id = content_to_content.child_id " +
					"AND content_to_content.child_id = content_to_category.content " +
					"AND gps_coordinates.lang = ? AND content_to_content.parent_id = ? " +
					"AND content_to_content.ordering = 2917 AND " + 
					"gps_coordinates.gps_lat BETWEEN "+degree_from+" AND "+degree_to+" AND gps_coordinates.gps_lng BETWEEN "+degree_lng_from+" AND "+degree_lng_to+" "+
					"AND content_to_category.category IN (%s) " +
					"ORDER BY tav";
		sql = String.format(sql, repeatString);
		Log.d("ContentDAO", Toolkit.getSqlForLogging(sql, params));
        
        ArrayList<Content> result = new ArrayList<Content>();
        DatabaseHandler dbh = null;
        Cursor c = null;
        
        
        try {
        	dbh = DatabaseHandler.getInstance(getContext()).open();
        	c = dbh.rawQuery(sql, params.toArray(new String[params.size()]));

            if (c != null && c.getCount()!=0) {
            	c.moveToFirst();
            	
                while (!c.isAfterLast()) {
                	// Each row's coordinates go into a Location so that distanceTo gives the real
                	// distance in metres, whereas tav only orders the rows.
                	Location locationNow = new Location("");		
                	locationNow.setLatitude(c.getDouble(c.getColumnIndex("gps_lat")));
                	locationNow.setLongitude(c.getDouble(c.getColumnIndex("gps_lng")));
                	
                	float distance = location.distanceTo(locationNow);
                	
                	ContentValues cv = Toolkit.convertToContentValues(c);
                	Content content = initWithContentValues(cv);
                            
                	// Replaces @DISTANCE@ in content_start: 1500 m becomes "1.5 km" via %.1f, and
                	// 850.7 m is truncated to "850 m". In the same text, distance_hide is renamed
                	// to distance.
                	content.setContent_start(content.getContent_start().replace("@DISTANCE@", (distance / 1000)>=1 ? String.format("%.1f",distance / 1000)+" km" : (int)distance+" m").replace("distance_hide", "distance"));
					result.add(content);
					
                    c.moveToNext();
                }
            }
        } 
        catch (Exception e) {
        	e.printStackTrace();
        	Log.e("ContentDAO", e.getMessage());
        }

        finally {
            if (c != null)
            	c.close();

            if (dbh != null)
            	dbh.close();
        }
        
        Log.d("ContentDAO", "result size: "+result.size());
        return result;
	}
	
	/**
	 * Finds Content in lang whose search meta value contains searchWord, under parent nextPageId
	 * with the given ordering and in one of categoryIds, sorted by content_to_content.weight.
	 */
	public ArrayList<Content> selectListItemsBySearchWord(ArrayList<Integer> categoryIds, String lang, String searchWord, int nextPageId, int ordering) {
        long startTime = System.currentTimeMillis();
        ArrayList<Content> result = new ArrayList<Content>();
        DatabaseHandler dbh = null;
        Cursor c = null;

        // An empty category list gets -1 appended, in the caller's own list, so the IN clause has
        // one value.
        if (categoryIds.size()==0) categoryIds.add(-1);

        // DISTINCT collapses the repeats that occur when one content has several matching meta
        // rows or categories. Any meta key containing "search" qualifies, and nextPageId and
        // ordering are written into the text as plain ints.
        String sql = "SELECT DISTINCT content.* " +
                "FROM content" +
                " INNER JOIN content_meta ON content.id = content_meta.content_id AND content_meta.key LIKE '%search%'" +
                " INNER JOIN content_to_category ON content.id = content_to_category.content" +
				" INNER JOIN content_to_content ON content_to_content.child_id = content.id" +
                " WHERE content.lang = ?" +
                " AND content_meta.value LIKE ?" +
				" AND content_to_content.parent_id = " + nextPageId +
				" AND content_to_content.ordering = " + ordering +
                " AND content_to_category.category IN (";

        if (categoryIds != null && !categoryIds.isEmpty()) {
            // Category ids are written straight into the IN list, comma separated: [4, 9] gives IN
            // (4, 9).
            sql += Integer.toString(categoryIds.get(0));
        }
        for (int i=1;i<categoryIds.size();i++) {
            sql += ", " + categoryIds.get(i);
        }

        sql += ") ORDER BY content_to_content.weight";
        Log.d("ContentDAO", "sql: " + sql);

        try {
            dbh = DatabaseHandler.getInstance(getContext()).open();
            // Only lang and the pattern are bound. searchWord is wrapped as %word% so it matches
            // anywhere in the meta value.
            c = dbh.rawQuery(sql, new String[] { lang, "%" + searchWord + "%" });

            if (c != null && c.getCount()!=0) {
                c.moveToFirst();

                while (!c.isAfterLast()) {
                    ContentValues cv = Toolkit.convertToContentValues(c);
                    result.add(initWithContentValues(cv));

                    c.moveToNext();
                }
            }
        }

        catch (Exception e) {
            e.printStackTrace();
        }

        finally {
            if (c != null)
                c.close();

            if (dbh != null)
                dbh.close();
        }

        // Elapsed time of the whole lookup in milliseconds, logged together with the row count.
        long finishTime = System.currentTimeMillis() - startTime;
        Log.d("ContentDAO", "ms: " + finishTime);
        Log.d("ContentDAO", "result size: " + result.size());
        return result;
	}

    /**
     * Id-only form of selectListItemsBySearchWord, without the ordering filter or the weight sort.
     */
    public ArrayList<Integer> selectListItemIdsBySearchWord(ArrayList<Integer> categoryIds, String lang, String searchWord, int nextPageId, int ordering) {
        long startTime = System.currentTimeMillis();
        ArrayList<Integer> result = new ArrayList<Integer>();
        DatabaseHandler dbh = null;
        Cursor c = null;

        // A null searchWord becomes empty, so the pattern is %% and any non-null search meta value
        // matches.
        if (searchWord == null) {
            searchWord = "";
        }

        String sql = "SELECT DISTINCT content.id " +
                "FROM content" +
                " INNER JOIN content_meta ON content.id = content_meta.content_id AND content_meta.key LIKE '%search%'" +
                " INNER JOIN content_to_category ON content.id = content_to_category.content" +
				" INNER JOIN content_to_content ON content_to_content.child_id = content.id" +
                " WHERE content.lang = ?" +
                " AND content_meta.value LIKE ?" +
				" AND content_to_content.parent_id = " + nextPageId +
                " AND content_to_category.category IN (";

        // There is no -1 padding here, so an empty list leaves the IN list with no values.
        if (categoryIds != null && !categoryIds.isEmpty()) {
            sql += Integer.toString(categoryIds.get(0));
        }
        for (int i=1;i<categoryIds.size();i++) {
            sql += ", " + categoryIds.get(i);
        }
        sql += ")";
        Log.d("ContentDAO", "sql: " + sql);

        try {
            dbh = DatabaseHandler.getInstance(getContext()).open();
            c = dbh.rawQuery(sql, new String[] { lang, "%" + searchWord + "%" });

            if (c != null && c.getCount()!=0) {
                c.moveToFirst();

                while (!c.isAfterLast()) {
                    // content.id is the only selected column, read from index 0.
                    result.add(c.getInt(0));
                    c.moveToNext();
                }
            }
        }

        catch (Exception e) {
            e.printStackTrace();
        }

        finally {
            if (c != null)
                c.close();

            if (dbh != null)
                dbh.close();
        }

        long finishTime = System.currentTimeMillis() - startTime;
        Log.d("ContentDAO", "ms: " + finishTime);
        Log.d("ContentDAO", "result size: " + result.size());
        return result;
    }
}
