package hu.jalmetra.EContentViewer.cordova;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the pages in the web view and hands links of other schemes (tel:, mailto:, http: ...)
 * to the apps that open them.
 */
public class CordovaWebViewClient extends WebViewClient {

	private static final String TAG = "CordovaWebViewClient";

	protected final CordovaInterface cordova;
	protected final CordovaWebView appView;

	public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
		this.cordova = cordova;
		this.appView = view;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("file:") || url.startsWith("javascript:") || url.startsWith("about:")) {
			return false;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			cordova.getActivity().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.d(TAG, "no app for " + url);
		}
		return true;
	}
}
