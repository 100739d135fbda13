package hu.jalmetra.EContentViewer;

import android.content.Context;

import hu.jalmetra.EContentViewer.cordova.CordovaWebView;

/**
 * The content viewer's web view. It knows whether it shows the application's first page.
 */
public class MyWebView extends CordovaWebView {

	private boolean firstPage;

	public MyWebView(Context context) {
		super(context);
	}

	public void setFirstPage(boolean firstPage) {
		this.firstPage = firstPage;
	}

	public boolean isFirstPage() {
		return firstPage;
	}
}
