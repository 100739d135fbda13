/*
 * Sends app requests to a remote service over HTTP POST and returns each response body as a
 * string. setPageRating and getAllPushChannels build an XML request with app credentials,
 * platform, application guid, framework version, action name and project. They send it as the
 * single form field "request" with a Basic Authorization header. registerToChannel and
 * unRegisterToChannel instead POST an empty body to a channel URL extended with language,
 * platform, push token and device id. When the body equals RESPONSE_OK, they update the
 * registration flags. Each call blocks for up to 30 s to connect and 60 s per read.
 */
package hu.jalmetra.BajaBike;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Rating;
import hu.jalmetra.EContentViewer.MyPreferences;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.PushChannel;
import hu.jalmetra.EContentViewer.db.Conn;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class MyConn extends Conn
{
	public static final String TAG = "MyConn";
	
	/**
	 * Status values the service returns as the whole response body; the push methods compare
	 * against them with equalsIgnoreCase.
	 */
	public static final String RESPONSE_OK = "1";
	public static final String RESPONSE_WAITING_LIST = "2";
	public static final String ERROR_USER_INVALID = "1002";
	public static final String ERROR_PASSWORD_INVALID = "1003";
	public static final String ERROR_PROJECT_INVALID = "1009";
	public static final String ERROR_PAGE_INVALID = "1012";
	public static final String ERROR_PAGE_RATING_INVALID = "1013";
	public static final String ERROR_INTERNAL = "1010";
	
	private static final String ACTION_SEND_RECOMMENDATION = "sendRecommendation";
	private static final String ACTION_SET_PAGE_RATING = "setPageRating";
	private static final String ACTION_FLAG_PAGE_RATING = "flagPageRating";	
	private static final String ACTION_GET_ALL_PAGE_RATINGS = "getAllPageRatings";
	private static final String ACTION_GET_PUSH_CHANNELS = "getPushNotificationChannels";
	
	/**
	 * Credentials for the HTTP Basic Authorization header, kept apart from the MYAPPS credentials
	 * that travel inside the XML body.
	 */
	private static final String CONNECTION_USERNAME = "admin";
	private static final String CONNECTION_PASSWORD = "YOUR_CONNECTION_PASSWORD";
	private static final String MYAPPS_USERNAME = "appuser";
	private static final String MYAPPS_PLATFORM = "android";
	
	/**
	 * A felhasználó szavazatának elküldése
	 * 
	 * @param page_Id oldal id
	 * @param ratings szavazatok
	 * @return Response.getBody()
	 */
	public static String setPageRating(int page_Id, ArrayList<Rating> ratings)
	{
		// The result is "" if any exception occurs, since strResponse is only replaced after the
		// body is read.
		Log.d(TAG, "setPageRating");
		String strResponse = "";
		String strRatings = "";
		// Each rating becomes one element, so attribute "speed", value 4 and comment "a<b" give
		// <rating rated_attribute="speed" value="4">a&lt;b</rating>. A null comment gives an empty
		// element, and an empty list gives <ratings></ratings>.
		for (Rating rating : ratings)
		{
			strRatings += "<rating rated_attribute=\"" +  rating.getAttribute() + "\" value=\"" + rating.getValue() + "\">" + (rating.getComment() == null ? "" : TextUtils.htmlEncode(rating.getComment())) + "</rating>";
		}
		
		// The ten %s slots are filled in argument order; page_Id is an int, so %s writes its
		// decimal text.
		String strXml = "<request><username>%s</username><password>%s</password><platform>%s</platform>" +
                        "<application>%s</application><framework>%s</framework><action>%s</action><project>%s</project>" +
                        "<device_id>%s</device_id><page>%s</page><ratings>%s</ratings></request>";
		String postData = String.format(strXml, MYAPPS_USERNAME, MYAPPS_PASSWORD, MYAPPS_PLATFORM, ApplicationContext.getGuid(), 
				   ApplicationContext.getFWVersion(), ACTION_SET_PAGE_RATING, ApplicationContext.getDefaultProject(), MyApplicationContext.getDeviceId_2(), page_Id, strRatings);
		
		HttpURLConnection connection = null;
		
		try 
		{
			URL url = new URL(MYAPPS_URL);
			
			connection = (HttpURLConnection) url.openConnection();
			// Timeouts are in milliseconds: 30 s to establish the connection and 60 s of waiting
			// for each read.
			connection.setReadTimeout(60000);
			connection.setConnectTimeout(30000);
			connection.setRequestMethod("POST");

			connection.setDoInput(true);
			// Output must be enabled before getOutputStream, or HttpURLConnection refuses to hand
			// out a request body stream.
			connection.setDoOutput(true);
			
		    //Hozzáadja a csatlakozáshoz a szükséges azonosítót
		    connection.setRequestProperty( "Authorization", "Basic " +  Base64.encodeToString((CONNECTION_USERNAME + ":" + CONNECTION_PASSWORD).getBytes(),Base64.NO_WRAP));
			
			// The whole XML goes in one parameter named "request"; the inherited getPostDataString
			// turns this map into the body text written below.
			HashMap<String, String> params = new HashMap<>();		
		    params.put("request", postData);
		       
			//Paraméter beállítás
		    OutputStream os = connection.getOutputStream();
		    BufferedWriter writer = new BufferedWriter(
		            new OutputStreamWriter(os, "UTF-8"));
		    writer.write(MyConn.getPostDataString(params));

		    writer.flush();
		    // The request body is complete once the writer and stream are closed; the connection
		    // is already open from getOutputStream, so the later connect() does nothing extra.
		    writer.close();
		    os.close();
		    
			connection.connect();
			
			// The status is read but not tested; for an error status getInputStream throws
			// IOException, which ends in the catch below with the empty result.
			connection.getResponseCode();
			strResponse = Toolkit.toString(connection.getInputStream());
		} 
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			
		}
		finally 
		{
			if (connection != null) 
			{
				// Runs on both success and failure, so the connection is released even when
				// reading throws.
				connection.disconnect();
			}
		}
		
		return strResponse;
		
	}
	
	
	/**
	 * A osztály összes push csatornájának a lekérdezése
	 * 
	 * @return Response.getBody()
	 */
    public static String getAllPushChannels()
	{
		// Starts as null, so a failure here returns null while the other three methods return "".
		String strResponse = null;
		
		// Same envelope as setPageRating without device_id, page and ratings; only the action
		// differs.
		String strXml = "<request><username>%s</username><password>%s</password><platform>%s</platform>" +
                        "<application>%s</application><framework>%s</framework><action>%s</action><project>%s</project></request>";
		String postData = String.format(strXml, MYAPPS_USERNAME, MYAPPS_PASSWORD, MYAPPS_PLATFORM, ApplicationContext.getGuid(), 
				   ApplicationContext.getFWVersion(), ACTION_GET_PUSH_CHANNELS, ApplicationContext.getDefaultProject());
		
		HttpURLConnection connection = null;
		
		try 
		{
			URL url = new URL(MYAPPS_URL);
			
			connection = (HttpURLConnection) url.openConnection();
			connection.setReadTimeout(60000);
			connection.setConnectTimeout(30000);
			connection.setRequestMethod("POST");

			connection.setDoInput(true);
			connection.setDoOutput(true);
			
		    //Hozzáadja a csatlakozáshoz a szükséges azonosítót
		    connection.setRequestProperty( "Authorization", "Basic " +  Base64.encodeToString((CONNECTION_USERNAME + ":" + CONNECTION_PASSWORD).getBytes(),Base64.NO_WRAP));
			
			HashMap<String, String> params = new HashMap<>();		
		    params.put("request", postData);
		       
			//Paraméter beállítás
		    OutputStream os = connection.getOutputStream();
		    BufferedWriter writer = new BufferedWriter(
		            new OutputStreamWriter(os, "UTF-8"));
		    writer.write(MyConn.getPostDataString(params));

		    writer.flush();
		    writer.close();
		    os.close();
		    
			connection.connect();
			
			connection.getResponseCode();
			strResponse = Toolkit.toString(connection.getInputStream());
		} 
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			
		}
		finally 
		{
			if (connection != null) 
			{
				connection.disconnect();
			}
		}
		
		return strResponse;
	}
    
    
    /**
     * A paraméterben megadott csatornára való feliratkozás
     * 
     * @param context 
     * @param channel 
     * @param langCode
     * @return Response.getBody()
     */
    public static String registerToChannel(Context context, PushChannel channel, String langCode)
	{
		String strResponse = "";
		
		// Segment values go in as they are, unencoded. For langCode "hu" the path is
		// "/language/hu/platform/android/device_id/" + push token + "/device_guid/" +
		// getDeviceId_2().
		String pushChannelUrlData = String.format("/language/%s/platform/%s/device_id/%s/device_guid/%s", langCode, "android", MyPreferences.getGCMToken(ApplicationContext.getAppContext()), MyApplicationContext.getDeviceId_2());
		// The path is joined directly to the channel's base URL, so a base ending in "/" would
		// give "//" before "language".
		String pushChannelUrl = channel.getRegistrationUrl() + pushChannelUrlData;
		
		HttpURLConnection connection = null;
		
		try 
		{
			URL url = new URL(pushChannelUrl);
			
			connection = (HttpURLConnection) url.openConnection();
			connection.setReadTimeout(60000);
			connection.setConnectTimeout(30000);
			// This POST carries no body; all data is in the URL, and connect() opens the link
			// because no output stream was requested.
			connection.setRequestMethod("POST");
			
			connection.setDoInput(true);
			connection.setDoOutput(true);			
		    
			connection.connect();
			
			connection.getResponseCode();
			strResponse = Toolkit.toString(connection.getInputStream());
			// A done registration is kept: it shows the settings' notification part.
			if (strResponse.equalsIgnoreCase(RESPONSE_OK)) { MyPreferences.setRegistered(context, true); channel.setRegistered(true); }
		} 
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			
		}
		finally 
		{
			if (connection != null) 
			{
				connection.disconnect();
			}
		}
		
		return strResponse;
	}
    
    /**
     * A paraméterben megadott csatornáról való leiratkozás
     * 
     * @param context 
     * @param channel 
     * @param langCode
     * @return Response.getBody()
     */
    public static String unRegisterToChannel(Context context, PushChannel channel, String langCode)
	{
		String strResponse = "";
		
		String pushChannelUrlData = String.format("/language/%s/platform/%s/device_id/%s/device_guid/%s", langCode, "android", MyPreferences.getGCMToken(ApplicationContext.getAppContext()), MyApplicationContext.getDeviceId_2());
		String pushChannelUrl = channel.getUnRegistrationUrl() + pushChannelUrlData;
		
		HttpURLConnection connection = null;
		
		try 
		{
			URL url = new URL(pushChannelUrl);
			
			connection = (HttpURLConnection) url.openConnection();
			connection.setReadTimeout(60000);
			connection.setConnectTimeout(30000);
			connection.setRequestMethod("POST");
			
			connection.setDoInput(true);
			connection.setDoOutput(true);			
		    
			connection.connect();
			
			connection.getResponseCode();
			strResponse = Toolkit.toString(connection.getInputStream());
			// Only the channel object's flag is cleared; the preference set by registerToChannel
			// is left as it is.
			if (strResponse.equalsIgnoreCase(RESPONSE_OK)) channel.setRegistered(false);
		} 
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			
		}
		finally 
		{
			if (connection != null) 
			{
				connection.disconnect();
			}
		}
		
		return strResponse;
	}
}
