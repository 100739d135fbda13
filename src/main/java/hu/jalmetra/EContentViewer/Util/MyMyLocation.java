/*
 * Does all its work in the constructor. It first takes the newest cached fix among the enabled
 * providers. When there is none, it registers a one-shot listener on the main looper for a single
 * live update. Both paths end in fixed, which sets the shared static myLocation before posting
 * onFix, so the Runnable can read it. A missing permission is only logged.
 */
package hu.jalmetra.EContentViewer.Util;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.List;

/**
 * Takes a position fix from the LocationManager (the newest last known one, or else a single new
 * update), stores it in MyLocation.myLocation and then runs the Runnable on the UI thread. Without
 * a fix the Runnable is not run.
 */
public class MyMyLocation extends MyLocation {

	private static final String TAG = "MyMyLocation";

	public MyMyLocation(final Activity activity, final Runnable onFix) {
		final LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return;
		}
		try {
			Location best = null;
			List<String> providers = lm.getProviders(true);
			for (String provider : providers) {
				Location l = lm.getLastKnownLocation(provider);
				// Picks by fix time, not accuracy, so a fresh coarse fix beats an older precise
				// one.
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
			if (best != null) {
				fixed(activity, best, onFix);
				return;
			}
			if (providers.isEmpty()) {
				Log.d(TAG, "no location provider enabled");
				return;
			}
			// Prefers the network provider when it is enabled, otherwise the first enabled
			// provider.
			String provider = providers.contains(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : providers.get(0);
			lm.requestLocationUpdates(provider, 0, 0, new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					// Unregisters on the first callback, so onFix runs at most once for this
					// request.
					lm.removeUpdates(this);
					fixed(activity, location, onFix);
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			}, Looper.getMainLooper());
		} catch (SecurityException e) {
			Log.d(TAG, "no location permission: " + e.getMessage());
		}
	}

	private static void fixed(Activity activity, Location location, Runnable onFix) {
		myLocation = location;
		if (onFix != null) {
			activity.runOnUiThread(onFix);
		}
	}
}
