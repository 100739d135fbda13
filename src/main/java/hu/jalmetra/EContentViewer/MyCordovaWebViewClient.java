package hu.jalmetra.EContentViewer;

import android.webkit.WebView;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.cordova.CordovaInterface;
import hu.jalmetra.EContentViewer.cordova.CordovaWebViewClient;

/**
 * Tells the content viewer when its page has finished loading, so the page's state (favourites,
 * weather) can be written into it.
 */
public class MyCordovaWebViewClient extends CordovaWebViewClient {

	public MyCordovaWebViewClient(CordovaInterface ctx, MyWebView view) {
		super(ctx, view);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (cordova instanceof ContentViewActivity) {
			((ContentViewActivity) cordova).onPageLoaded();
		}
	}
}
