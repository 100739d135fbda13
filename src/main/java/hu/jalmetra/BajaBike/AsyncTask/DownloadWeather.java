/*
 * Downloads the current weather XML over HTTP on a background thread, then on the UI thread parses
 * it and stores the temperature and icon in static fields of MyApplicationContext before running
 * an optional callback. The xmlActual field carries the downloaded text from doInBackground to
 * onPostExecute. It stays null when the response is not 200 or the request throws.
 */
package hu.jalmetra.BajaBike.AsyncTask;

import android.os.AsyncTask;
import android.util.Log;

import hu.jalmetra.BajaBike.MyApplicationContext;
import hu.jalmetra.EContentViewer.ProcessXml;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.ActualData;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadWeather extends AsyncTask<String, Void, Void> {

	public static final String LINK_ACTUAL = "http://meteoline.hu/data/xml/meteo_actual_data.xml";

	String xmlActual;
	Runnable postRun;

	public DownloadWeather() {
		super();

	}

	public DownloadWeather(Runnable postRun) {
		super();
		this.postRun = postRun;
	}

	@Override
	protected Void doInBackground(String... params) {
		HttpURLConnection urlConnection = null;
		InputStream in;
		try {

			URL url = new URL(LINK_ACTUAL);
			urlConnection = (HttpURLConnection) url.openConnection();
			// Both timeouts are 10 seconds, so a stalled server ends the background step with
			// xmlActual still null.
			urlConnection.setReadTimeout(10000);
			urlConnection.setConnectTimeout(10000);
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.connect();

			// Only a 200 response fills xmlActual; any other status leaves it null, and that null
			// is still handed to processActualData.
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				in = new BufferedInputStream(urlConnection.getInputStream());
				xmlActual = Toolkit.toString(in);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
		} finally {
			// Disconnecting in finally releases the connection on success, on a non-200 status and
			// on every caught exception.
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		Log.d("MyConnect", "" + xmlActual);
		return null;

	}

	@Override
	protected void onPostExecute(Void result) {
		ProcessXml processXml = new ProcessXml();
		ActualData actualData = processXml.processActualData(xmlActual);

		// MyCPList reads these two statics when it renders the first page's weather block.
		MyApplicationContext.celsius = actualData.getTemp();
		MyApplicationContext.icon = actualData.getIcon();

		// The callback runs only after the statics are written, so it can read the new weather
		// values.
		if (postRun != null) {
			postRun.run();
		}

	}

}
