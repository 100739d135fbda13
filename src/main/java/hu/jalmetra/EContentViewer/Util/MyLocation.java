package hu.jalmetra.EContentViewer.Util;

import android.location.Location;

/**
 * Holder of the device's last position fix; null until one is taken.
 */
public class MyLocation {

	public static Location myLocation;
}
