package hu.jalmetra.EContentViewer.cordova;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

/**
 * Web view with the Cordova bridge: page script reaches the plugins through the JavaScript
 * interface "_cordovaNative".
 */
public class CordovaWebView extends WebView {

	public static final String JS_BRIDGE_NAME = "_cordovaNative";

	protected final PluginManager pluginManager;

	/** true when the page handles the back key itself (its "backbutton" event). */
	protected boolean bound;

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	public CordovaWebView(Context context) {
		super(context);
		pluginManager = new PluginManager(this);
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(new ExposedJsApi(pluginManager), JS_BRIDGE_NAME);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public void bindButton(boolean override) {
		this.bound = override;
	}

	public boolean isBackButtonBound() {
		return bound;
	}

	/**
	 * Runs a statement in the page, on the UI thread whichever thread calls.
	 */
	public void sendJavascript(final String statement) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loadUrl("javascript:" + statement);
			}
		});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && bound) {
			sendJavascript("cordova.fireDocumentEvent('backbutton');");
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
