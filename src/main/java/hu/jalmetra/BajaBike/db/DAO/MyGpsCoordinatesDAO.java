/*
 * Loads GpsCoordinates rows for the child contents of a parent content in one language, optionally
 * filtered by category and by a square area around a location. Each query method builds its
 * bind-argument list in placeholder order and opens the shared DatabaseHandler. It turns each
 * cursor row into a bean through Toolkit.convertToContentValues and the inherited
 * initWithContentValues, then closes the cursor and the handler in finally. Exceptions are logged,
 * and the method returns whatever rows were added before the failure.
 */
package hu.jalmetra.BajaBike.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.util.Log;

import hu.jalmetra.BajaBike.MyApplicationContext;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class MyGpsCoordinatesDAO extends GpsCoordinatesDAO {
	
	/**
	 * Shared instance, created on the first getInstance call and reused afterwards.
	 */
	static MyGpsCoordinatesDAO instance;
	public MyGpsCoordinatesDAO(Context context) {
		super(context);
	}
	
	public static MyGpsCoordinatesDAO getInstance(Context context) {
        if (instance == null) {
        	// Holding the application context keeps the cached instance from pinning an Activity.
        	instance = new MyGpsCoordinatesDAO(context.getApplicationContext());
        }
        return instance;
	}

	
	/**
	 * Returns coordinates of children of parent_id whose link row and coordinate row share the
	 * language lang; arguments are added as parent_id then lang to match the two placeholders.
	 */
	public ArrayList<GpsCoordinates> selectDynamicListCoords(int parent_id, String lang) {  
		 ArrayList<String> argList = new ArrayList<>();
		 argList.add(Integer.toString(parent_id));
		 argList.add(lang);
		 
		 ArrayList<GpsCoordinates> list = new ArrayList<>();
		 
		 String query = "SELECT DISTINCT gps.* FROM gps_coordinates  AS gps INNER JOIN content_to_content AS c2c ON  gps.content_id = c2c.child_id WHERE c2c.lang=gps.lang AND c2c.parent_id=? and c2c.lang=?" ;
		 Log.d("GpsCoordinatesDAO", query);
		 DatabaseHandler db = null;
		 Cursor cursor = null;
		 try {
		  db = DatabaseHandler.getInstance(getContext()).open();
		  cursor = db.rawQuery(query, argList.toArray(new String[argList.size()]));
		        
		  if (cursor != null && cursor.getCount() != 0) {
		   for (cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()) {
		    GpsCoordinates coords = initWithContentValues(Toolkit.convertToContentValues(cursor));
		    // Rows titled coordBottomRight, compared case-insensitively, are left out of the
		    // result.
		    if (!coords.getTitle().equalsIgnoreCase("coordBottomRight")) {
		    	list.add(coords);
		    }
		   }
		  }
		 } catch (Exception e) {
		  e.printStackTrace();
		  Log.e("GpsCoordinatesDAO", e.getMessage());
		 } finally {
		  if (cursor != null) {
		   cursor.close();
		  }
		  if (db != null) {
		   db.close();
		  }
		 }
		      
		 return list;
	 }
	
	/**
	 * Like selectDynamicListCoords, but keeps only children linked to any of categoryIds and
	 * checks the language on the coordinate row only; arguments go lang, parent_id, then each
	 * category id.
	 */
	public ArrayList<GpsCoordinates> selectDynamicListCoordsByCategories(int parent_id, String lang, ArrayList<Integer> categoryIds) {  
		// Start time for the duration logged after the query.
		long msStart = System.currentTimeMillis();
		
		ArrayList<String> argList = new ArrayList<>();
		argList.add(lang);
		argList.add(Integer.toString(parent_id));
		
		
		// An empty list would produce IN (), which is not valid SQL, so -1 is added temporarily to
		// give one bound value.
		if (categoryIds.size() == 0) {
	    	categoryIds.add(-1);
	    } 
		
		for (Integer categoryId : categoryIds) {
			argList.add(Integer.toString(categoryId));
		}
		 
		// For example, three ids give "?,?,?," and cutting the last character leaves "?,?,?"
		// inside IN.
		String placeholders = Toolkit.repeatString("?,", categoryIds.size());
		placeholders = placeholders.substring(0, placeholders.length()-1);
		
	    
		
		String query = "SELECT DISTINCT gps_coordinates.* FROM gps_coordinates, content_to_content, content_to_category WHERE gps_coordinates.content_id = content_to_content.child_id AND content_to_content.child_id = content_to_category.content AND gps_coordinates.lang = ? AND content_to_content.parent_id = ? AND content_to_category.category IN (%s)";
		query = String.format(query, placeholders);
		// Removes the first -1 so an empty caller list is empty again afterwards; if the caller
		// itself passed a -1, that one is removed instead.
		categoryIds.remove((Integer)(-1));
		Log.d("GpsCoordinatesDAO", Toolkit.getSqlForLogging(query, argList));
		ArrayList<GpsCoordinates> list = new ArrayList<>();
		DatabaseHandler db = null;
		Cursor cursor = null;
		try {
		 db = DatabaseHandler.getInstance(getContext()).open();
		 cursor = db.rawQuery(query, argList.toArray(new String[argList.size()]));
		       
		 if (cursor != null && cursor.getCount() != 0) {
		  for (cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()) {
			  ContentValues contentValues = Toolkit.convertToContentValues(cursor);
			  list.add(initWithContentValues(contentValues));
		  }
		 }
		} catch (Exception e) {
		 e.printStackTrace();
		 Log.e("GpsCoordinatesDAO", e.getMessage());
		} finally {
		 if (cursor != null) {
		  cursor.close();
		 }
		 if (db != null) {
		  db.close();
		 }
		}
		
		Log.d("GpsCoordinatesDAO", "ms: " + (System.currentTimeMillis()-msStart));
		Log.d("GpsCoordinatesDAO", "result size: " + list.size());
		     
		return list;
	 }
	
	/**
	 * Adds three filters to the category filter: links whose ordering equals
	 * MyApplicationContext.getAlapRendezes, points inside a box around location, and nearest-first
	 * sorting.
	 */
	public ArrayList<GpsCoordinates> selectWithDistance(int parent_id, String lang, ArrayList<Integer> categoryIds, Location location, int distance) {
		 int alapRendezes = MyApplicationContext.getAlapRendezes(parent_id, lang);
		
		long msStart = System.currentTimeMillis();
		
		ArrayList<String> argList = new ArrayList<>();
		argList.add(lang);
		argList.add(Integer.toString(parent_id));

		// Same empty-list guard as in selectDynamicListCoordsByCategories, undone after the query
		// string is built.
		if (categoryIds.size() == 0) {
	    	categoryIds.add(-1);
	    } 
		for (Integer categoryId : categoryIds) {
			argList.add(Integer.toString(categoryId));
		}
		 
		// Half-width of the box is distance*0.0095 degrees on both axes; for example, distance 10
		// gives 0.095, so latitudes between lat-0.095 and lat+0.095 pass.
		double latMin = location.getLatitude()-(distance*0.095)/10;
		double latMax = location.getLatitude()+(distance*0.095)/10;
		double lngMin = location.getLongitude()-(distance*0.095)/10;
		double lngMax = location.getLongitude()+(distance*0.095)/10;
		
		double lat = location.getLatitude();
		double lng = location.getLongitude();
	    
		String placeholders = Toolkit.repeatString("?,", categoryIds.size());
		placeholders = placeholders.substring(0, placeholders.length()-1);
		
		// Coordinates, ordering and box bounds are concatenated into the SQL as numbers, and only
		// lang, parent_id and the category ids are bound. tav is the squared difference in
		// degrees, used only for ORDER BY.
		String query = "SELECT DISTINCT gps_coordinates.*, ((gps_coordinates.gps_lat-" + lat + ")*(gps_coordinates.gps_lat-" + lat + ")) + ((gps_coordinates.gps_lng-" + lng + ")*(gps_coordinates.gps_lng-" + lng + ")) AS tav, gps_coordinates.gps_lat, gps_coordinates.gps_lng "
				+ "FROM content, gps_coordinates, content_to_content, content_to_category "
				+ "WHERE gps_coordinates.content_id = content_to_content.child_id "
				+ "AND content.id = content_to_content.child_id "
				+ "AND content_to_content.child_id = content_to_category.content "
				+ "AND gps_coordinates.lang = ? "
				+ "AND content_to_content.parent_id = ? "
				+ "AND content_to_content.ordering = " + alapRendezes + " "
				+ "AND gps_coordinates.gps_lat BETWEEN " + latMin + " AND " + latMax + " "
				+ "AND gps_coordinates.gps_lng BETWEEN " + lngMin + " AND " + lngMax + " "
				+ "AND content_to_category.category IN (%s) ORDER BY tav";
		query = String.format(query, placeholders);
		// Undoes the temporary -1 exactly as in the method above.
		categoryIds.remove((Integer)(-1));
		Log.d("GpsCoordinatesDAO", Toolkit.getSqlForLogging(query, argList));
		ArrayList<GpsCoordinates> list = new ArrayList<>();
		DatabaseHandler db = null;
		Cursor cursor = null;
		try {
		 db = DatabaseHandler.getInstance(getContext()).open();
		 cursor = db.rawQuery(query, argList.toArray(new String[argList.size()]));
		       
		 // Rows arrive already sorted by tav, so the list is nearest first.
		 if (cursor != null && cursor.getCount() != 0) {
		  for (cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()) {
			  ContentValues contentValues = Toolkit.convertToContentValues(cursor);
			  list.add(initWithContentValues(contentValues));
		  }
		 }
		} catch (Exception e) {
		 e.printStackTrace();
		 Log.e("GpsCoordinatesDAO", e.getMessage());
		} finally {
		 if (cursor != null) {
		  cursor.close();
		 }
		 if (db != null) {
		  db.close();
		 }
		}
		
		Log.d("GpsCoordinatesDAO", "ms: " + (System.currentTimeMillis()-msStart));
		Log.d("GpsCoordinatesDAO", "result size: " + list.size());
		     
		return list;
	
	}
}
