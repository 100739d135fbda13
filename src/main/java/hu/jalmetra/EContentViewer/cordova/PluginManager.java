package hu.jalmetra.EContentViewer.cordova;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;

/**
 * Registry of the plugins of one web view, by the service name the page's script uses.
 */
public class PluginManager {

	private static final String TAG = "PluginManager";

	private final CordovaWebView webView;
	private final HashMap<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();

	public PluginManager(CordovaWebView webView) {
		this.webView = webView;
	}

	public void addService(String service, CordovaPlugin plugin, CordovaInterface cordova) {
		plugin.initialize(cordova, webView);
		plugins.put(service, plugin);
	}

	public CordovaPlugin getPlugin(String service) {
		return plugins.get(service);
	}

	/**
	 * Hands one call of the page to the plugin registered for the service. An unknown service or
	 * action, or arguments that are not a JSON array, answer the page with an error.
	 */
	public void exec(String service, String action, String callbackId, String rawArgs) {
		CallbackContext callbackContext = new CallbackContext(callbackId, webView);
		CordovaPlugin plugin = plugins.get(service);
		if (plugin == null) {
			Log.d(TAG, "exec() call to unknown plugin: " + service);
			callbackContext.error("Class not found");
			return;
		}
		try {
			JSONArray args = new JSONArray(rawArgs == null ? "[]" : rawArgs);
			if (!plugin.execute(action, args, callbackContext)) {
				callbackContext.error("Invalid action");
			}
		} catch (JSONException e) {
			Log.d(TAG, "exec() " + service + "." + action + ": " + e.getMessage());
			callbackContext.error("JSON error");
		}
	}
}
