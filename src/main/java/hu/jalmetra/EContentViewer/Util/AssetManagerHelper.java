package hu.jalmetra.EContentViewer.Util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies selected files of one assets folder onto the file system.
 */
public class AssetManagerHelper {

	private static final String TAG = AssetManagerHelper.class.getName();

	private final Context context;

	public AssetManagerHelper(Context context) {
		this.context = context;
	}

	/**
	 * Copies the files directly in assets/assetFolder whose names match fileNameRegex into destDir
	 * (flat, same names). A missing folder copies nothing.
	 */
	public void copyAssetsFolder(String assetFolder, String destDir, String fileNameRegex) throws IOException {
		AssetManager am = context.getAssets();
		String[] names = am.list(assetFolder);
		if (names == null || names.length == 0) return;
		File dir = new File(destDir);
		dir.mkdirs();
		for (String name : names) {
			if (fileNameRegex != null && !name.matches(fileNameRegex)) continue;
			InputStream in;
			try {
				in = am.open(assetFolder + "/" + name);
			} catch (IOException e) {
				// a sub folder
				continue;
			}
			OutputStream out = new FileOutputStream(new File(dir, name));
			try {
				Toolkit.copy(in, out);
			} finally {
				in.close();
				out.close();
			}
			Log.d(TAG, "copied asset " + assetFolder + "/" + name + " to " + destDir);
		}
	}
}
