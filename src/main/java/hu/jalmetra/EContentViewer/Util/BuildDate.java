package hu.jalmetra.EContentViewer.Util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;

import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The build time of the installed application.
 */
public class BuildDate {

	/**
	 * The time (ms) of classes.dex inside the installed APK, which the build writes. Without a
	 * readable APK, the APK file time, and last the package's install/update time.
	 */
	public static long get(Context context) throws NameNotFoundException {
		PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		ApplicationInfo ai = pinfo.applicationInfo != null ? pinfo.applicationInfo : context.getApplicationInfo();
		if (ai != null && ai.sourceDir != null) {
			File apk = new File(ai.sourceDir);
			if (apk.isFile()) {
				try {
					ZipFile zf = new ZipFile(apk);
					try {
						ZipEntry ze = zf.getEntry("classes.dex");
						if (ze != null && ze.getTime() > 0) return ze.getTime();
					} finally {
						zf.close();
					}
				} catch (Exception e) {
					// not a readable archive: fall back to the file time
				}
				if (apk.lastModified() > 0) return apk.lastModified();
			}
		}
		return pinfo.lastUpdateTime;
	}
}
