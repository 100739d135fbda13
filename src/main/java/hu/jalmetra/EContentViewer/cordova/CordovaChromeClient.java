package hu.jalmetra.EContentViewer.cordova;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/**
 * Chrome client of the Cordova web view; the page's console goes to the log.
 */
public class CordovaChromeClient extends WebChromeClient {

	private static final String TAG = "CordovaLog";

	protected final CordovaInterface cordova;
	protected final CordovaWebView appView;

	public CordovaChromeClient(CordovaInterface cordova, CordovaWebView view) {
		this.cordova = cordova;
		this.appView = view;
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		Log.d(TAG, consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + " " + consoleMessage.message());
		return true;
	}
}
