package hu.jalmetra.EContentViewer.cordova;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base of the native services that page JavaScript calls through cordova.exec.
 */
public class CordovaPlugin {

	public CordovaInterface cordova;
	public CordovaWebView webView;

	/** Called by the PluginManager when the plugin is registered. */
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		this.cordova = cordova;
		this.webView = webView;
	}

	/**
	 * Runs an action; returns false for an action the plugin does not know.
	 */
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		return false;
	}
}
