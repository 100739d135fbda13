package hu.jalmetra.EContentViewer.cordova;

import android.webkit.JavascriptInterface;

/**
 * The object the page's cordova.js calls as _cordovaNative.exec(service, action, argsJson, callbackId).
 */
public class ExposedJsApi {

	private final PluginManager pluginManager;

	public ExposedJsApi(PluginManager pluginManager) {
		this.pluginManager = pluginManager;
	}

	@JavascriptInterface
	public void exec(String service, String action, String argsJson, String callbackId) {
		pluginManager.exec(service, action, callbackId, argsJson);
	}
}
