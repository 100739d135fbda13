/*
 * Reports the outcome of one bridge call to the page. The first success or error becomes a
 * cordova.callbackFromNative statement carrying the quoted id, the ok flag and the quoted message
 * or null, and the web view runs it.
 */
package hu.jalmetra.EContentViewer.cordova;

import org.json.JSONObject;

/**
 * Answers one exec call: the page's callbacks registered under the callback id are run.
 */
public class CallbackContext {

	private final String callbackId;
	private final CordovaWebView webView;
	private boolean finished;

	public CallbackContext(String callbackId, CordovaWebView webView) {
		this.callbackId = callbackId;
		this.webView = webView;
	}

	public String getCallbackId() {
		return callbackId;
	}

	public boolean isFinished() {
		return finished;
	}

	public void success() {
		sendResult(true, null);
	}

	public void success(String message) {
		sendResult(true, message);
	}

	public void error(String message) {
		sendResult(false, message);
	}

	private void sendResult(boolean ok, String message) {
		// Only the first result is sent, so a plugin that answers twice fires the page's callback
		// once.
		if (finished) {
			return;
		}
		finished = true;
		if (webView != null && callbackId != null) {
			webView.sendJavascript("cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ", " + ok + ", "
					+ (message == null ? "null" : JSONObject.quote(message)) + ");");
		}
	}
}
