/*
 * Turns calls from page JavaScript into navigation and other actions on the hosting activity.
 * execute compares the action name with a fixed set of strings. For a match it reads the arguments
 * from the JSON array on the calling thread, queues the activity call on the UI thread, calls
 * success after that call returns, and returns true at once. Most actions cast the activity to
 * ContentViewActivity and some to CalendarViewActivity. A wrong activity type throws
 * ClassCastException inside the runnable, except in the three navigate actions that catch it.
 */
package hu.jalmetra.EContentViewer.Plugins;

import android.util.Log;
import android.webkit.JavascriptInterface;

import hu.jalmetra.EContentViewer.Activity.CalendarViewActivity;
import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.cordova.CallbackContext;
import hu.jalmetra.EContentViewer.cordova.CordovaPlugin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ECVNavigation extends CordovaPlugin {

	@Override
	@JavascriptInterface
	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
		// Every call is logged, including actions that are not recognised.
		Log.d("ECVNavigation","Plugin Called: "+action);
		if (action.equals("linkMe")) {
			// Arguments are read before queuing and kept in final locals, so the runnable only
			// captures plain values and not the JSON array.
			final int contentID  = args.getInt(0);
			// runOnUiThread runs the call later on the main thread, so execute has already
			// returned true when success is sent.
			this.cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					((ContentViewActivity)cordova.getActivity()).createWithContent(contentID);
					callbackContext.success();
				}
			});
			return true;
		}
		// Previous/next navigation takes no arguments; the activity decides what comes next.
		if (action.equals("linkNext")) {
			this.cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					((ContentViewActivity)cordova.getActivity()).createNextContent();
					callbackContext.success();
				}
			});
			return true;
		}
		if (action.equals("linkPrev")) {
			this.cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					((ContentViewActivity)cordova.getActivity()).createPrevContent();
					callbackContext.success();
				}
			});
			return true;
		}
		if (action.equals("linkCalendar")) {
			this.cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					((ContentViewActivity)cordova.getActivity()).createWithCalendar();
					callbackContext.success();
				}
			});
			return true;
		}
		if (action.equals("linkQRCode")) {
			this.cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					((ContentViewActivity)cordova.getActivity()).createWithQRCode();
					callbackContext.success();
				}
			});
			return true;
		}
		if (action.equals("linkMap")) {
			// Expects the content id as the first argument, the same as linkMe.
			final int contentID = args.getInt(0); 
			this.cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					((ContentViewActivity)cordova.getActivity()).createWithMap(contentID);
					callbackContext.success();
				}
			});
			return true;
		}
		if (action.equals("linkOfflineMap")) {
			final int contentID = args.getInt(0);
			this.cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					((ContentViewActivity)cordova.getActivity()).createWithOfflineMap(contentID);
					callbackContext.success();
				}
			});
			return true;
		}
		if (action.equals("linkNative")) {
			// Passes the first argument on as a string title instead of an id.
			final String title = args.getString(0);
			Log.d("ECVNavigation","ECVNavigation: "+title);
			this.cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					((ContentViewActivity)cordova.getActivity()).createWithNative(title);
					callbackContext.success();
				}
			});
			return true;
		}
		if (action.equals("linkRSS")) {
			this.cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					((ContentViewActivity)cordova.getActivity()).createWithRSS();
					callbackContext.success();
				}
			});
			return true;
		}
		// Only the content id is passed on; what happens to the audio is decided by the activity.
		if(action.equals("audioHandler")) {
			final int contentID = args.getInt(0);
			this.cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					((ContentViewActivity)cordova.getActivity()).audioHandler(contentID);
					callbackContext.success();
				}
			});
			return true;
		}
		if (action.equals("navigateCalendar")) {
			final int contentID = args.getInt(0);
			// The second argument must be a yyyy-MM-dd string; it is parsed in the default time
			// zone to the millis of that day's local midnight.
			String dateString = args.getString(1);
			long day = 0;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				day = sdf.parse(dateString).getTime();
			} catch (ParseException e) {
				// On a parse failure the stack trace is printed and day stays 0, so the calendar
				// is refreshed with the epoch instead of the requested day.
				e.printStackTrace();
			}
			final long dayMillis = day;
			this.cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					((CalendarViewActivity)cordova.getActivity()).refreshCalendar(contentID, dayMillis);
					callbackContext.success();
				}
			});
			return true;
		}
		// Parses the day the same way as navigateCalendar, but opens the events of that day
		// instead of refreshing the calendar.
		if (action.equals("navigateCalendarDay")) {
			final int contentID = args.getInt(0);
			String dateString = args.getString(1);
			long day = 0;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				day = sdf.parse(dateString).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			final long dayMillis = day;
			this.cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					((CalendarViewActivity)cordova.getActivity()).createWithDayEvent(contentID, dayMillis);
					callbackContext.success();
				}
			});
			return true;
		}
		if (action.equals("navigateEventContent")) {
			final int eventInstanceId = args.getInt(0);
			this.cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// Tries the calendar activity first; if the host is not one, the cast fails
					// and the same call goes to the content activity; success is reported either
					// way.
					try {
						((CalendarViewActivity)cordova.getActivity()).createWithEventContent(eventInstanceId);
					} catch ( ClassCastException cce ) {
						((ContentViewActivity)cordova.getActivity()).createWithEventContent(eventInstanceId);
					} 
					callbackContext.success();
				}
			});
			return true;
		}
		if (action.equals("navigateSupplierContent")) {
			final int supplierId = args.getInt(0);
			this.cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// With any other activity type the cast error is swallowed and success is
					// still reported, although nothing was opened.
					try{
						((ContentViewActivity)cordova.getActivity()).createWithSupplierContent(supplierId);
					}catch(ClassCastException cce){}
					
					callbackContext.success();
				}
			});
			return true;
		}
		if (action.equals("navigatePackContent")) {
			final int packId = args.getInt(0);
			this.cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// Handles a mismatched activity the same way as the supplier case: silently,
					// with success still sent.
					try{
						((ContentViewActivity)cordova.getActivity()).createWithPackContent(packId);
					}catch(ClassCastException cce){}
					
					callbackContext.success();
				}
			});
			return true;
		}

		// Unlike the two actions above, this cast is not caught, so a calendar activity host
		// throws on the UI thread.
		if (action.equals("navigateSightContent")) {
			final int sightId = args.getInt(0);
			this.cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					((ContentViewActivity)cordova.getActivity()).createWithSightContent(sightId);
					callbackContext.success();
				}
			});
			return true;
		}
		// Calendar-only action: it needs a CalendarViewActivity host or the cast throws inside the
		// runnable.
		if (action.equals("navigateCalendarMonth")) {
			final int contentID = args.getInt(0);
			this.cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					((CalendarViewActivity)cordova.getActivity()).createWithEventsOfMonth(contentID);
					callbackContext.success();
				}
			});
			return true;
		}
		// Needs two int arguments, content id first and event id second.
		if (action.equals("linkContentWithEvent")) {
			final int contentId = args.getInt(0);
			final int eventId = args.getInt(1);
			this.cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					((CalendarViewActivity)cordova.getActivity()).createWithContentWithEvent(contentId, eventId);
					callbackContext.success();
				}
			});
			return true;
		}
		if (action.equals("addremoveMyEvent")) {
			// All three arguments must be present ints or getInt throws before the toggle is
			// queued; only the event id goes on to the preferences.
			final int eventIndex = args.getInt(0);
			final int eventID = args.getInt(1);
			final int status = args.getInt(2);
			this.cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// Event lists are shown by the content activity too: the mark goes to the preferences.
					Prefs.toggleMyEvent(cordova.getActivity(), eventID);
					callbackContext.success( );
				}
			});
			return true;
		}	
		if (action.equals("gpsCoordinate")) {
			final int coordId = args.getInt(0);
			this.cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					((ContentViewActivity)cordova.getActivity()).showOnMap(coordId);
					callbackContext.success();
				}
			});
			return true;
		}
		if (action.equals("linkLeafletMap")) {
			// Every element of args is read as an int category id; an empty array gives an empty
			// list, and a non-int element throws JSONException.
			final ArrayList<Integer> finalCategoryIds = new ArrayList<Integer>();  
			
			for (int i=0;i<args.length();i++) {
				finalCategoryIds.add(args.getInt(i));
			}
			
			this.cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					((ContentViewActivity)cordova.getActivity()).createWithLeafletMap(finalCategoryIds);
					callbackContext.success();
				}
			});
			return true;
		}
		// Takes the order type id from the first argument.
		if (action.equals("linkOrderType")) {
			final int orderTypeID = args.getInt(0);
			this.cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {					
					((ContentViewActivity)cordova.getActivity()).createWithLinkOrderType(orderTypeID);
					callbackContext.success();
				}
			});
			return true;
		}
		if (action.equals("linkCalculatorID")) {
			final int itemID  = args.getInt(0);
			this.cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {					
					((ContentViewActivity)cordova.getActivity()).startCartWithNewFood(itemID);
					callbackContext.success();
				}
			});
			return true;
		}

		// The URL is passed on unchanged; whether the file is saved or shown is decided by the
		// activity.
		if (action.equals("linkFileDownload")) {
			final String fileUrl = args.getString(0); 
			this.cordova.getActivity().runOnUiThread(new Runnable() {
				
				public void run() {					
					((ContentViewActivity)cordova.getActivity()).saveOrShowFile(fileUrl);
					callbackContext.success();
				}
			});
			return true;
		}

		if (action.equals("linkContentCategory")) {
			final int contentCategoryID = args.getInt(0); 
			this.cordova.getActivity().runOnUiThread(new Runnable() {
				
				public void run() {					
					((ContentViewActivity)cordova.getActivity()).linkContentCategory(contentCategoryID);
					callbackContext.success();
				}
			});
			return true;
		}

		if (action.equals("linkFavorites")) {
			this.cordova.getActivity().runOnUiThread(new Runnable() {
				
				public void run() {					
					((ContentViewActivity)cordova.getActivity()).linkFavorites();
					callbackContext.success();
				}
			});
			return true;
		}

		// Needs two string arguments, a title and a text id, in that order.
		if (action.equals("linkPic")) {
			final String title = args.getString(0); 
			final String sTextId = args.getString(1); 
			this.cordova.getActivity().runOnUiThread(new Runnable() {
				
				public void run() {					
					((ContentViewActivity)cordova.getActivity()).linkPic(title,sTextId);
					callbackContext.success();
				}
			});
			return true;
		}
		if (action.equals("playAudio")) {
			this.cordova.getActivity().runOnUiThread(new Runnable() {
				
				public void run() {					
					((ContentViewActivity)cordova.getActivity()).playAudio();
					callbackContext.success();
				}
			});
			return true;
		}

		// linkParent and linkChildren take no arguments; the activity resolves the related content
		// itself.
		if (action.equals("linkParent")) {
			this.cordova.getActivity().runOnUiThread(new Runnable() {
				
				public void run() {					
					((ContentViewActivity)cordova.getActivity()).linkParent();
					callbackContext.success();
				}
			});
			return true;
		}

		if (action.equals("linkChildren")) {
			this.cordova.getActivity().runOnUiThread(new Runnable() {
				
				public void run() {					
					((ContentViewActivity)cordova.getActivity()).linkChildren();
					callbackContext.success();
				}
			});
			return true;
		}

		
		// Returning false tells Cordova that the action name is not handled here, and no callback
		// is sent.
		return false;
	}
}
