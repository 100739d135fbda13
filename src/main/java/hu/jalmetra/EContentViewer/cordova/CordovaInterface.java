package hu.jalmetra.EContentViewer.cordova;

import android.app.Activity;

/**
 * The host of a CordovaWebView: plugins reach the activity through it.
 */
public interface CordovaInterface {

	Activity getActivity();
}
